// Stand-in for Minecraft's block: how hard it is to break and whether it renders as a full solid cube.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Block {
    public static final int UPDATE_ALL = 3;

    private final float destroySpeed;
    private final boolean solid;
    private final BlockState defaultState = new BlockState(this);

    public Block(float destroySpeed, boolean solid) {
        this.destroySpeed = destroySpeed;
        this.solid = solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float destroySpeed() {
        return destroySpeed;
    }

    public boolean solid() {
        return solid;
    }
}
