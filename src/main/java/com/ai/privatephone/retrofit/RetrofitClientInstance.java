/*
 * Builds a single shared Retrofit instance with Gson conversion and an OkHttp client that logs
 * each request at BASIC level. Callers get `GetDataService` implementations from this instance.
 */
package com.ai.privatephone.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    private static Retrofit retrofit;

    // The system property api.base.url points the REST calls at another server
    private static final String BASE_URL = System.getProperty("api.base.url", "http://203.0.113.10:3001/");

    public static Retrofit getRetrofitInstance() {
        // Built on the first call and reused afterwards, so every service shares one client.
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(getHttpClientBuilder());
            builder.baseUrl(BASE_URL);
            retrofit = builder.build();

        }
        return retrofit;
    }

    private static OkHttpClient getHttpClientBuilder() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // As a network interceptor, it logs each request as it goes out, after any redirects.
        httpClient.networkInterceptors().add(getHttpLogs());
        return httpClient.build();
    }

    public static HttpLoggingInterceptor getHttpLogs() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request line and status only; headers and bodies carry tokens and passwords
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }
}
