/*
 * Name and software version copied from the first versions entry.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class HpeNimbleOsVersionDto {

    private String name;
    private String softwareVersion;
}
