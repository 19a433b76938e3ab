/*
 * Drives the mod as a game-master player through ExampleHost and judges each command by its
 * effects or refusals, counting block displays, chunk tickets, carved blocks, fires and
 * explosions. Each test calls start for a fresh host whose feedback goes into one list, which
 * refused reads, and stopServer ends that host after every test. The shot tests depend on one
 * timeline: fire after 20 ticks of turning, impact 61 ticks after fire, and cleanup 29 ticks after
 * that.
 */
package dev.deathstar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Starts the mod through Fabric, as its loader does, on the stand-in server and types commands as a player. */
final class DeathStarTest {
    /**
     * Block displays in one station hull; a count above this means a shot is still in progress.
     */
    private static final int HULL = StationModel.create().size();

    /**
     * Every text the player gets, success or failure, in order; only the newest entry is read.
     */
    private final List<String> feedback = new ArrayList<>();
    private ExampleHost host;
    private ServerLevel level;

    private void start(int permissionLevel) {
        host = new ExampleHost("fabric", permissionLevel, (text, success) -> feedback.add(text));
        level = host.server.level;
    }

    @AfterEach
    void stopServer() {
        host.stop();
    }

    /**
     * A refusal returns 0, and its reason is the newest feedback line.
     */
    private void refused(String message, String command) throws CommandSyntaxException {
        assertEquals(0, host.command(command));
        assertEquals(message, feedback.get(feedback.size() - 1));
    }

    /** Summons, then locks the grass block just ahead of the player's feet. */
    private void summonAndAim() throws CommandSyntaxException {
        assertEquals(1, host.command("deathstar summon"));
        // Yaw 0 faces +z and pitch 60 looks steeply down, so from (0.5, 64, 0.5) the look ray
        // meets the grass at 0, 63, 1, as aimLocksTheBlockLookedAt checks.
        host.player.setRot(0, 60);
        assertEquals(1, host.command("deathstar aim"));
    }

    private void summonAimAndFire() throws CommandSyntaxException {
        summonAndAim();
        // Fire is refused while the station turns; after 20 ticks it is accepted.
        host.tick(20);
        assertEquals(1, host.command("deathstar fire"));
    }

    @Test
    void summonBuildsTaggedDisplaysAndHoldsTheStationChunk() throws CommandSyntaxException {
        start(2);
        assertEquals(1, host.command("deathstar summon"));
        assertEquals(HULL, host.displays());
        assertTrue(level.entities.stream().allMatch(entity -> entity.entityTags().contains(DeathStar.TAG)));
        assertEquals(1, host.tickets());
    }

    @Test
    void aimLocksTheBlockLookedAt() throws CommandSyntaxException {
        start(2);
        summonAndAim();
        assertEquals("Target locked: 0, 63, 1", feedback.get(feedback.size() - 1));
    }

    @Test
    void fireChargesCarvesTheCraterAndCleansUp() throws CommandSyntaxException {
        start(2);
        summonAimAndFire();
        // Impact comes on the 61st tick after fire, so nothing is carved after 60.
        host.tick(60);
        assertEquals(0, host.carved());
        host.tick(1);
        // The bowl is 9 deep below the target (0, 64, 1): y 55 is cleared, y 54 is the floor.
        assertTrue(level.getBlockState(new BlockPos(0, 55, 1)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 54, 1)).isSolidRender());
        assertTrue(host.fires() > 0);
        assertEquals(1, level.explosions);
        assertTrue(host.displays() > HULL && host.tickets() > 1);
        // 29 more ticks, 90 after fire, bring the displays back to one hull and the tickets back
        // to summon's one.
        host.tick(29);
        assertEquals(HULL, host.displays());
        assertEquals(1, host.tickets());
    }

    @Test
    void removeDropsDisplaysAndTicketsAndCancelsTheShot() throws CommandSyntaxException {
        start(2);
        summonAimAndFire();
        // 30 ticks is halfway through the charge; the 60 ticks after remove pass the 61-tick
        // impact mark, so zero explosions shows the shot was cancelled.
        host.tick(30);
        assertEquals(1, host.command("deathstar remove"));
        host.tick(60);
        assertEquals(0, host.displays());
        assertEquals(0, host.tickets());
        assertEquals(0, level.explosions);
    }

    @Test
    void serverStopDestroysTheStationMidShot() throws CommandSyntaxException {
        start(2);
        summonAimAndFire();
        // 61 ticks is just after impact, while the shot's extra displays and tickets still exist.
        host.tick(61);
        host.stop();
        assertEquals(0, host.displays());
        assertEquals(0, host.tickets());
        // Summon is accepted again, so the stop also cleared this level's station.
        assertEquals(1, host.command("deathstar summon"));
    }

    @Test
    void commandsAreForGameMastersOnly() {
        start(1);
        // At level 1 the command nodes fail their requirement, so the dispatcher throws instead of
        // running them.
        assertThrows(CommandSyntaxException.class, () -> host.command("deathstar summon"));
        assertEquals(0, host.displays());
    }

    @Test
    void commandsNeedOneStationPerLevel() throws CommandSyntaxException {
        start(2);
        refused("Summon a Death Star first.", "deathstar aim");
        refused("Summon a Death Star first.", "deathstar fire");
        refused("No Death Star in this dimension.", "deathstar remove");
        host.command("deathstar summon");
        // The second summon changes nothing: the counts stay at one hull and one ticket.
        refused("A station already exists here. Use /deathstar remove first.", "deathstar summon");
        assertEquals(HULL, host.displays());
        assertEquals(1, host.tickets());
    }

    @Test
    void aimRefusesTheSkyTheStationItselfAndARunningShot() throws CommandSyntaxException {
        start(2);
        host.command("deathstar summon");
        // Under the station centre (0.5, 176, 48.5), looking up.
        host.player.setPos(0.5, 64, 48.5);
        host.player.setRot(0, -90);
        // Straight up from y 64 there is only air, so the look ray hits no block.
        refused("Look at a loaded block within 256 blocks.", "deathstar aim");
        level.setBlock(new BlockPos(0, 130, 48), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // This stone is about 46 blocks below the centre, inside the 52-block limit.
        refused("Target must be outside the station (at least 52 blocks from its center).", "deathstar aim");
        host.player.setPos(0.5, 64, 0.5);
        host.player.setRot(0, 60);
        host.command("deathstar aim");
        host.tick(20);
        host.command("deathstar fire");
        refused("Wait until the current shot finishes.", "deathstar aim");
    }

    @Test
    void fireRefusesWithoutTargetWhileTurningAndOutsideLoadedChunks() throws CommandSyntaxException {
        start(2);
        host.command("deathstar summon");
        refused("Choose a target with /deathstar aim first.", "deathstar fire");
        // A block at eye height 170 blocks ahead: loaded, but 24 blocks beyond it are not.
        level.setBlock(new BlockPos(0, 65, 170), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.command("deathstar aim");
        refused("Station is turning or already firing.", "deathstar fire");
        host.tick(20);
        // z 170 is in chunk 10, the edge of the 10-chunk view that ExampleHost's level gives the
        // player.
        refused("Move closer to the target so the impact area is loaded.", "deathstar fire");
        assertEquals(1, host.tickets());
    }

    @Test
    void craterLeavesBedrockInPlace() throws CommandSyntaxException {
        start(2);
        // Bedrock sits at y 58, inside the bowl that reaches down to y 55.
        level.setBlock(new BlockPos(0, 58, 1), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
        summonAimAndFire();
        host.tick(61);
        assertSame(Blocks.BEDROCK.defaultBlockState(), level.getBlockState(new BlockPos(0, 58, 1)));
        // The block under the bedrock is still carved, so the bedrock is skipped rather than
        // treated as a floor.
        assertTrue(level.getBlockState(new BlockPos(0, 57, 1)).isAir());
    }
}
