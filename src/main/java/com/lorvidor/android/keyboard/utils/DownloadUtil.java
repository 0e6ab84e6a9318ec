/*
 * Streams one HTTP response body to disk and reports through OnDownloadListener. It calls
 * onDownloading with a percentage as bytes arrive, then onDownloadSuccess or onDownloadFailed. get
 * hands out one shared instance, so all downloads share one OkHttpClient with its connection and
 * thread pools.
 */
package com.lorvidor.android.keyboard.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file with OkHttp on OkHttp's own threads; the listener is called there too.
 */
public class DownloadUtil {

    private static DownloadUtil sDownloadUtil;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * synchronized so two threads calling get at the same moment cannot create two instances.
     */
    public static synchronized DownloadUtil get() {
        if (sDownloadUtil == null) {
            sDownloadUtil = new DownloadUtil();
        }
        return sDownloadUtil;
    }

    private DownloadUtil() {
    }

    /**
     * Saves url to saveDir/fileName, creating saveDir.
     */
    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Errors that happen before any response arrives land here, such as no connection
                // or a timeout.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // A non-2xx status or a missing body goes through the same catch as I/O errors
                    // and ends in onDownloadFailed.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File dir = new File(saveDir);
                    // mkdirs also returns false when the folder already exists, so isDirectory is
                    // checked first.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + saveDir);
                    }
                    File file = new File(dir, fileName);
                    // Written beside the target and renamed at the end, so a broken download
                    // leaves no file that looks complete.
                    File part = new File(dir, fileName + ".part");
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(part)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // For example, 4096 of 8192 bytes give 50. The product is taken in
                                // long before dividing, so the percentage is not cut to 0 early.
                                // When the length is unknown, contentLength is -1 and no progress
                                // is reported.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                } finally {
                    // Closing the response releases its connection for reuse, after success and
                    // after every failure.
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
