/*
 * Starts the mod the NeoForge way and runs one full shot: summon, aim, 20 ticks of turning, fire,
 * then 61 ticks to impact. It checks that the chunk ticket in use has the very ticket type
 * registered as deathstar:station, that one explosion happens, and that stopping the server leaves
 * no displays or tickets.
 */
package dev.deathstar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ExampleHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (see the Surefire setup), where only NeoForge starts the mod. */
final class DeathStarNeoForgeTest {

    @Test
    void neoForgeStartRunsTheShotWithItsRegisteredTicketType() throws CommandSyntaxException {
        ExampleHost host = new ExampleHost("neoforge", 2, (text, success) -> { });
        ServerLevel level = host.server.level;
        assertEquals(1, host.command("deathstar summon"));
        host.player.setRot(0, 60);
        assertEquals(1, host.command("deathstar aim"));
        host.tick(20);
        assertEquals(1, host.command("deathstar fire"));
        // Index 0 is the ticket summon added, the first one in the list.
        assertSame(BuiltInRegistries.TICKET_TYPE.getValue(Identifier.fromNamespaceAndPath("deathstar", "station")),
                level.getChunkSource().tickets.get(0).type());
        host.tick(61);
        assertEquals(1, level.explosions);
        host.stop();
        assertEquals(0, host.displays());
        assertEquals(0, host.tickets());
    }
}
