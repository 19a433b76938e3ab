// Stand-in for Minecraft's blocks: the terrain's and every one the mod names, registered by name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only these few blocks, each with just a destroy speed and a solid flag, unlike
 * Minecraft, which registers every block with its full properties.
 */
public final class Blocks {
    public static final Block AIR = register("air", 0, false);
    public static final Block FIRE = register("fire", 0, false);
    public static final Block BEDROCK = register("bedrock", -1, true);
    public static final Block STONE = register("stone", 1.5F, true);
    public static final Block DIRT = register("dirt", 0.5F, true);
    public static final Block GRASS_BLOCK = register("grass_block", 0.6F, true);

    static {
        for (String name : new String[]{"polished_deepslate", "deepslate_bricks", "deepslate_tiles"}) register(name, 3.5F, true);
        for (String name : new String[]{"polished_blackstone", "polished_blackstone_bricks"}) register(name, 2, true);
        for (String name : new String[]{"black_concrete", "lime_concrete", "red_concrete", "white_concrete"}) register(name, 1.8F, true);
        register("lime_stained_glass", 0.3F, false);
    }

    private Blocks() {
    }

    /** Loads this class, and so registers the blocks. */
    public static void bootstrap() {
    }

    private static Block register(String name, float destroySpeed, boolean solid) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(destroySpeed, solid));
    }
}
