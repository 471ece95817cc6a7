/*
 * Reads, clones, takes offline and deletes volumes under the volumes resource. The lookups follow
 * the same pattern as ArrayApiAccessor. The write calls build {"data": ...} bodies with the shared
 * ObjectMapper and send them as JSON strings.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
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

class VolumeApiAccessor {

    private final RestTemplate restTemplate;
    private final String url;

    private final ObjectMapper objectMapper;

    VolumeApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.url = serverDto.generateUrl("volumes");
        this.objectMapper = objectMapper;
    }

    /**
     * A null body gives an empty list; the result is a fixed-size view over the response array.
     */
    public List<HpeNimbleApiVolumeDto> getVolumes() {
        VolumeArrayResponseDto responseDto =
                this.restTemplate.getForObject(this.url + "/detail", VolumeArrayResponseDto.class);
        if (responseDto == null) {
            return Collections.emptyList();
        }

        return Arrays.asList(responseDto.getData());
    }

    public Optional<HpeNimbleApiVolumeDto> getVolume(String volumeId) {
        ResponseEntity<VolumeResponseWrapperDto> responseEntity =
                this.restTemplate.getForEntity(this.url + "/" + volumeId, VolumeResponseWrapperDto.class);
        // Returns empty for a 404 that the error handler let through, and for an empty body.
        if (responseEntity.getStatusCode() == HttpStatus.NOT_FOUND || responseEntity.getBody() == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(responseEntity.getBody().getData());
    }

    /**
     * Creates the clone by POSTing a new volume with clone set to true and base_snap_id set to the
     * snapshot id. The new volume takes its data from that snapshot, as the cloneVolume test
     * checks through its size and base snapshot.
     */
    public HpeNimbleApiVolumeDto cloneVolume(CloneVolumeCommand command) {
        // Jackson writes a null name or snapshot id as a JSON null instead of dropping the key.
        ObjectNode requestBodyData = objectMapper.createObjectNode()
                .put("name", command.getVolumeName())
                .put("base_snap_id", command.getSnapshotId())
                .put("clone", true);

        String requestBody = objectMapper.createObjectNode()
                .set("data", requestBodyData)
                .toString();

        VolumeResponseWrapperDto responseDto =
                this.restTemplate.postForObject(this.url, requestBody, VolumeResponseWrapperDto.class);
        // Any answer that has no volume in it throws VOLUME_EXCEPTION instead of returning null.
        if (responseDto == null || responseDto.getData() == null) {
            throw new HpeNimbleApiException(HpeNimbleApiException.ExceptionType.VOLUME_EXCEPTION,
                    "cannot clone volume, the response from Nimble API is null");
        }

        return responseDto.getData();
    }

    /**
     * Sends a PUT containing only {"data":{"online":false}}, which leaves the volume's other
     * fields out of the request.
     */
    public void offlineVolume(String volumeId) {
        // This local url shadows the field and adds the volume id to it.
        String url = this.url + "/" + volumeId;
        ObjectNode requestBody =
                objectMapper.createObjectNode().set("data", objectMapper.createObjectNode().put("online",
                        false));

        this.restTemplate.put(url, requestBody.toString());
    }

    /**
     * Issues a plain DELETE with no body, and reads no response.
     */
    public void deleteVolume(String volumeId) {
        String url = this.url + "/" + volumeId;
        this.restTemplate.delete(url);
    }
}
