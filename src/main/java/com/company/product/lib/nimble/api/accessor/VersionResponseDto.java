/*
 * Holds one entry of the versions response; Jackson fills softwareVersion from the JSON key
 * software_version.
 */
package com.company.product.lib.nimble.api.accessor;

import com.fasterxml.jackson.annotation.JsonProperty;

class VersionResponseDto {

    private String name;

    @JsonProperty("software_version")
    private String softwareVersion;

    public String getName() {
        return name;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
