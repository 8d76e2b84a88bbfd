/*
 * Hooks the end of the villager model's method_17087. It returns early for entities whose age
 * stage uses native animation, and freezes the upper body for an editor preview entity. Any other
 * entity gets the shared bridge, then four effect layers in a fixed order. Each layer runs on the
 * pose left by the earlier calls.
 */
package dev.emile.mcafreshanimations.mixin;

import dev.emile.mcafreshanimations.client.ApproachWave;
import dev.emile.mcafreshanimations.client.CombatPointingRun;
import dev.emile.mcafreshanimations.client.CuriousConversationIdle;
import dev.emile.mcafreshanimations.client.EditorPreviewScreenGuard;
import dev.emile.mcafreshanimations.client.McaAgeStage;
import dev.emile.mcafreshanimations.client.PlayerAnimationBridge;
import dev.emile.mcafreshanimations.client.VillagerEmotes;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the animations to MCA's base villager model. Age stages with native animation
 * are left alone, and the editor's preview entity gets a fixed upper-body pose.
 */
@Mixin(targets = "fabric/net/conczin/mca/client/model/VillagerEntityBaseModelMCA", remap = false)
public abstract class VillagerEntityBaseModelMixin {
	@Shadow(remap = false) @Final public class_630 breasts;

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
		// Returning before any change leaves the pose from the model's own method_17087 untouched.
		if (McaAgeStage.useNativeAnimation(entity)) return;

		class_572<?> model = (class_572<?>) (Object) this;
		// The return keeps the bridge and emote layers off the preview, so it shows only the fixed
		// pose.
		if (isSyntheticEditorPreview(entity)) {
			freezeEditorUpperBody(model, breasts);
			return;
		}

		PlayerAnimationBridge.apply(
				entity,
				model,
				breasts,
				limbSwing,
				limbSwingAmount,
				ageInTicks,
				netHeadYaw,
				headPitch
		);
		// These effects run after the bridge on purpose: a later call here can overwrite parts an
		// earlier one set.
		VillagerEmotes.apply(entity, model, ageInTicks, limbSwingAmount);
		ApproachWave.apply(entity, model, ageInTicks, limbSwingAmount);
		CuriousConversationIdle.apply(entity, model, ageInTicks, limbSwingAmount);
		CombatPointingRun.apply(entity, model, ageInTicks, limbSwingAmount);
	}

	// The editor preview renders an entity that is not the one registered in the world.
	private static boolean isSyntheticEditorPreview(class_1309 entity) {
		// All four checks must hold: a screen is open, a world is loaded, the screen class name
		// matches "VillagerEditorScreen", and the world's entity for this id is a different object
		// or absent. A villager that is really in the world and visible behind the editor resolves
		// to itself, so it is animated normally.
		class_310 client = class_310.method_1551();
		return client.field_1755 != null
				&& client.field_1687 != null
				&& EditorPreviewScreenGuard.isMcaEditorScreenName(
				client.field_1755.getClass().getName(),
				"VillagerEditorScreen"
		)
				&& client.field_1687.method_8469(entity.method_5628()) != entity;
	}

	/**
	 * Resets field_3391, field_3398, field_3401 and field_27433, then copies field_3398's pose
	 * onto field_3394 so the two stay aligned.
	 */
	private static void freezeEditorUpperBody(class_572<?> model, class_630 breasts) {
		model.field_3391.method_41923();
		model.field_3398.method_41923();
		model.field_3401.method_41923();
		model.field_27433.method_41923();
		model.field_3394.method_17138(model.field_3398);

		// Fixed angle of 0.9424779 rad, about 54 degrees. The other two rotations are zeroed, so
		// the part holds the same pose every frame.
		breasts.field_3654 = 0.9424779F;
		breasts.field_3675 = 0.0F;
		breasts.field_3674 = 0.0F;
	}
}
