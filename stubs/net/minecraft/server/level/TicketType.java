// Stand-in for Minecraft's chunk ticket type: timeout in ticks and flags; compared by identity.
package net.minecraft.server.level;

public final class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }
}
