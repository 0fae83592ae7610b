/*
 * Static Android bitmap helpers for decoding image files (optionally power-of-two sampled and
 * EXIF-rotated), encoding to JPEG or PNG with size-driven quality reduction, scaling, cropping,
 * compositing, capturing views and drawing text cards. The class holds no fields, so calls share
 * no state and can run in any order. calculateSampleSize feeds decodeSampledFile,
 * readExifOrientation feeds getExifRotation, and the EXIF helpers feed rotateBitmap. Several
 * methods recycle a bitmap they were given (rotateBitmap, scaleBitmap, and compressThumbData or
 * bitmapToPngBytes when recycle is true), so callers must use only the returned value afterwards.
 * Many I/O helpers catch exceptions, print them and return null, false or 1 instead of throwing.
 */
package com.bokecc.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * @param recycle 为 true 时在压缩完成后回收位图
     */
    public static byte[] compressThumbData(Bitmap image, int size, boolean recycle) {
        // readThumbDataCompress
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap appIconBmp = null;
        // 默认图
        if (image == null) {
            // With no input image the launcher icon is decoded here, and recycle is forced to true
            // because this method created that bitmap and owns it.
            appIconBmp = decodeLauncherIcon(GlobalApplication.getAppContext());
            recycle = true;
        } else {
            appIconBmp = image;
        }
        try {
            int orignalQuality = 100;
            appIconBmp.compress(Bitmap.CompressFormat.JPEG, orignalQuality, bos);
            CommonUtils.logDebug("BitmapUtils", String.format("readThumbDataCompress quality=%s", orignalQuality));
            // Each pass encodes at the current quality and then lowers it by 4, so the pass after
            // the first also encodes at 100, and the logged quality is the one for the next pass.
            // The 30 KB limit is fixed; size is used only by the fallback below. If quality 0 is
            // still too large, the next pass asks for -4, compress throws
            // IllegalArgumentException, the catch leaves result null and the fallback runs.
            while (bos.toByteArray().length > 30 * 1024) {
                bos.reset();
                appIconBmp.compress(Bitmap.CompressFormat.JPEG, orignalQuality, bos);
                orignalQuality -= 4;
                CommonUtils.logDebug("BitmapUtils", String.format("readThumbDataCompress quality=%s length=%s", orignalQuality, bos.toByteArray().length));
            }
            result = bos.toByteArray();
            CommonUtils.logDebug("BitmapUtils", String.format("readThumbDataCompress result.length=%s", result.length));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Fallback produces a size x size PNG that ignores aspect ratio and has no 30 KB bound.
        // bitmapToPngBytes already recycles scaleThumb, so the isRecycled check stops a second
        // recycle.
        if (result == null) {
            // 压缩成指定质量仍然不能达到图片大小小于指定size
            Bitmap scaleThumb = Bitmap.createScaledBitmap(appIconBmp, size, size, true);
            result = BitmapUtils.bitmapToPngBytes(scaleThumb, true);
            if (scaleThumb != null && !scaleThumb.isRecycled()) {
                scaleThumb.recycle();
            }
        }
        // Recycling comes last because the fallback above still reads appIconBmp.
        if (recycle && appIconBmp != null && !appIconBmp.isRecycled()) {
            appIconBmp.recycle();
        }
        return result;
    }

    /**
     * 有压缩的把bitmap保存到file
     */
    public static void saveCompressedJpeg(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            // The bitmap is JPEG-encoded twice: once in memory by getReduceQuality to pick a
            // quality near 100 KB, then at that quality into the file. Errors are printed and
            // swallowed, so the caller gets no failure signal.
            int quality = getReduceQuality(bitmap);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            CommonUtils.logDebug("BitmapUtils", String.format("compressQuanlity target=%s", file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap decodeSampledFile(File file, int reqSize) {
        Bitmap bitmap = null;
        FileInputStream fisDecodeBounds = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options options;
            fisDecodeBounds = new FileInputStream(file);
            options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16 * 1024];
            // The first pass reads only the header into outWidth and outHeight and returns no
            // bitmap; it consumes fisDecodeBounds, which is why a second stream is opened for the
            // real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fisDecodeBounds, null, options);
            // A power-of-two factor shrinks both sides by the same amount while keeping each at
            // least reqSize whenever the source was that large.
            options.inSampleSize = calculateSampleSize(reqSize, options);
            options.inJustDecodeBounds = false;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            if (bitmap != null) {
                CommonUtils.logDebug("BitmapUtils", String.format("decodeFile width=%s,height=%s", bitmap.getWidth(), bitmap.getHeight()));
            } else {
                CommonUtils.logDebug("BitmapUtils", "decodeFile null");
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fisDecodeBounds != null) {
                try {
                    fisDecodeBounds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception was caught, such as a missing file, or a zero or
        // negative reqSize that makes calculateSampleSize throw.
        return null;
    }

    public static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        FileInputStream fisDecodeBounds = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options options;
            fisDecodeBounds = new FileInputStream(file);
            options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16 * 1024];
            options.inJustDecodeBounds = true;
            // Same two-stream layout as decodeSampledFile, but no inSampleSize is set, so the file
            // decodes at full resolution and large photos need memory to match.
            BitmapFactory.decodeStream(fisDecodeBounds, null, options);
            options.inJustDecodeBounds = false;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            if (bitmap != null) {
                CommonUtils.logDebug("BitmapUtils", String.format("decodeFile width=%s,height=%s", bitmap.getWidth(), bitmap.getHeight()));
            } else {
                CommonUtils.logDebug("BitmapUtils", "decodeFile null");
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fisDecodeBounds != null) {
                try {
                    fisDecodeBounds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 根据输出的长宽要求缩小
     */
    public static int calculateSampleSize(int length, BitmapFactory.Options options) {
        CommonUtils.logDebug(BitmapUtils.class.getSimpleName(), String.format("getReduceSampleSize size=%s w=%s h=%s", length, options.outWidth, options.outHeight));
        int scale = 1;
        CommonUtils.logDebug(BitmapUtils.class.getSimpleName(), String.format("getReduceSampleSize scale=%s", scale));
        int reqWidth = length;
        int reqHeight = length;
        // Doubling continues only while both width and height would still be at least length after
        // another halving, so the shorter side decides. Example: 4000x3000 with length 720: scale
        // 2 gives 2000x1500, scale 4 gives 1000x750, then 500 < 720 stops it and 4 is returned. A
        // source already smaller than length returns 1. With length 0 the test stays true until
        // scale overflows to 0 and the division throws ArithmeticException.
        while ((options.outWidth / scale / 2 >= reqWidth) && (options.outHeight / scale / 2 >= reqHeight)) {
            scale *= 2;
            CommonUtils.logDebug(BitmapUtils.class.getSimpleName(), String.format("getReduceSampleSize scale=%s", scale));
        }
        return scale;
    }

    /**
     * Picks a JPEG quality for the 100 KB limit in steps of 10 from 100. If compress throws, the
     * catch keeps the quality reached so far; if 0 is reached and the output is still too large, 0
     * is returned anyway and the caller writes at that quality.
     */
    private static int getReduceQuality(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        try {
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            CommonUtils.logDebug("BitmapUtils", String.format("getReduceQuanlity quality=%s", options));
            while (baos.toByteArray().length > 100 * 1024 && options > 0) {    //限制最大为100kb
                baos.reset();
                // Quality is lowered before the encode, so the value returned is the first quality
                // that fits. For example, if 100 is too large and 90 fits, 90 is returned. If the
                // first encode already fits, 100 is returned. The loop stops at 0, so the value
                // never goes negative.
                options -= 10;
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                CommonUtils.logDebug("BitmapUtils", String.format("getReduceQuanlity quality=%s", options));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return options;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // Zero degrees or a null bitmap returns the argument itself, with no copy made.
        if (0 == rotate || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        // Rotating about the centre and letting createBitmap apply the matrix gives a bitmap sized
        // to the rotated bounds, so 90 and 270 swap the sides; for example 400x300 rotated by 90
        // becomes 300x400.
        m.setRotate(rotate, (float) bitmap.getWidth() / 2,
                (float) bitmap.getHeight() / 2);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            // The input is recycled once a distinct bitmap exists, so callers must keep only the
            // returned one. On OutOfMemoryError the original comes back unrotated and still
            // usable.
            if (bitmap != rotated) {
                bitmap.recycle();
                bitmap = rotated;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取照片旋转角度
     */
    public static int getExifRotation(File imageFile) {
        // Only the three pure rotation tags map to angles; normal, mirrored and transposed
        // orientations, as well as read failures, all give 0.
        int orientation = readExifOrientation(imageFile);
        int rotation = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    @SuppressLint("NewApi")
    public static int readExifOrientation(File imageFile) {
        // Starts at 0 rather than ORIENTATION_NORMAL, so an unreadable file returns 0;
        // getExifRotation treats both as no rotation.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        CommonUtils.logDebug("got orientation " + orientation);
        return orientation;
    }

    /**
     * 读取默认图表
     */
    public static Bitmap decodeLauncherIcon(Context context) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];
        // RGB_565 stores 2 bytes per pixel and no alpha channel, half the memory of ARGB_8888, so
        // the decoded icon carries no transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, options);
        return bmp;
    }

    /**
     * 创建扩大的图片，没有保存到sdcard上。
     */
    public static Bitmap resizeBitmap(Bitmap src, int w, int h) {

        long start = System.currentTimeMillis();
        if (src == null) {
            Log.e("BitmapUtils", "BITMAP_RESIZER: ---bitmap == null");
            return null;
        }
        // The result is always ARGB_8888 whatever the source config; src is neither changed nor
        // recycled.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing src with its centre on the canvas centre, then scaling about that point by sx
        // and sy, stretches it to fill exactly w x h without keeping aspect ratio. Example: src
        // 100x50 into 200x200 gives sx 2, sy 4, px and py 100; src is drawn at (50, 75) covering
        // 50..150 by 75..125, which the scale maps to 0..200 by 0..200.
        float sx = (float) w / src.getWidth();
        float sy = (float) h / src.getHeight();
        float px = w / 2.0f;
        float py = h / 2.0f;

        Matrix m = new Matrix();
        m.setScale(sx, sy, px, py);

        Canvas c = new Canvas(result);
        c.setMatrix(m);
        // src.getWidth() / 2 is integer division, so an odd source width shifts the image by half
        // a source pixel before scaling.
        c.drawBitmap(src, px - src.getWidth() / 2, py - src.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 保存图片到指定的path。
     */
    public static boolean savePngToPath(String path, Bitmap bitmap) {
        // The mounted check runs whatever directory path names, so false is returned even for
        // internal paths while external storage is unavailable.
        if (!isExternalStorageMounted()) {
            return false;
        }
        File file = new File(path);
        FileOutputStream stream = null;
        try {
            // The createNewFile result is ignored; FileOutputStream truncates an existing file. A
            // null bitmap throws inside the try and ends up as false.
            file.createNewFile();
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A return inside finally overrides the try outcome, so a flush or close failure turns
            // an otherwise successful write into false.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean savePngToFile(File file, Bitmap bitmap) {
        if (!isExternalStorageMounted()) {
            return false;
        }
        // Unlike savePngToPath, null arguments are rejected before any file is created.
        if (file == null || bitmap == null) {
            return false;
        }
        FileOutputStream stream = null;
        try {
            file.createNewFile();
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Helper method to determine if external storage is mounted correctly.
     */
    private static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives
        // false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 转码为png的bytes
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. Recycling right after compress is
        // fine because the encoded bytes already sit in baos; a null bitmap throws
        // NullPointerException out to the caller.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 添加视频介绍相关信息，支持从接口传过来的颜色字符串
     */
    public static Bitmap drawVideoInfoWithColorStrings(Context context, Bitmap bitmap,
                                                       String title, String author, String actor,
                                                       int titleSize, int actorSize,
                                                       String titleColor, String actorColor,
                                                       int needWidth, int needHeight,
                                                       boolean isNeedDrawBitmap) {
        int titleColorInt;
        int actorColorInt;

        try {
            // Colors arrive without the leading '#', so "FF0000" becomes red and "80FFFFFF"
            // half-transparent white. A null, empty or malformed string makes parseColor throw
            // IllegalArgumentException, and white is used instead.
            titleColorInt = Color.parseColor("#" + titleColor);
        } catch (IllegalArgumentException iae) {
            titleColorInt = context.getResources().getColor(R.color.white);
        }

        try {
            actorColorInt = Color.parseColor("#" + actorColor);
        } catch (IllegalArgumentException iae) {
            actorColorInt = context.getResources().getColor(R.color.white);
        }

        return drawVideoInfoOverlay(context, bitmap, title, author, actor,
                titleSize, actorSize, titleColorInt, actorColorInt,
                needWidth, needHeight, isNeedDrawBitmap);
    }

    /**
     * 添加视频介绍相关信息
     *
     * @param isNeedDrawBitmap 为 false 时画上底部的位图；要画透明底色图像时传 true
     */
    public static Bitmap drawVideoInfoOverlay(Context context, Bitmap bitmap,
                                              String title, String author, String actor,
                                              int titleSize, int actorSize,
                                              int titleColor, int actorColor,
                                              int needWidth, int needHeight,
                                              boolean isNeedDrawBitmap) {
        Typeface fontFace = Typeface.create("宋体", Typeface.BOLD);
        Bitmap.Config config = bitmap.getConfig();
        // The overlay is needWidth x needHeight and takes the source config, or ARGB_8888 when
        // getConfig returns null; the source, when drawn, keeps its own size from the top-left
        // corner and is neither scaled nor recycled.
        Bitmap overlayBitmap = Bitmap.createBitmap(needWidth, needHeight, config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(overlayBitmap);
        // Alpha 0 leaves the new, already transparent bitmap unchanged.
        canvas.drawARGB(0, 0, 255, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);

        // Holds the full canvas width; each line's x is (width - textWidth) / 2, which centres it
        // horizontally.
        float centerX = canvas.getWidth();
        if (!isNeedDrawBitmap) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        // 标题
        if (!TextUtils.isEmpty(title)) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTypeface(fontFace);
            mPaint.setColor(titleColor);
            mPaint.setTextSize(titleSize);
            // 测量指定文本显示的范围
            Rect mTextBounds = new Rect();
            mPaint.getTextBounds(title, 0, title.length(), mTextBounds);
            // 消除锯齿
            mPaint.setDither(true);
            mPaint.setFilterBitmap(true);
            // The baseline is (H + h) / 2 - h, which equals (H - h) / 2, so the title sits just
            // above the middle; for H 960 and bounds height 40 it is 460.
            canvas.drawText(title, (overlayBitmap.getWidth() - mTextBounds.width()) / 2,
                    (overlayBitmap.getHeight() + mTextBounds.height()) / 2 - mTextBounds.height(), mPaint);
        }

        // 出品人
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(actorColor);
        mPaint.setTextSize(actorSize);
        // 测量指定文本显示的范围
        Rect mTextBounds = new Rect();
        // This paint and these bounds also serve the author line below, so actor must be non-null
        // even when empty, because actor.length() runs before the empty check.
        mPaint.getTextBounds(actor, 0, actor.length(), mTextBounds);
        // 消除锯齿
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        if (!TextUtils.isEmpty(actor)) {
            String staticActor = context.getResources().getString(R.string.video_info_actor);
            float staticWidth = mPaint.measureText(staticActor);
            // Label and name are measured together so the pair is centred as one line, with the
            // name drawn staticWidth to the right of the label.
            float name = mPaint.measureText(staticActor + actor);

            float xx = (centerX - name) / 2;
            // The baseline is (H + h) / 2 + h / 2 with h from the actor bounds; for H 960 and h 30
            // that is 495 + 15 = 510, below the title.
            canvas.drawText(staticActor, xx,
                    (overlayBitmap.getHeight() + mTextBounds.height()) / 2 + mTextBounds.height() / 2, mPaint);
            canvas.drawText(actor, xx + staticWidth,
                    (overlayBitmap.getHeight() + mTextBounds.height()) / 2 + mTextBounds.height() / 2, mPaint);

        }

        //过审人
        String staticAuthor = context.getResources().getString(R.string.video_info_author1);
        // The author line has no empty check and is always drawn; an empty author leaves just the
        // label, centred.
        float staticWidth = mPaint.measureText(staticAuthor);
        float name = mPaint.measureText(staticAuthor + author);
        float xx = (centerX - name) / 2;
        // The baseline is (H + h) / 2 + 2h + 10; with H 960 and h 30 that gives 495 + 60 + 10 =
        // 565, 55 px below the actor line's 510.
        canvas.drawText(staticAuthor, xx,
                (overlayBitmap.getHeight() + mTextBounds.height()) / 2 + mTextBounds.height() * 2 + 10, mPaint);
        canvas.drawText(author, xx + staticWidth,
                (overlayBitmap.getHeight() + mTextBounds.height()) / 2 + mTextBounds.height() * 2 + 10, mPaint);


        return overlayBitmap;
    }

    /**
     * 创建出品人Bitmap
     */
    public static Bitmap createProducerCard(Context context, String actorColor, String actor) {
        // Fixed 540x960 transparent card, independent of any source image.
        int needWidth = 540;
        int needHeight = 960;
        Bitmap bitmap = Bitmap.createBitmap(needWidth, needHeight, Bitmap.Config.ARGB_8888);
        Typeface fontFace = Typeface.create("宋体", Typeface.BOLD);
        int actorColorInt;

        try {
            actorColorInt = Color.parseColor("#" + actorColor);
        } catch (IllegalArgumentException iae) {
            actorColorInt = context.getResources().getColor(R.color.white);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 255, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);

        // 出品人
        if (!TextUtils.isEmpty(actor)) {
            // Cuts to the first 12 UTF-16 chars, so a longer name shows only its start.
            if (actor.length() > 12) {
                actor = actor.substring(0, 12);
            }

            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTypeface(fontFace);
            mPaint.setColor(actorColorInt);
            mPaint.setTextSize(30);
            // 测量指定文本显示的范围
            Rect mTextBounds = new Rect();
            // Bounds come from the label text at 30 px in the bold face, while the name uses 42 px
            // in the default face, so the two lines differ in size and typeface.
            mPaint.getTextBounds("出品人", 0, 3, mTextBounds);
            // 消除锯齿
            mPaint.setDither(true);
            mPaint.setFilterBitmap(true);

            Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint2.setColor(actorColorInt);
            mPaint2.setTextSize(42);
            // 测量指定文本显示的范围
            Rect mTextBounds2 = new Rect();
            mPaint2.getTextBounds(actor, 0, actor.length(), mTextBounds2);
            // 消除锯齿
            mPaint2.setDither(true);
            mPaint2.setFilterBitmap(true);

            // Label baseline is fixed at y 300; the name baseline is the label bounds height plus
            // 32 lower, so a 22 px tall label puts it at 354.
            canvas.drawText("出品人", (bitmap.getWidth() - mTextBounds.width()) / 2, 300, mPaint);
            canvas.drawText(actor, (bitmap.getWidth() - mTextBounds2.width()) / 2, 300 + mTextBounds.height() + 32, mPaint2);

        }


        return bitmap;
    }

    /**
     * 根据paint测量文本实际占用的宽度
     */
    private static int measureTextWidth(Paint paint, String str) {
        // Each character width is rounded up before summing, so the total is at least the plain
        // sum; widths 10.2 and 10.2 give 22 rather than 20.4. Null or empty gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * 把图片缩放到指定宽高，并回收原图。
     */
    public static Bitmap scaleBitmap(Bitmap image, int w, int h) {
        if (image == null) {
            return null;
        }
        Bitmap result = null;
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        // Width and height scale independently, so aspect ratio changes unless w:h matches the
        // source; 200x100 to 100x100 uses 0.5 and 1.0.
        float scaleW = (float) w / width;
        float scaleH = (float) h / height;
        matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例
        result = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        // createBitmap 可能直接返回原图，此时不能回收
        if (image != null & !image.isRecycled() & image != result) {
            image.recycle();
        }
        return result;
    }

    /**
     * 判断上传的图片是否超出规定的宽高
     */
    public static boolean isImageExceedingSize(String filePath, int srcWidth, int srcHeight) {
        // An empty path returns false without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean isExceeding = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // Equal counts as exceeding, so a 1080-wide image with srcWidth 1080 gives true. A
            // file that cannot be decoded leaves outWidth and outHeight at -1, giving false for
            // positive limits.
            if (options.outWidth >= srcWidth || options.outHeight >= srcHeight) {
                isExceeding = true;//超出固定的宽高
            } else {
                isExceeding = false;
            }
        } catch (Exception e) {
        }
        return isExceeding;
    }

    /**
     * 获取可视范围内的view截图
     *
     * @param bgBitmap 背景图
     */
    public static Bitmap mergeViewOntoBitmap(Context context, View view, Bitmap bgBitmap) {
        try {
            // The result takes the background's size; the view is rendered at its own size, scaled
            // so its width matches the background, then centred vertically. Example: background
            // 1080x1920 and view 540x800 give scale 2 and a 1080x1600 capture drawn at y 160.
            Bitmap resultBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bgBitmap, 0, 0, null);
            // A view with zero width or height makes createBitmap throw and the catch returns
            // null, so the view must already be laid out.
            float scale = (float) bgBitmap.getWidth() / (float) view.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas viewCanvas = new Canvas(bitmap);
            view.draw(viewCanvas);
            Bitmap scaledBitmap = BitmapUtils.resizeBitmap(bitmap, (int) (scale * bitmap.getWidth()), (int) (scale * bitmap.getHeight()));
            canvas.drawBitmap(scaledBitmap, 0, (bgBitmap.getHeight() - scaledBitmap.getHeight()) / 2, null);
            // Both temporary bitmaps are recycled here; bgBitmap stays with the caller.
            bitmap.recycle();
            scaledBitmap.recycle();
            return resultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap captureView(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            // Without a background drawable the bitmap is filled white, so transparent parts of
            // the view come out white rather than clear.
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int base64ToFile(String base64, String filePath) {
        try {
            // Strips a data URI prefix such as data:image/png;base64, by keeping the text after
            // the first comma; any further comma-separated parts are dropped.
            if (base64.contains(",")) {
                String[] strList = base64.split(",");
                base64 = strList[1];
            }
            // Returns 0 on success and 1 on any failure, including null input, invalid Base64 or
            // an unwritable path; a string ending in a comma has no second part and also gives 1.
            byte[] baseByte = Base64.decode(base64, Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                fos.write(baseByte);
                fos.flush();
            } finally {
                // Closing in the inner finally releases the file even when write fails, before the
                // outer catch maps the error to 1.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    public static Bitmap overlayBitmaps(Bitmap inBitmap, Bitmap outBitmap, int inLeft, int inTop, int saveCount, Bitmap mOutBitmap, int outLeft, int outTop) {
        if (inBitmap == null) {
            return null;
        }
        // inBitmap only supplies the output size; its pixels are not drawn. mOutBitmap, when
        // present, goes down first and outBitmap on top, both clipped to that size.
        Bitmap mBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        if (mOutBitmap != null) {
            canvas.drawBitmap(mOutBitmap, outLeft, outTop, null);
        }
        canvas.drawBitmap(outBitmap, inLeft, inTop, null);
        canvas.save();
        canvas.restore();
        return mBitmap;
    }

    public static Bitmap composeOnCanvas(Bitmap bitmap, int left, int top, int width, int height) {
        Bitmap composeBitmap = null;
        // Places bitmap at (left, top) on a new transparent width x height bitmap; anything
        // outside is clipped, and negative offsets crop the top or left.
        composeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composeBitmap);
        canvas.drawBitmap(bitmap, left, top, null);
        canvas.save();
        canvas.restore();
        return composeBitmap;
    }

    /**
     * 从存储的照片中读取bitmap，并按照 Exif 方向旋转
     */
    public static Bitmap decodeFileWithRotation(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        // Full-resolution decode; on OutOfMemoryError bitmap stays null, and rotateBitmap passes
        // that null straight back.
        try {
            bitmap = BitmapFactory.decodeFile(path, option);
        } catch (OutOfMemoryError e) {
            Log.w("BitmapUtils", "BitmapLoadUtils decode OutOfMemoryError");
        }
        ExifInterface exif = readExif(path);
        // When EXIF cannot be read, the decoded bitmap is returned without rotation.
        if (exif == null) {
            return bitmap;
        }
        int degree = exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        // rotateBitmap recycles the decoded bitmap whenever it rotates, so only the returned
        // bitmap is valid.
        return rotateBitmap(bitmap, degree);
    }

    private static ExifInterface readExif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int exifOrientationToDegrees(int exifOrientation) {
        // Same mapping as getExifRotation; mirrored and other orientations give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static Bitmap cropCenter(Bitmap mBitmap, int width, int height) {
        if (mBitmap == null) {
            return null;
        }
        int originWidth = mBitmap.getWidth();
        int originHeight = mBitmap.getHeight();
        // Offsets centre the crop; 1080x1920 cropped to 720x720 starts at (180, 600). width and
        // height must not exceed the source: a smaller side gets offset 0, and createBitmap throws
        // IllegalArgumentException once the area runs past the edge.
        int desWidth = originWidth > width ? (originWidth - width) / 2 : 0;
        int desHeight = originHeight > height ? (originHeight - height) / 2 : 0;
        // createBitmap may return the source object itself when the crop covers it entirely, so
        // recycling mBitmap afterwards could also free the result.
        return Bitmap.createBitmap(mBitmap, desWidth, desHeight, width, height);
    }

    public static Bitmap createWxShareImage(Resources resources, Bitmap mBitmap, String title) {
        // A 10 px margin on each side: the layout is textWith wide and drawn after translating 10
        // px right. titleWidth is about two layout lines less 30 px held for the ellipsis; a 300
        // px image gives textWith 280 and titleWidth 530.
        int textWith = mBitmap.getWidth() - 20;
        int titleWidth = textWith * 2 - 30;
        Bitmap newb = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Bitmap mBG = BitmapFactory.decodeResource(resources, R.raw.icon_wx_bg);
        // The background resource is stretched to the image size without filtering and drawn on
        // top of the image at the same origin.
        Bitmap mBGRes = Bitmap.createScaledBitmap(mBG, mBitmap.getWidth(), mBitmap.getHeight(), false);

        AppLogger.info("BitmapUtils", " bg.getHeight " + mBGRes.getHeight() + " bg.getWidth " + mBGRes.getWidth());
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(mBitmap, 0, 0, null);// 在 0，0坐标开始画入src
        cv.drawBitmap(mBGRes, 0, 0, null);// 在 0，0坐标开始画入src

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        String exactTitle = title;
        // Shortens by two chars per step until the measured width drops below titleWidth, then
        // appends "..."; a 40-char title is tried at 38, 36 and so on. title must be non-null.
        if (measureTextWidth(textPaint, exactTitle) > titleWidth) {
            for (int i = 1; i < title.length(); i++) {
                exactTitle = title.substring(0, title.length() - i * 2);
                if (measureTextWidth(textPaint, exactTitle) < titleWidth) {
                    exactTitle = exactTitle + "...";
                    break;
                }
            }
        }

        // Lines wrap at textWith with normal alignment, no extra line spacing, and includepad true
        // adds font padding above and below.
        StaticLayout titleLayout = new StaticLayout(exactTitle, textPaint,
                textWith, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        cv.save(); // 保存
        // A title wider than one line wraps onto two, and its top starts at y 180 instead of 200,
        // 20 px higher than a single line.
        if (measureTextWidth(textPaint, exactTitle) > textWith) {
            cv.translate(10, 180);
        } else {
            cv.translate(10, 200);
        }
        titleLayout.draw(cv);
        cv.save();// 保存
        cv.restore();// 恢复
        return newb;
    }

}
