/*
 * Plain bean whose data property holds an array of volume records, one per volume.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;

class VolumeArrayResponseDto {

    private HpeNimbleApiVolumeDto[] data;

    public HpeNimbleApiVolumeDto[] getData() {
        return data;
    }

    public void setData(HpeNimbleApiVolumeDto[] data) {
        this.data = data;
    }
}
