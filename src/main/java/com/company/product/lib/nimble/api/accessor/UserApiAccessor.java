/*
 * Looks up users by name through users/detail, one GET per call.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserResponseDto;

import java.util.Optional;

import org.springframework.web.client.RestTemplate;

class UserApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;

    UserApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        this.restTemplate = restTemplate;
        this.url = serverDto.generateUrl("users/detail");
    }

    public Optional<HpeNimbleUserResponseDto> getUserByName(String name) {
        UserArrayResponseDto responseDto =
                this.restTemplate.getForObject(this.url + "?name={name}", UserArrayResponseDto.class, name);
        // No match gives empty; when several users match, only the first is returned.
        if (responseDto == null || responseDto.getData() == null || responseDto.getData().length == 0) {
            return Optional.empty();
        }

        return Optional.of(responseDto.getData()[0]);
    }
}
