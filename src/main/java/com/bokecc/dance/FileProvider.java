package com.bokecc.dance;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.mobpack.internal.MobLog;
import com.mobpack.internal.LoadCallback;
import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.ReflectHelper;
import com.mobpack.internal.MobUtils;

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

            return (Cursor) ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader,
                    "query", new Class[]{Uri.class, String[].class, String.class,
                            String[].class, String.class,},
                    new Object[]{uri, new Object[]{projection}, selection, new Object[]{selectionArgs}, sortOrder});

        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        if (delegate != null) {
            return (String) ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader, "getType",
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
                MobLog.warn("FileProvider", "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                MobLog.warn("FileProvider", "Provider must grant uri permissions");
            }
        }

        if (delegate != null) {

            ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader,
                    "attachInfo", new Class[]{Context.class, ProviderInfo.class},
                    new Object[]{context, info});
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (delegate != null) {

            ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader,
                    "insert",
                    new Class[]{Uri.class, ContentValues.class}, new Object[]{uri, values});

        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (delegate != null) {
            return (int) ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader, "delete",
                    new Class[]{Uri.class, String.class, String[].class},
                    new Object[]{uri, selection, new Object[]{selectionArgs}});
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (delegate != null) {
            return (int) ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader, "update",
                    new Class[]{Uri.class, ContentValues.class, String.class,
                            String[].class}, new Object[]{uri, values, selection, selectionArgs});
        }

        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ensureDelegateAttached();
        if (delegate != null) {
            return (ParcelFileDescriptor) ReflectHelper.invoke(MobUtils.decode(""), delegate,
                    RemoteLoader.classLoader, "openFile", new Class[]{Uri.class, String.class},
                    new Object[]{uri, mode});
        }
        return null;
    }

    private void initDelegate() {

        if (RemoteLoader.classLoader == null) {
            try {
                new RemoteLoader(getContext(), new DelegateCallback());

            } catch (Exception e) {
                MobLog.error("FileProvider", Log.getStackTraceString(e));
            }
        } else {
            attachDelegateSafely();
        }
    }

    private void attachDelegateSafely() {
        try {
            ensureDelegateAttached();
        } catch (Exception e) {
            MobLog.error("FileProvider", Log.getStackTraceString(e));

        }
    }

    private void ensureDelegateAttached() {
        if (delegate == null) {

            delegate = ReflectHelper.newInstance(MobUtils.decode(""),
                    RemoteLoader.classLoader, new Class[]{}, new Object[]{});

        }

        if (delegate != null && providerInfo != null) {

            ReflectHelper.invoke(MobUtils.decode(""), delegate, RemoteLoader.classLoader,
                    "attachInfo", new Class[]{Context.class, ProviderInfo.class},
                    new Object[]{getContext(), providerInfo});

        }
    }

    class DelegateCallback implements LoadCallback {
        @Override
        public void onLoaded() {

            try {
                attachDelegateSafely();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onLoadFailed() {

        }

    }
}
