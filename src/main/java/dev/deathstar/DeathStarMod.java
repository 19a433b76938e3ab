/*
 * Registers a gamemaster-only /deathstar command whose summon, aim, fire and remove subcommands
 * manage at most one station per dimension, stored in a static map keyed by level. Each station is
 * a group of block display entities posed by one orientation quaternion. Aiming turns that
 * orientation toward a ray-traced block, and firing starts a tick counter. The end-of-server-tick
 * hook advances each station through a 60-tick charge, a beam and crater at tick 60, then smoke
 * until tick 90, when the effect entities are discarded. Chunk tickets keep the station and impact
 * area loaded, and removal or server stop discards the entities and releases those tickets.
 */
package dev.deathstar;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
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

/**
 * A Death Star built from block display entities. It turns towards a chosen block, and its charge and beam are
 * rendered server-side so every player sees the same presentation before the impact carves a crater.
 */
public final class DeathStarMod implements ModInitializer {
    public static final String TAG = "deathstar.transient";
    /**
     * Holds one station per level and is read by the command handlers and the tick hook; it is
     * emptied when the server stops.
     */
    private static final Map<ServerLevel, Station> STATIONS = new HashMap<>();
    /**
     * Shot timeline in ticks: charging covers counter values 0 to 59, the beam fires at 60, and
     * the shot ends once the counter reaches 90.
     */
    private static final int CHARGE_TICKS = 60, BEAM_TICKS = 30;
    /**
     * Set in onInitialize; every station adds and removes its chunk tickets with this type, so it
     * must exist before any summon.
     */
    private static TicketType ticket;

    @Override
    public void onInitialize() {
        ticket = Registry.register(BuiltInRegistries.TICKET_TYPE, Identifier.fromNamespaceAndPath("deathstar", "station"), new TicketType(0, 6));
        CommandRegistrationCallback.EVENT.register((dispatcher, context, environment) -> dispatcher.register(Commands.literal("deathstar")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("summon").executes(c -> summon(c.getSource())))
                .then(Commands.literal("aim").executes(c -> aim(c.getSource())))
                .then(Commands.literal("fire").executes(c -> fire(c.getSource())))
                .then(Commands.literal("remove").executes(c -> remove(c.getSource())))));
        // Iterates a snapshot of the stations rather than the live map values.
        ServerTickEvents.END_SERVER_TICK.register(server -> { for (Station s : List.copyOf(STATIONS.values())) s.tick(); });
        // Discards each station's entities and releases its tickets before the map is emptied.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> { STATIONS.values().forEach(Station::destroy); STATIONS.clear(); });
    }

    private static int summon(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        if (STATIONS.containsKey(level)) return fail(source, "A station already exists here. Use /deathstar remove first.");
        // Flattens the look direction onto the horizontal plane. Looking straight up gives
        // (0,1,0), which flattens to a zero vector, so the check below falls back to +Z.
        Vec3 forward = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z).normalize();
        if (forward.lengthSqr() < 0.01) forward = new Vec3(0, 0, 1);
        // For a player at (0,64,0) facing +Z, the center becomes (0,176,48).
        Vec3 center = player.position().add(forward.scale(48)).add(0, 112, 0);
        // Passing the player's position makes the model's +Z axis initially point back at the
        // summoner.
        Station station = new Station(level, center, player.position());
        STATIONS.put(level, station);
        return ok(source, "Death Star summoned. Look at a block and use /deathstar aim.");
    }

    private static int aim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Station station = STATIONS.get(source.getLevel());
        if (station == null) return fail(source, "Summon a Death Star first.");
        // A non-negative shotTick means a shot is in progress; retargeting then would move the
        // emitter and target mid-shot.
        if (station.shotTick >= 0) return fail(source, "Wait until the current shot finishes.");
        Vec3 start = player.getEyePosition(), end = start;
        // Limit the ray to loaded chunks along the look direction.
        for (int distance = 1; distance <= 256; distance++) {
            Vec3 next = start.add(player.getLookAngle().scale(distance));
            if (!station.level.hasChunkAt(BlockPos.containing(next))) break;
            end = next;
        }
        BlockHitResult hit = station.level.clip(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return fail(source, "Look at a loaded block within 256 blocks.");
        // The distance is measured from the exact hit point to the station center.
        if (hit.getLocation().distanceTo(station.center) < 52) return fail(source, "Target must be outside the station (at least 52 blocks from its center).");
        station.target = hit.getLocation();
        station.orientation = facing(station.target.subtract(station.center));
        station.pose();
        // The 20-tick delay matches the 20-tick interpolation used by pose, so fire is refused
        // until the turn animation has played.
        station.readyAt = station.level.getGameTime() + 20;
        return ok(source, "Target locked: " + hit.getBlockPos().toShortString());
    }

    private static int fire(CommandSourceStack source) {
        Station station = STATIONS.get(source.getLevel());
        if (station == null) return fail(source, "Summon a Death Star first.");
        if (station.target == null) return fail(source, "Choose a target with /deathstar aim first.");
        if (station.shotTick >= 0 || station.level.getGameTime() < station.readyAt) return fail(source, "Station is turning or already firing.");
        BlockPos target = BlockPos.containing(station.target);
        // Samples a point every 8 blocks across a 49×49 square at the target's height. Any
        // unloaded sample rejects the shot, so the crater and explosion land in loaded chunks.
        for (int x = -24; x <= 24; x += 8) for (int z = -24; z <= 24; z += 8) if (!station.level.hasChunkAt(target.offset(x, 0, z))) return fail(source, "Move closer to the target so the impact area is loaded.");
        // Tickets are taken before the counter starts, so the impact chunks stay loaded for the
        // whole 90-tick timeline.
        station.holdImpactChunks();
        station.shotTick = 0;
        return ok(source, "Superlaser charging...");
    }

    private static int remove(CommandSourceStack source) {
        // Removing from the map first stops the tick hook from seeing this station again.
        Station station = STATIONS.remove(source.getLevel());
        if (station == null) return fail(source, "No Death Star in this dimension.");
        station.destroy();
        return ok(source, "Death Star removed; pending shot cancelled.");
    }

    /**
     * The returned 1 or 0 becomes the command's result value.
     */
    private static int ok(CommandSourceStack source, String message) { source.sendSuccess(() -> Component.literal(message), false); return 1; }
    private static int fail(CommandSourceStack source, String message) { source.sendFailure(Component.literal(message)); return 0; }
    /**
     * Builds the rotation that carries the model's +Z axis onto the given direction.
     */
    private static Quaternionf facing(Vec3 direction) { return new Quaternionf().rotationTo(new Vector3f(0, 0, 1), direction.normalize().toVector3f()); }

    /**
     * Holds the live entities of one station; hull is index-aligned with model, and pose relies on
     * that pairing.
     */
    private static final class Station {
        final ServerLevel level;
        final Vec3 center;
        final ChunkPos chunk;
        final List<StationModel.Part> model = StationModel.create();
        final List<Display.BlockDisplay> hull = new ArrayList<>(), effects = new ArrayList<>();
        final Set<ChunkPos> impactChunks = new HashSet<>();
        /**
         * shotTick is -1 when idle and 0 to 89 during a shot; target stays null until the first
         * successful aim; readyAt is a game time.
         */
        Quaternionf orientation; Vec3 target; int shotTick = -1; long readyAt;

        Station(ServerLevel level, Vec3 center, Vec3 lookAt) {
            this.level = level; this.center = center; this.chunk = ChunkPos.containing(BlockPos.containing(center));
            this.orientation = facing(lookAt.subtract(center));
            // A radius-2 ticket around the center chunk keeps the hull area loaded, and getChunk
            // loads it now so the displays can be added.
            level.getChunkSource().addTicketWithRadius(ticket, chunk, 2);
            level.getChunk(chunk.x(), chunk.z());
            // Every hull display spawns at the center; pose places each part through its
            // transformation offset.
            for (StationModel.Part part : model) hull.add(display(center, part.block(), part.luminous()));
            pose();
        }
        /**
         * Converts station-local coordinates to world space by rotating and then adding the
         * center, so world(0,0,25) lies 25 blocks along the facing axis.
         */
        Vec3 world(float x, float y, float z) { Vector3f p = orientation.transform(new Vector3f(x, y, z)); return center.add(p.x, p.y, p.z); }
        /**
         * Rotates each part's local center by the orientation and composes the orientation with
         * the part's own rotation; the 20-tick interpolation animates the turn on clients.
         */
        void pose() { for (int i = 0; i < model.size(); i++) { StationModel.Part part = model.get(i); Vector3f position = orientation.transform(new Vector3f(part.center())); Quaternionf rotation = new Quaternionf(orientation).mul(part.rotation()); transform(hull.get(i), position, part.size(), rotation, 20); } }
        Display.BlockDisplay display(Vec3 anchor, String block, boolean luminous) {
            Display.BlockDisplay entity = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.COMMAND);
            if (entity == null) throw new IllegalStateException("Could not create block display");
            entity.setPos(anchor.x, anchor.y, anchor.z); entity.addTag(TAG); entity.setInvulnerable(true); entity.setNoGravity(true); entity.setViewRange(16);
            entity.setBlockState(BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(block)).defaultBlockState());
            if (luminous) entity.setBrightnessOverride(new Brightness(15, 15));
            level.addFreshEntity(entity); return entity;
        }
        /**
         * Anchors the display at the station center and offsets it to the segment's midpoint. The
         * box is width × width × segment length, rotated along the segment. For example, from
         * (0,0,0) to (0,0,10) at width 2 gives midpoint (0,0,5) and size (2,2,10). Zero
         * interpolation makes it appear at once.
         */
        void line(Vec3 from, Vec3 to, float width, String block) { Vec3 d = to.subtract(from); Quaternionf q = facing(d); Vec3 mid = from.add(d.scale(0.5)); Display.BlockDisplay e = display(center, block, true); transform(e, mid.subtract(center).toVector3f(), new Vector3f(width, width, (float) d.length()), q, 0); effects.add(e); }
        /**
         * Discards the previous effects, then draws eight spokes at 45° steps on a radius-12 ring
         * at z=30, each running to the emitter at z=25. Each spoke pairs a glass sheath with a
         * concrete core at 38% of its width.
         */
        void chargeSpokes(float width) { clearEffects(); for (int i = 0; i < 8; i++) { double angle = Math.PI * i / 4; Vec3 rim = world((float) Math.cos(angle) * 12, (float) Math.sin(angle) * 12, 30); line(rim, world(0, 0, 25), width, "lime_stained_glass"); line(rim, world(0, 0, 25), width * 0.38f, "white_concrete"); } }
        /**
         * At ticks 0, 15, 30 and 45, the spokes are redrawn with widths 0.14, 0.29, 0.44 and 0.59
         * and sound pitch rising from 0.6 to about 1.24. Particles appear every 4 ticks. At tick
         * 60, the spokes widen to 0.8, three nested beams are drawn, and impact runs. Smoke and
         * flames follow every 5 ticks until the counter reaches 90, when all effects clear.
         */
        void tick() { if (shotTick < 0) return; Vec3 emitter = world(0, 0, 25); if (shotTick < CHARGE_TICKS) { if (shotTick % 15 == 0) { chargeSpokes(0.14F + shotTick / 100.0F); level.playSound(null, emitter.x, emitter.y, emitter.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 12, 0.6F + shotTick / 70.0F); } if (shotTick % 4 == 0) level.sendParticles(new DustParticleOptions(0x80FF28, 3), true, true, emitter.x, emitter.y, emitter.z, 12, 1, 1, 1, 0.05); } else if (shotTick == CHARGE_TICKS) { chargeSpokes(0.80F); line(emitter, target, 5.8F, "lime_stained_glass"); line(emitter, target, 3.3F, "lime_stained_glass"); line(emitter, target, 1.7F, "white_concrete"); level.playSound(null, target.x, target.y, target.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 24, 0.5F); impact(); } else if (shotTick % 5 == 0) { level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, true, target.x, target.y + 3, target.z, 45, 9, 4, 9, 0.1); level.sendParticles(ParticleTypes.FLAME, true, true, target.x, target.y, target.z, 35, 10, 2, 10, 0.2); } if (++shotTick >= CHARGE_TICKS + BEAM_TICKS) { clearEffects(); releaseImpactChunks(); shotTick = -1; } }
        void impact() {
            // The explosion runs first, and the crater is carved around it afterwards.
            level.explode(null, target.x, target.y + 1, target.z, 10, true, Level.ExplosionInteraction.TNT);
            // Seeding from the target block makes the same target give the same rim and fire
            // pattern.
            BlockPos origin = BlockPos.containing(target); Random random = new Random(origin.asLong());
            // Carve a bowl-shaped crater with a slightly ragged rim and scattered fires on its floor.
            for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) {
                // Each column's cutoff radius falls between 15 and 16, which makes the rim ragged.
                double radius = Math.sqrt(x * x + z * z); if (radius > 15 + random.nextDouble()) continue;
                // Depth shrinks quadratically from the center. Radius 0 gives 9, radius 8 gives
                // ceil(6.75) = 7, and radius 15 gives ceil(1.09) = 2.
                int depth = (int) Math.ceil(9 * (1 - radius * radius / 256));
                // Clears from 4 blocks above the target down to the floor depth, skipping air and
                // any block with a negative destroy speed.
                for (int y = 4; y >= -depth; y--) { BlockPos p = origin.offset(x, y, z); BlockState state = level.getBlockState(p); if (!state.isAir() && state.getDestroySpeed(level, p) >= 0) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
                // In about one column in nine, fire is placed in the lowest cleared cell, but only
                // if the first uncleared block below is solid and that cell is empty.
                BlockPos floor = origin.offset(x, -depth - 1, z); if (random.nextInt(9) == 0 && level.getBlockState(floor).isSolidRender() && level.isEmptyBlock(floor.above())) level.setBlock(floor.above(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), true, true, target.x, target.y + 3, target.z, 450, 11, 5, 11, 1.4);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, true, true, target.x, target.y, target.z, 10, 8, 3, 8, 0.1);
        }
        /**
         * Holds the loaded chunks in a 5×5 square around the target. The station's own chunk is
         * skipped, so releasing these tickets never drops the hull ticket. The set records exactly
         * which tickets were added.
         */
        void holdImpactChunks() { ChunkPos centerChunk = ChunkPos.containing(BlockPos.containing(target)); for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) { ChunkPos p = new ChunkPos(centerChunk.x() + x, centerChunk.z() + z); if (!p.equals(chunk) && level.hasChunk(p.x(), p.z())) { impactChunks.add(p); level.getChunkSource().addTicketWithRadius(ticket, p, 2); } } }
        /**
         * Removes only the tickets recorded in holdImpactChunks, then forgets them.
         */
        void releaseImpactChunks() { impactChunks.forEach(p -> level.getChunkSource().removeTicketWithRadius(ticket, p, 2)); impactChunks.clear(); }
        void clearEffects() { effects.forEach(Entity::discard); effects.clear(); }
        /**
         * Releases the impact tickets and the station's own ticket after discarding every entity.
         */
        void destroy() { clearEffects(); hull.forEach(Entity::discard); hull.clear(); releaseImpactChunks(); level.getChunkSource().removeTicketWithRadius(ticket, chunk, 2); }
    }

    private static void transform(Display.BlockDisplay entity, Vector3f center, Vector3f size, Quaternionf rotation, int interpolation) {
        // A block display draws its block from its local origin, so the box is shifted back by
        // half its rotated size. Size (2,2,10) with no rotation at center (0,0,5) gives corner
        // (-1,-1,0).
        Vector3f corner = rotation.transform(new Vector3f(size).mul(-0.5F)).add(center);
        entity.setTransformationInterpolationDuration(interpolation);
        // A zero delay starts the interpolation with the next update clients receive.
        entity.setTransformationInterpolationDelay(0); entity.setTransformation(new Transformation(corner, rotation, new Vector3f(size), new Quaternionf()));
    }
}
