// Stand-in for Minecraft's sound events used by the mod.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent("block.beacon.power_select");
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent("entity.warden.sonic_boom");

    private SoundEvents() {
    }
}
