// Stand-in for Minecraft's block state: a block with no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Negative for blocks that cannot be broken. */
    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.destroySpeed();
    }

    public boolean isSolidRender() {
        return block.solid();
    }
}
