package com.lorvarix.connect.rapide.common.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the current token as the Authorization header; none while the token is empty. Java, so
 * that Kotlin callers may both assign {@code token} and call {@code setToken(...)}.
 */
public class AuthInterceptor implements Interceptor {

    private volatile String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String current = token;
        if (current == null || current.isEmpty()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("Authorization", current).build());
    }
}
