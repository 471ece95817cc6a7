/*
 * Names the volume to snapshot, plus the snapshot's name and description.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class CreateSnapshotCommand {

    private String volumeId;
    private String snapshotName;
    private String description;
}
