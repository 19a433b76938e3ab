// Stand-in for Minecraft's entity type: makes new entities of its kind in a level.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;

public final class EntityType<T extends Entity> {
    private final Function<ServerLevel, T> factory;

    public EntityType(Function<ServerLevel, T> factory) {
        this.factory = factory;
    }

    public T create(ServerLevel level, EntitySpawnReason reason) {
        return factory.apply(level);
    }
}
