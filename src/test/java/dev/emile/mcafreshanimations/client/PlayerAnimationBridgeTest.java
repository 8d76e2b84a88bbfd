package dev.emile.mcafreshanimations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.net.conczin.mca.client.gui.VillagerEditorScreen;
import fabric.net.conczin.mca.client.model.PlayerEntityExtendedModel;
import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.AgeState;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.junit.jupiter.api.Test;

import traben.entity_model_features.EMFManager;
import traben.entity_texture_features.features.state.ETFState;

class PlayerAnimationBridgeTest {
    /**
     * Factor that turns degrees into radians, used for the head angles.
     */
    private static final float DEGREES = (float) Math.PI / 180.0F;
    private final Scene scene = new Scene();
    /**
     * Field initializers run in order, so scene exists before the villager and the model use it.
     */
    private final VillagerEntityMCA villager = scene.villager(3.0, 0.0, -1);
    private final VillagerEntityBaseModelMCA<VillagerEntityMCA> model = scene.model();

    private void render(float limbAngle, float limbDistance, float headYaw, float headPitch) {
        // Sets the villager's limb animator (field_42108) to the given angle and distance before
        // the frame renders.
        villager.field_42108.set(limbAngle, limbDistance);
        scene.client.render(model, villager, 1.0F, headYaw, headPitch);
    }

    /** The pose EMF's stand-in computes for the player probe. */
    private static void assertEmfPose(class_591<?> model, float angle, float distance, float headYaw, float headPitch) {
        // Example: angle 0.7 and distance 0.5 give a phase of 0.46634, so the right arm pitch is
        // cos(phase + π) × 1.6 × 0.5 ≈ -0.715, and the left arm is +0.715.
        float phase = angle * 0.6662F;
        assertEquals(headYaw * DEGREES, model.field_3398.field_3675, 1e-5F);
        assertEquals(headPitch * DEGREES, model.field_3398.field_3654, 1e-5F);
        assertEquals((float) Math.sin(phase) * 0.3F * distance, model.field_3391.field_3675, 1e-5F);
        assertEquals((float) Math.cos(phase + Math.PI) * 1.6F * distance, model.field_3401.field_3654, 1e-5F);
        assertEquals((float) Math.cos(phase) * 1.6F * distance, model.field_27433.field_3654, 1e-5F);
        assertEquals((float) Math.cos(phase) * 1.4F * distance, model.field_3392.field_3654, 1e-5F);
        assertEquals((float) Math.cos(phase + Math.PI) * 1.4F * distance, model.field_3397.field_3654, 1e-5F);
    }

    private static void assertSameTransform(class_630 expected, class_630 actual) {
        // The first three fields are the part's pivot, the same x, y, z passed to the class_630
        // constructor, and the last three are its rotation.
        assertEquals(expected.field_3657, actual.field_3657, 1e-6F);
        assertEquals(expected.field_3656, actual.field_3656, 1e-6F);
        assertEquals(expected.field_3655, actual.field_3655, 1e-6F);
        assertEquals(expected.field_3654, actual.field_3654, 1e-6F);
        assertEquals(expected.field_3675, actual.field_3675, 1e-6F);
        assertEquals(expected.field_3674, actual.field_3674, 1e-6F);
    }

    /** MCA's own pose for the same frame, from a model the mod is not woven into. */
    private class_591<class_1309> ownPose(float headYaw, float headPitch) {
        // Built from the same layer but not woven, so its pose is MCA's own for comparison.
        class_591<class_1309> plain = new class_591<>(scene.client.method_31974().method_32072(Scene.VILLAGER_LAYER), false);
        scene.client.render(plain, villager, 1.0F, headYaw, headPitch);
        return plain;
    }

    @Test
    void villagerTakesTheAnimatedPlayerPoseOfEachFrame() {
        render(0.7F, 0.5F, 20.0F, -10.0F);
        assertEmfPose(model, 0.7F, 0.5F, 20.0F, -10.0F);
        // The head's full transform must be copied onto field_3394 every frame.
        assertSameTransform(model.field_3398, model.field_3394);
        render(2.1F, 0.9F, -35.0F, 15.0F);
        assertEmfPose(model, 2.1F, 0.9F, -35.0F, 15.0F);
        assertSameTransform(model.field_3398, model.field_3394);
    }

    @Test
    void breastsKeepTheirBodyOffsetAndTiltLessAsTheBodyBends() {
        render(0.0F, 0.0F, 0.0F, 0.0F);
        // At rest the breasts tilt 0.3π (54°) with an offset of y 4 and z -1.5.
        assertEquals(0.9424779F, model.breasts.field_3654, 1e-5F);
        assertEquals(4.0F, model.breasts.field_3656, 1e-5F);
        assertEquals(-1.5F, model.breasts.field_3655, 1e-5F);

        render(0.0F, 1.0F, 0.0F, 0.0F);
        // Limb distance 1 bends the body to pitch 0.2, and the offset rotates with it: y ≈ 4 ×
        // 0.980 + 1.5 × 0.199 ≈ 4.22 and z ≈ 0.79 - 1.47 ≈ -0.68. Relative to the body, the tilt
        // drops by half the bend, to 0.8425.
        float bend = model.field_3391.field_3654;
        assertEquals(0.2F, bend, 1e-5F);
        assertEquals(4.0 * Math.cos(bend) + 1.5 * Math.sin(bend), model.breasts.field_3656, 1e-4);
        assertEquals(4.0 * Math.sin(bend) - 1.5 * Math.cos(bend), model.breasts.field_3655, 1e-4);
        assertEquals(0.9424779F - 0.5F * bend, model.breasts.field_3654 - bend, 1e-5F);
    }

    @Test
    void rotationsAreClampedAndNonFiniteValuesSkipped() {
        class_591<class_1309> host = new class_591<>(scene.client.method_31974().method_32072(Scene.VILLAGER_LAYER), false);
        host.field_3398.field_3654 = 0.3F;
        class_630 breasts = new class_630(Map.of(), 0.0F, 4.0F, -1.5F);
        PlayerAnimationBridge.apply(villager, host, breasts, 0.0F, 2.0F, 0.0F, 10.0F, Float.NaN);
        float limit = (float) (Math.PI * 0.75);
        assertEquals(-limit, host.field_3401.field_3654, 1e-6F);
        assertEquals(limit, host.field_27433.field_3654, 1e-6F);
        assertEquals(limit, host.field_3392.field_3654, 1e-6F);
        assertEquals(0.3F, host.field_3398.field_3654);
        assertEquals(10.0F * DEGREES, host.field_3398.field_3675, 1e-6F);
    }

    private static String stderrOf(Runnable frames) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The PrintStream flushes on each write; System.err is restored in finally even if a frame
        // throws.
        System.setErr(new PrintStream(log, true));
        try {
            frames.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void missingAnimatedModelWarnsOnceAndANewManagerRebuildsTheProbe() {
        render(0.7F, 0.5F, 0.0F, 0.0F);
        // Reloading with false leaves the manager without the animated player model.
        EMFManager.reload(false);
        String log = stderrOf(() -> {
            render(0.7F, 0.5F, 0.0F, 0.0F);
            render(0.7F, 0.5F, 0.0F, 0.0F);
        });
        // A split limit of -1 keeps trailing empty strings, so the piece count minus one is the
        // exact number of warnings even when the message ends the log; two frames must warn only
        // once.
        assertEquals(1, log.split("Animated minecraft:player EMF model not found", -1).length - 1);
        // Without the EMF model the frame falls back to MCA's own pose.
        assertEquals(ownPose(0.0F, 0.0F).field_3401.field_3654, model.field_3401.field_3654);

        EMFManager.reload(true);
        render(0.7F, 0.5F, 0.0F, 0.0F);
        assertEmfPose(model, 0.7F, 0.5F, 0.0F, 0.0F);
    }

    @Test
    void babiesKeepMcaPoseWhileChildrenAnimateFromTheLimbAnimator() {
        villager.setAgeState(AgeState.BABY);
        render(0.7F, 0.5F, 20.0F, 0.0F);
        class_591<class_1309> own = ownPose(20.0F, 0.0F);
        // A baby keeps every limb exactly as the plain model poses it.
        for (String part : new String[] {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            assertSameTransform(part(own, part), part(model, part));
        }

        // The host swings a young entity's limbs three times as fast; the child's pose takes the
        // limb animator's own values, with ETF's state mounted only while it is animated.
        villager.setAgeState(AgeState.CHILD);
        render(0.7F, 0.5F, 20.0F, 0.0F);
        assertEmfPose(model, 0.7F, 0.5F, 20.0F, 0.0F);
        assertNull(ETFState.mounted());

        // A NaN limb angle makes the evaluation fail, which is logged, and ETF's state still ends
        // up unmounted.
        String log = stderrOf(() -> render(Float.NaN, 0.5F, 20.0F, 0.0F));
        assertNull(ETFState.mounted());
        assertTrue(log.contains("Could not evaluate EMF player animation"));
    }

    private static class_630 part(class_591<?> model, String name) {
        return switch (name) {
            case "head" -> model.field_3398;
            case "body" -> model.field_3391;
            case "right_arm" -> model.field_3401;
            case "left_arm" -> model.field_27433;
            case "right_leg" -> model.field_3392;
            default -> model.field_3397;
        };
    }

    @Test
    void editorPreviewGetsTheFixedUpperBodyPoseAndTheWorldVillagerIsAnimated() {
        VillagerEditorScreen editor = new VillagerEditorScreen(villager);
        scene.client.field_1755 = editor;
        VillagerEntityMCA preview = editor.getPreview();
        preview.field_42108.set(0.7F, 0.5F);
        scene.client.render(model, preview, 1.0F, 30.0F, 0.0F);
        for (class_630 part : new class_630[] {model.field_3391, model.field_3398, model.field_3401, model.field_27433}) {
            // In the editor preview the body, head and arms have zero pitch and yaw, and the
            // breasts keep their rest tilt with no yaw or roll; the next render of the world
            // villager is animated again.
            assertEquals(0.0F, part.field_3654);
            assertEquals(0.0F, part.field_3675);
        }
        assertSameTransform(model.field_3398, model.field_3394);
        assertEquals(0.9424779F, model.breasts.field_3654);
        assertEquals(0.0F, model.breasts.field_3675);
        assertEquals(0.0F, model.breasts.field_3674);

        render(0.7F, 0.5F, 30.0F, 0.0F);
        assertEmfPose(model, 0.7F, 0.5F, 30.0F, 0.0F);
    }

    @Test
    void onlyMcaEditorScreensCountAsTheEditor() {
        String gui = "fabric.net.conczin.mca.client.gui.";
        // Screens directly in MCA's gui package named VillagerEditorScreen, CombScreen or
        // NeedleScreen count, and LimitedVillagerEditorScreen counts even with a second argument
        // of X. InteractScreen, sub-packages, other packages and a null name do not.
        assertTrue(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "VillagerEditorScreen", "VillagerEditorScreen"));
        assertTrue(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "CombScreen", "VillagerEditorScreen"));
        assertTrue(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "NeedleScreen", "VillagerEditorScreen"));
        assertTrue(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "LimitedVillagerEditorScreen", "X"));
        assertFalse(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "InteractScreen", "VillagerEditorScreen"));
        assertFalse(EditorPreviewScreenGuard.isMcaEditorScreenName(gui + "sub.CombScreen", "VillagerEditorScreen"));
        assertFalse(EditorPreviewScreenGuard.isMcaEditorScreenName("other.gui.VillagerEditorScreen", "VillagerEditorScreen"));
        assertFalse(EditorPreviewScreenGuard.isMcaEditorScreenName(null, "VillagerEditorScreen"));
    }

    @Test
    void extendedModelOverlaysFollowThePosedParts() {
        PlayerEntityExtendedModel<VillagerEntityMCA> extended =
                new PlayerEntityExtendedModel<>(scene.client.method_31974().method_32072(Scene.VILLAGER_LAYER));
        villager.field_42108.set(0.7F, 0.5F);
        scene.client.render(extended, villager, 1.0F, 20.0F, 0.0F);
        assertEmfPose(extended, 0.7F, 0.5F, 20.0F, 0.0F);
        // Each overlay part must carry its base part's transform, and the breasts must have moved
        // off the rest tilt.
        assertSameTransform(extended.field_3391, extended.field_3483);
        assertSameTransform(extended.field_3401, extended.field_3486);
        assertSameTransform(extended.field_27433, extended.field_3484);
        assertSameTransform(extended.field_3392, extended.field_3479);
        assertSameTransform(extended.field_3397, extended.field_3482);
        assertSameTransform(extended.breasts, extended.breastsWear);
        assertTrue(extended.breasts.field_3654 != 0.9424779F);
    }
}
