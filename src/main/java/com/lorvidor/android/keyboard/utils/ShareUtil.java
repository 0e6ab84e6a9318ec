/*
 * Delivers a sticker file from the keyboard to the app being typed in. When the editor declares a
 * GIF-compatible content type, the file is committed through the IME input connection as rich
 * content. Otherwise an ACTION_SEND intent is aimed at that app's own share activity. Work runs on
 * ThreadManager's short pool, and files are exposed as FileProvider URIs under the
 * R.string.file_authority authority. Failures reach ShareListener.onFail with the path, or with
 * null when no file exists, and the callback runs on the pool thread.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.R;

import java.io.File;
import java.util.List;

public class ShareUtil {


    /**
     * Only Glide's cache is read, with no network, and the blocking future is waited on inside the
     * pool task. A missing argument returns without calling the listener.
     */
    public static void shareGifFromGlide(Context context, final RequestManager requestManager, final String stickerItemPath, final EditorInfo editorInfo, final LatinIME latinIME, final ShareListener listener) {
        if (context == null || editorInfo == null || latinIME == null || requestManager == null || TextUtils.isEmpty(stickerItemPath)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = getFileFromCache(requestManager, stickerItemPath);
                //判断缓存是否有
                if (file == null || !file.exists() || TextUtils.isEmpty(file.getAbsolutePath())) {
                    if (listener != null) {
                        listener.onFail(null);
                    }
                    return;
                }
                // The cached file is copied first, and the copy's path is what gets sent or
                // shared.
                final String copyGlideFilePath = StickerUtil.copyGlideFile(file);
                if (isSendGif(editorInfo)) {
                    sendGif(appContext, copyGlideFilePath, editorInfo, latinIME, listener);
                } else if (!share(appContext, editorInfo, copyGlideFilePath)) {
                    if (listener != null) {
                        listener.onFail(copyGlideFilePath);
                    }
                }
            }
        });
    }

    /**
     * Same decision as shareGifFromGlide, but for a file path the caller already has.
     */
    public static void share(Context context, @NonNull final String stickerItemPath, @NonNull final EditorInfo editorInfo, final LatinIME latinIME, @Nullable final ShareListener listener) {
        if (context == null || TextUtils.isEmpty(stickerItemPath) || editorInfo == null || latinIME == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(new Runnable() {
            @Override
            public void run() {

                if (isSendGif(editorInfo)) {
                    sendGif(appContext, stickerItemPath, editorInfo, latinIME, listener);
                } else {
                    if (!share(appContext, editorInfo, stickerItemPath) && listener != null) {
                        listener.onFail(stickerItemPath);
                    }
                }
            }
        });
    }

    /**
     * Looks for a share activity belonging to the current editor's package. The first match
     * receives an explicit intent and the method returns true; no match returns false without
     * starting anything.
     */
    private static boolean share(Context context, @NonNull EditorInfo editorInfo, @NonNull String stickerItemPath) {
        List<ResolveInfo> resolveInfoList = getShareApps(context);
        if (!Utils.listIsEmpty(resolveInfoList)) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                //有二者说明当前此应用可以分享
                if (resolveInfo.activityInfo.packageName.equals(editorInfo.packageName)) {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority), new File(stickerItemPath));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (editorInfo.packageName.equals("com.tencent.mm") || editorInfo.packageName.equals("com.tencent.tim")) {
                        intent.setType("application/*");
                    } else {
                        intent.setType("image/*");

                    }
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setPackage(editorInfo.packageName);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    // NEW_TASK is required because the intent is started from an application
                    // context rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }


    private static void sendGif(Context context, String stickerItemPath, @NonNull EditorInfo editorInfo, LatinIME latinIME, final ShareListener listener) {
        try {
            if (TextUtils.isEmpty(stickerItemPath)) {
                if (listener != null) {
                    listener.onFail(null);
                }
                return;
            }
            // getUriForFile throws when the file lies outside the provider's configured paths; the
            // catch below turns that into onFail.
            Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority), new File(stickerItemPath));
            int flag = getFlagForProvider(contentUri, context, editorInfo);
            ClipDescription description = new ClipDescription("a gif", new String[]{"image/gif"});
            InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(contentUri, description, null);
            // commitContent returns false when the editor refuses the content, and that is also
            // reported as a failure.
            if (!InputConnectionCompat.commitContent(latinIME.getCurrentInputConnection(), editorInfo, inputContentInfoCompat, flag, null)
                    && listener != null) {
                listener.onFail(stickerItemPath);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(stickerItemPath);
            }
        }
    }


    /**
     * On API 25 and up, the read grant goes to commitContent as a flag. On older versions the
     * editor's package is granted read access to the URI directly, and 0 is returned; a failed
     * grant is only logged.
     */
    private static int getFlagForProvider(Uri contentUri, Context context, @NonNull EditorInfo editorInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                context.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Logger.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + contentUri, e);
            }
            return 0;
        }
    }

    private static boolean isSendGif(EditorInfo editorInfo) {
        String[] imageMimeTypeSet = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String imageMimeType : imageMimeTypeSet) {
            if (ClipDescription.compareMimeTypes(imageMimeType, "image/gif")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the system chooser for a GIF file, with currentActivityTitle as the subject; an empty
     * path does nothing.
     */
    public static void shareMsg(Context context, String title, String currentActivityTitle, String msgTitle, String filePath) {
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority), new File(filePath));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, currentActivityTitle);
        Intent chooserIntent = Intent.createChooser(intent, title);
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Lists every activity that accepts ACTION_SEND for image/gif; both share methods match editor
     * packages against this list.
     */
    public static List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/gif");
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Opens an email chooser addressed to the sticker contact; any failure only prints a stack
     * trace.
     */
    public static void shareStickerDesignerEmail(Context context){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.sticker_email_address)});
            Intent chooserIntent = Intent.createChooser(intent, "Send Email");
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean share(Context context,String packageName,String stickerItemPath) {
        if (TextUtils.isEmpty(stickerItemPath) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<ResolveInfo> resolveInfoList = getShareApps(context);
        if (!Utils.listIsEmpty(resolveInfoList)) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority), new File(stickerItemPath));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setPackage(packageName);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Blocks on future.get(), so it must run off the main thread. It returns null when the file is
     * not cached or loading fails. The 1x1 size only satisfies downloadOnly, and clear releases
     * the request once the file is known.
     */
    public static File getFileFromCache(RequestManager requestManager, String path) {
        if (requestManager == null) {
            return null;
        }
        FutureTarget<File> future = requestManager.load(path).apply(new RequestOptions().onlyRetrieveFromCache(true)).downloadOnly(1, 1);
        File file = null;
        try {
            file = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestManager.clear(future);
        return file;

    }


    /**
     * The path is null when no file was available and otherwise the file that failed to send.
     */
    public interface ShareListener {
        public void onFail(String path);
    }
}
