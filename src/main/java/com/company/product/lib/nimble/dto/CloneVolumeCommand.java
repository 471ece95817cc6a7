/*
 * Carries the clone's new name and the snapshot it is based on.
 */
package com.company.product.lib.nimble.dto;

import lombok.Data;

@Data
public class CloneVolumeCommand {

    private String volumeName;
    private String snapshotId;
}
