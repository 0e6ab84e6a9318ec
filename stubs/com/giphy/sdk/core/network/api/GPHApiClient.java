/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.network.api.GPHApiClient. It asks the app's
 * content server (string resource server_base_url; the stand-in is stubs/.../server/ContentServer)
 * at giphy/v1/<type>s/search and giphy/v1/<type>s/trending, on a background thread, and hands the
 * answer (or null and the failure) to the handler on the main thread.
 */
package com.giphy.sdk.core.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GPHApiClient implements GPHApi {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gph-api");
        t.setDaemon(true);
        return t;
    });

    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Future<?> trending(MediaType type, Integer limit, Integer offset, RatingType rating,
                              CompletionHandler<ListMediaResponse> completionHandler) {
        // The rating argument is dropped here, while the Giphy SDK sends it to the server as a
        // query parameter.
        return ask(type, "trending", null, limit, offset, completionHandler);
    }

    @Override
    public Future<?> search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
                            LangType lang, CompletionHandler<ListMediaResponse> completionHandler) {
        // Rating and lang are dropped here, while the Giphy SDK sends both to the server as query
        // parameters.
        return ask(type, "search", searchQuery, limit, offset, completionHandler);
    }

    private Future<?> ask(MediaType type, String endpoint, String query, Integer limit, Integer offset,
                          CompletionHandler<ListMediaResponse> handler) {
        return EXECUTOR.submit(() -> {
            ListMediaResponse response = null;
            Throwable failure = null;
            try {
                StringBuilder url = new StringBuilder(serverUrl())
                        .append("giphy/v1/").append(type.name()).append("s/").append(endpoint)
                        .append("?api_key=").append(URLEncoder.encode(apiKey, "UTF-8"));
                if (query != null) {
                    url.append("&q=").append(URLEncoder.encode(query, "UTF-8"));
                }
                if (limit != null) {
                    url.append("&limit=").append(limit);
                }
                if (offset != null) {
                    url.append("&offset=").append(offset);
                }
                response = parse(get(url.toString()));
            } catch (Exception e) {
                failure = e;
            }
            final ListMediaResponse result = response;
            final Throwable error = failure;
            new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(result, error));
        });
    }

    /**
     * The content server's address, from the running app's string resource server_base_url.
     */
    private static String serverUrl() throws Exception {
        Context app = (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        int id = app.getResources().getIdentifier("server_base_url", "string", app.getPackageName());
        return app.getString(id);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * {"data":[{"images":{"fixed_width":{"url","width","height"}}}]}
     */
    private static ListMediaResponse parse(String body) throws Exception {
        // Only the fixed_width rendition's url, width and height are read, while the Giphy SDK
        // maps each whole media object with all its renditions.
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<Media> list = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject fixed = data.getJSONObject(i).getJSONObject("images").getJSONObject("fixed_width");
            list.add(new Media(new Images(new Image(fixed.getInt("width"), fixed.getInt("height"),
                    fixed.getString("url")))));
        }
        return new ListMediaResponse(list);
    }
}
