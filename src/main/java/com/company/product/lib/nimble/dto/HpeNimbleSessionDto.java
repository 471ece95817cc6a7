/*
 * Token, creation time and user name kept from one login.
 */
package com.company.product.lib.nimble.dto;

import java.util.Date;

import lombok.Data;

@Data
public class HpeNimbleSessionDto {

    private String token;
    private Date creationDate;
    private String username;
}
