/*
 * Reads host, port, user name and password from the four command-line arguments and builds one
 * NimbleApiAccessor from them. It then runs each call once, in order, printing each result:
 * session and role, arrays and OS version, volumes, a new snapshot of the first volume, and a
 * clone made from that snapshot. Later steps use ids returned by earlier ones, so the order cannot
 * be changed freely.
 */
import com.company.product.lib.nimble.api.accessor.NimbleApiAccessor;
import com.company.product.lib.nimble.dto.*;
import com.fasterxml.jackson.databind.ObjectMapper;

// Runs each job once: java NimbleExample.java HOST PORT USER PASSWORD
public class NimbleExample {

    public static void main(String[] args) {
        HpeNimbleServerDto serverDto = new HpeNimbleServerDto();
        serverDto.setHost(args[0]);
        serverDto.setPort(Integer.parseInt(args[1]));
        HpeNimbleUserDto userDto = new HpeNimbleUserDto();
        userDto.setUsername(args[2]);
        userDto.setPassword(args[3]);
        NimbleApiAccessor nimble = new NimbleApiAccessor(serverDto, userDto, new ObjectMapper());

        System.out.println("session: " + nimble.getSession() + "\nrole: " + nimble.getLoginUserRole());
        var arrays = nimble.getArrays();
        System.out.println("version: " + nimble.getVersion() + "\narrays: " + arrays);
        // Throws IndexOutOfBoundsException when the array list is empty, since index 0 is read
        // without a check.
        System.out.println("array: " + nimble.getArray(arrays.get(0).getId()));
        var volumes = nimble.getVolumes();
        System.out.println("volumes: " + volumes);
        // orElseThrow throws NoSuchElementException when the first volume's id is not found.
        HpeNimbleApiVolumeDto volume = nimble.getVolume(volumes.get(0).getId()).orElseThrow();
        System.out.println("volume: " + volume);

        CreateSnapshotCommand snapshotCommand = new CreateSnapshotCommand();
        snapshotCommand.setVolumeId(volume.getId());
        snapshotCommand.setSnapshotName(volume.getName() + "-snap");
        HpeNimbleApiSnapshotDto snapshot = nimble.createSnapshotFromVolume(snapshotCommand);
        System.out.println("snapshot: " + snapshot + "\nsnapshots: " + nimble.getSnapshots(volume.getId()));
        System.out.println("snapshot found: " + nimble.getSnapshot(snapshot.getId()));

        CloneVolumeCommand cloneCommand = new CloneVolumeCommand();
        cloneCommand.setVolumeName(volume.getName() + "-clone");
        cloneCommand.setSnapshotId(snapshot.getId());
        HpeNimbleApiVolumeDto clone = nimble.cloneVolume(cloneCommand);
        System.out.println("clone: " + clone);
        // Deletes run in reverse order of creation: the clone, made from the snapshot, goes before
        // the snapshot.
        nimble.deleteVolume(clone.getId());
        nimble.deleteSnapshot(snapshot.getId());
        // Each lookup returns an Optional, which prints as Optional.empty once the id is no longer
        // found.
        System.out.println("after the deletes: " + nimble.getVolume(clone.getId()) + " "
                + nimble.getSnapshot(snapshot.getId()));
    }
}
