/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.network.api.GPHApi: GIF search and trending.
 */
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.concurrent.Future;

/**
 * Declares only trending and search, while the Giphy SDK's GPHApi also offers lookups such as
 * random and gifById.
 */
public interface GPHApi {
    Future<?> trending(MediaType type, Integer limit, Integer offset, RatingType rating,
                       CompletionHandler<ListMediaResponse> completionHandler);

    Future<?> search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
                     LangType lang, CompletionHandler<ListMediaResponse> completionHandler);
}
