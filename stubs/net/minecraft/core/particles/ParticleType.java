// Stand-in for Minecraft's particle type; one without options is its own options.
package net.minecraft.core.particles;

public record ParticleType(String name) implements ParticleOptions {
}
