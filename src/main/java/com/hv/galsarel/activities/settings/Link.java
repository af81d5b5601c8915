/*
 * Dialog click listener that opens a fixed web link through an ACTION_VIEW intent, whichever
 * dialog button was pressed.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

public class Link implements DialogInterface.OnClickListener{

    Context context;
    Link(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String link = "aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=";
        // The link is stored Base64-encoded and is decoded on each click before being parsed into
        // a Uri.
        link = new String(Base64.decode(link, Base64.DEFAULT));
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
    }
}
