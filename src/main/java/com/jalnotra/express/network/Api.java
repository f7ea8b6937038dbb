/*
 * Builds the single Retrofit client for ExpressApi and holds the auth token that is sent with
 * every request. get() lazily builds the chain Gson, OkHttp, Retrofit, then the interface. An
 * OkHttp interceptor adds the token and version headers to every outgoing call.
 */
package com.jalnotra.express.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    private static ExpressApi expressApi;
    public static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        Api.token = token;
    }

    /**
     * The first call builds the client, and later calls reuse it.
     */
    public static ExpressApi get() {
        if (expressApi == null) {
            expressApi = createExpressApi();
        }
        return expressApi;
    }

    private static ExpressApi createExpressApi() {
        Retrofit retrofit = createRetrofit();
        return retrofit.create(ExpressApi.class);
    }

    private static Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Constants.API_ADDRESS);
        builder.addConverterFactory(GsonConverterFactory.create(createGson()));
        builder.client(createClient());
        return builder.build();
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // ExcludeNonAnnotatedFieldStrategy decides which fields Gson serializes and deserializes.
        builder.setExclusionStrategies(new ExcludeNonAnnotatedFieldStrategy());
        return builder.create();
    }

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // The static token is read when each request is sent, so calling setToken after
                // get() still applies to later calls.
                request.addHeader(Constants.HEADER_X_TOKEN, token);
                // The version code header is always the fixed value 55.
                request.addHeader(Constants.HEADER_X_VERSION_CODE, String.valueOf(55));
                return chain.proceed(request.build());
            }
        });
        return builder.build();
    }
}
