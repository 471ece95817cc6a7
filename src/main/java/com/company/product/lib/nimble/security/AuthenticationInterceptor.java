/*
 * Adds the X-Auth-Token header to each outgoing request. The first request triggers the login
 * through SessionApiAccessor.getSession, and later requests reuse the cached token.
 */
package com.company.product.lib.nimble.security;

import com.company.product.lib.nimble.api.accessor.SessionApiAccessor;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Puts the session's token into each request to the Nimble API.
 */
public class AuthenticationInterceptor implements ClientHttpRequestInterceptor {

    private final SessionApiAccessor sessionApiAccessor;

    public AuthenticationInterceptor(SessionApiAccessor sessionApiAccessor) {
        this.sessionApiAccessor = sessionApiAccessor;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // When the login yields no session, the request still goes out, just without the header,
        // and the array's answer decides what happens next.
        this.sessionApiAccessor.getSession()
                .ifPresent(session -> request.getHeaders().set("X-Auth-Token", session.getToken()));
        return execution.execute(request, body);
    }
}
