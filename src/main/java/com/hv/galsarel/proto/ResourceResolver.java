package com.hv.galsarel.proto;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Finds the app's resources by name (theme colours, launcher icons, theme names), 0 when there is
 * none.
 */
public class ResourceResolver {

    private final Context context;

    public ResourceResolver(Context context) {
        this.context = context;
    }

    @SuppressLint("DiscouragedApi")
    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getMipmapId(String name) {
        return getId(name, "mipmap");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    /**
     * The string's text, or null when there is none.
     */
    public String getString(String name) {
        int id = getId(name, "string");
        return id != 0 ? context.getString(id) : null;
    }
}
