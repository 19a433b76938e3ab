// Stand-in for Minecraft's server level: flat terrain with changed blocks over it, loaded chunks, entities,
// and a count of explosions; sounds and particles, which only players see, are dropped.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ServerLevel extends Level {
    /** Chunks within this many chunks of a player are loaded. */
    private static final int VIEW_DISTANCE = 10;

    public final List<ServerPlayer> players = new ArrayList<>();
    public final List<Entity> entities = new ArrayList<>();
    /** Blocks set over the generated terrain. */
    public final Map<BlockPos, BlockState> changed = new HashMap<>();
    public int explosions;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Set<ChunkPos> loadedByRequest = new HashSet<>();
    private long gameTime;

    /** Bedrock at y=-64, stone, dirt, and grass whose top face is at y=64. */
    public static BlockState generated(int y) {
        if (y < -64 || y > 63) return Blocks.AIR.defaultBlockState();
        if (y == -64) return Blocks.BEDROCK.defaultBlockState();
        if (y < 60) return Blocks.STONE.defaultBlockState();
        return (y < 63 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    /**
     * Only game time advances; entities and blocks are not ticked, unlike Minecraft.
     */
    public void tick() {
        gameTime++;
    }

    public long getGameTime() {
        return gameTime;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Returns nothing, unlike Minecraft's, which returns the chunk, and the chunk stays loaded for
     * the rest of the run.
     */
    public void getChunk(int x, int z) {
        loadedByRequest.add(new ChunkPos(x, z));
    }

    public boolean hasChunk(int x, int z) {
        for (ServerPlayer player : players) {
            if (near(ChunkPos.containing(BlockPos.containing(player.position())), x, z, VIEW_DISTANCE)) return true;
        }
        for (ServerChunkCache.Ticket ticket : chunkSource.tickets) {
            if (near(ticket.chunk(), x, z, ticket.radius())) return true;
        }
        return loadedByRequest.contains(new ChunkPos(x, z));
    }

    private static boolean near(ChunkPos chunk, int x, int z, int radius) {
        return Math.max(Math.abs(chunk.x() - x), Math.abs(chunk.z() - z)) <= radius;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.x() >> 4, pos.z() >> 4);
    }

    public BlockState getBlockState(BlockPos pos) {
        return changed.getOrDefault(pos, generated(pos.y()));
    }

    /**
     * flags are ignored and true is always returned; Minecraft returns false outside the build
     * height and when the state does not change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changed.put(pos, state);
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** Walks the segment block by block and stops in the first block that is not air. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from(), delta = context.to().subtract(from);
        double[] origin = {from.x, from.y, from.z}, step = {delta.x, delta.y, delta.z};
        int[] block = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(block[0], block[1], block[2]);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(HitResult.Type.BLOCK, from.add(delta.scale(t)), pos);
            // The segment leaves this block through the nearest of its faces.
            int axis = 0;
            double next = Double.MAX_VALUE;
            for (int i = 0; i < 3; i++) {
                if (step[i] == 0) continue;
                double crossing = ((step[i] > 0 ? block[i] + 1 : block[i]) - origin[i]) / step[i];
                if (crossing < next) {
                    next = crossing;
                    axis = i;
                }
            }
            t = next;
            block[axis] += step[axis] > 0 ? 1 : -1;
        }
        return new BlockHitResult(HitResult.Type.MISS, context.to(), BlockPos.containing(context.to()));
    }

    /**
     * Only counted: no block is broken and no fire is set, unlike Minecraft.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        explosions++;
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void sendParticles(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                              int count, double dx, double dy, double dz, double speed) {
    }
}
