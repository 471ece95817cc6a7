/*
 * Wraps the snapshots REST resource: it lists a volume's snapshots, reads one by id, creates one
 * from a volume, takes one offline and deletes it. All calls go through the RestTemplate given to
 * the constructor against one base URL. A single snapshot's URL is the base URL plus a slash and
 * its id. Both request bodies are JSON strings built with the shared ObjectMapper, with their
 * fields nested under a "data" object. Responses are read into wrapper DTOs that have a data
 * property.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

class SnapshotApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;

    private final ObjectMapper objectMapper;

    SnapshotApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        // Base URL for the snapshots resource, computed once from the server settings.
        this.url = serverDto.generateUrl("snapshots");
        this.objectMapper = objectMapper;
    }

    /**
     * The volume id is passed as a URI template variable, so RestTemplate expands and encodes it
     * into the vol_id query parameter.
     */
    public List<HpeNimbleApiSnapshotDto> getSnapshots(String volumeId) {
        // API を呼び出し、レスポンスを取得（snapshotの一覧情報）
        ResponseEntity<SnapshotArrayResponseDto> snapshotArrayResponseDtoEntity =
                this.restTemplate.getForEntity(this.url + "?vol_id={vol_id}", SnapshotArrayResponseDto.class, volumeId);
        SnapshotArrayResponseDto snapshotResponse = snapshotArrayResponseDtoEntity.getBody();

        // An empty body gives an empty list rather than null.
        if (snapshotResponse == null) {
            return Collections.emptyList();
        }

        return Arrays.asList(snapshotResponse.getData());
    }

    public Optional<HpeNimbleApiSnapshotDto> getSnapshot(String snapshotId) {
        // This local url hides the field and adds the snapshot id as a path segment.
        String url = this.url + "/" + snapshotId;

        ResponseEntity<SnapshotResponseDto> responseEntity =
                this.restTemplate.getForEntity(url, SnapshotResponseDto.class);
        // If a 404 comes back as a status instead of being raised as an exception, the snapshot is
        // reported as absent.
        if (responseEntity.getStatusCode() == HttpStatus.NOT_FOUND) {
            return Optional.empty();
        }

        SnapshotResponseDto responseDto = responseEntity.getBody();
        // A missing body, or a body without data, is also reported as absent.
        if (responseDto == null || responseDto.getData() == null) {
            return Optional.empty();
        }

        return Optional.of(responseDto.getData());
    }

    public HpeNimbleApiSnapshotDto createSnapshotFromVolume(CreateSnapshotCommand command) {

        // The inner object holds the volume id, the name and the description under the field names
        // the API reads.
        ObjectNode requestBodyData = objectMapper.createObjectNode()
                .put("vol_id", command.getVolumeId())
                .put("name", command.getSnapshotName())
                .put("description", command.getDescription());

        // Wrapping gives {"data": {"vol_id": ..., "name": ..., "description": ...}}, which is sent
        // as a string body.
        String requestBody = objectMapper.createObjectNode()
                .set("data", requestBodyData)
                .toString();

        SnapshotResponseDto responseDto =
                this.restTemplate.postForObject(this.url, requestBody, SnapshotResponseDto.class);
        // The caller expects the new snapshot back, so an empty response is raised as an exception
        // instead of being returned as null.
        if (responseDto == null || responseDto.getData() == null) {
            throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.SNAPSHOT_EXCEPTION,
                    "cannot create snapshot, the response from Nimble API is null");
        }

        return responseDto.getData();
    }

    public void offlineSnapshot(String snapshotId) {
        String url = this.url + "/" + snapshotId;
        // The body {"data": {"online": false}} takes the snapshot offline; NimbleApiAccessor calls
        // this just before deleteSnapshot.
        ObjectNode requestBody =
                objectMapper.createObjectNode().set("data", objectMapper.createObjectNode().put("online",
                        false));

        this.restTemplate.put(url, requestBody.toString());
    }

    public void deleteSnapshot(String snapshotId) {
        String url = this.url + "/" + snapshotId;
        this.restTemplate.delete(url);
    }
}
