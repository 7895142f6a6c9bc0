/*
 * Maintains the plugin's settings as four JSON files (items, entities, spawning, general) in a
 * clearlag directory and compiles them into one immutable Snapshot that callers read through
 * get(). The constructor creates any missing file from defaults, reads and migrates general.json
 * at once, and builds a first snapshot from defaults. Later reload calls re-read only the files
 * whose timestamp or length changed, fill in missing keys, compile, write migrated files back, and
 * only then swap the snapshot. toggleDeniedEntity edits spawning.json through the same
 * compile-then-write path. Both public mutators are synchronized and share the cached documents,
 * file stamps and failure state.
 */
package com.pellavo.clearlag;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Loads feature-oriented JSON files and atomically exposes a compiled policy.
 *
 * <p>A failed read or structural validation keeps the previous compiled policy.
 * Version 1 has no legacy aliases; missing schema fields are additive defaults.
 * A file that gains defaults is first copied to a {@code .pre-migration.bak}
 * backup unless one already exists.
 */
public final class ClearLagConfig {
    /**
     * Maps a configured entity ID string to an opaque type object; a null result means the ID is
     * rejected, and the returned objects are compared by identity in withoutType and by equality
     * inside the policy sets.
     */
    public interface EntityResolver {
        Object resolve(String id);
    }

    /**
     * Outcome of toggleDeniedEntity: denied is the state after the toggle, true when the ID was
     * just added to the deny list.
     */
    public static final class ToggleResult {
        public final String id;
        public final boolean denied;
        private ToggleResult(String id, boolean denied) { this.id = id; this.denied = denied; }
    }

    /**
     * One compiled set of the four policies; reload and toggleDeniedEntity replace it as a whole
     * through the volatile active field, so a reader holding one Snapshot never sees policies from
     * two different loads.
     */
    public static final class Snapshot {
        public final ItemPolicy items;
        public final EntityPolicy entities;
        public final SpawnPolicy spawning;
        public final GeneralPolicy general;
        private Snapshot(ItemPolicy items, EntityPolicy entities, SpawnPolicy spawning,
                GeneralPolicy general) {
            this.items = items;
            this.entities = entities;
            this.spawning = spawning;
            this.general = general;
        }
    }

    /**
     * Compiled from general.json on every compile; isToolRestartRequired compares its flag with
     * the value read at construction.
     */
    public static final class GeneralPolicy {
        public final boolean spawnControlToolEnabled;

        private GeneralPolicy(boolean spawnControlToolEnabled) {
            this.spawnControlToolEnabled = spawnControlToolEnabled;
        }
    }

    /**
     * Ranges enforced by compile: clearIntervalMinutes -1 to 120, autoClearItemThreshold -1 or
     * more, autoClearCheckIntervalSeconds 5 to 600.
     */
    public static final class ItemPolicy {
        public final int clearIntervalMinutes;
        public final int autoClearItemThreshold;
        public final int autoClearCheckIntervalSeconds;

        private ItemPolicy(int clearIntervalMinutes, int autoClearItemThreshold,
                int autoClearCheckIntervalSeconds) {
            this.clearIntervalMinutes = clearIntervalMinutes;
            this.autoClearItemThreshold = autoClearItemThreshold;
            this.autoClearCheckIntervalSeconds = autoClearCheckIntervalSeconds;
        }
    }

    public static final class EntityPolicy {
        public final boolean enabled;
        public final boolean hostile;
        public final boolean passive;
        public final boolean ambient;
        public final boolean water;
        public final boolean named;
        public final boolean tamed;
        public final boolean persistent;
        public final boolean bosses;
        public final int intervalSeconds;
        public final NotificationPolicy notifications;
        /**
         * Unmodifiable sets of resolved type objects; IDs the resolver rejects are left out, and
         * two IDs resolving to the same type collapse to one entry.
         */
        public final Set<Object> include;
        public final Set<Object> exclude;

        private EntityPolicy(boolean enabled, int intervalSeconds, boolean hostile, boolean passive, boolean ambient,
                boolean water, Set<Object> include, Set<Object> exclude,
                boolean named, boolean tamed, boolean persistent, boolean bosses,
                NotificationPolicy notifications) {
            this.enabled = enabled;
            this.intervalSeconds = intervalSeconds;
            this.hostile = hostile;
            this.passive = passive;
            this.ambient = ambient;
            this.water = water;
            this.include = include;
            this.exclude = exclude;
            this.named = named;
            this.tamed = tamed;
            this.persistent = persistent;
            this.bosses = bosses;
            this.notifications = notifications;
        }
    }

    /**
     * warningSeconds holds distinct values, each from 1 to intervalSeconds - 1, and never more
     * than 32 of them.
     */
    public static final class NotificationPolicy {
        public final boolean enabled;
        public final int[] warningSeconds;
        public final String warningMessage;
        public final String clearedMessage;

        private NotificationPolicy(boolean enabled, int[] warningSeconds,
                String warningMessage, String clearedMessage) {
            this.enabled = enabled;
            this.warningSeconds = warningSeconds;
            this.warningMessage = warningMessage;
            this.clearedMessage = clearedMessage;
        }
    }

    /**
     * A type counts as denied only when enabled is true, deny contains it and allow does not, as
     * toggleDeniedEntity computes it.
     */
    public static final class SpawnPolicy {
        public final boolean enabled;
        public final Set<Object> deny;
        public final Set<Object> allow;

        private SpawnPolicy(boolean enabled, Set<Object> deny, Set<Object> allow) {
            this.enabled = enabled;
            this.deny = deny;
            this.allow = allow;
        }
    }

    private static final Logger LOG = Logger.getLogger("ClearLag");
    private static final int SCHEMA_VERSION = 1;
    /**
     * The array index is the file identity everywhere: 0 items, 1 entities, 2 spawning, 3 general;
     * the per-file arrays below and compile's argument follow this order.
     */
    private static final String[] NAMES = { "items.json", "entities.json", "spawning.json",
            "general.json" };

    private final EntityResolver resolver;
    private final File[] files = new File[NAMES.length];
    /**
     * Last observed modification time and length of each file, recorded when it was read or
     * written; reload uses them to skip unchanged files and writeAtomically to detect outside
     * edits.
     */
    private final long[] modified = new long[NAMES.length];
    private final long[] lengths = new long[NAMES.length];
    /**
     * Parsed and merged documents behind the active snapshot; all entries stay null until the
     * first successful reload, and compile reuses a policy when its document is this same object.
     */
    private final JsonObject[] documents = new JsonObject[NAMES.length];
    /**
     * Built once from the constructor's item settings; reload merges each entry into the files it
     * reads, and the entities entry is copied before its warningSeconds is adjusted so the shared
     * default stays unchanged.
     */
    private final JsonObject[] defaultDocuments;
    private final boolean toolEnabledAtStartup;
    private final boolean toolRegistrationBound;
    private volatile Snapshot active;
    /**
     * Fingerprint and message of the last failed reload; a non-forced reload with the same
     * fingerprint returns lastFailure without reading any file.
     */
    private String failedFingerprint;
    private String lastFailure;

    public ClearLagConfig(File legacyFile, EntityResolver resolver,
            int[] migratedItemSettings) throws IOException {
        this(legacyFile, resolver, migratedItemSettings, false);
    }

    /**
     * Requires migratedItemSettings to hold at least three values. IO problems and an unsupported
     * general.json surface as IOException, while item defaults outside compile's ranges make the
     * startup compile throw IllegalArgumentException.
     */
    public ClearLagConfig(File legacyFile, EntityResolver resolver,
            int[] migratedItemSettings, boolean toolRegistrationBound)
            throws IOException {
        this.toolRegistrationBound = toolRegistrationBound;
        this.resolver = resolver;
        // The settings directory sits beside legacyFile, so legacyFile must have a parent
        // directory.
        File directory = new File(legacyFile.getParentFile(), "clearlag");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        JsonObject[] defaults = defaults(migratedItemSettings);
        this.defaultDocuments = defaults;
        for (int i = 0; i < this.files.length; i++) {
            this.files[i] = new File(directory, NAMES[i]);
            if (!this.files[i].exists()) {
                // Expected stamps of 0L match a missing file, whose lastModified and length both
                // report 0, so the write guard passes for a new file.
                writeAtomically(this.files[i], defaults[i], 0L, 0L);
            }
        }

        /*
         * general.json is read and migrated eagerly at startup because
         * spawnControlToolEnabled is fixed for the lifetime of the process.
         * An unsupported general.json aborts construction.
         */
        long generalModified = this.files[3].lastModified();
        // The stamps are taken before reading, so the migration write below fails if general.json
        // is edited in between.
        long generalLength = this.files[3].length();
        JsonObject general = readObject(this.files[3]);
        // Merging runs before version validation, so a file without schemaVersion receives 1 and
        // passes, while an explicit 2 fails and aborts construction.
        boolean generalChanged = mergeMissing(general, defaults[3]);
        try {
            validateVersion(general);
            this.toolEnabledAtStartup = bool(general, "spawnControlToolEnabled", false);
        } catch (RuntimeException ex) {
            throw new IOException("general.json: " + ex.getMessage(), ex);
        }
        if (generalChanged) {
            backupBeforeMigration(this.files[3]);
            writeAtomically(this.files[3], general, generalModified,
                    generalLength);
        }

        /*
         * The initial snapshot uses the built-in defaults for the other three
         * files together with the migrated general.json; the files themselves
         * are read on the first reload.
         */
        JsonObject[] startupDefaults = defaults.clone();
        // The clone keeps defaultDocuments unchanged while slot 3 points at the migrated general
        // document.
        startupDefaults[3] = general;
        // active is still null here, so compile builds every policy fresh instead of reusing one.
        this.active = compile(startupDefaults);
    }

    /**
     * Returns null on success or when nothing changed, otherwise a failure message; on failure the
     * snapshot, documents and stamps stay as they were. force re-reads all four files and bypasses
     * the repeated-failure shortcut.
     */
    public synchronized String reload(boolean force) {
        String fingerprint = fingerprint();
        // Identical stamps since the last failure mean the files still hold the same invalid
        // content, so the cached message is returned without parsing again.
        if (!force && fingerprint.equals(this.failedFingerprint)) return this.lastFailure;
        // Working copies, so a failure at any step leaves the committed arrays untouched;
        // unchanged slots keep the same document objects, which lets compile reuse their policies.
        JsonObject[] next = this.documents.clone();
        long[] nextModified = this.modified.clone();
        long[] nextLength = this.lengths.clone();
        boolean[] migrate = new boolean[NAMES.length];
        boolean changed = this.active == null;
        try {
            for (int i = 0; i < this.files.length; i++) {
                File file = this.files[i];
                if (!file.isFile()) {
                    throw new IllegalArgumentException(NAMES[i] + ": file is missing");
                }
                // A file is re-read when forced, never loaded, or when its timestamp or length
                // differs from the recorded stamps.
                if (force || next[i] == null || file.lastModified() != this.modified[i]
                        || file.length() != this.lengths[i]) {
                    nextModified[i] = file.lastModified();
                    nextLength[i] = file.length();
                    next[i] = readObject(file);

                    /*
                     * For entities.json the default warning seconds are derived
                     * from the interval configured in the file itself.
                     */
                    JsonObject defaults = this.defaultDocuments[i];
                    if (i == 1) {
                        // Re-parsing the string gives a deep copy, so adding warningSeconds does
                        // not alter defaultDocuments for later reloads.
                        defaults = new JsonParser().parse(defaults.toString())
                                .getAsJsonObject();
                        final int warningInterval;
                        try {
                            warningInterval = integer(next[i], "intervalSeconds", 300, 1,
                                    Integer.MAX_VALUE / 20);
                        } catch (RuntimeException ex) {
                            throw new IllegalArgumentException("entities.json: "
                                    + ex.getMessage(), ex);
                        }
                        // Example: a file with intervalSeconds 45 and no warningSeconds receives
                        // [30, 10]; with the default 300 it receives [60, 30, 10].
                        defaults.getAsJsonObject("notifications").add("warningSeconds",
                                defaultWarningSeconds(warningInterval));
                    }
                    // migrate records which files gained keys and must be written back before the
                    // new policy is committed.
                    migrate[i] = mergeMissing(next[i], defaults);
                    changed = true;
                }
            }
            if (!changed) return null;
            // Compiling before any write means an invalid file is never rewritten and no backup is
            // made for it.
            Snapshot candidate = compile(next);

            /*
             * Make every additive schema migration durable before committing
             * the policy. If any file cannot be written, the prior compiled
             * policy remains active and the failure is returned.
             */
            for (int i = 0; i < this.files.length; i++) {
                if (migrate[i]) {
                    backupBeforeMigration(this.files[i]);
                    // The expected stamps are those seen at read time, so an edit made since the
                    // read aborts the whole reload with the change message.
                    long[] written = writeAtomically(this.files[i], next[i],
                            nextModified[i], nextLength[i]);
                    // Recording the written stamps keeps the next reload from treating the
                    // migration write as an outside edit.
                    nextModified[i] = written[0];
                    nextLength[i] = written[1];
                    LOG.info("Migrated " + NAMES[i]
                            + " to schema 1 (original saved in .pre-migration.bak).");
                }
            }
            // Commit only after every write succeeded: documents, stamps and snapshot are replaced
            // together and the failure cache is cleared.
            System.arraycopy(next, 0, this.documents, 0, next.length);
            System.arraycopy(nextModified, 0, this.modified, 0, next.length);
            System.arraycopy(nextLength, 0, this.lengths, 0, next.length);
            this.active = candidate;
            this.failedFingerprint = null;
            this.lastFailure = null;
            LOG.info("Reloaded ClearLag JSON (" + candidate.spawning.deny.size()
                    + " denied entity types).");
            if (isToolRestartRequired()) {
                LOG.warning("general.json spawnControlToolEnabled changed; restart to change item registration.");
            }
            return null;
        } catch (Exception ex) {
            this.failedFingerprint = fingerprint;
            this.lastFailure = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            return this.lastFailure;
        }
    }

    public Snapshot get() { return this.active; }

    public boolean isToolEnabledAtStartup() {
        return this.toolEnabledAtStartup;
    }

    /**
     * Always false when the constructor was told tool registration is not bound; otherwise true
     * when the live general policy differs from the value read at startup.
     */
    public boolean isToolRestartRequired() {
        return this.toolRegistrationBound
                && this.active.general.spawnControlToolEnabled
                != this.toolEnabledAtStartup;
    }

    /**
     * Flips whether id is denied in spawning.json, compiles the edited document and writes it,
     * then swaps the snapshot; any failure throws IOException and leaves the snapshot and file as
     * they were.
     */
    public synchronized ToggleResult toggleDeniedEntity(String id) throws IOException {
        Object type = this.resolver.resolve(id);
        if (type == null) {
            throw new IOException("Unregistered or non-mob entity ID: " + id);
        }

        /*
         * Re-read before mutating so external edits are not overwritten from
         * stale in-memory state. An unreadable file is never overwritten.
         */
        String reloadError = reload(false);
        if (reloadError != null) {
            throw new IOException("Cannot update spawning.json while configuration is invalid: "
                    + reloadError);
        }
        if (this.documents[2] == null) {
            throw new IOException("spawning.json has not loaded successfully");
        }

        // Uses the effective compiled state: a type listed in deny but also in allow, or with
        // spawn control disabled, counts as not denied and is therefore denied by this toggle.
        boolean currentlyDenied = this.active.spawning.enabled
                && this.active.spawning.deny.contains(type)
                && !this.active.spawning.allow.contains(type);
        // Edits a deep copy so the committed document stays unchanged if compile or the write
        // fails.
        JsonObject nextSpawning = new JsonParser()
                .parse(this.documents[2].toString()).getAsJsonObject();
        // Every deny entry resolving to the same type is removed, so aliases of one type do not
        // survive. Example: deny ["zombie"] toggled with "zombie" while denied becomes [], and the
        // result reports denied false.
        JsonArray nextDeny = withoutType(nextSpawning.getAsJsonArray("deny"), type);
        // Denying also removes the type from allow and turns spawn control on, since otherwise the
        // entry would have no effect.
        if (!currentlyDenied) {
            nextDeny.add(new JsonPrimitive(id));
            nextSpawning.add("allow", withoutType(
                    nextSpawning.getAsJsonArray("allow"), type));
            nextSpawning.addProperty("enabled", true);
        }
        nextSpawning.add("deny", nextDeny);

        // Only slot 2 is a new object, so compile reuses the current item and entity policies and
        // rebuilds only the spawn policy.
        JsonObject[] next = this.documents.clone();
        next[2] = nextSpawning;
        Snapshot candidate;
        try {
            candidate = compile(next);
        } catch (RuntimeException ex) {
            throw new IOException("Invalid updated spawning.json: " + ex.getMessage(), ex);
        }
        // Guarded by the stamps recorded at the last read or write; an outside edit since then
        // makes the write fail instead of overwriting it.
        long[] written = writeAtomically(this.files[2], nextSpawning,
                this.modified[2], this.lengths[2]);
        this.documents[2] = nextSpawning;
        this.modified[2] = written[0];
        this.lengths[2] = written[1];
        this.active = candidate;
        this.failedFingerprint = null;
        this.lastFailure = null;
        LOG.info("Spawn control " + (currentlyDenied ? "enabled" : "disabled")
                + " future spawning for " + id + ".");
        return new ToggleResult(id, !currentlyDenied);
    }

    /**
     * Decodes the file as UTF-8 and requires a JSON object root; syntax errors and a non-object
     * root, such as a top-level array, become IOException prefixed with the file name.
     */
    private static JsonObject readObject(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonElement parsed = new JsonParser().parse(reader);
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException("root must be an object");
            }
            return parsed.getAsJsonObject();
        } catch (RuntimeException ex) {
            throw new IOException(file.getName() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Recursively fills missing leaves and objects without overwriting present
     * values. Existing arrays and scalar types are authoritative.
     */
    private static boolean mergeMissing(JsonObject target, JsonObject defaults) {
        // Example: target {"enabled": false} with defaults {"enabled": true, "deny": []} gains
        // "deny": [] and returns true, while enabled stays false and an existing deny array is
        // never extended.
        boolean changed = false;
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            JsonElement existing = target.get(entry.getKey());
            if (existing == null) {
                // Re-parsing the default's text inserts a deep copy, so later edits to the target
                // never reach the shared defaults.
                target.add(entry.getKey(), new JsonParser().parse(
                        entry.getValue().toString()));
                changed = true;
            } else if (existing.isJsonObject() && entry.getValue().isJsonObject()) {
                changed |= mergeMissing(existing.getAsJsonObject(),
                        entry.getValue().getAsJsonObject());
            }
        }
        return changed;
    }

    private static void validateVersion(JsonObject document) {
        // Absent schemaVersion falls back to 1, and any other value than 1, or a non-integer,
        // throws.
        integer(document, "schemaVersion", SCHEMA_VERSION, SCHEMA_VERSION, SCHEMA_VERSION);
    }

    /**
     * Preserves the pre-migration bytes once; an existing backup is never
     * replaced.
     */
    private static void backupBeforeMigration(File file) throws IOException {
        File backup = new File(file.getParentFile(), file.getName() + ".pre-migration.bak");
        // Only the first migration's original is kept; later migrations leave the existing backup
        // as is.
        if (!backup.exists()) {
            Files.copy(file.toPath(), backup.toPath());
        }
    }

    /**
     * Atomically replaces {@code file} with a pretty-printed document only if
     * the file's observed modification time and length are still current. The
     * temporary file is fsynced before the move and cleaned up on any failure.
     */
    private static long[] writeAtomically(File file, JsonObject document,
            long expectedModified, long expectedLength) throws IOException {
        /*
         * Rejecting an externally changed source is a best-effort check; it
         * discards this single update instead of racing a user edit.
         */
        if (file.lastModified() != expectedModified || file.length() != expectedLength) {
            // Checked before any temporary file is created, so a stale caller fails without
            // touching the directory.
            throw new IOException(file.getName() + " changed during the update; retry");
        }
        // The temporary file sits in the target's directory, so the move is a rename within one
        // filesystem, which ATOMIC_MOVE needs.
        Path temporary = Files.createTempFile(file.getParentFile().toPath(),
                file.getName() + "-", ".tmp");
        try {
            try (FileOutputStream stream = new FileOutputStream(temporary.toFile())) {
                Writer writer = new OutputStreamWriter(stream, "UTF-8");
                new GsonBuilder().setPrettyPrinting().create().toJson(document, writer);
                writer.flush();
                // Flushing the writer and syncing the descriptor puts the bytes on disk before the
                // rename makes them visible under the real name.
                stream.getFD().sync();
            }
            // The temporary file's stamps are returned so callers can record them as the expected
            // state for the next write check.
            long writtenModified = temporary.toFile().lastModified();
            long writtenLength = Files.size(temporary);
            // A second check narrows the window in which an outside edit during serialization
            // would be overwritten.
            if (file.lastModified() != expectedModified
                    || file.length() != expectedLength) {
                throw new IOException(file.getName() + " changed during the update; retry");
            }
            Files.move(temporary, file.toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            return new long[] { writtenModified, writtenLength };
        } catch (IOException | RuntimeException ex) {
            // Runtime errors from serialization are wrapped so callers see only IOException, and
            // the temporary file is deleted on every failure path, with a cleanup error attached
            // as suppressed.
            IOException failure = ex instanceof IOException
                    ? (IOException) ex : new IOException("Could not write "
                    + file.getName(), ex);
            try {
                Files.deleteIfExists(temporary);
            } catch (IOException cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    /**
     * Copies the array without entries whose ID resolves to the identical type object; entries the
     * resolver rejects resolve to null and are always kept.
     */
    private JsonArray withoutType(JsonArray source, Object type) {
        JsonArray result = new JsonArray();
        for (JsonElement element : source) {
            if (this.resolver.resolve(element.getAsString()) != type) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * One isFile:lastModified:length; group per file in NAMES order, so any creation, deletion or
     * edit of a file changes the string.
     */
    private String fingerprint() {
        StringBuilder result = new StringBuilder();
        for (File file : this.files) {
            result.append(file.isFile()).append(':').append(file.lastModified())
                    .append(':').append(file.length()).append(';');
        }
        return result.toString();
    }

    /**
     * Builds a Snapshot from four documents in NAMES order, throwing IllegalArgumentException
     * prefixed with the offending file name. A policy whose document is the same object as the
     * committed one is taken from the active snapshot instead of being rebuilt.
     */
    private Snapshot compile(JsonObject[] json) {
        // Schema versions of all four files are checked first, so a version mismatch is reported
        // before any field error.
        for (int i = 0; i < json.length; i++) {
            try {
                validateVersion(json[i]);
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException(NAMES[i] + ": " + ex.getMessage(), ex);
            }
        }

        final GeneralPolicy general;
        try {
            general = new GeneralPolicy(
                    bool(json[3], "spawnControlToolEnabled", false));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("general.json: " + ex.getMessage(), ex);
        }

        final ItemPolicy items;
        try {
            JsonObject document = json[0];
            // Reuse depends on object identity: reload passes an unchanged slot as the same
            // object, while any re-read or edited document is new and gets recompiled.
            items = this.active != null && document == this.documents[0] ? this.active.items :
                    new ItemPolicy(
                    integer(document, "clearIntervalMinutes", 10, -1, 120),
                    integer(document, "autoClearItemThreshold", -1, -1, Integer.MAX_VALUE),
                    integer(document, "autoClearCheckIntervalSeconds", 30, 5, 600));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("items.json: " + ex.getMessage(), ex);
        }

        final EntityPolicy entities;
        try {
            JsonObject document = json[1];
            JsonObject categories = object(document, "categories");
            JsonObject preserve = object(document, "preserve");
            // The upper bound is Integer.MAX_VALUE / 20, so the interval multiplied by 20 still
            // fits in an int.
            int intervalSeconds = integer(document, "intervalSeconds", 300, 1,
                            Integer.MAX_VALUE / 20);
            // categories, preserve and intervalSeconds are checked even when the cached entity
            // policy is reused, so shape errors in them always fail.
            entities = this.active != null && document == this.documents[1] ? this.active.entities :
                    new EntityPolicy(
                    bool(document, "enabled", false),
                    intervalSeconds,
                    bool(categories, "hostile", true),
                    bool(categories, "passive", false),
                    bool(categories, "ambient", false),
                    bool(categories, "water", false),
                    resolve(document, "include", "entities.json"),
                    resolve(document, "exclude", "entities.json"),
                    bool(preserve, "named", true),
                    bool(preserve, "tamed", true),
                    bool(preserve, "persistent", true),
                    bool(preserve, "bosses", true),
                    notifications(document, intervalSeconds));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("entities.json: " + ex.getMessage(), ex);
        }

        try {
            JsonObject document = json[2];
            // Both lists are resolved again on every rebuild, so their warnings for unknown IDs
            // are logged on each such compile.
            SpawnPolicy spawning = this.active != null && document == this.documents[2] ? this.active.spawning :
                    new SpawnPolicy(
                    bool(document, "enabled", true),
                    resolve(document, "deny", "spawning.json"),
                    resolve(document, "allow", "spawning.json"));
            return new Snapshot(items, entities, spawning, general);
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("spawning.json: " + ex.getMessage(), ex);
        }
    }

    /** Necessary type/shape errors abort the complete authoritative snapshot. */
    private static JsonObject object(JsonObject parent, String key) {
        // A missing key and a non-object value are both rejected; unlike bool and integer there is
        // no fallback.
        JsonElement element = parent.get(key);
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException(key + " must be an object");
        }
        return element.getAsJsonObject();
    }

    /**
     * Absent keys give the fallback, but a present non-boolean value such as the string "true"
     * throws.
     */
    private static boolean bool(JsonObject parent, String key, boolean fallback) {
        JsonElement element = parent.get(key);
        if (element == null) return fallback;
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        throw new IllegalArgumentException(key + " must be a boolean");
    }

    /**
     * Absent keys give the fallback; a present value must be a JSON number written as a plain
     * integer within min and max inclusive. Values such as 5.0 or 1e2, or ones beyond int range,
     * fail parseInt and get the same range message.
     */
    private static int integer(JsonObject parent, String key, int fallback, int min, int max) {
        JsonElement element = parent.get(key);
        if (element == null) return fallback;
        try {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
                throw new NumberFormatException();
            }
            int value = Integer.parseInt(element.getAsString());
            if (value < min || value > max) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(key + " must be an integer from "
                    + min + " to " + max);
        }
    }

    /**
     * Absent keys give the fallback; a present value must be a string that is not blank after
     * trimming, though the untrimmed text is returned.
     */
    private static String string(JsonObject parent, String key, String fallback) {
        JsonElement element = parent.get(key);
        if (element == null) return fallback;
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && !element.getAsString().trim().isEmpty()) {
            return element.getAsString();
        }
        throw new IllegalArgumentException(key + " must be a nonempty string");
    }

    /**
     * Builds the warning schedule for entity clears, limited by intervalSeconds so no warning
     * falls at or beyond the interval length.
     */
    private static NotificationPolicy notifications(JsonObject entities, int intervalSeconds) {
        // Without a notifications object, warnings default to 60, 30 and 10 seconds, each kept
        // only if below the interval. Example: interval 45 gives [30, 10]; interval 10 gives an
        // empty array.
        if (!entities.has("notifications")) {
            int count = 0;
            for (int seconds : new int[] { 60, 30, 10 }) {
                if (seconds < intervalSeconds) count++;
            }
            int[] warnings = new int[count];
            int next = 0;
            for (int seconds : new int[] { 60, 30, 10 }) {
                if (seconds < intervalSeconds) warnings[next++] = seconds;
            }
            return new NotificationPolicy(true, warnings,
                    "&e[ClearLag] Mobs will be cleared in {seconds} seconds.",
                    "&a[ClearLag] Cleared {count} mobs.");
        }
        JsonObject notifications = object(entities, "notifications");
        JsonElement warningElement = notifications.get("warningSeconds");
        if (warningElement == null || !warningElement.isJsonArray()) {
            throw new IllegalArgumentException("notifications.warningSeconds must be an array");
        }
        JsonArray array = warningElement.getAsJsonArray();
        // At most 32 entries; an empty array is allowed and means no warnings.
        if (array.size() > 32) {
            throw new IllegalArgumentException("notifications.warningSeconds allows at most 32 entries");
        }
        int[] warnings = new int[array.size()];
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < array.size(); i++) {
            // Each element is wrapped in a one-key object so integer can enforce the range 1 to
            // intervalSeconds - 1. Example: with interval 300, 299 passes and 300 fails; with
            // interval 1 every entry fails.
            JsonObject single = new JsonObject();
            single.add("seconds", array.get(i));
            warnings[i] = integer(single, "seconds", 0, 1, intervalSeconds - 1);
            if (!seen.add(warnings[i])) {
                throw new IllegalArgumentException("notifications.warningSeconds has a duplicate: "
                        + warnings[i]);
            }
        }
        return new NotificationPolicy(bool(notifications, "enabled", true), warnings,
                string(notifications, "warningMessage",
                        "&e[ClearLag] Mobs will be cleared in {seconds} seconds."),
                string(notifications, "clearedMessage",
                        "&a[ClearLag] Cleared {count} mobs."));
    }

    /**
     * Same filtering as the default branch of notifications, returned as a JSON array for the
     * default documents.
     */
    private static JsonArray defaultWarningSeconds(int intervalSeconds) {
        JsonArray warnings = new JsonArray();
        for (int seconds : new int[] { 60, 30, 10 }) {
            if (seconds < intervalSeconds) warnings.add(new JsonPrimitive(seconds));
        }
        return warnings;
    }

    /**
     * Requires an array of nonblank strings and resolves each ID, returning the types as an
     * unmodifiable set; an unknown ID never fails the whole load.
     */
    private Set<Object> resolve(JsonObject parent, String key, String file) {
        JsonElement element = parent.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IllegalArgumentException(file + ": " + key + " must be an array");
        }
        Set<Object> result = new HashSet<>();
        for (JsonElement value : element.getAsJsonArray()) {
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                    || value.getAsString().trim().isEmpty()) {
                throw new IllegalArgumentException(file + ": " + key + " must contain entity ID strings");
            }
            String id = value.getAsString();
            Object type = this.resolver.resolve(id);
            if (type == null) {
                // Unknown IDs are skipped with a warning instead of failing the load.
                LOG.warning("Unknown, missing, or non-mob entity ID in " + file + ": " + id);
            } else {
                result.add(type);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Builds fresh default documents for all four files in NAMES order; callers receive their own
     * objects.
     */
    private static JsonObject[] defaults(int[] migratedItemSettings) {
        // Item settings arrive as clear interval minutes, item threshold and check seconds.
        int items = migratedItemSettings[0];
        int autoItem = migratedItemSettings[1];
        int check = migratedItemSettings[2];

        JsonObject itemDoc = new JsonObject();
        // The migrated item values are stored without range checks here; compile applies the
        // limits when the snapshot is built.
        itemDoc.addProperty("clearIntervalMinutes", items);
        itemDoc.addProperty("autoClearItemThreshold", autoItem);
        itemDoc.addProperty("autoClearCheckIntervalSeconds", check);

        JsonObject entityDoc = new JsonObject();
        JsonObject categories = new JsonObject();
        JsonObject preserve = new JsonObject();
        entityDoc.addProperty("enabled", false);
        entityDoc.addProperty("intervalSeconds", 300);
        categories.addProperty("hostile", true);
        categories.addProperty("passive", false);
        categories.addProperty("ambient", false);
        categories.addProperty("water", false);
        entityDoc.add("categories", categories);
        entityDoc.add("include", new JsonArray());
        entityDoc.add("exclude", new JsonArray());
        preserve.addProperty("named", true);
        preserve.addProperty("tamed", true);
        preserve.addProperty("persistent", true);
        preserve.addProperty("bosses", true);
        entityDoc.add("preserve", preserve);
        JsonObject notifications = new JsonObject();
        notifications.addProperty("enabled", true);
        // Computed for the default 300-second interval, giving [60, 30, 10]; reload recomputes it
        // from each file's own interval.
        notifications.add("warningSeconds", defaultWarningSeconds(300));
        notifications.addProperty("warningMessage",
                "&e[ClearLag] Mobs will be cleared in {seconds} seconds.");
        notifications.addProperty("clearedMessage",
                "&a[ClearLag] Cleared {count} mobs.");
        entityDoc.add("notifications", notifications);

        JsonObject spawnDoc = new JsonObject();
        spawnDoc.addProperty("enabled", true);
        spawnDoc.add("deny", new JsonArray());
        spawnDoc.add("allow", new JsonArray());

        JsonObject generalDoc = new JsonObject();
        generalDoc.addProperty("spawnControlToolEnabled", false);

        JsonObject[] documents = { itemDoc, entityDoc, spawnDoc, generalDoc };
        // Every default carries schemaVersion 1, so mergeMissing adds it to a file that lacks it.
        for (JsonObject document : documents) {
            document.addProperty("schemaVersion", SCHEMA_VERSION);
        }
        return documents;
    }
}
