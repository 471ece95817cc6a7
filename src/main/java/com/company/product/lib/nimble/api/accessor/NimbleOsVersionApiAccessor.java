/*
 * Fetches the array OS version from the versions resource. It copies the first entry into the
 * public HpeNimbleOsVersionDto, so the package-private VersionResponseDto stays inside this
 * package.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleOsVersionDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;

import org.springframework.web.client.RestTemplate;

class NimbleOsVersionApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;

    NimbleOsVersionApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        this.restTemplate = restTemplate;
        this.url = serverDto.generateUrl("versions");
    }

    public HpeNimbleOsVersionDto getVersion() {
        VersionArrayResponseDto responseDto = this.restTemplate.getForObject(this.url, VersionArrayResponseDto.class);
        // Unlike the other accessors, an empty answer here is an error rather than an empty
        // result: a null body, null data and a zero-length array each throw VERSION_EXCEPTION.
        if (responseDto == null || responseDto.getData() == null || responseDto.getData().length == 0) {
            throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.VERSION_EXCEPTION,
                    "cannot get version, the response from Nimble API is empty");
        }

        // When the response lists several versions, only the first is used.
        VersionResponseDto version = responseDto.getData()[0];
        HpeNimbleOsVersionDto versionDto = new HpeNimbleOsVersionDto();
        versionDto.setName(version.getName());
        versionDto.setSoftwareVersion(version.getSoftwareVersion());
        return versionDto;
    }
}
