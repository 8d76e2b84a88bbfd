/*
 * Runs WaveRelationshipGuard.onPlayerInteract with the interacted entity at the start of two
 * class_636 interaction methods. Both hooks run at HEAD, before the method's own logic, and
 * neither cancels the call nor changes its returned class_1269.
 */
package dev.emile.mcafreshanimations.mixin;

import dev.emile.mcafreshanimations.client.WaveRelationshipGuard;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3966;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_636.class, remap = false)
public abstract class ClientPlayerInteractionManagerMixin {
    /**
     * Plain variant: only the entity argument is forwarded; player and hand are ignored.
     */
    @Inject(method = "method_2905", at = @At("HEAD"), remap = false)
    private void mcafreshanimations$normalInteract(
            class_1657 player,
            class_1297 entity,
            class_1268 hand,
            CallbackInfoReturnable<class_1269> info
    ) {
        WaveRelationshipGuard.onPlayerInteract(entity);
    }

    /**
     * Variant with an extra class_3966 argument, which is unused; it reports the entity the same
     * way as the hook above.
     */
    @Inject(method = "method_2917", at = @At("HEAD"), remap = false)
    private void mcafreshanimations$preciseInteract(
            class_1657 player,
            class_1297 entity,
            class_3966 hit,
            class_1268 hand,
            CallbackInfoReturnable<class_1269> info
    ) {
        WaveRelationshipGuard.onPlayerInteract(entity);
    }
}
