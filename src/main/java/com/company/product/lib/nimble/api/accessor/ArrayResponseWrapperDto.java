/*
 * Plain bean whose data property holds a single array record, unlike the array form in
 * ArrayResponseDto.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;

class ArrayResponseWrapperDto {
    private HpeNimbleApiArrayDto data;

    public HpeNimbleApiArrayDto getData() {
        return data;
    }

    public void setData(HpeNimbleApiArrayDto data) {
        this.data = data;
    }


}
