/*
 * Plain bean whose data property holds the single snapshot returned when a snapshot is read or
 * created.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;

class SnapshotResponseDto {

    private HpeNimbleApiSnapshotDto data;

    public HpeNimbleApiSnapshotDto getData() {
        return data;
    }

    public void setData(HpeNimbleApiSnapshotDto data) {
        this.data = data;
    }
}
