/*
 * One snapshot; JSON vol_id fills volumeId, and online defaults to false when the key is missing.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class HpeNimbleApiSnapshotDto {

    private String id;
    private String name;
    @JsonProperty("vol_id")
    private String volumeId;
    private String description;
    private boolean online;
}
