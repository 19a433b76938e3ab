// Stand-in for Minecraft's block and sky light override of a display.
package net.minecraft.util;

public record Brightness(int block, int sky) {
}
