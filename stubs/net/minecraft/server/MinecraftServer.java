// Stand-in for Minecraft's server: one level, the command dispatcher, and a tick that advances game time.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;

public final class MinecraftServer {
    public final ServerLevel level = new ServerLevel();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public void tick() {
        level.tick();
    }
}
