/*
 * Builds one Retrofit instance lazily and reuses it for every service; getRetrofit is synchronized
 * so concurrent first calls cannot build two. The scalars converter hands every response body to
 * the callback as a raw String. Theme requests also send the app's versionName and a 1/0 Wi-Fi
 * flag. Sticker requests take their Context from KiwiApplication.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerService;
import com.lorvidor.android.keyboard.ui.theme.KeyboardThemeService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Static entry points to the content server. Each call enqueues the matching StickerService or
 * KeyboardThemeService request; Retrofit delivers the callback on the main thread. The server
 * address is the string resource server_base_url.
 */
public class HttpRequestUtils {

    private static final String THEME_TYPE = "theme";
    private static final String THEME_BANNER_ID = "theme_banner";

    private static Retrofit sRetrofit;

    private static synchronized Retrofit getRetrofit(Context context) {
        if (sRetrofit == null) {
            // The base URL is read through whichever Context reaches this point first, then kept
            // for the life of the process.
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.server_base_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    private static StickerService stickerService() {
        // create builds a new service proxy on each call; the Retrofit instance behind it is
        // shared.
        return getRetrofit(KiwiApplication.getContext()).create(StickerService.class);
    }

    private static KeyboardThemeService themeService(Context context) {
        return getRetrofit(context).create(KeyboardThemeService.class);
    }

    public static void requestStickerTags(Callback<String> callback) {
        stickerService().listStickerTags().enqueue(callback);
    }

    public static void requestStickersByTagAndType(int tagId, int type, int pageSize, int pageNum, Callback<String> callback) {
        stickerService().listStickersByTag(tagId, type, pageSize, pageNum).enqueue(callback);
    }

    public static void requestStickerBanners(Callback<String> callback) {
        stickerService().listStickerBanners().enqueue(callback);
    }

    public static void requestStickersByAuthor(int authorId, int pageSize, int pageNum, Callback<String> callback) {
        stickerService().listStickersByAuthor(authorId, pageSize, pageNum).enqueue(callback);
    }

    public static void requestStickerVersionUpdate(String versions, Callback<String> callback) {
        stickerService().checkStickersUpdate(versions).enqueue(callback);
    }

    public static void requestDownloadedSticker(int stickerPackId) {
        // Enqueued like the others; the callback still runs on the main thread but does nothing.
        stickerService().downloadedSticker(stickerPackId).enqueue(IGNORED);
    }

    public static void requestLikeSticker(int stickerPackId) {
        stickerService().likeSticker(stickerPackId).enqueue(IGNORED);
    }

    public static void searchBaseExpressionSticker(Callback<String> callback) {
        stickerService().searchBaseExpressionSticker().enqueue(callback);
    }

    public static void requestThemes(Context context, int offset, int pageSize, Callback<String> callback) {
        // getVersionName and isWifi are evaluated on the calling thread for each request, so the
        // Wi-Fi flag reflects the network at the time of the request.
        themeService(context).listThemes(THEME_TYPE, offset, pageSize, getVersionName(context), isWifi(context))
                .enqueue(callback);
    }

    public static void requestThemeBanners(Context context, int offset, int pageSize, Callback<String> callback) {
        themeService(context).listBanners(THEME_BANNER_ID, offset, pageSize, getVersionName(context), isWifi(context))
                .enqueue(callback);
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version name is sent when the package lookup fails.
            return "";
        }
    }

    private static int isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // For example, an active Wi-Fi network gives 1. Mobile data, no active network or no
        // ConnectivityManager gives 0.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * The like and downloaded counters are fire-and-forget: nobody reads the answer.
     */
    private static final Callback<String> IGNORED = new Callback<String>() {
        // Both callbacks are empty, so a success, an error status and a failure all end here
        // unseen.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };
}
