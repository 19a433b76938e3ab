// Stand-in for the loader and the dedicated server: starts the mod through its real start, then runs typed
// lines as one game master on a flat level. Run with fabric or neoforge as its argument; lines:
// "/command", "look YAW PITCH", "wait TICKS"; at the end of input the server stops.
package example;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.deathstar.DeathStarFabric;
import dev.deathstar.DeathStarNeoForge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ExampleHost {
    /** A loader starts each mod once per process; servers come and go after that. */
    private static final Set<String> STARTED = new HashSet<>();
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();

    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player = new ServerPlayer(server.level);
    private final CommandSourceStack source;
    private final boolean fabric;

    public ExampleHost(String loader, int permissionLevel, BiConsumer<String, Boolean> output) {
        fabric = loader.equals("fabric");
        if (!fabric && !loader.equals("neoforge")) throw new IllegalArgumentException("Loader must be fabric or neoforge");
        if (STARTED.add(loader)) {
            if (fabric) {
                new DeathStarFabric().onInitialize();
            } else {
                new DeathStarNeoForge(MOD_BUS);
                MOD_BUS.post(new RegisterEvent());
            }
        }
        player.setPos(0.5, 64, 0.5);
        server.level.players.add(player);
        source = new CommandSourceStack(player, server.level, permissionLevel, output);
        if (fabric) {
            CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        } else {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        }
    }

    /** Runs a command, without its slash, as the player. */
    public int command(String command) throws CommandSyntaxException {
        return server.dispatcher.execute(command, source);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            if (fabric) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            else NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    /**
     * A real server also shuts its levels down after the stopping event; here nothing else
     * happens, so whatever the mod leaves in the level can still be counted.
     */
    public void stop() {
        if (fabric) ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        else NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public long displays() {
        return server.level.entities.stream().filter(entity -> entity instanceof Display.BlockDisplay).count();
    }

    /** Generated terrain blocks that are now air. */
    public long carved() {
        return server.level.changed.entrySet().stream()
                .filter(entry -> entry.getValue().isAir() && !ServerLevel.generated(entry.getKey().y()).isAir()).count();
    }

    public long fires() {
        return server.level.changed.values().stream().filter(state -> state == Blocks.FIRE.defaultBlockState()).count();
    }

    public int tickets() {
        return server.level.getChunkSource().tickets.size();
    }

    public String status() {
        return "time " + server.level.getGameTime() + ", displays " + displays() + ", carved " + carved() + ", fire " + fires()
                + ", explosions " + server.level.explosions + ", tickets " + tickets();
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(args.length > 0 ? args[0] : "fabric", 2,
                (text, success) -> System.out.println(success ? text : "FAILED: " + text));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            try {
                if (line.startsWith("/")) {
                    host.command(line.substring(1));
                } else if (words[0].equals("look") && words.length == 3) {
                    host.player.setRot(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                } else if (words[0].equals("wait") && words.length == 2) {
                    host.tick(Integer.parseInt(words[1]));
                    System.out.println(host.status());
                } else if (!line.isBlank()) {
                    System.out.println("FAILED: not understood: " + line);
                }
            } catch (CommandSyntaxException e) {
                System.out.println("FAILED: " + e.getMessage());
            }
        }
        host.stop();
        System.out.println(host.status());
    }
}
