/*
 * Plain bean whose data property holds an array of user response records, each of which exposes a
 * role.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleUserResponseDto;

class UserArrayResponseDto {

    private HpeNimbleUserResponseDto[] data;

    public HpeNimbleUserResponseDto[] getData() {
        return data;
    }

    public void setData(HpeNimbleUserResponseDto[] data) {
        this.data = data;
    }
}
