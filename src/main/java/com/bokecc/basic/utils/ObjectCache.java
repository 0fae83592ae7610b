/*
 * Stores and loads one string per file in the app's private internal storage using Java object
 * serialization. saveObject replaces the named file's contents and returns whether the write
 * succeeded. readObject returns the stored string, or an empty string when the file is absent,
 * unreadable or holds a non-String. exists2 resolves the same location that openFileOutput and
 * openFileInput use.
 */
package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectCache {
    private static final String TAG = "l";
    /**
     * 保存缓存
     */
    public static boolean saveObject(String ser, String file) {
        AppLogger.debug(TAG, "保存缓存saveObject：" + file + "--thread:" + Thread.currentThread().getName());
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates any earlier content of the file.
            fos = GlobalApplication.getAppContext().openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If opening failed, oos or fos is still null here; the resulting exception is
            // swallowed by the empty catch.
            try {
                oos.close();
            } catch (Exception e) {

            }
            try {
                fos.close();
            } catch (Exception e) {

            }
        }
    }


    /**
     * 读取缓存
     */
    public static String readObject(String file) {
        AppLogger.error(TAG, "读取缓存readObject：" + file + "--thread:" + Thread.currentThread().getName());
        // Checking existence first returns early in the common missing-file case without opening
        // any stream.
        if (!exists2(file)) {
            return "";
        }
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = GlobalApplication.getAppContext().openFileInput(file);
            ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            return (String) o;
        } catch (FileNotFoundException e) {

        } catch (Exception ex) {
            ex.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (ex instanceof InvalidClassException) {
                File data = GlobalApplication.getAppContext().getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {

            }
            try {
                fis.close();
            } catch (Exception e) {

            }
        }
        return "";
    }


    public static boolean exists2(String file) {
        File cacheFile = GlobalApplication.getAppContext().getFileStreamPath(file);
        return cacheFile.exists();
    }
}
