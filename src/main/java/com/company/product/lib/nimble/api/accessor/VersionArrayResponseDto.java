/*
 * Plain bean whose data property holds an array of version response records.
 */
package com.company.product.lib.nimble.api.accessor;

class VersionArrayResponseDto {

    private VersionResponseDto[] data;

    public VersionResponseDto[] getData() {
        return data;
    }

    public void setData(VersionResponseDto[] data) {
        this.data = data;
    }
}
