/*
 * Tests ClearLagConfig on its own in a temporary folder, built the way the mod builds it. Each
 * test writes JSON under clearlag/ next to clearlag.cfg, calls reload, and then checks one of
 * three things: the returned text, the snapshot from get, or the files on disk. reload returns
 * null on success and a message naming the file and field on failure. A failed reload leaves get
 * returning the earlier snapshot object, and a refusal at construction comes as an IOException
 * instead.
 */
package com.pellavo.clearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the config files, on ClearLagConfig made as ClearLag makes it. */
class ClearLagConfigTest {
    @TempDir
    Path dir;
    /**
     * Counts the edits made so far in this test; write stamps the nth edit n seconds past now, so
     * each edit has a later time than the last.
     */
    private int edits;

    private ClearLagConfig open() throws IOException {
        // The array holds the items defaults; the first test finds the missing
        // autoClearCheckIntervalSeconds filled with 30, its third value.
        return new ClearLagConfig(dir.resolve("clearlag.cfg").toFile(), EntityIds::livingType, new int[]{10, -1, 30});
    }

    private Path file(String name) { return dir.resolve("clearlag/" + name); }

    private void write(String name, String json) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), json);
        Files.setLastModifiedTime(file(name), FileTime.fromMillis(System.currentTimeMillis() + 1000L * ++edits));
    }

    @Test
    void migrationFillsMissingFieldsAndBacksUpTheOriginalOnce() throws Exception {
        write("items.json", "{\"clearIntervalMinutes\": 5}");
        ClearLagConfig config = open();
        assertNull(config.reload(true));
        JsonObject items = JsonParser.parseString(Files.readString(file("items.json"))).getAsJsonObject();
        assertEquals(5, items.get("clearIntervalMinutes").getAsInt());
        assertEquals(30, items.get("autoClearCheckIntervalSeconds").getAsInt());
        assertEquals(1, items.get("schemaVersion").getAsInt());
        // The backup holds the file byte for byte as it was before migration.
        assertEquals("{\"clearIntervalMinutes\": 5}", Files.readString(file("items.json.pre-migration.bak")));

        // A second load must not overwrite the backup: the 7 is read, yet the backup still holds
        // the 5.
        write("items.json", "{\"clearIntervalMinutes\": 7}");
        assertNull(config.reload(false));
        assertEquals(7, config.get().items.clearIntervalMinutes);
        assertEquals("{\"clearIntervalMinutes\": 5}", Files.readString(file("items.json.pre-migration.bak")));
    }

    @Test
    void schemaVersionTwoIsRefused() throws Exception {
        ClearLagConfig config = open();
        assertNull(config.reload(true));
        ClearLagConfig.Snapshot before = config.get();
        String newer = "{\"schemaVersion\": 2, \"deny\": []}";
        write("spawning.json", newer);
        // The range is 1 to 1 because 1 is the only schemaVersion accepted; the snapshot object is
        // kept and the newer file is left as written.
        assertEquals("spawning.json: schemaVersion must be an integer from 1 to 1", config.reload(false));
        assertSame(before, config.get());
        assertEquals(newer, Files.readString(file("spawning.json")));

        write("general.json", "{\"schemaVersion\": 2}");
        // At construction the same refusal comes as an IOException rather than a returned message.
        IOException refused = assertThrows(IOException.class, this::open);
        assertEquals("general.json: schemaVersion must be an integer from 1 to 1", refused.getMessage());
    }

    @Test
    void typeAndRangeErrorsNameTheField() throws Exception {
        ClearLagConfig config = open();
        write("items.json", "{\"clearIntervalMinutes\": 121}");
        // 121 is one past the top of the -1 to 120 range.
        assertEquals("items.json: clearIntervalMinutes must be an integer from -1 to 120", config.reload(false));
        // items.json is made valid again so that the next failure can only come from
        // entities.json.
        write("items.json", "{\"clearIntervalMinutes\": 120}");
        write("entities.json", "{\"categories\": {\"hostile\": \"yes\"}}");
        assertEquals("entities.json: hostile must be a boolean", config.reload(false));
    }

    @Test
    void anUnchangedBrokenSetReturnsTheCachedFailureUntilForced() throws Exception {
        ClearLagConfig config = open();
        write("items.json", "{\"clearIntervalMinutes\": 121}");
        String failure = config.reload(false);
        // A fix that keeps the file's time and length is not read again unless forced.
        FileTime time = Files.getLastModifiedTime(file("items.json"));
        // Two spaces before 12 keep the 29-character length of the 121 text, and the time is put
        // back, so neither the time nor the length shows the edit.
        Files.writeString(file("items.json"), "{\"clearIntervalMinutes\":  12}");
        Files.setLastModifiedTime(file("items.json"), time);
        assertSame(failure, config.reload(false));
        assertNull(config.reload(true));
        assertEquals(12, config.get().items.clearIntervalMinutes);
    }

    @Test
    void togglingAnUnknownIdThrowsAndLeavesTheFileAlone() throws Exception {
        ClearLagConfig config = open();
        assertNull(config.reload(true));
        String before = Files.readString(file("spawning.json"));
        // minecraft:unicorn is not a registered entity id, so the toggle is refused and
        // spawning.json keeps its text.
        IOException refused = assertThrows(IOException.class, () -> config.toggleDeniedEntity("minecraft:unicorn"));
        assertEquals("Unregistered or non-mob entity ID: minecraft:unicorn", refused.getMessage());
        assertEquals(before, Files.readString(file("spawning.json")));
    }
}
