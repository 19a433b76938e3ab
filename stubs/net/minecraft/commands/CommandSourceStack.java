// Stand-in for Minecraft's command source: who runs a command, where, with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public final class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final int permissionLevel;
    /** Receives each feedback text and whether it reports success. */
    private final BiConsumer<String, Boolean> output;

    public CommandSourceStack(ServerPlayer player, ServerLevel level, int permissionLevel, BiConsumer<String, Boolean> output) {
        this.player = player;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public PermissionSet permissions() {
        return required -> permissionLevel >= required;
    }

    /**
     * broadcastToOps is ignored; in Minecraft, true also relays the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get().getString(), true);
    }

    public void sendFailure(Component message) {
        output.accept(message.getString(), false);
    }
}
