/*
 * Declares a content provider whose operations read and change nothing: query, insert and getType
 * return null, delete and update return zero. Its URI authority is what SyncService registers its
 * account's sync against.
 */
package com.bokecc.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AccountProvider extends ContentProvider {
    /**
     * The authority part of this URI is passed to ContentResolver when SyncService sets up syncing
     * for its account, so it must stay in step with that code.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bokecc.dance.account.provide/data");

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
