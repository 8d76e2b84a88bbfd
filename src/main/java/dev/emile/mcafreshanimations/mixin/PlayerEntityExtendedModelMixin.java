/*
 * Hooks the end of the extended model's method_17087 to apply the shared animation bridge, then
 * copies poses from animated parts onto their paired parts. The copying must follow the bridge
 * call, so each paired part takes the final pose rather than the one set before the bridge ran.
 */
package dev.emile.mcafreshanimations.mixin;

import dev.emile.mcafreshanimations.client.PlayerAnimationBridge;

import net.minecraft.class_1309;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MCA's extended player model has its own overlay layers; after animating, they are
 * synced to the pose of the parts they cover.
 */
@Mixin(targets = "fabric/net/conczin/mca/client/model/PlayerEntityExtendedModel", remap = false)
public abstract class PlayerEntityExtendedModelMixin {
    /**
     * Passed to the bridge and animated by it; its pose is then copied to breastsWear.
     */
    @Shadow(remap = false) @Final public class_630 breasts;
    /**
     * Never animated directly; it only receives the pose of breasts.
     */
    @Shadow(remap = false) @Final public class_630 breastsWear;

    /**
     * TAIL injection, so the bridge overrides whatever pose the model's own method_17087 produced.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"), remap = false)
    private void mcafreshanimations$apply(
            class_1309 entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo info
    ) {
        // The cast through Object is needed because the mixin class is not declared as a subtype
        // of the target model.
        PlayerAnimationBridge.apply(
                entity,
                (class_572<?>) (Object) this,
                breasts,
                limbSwing,
                limbSwingAmount,
                ageInTicks,
                netHeadYaw,
                headPitch
        );
        // Same instance, cast to class_591 to reach the paired part fields.
        class_591<?> player = (class_591<?>) (Object) this;
        player.field_3482.method_17138(player.field_3397);
        player.field_3479.method_17138(player.field_3392);
        player.field_3484.method_17138(player.field_27433);
        player.field_3486.method_17138(player.field_3401);
        player.field_3483.method_17138(player.field_3391);
        // Done last, after breasts has its final pose from the bridge.
        breastsWear.method_17138(breasts);
    }
}
