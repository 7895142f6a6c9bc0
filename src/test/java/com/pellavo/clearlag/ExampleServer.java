/*
 * Hosts ClearLag in a small server, both for the tests and for manual runs from main. Class
 * initialisation registers five entity types and the player type under their ids. Construction
 * sets the game dir, constructs ClearLag, then posts the server-start and command-registration
 * events. Callers drive it with join, tick and stop, and close takes the mod off the global event
 * bus.
 */
package com.pellavo.clearlag;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Runs ClearLag in the stand-in server of stubs/, doing what Forge and the server would:
 * {@code ExampleServer <game dir> <ticks> [command ...]}. The tests start the mod the same way.
 */
public final class ExampleServer implements AutoCloseable {
    /**
     * These are created and registered when the class initialises, on first use of any of them.
     */
    static final EntityType<Monster> ZOMBIE = register("minecraft:zombie", new EntityType<>(Monster::new));
    static final EntityType<Animal> COW = register("minecraft:cow", new EntityType<>(Animal::new));
    static final EntityType<TamableAnimal> WOLF = register("minecraft:wolf", new EntityType<>(TamableAnimal::new));
    static final EntityType<WitherBoss> WITHER = register("minecraft:wither", new EntityType<>(WitherBoss::new));
    static final EntityType<ItemEntity> ITEM = register("minecraft:item", new EntityType<>(ItemEntity::new));

    static {
        // The player type gets an id too, so configs can name minecraft:player.
        register("minecraft:player", EntityType.f_20532_);
    }

    final ClearLag mod;
    final MinecraftServer server = new MinecraftServer();
    /**
     * Field initialisers run before the constructor body, so the server and overworld exist when
     * the start event is posted.
     */
    final ServerLevel overworld = server.createLevel("minecraft:overworld");
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    ExampleServer(Path gameDir) {
        // The game dir is set before the mod is made; the tests find its files under
        // config/clearlag of this dir.
        FMLPaths.setGameDir(gameDir);
        // Forge constructs the @Mod class, which registers itself on the event bus.
        mod = new ClearLag();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private static <T extends EntityType<?>> T register(String id, T type) {
        ForgeRegistries.ENTITIES.register(new ResourceLocation(id), type);
        return type;
    }

    ServerPlayer join(int permissionLevel) {
        ServerPlayer player = new ServerPlayer(overworld, permissionLevel);
        overworld.addFreshEntity(player);
        return player;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /**
     * stop only posts the stop event; the mod stays registered until close, which is how tests
     * check that handlers go quiet after stop.
     */
    void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void close() {
        // ClearLag registered itself on the static, JVM-wide bus; without this a later server's
        // events would reach this instance too.
        MinecraftForge.EVENT_BUS.unregister(mod);
    }

    private int count(Class<? extends Entity> kind) {
        int count = 0;
        for (Entity entity : overworld.m_8583_()) if (kind.isInstance(entity)) count++;
        return count;
    }

    public static void main(String[] args) {
        // At least a game dir and a tick count are needed; otherwise the program exits with code
        // 2.
        if (args.length < 2) {
            System.err.println("usage: ExampleServer <game dir> <ticks> [command ...]");
            System.exit(2);
        }
        try (ExampleServer host = new ExampleServer(Path.of(args[0]))) {
            System.out.println("Config: " + FMLPaths.CONFIGDIR.get().resolve("clearlag"));
            for (int i = 0; i < 2; i++) {
                System.out.println("zombie spawned: " + host.overworld.spawnNaturally(ZOMBIE.create(host.overworld)));
            }
            System.out.println("cow spawned: " + host.overworld.spawnNaturally(COW.create(host.overworld)));
            for (int i = 0; i < 3; i++) host.overworld.addFreshEntity(ITEM.create(host.overworld));
            CommandSourceStack op = new CommandSourceStack(host.join(4), 4);
            // Arguments from the third on are commands, each run from a level-4 player; a refused
            // or unknown one is printed and the run goes on.
            for (int i = 2; i < args.length; i++) {
                System.out.println("> /" + args[i]);
                try {
                    System.out.println("returned " + host.dispatcher.execute(args[i], op));
                } catch (CommandSyntaxException ex) {
                    System.out.println(ex.getMessage());
                }
            }
            System.out.println("Dropped items: " + host.count(ItemEntity.class) + "; ticking " + args[1] + " times");
            // args[1] is parsed only here, after the commands, so a tick count that is not an
            // integer throws after they have run.
            host.tick(Integer.parseInt(args[1]));
            System.out.println("Dropped items: " + host.count(ItemEntity.class) + "; mobs: " + host.count(Mob.class));
            host.stop();
        }
    }
}
