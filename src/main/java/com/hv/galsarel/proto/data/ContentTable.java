/*
 * Gives a subclass, tagged with a Table annotation and a provider Uri, typed access to one table
 * behind a ContentProvider: inserts, updates, deletes and queries, singly or in batches, plus SQL
 * text that creates the table and its indexes from the item class's annotated public fields. A
 * Context set through setContext is shared by nearly every call and must be set first. Most async
 * variants run the sync methods on one cached pool shared by all tables and post results to the
 * main looper. Query rows become entries through BaseEntry.fromCursor and the annotation's item
 * class.
 */
package com.hv.galsarel.proto.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;

import logging2.Logger;

import app.cover.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"SameParameterValue", "unused", "WeakerAccess"})
public abstract class ContentTable<T extends BaseEntry> {

    // Receives the results array of a batch started by batchInsertAsync, delivered through
    // BatchInsertHandler; it is never called when the item list is empty.
    public interface BatchInsertListener {
        void onBatchInsert(ContentProviderResult[] result);
    }

    public interface DeleteListener {
        void onDelete(int deleted);
    }

    // Gets a query cursor, or null when the query failed; the caller of onResult closes the cursor
    // right after it returns, so it must be read within the call.
    public interface CursorResultListener {
        void onResult(Cursor cursor);
    }

    // Left null until setContext runs, and several methods dereference it without a check.
    private Context ctx;
    // One cached pool shared by every ContentTable instance: idle threads are reused and a new one
    // is made when none is free, so concurrent async calls are not queued behind each other.
    private static final ExecutorService exec = Executors.newCachedThreadPool(
        ThreadUtils.createPriorityThreadFactory("Table Task"));

    // Status codes the update methods return in place of a row count: ID_FIELD_NULL when the entry
    // has no _id, INVALID_FIELD_CLASS when the entry itself is null.
    public static final int ID_FIELD_NULL = -2;
    public static final int INVALID_FIELD_CLASS = -1;

    // When a subclass returns false, getCreateTableString emits no _id primary key column and
    // starts the column list without a leading comma.
    public boolean withPrimaryId() {
        return true;
    }

    // Always yields a handler on the main looper: whatever looper the calling thread has,
    // including none, is replaced by the main one, so posted work runs on the main thread.
    private Handler getMainHandler() {

        Looper looper = Looper.myLooper();
        if (looper != Looper.getMainLooper()) looper = Looper.getMainLooper();

        return new Handler(looper);
    }

    // Non Async

    @Nullable
    private ContentValues getUpdateData(@Nullable T entry, @Nullable String[] fields) {
        // Returns null for a null entry, all values for null fields, and otherwise only the keys
        // that appear in fields, compared case-sensitively; e.g. values {_id, name, age} with
        // fields {"name"} leave {name}, and an empty fields array leaves nothing.
        if (entry == null) return null;

        if (fields != null) {

            // Update Table entry
            ContentValues contentValues = entry.toContentValues(true);

            for (Iterator<String> it = contentValues.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                boolean fieldFound = false;
                for (String field : fields) {
                    if (key.equals(field)) {
                        fieldFound = true;
                        break;
                    }
                }

                if (!fieldFound) {
                    it.remove();
                }
            }
            return contentValues;
        } else {
            return entry.toContentValues(true);
        }
    }

    // Batch
    public ContentProviderResult[] batchInsert(List<?> items) {
        System.currentTimeMillis();

        // Builds one insert per item: a BaseEntry contributes toContentValues(false), a
        // ConditionalValues its cv; anything else is skipped, so a list of other types yields an
        // empty batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (Object currentEntry : items) {
            ContentProviderOperation op = null;
            if (currentEntry instanceof BaseEntry) {
                BaseEntry entry = ((BaseEntry) currentEntry);
                ContentValues entryContentValues = entry.toContentValues(false);
                Logger.log("cv=" + entryContentValues);
                op = ContentProviderOperation.newInsert(getProviderUri())
                    .withValues(entryContentValues).build();
            } else if (currentEntry instanceof ConditionalValues) {
                ConditionalValues entryContentValues = (ConditionalValues) currentEntry;
                op = ContentProviderOperation.newInsert(getProviderUri())
                    .withValues(entryContentValues.cv).build();
            }

            if (op != null) {
                operations.add(op);
            }
        }

        // Any failure, including a null context, is swallowed and leaves result null; no change
        // notification is sent, unlike insert and updateRaw.
        ContentProviderResult[] result = null;
        try {
            // The batch is routed by this fixed authority string, not by the authority of
            // getProviderUri.
            result = ctx.getContentResolver().applyBatch("com.hv.galsarel.data.provider", operations);
        } catch (Exception e) {
            // Skip
        }

        return result;
    }

    // The whole body is posted to the main thread, so the handler is built there; only BaseEntry
    // items are inserted, ConditionalValues are ignored, and an empty list starts nothing, so the
    // listener is then never called.
    public void batchInsertAsync(@NonNull final List<?> items, @Nullable BatchInsertListener listener) {

        getMainHandler().post(() -> {
            BatchInsertHandler insertHandler = new BatchInsertHandler(ContentTable.this,
                getContext().getContentResolver(), listener);

            int len = items.size();
            if (len > 0) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                for (Object currentEntry : items) {
                    if (currentEntry instanceof BaseEntry) {
                        BaseEntry entry = ((BaseEntry) currentEntry);
                        ContentValues entryContentValues = entry.toContentValues(false);
                        ContentProviderOperation op = ContentProviderOperation.newInsert(getProviderUri())
                            .withValues(entryContentValues).build();
                        ops.add(op);
                    }
                }

                insertHandler.startBatch(0, null, "com.hv.galsarel.data.provider", ops);
            }
        });
    }

    // Deletes each BaseEntry by its _id, which must not be null since it is turned into a string
    // outside the try, and each ConditionalValues by its where clause and arguments; other items
    // are skipped.
    public ContentProviderResult[] batchDelete(List<?> items) {
        System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (Object currentEntry : items) {
            ContentProviderOperation op = null;
            if (currentEntry instanceof BaseEntry) {
                BaseEntry entry = ((BaseEntry) currentEntry);
                op = ContentProviderOperation.newDelete(getProviderUri())
                    .withSelection("_id=?", new String[]{Long.toString(entry._id)}).build();
            } else if (currentEntry instanceof ConditionalValues) {
                ConditionalValues conditionalValues = ((ConditionalValues) currentEntry);
                op = ContentProviderOperation.newDelete(getProviderUri())
                    .withSelection(conditionalValues.where, conditionalValues.whereParams).build();
            }

            if (op != null) {
                operations.add(op);
            }
        }

        // Stays null if applyBatch fails; a successful result has one entry per operation that was
        // added.
        ContentProviderResult[] result = null;
        try {
            result = ctx.getContentResolver().applyBatch("com.hv.galsarel.data.provider", operations);
        } catch (Exception e) {
            // Nothing to do
        }

        return result;
    }

    // Accepts three item kinds: a BaseEntry matched by its _id, a raw ContentValues matched by its
    // own "_id" value (skipped when that key is absent or not convertible to a number), and a
    // ConditionalValues with its own selection.
    public ContentProviderResult[] batchUpdate(List<?> items) {
        System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (Object currentEntry : items) {
            ContentProviderOperation op = null;
            if (currentEntry instanceof BaseEntry) {
                BaseEntry entry = ((BaseEntry) currentEntry);
                ContentValues entryContentValues = entry.toContentValues(true);
                op = ContentProviderOperation.newUpdate(getProviderUri())
                    .withSelection("_id=?", new String[]{Long.toString(entry._id)})
                    .withValues(entryContentValues).build();
            } else if (currentEntry instanceof ContentValues) {
                ContentValues entryContentValues = ((ContentValues) currentEntry);
                Long localId = entryContentValues.getAsLong("_id");
                if (localId != null) {
                    // The _id stays inside the values written, so the row's key is set to the same
                    // value it is matched by.
                    op = ContentProviderOperation.newUpdate(getProviderUri())
                        .withSelection("_id=?", new String[]{localId.toString()})
                        .withValues(entryContentValues).build();
                }
            } else if (currentEntry instanceof ConditionalValues) {
                ConditionalValues conditionalValues = ((ConditionalValues) currentEntry);
                op = ContentProviderOperation.newUpdate(getProviderUri())
                    .withSelection(conditionalValues.where, conditionalValues.whereParams)
                    .withValues(conditionalValues.cv).build();
            }

            if (op != null) {
                operations.add(op);
            }
        }

        ContentProviderResult[] result = null;
        try {
            result = ctx.getContentResolver().applyBatch("com.hv.galsarel.data.provider", operations);
        } catch (Exception e) {
            // Nothing to do
        }

        return result;
    }

    public int updateRaw(ContentValues cv, String where, String[] whereParam) {
        return updateRaw(cv, where, whereParam, true);
    }

    // Returns the row count the provider reports, or 0 when update throws; with notify, observers
    // of getProviderUri are told even if no row matched, with syncToNetwork false.
    public int updateRaw(ContentValues cv, String where, String[] whereParam, boolean notify) {
        int c = 0;
        try {
            Uri uri = getProviderUri();
            c = ctx.getContentResolver().update(uri, cv, where, whereParam);
            if (notify) ctx.getContentResolver().notifyChange(uri, null, false);
        } catch (Exception e) {
            // Nothing to do
        }

        return c;
    }

    @SuppressWarnings("UnusedReturnValue")
    public long insert(T entry) {
        return insert(entry, true);
    }

    // Returns the new row id parsed from the returned Uri, -1 when entry or the resolver is null,
    // and 0 when the provider returns no Uri or any step throws, the error being logged; a missing
    // context throws instead.
    @SuppressWarnings("WeakerAccess")
    public long insert(T entry, boolean notify) {
        if (ctx == null)
            throw new IllegalArgumentException("No context assigned");

        long id = 0;

        if (entry != null) {
            try {
                ContentResolver resolver = ctx.getContentResolver();
                if (resolver != null) {
                    ContentValues cv = entry.toContentValues(true);
                    Uri uri = resolver.insert(getProviderUri(), cv);
                    if (uri != null) {
                        id = ContentUris.parseId(uri);
                    }

                    // Notification follows the insert whether or not a Uri came back.
                    if (notify) ctx.getContentResolver().notifyChange(getProviderUri(), null, false);
                } else {
                    id = -1;
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
                id = 0;
            }
        } else {
            id = -1;
        }

        return id;
    }

    // Unlike updateRaw, exceptions propagate and no change notification is sent; returns the
    // provider's deleted-row count.
    public int delete(String where, String[] whereParam) {
        return ctx.getContentResolver().delete(getProviderUri(), where, whereParam);
    }

    // Matches the single row whose _id equals itemId; no notification follows.
    public int deleteById(long itemId) {
        return ctx.getContentResolver().delete(getProviderUri(), "_id=?",
            new String[]{Long.toString(itemId)});
    }

    // Returns the count from updateRaw, which is 0 also on failure, or ID_FIELD_NULL (-2) when the
    // entry has no _id, or INVALID_FIELD_CLASS (-1) when entry is null; the context check comes
    // first, so a null entry without a context still throws.
    public int update(T entry) {
        int c = 0;
        if (ctx == null)
            throw new IllegalArgumentException("No context assigned");
        if (entry != null) {
            if (entry._id != null) {
                c = updateRaw(entry.toContentValues(true), "_id=?",
                    new String[]{Long.toString(entry._id)});
            } else {
                c = ID_FIELD_NULL;
            }
        } else {
            c = INVALID_FIELD_CLASS;
        }

        return c;
    }

    // Narrows the written columns to usesFields before updating by _id, with the same key filter
    // as getUpdateData; a null usesFields falls back to update(entry) and writes every column.
    public int update(T entry, String[] usesFields) {
        int c = 0;

        if (usesFields == null) return update(entry);

        if (ctx == null)
            throw new IllegalArgumentException("No context assigned");
        if (entry != null) {
            if (entry._id != null) {

                // Update Table entry
                ContentValues contentValues = entry.toContentValues(true);

                // Each key not named in usesFields is dropped; e.g. usesFields {"title"} over
                // values {_id, title, body} writes only title, while an empty array leaves no
                // values to write.
                for (Iterator<String> it = contentValues.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    boolean fieldFound = false;
                    for (String field : usesFields) {
                        if (key.equals(field)) {
                            fieldFound = true;
                            break;
                        }
                    }

                    if (!fieldFound) {
                        it.remove();
                    }
                }
                c = updateRaw(contentValues, "_id=?", new String[]{Long.toString(entry._id)});
            } else {
                c = ID_FIELD_NULL;
            }
        } else {
            c = INVALID_FIELD_CLASS;
        }

        return c;
    }

    // Updates by a caller-supplied selection, so no _id is required; but a null usesFields routes
    // to update(entry), which ignores where and whereParam and matches by _id instead.
    public int update(T entry, String[] usesFields, String where, String[] whereParam) {
        int c = 0;

        if (usesFields == null) return update(entry);

        if (ctx == null)
            throw new IllegalArgumentException("No context assigned");
        if (entry != null) {

            // Update Table entry
            ContentValues contentValues = entry.toContentValues(true);

            for (Iterator<String> it = contentValues.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                boolean fieldFound = false;
                for (String field : usesFields) {
                    if (key.equals(field)) {
                        fieldFound = true;
                        break;
                    }
                }

                if (!fieldFound) {
                    it.remove();
                }
            }

            c = updateRaw(contentValues, where, whereParam);
        } else {
            c = INVALID_FIELD_CLASS;
        }

        return c;
    }

    // Returns the provider's cursor as is, possibly null; the caller owns it and must close it.
    @Nullable
    public Cursor rawQuery(String[] fields, String where, String[] whereParam, String orderBy) {
        if (ctx == null)
            throw new IllegalArgumentException("No context assigned");

        return ctx.getContentResolver().query(getProviderUri(), fields, where, whereParam, orderBy);
    }

    // Queries a single projection column, such as a count expression, through getContext with no
    // context check.
    @Nullable
    public Cursor select(String countField, String where, String[] whereParam, String orderBy) {
        return getContext().getContentResolver().query(getProviderUri(), new String[]{countField},
            where, whereParam, orderBy);
    }

    // Builds "field=?" and defers to selectOne(where, whereParam), which prefixes the table name;
    // e.g. field "title" on table "notes" is sent as "notes.title=?".
    @Nullable
    public T selectOne(String field, String value) {
        return selectOne(field + "=?", new String[]{value});
    }

    // Needs the Table annotation on the subclass; qualifies _id with the table name, maps the
    // first row to the annotation's item class, and returns null when nothing matches or the query
    // throws.
    @Nullable
    public T selectOne(long id) {
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        T entry = null;
        try (Cursor cursor = ctx.getContentResolver()
                .query(getProviderUri(), null, table.name() + "._id=?",
                    new String[]{Long.toString(id)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                //noinspection unchecked
                entry = (T) BaseEntry.fromCursor(cursor, table.itemClass());
            }
        } catch (Exception e) {
            // Nothing to do
        }

        return entry;
    }

    // Only the start of where is qualified: "a=? AND b=?" on table "notes" is sent as "notes.a=?
    // AND b=?", so where must begin with a column name.
    @Nullable
    public T selectOne(String where, String[] whereParam) {
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        T entry = null;
        try (Cursor cursor = ctx.getContentResolver()
                .query(getProviderUri(), null, table.name() + "." + where, whereParam, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                //noinspection unchecked
                entry = (T) BaseEntry.fromCursor(cursor, table.itemClass());
            }
        } catch (Exception e) {
            // Nothing to do
        }

        return entry;
    }

    // Unlike selectOne, where is passed unqualified; rows are mapped in cursor order, and if the
    // query or mapping throws, the entries read so far are returned, so the result is never null.
    @SuppressWarnings("WeakerAccess")
    public ArrayList<T> selectList(String where, String[] whereParam, String orderBy) {
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        ArrayList<T> entries = new ArrayList<>();

        try (Cursor cursor = ctx.getContentResolver()
                .query(getProviderUri(), null, where, whereParam, orderBy)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    //noinspection unchecked
                    entries.add((T) BaseEntry.fromCursor(cursor, table.itemClass()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Nothing to do
        }

        return entries;
    }

    // Counts matching rows with a COUNT(*) projection and reads the first column of the first row;
    // returns 0 when the cursor is null, empty or unreadable, and throws without a context because
    // rawQuery checks it.
    public int getCountRaw(@Nullable String where, @Nullable String[] whereParam) {
        int calculatedCount = 0;
        Cursor calculatedCountCursor = rawQuery(new String[]{"COUNT(*) as counts"},
            where, whereParam, null);
        if (calculatedCountCursor != null) {
            if (calculatedCountCursor.moveToFirst()) {
                try {
                    calculatedCount = calculatedCountCursor.getInt(0);
                } catch (Exception e) {
                    // Ignore
                }
            }
            calculatedCountCursor.close();
        }

        return calculatedCount;
    }

    public String getTableName() {
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        return table.name();
    }

    // Emits one CREATE INDEX per public field of the item class that has both Column and Indexed
    // and is neither virtual nor skipped; e.g. field "title" on table "notes" gives "CREATE INDEX
    // notes_title_idx ON notes(title)".
    public List<String> getCreateTableIndexStrings() {
        List<String> statements = new ArrayList<>();

        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        Class proto = table.itemClass();
        Field[] fields = proto.getFields();

        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) continue;
            if (column.isVirtualField() || column.skipFiledCreation()) continue;

            Indexed indexedField = field.getAnnotation(Indexed.class);
            if (indexedField == null) continue;

            statements.add("CREATE INDEX "
                + table.name() + "_" + field.getName() + "_idx" + " ON "
                + table.name() + "(" + field.getName() + ")");
        }

        return statements;
    }

    // Columns follow the order Class.getFields returns the item class's public fields in, which
    // reflection does not guarantee.
    public String getCreateTableString() {
        StringBuilder createBuilder = new StringBuilder();

        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        createBuilder.append("CREATE TABLE IF NOT EXISTS ").append(table.name());

        boolean isFirstColumn = true;

        // With the primary id, _id is written first, so every later column needs a leading ", ".
        if (withPrimaryId()) {
            createBuilder.append("(\n_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL \n");
        } else {
            createBuilder.append("(\n");
        }

        Class proto = table.itemClass();
        Field[] fields = proto.getFields();

        for (Field field : fields) {
            // Primitive-typed fields and a field named _id never become columns; the key column
            // comes from withPrimaryId alone.
            if (field.getType().isPrimitive()) continue;
            if (field.getName().equals("_id")) continue;

            Column column = field.getAnnotation(Column.class);
            if (column == null) continue;

            if (column.isVirtualField() || column.skipFiledCreation()) continue;

            // Without a primary id the first kept column gets no comma and every later one does;
            // with _id leading, every column gets one.
            if (isFirstColumn && !withPrimaryId()) {
                isFirstColumn = false;
            } else {
                createBuilder.append(", ");
            }

            createBuilder.append(field.getName());
            createBuilder.append(" ");
            // Boxed Integer and Long map to INTEGER, Double and Float to DOUBLE, byte[] to BLOB,
            // and String and any other type to TEXT; e.g. a Long field "created" with an empty
            // extra yields ", created INTEGER  \n".
            if (field.getType().equals(String.class)) {
                createBuilder.append("TEXT");
            } else if (field.getType().equals(Integer.class) || field.getType().equals(Long.class)) {
                createBuilder.append("INTEGER");
            } else if (field.getType().equals(Double.class) || field.getType().equals(Float.class)) {
                createBuilder.append("DOUBLE");
            } else if (field.getType().equals(byte[].class)) {
                createBuilder.append("BLOB");
            } else {
                createBuilder.append("TEXT");
            }

            // Column.extra is appended verbatim after the type, so any further column SQL has to
            // be written there.
            createBuilder.append(" ").append(column.extra());

            createBuilder.append(" \n");
        }

        createBuilder.append(")");

        return createBuilder.toString();
    }

    // Returns this so calls can be chained; most other methods need the context set beforehand.
    @SuppressWarnings("NullableProblems")
    public ContentTable setContext(Context ctx) {
        this.ctx = ctx;

        return this;
    }

    public Context getContext() {
        return ctx;
    }

    // Uri addressed by single-row operations, queries and default notifications; batch operations
    // are built against it too.
    public abstract Uri getProviderUri();

    // Async

    public void selectAsync(String selection, String[] selectionArgs, String sortOrder,
                            CursorResultListener listener) {
        // The annotation check runs on the calling thread, so a missing Table fails before any
        // work reaches the pool.
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        ContentTable.this.selectAsyncThread(selection, selectionArgs, sortOrder, listener);
    }

    // Runs the query on a pool thread and calls the listener on that same thread, not the main
    // thread; the cursor is closed as soon as onResult returns.
    public void selectAsyncThread(final String selection, final String[] selectionArgs,
                                  final String sortOrder, final CursorResultListener listener) {
        runOnExecutor(() -> {
            Cursor cursor = null;
            try {
                cursor = ContentTable.this.getContext().getContentResolver().query(
                    ContentTable.this.getProviderUri(), null, selection, selectionArgs, sortOrder
                );

                if (listener != null) {
                    listener.onResult(cursor);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                // A failing query and a listener that throws both land here, and the listener is
                // then called with null, so a throwing listener receives a second call.
                Logger.logError(e, Severity.WARNING);
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
    }

    // Queries on a pool thread and delivers the cursor on the main thread, closing it right after
    // onResult; an exception from select ends the pool task and the listener is never called.
    public void selectCountAsync(String countField, String selection, String[] selectionArgs,
                                 String sortOrder, CursorResultListener listener) {
        Table table = getClass().getAnnotation(Table.class);
        if (table == null)
            throw new IllegalArgumentException("No proto class defined");

        runOnExecutor(() -> {
            Cursor cursor = select(countField, selection, selectionArgs, sortOrder);

            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onResult(cursor);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            });

        });
    }

    // Exposes the shared static pool, so work submitted here competes with every table's async
    // calls.
    public ExecutorService getExecutor() {
        return exec;
    }

    public void runOnExecutor(@NonNull Runnable runnable) {
        exec.execute(runnable);
    }

    // Inserts with notification on a pool thread and posts the id to the main thread, carrying
    // insert's codes: -1 for a null entry or resolver, 0 on failure.
    public void insertAsync(@NonNull final T entry, @Nullable final InsertListener listener) {
        runOnExecutor(() -> {
            final long localId = insert(entry);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInsert(localId));
            }
        });
    }

    // Does nothing, and never calls the listener, when entry or its _id is null; otherwise deletes
    // by _id.
    public void deleteAsync(T entry, final DeleteListener
        deleteListener) {
        if ((entry == null) || (entry._id == null)) return;
        deleteAsync("_id=?", new String[]{entry._id.toString()}, deleteListener);
    }

    // delete is not wrapped in a try here, so a provider exception ends the task and the listener
    // is not called; no change notification is sent.
    public void deleteAsync(final String where, final String[] whereParam, final DeleteListener
        deleteListener) {
        runOnExecutor(() -> {
            final int deleted = delete(where, whereParam);
            if (deleteListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> deleteListener.onDelete(deleted));
            }
        });
    }

    // A missing _id reaches the listener as 0 rows rather than ID_FIELD_NULL; otherwise
    // update(entry, usesFields) runs on the pool and its count or status code is posted to the
    // main thread.
    public void updateByLocalIdAsync(@NonNull final T entry, @Nullable final String[] usesFields,
                                     @Nullable final UpdateListener updateListener) {
        if (entry._id == null) {
            if (updateListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> updateListener.onUpdate(0));
            }
            return;
        }

        getUpdateData(entry,
            usesFields);

        runOnExecutor(() -> {
            final int updated = update(entry, usesFields);
            if (updateListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> updateListener.onUpdate(updated));
            }
        });
    }

    // Filters the entry's values on the calling thread, so changes to entry after this call do not
    // reach the write; updateRaw then reports 0 if the update throws.
    public void updateAsync(T entry, String[] usesFields, final UpdateListener updateListener,
                            String where, String[] whereParam) {
        ContentValues cv = getUpdateData(entry,
            usesFields);
        updateRawAsync(cv, where, whereParam, updateListener);
    }

    public void updateRawAsync(ContentValues cv, String where, String[] whereParam,
                               final UpdateListener updateListener) {

        runOnExecutor(() -> {
            final int updated = updateRaw(cv, where, whereParam);
            if (updateListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> updateListener.onUpdate(updated));
            }
        });
    }

    // An empty array means only getProviderUri is notified.
    public void notifyChange() {
        notifyChange(new Uri[]{});
    }

    // Skips silently without a context, unlike notifyChange(Uri...), which dereferences it.
    public void selfNotifyChange(@Nullable ContentObserver observer) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(getProviderUri(), observer);
        }
    }

    // Notifies the table Uri first, then each extra Uri in order, each with a null originating
    // observer.
    public void notifyChange(Uri... storageChangeUris) {
        getContext().getContentResolver().notifyChange(getProviderUri(), null);

        if ((storageChangeUris != null) && (storageChangeUris.length > 0)) {
            for (Uri uri : storageChangeUris) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
    }

    public void notifyChange(@NonNull Uri uri, @Nullable ContentObserver observer) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, observer);
        }
    }

    // Asks the provider through ContentResolver.call with method "isColumnExists", the table name
    // as arg and the column in extras; false when the provider returns no bundle or no such key.
    public boolean isColumnExists(String tableName, String columnName) {
        Bundle args = new Bundle();
        args.putString("column", columnName);
        Bundle bundle = getContext().getContentResolver().call(
            getProviderUri(), "isColumnExists", tableName, args
        );

        return bundle != null && bundle.getBoolean("isColumnExists", false);
    }

    @Nullable
    public ContentObserver registerObserver(@NonNull final Runnable callback) {
        return registerObserverOnUri(getProviderUri(), callback);
    }

    // Registers with notifyForDescendants true, so changes on Uris below uri also fire, and the
    // callback runs on the main thread; returns null if getting the resolver throws, but an
    // observer whose registration threw is still returned.
    @Nullable
    public ContentObserver registerObserverOnUri(@NonNull Uri uri, @NonNull final Runnable callback) {
        ContentObserver observer = null;
        try {
            ContentResolver resolver = getContext().getContentResolver();
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    callback.run();
                }
            };
            resolver.registerContentObserver(uri, true, observer);
        } catch (Exception e) {
            // Nothing to do
        }
        return observer;
    }

    // Null observers are ignored and unregister errors swallowed, so the possibly null result of
    // registerObserverOnUri can be passed directly.
    public void unregisterObserver(@Nullable ContentObserver observer) {
        if (observer != null) {
            try {
                getContext().getContentResolver().unregisterContentObserver(observer);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
