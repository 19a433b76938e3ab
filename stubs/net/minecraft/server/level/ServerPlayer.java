// Stand-in for Minecraft's server-side player: a position and a look direction.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ServerPlayer extends Entity {
    private float yaw;
    private float pitch;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** In degrees: yaw 0 looks towards +Z, positive pitch looks down. */
    public void setRot(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Vec3 getLookAngle() {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public Vec3 getEyePosition() {
        return position().add(0, 1.62, 0);
    }
}
