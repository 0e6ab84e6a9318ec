/*
 * Declares the sticker backend endpoints for Retrofit, with paths relative to the base URL of the
 * Retrofit instance that creates the service. Each method returns an unsent Call<String> carrying
 * the raw response body, so callers must execute or enqueue it and parse the text themselves.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StickerService {

    /**
     * base-expression
     */
    @GET("sticker/base-expression/")
    Call<String> searchBaseExpressionSticker();

    @GET("stickerpack/tags")
    Call<String> listStickerTags();

    /**
     * tag and type fill the path, and the page values become query parameters. Tag 3, type 1, size
     * 20 and page 2 give v2/stickerpack/tag/3/type/1?page_size=20&page_num=2.
     */
    @GET("v2/stickerpack/tag/{tag}/type/{type}")
    Call<String> listStickersByTag(@Path("tag") int tag, @Path("type") int type,
                                   @Query("page_size") int pageSize, @Query("page_num") int pageNum);

    @GET("stickerpack/banners")
    Call<String> listStickerBanners();

    /**
     * The versions string is sent as a form field in the POST body; its format is up to the
     * caller.
     */
    @FormUrlEncoded
    @POST("stickerpack/versions/")
    Call<String> checkStickersUpdate(@Field("versions") String versions);

    @GET("author/{authorId}/stickerpacks/")
    Call<String> listStickersByAuthor(@Path("authorId") int authorId,
                                      @Query("page_size") int pageSize, @Query("page_num") int pageNum);

    /**
     * These POSTs have no body, and the pack id in the path is all they send.
     */
    @POST("stickerpack/{stickerId}/downloaded/")
    Call<String> downloadedSticker(@Path("stickerId") int stickerId);

    @POST("stickerpack/{stickerId}/like/")
    Call<String> likeSticker(@Path("stickerId") int stickerId);
}
