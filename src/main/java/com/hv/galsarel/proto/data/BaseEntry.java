package com.hv.galsarel.proto.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import logging2.Logger;

/**
 * A table row. Its public fields marked with @Column are the columns; _id is the row id.
 * Strings, numbers and byte arrays are stored as they are, booleans as 1/0, any other object as
 * Gson JSON text.
 */
public class BaseEntry implements Cloneable {

    public Long _id;

    /**
     * Values for a write. Virtual fields, fields left out of CREATE TABLE and primitive fields
     * (which get no column) are never written.
     *
     * @param skipId   leaves out _id (the provider assigns it)
     */
    public ContentValues toContentValues(boolean skipId) {
        return toContentValues(skipId, false);
    }

    /**
     * @param skipNull leaves out fields that are null instead of writing NULL
     */
    public ContentValues toContentValues(boolean skipId, boolean skipNull) {
        ContentValues cv = new ContentValues();
        if (!skipId && _id != null) cv.put("_id", _id);
        for (Field field : getClass().getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || column.isVirtualField() || column.skipFiledCreation()) continue;
            if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers())) continue;
            if (field.getName().equals("_id")) continue;
            try {
                Object value = field.get(this);
                if (value == null) {
                    if (!skipNull) cv.putNull(field.getName());
                } else {
                    putValue(cv, field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                Logger.logError(e);
            }
        }
        return cv;
    }

    private static void putValue(ContentValues cv, String key, Object value) {
        if (value instanceof String) cv.put(key, (String) value);
        else if (value instanceof Integer) cv.put(key, (Integer) value);
        else if (value instanceof Long) cv.put(key, (Long) value);
        else if (value instanceof Double) cv.put(key, (Double) value);
        else if (value instanceof Float) cv.put(key, (Float) value);
        else if (value instanceof Boolean) cv.put(key, ((Boolean) value) ? 1 : 0);
        else if (value instanceof byte[]) cv.put(key, (byte[]) value);
        else cv.put(key, new Gson().toJson(value));
    }

    /**
     * Reads the current row of the cursor. Every @Column field (virtual ones too) and _id take the
     * value of the column of the same name when the cursor has it. Null when the class can't be
     * built.
     */
    @Nullable
    public static <T> T fromCursor(@NonNull Cursor cursor, @NonNull Class<T> cls) {
        try {
            T entry = cls.getDeclaredConstructor().newInstance();
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.getAnnotation(Column.class) == null && !field.getName().equals("_id")) continue;
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) continue;
                setFromCursor(entry, field, cursor, index);
            }
            return entry;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    private static void setFromCursor(Object entry, Field field, Cursor cursor, int index)
        throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) field.set(entry, null);
            return;
        }
        if (type == String.class) field.set(entry, cursor.getString(index));
        else if (type == Integer.class || type == int.class) field.set(entry, cursor.getInt(index));
        else if (type == Long.class || type == long.class) field.set(entry, cursor.getLong(index));
        else if (type == Double.class || type == double.class) field.set(entry, cursor.getDouble(index));
        else if (type == Float.class || type == float.class) field.set(entry, cursor.getFloat(index));
        else if (type == Boolean.class || type == boolean.class) field.set(entry, cursor.getInt(index) != 0);
        else if (type == byte[].class) field.set(entry, cursor.getBlob(index));
        else field.set(entry, new Gson().fromJson(cursor.getString(index), type));
    }

    /**
     * Every row of the cursor, from the first; the cursor is left open.
     */
    @NonNull
    public static <T> ArrayList<T> fromCursorToList(@Nullable Cursor cursor, @NonNull Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                T entry = fromCursor(cursor, cls);
                if (entry != null) list.add(entry);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * The key under which an entry of this class is kept in a Bundle or an Intent's extras.
     */
    @NonNull
    public static String getRootKeyName(@NonNull Class<?> cls) {
        return cls.getName();
    }

    /**
     * Puts _id and every @Column field into a Bundle kept in the given one under
     * getRootKeyName, replacing an entry of the same class saved there before.
     */
    public void saveToBundle(@NonNull Bundle bundle) {
        Bundle values = new Bundle();
        if (_id != null) values.putLong("_id", _id);
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            if (field.getAnnotation(Column.class) == null) continue;
            try {
                Object value = field.get(this);
                if (value == null) continue;
                String key = field.getName();
                if (value instanceof String) values.putString(key, (String) value);
                else if (value instanceof Integer) values.putInt(key, (Integer) value);
                else if (value instanceof Long) values.putLong(key, (Long) value);
                else if (value instanceof Double) values.putDouble(key, (Double) value);
                else if (value instanceof Float) values.putFloat(key, (Float) value);
                else if (value instanceof Boolean) values.putBoolean(key, (Boolean) value);
                else if (value instanceof byte[]) values.putByteArray(key, (byte[]) value);
                else values.putString(key, new Gson().toJson(value));
            } catch (IllegalAccessException e) {
                Logger.logError(e);
            }
        }
        bundle.putBundle(getRootKeyName(getClass()), values);
    }

    /**
     * The entry saved by saveToBundle, or null when the bundle holds none of this class.
     */
    @Nullable
    public static <T> T fromBundle(@Nullable Bundle bundle, @NonNull Class<T> cls) {
        if (bundle == null) return null;
        Bundle values = bundle.getBundle(getRootKeyName(cls));
        if (values == null) return null;
        try {
            T entry = cls.getDeclaredConstructor().newInstance();
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                String key = field.getName();
                if (!values.containsKey(key)) continue;
                if (field.getAnnotation(Column.class) == null && !key.equals("_id")) continue;
                Class<?> type = field.getType();
                Object value = values.get(key);
                if (value instanceof String && type != String.class) {
                    value = new Gson().fromJson((String) value, type);
                }
                field.set(entry, value);
            }
            return entry;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Saves the entry into the intent's extras (see saveToBundle) and returns the intent.
     */
    @NonNull
    public Intent saveToIntent(@NonNull Intent intent) {
        Bundle bundle = new Bundle();
        saveToBundle(bundle);
        intent.putExtras(bundle);
        return intent;
    }

    @Nullable
    public static <T> T fromIntent(@Nullable Intent intent, @NonNull Class<T> cls) {
        if (intent == null) return null;
        return fromBundle(intent.getExtras(), cls);
    }

    /**
     * A shallow copy of the row: the column fields are copied, the values they point at are shared.
     */
    @Override
    public BaseEntry clone() {
        try {
            return (BaseEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
