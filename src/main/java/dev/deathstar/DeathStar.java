/*
 * Runs one block-display "station" per dimension that players with gamemaster permission summon,
 * aim and fire with commands. The station then plays a timed shot that ends by blasting a crater
 * at the target. The command handlers share the STATIONS map: summon adds a Station, aim sets its
 * target and orientation, fire starts its shot counter, and remove tears it down. The server tick
 * advances each active shot through a 60-tick charge, an impact tick that draws the beam and digs
 * the crater, and 30 ticks of smoke. When the shot ends, its effect entities and extra chunk
 * tickets are released. init must run before any Station is built, because every chunk ticket
 * comes from its supplier.
 */
package dev.deathstar;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DeathStar {

    /**
     * Added to every display entity a station spawns.
     */
    public static final String TAG = "deathstar.transient";
    /**
     * Holds at most one station per level; summon refuses a second one, and stop empties the map.
     */
    private static final Map<ServerLevel, Station> STATIONS = new HashMap<>();
    /**
     * The shot counter value at which the beam hits; a whole shot lasts CHARGE_TICKS + BEAM_TICKS
     * = 90 ticks.
     */
    private static final int CHARGE_TICKS = 60;
    private static final int BEAM_TICKS = 30;

    /**
     * Read at each ticket add and remove, so it must be set by init before the first Station is
     * constructed.
     */
    private static Supplier<TicketType> ticket;

    private DeathStar() {
    }

    public static void init(Supplier<TicketType> loadTicket) {
        ticket = loadTicket;
    }

    /**
     * Each subcommand returns 1 through ok on success and 0 through fail on refusal.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deathstar")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("summon").executes(c -> summon(c.getSource())))
                .then(Commands.literal("aim").executes(c -> aim(c.getSource())))
                .then(Commands.literal("fire").executes(c -> fire(c.getSource())))
                .then(Commands.literal("remove").executes(c -> remove(c.getSource())))
        );
    }

    /**
     * Loops over a snapshot of the stations, so changes to the map during the pass do not disturb
     * the loop.
     */
    public static void tick(MinecraftServer server) {
        for (Station station : List.copyOf(STATIONS.values())) {
            station.tick();
        }
    }

    /**
     * Discards every station's entities and drops its chunk tickets before forgetting it.
     */
    public static void stop(MinecraftServer server) {
        STATIONS.values().forEach(Station::destroy);
        STATIONS.clear();
    }

    private static int summon(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        if (STATIONS.containsKey(level)) return fail(source, "A station already exists here. Use /deathstar remove first.");

        // Only the horizontal part of the look direction is kept; when looking straight up or down
        // that part is near zero, so +Z is used instead.
        Vec3 forward = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z).normalize();
        if (forward.lengthSqr() < 0.01) forward = new Vec3(0, 0, 1);
        // The hull center sits 48 blocks ahead of the player and 112 blocks above them.
        Vec3 center = player.position().add(forward.scale(48)).add(0, 112, 0);
        // The new station starts out facing the player's feet.
        Station station = new Station(level, center, player.position());
        STATIONS.put(level, station);
        return ok(source, "Death Star summoned. Look at a block and use /deathstar aim.");
    }

    /**
     * Refused while a shot runs (shotTick >= 0), since changing target or orientation mid-shot
     * would move the emitter and beam.
     */
    private static int aim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Station station = STATIONS.get(source.getLevel());
        if (station == null) return fail(source, "Summon a Death Star first.");
        if (station.shotTick >= 0) return fail(source, "Wait until the current shot finishes.");

        Vec3 start = player.getEyePosition();

        /* Stop the ray at the first unloaded chunk so the clip only
         * covers loaded terrain. */
        Vec3 end = start;
        for (int distance = 1; distance <= 256; distance++) {
            Vec3 candidate = start.add(player.getLookAngle().scale(distance));
            if (!station.level.hasChunkAt(BlockPos.containing(candidate))) break;
            end = candidate;
        }

        // If even the first step was unloaded, end equals start and the clip cannot hit a block,
        // so the command fails below.
        BlockHitResult hit = station.level.clip(new ClipContext(
                start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return fail(source, "Look at a loaded block within 256 blocks.");
        if (hit.getLocation().distanceTo(station.center) < 52.0) return fail(source, "Target must be outside the station (at least 52 blocks from its center).");

        station.target = hit.getLocation();
        station.orientation = facing(station.target.subtract(station.center));
        station.pose();
        // Twenty ticks matches the interpolation length pose uses, so fire is blocked until the
        // turn has finished.
        station.readyAt = station.level.getGameTime() + 20;
        return ok(source, "Target locked: " + hit.getBlockPos().toShortString());
    }

    private static int fire(CommandSourceStack source) {
        Station station = STATIONS.get(source.getLevel());
        if (station == null) return fail(source, "Summon a Death Star first.");
        if (station.target == null) return fail(source, "Choose a target with /deathstar aim first.");
        if (station.shotTick >= 0 || station.level.getGameTime() < station.readyAt) return fail(source, "Station is turning or already firing.");

        /* Every sample point across the impact area must lie in a loaded chunk. */
        BlockPos target = BlockPos.containing(station.target);
        // Offsets -24..24 in steps of 8 give a 7 by 7 grid of 49 probes at the target's height.
        for (int x = -24; x <= 24; x += 8) {
            for (int z = -24; z <= 24; z += 8) {
                if (!station.level.hasChunkAt(target.offset(x, 0, z))) {
                    return fail(source, "Move closer to the target so the impact area is loaded.");
                }
            }
        }
        // Tickets are taken before the counter starts, so the area stays loaded for the whole
        // 90-tick shot.
        station.holdImpactChunks();
        station.shotTick = 0;
        return ok(source, "Superlaser charging...");
    }

    private static int remove(CommandSourceStack source) {
        Station station = STATIONS.remove(source.getLevel());
        if (station == null) return fail(source, "No Death Star in this dimension.");
        station.destroy();
        return ok(source, "Death Star removed; pending shot cancelled.");
    }

    private static int ok(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }

    /**
     * Gives the shortest rotation that turns local +Z onto the direction, so +Z is the station's
     * forward axis in world and line.
     */
    private static Quaternionf facing(Vec3 direction) {
        return new Quaternionf().rotationTo(new Vector3f(0, 0, 1), direction.normalize().toVector3f());
    }

    /**
     * hull.get(i) is the display for model.get(i), and pose relies on that matching order.
     * shotTick is -1 when idle and counts 0..89 during a shot. readyAt is the game time from which
     * fire is allowed.
     */
    private static final class Station {

        final ServerLevel level;
        final Vec3 center;
        final ChunkPos chunk;
        final List<StationModel.Part> model = StationModel.create();
        final List<Display.BlockDisplay> hull = new ArrayList<>();
        final List<Display.BlockDisplay> effects = new ArrayList<>();
        final Set<ChunkPos> impactChunks = new HashSet<>();
        Quaternionf orientation;
        Vec3 target;
        int shotTick = -1;
        long readyAt;

        /**
         * The ticket is added and the chunk loaded before any display is spawned, so the entities
         * go into a loaded chunk. Every display sits at the center; each part's offset lives only
         * in its transformation, which pose sets.
         */
        Station(ServerLevel level, Vec3 center, Vec3 lookAt) {
            this.level = level;
            this.center = center;
            this.chunk = ChunkPos.containing(BlockPos.containing(center));
            this.orientation = facing(lookAt.subtract(center));
            level.getChunkSource().addTicketWithRadius(ticket.get(), chunk, 2);
            level.getChunk(chunk.x(), chunk.z());
            for (StationModel.Part part : model) hull.add(display(center, part.block(), part.luminous()));
            pose();
        }

        /**
         * Rotates a station-local point by the current orientation and adds the center; with no
         * rotation, world(0, 0, 25) is center + (0, 0, 25).
         */
        Vec3 world(float x, float y, float z) {
            Vector3f point = orientation.transform(new Vector3f(x, y, z));
            return center.add(point.x, point.y, point.z);
        }

        /**
         * Each part's own rotation is applied first, then the station orientation. The 20-tick
         * interpolation makes the hull swing smoothly to a new heading.
         */
        void pose() {
            for (int i = 0; i < model.size(); i++) {
                StationModel.Part part = model.get(i);
                Vector3f position = orientation.transform(new Vector3f(part.center()));
                Quaternionf rotation = new Quaternionf(orientation).mul(part.rotation());
                transform(hull.get(i), position, part.size(), rotation, 20);
            }
        }

        /**
         * The block name is looked up in the default namespace, and bright forces full block and
         * sky light so the display glows.
         */
        Display.BlockDisplay display(Vec3 anchor, String block, boolean bright) {
            Display.BlockDisplay entity = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.COMMAND);
            if (entity == null) throw new IllegalStateException("Could not create block display");
            entity.setPos(anchor.x, anchor.y, anchor.z);
            entity.addTag(TAG);
            entity.setPermanentlyInvulnerable(true);
            entity.setNoGravity(true);
            entity.setViewRange(16.0F);
            entity.setBlockState(BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(block)).defaultBlockState());
            if (bright) entity.setBrightnessOverride(new Brightness(15, 15));
            level.addFreshEntity(entity);
            return entity;
        }

        /**
         * Builds a box whose cross-section sides equal radius and whose length runs from start to
         * end. For example, (0,0,0) to (0,0,10) with radius 2 gives a 2 by 2 by 10 box centered at
         * (0,0,5). Duration 0 makes it appear at once.
         */
        void line(Vec3 from, Vec3 to, float radius, String block) {
            Vec3 delta = to.subtract(from);
            Quaternionf rotation = facing(delta);
            Vec3 mid = from.add(delta.scale(0.5));
            Display.BlockDisplay entity = display(center, block, true);
            transform(entity, mid.subtract(center).toVector3f(), new Vector3f(radius, radius, (float) delta.length()), rotation, 0);
            effects.add(entity);
        }

        /**
         * Replaces the previous spokes with 16 new displays: eight 45° apart on a 12-block ring at
         * local z 30, all converging on the emitter at z 25, each an outer glass box with a
         * concrete core 0.38 as wide.
         */
        void chargeSpokes(float progress) {
            clearEffects();
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4.0;
                Vec3 rim = world((float) Math.cos(angle) * 12.0F, (float) Math.sin(angle) * 12.0F, 30.0F);
                line(rim, world(0, 0, 25), progress, "lime_stained_glass");
                line(rim, world(0, 0, 25), progress * 0.38F, "white_concrete");
            }
        }

        /**
         * The emitter is recomputed from the current orientation every tick.
         */
        void tick() {
            if (shotTick < 0) return;
            Vec3 emitter = world(0, 0, 25);
            if (shotTick < CHARGE_TICKS) {
                if (shotTick % 15 == 0) {
                    // At ticks 0, 15, 30 and 45 the spoke width grows 0.14, 0.29, 0.44, 0.59 and
                    // the pitch rises from 0.6 to about 1.24.
                    chargeSpokes(0.14F + shotTick / 100.0F);
                    level.playSound(null, emitter.x, emitter.y, emitter.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 12.0F, 0.6F + shotTick / 70.0F);
                }
                if (shotTick % 4 == 0) level.sendParticles(new DustParticleOptions(0x80FF28, 3.0F), true, true, emitter.x, emitter.y, emitter.z, 12, 1.0, 1.0, 1.0, 0.05);
            } else if (shotTick == CHARGE_TICKS) {
                // Drawn before the beams because chargeSpokes clears effects; in the other order
                // the beams would be discarded at once.
                chargeSpokes(0.8F);
                line(emitter, target, 5.8F, "lime_stained_glass");
                line(emitter, target, 3.3F, "lime_stained_glass");
                line(emitter, target, 1.7F, "white_concrete");
                level.playSound(null, target.x, target.y, target.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 24.0F, 0.5F);
                impact();
            } else if (shotTick % 5 == 0) {
                level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, true, target.x, target.y + 3, target.z, 45, 9.0, 4.0, 9.0, 0.1);
                level.sendParticles(ParticleTypes.FLAME, true, true, target.x, target.y, target.z, 35, 10.0, 2.0, 10.0, 0.2);
            }
            shotTick++;
            // After the increment, reaching 90 ends the shot, so the beam stays visible for ticks
            // 60 through 89.
            if (shotTick >= CHARGE_TICKS + BEAM_TICKS) {
                clearEffects();
                releaseImpactChunks();
                shotTick = -1;
            }
        }

        /**
         * Seeding from the packed target position makes the same target give the same ragged edge
         * and fires. One nextDouble is drawn per column, and nextInt only for columns inside the
         * edge, so reordering these calls changes the pattern.
         */
        void impact() {
            level.explode(null, target.x, target.y + 1.0, target.z, 10.0F, true, Level.ExplosionInteraction.TNT);
            BlockPos origin = BlockPos.containing(target);
            Random random = new Random(origin.asLong());
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) {
                    double radius = Math.sqrt(x * x + z * z);
                    if (radius > 15.0 + random.nextDouble()) continue;
                    // Depth falls off with radius: 9 at the middle, ceil(6.75) = 7 at radius 8,
                    // and ceil(1.09) = 2 at radius 15.
                    int depth = (int) Math.ceil(9.0 * (1.0 - radius * radius / 256.0));
                    for (int y = 4; y >= -depth; y--) {
                        BlockPos p = origin.offset(x, y, z);
                        BlockState state = level.getBlockState(p);
                        // A negative destroy speed marks an unbreakable block, which is left in
                        // place.
                        if (!state.isAir() && state.getDestroySpeed(level, p) >= 0.0F) {
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                    BlockPos floor = origin.offset(x, -depth - 1, z);
                    if (random.nextInt(9) == 0 && level.getBlockState(floor).isSolidRender() && level.isEmptyBlock(floor.above())) {
                        level.setBlock(floor.above(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), true, true, target.x, target.y + 3.0, target.z, 450, 11.0, 5.0, 11.0, 1.4);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, true, true, target.x, target.y, target.z, 10, 8.0, 3.0, 8.0, 0.1);
        }

        void holdImpactChunks() {
            // Covers the 5 by 5 chunks around the target. The station's own chunk is skipped
            // because it already has a ticket that destroy removes separately, and chunks not
            // loaded now are not forced in.
            ChunkPos targetChunk = ChunkPos.containing(BlockPos.containing(target));
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    ChunkPos p = new ChunkPos(targetChunk.x() + x, targetChunk.z() + z);
                    if (p.equals(chunk) || !level.hasChunk(p.x(), p.z())) continue;
                    impactChunks.add(p);
                    level.getChunkSource().addTicketWithRadius(ticket.get(), p, 2);
                }
            }
        }

        void releaseImpactChunks() {
            // Removes exactly the tickets holdImpactChunks added, with the same radius. Clearing
            // the set makes a later call from destroy do nothing.
            impactChunks.forEach(p -> level.getChunkSource().removeTicketWithRadius(ticket.get(), p, 2));
            impactChunks.clear();
        }
        void clearEffects() { effects.forEach(Entity::discard); effects.clear(); }

        /**
         * Afterwards the station has no entities or tickets; callers also take it out of STATIONS
         * so it is not ticked again.
         */
        void destroy() {
            clearEffects();
            hull.forEach(Entity::discard);
            hull.clear();
            releaseImpactChunks();
            level.getChunkSource().removeTicketWithRadius(ticket.get(), chunk, 2);
        }
    }

    /**
     * The display's translation places the block model's corner, so centering a size-scaled box
     * means stepping back half the rotated size. For example, size (2,2,10) at center (0,0,5) with
     * no rotation gives corner (-1,-1,0).
     */
    private static void transform(Display.BlockDisplay entity, Vector3f center, Vector3f size, Quaternionf rotation, int duration) {
        Vector3f corner = rotation.transform(new Vector3f(size).mul(-0.5F)).add(center);
        entity.setTransformationInterpolationDuration(duration);
        entity.setTransformationInterpolationDelay(0);
        entity.setTransformation(new Transformation(corner, rotation, new Vector3f(size), new Quaternionf()));
    }
}
