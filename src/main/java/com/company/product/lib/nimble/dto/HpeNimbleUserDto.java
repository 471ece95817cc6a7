/*
 * Credentials that SessionApiAccessor posts to the tokens resource.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class HpeNimbleUserDto {

    private String username;
    private String password;
}
