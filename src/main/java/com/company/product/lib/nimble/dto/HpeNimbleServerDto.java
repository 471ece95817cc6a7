/*
 * Host and port of the array; every accessor builds its URL here.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class HpeNimbleServerDto {

    private String host;
    private int port;

    /**
     * Produces https, host, port, then /v1/ and the resource, for example .../v1/volumes.
     */
    public String generateUrl(String resource) {
        return "https://" + host + ":" + port + "/v1/" + resource;
    }
}
