/*
 * Image-file helpers that write into an img folder inside the app cache. compressImg copies a
 * small file unchanged, or downsamples a large one and re-encodes it as JPEG until it fits a byte
 * limit. saveImg stores a bitmap as JPEG, and delFile removes a file or a whole tree. Both writers
 * get their folder from imgDir, which creates it on demand, and both name files by the current
 * time in milliseconds.
 */
package com.belrimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrimex.eatinczmerchant.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    // 应用缓存目录下的保存目录
    public static final String CACHE_SAVE_PATH = cacheRoot() + "/save/";
    // 压缩、截取的图片
    public static final String CACHE_SAVE_IMG_PATH = CACHE_SAVE_PATH + "img/";

    /**
     * 压缩图片到 maxSize 字节以内，写入图片缓存目录，返回新文件
     */
    public static File compressImg(File file, long maxSize) throws IOException {
        if (!file.exists()) {
            throw new IOException("文件不存在: " + file);
        }
        File out = new File(imgDir(), System.currentTimeMillis() + "_" + file.getName());
        // A file already within maxSize is copied byte for byte and keeps its original format.
        if (file.length() <= maxSize) {
            copy(file, out);
            return out;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // 边长限制在 1280 以内
        int sample = 1;
        // Doubles the sample size until the longer side divided by it is at most 1280. For
        // example, 4000x3000 gives sample 4: 4000/2 is 2000, still too big, and 4000/4 is 1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("无法解析图片: " + file);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps down 90, 80 and so on to 10. If even quality 10 is above maxSize, those
        // bytes are written anyway.
        while (bos.size() > maxSize && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The bitmap is only needed for encoding, so its pixel memory is freed before the buffer
        // is written out.
        bitmap.recycle();
        OutputStream os = new FileOutputStream(out);
        bos.writeTo(os);
        os.close();
        return out;
    }

    /**
     * 保存图片到图片缓存目录，返回路径
     */
    public static String saveImg(Bitmap bitmap) throws IOException {
        File out = new File(imgDir(), System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        return out.getAbsolutePath();
    }

    /**
     * 删除文件或整个目录
     */
    public static void delFile(File file) {
        // Null or missing files are ignored. Directories are emptied depth first because delete
        // only removes an empty directory, and a failed delete is not reported.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    delFile(f);
                }
            }
        }
        file.delete();
    }

    private static String cacheRoot() {
        Context context = BaseApplication.getContext();
        File dir = context.getExternalCacheDir();
        // Falls back to the internal cache when getExternalCacheDir returns null, for example when
        // external storage is unavailable.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    private static File imgDir() throws IOException {
        File dir = new File(CACHE_SAVE_IMG_PATH);
        // Creates the folder and its parents on first use, and throws if it is missing and cannot
        // be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        return dir;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        copy(in, out);
        in.close();
        out.close();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KiB chunks until read returns -1 at end of stream. Neither stream is closed
        // here, so the caller owns both.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
