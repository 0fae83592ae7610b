package com.bokecc.dance;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.mobpack.internal.f;
import com.mobpack.internal.g;
import com.mobpack.internal.h;
import com.mobpack.internal.l;
import com.mobpack.internal.m;

public class FileProvider extends ContentProvider {

    private Object delegate;
    private static ProviderInfo providerInfo;

    @Override
    public boolean onCreate() {

        initDelegate();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (delegate != null) {

            return (Cursor) l.a(m.a(""), delegate, h.a,
                    "query", new Class[]{Uri.class, String[].class, String.class,
                            String[].class, String.class,},
                    new Object[]{uri, new Object[]{projection}, selection, new Object[]{selectionArgs}, sortOrder});

        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        if (delegate != null) {
            return (String) l.a(m.a(""), delegate, h.a, "getType",
                    new Class[]{Uri.class}, new Object[]{uri});
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {

        super.attachInfo(context, info);

        providerInfo = info;

        // Sanity check our security
        if (info != null) {
            if (info.exported) {
                f.b("FileProvider", "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                f.b("FileProvider", "Provider must grant uri permissions");
            }
        }

        if (delegate != null) {

            l.a(m.a(""), delegate, h.a,
                    "attachInfo", new Class[]{Context.class, ProviderInfo.class},
                    new Object[]{context, info});
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (delegate != null) {

            l.a(m.a(""), delegate, h.a,
                    "insert",
                    new Class[]{Uri.class, ContentValues.class}, new Object[]{uri, values});

        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (delegate != null) {
            return (int) l.a(m.a(""), delegate, h.a, "delete",
                    new Class[]{Uri.class, String.class, String[].class},
                    new Object[]{uri, selection, new Object[]{selectionArgs}});
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (delegate != null) {
            return (int) l.a(m.a(""), delegate, h.a, "update",
                    new Class[]{Uri.class, ContentValues.class, String.class,
                            String[].class}, new Object[]{uri, values, selection, selectionArgs});
        }

        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ensureDelegateAttached();
        if (delegate != null) {
            return (ParcelFileDescriptor) l.a(m.a(""), delegate,
                    h.a, "openFile", new Class[]{Uri.class, String.class},
                    new Object[]{uri, mode});
        }
        return null;
    }

    private void initDelegate() {

        if (h.a == null) {
            try {
                new h(getContext(), new DelegateCallback());

            } catch (Exception e) {
                f.a("FileProvider", Log.getStackTraceString(e));
            }
        } else {
            attachDelegateSafely();
        }
    }

    private void attachDelegateSafely() {
        try {
            ensureDelegateAttached();
        } catch (Exception e) {
            f.a("FileProvider", Log.getStackTraceString(e));

        }
    }

    private void ensureDelegateAttached() {
        if (delegate == null) {

            delegate = l.a(m.a(""),
                    h.a, new Class[]{}, new Object[]{});

        }

        if (delegate != null && providerInfo != null) {

            l.a(m.a(""), delegate, h.a,
                    "attachInfo", new Class[]{Context.class, ProviderInfo.class},
                    new Object[]{getContext(), providerInfo});

        }
    }

    class DelegateCallback implements g {
        @Override
        public void a() {

            try {
                attachDelegateSafely();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void b() {

        }

    }
}
