/*
 * Entry point that registers the station chunk ticket type and forwards command registration,
 * post-tick and server-stopping events to DeathStar. The ticket holder is handed over as a
 * supplier, so DeathStar resolves the ticket type only when it needs it, after registration.
 */
package dev.deathstar;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.TicketType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("deathstar")
public final class DeathStarNeoForge {

    private static final DeferredRegister<TicketType> TICKETS =
            DeferredRegister.create(BuiltInRegistries.TICKET_TYPE, "deathstar");

    public DeathStarNeoForge(IEventBus modBus) {
        DeferredHolder<TicketType, TicketType> ticket = TICKETS.register("station",
                () -> new TicketType(0L, 6));
        TICKETS.register(modBus);
        // Must come before any command can summon a station, because Station reads this supplier.
        DeathStar.init(ticket);
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> DeathStar.registerCommands(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> DeathStar.tick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> DeathStar.stop(event.getServer()));
    }
}
