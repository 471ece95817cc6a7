/*
 * Logs in lazily and caches the resulting session for the accessor's lifetime. The first
 * getSession call posts the stored credentials to the tokens resource. Later calls return the
 * cached copy without contacting the array. AuthenticationInterceptor calls getSession before each
 * request to get the token.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleSessionDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.springframework.web.client.RestTemplate;

/**
 * Logs in to the Nimble API once and keeps the session whose token the other calls carry.
 */
public class SessionApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;
    private final HpeNimbleUserDto userDto;

    private final ObjectMapper objectMapper;

    /**
     * Stays null until a login returns a token, and is never cleared afterwards, so the token is
     * never renewed.
     */
    private HpeNimbleSessionDto session;

    SessionApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto, HpeNimbleUserDto userDto,
                       ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.url = serverDto.generateUrl("tokens");
        this.userDto = userDto;
        this.objectMapper = objectMapper;
    }

    /**
     * synchronized ensures that concurrent first calls send a single login. A failed login returns
     * empty without caching anything, so the next call tries again.
     */
    public synchronized Optional<HpeNimbleSessionDto> getSession() {
        if (this.session == null) {
            ObjectNode requestBodyData = objectMapper.createObjectNode()
                    .put("username", userDto.getUsername())
                    .put("password", userDto.getPassword());

            // Produces the body {"data":{"username":...,"password":...}}.
            String requestBody = objectMapper.createObjectNode()
                    .set("data", requestBodyData)
                    .toString();

            SessionResponseDto responseDto =
                    this.restTemplate.postForObject(this.url, requestBody, SessionResponseDto.class);
            // A response without a token counts as a failed login.
            if (responseDto == null || responseDto.getToken() == null) {
                return Optional.empty();
            }

            HpeNimbleSessionDto sessionDto = new HpeNimbleSessionDto();
            sessionDto.setToken(responseDto.getToken());
            sessionDto.setCreationDate(responseDto.getCreationDate());
            sessionDto.setUsername(responseDto.getUsername());
            this.session = sessionDto;
        }
        return Optional.of(this.session);
    }
}
