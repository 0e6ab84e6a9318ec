/*
 * Stores one String per named file under the app cache directory, using Java object serialization,
 * and reads it back. writeJson records the cacheTime it is given through SharedPrefsUtil, and
 * readJson compares the current time against that recorded time. A fresh cache file is read when
 * one exists, and otherwise the bundled assets copy under "cache/" is used. The static cacheRoot
 * is shared by both methods and recomputed on each call, using external cache when storage is
 * mounted and internal cache otherwise.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;

public class CacheFileUtil {

    /**
     * 缓存路径
     */
    private static File cacheRoot;

    /**
     * 将数据写入缓存目录下的文件
     */
    public static void writeJson(Context context, String jsonData, String jsonFile, long cacheTime, boolean isAppend) {

        // The context must be an Activity; any other Context type throws ClassCastException here.
        // A null or finishing context returns without writing. The time is saved before the write,
        // so it is updated even if the write then fails.
        if (context != null && !((Activity) context).isFinishing()) {
            SharedPrefsUtil.setMainCacheNewTime(context,cacheTime);
        }else {
            return;
        }

        //判断存储界面是否可用
        cacheRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir()
                : context.getCacheDir();

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(cacheRoot, jsonFile);
            // Existence is checked before opening, because the FileOutputStream constructor
            // creates the file.
            boolean exists = file.exists();
            fos = new FileOutputStream(file, isAppend);
            oos = new ObjectOutputStream(fos);
            // 追加时去掉新写入的流头（4字节）
            if (isAppend && exists) {
                FileChannel fc = fos.getChannel();
                // The ObjectOutputStream constructor has already written its 4-byte stream header.
                // When appending, cutting those bytes lets one ObjectInputStream read the old and
                // new objects as a single stream. For example, an existing 20-byte file is at
                // position 24 after the header and is truncated back to 20.
                fc.truncate(fc.position() - 4);
            }
            oos.writeObject(jsonData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 读取文件
     *
     * @return 文件内容，缓存过期则读取assets中的数据，出错返回空字符串
     */
    public static String readJson(Context context, String jsonFile, boolean isReset) {

        //判断数据是否过期
        long timeCurrent = System.currentTimeMillis();
        long timeNew = SharedPrefsUtil.getMainCacheNewTime(context,timeCurrent);


        File file = null;
        InputStream in = null;
        ObjectInputStream ois = null;
        // The empty string is returned if any caught exception happens before a string is read. A
        // stored object that is not a String throws ClassCastException, which is not caught here.
        String json = "";
        try {
            // A reset always reads the assets copy and ignores the cache file and its age.
            if (isReset) {
                in = context.getAssets().open("cache/" + jsonFile);
                ois = new ObjectInputStream(in);
                // Every serialized object is read in turn and only the last one is kept, so for an
                // appended file the most recently written string wins.
                while (in.available() > 0) {
                    json = (String) ois.readObject();
                }
            } else {
                cacheRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        ? context.getExternalCacheDir()
                        : context.getCacheDir();
                file = new File(cacheRoot, jsonFile);

                // 259200000 ms is 3 days (3 × 86,400,000). For example, a time saved 2 days ago
                // gives 172,800,000, which is below the limit, so the cache file is used if it
                // exists.
                if ((timeCurrent - timeNew) < 259200000 && file.exists()) { // 缓存没有过期
                    //使用存储数据读取
                    in = new FileInputStream(file);
                } else {
                    //缓存过期 使用assets数据读取
                    in = context.getAssets().open("cache/" + jsonFile);
                }

                ois = new ObjectInputStream(in);
                while (in.available() > 0) {
                    json = (String) ois.readObject();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
