/*
 * Drives the whole mod end to end. start builds an ExampleServer on the temp folder, and the tests
 * write JSON under config/clearlag, tick the server, post Forge events and run commands through
 * the dispatcher. Results are read from four places: the player list's broadcasts, each source's
 * successes and failures, each player's messages, and the SEVERE records captured from the
 * ClearLag logger. release closes the host so one test's mod instance does not answer the next
 * test's events. The tick counts assume 1200 ticks to a minute.
 */
package com.pellavo.clearlag;

import static com.pellavo.clearlag.ExampleServer.COW;
import static com.pellavo.clearlag.ExampleServer.ITEM;
import static com.pellavo.clearlag.ExampleServer.WITHER;
import static com.pellavo.clearlag.ExampleServer.WOLF;
import static com.pellavo.clearlag.ExampleServer.ZOMBIE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, through ClearLag started in the stand-in server as ExampleServer starts it. */
class ClearLagTest {
    private static final String TOOL_ON = "{\"spawnControlToolEnabled\": true}";
    private static final String DENY_ZOMBIE = "{\"deny\": [\"minecraft:zombie\"]}";

    @TempDir
    Path dir;
    /**
     * Loggers are shared by name, so this handler sees what is logged to ClearLag from anywhere in
     * the JVM; the tests expect the mod's load errors there.
     */
    private final Logger logger = Logger.getLogger("ClearLag");
    private final List<String> severe = new ArrayList<>();
    /**
     * Keeps only records at exactly SEVERE, so warnings and info lines never reach the severe
     * list.
     */
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) { if (record.getLevel() == Level.SEVERE) severe.add(record.getMessage()); }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private int edits;
    private ExampleServer host;
    private List<String> said;

    @BeforeEach
    void listen() { logger.addHandler(capture); }

    @AfterEach
    void release() {
        logger.removeHandler(capture);
        // Closing unregisters the mod from the global event bus, so its handlers cannot answer
        // events of later tests; a test that never started has nothing to close.
        if (host != null) host.close();
    }

    private void start() {
        if (host != null) host.close();
        host = new ExampleServer(dir);
        // This is a reference to the player list's own broadcast list, so broadcasts made after
        // this line still show up in said.
        said = host.server.m_6846_().broadcasts;
    }

    /**
     * The path is config/clearlag of the game dir, where the mod keeps its files;
     * ClearLagConfigTest uses clearlag/ because it builds the config itself.
     */
    private Path file(String name) { return dir.resolve("config/clearlag/" + name); }

    private void write(String name, String json) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), json);
        // A time of its own, so that a reload sees every edit even within one millisecond.
        Files.setLastModifiedTime(file(name), FileTime.fromMillis(System.currentTimeMillis() + 1000L * ++edits));
    }

    /**
     * The entity is added through addFreshEntity, the path spawn control can refuse, and it is
     * returned whether or not it was added.
     */
    private <T extends Entity> T spawn(EntityType<T> type) {
        T entity = type.create(host.overworld);
        host.overworld.addFreshEntity(entity);
        return entity;
    }

    private int run(CommandSourceStack source, String command) throws CommandSyntaxException {
        return host.dispatcher.execute(command, source);
    }

    /**
     * A denied type fails both the CheckSpawn event and addFreshEntity, but loadEntity still
     * succeeds.
     */
    private static void assertZombiesDeniedUnlessFromDisk(ServerLevel level) {
        LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(ZOMBIE.create(level), level);
        MinecraftForge.EVENT_BUS.post(check);
        assertEquals(Event.Result.DENY, check.getResult());
        assertFalse(level.addFreshEntity(ZOMBIE.create(level)));
        assertTrue(level.loadEntity(ZOMBIE.create(level)));
    }

    private static <T> T last(List<T> list) { return list.get(list.size() - 1); }

    @Test
    void startWritesTheDefaultsLoadsTheFilesAndGoesOnPastABrokenOne() throws Exception {
        // spawning.json is written before start so the deny list is in force from the first load.
        write("spawning.json", DENY_ZOMBIE);
        start();
        for (String name : List.of("items.json", "entities.json", "spawning.json", "general.json")) {
            assertTrue(Files.isRegularFile(file(name)), name);
        }
        JsonObject items = JsonParser.parseString(Files.readString(file("items.json"))).getAsJsonObject();
        assertEquals(List.of(10, -1, 30), Stream.of("clearIntervalMinutes", "autoClearItemThreshold",
                "autoClearCheckIntervalSeconds").map(key -> items.get(key).getAsInt()).toList());
        assertFalse(host.overworld.spawnNaturally(ZOMBIE.create(host.overworld)));
        assertEquals(List.of(), severe);

        host.stop();
        // The broken items.json is met at the second start: one SEVERE line names the file, and
        // the start goes on.
        write("items.json", "{ broken");
        start();
        assertEquals(1, severe.size());
        assertTrue(severe.get(0).startsWith("items.json: "), severe.get(0));
        // A source with no player and level 4 is let through, yet reload returns 0 while
        // items.json stays broken.
        assertEquals(0, run(new CommandSourceStack(null, 4), "clearlag reload"));
    }

    @Test
    void reloadRepliesWithTheResultToOpsOnly() throws Exception {
        start();
        CommandSourceStack op = new CommandSourceStack(host.join(2), 2);
        assertEquals(1, run(op, "clearlag reload"));
        assertEquals(List.of("ClearLag configuration reloaded."), op.successes);

        // A string where an integer is needed fails the reload, and the reply names the file and
        // the field.
        write("entities.json", "{\"intervalSeconds\": \"soon\"}");
        assertEquals(0, run(op, "clearlag reload"));
        assertTrue(op.failures.get(0).startsWith(
                "ClearLag configuration reload failed: entities.json: intervalSeconds must be an integer"), op.failures.get(0));

        CommandSourceStack player = new CommandSourceStack(host.join(1), 1);
        // At level 1 the command is hidden, so the dispatcher throws as it would for an unknown
        // command.
        assertThrows(CommandSyntaxException.class, () -> run(player, "clearlag reload"));
    }

    @Test
    void manualEntityClearIsDeprecatedAndRemovesNothing() throws Exception {
        start();
        Monster zombie = spawn(ZOMBIE);
        CommandSourceStack op = new CommandSourceStack(host.join(4), 4);
        assertEquals(0, run(op, "clearlag clear entities"));
        assertEquals(0, run(op, "clearlag entities clear"));
        assertEquals(2, op.failures.size());
        assertTrue(op.failures.stream().allMatch(reply -> reply.startsWith("Manual entity cleanup is deprecated")));
        assertTrue(zombie.m_6084_());
    }

    @Test
    void spawningToolIsGivenOnlyWhenEnabledAndThereIsRoom() throws Exception {
        start();
        ServerPlayer player = host.join(2);
        CommandSourceStack op = new CommandSourceStack(player, 2);
        assertEquals(0, run(op, "clearlag spawning tool"));
        // general.json leaves the tool off by default, so the first request is refused.
        assertEquals(List.of("The ClearLag spawn tool is disabled in general.json."), op.failures);

        write("general.json", TOOL_ON);
        run(op, "clearlag reload");
        assertEquals(1, run(op, "clearlag spawning tool"));
        ItemStack tool = player.m_150109_().getSelected();
        assertTrue(tool.m_150930_(Items.f_42585_) && tool.m_41783_().m_128471_("clearlagSpawnTool"));

        while (player.m_150109_().m_36062_() >= 0) player.m_150109_().m_36054_(new ItemStack(Items.f_42585_));
        assertEquals(0, run(op, "clearlag spawning tool"));
        assertEquals("Inventory full; no ClearLag tool was given.", last(op.failures));
    }

    @Test
    void spawnToolTogglesTheTargetTypeOncePerClick() throws Exception {
        write("general.json", TOOL_ON);
        start();
        ServerPlayer op = host.join(2);
        run(new CommandSourceStack(op, 2), "clearlag spawning tool");
        Monster zombie = spawn(ZOMBIE);

        PlayerInteractEvent.EntityInteractSpecific click = new PlayerInteractEvent.EntityInteractSpecific(op, zombie);
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
        // The other event of the same click, then a repeat on the next tick: both are dropped.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, zombie));
        host.tick(1);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, zombie));
        // Three events make one toggle: only the first produces a message and writes the id to
        // spawning.json.
        assertEquals(List.of("[ClearLag] Disabled future spawning for minecraft:zombie."), op.messages);
        assertTrue(Files.readString(file("spawning.json")).contains("\"minecraft:zombie\""));
        assertFalse(host.overworld.spawnNaturally(ZOMBIE.create(host.overworld)));

        // Logging out forgets the player's last target, so the same zombie clicked right after
        // counts as a new click and turns spawning back on.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(op));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, zombie));
        assertEquals("[ClearLag] Enabled future spawning for minecraft:zombie.", last(op.messages));

        // A dropped item is not a living mob, so the tool answers with a hint.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, spawn(ITEM)));
        assertEquals("[ClearLag] Target a living mob with a registered entity ID.", last(op.messages));

        ServerPlayer guest = host.join(1);
        // A level-1 player holding a tool made by SpawnControlTool.create is refused.
        guest.m_150109_().m_36054_(SpawnControlTool.create());
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(guest, zombie));
        assertEquals(List.of("[ClearLag] You do not have permission to use this tool."), guest.messages);
    }

    @Test
    void spawnControlDeniesConfiguredTypesButNotFromDiskPlayersOrAllowed() throws Exception {
        // Cow is in both lists and allow wins; player is denied, yet players are still added.
        write("spawning.json", "{\"deny\": [\"minecraft:zombie\", \"minecraft:cow\", \"minecraft:player\"],"
                + " \"allow\": [\"minecraft:cow\"]}");
        start();
        ServerLevel level = host.overworld;
        assertZombiesDeniedUnlessFromDisk(level);
        assertTrue(level.addFreshEntity(new ServerPlayer(level, 0)));
        assertTrue(level.spawnNaturally(COW.create(level)));

        write("spawning.json", "{\"enabled\": false, \"deny\": [\"minecraft:zombie\"], \"allow\": []}");
        run(new CommandSourceStack(null, 4), "clearlag reload");
        assertTrue(level.spawnNaturally(ZOMBIE.create(level)));
    }

    @Test
    void periodicItemClearWarnsThenClearsItemsOfEveryLevel() throws Exception {
        // With a 6-minute interval, warnings come at tick 1200 (5 minutes left) and tick 6000 (1
        // minute left), and the clear lands at tick 7200.
        write("items.json", "{\"clearIntervalMinutes\": 6}");
        start();
        // A second level shows that the clear reaches items outside the overworld.
        ServerLevel nether = host.server.createLevel("minecraft:the_nether");
        ItemEntity dropped = spawn(ITEM);
        ItemEntity elsewhere = ITEM.create(nether);
        nether.addFreshEntity(elsewhere);
        Monster zombie = spawn(ZOMBIE);

        host.tick(1199);
        assertEquals(List.of(), said);
        host.tick(1);
        assertEquals(List.of("\u00A76[ClearLag] Warning: Items will be cleared in 5 minutes!"), said);
        host.tick(4800);
        assertEquals("\u00A7c[ClearLag] Final Warning: Items will be cleared in 1 minute!", last(said));
        host.tick(1199);
        assertTrue(dropped.m_6084_());
        host.tick(1);
        assertEquals("\u00A74[ClearLag] All dropped items have been removed!", last(said));
        assertFalse(dropped.m_6084_() || elsewhere.m_6084_());
        assertTrue(zombie.m_6084_());

        // -1 turns the periodic clear off; after 60 ticks the running mod has the edit, and 12000
        // more ticks bring no clear and no new broadcast.
        write("items.json", "{\"clearIntervalMinutes\": -1}");
        host.tick(60);
        ItemEntity kept = spawn(ITEM);
        host.tick(12000);
        assertTrue(kept.m_6084_());
        assertEquals(3, said.size());
    }

    @Test
    void itemThresholdWarnsThenClearsOnlyIfStillAbove() throws Exception {
        // The threshold of 2 is checked every 5 seconds, that is every 100 ticks, and three items
        // are one over.
        write("items.json", "{\"autoClearItemThreshold\": 2, \"autoClearCheckIntervalSeconds\": 5}");
        start();
        for (int i = 0; i < 3; i++) spawn(ITEM);
        host.tick(100);
        assertEquals(List.of("\u00A7c[ClearLag] Warning: Too many dropped items (3)! Auto-clear in 10 seconds!"), said);
        host.tick(198);
        assertEquals(1, said.size());
        // The delay ends on tick 299, when the auto-clear message and the removal message are
        // broadcast together.
        host.tick(1);
        assertEquals(List.of("\u00A74[ClearLag] Auto-clearing dropped items...",
                "\u00A74[ClearLag] All dropped items have been removed!"), said.subList(1, 3));

        List<ItemEntity> items = List.of(spawn(ITEM), spawn(ITEM), spawn(ITEM));
        // Tick 300 is the next check and sees three items again, so a fourth message, the new
        // warning, follows.
        host.tick(1);
        assertEquals(4, said.size());
        items.get(0).m_146870_();
        items.get(1).m_146870_();
        // Calling that on two of the three items brings the count under the threshold, so at the
        // end of the delay the clear is cancelled and the third item stays.
        host.tick(199);
        assertEquals("\u00A7a[ClearLag] Auto-clear cancelled, item count dropped below threshold.", last(said));
        assertTrue(items.get(2).m_6084_());
    }

    @Test
    void entityCleanupFollowsCategoriesIncludeExcludeAndPreserve() throws Exception {
        // Cleanup runs every 20 seconds (400 ticks) with a warning 10 seconds before; cow is both
        // included and excluded and stays, so exclude wins.
        write("entities.json", "{\"enabled\": true, \"intervalSeconds\": 20, \"include\": [\"minecraft:cow\","
                + " \"minecraft:wolf\", \"minecraft:wither\", \"minecraft:player\"], \"exclude\": [\"minecraft:cow\"]}");
        start();
        Monster zombie = spawn(ZOMBIE);
        Monster named = spawn(ZOMBIE);
        named.setCustomName(new TextComponent("Bob"));
        Monster persistent = spawn(ZOMBIE);
        persistent.setPersistenceRequired();
        TamableAnimal wolf = spawn(WOLF);
        TamableAnimal tamed = spawn(WOLF);
        tamed.setTame(true);
        // The kept entities are a named zombie, a persistent zombie, a tamed wolf, the excluded
        // cow, the wither, a player and an item; only the plain zombie and the untamed wolf go,
        // hence 2.
        List<Entity> kept = List.of(named, persistent, tamed, spawn(COW), spawn(WITHER), host.join(0), spawn(ITEM));

        host.tick(200);
        assertEquals(List.of("\u00A7e[ClearLag] Mobs will be cleared in 10 seconds."), said);
        host.tick(200);
        assertEquals("\u00A7a[ClearLag] Cleared 2 mobs.", last(said));
        assertFalse(zombie.m_6084_() || wolf.m_6084_());
        assertTrue(kept.stream().allMatch(Entity::m_6084_));
    }

    @Test
    void editsApplyWhileRunningAndABrokenEditKeepsThePolicy() throws Exception {
        start();
        write("items.json", "{\"clearIntervalMinutes\": 1}");
        // Sixty ticks give the running mod time to take the edit, then one minute clears the item.
        host.tick(60);
        ItemEntity first = spawn(ITEM);
        host.tick(1200);
        assertFalse(first.m_6084_());

        // A broken edit is logged once as SEVERE with the file name, and the 1-minute policy still
        // clears the next item.
        write("items.json", "{");
        host.tick(180);
        assertEquals(1, severe.size());
        assertTrue(severe.get(0).startsWith("Configuration reload failed: items.json: "), severe.get(0));
        ItemEntity second = spawn(ITEM);
        host.tick(1200);
        assertFalse(second.m_6084_());
    }

    @Test
    void reloadOfOtherSettingsKeepsTheItemSchedule() throws Exception {
        write("items.json", "{\"clearIntervalMinutes\": 1}");
        start();
        ItemEntity item = spawn(ITEM);
        host.tick(600);
        write("spawning.json", DENY_ZOMBIE);
        // This is tick 1200 from start: the spawning edit did not restart the 1-minute item clock,
        // which would have pushed the clear to tick 1800.
        host.tick(600);
        assertFalse(item.m_6084_());
    }

    @Test
    void afterServerStopTheHandlersDoNothing() throws Exception {
        write("items.json", "{\"clearIntervalMinutes\": 1}");
        write("spawning.json", DENY_ZOMBIE);
        write("general.json", TOOL_ON);
        start();
        ServerPlayer op = host.join(2);
        run(new CommandSourceStack(op, 2), "clearlag spawning tool");
        // After stop nothing acts: zombies spawn, the tool click is not cancelled, and no clear or
        // broadcast happens.
        host.stop();

        ItemEntity item = spawn(ITEM);
        Monster zombie = ZOMBIE.create(host.overworld);
        assertTrue(host.overworld.spawnNaturally(zombie));
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, zombie)));
        host.tick(1200);
        assertTrue(item.m_6084_());
        assertEquals(List.of(), said);
    }

    @Test
    void spawnControlHandlerDeniesTheConfiguredType() throws Exception {
        write("spawning.json", DENY_ZOMBIE);
        start();
        // The handler is built on the mod's own config, which already holds the zombie deny list.
        SpawnControlHandler handler = new SpawnControlHandler(host.mod.config);
        // With ClearLag stopped, whatever is denied below is the handler's doing.
        host.stop();
        MinecraftForge.EVENT_BUS.register(handler);
        try {
            assertZombiesDeniedUnlessFromDisk(host.overworld);
            assertTrue(host.overworld.spawnNaturally(COW.create(host.overworld)));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(handler);
        }
    }
}
