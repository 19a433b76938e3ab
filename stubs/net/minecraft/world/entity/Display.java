// Stand-in for Minecraft's display entities: what a block display shows and how it is placed.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.level.block.state.BlockState;

/**
 * These setters only store private fields, unlike Minecraft, which writes each value into synced
 * entity data that watching clients receive.
 */
public abstract class Display extends Entity {
    private float viewRange = 1;
    private Brightness brightnessOverride;
    private Transformation transformation;
    private int interpolationDuration;
    private int interpolationDelay;

    protected Display(ServerLevel level) {
        super(level);
    }

    public void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    public void setBrightnessOverride(Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setTransformationInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
    }

    public void setTransformationInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    public static final class BlockDisplay extends Display {
        private BlockState blockState;

        public BlockDisplay(ServerLevel level) {
            super(level);
        }

        public void setBlockState(BlockState blockState) {
            this.blockState = blockState;
        }
    }
}
