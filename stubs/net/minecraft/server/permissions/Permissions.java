// Stand-in for Minecraft's permission constants, as operator levels.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final int COMMANDS_GAMEMASTER = 2;

    private Permissions() {
    }
}
