/*
 * Wires DeathStar into Fabric at mod start-up by registering a ticket type, handing it to
 * DeathStar, and hooking command registration, the end-of-server-tick update and server-stopping
 * shutdown to Fabric's events.
 */
package dev.deathstar;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;

public final class DeathStarFabric implements ModInitializer {
    @Override public void onInitialize() {
        // The ticket type is registered before init so that the supplier passed on the next line
        // always returns an already-registered instance.
        TicketType ticket = Registry.register(BuiltInRegistries.TICKET_TYPE, Identifier.fromNamespaceAndPath("deathstar", "station"), new TicketType(0, 6));
        DeathStar.init(() -> ticket);
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> DeathStar.registerCommands(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(DeathStar::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(DeathStar::stop);
    }
}
