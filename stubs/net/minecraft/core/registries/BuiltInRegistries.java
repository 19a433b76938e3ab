// Stand-in for Minecraft's built-in registries used by the mod.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<TicketType> TICKET_TYPE = new Registry<>();

    static {
        // The blocks register themselves when Blocks is loaded.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
