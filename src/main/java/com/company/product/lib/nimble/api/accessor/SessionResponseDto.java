/*
 * Deserialization target for a session response, holding the session token, its creation time and
 * the username.
 */
package com.company.product.lib.nimble.api.accessor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Date;

/**
 * The wrapper object named "data" means Jackson expects the fields nested under one "data" key, as
 * in {"data": {"session_token": ...}}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("data")
class SessionResponseDto {

    @JsonProperty("session_token")
    private String token;

    @JsonProperty("creation_time")
    private Date creationDate;

    private String username;

    public String getToken() {
        return token;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getUsername() {
        return username;
    }

    @JsonProperty("session_token")
    public void setToken(String token) {
        this.token = token;
    }

    @JsonProperty("creation_time")
    public void setCreationDate(long creationTime) {
        // The API value is in seconds and Date takes milliseconds, so 90 becomes 90000; the
        // product is computed as a long.
        this.creationDate = new Date(creationTime * 1000);
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
