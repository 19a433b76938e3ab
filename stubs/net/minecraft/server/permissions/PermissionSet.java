// Stand-in for Minecraft's permission check of a command source.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(int permission);
}
