// Stand-in for Minecraft's sound categories used by the mod.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE
}
