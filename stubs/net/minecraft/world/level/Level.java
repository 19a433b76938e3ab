// Stand-in for Minecraft's level base class.
package net.minecraft.world.level;

public abstract class Level {
    public enum ExplosionInteraction { TNT }
}
