// Stand-in for Minecraft's particle types used by the mod.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Unlike Minecraft's, BLOCK here works as options alone.
     */
    public static final ParticleType BLOCK = new ParticleType("block");
    public static final ParticleType CAMPFIRE_SIGNAL_SMOKE = new ParticleType("campfire_signal_smoke");
    public static final ParticleType EXPLOSION_EMITTER = new ParticleType("explosion_emitter");
    public static final ParticleType FLAME = new ParticleType("flame");

    private ParticleTypes() {
    }
}
