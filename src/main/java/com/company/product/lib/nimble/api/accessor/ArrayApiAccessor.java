/*
 * Reads storage arrays from the arrays resource through the shared RestTemplate. The constructor
 * fixes the base URL once, and each method appends either "/detail" for the list or "/" plus an id
 * for a single array.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

class ArrayApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;

    ArrayApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        this.restTemplate = restTemplate;
        this.url = serverDto.generateUrl("arrays");
    }

    /**
     * A null body gives an empty list rather than null.
     */
    public List<HpeNimbleApiArrayDto> getArrays() {
        ArrayResponseDto responseDto = this.restTemplate.getForObject(this.url + "/detail", ArrayResponseDto.class);
        if (responseDto == null) {
            return Collections.emptyList();
        }

        // Arrays.asList returns a fixed-size list backed by the response array, so add and remove
        // throw.
        return Arrays.asList(responseDto.getData());
    }

    public Optional<HpeNimbleApiArrayDto> getArray(String arrayId) {
        ResponseEntity<ArrayResponseWrapperDto> responseEntity =
                this.restTemplate.getForEntity(this.url + "/" + arrayId, ArrayResponseWrapperDto.class);
        // A 404 reaches this check instead of being thrown only when the RestTemplate uses
        // RestTemplateResponseErrorHandler, whose hasError leaves 404 out.
        if (responseEntity.getStatusCode() == HttpStatus.NOT_FOUND || responseEntity.getBody() == null) {
            return Optional.empty();
        }

        // A body without data also gives an empty Optional.
        return Optional.ofNullable(responseEntity.getBody().getData());
    }
}
