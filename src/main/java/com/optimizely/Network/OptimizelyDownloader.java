package com.optimizely.Network;

import android.content.Context;

import com.optimizely.Optimizely;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the project's A/B server. Its base URL is the app's string resource
 * {@code optimizely_server_url}; each call waits at most the SDK's network timeout.
 */
public class OptimizelyDownloader {

    public static final String SERVER_URL_RESOURCE = "optimizely_server_url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Optimizely optimizely;

    public OptimizelyDownloader(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public String downloadDataFile() throws IOException {
        return call(new Request.Builder().url(url("datafile")).build());
    }

    /**
     * Whether the server lets the SDK run for this project.
     */
    public String downloadRunState() throws IOException {
        return call(new Request.Builder().url(url("enabled")).build());
    }

    /**
     * Uploads a JSON array of queued records ("events", "ts" or "logs").
     */
    public void upload(String queue, String records) throws IOException {
        call(new Request.Builder().url(url(queue)).post(RequestBody.create(JSON, records)).build());
    }

    private String url(String path) {
        Context context = optimizely.getCurrentContext();
        int id = context.getResources().getIdentifier(SERVER_URL_RESOURCE, "string", context.getPackageName());
        return context.getString(id) + "optimizely/" + optimizely.getProjectId() + "/" + path;
    }

    private String call(Request request) throws IOException {
        OkHttpClient client = optimizely.getHttpClient() != null ? optimizely.getHttpClient() : new OkHttpClient();
        client = client.newBuilder().callTimeout(optimizely.getNetworkTimeout(), TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpError(response.code());
            }
            return response.body().string();
        }
    }

    public static class HttpError extends IOException {

        public final int statusCode;

        HttpError(int statusCode) {
            super("HTTP " + statusCode);
            this.statusCode = statusCode;
        }
    }
}
