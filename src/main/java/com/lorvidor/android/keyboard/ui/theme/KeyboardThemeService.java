/*
 * Declares two Retrofit GET calls whose response body arrives as a String: one fetches a page of
 * themes by type, offset and page size, and the other fetches banners by id.
 */
package com.lorvidor.android.keyboard.ui.theme;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KeyboardThemeService {

    @GET("v2/get_plugins_v2.php")
    Call<String> listThemes(
            @Query("type") String type,
            @Query("o") int offset,
            @Query("p") int pageSize,
            @Query("vcode") String appVersion,
            @Query("w") int isWifi);

    @GET("v2/get_special.php")
    Call<String> listBanners(
            @Query("id") String id,
            @Query("o") int os,
            @Query("p") int pkg,
            @Query("vcode") String appVersion,
            @Query("w") int isWifi);

}
