/*
 * Static helpers that move bytes between assets, streams and files, all built on copy with an 8 KB
 * buffer. Most methods catch IOException and print it without rethrowing; saveGif throws instead
 * and returns the copy it made. Deletion goes bottom-up through deleteRecursively, which
 * DataCleanManager also calls.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the sticker and GIF storage.
 */
public class FileUtils {

    /**
     * Folder under the app's files directory that the FileProvider shares as "gif"
     * (res/xml/file_paths.xml).
     */
    private static final String GIF_DIR = "gif";

    /**
     * The bundled JSON assets/&lt;name&gt;.json, used before the server has answered once; "" when
     * there is none.
     */
    public static String readStickerAssetsJson(Context context, String name) {
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open(name + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only after the whole file is in memory, so a multi-byte UTF-8
            // character is never split between buffer reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes content as UTF-8 to fullPath, making its folders.
     */
    public static void saveStringToFile(String content, Context context, String fullPath) {
        File file = new File(fullPath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates an existing file, so the new content replaces the old
            // content entirely.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies source to dirPath/fileName, making the folder.
     */
    public static void saveFileToSdcard(File source, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            copyFile(source, new File(dir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a GIF into the files/gif/ folder the FileProvider shares, so it can be handed to
     * another app, and returns the copy. The copy's name ends in ".gif".
     */
    public static File saveGif(Context context, File source, String name) throws IOException {
        File dir = new File(context.getFilesDir(), GIF_DIR);
        dir.mkdirs();
        // For example, the name "cat" gives gif/cat.gif, while "cat.gif" is kept as it is. An
        // existing file with that name is overwritten.
        File target = new File(dir, name.endsWith(".gif") ? name : name + ".gif");
        copyFile(source, target);
        return target;
    }

    /**
     * Copies the asset folder assetDir with everything in it to destDir.
     */
    public static void assetToSDcard(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetDir);
            // For example, assetDir "stickers" with children "a" and "b" creates destDir and
            // recurses into stickers/a and stickers/b with matching target paths. The recursion
            // continues until a path lists nothing and is copied as a file.
            if (children == null || children.length == 0) {
                // A file (list gives nothing for a file).
                File dest = new File(destDir);
                dest.getParentFile().mkdirs();
                try (InputStream in = assets.open(assetDir);
                     OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                }
                return;
            }
            new File(destDir).mkdirs();
            for (String child : children) {
                assetToSDcard(context, assetDir + "/" + child, destDir + "/" + child);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the folder at path with everything in it.
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Children are deleted first because File.delete removes a folder only when it is empty.
     * listFiles gives null for a plain file, which is then deleted directly.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void copyFile(File source, File target) throws IOException {
        // Both streams are closed when the copy ends or fails.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream. A smaller count just means fewer bytes
        // this round, so only the bytes read are written.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
