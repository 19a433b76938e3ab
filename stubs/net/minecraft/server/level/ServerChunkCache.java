// Stand-in for Minecraft's chunk source: the chunk tickets that keep chunks loaded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public final class ServerChunkCache {
    public record Ticket(TicketType type, ChunkPos chunk, int radius) {
    }

    public final List<Ticket> tickets = new ArrayList<>();

    public void addTicketWithRadius(TicketType type, ChunkPos chunk, int radius) {
        // Duplicates stack and never expire here; Minecraft merges them and times them out.
        tickets.add(new Ticket(type, chunk, radius));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos chunk, int radius) {
        tickets.remove(new Ticket(type, chunk, radius));
    }
}
