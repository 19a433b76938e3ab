// Stand-in for Minecraft's entity: a position, tags and flags in a level's entity list.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final ServerLevel level;
    private final Set<String> tags = new HashSet<>();
    private Vec3 position = new Vec3(0, 0, 0);
    private boolean invulnerable;
    private boolean noGravity;

    protected Entity(ServerLevel level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void discard() {
        level.entities.remove(this);
    }

    /** Asked when the level is saved; loader mixins may change the answer. */
    public boolean shouldBeSaved() {
        return true;
    }
}
