/*
 * One user from users/detail, including the user's role.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class HpeNimbleUserResponseDto {

    private String id;
    private String name;
    private String role;
}
