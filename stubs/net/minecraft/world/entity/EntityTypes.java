// Stand-in for Minecraft's entity types used by the mod.
package net.minecraft.world.entity;

public final class EntityTypes {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>(Display.BlockDisplay::new);

    private EntityTypes() {
    }
}
