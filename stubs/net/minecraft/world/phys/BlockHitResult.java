// Stand-in for Minecraft's block hit result: the hit block besides the point.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public final class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Type type, Vec3 location, BlockPos blockPos) {
        super(type, location);
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
