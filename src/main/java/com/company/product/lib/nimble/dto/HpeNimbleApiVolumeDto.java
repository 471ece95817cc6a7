/*
 * One volume; base_snap_id names the snapshot a clone was made from, and clone marks it.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class HpeNimbleApiVolumeDto {

    private String id;
    private String name;
    /** size in MiB */
    private long size;
    private boolean online;
    private boolean clone;
    @JsonProperty("base_snap_id")
    private String baseSnapId;
}
