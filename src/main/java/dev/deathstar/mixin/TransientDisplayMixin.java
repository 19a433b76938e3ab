/*
 * Keeps Minecraft from saving any entity that carries DeathStar.TAG, so tagged entities are left
 * out when entities are written.
 */
package dev.deathstar.mixin;

import dev.deathstar.DeathStar;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
abstract class TransientDisplayMixin {
    @Inject(method = "shouldBeSaved", at = @At("HEAD"), cancellable = true)
    private void deathstar$skipSaving(CallbackInfoReturnable<Boolean> result) {
        // Runs at HEAD and returns false for tagged entities; untagged ones fall through to the
        // normal check.
        if (((Entity) (Object) this).entityTags().contains(DeathStar.TAG)) result.setReturnValue(false);
    }
}
