/*
 * Runs the accessors against a Python stub array started once for the whole class. The stub is
 * seeded from stubs/seed.json, and the tests read the port it prints. All tests share one admin
 * accessor and the stub's state, so snapshots and clones made by one test stay visible to the
 * others. Each test therefore checks only the ids it created, or seeded ids no other test alters.
 */
package com.company.product.lib.nimble.api.accessor;

import static org.junit.jupiter.api.Assertions.*;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NimbleApiAccessorTest {

    private static Process array;
    private static int port;
    private static NimbleApiAccessor nimble;

    @BeforeAll
    static void startArray() throws IOException {
        // The test discards the stub's error output, so that output needs no reader.
        array = new ProcessBuilder("python3", "stubs/nimble_array.py", "0", "stubs/seed.json")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the stub prints its port as the first integer on its standard output.
        port = new Scanner(array.getInputStream()).nextInt();
        nimble = connect("admin", "admin-pass");
    }

    @AfterAll
    static void stopArray() {
        // Stops the stub after the last test, which discards everything the tests created.
        array.destroy();
    }

    /**
     * Each call builds a new accessor with its own cached session, so logging in as another user
     * leaves the shared admin session untouched.
     */
    private static NimbleApiAccessor connect(String username, String password) {
        HpeNimbleServerDto serverDto = new HpeNimbleServerDto();
        serverDto.setHost("localhost");
        serverDto.setPort(port);
        HpeNimbleUserDto userDto = new HpeNimbleUserDto();
        userDto.setUsername(username);
        userDto.setPassword(password);
        return new NimbleApiAccessor(serverDto, userDto, new ObjectMapper());
    }

    private static HpeNimbleApiSnapshotDto snapshot(String volumeId) {
        CreateSnapshotCommand command = new CreateSnapshotCommand();
        command.setVolumeId(volumeId);
        // For volume v1 this gives the name snap-of-v1; calling it again for the same volume
        // reuses that name.
        command.setSnapshotName("snap-of-" + volumeId);
        return nimble.createSnapshotFromVolume(command);
    }

    private static HpeNimbleApiVolumeDto cloneOf(HpeNimbleApiSnapshotDto snapshot) {
        CloneVolumeCommand command = new CloneVolumeCommand();
        // For a snapshot named snap-of-v1 this gives clone-of-snap-of-v1.
        command.setVolumeName("clone-of-" + snapshot.getName());
        command.setSnapshotId(snapshot.getId());
        return nimble.cloneVolume(command);
    }

    @Test
    void session() {
        var session = nimble.getSession().orElseThrow();
        assertEquals("admin", session.getUsername());
        // The session's creation time must lie within 60 seconds of the local clock.
        assertTrue(Math.abs(session.getCreationDate().getTime() - System.currentTimeMillis()) < 60_000);
    }

    @Test
    void loginUserRole() {
        assertEquals("administrator", nimble.getLoginUserRole().orElseThrow());
        // A viewer login must report the guest role, proving the role lookup follows the logged-in
        // user.
        assertEquals("guest", connect("viewer", "viewer-pass").getLoginUserRole().orElseThrow());
    }

    @Test
    void version() {
        assertEquals("5.2.1.0-12345-opt", nimble.getVersion().getSoftwareVersion());
    }

    @Test
    void arrays() {
        assertEquals(2, nimble.getArrays().size());
        assertEquals("array-b", nimble.getArray("a2").orElseThrow().getName());
    }

    @Test
    void volumes() {
        assertTrue(nimble.getVolumes().stream().anyMatch(volume -> volume.getId().equals("v2")));
        // Size is in MiB, so 102400 MiB means v1 holds 100 GiB.
        assertEquals(102400, nimble.getVolume("v1").orElseThrow().getSize());
    }

    @Test
    void cloneVolume() {
        HpeNimbleApiSnapshotDto snapshot = snapshot("v1");
        HpeNimbleApiVolumeDto clone = cloneOf(snapshot);
        assertEquals(snapshot.getId(), nimble.getVolume(clone.getId()).orElseThrow().getBaseSnapId());
        // The clone inherits v1's 102400 MiB, because the snapshot was taken from v1.
        assertEquals(102400, clone.getSize());
    }

    @Test
    void deleteVolume() {
        HpeNimbleApiVolumeDto clone = cloneOf(snapshot("v2"));
        nimble.deleteVolume(clone.getId());
        // After the delete, the lookup's 404 must produce an empty Optional rather than an
        // exception.
        assertTrue(nimble.getVolume(clone.getId()).isEmpty());
    }

    @Test
    void createSnapshotFromVolume() {
        HpeNimbleApiSnapshotDto snapshot = snapshot("v1");
        assertEquals("v1", snapshot.getVolumeId());
        // A new snapshot must come back online, which requires the JSON online key to be read as
        // true.
        assertTrue(snapshot.isOnline());
    }

    @Test
    void snapshotsOfOneVolume() {
        HpeNimbleApiSnapshotDto snapshot = snapshot("v3");
        // The v1 snapshot proves getSnapshots filters by volume. v3 is used by no other test, so
        // the list holds exactly one entry.
        snapshot("v1");
        assertEquals(List.of(snapshot), nimble.getSnapshots("v3"));
        assertEquals(snapshot, nimble.getSnapshot(snapshot.getId()).orElseThrow());
    }

    @Test
    void deleteSnapshot() {
        HpeNimbleApiSnapshotDto snapshot = snapshot("v2");
        nimble.deleteSnapshot(snapshot.getId());
        assertTrue(nimble.getSnapshot(snapshot.getId()).isEmpty());
    }

    @Test
    void unknownIdsGiveEmpty() {
        // Unknown ids must give empty for all three lookups, never an exception.
        assertTrue(nimble.getArray("unknown").isEmpty());
        assertTrue(nimble.getVolume("unknown").isEmpty());
        assertTrue(nimble.getSnapshot("unknown").isEmpty());
    }

    @Test
    void refusedCallsThrow() {
        // Both a login with the wrong password and a snapshot of a volume id the seed lacks must
        // end in HpeNimbleApiException.
        assertThrows(HpeNimbleApiException.class, () -> connect("admin", "wrong").getSession());
        assertThrows(HpeNimbleApiException.class, () -> snapshot("unknown"));
    }
}
