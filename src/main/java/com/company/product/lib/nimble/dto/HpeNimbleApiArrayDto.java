/*
 * One array as Jackson reads it: id, name, serial and model.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class HpeNimbleApiArrayDto {

    private String id;
    private String name;
    private String serial;
    private String model;
}
