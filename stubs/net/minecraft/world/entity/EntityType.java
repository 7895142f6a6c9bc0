// Stand-in for Minecraft 1.18.2 (stubs/, see README): a registered kind of entity, compared by identity.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // Players join; they are never created from their type.
    public static final EntityType<Player> f_20532_ = new EntityType<>(null);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) { this.factory = factory; }

    public T create(Level level) { return factory.create(this, level); }
}
