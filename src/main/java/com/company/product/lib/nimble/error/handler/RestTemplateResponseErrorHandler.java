/*
 * Decides which HTTP answers count as errors, then converts those into HpeNimbleApiException.
 * RestTemplate first asks hasError, and calls handleError only when it returns true. The status
 * code and the array's own message text go into the exception message.
 */
package com.company.product.lib.nimble.error.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Throws {@link HpeNimbleApiException} on 4xx and 5xx answers but 404, which the accessors read as not found.
 */
public class RestTemplateResponseErrorHandler implements ResponseErrorHandler {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Uses the raw integer status, so codes outside Spring's HttpStatus enum are still
        // compared.
        int status = response.getRawStatusCode();
        return status >= 400 && status != HttpStatus.NOT_FOUND.value();
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        String body = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
        String text;
        try {
            // Takes messages[0].text from a JSON body. When that path is missing, asText falls
            // back to the whole body. For a 401 with {"messages":[{"text":"bad"}]} the message
            // becomes "API_EXCEPTION: 401 bad".
            text = OBJECT_MAPPER.readTree(body).path("messages").path(0).path("text").asText(body);
        } catch (JsonProcessingException e) {
            // A body that is not JSON is reported as it is.
            text = body;
        }
        throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.API_EXCEPTION,
                response.getRawStatusCode() + " " + text);
    }
}
