/*
 * Checks the guard's combat pointing: a guard holding a sword runs at a mob ahead and brings its
 * free arm to a pitch of -1.38 while its head turns toward the mob. Each call to setUp builds a
 * new Scene, guard and zombie, so every pursuit starts from fresh state. fullPoseTicks and
 * pointingPursuit retry whole pursuits up to PURSUITS times, because a single pursuit may not
 * point. The last two tests call the static helpers selectFreeArm, poseWeight and wrapDegrees
 * directly.
 */
package dev.emile.mcafreshanimations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.Memories;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4140;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class CombatPointingRunTest {
    /** Enough pursuits that a 75 % chance each fails them all about once in a million. */
    private static final int PURSUITS = 10;

    /**
     * Minimal mob used as the chased target; it adds nothing beyond its superclass except
     * implementing class_1569.
     */
    private static final class Zombie extends class_1308 implements class_1569 {
        Zombie(class_1937 world) {
            super(world);
        }
    }

    private Scene scene;
    private VillagerEntityBaseModelMCA<VillagerEntityMCA> model;
    private VillagerEntityMCA guard;
    private Zombie zombie;

    /** A sword-carrying guard at x 20 running east at 0.3 a tick, with a zombie at (20 + ahead, 0, side). */
    private void setUp(double ahead, double side) {
        scene = new Scene();
        model = scene.model();
        // A hearts value of -1 leaves the guard with no memory of the player, so no wave or
        // dialogue state gets in the way.
        guard = scene.villager(20.0, 0.0, -1);
        guard.setGuard(true);
        guard.setStackInHand(class_1268.MAIN_HAND, stack("iron_sword"));
        // The guard moves toward +x, so a positive ahead puts the zombie in front of it and a
        // negative ahead puts it behind.
        guard.setVelocity(0.3, 0.0, 0.0);
        zombie = new Zombie(scene.world);
        zombie.setPos(20.0 + ahead, 0.0, side);
        scene.world.addEntity(zombie);
    }

    /**
     * Adds a second zombie at x 12, eight blocks behind the guard at x 20 and on its line of
     * travel.
     */
    private Zombie zombieBehind(Scene scene) {
        Zombie behind = new Zombie(scene.world);
        behind.setPos(12.0, 0.0, 0.0);
        scene.world.addEntity(behind);
        return behind;
    }

    private static class_1799 stack(String item) {
        return new class_1799(new class_1792(item), 1);
    }

    private boolean pointing() {
        // The field_27433 part is the left arm, which is the free arm of a right-handed guard with
        // a sword in its main hand; the full pose is a pitch within 1e-3 of -1.38.
        return Math.abs(model.field_27433.field_3654 + 1.38F) < 1e-3F;
    }

    /** Runs pursuits until one points; the ticks it held the full pose, or 0 when none pointed. */
    private int fullPoseTicks(double ahead, BiConsumer<VillagerEntityMCA, Scene> change) {
        for (int pursuit = 0; pursuit < PURSUITS; pursuit++) {
            setUp(ahead, 3.0);
            change.accept(guard, scene);
            // Counts the ticks in the full pose over 24 ticks of one pursuit.
            int full = 0;
            for (int tick = 0; tick < 24; tick++) {
                scene.tick(model, guard);
                if (pointing()) {
                    full++;
                    // While the arm points, the head yaw must lie in (0.05, 0.38], turned toward
                    // the zombie that sits 3 blocks to the side.
                    assertTrue(model.field_3398.field_3675 > 0.05F && model.field_3398.field_3675 <= 0.38F);
                }
            }
            // The first pursuit that points decides the result; a pursuit that never points is
            // retried with a new scene.
            if (full > 0) return full;
        }
        return 0;
    }

    @Test
    void aRunningGuardPointsItsFreeArmAtTheMobItChases() {
        int full = fullPoseTicks(12.0, (villager, scene) -> { });
        // The full pose must last between 4 and 10 of the 24 ticks.
        assertTrue(full >= 4 && full <= 10, "full pose for " + full + " ticks");
    }

    @Test
    void noPointingWithoutAGuardAFreeHandAClearViewOrTheMobInRange() {
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> villager.setGuard(false)));
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> villager.setStackInHand(class_1268.OFF_HAND, stack("bow"))));
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> villager.setStackInHand(class_1268.MAIN_HAND, class_1799.EMPTY)));
        // An open screen on the client blocks the gesture.
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> scene.client.field_1755 = new class_437()));
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> villager.setUsingItem(true)));
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> {
            // With 12 hearts remembered and a click, the guard has a fresh interaction with the
            // player, and that also blocks pointing.
            villager.getVillagerBrain().getMemories().put(scene.player.method_5667(), new Memories(12));
            scene.click(villager);
        }));
        // The same zombie 12 blocks behind the direction of the run gets no point.
        assertEquals(0, fullPoseTicks(-12.0, (villager, scene) -> { }));
        // A target the guard already has outranks the zombie ahead: one behind it gets no point.
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) -> villager.setTarget(zombieBehind(scene))));
        assertEquals(0, fullPoseTicks(12.0, (villager, scene) ->
                villager.method_18868().remember(class_4140.field_22355, zombieBehind(scene))));
        // At 30 blocks ahead the zombie is out of range.
        assertEquals(0, fullPoseTicks(30.0, (villager, scene) -> { }));
    }

    /** Sets up pursuits until the guard points within 8 ticks; false when none did. */
    private boolean pointingPursuit() {
        for (int pursuit = 0; pursuit < PURSUITS; pursuit++) {
            setUp(12.0, 3.0);
            for (int tick = 0; tick < 8; tick++) {
                scene.tick(model, guard);
                if (pointing()) return true;
            }
        }
        return false;
    }

    @Test
    void theGestureEndsTwoTicksAfterTheMobIsLost() {
        // On return the guard is already in the full pose.
        assertTrue(pointingPursuit());
        // Turning the run to -z loses the zombie; the pose holds for two more ticks and is gone on
        // the third.
        guard.setVelocity(0.0, 0.0, -0.3);
        scene.tick(model, guard);
        assertTrue(pointing());
        scene.tick(model, guard);
        assertTrue(pointing());
        scene.tick(model, guard);
        assertTrue(!pointing());
    }

    @Test
    void aNewPursuitWithin70TicksOfAGestureGetsNone() {
        for (int pursuit = 0; pursuit < PURSUITS; pursuit++) {
            assertTrue(pointingPursuit());
            guard.setVelocity(0.0, 0.0, -0.3);
            // Ten ticks running away end the gesture, then a 50-tick chase keeps the zombie 12
            // ahead and 3 to the side; 60 ticks in all, inside the 70-tick wait.
            for (int tick = 0; tick < 10; tick++) scene.tick(model, guard);
            guard.setVelocity(0.3, 0.0, 0.0);
            for (int tick = 0; tick < 50; tick++) {
                zombie.setPos(guard.method_23317() + 12.0, 0.0, guard.method_23321() + 3.0);
                scene.tick(model, guard);
                assertTrue(!pointing());
            }
        }
    }

    @Test
    void theFreeArmIsTheEmptyHandsSide() {
        setUp(12.0, 0.0);
        // A free arm exists only when exactly one hand holds an item. Return 1 is the left arm and
        // 0 the right: right-handed with a sword gives 1; left-handed gives 0; a bow in the off
        // hand as well gives -1; a left-handed guard with only the off-hand bow has an empty left
        // main hand, so 1; no items gives -1.
        assertEquals(1, CombatPointingRun.selectFreeArm(guard));
        guard.setMainArm(class_1306.LEFT);
        assertEquals(0, CombatPointingRun.selectFreeArm(guard));
        guard.setStackInHand(class_1268.OFF_HAND, stack("bow"));
        assertEquals(-1, CombatPointingRun.selectFreeArm(guard));
        guard.setStackInHand(class_1268.MAIN_HAND, class_1799.EMPTY);
        assertEquals(1, CombatPointingRun.selectFreeArm(guard));
        guard.setStackInHand(class_1268.OFF_HAND, class_1799.EMPTY);
        assertEquals(-1, CombatPointingRun.selectFreeArm(guard));
    }

    @Test
    void poseWeightRisesAndFallsAndDegreesWrapIntoAHalfOpenCircle() {
        // At 1.5 and 8 of a 10-tick pose the weight is half and at 5 it is full; the end tick and
        // negative times give exactly 0.
        assertEquals(0.5F, CombatPointingRun.poseWeight(1.5F, 10), 1e-6F);
        assertEquals(1.0F, CombatPointingRun.poseWeight(5.0F, 10), 1e-6F);
        assertEquals(0.5F, CombatPointingRun.poseWeight(8.0F, 10), 1e-6F);
        assertEquals(0.0F, CombatPointingRun.poseWeight(10.0F, 10));
        assertEquals(0.0F, CombatPointingRun.poseWeight(-1.0F, 10));
        // Results fall in [-180, 180): 180 and 540 both map to -180, -190 maps to 170, and 370
        // maps to 10.
        assertEquals(-180.0F, CombatPointingRun.wrapDegrees(540.0F));
        assertEquals(-180.0F, CombatPointingRun.wrapDegrees(180.0F));
        assertEquals(170.0F, CombatPointingRun.wrapDegrees(-190.0F));
        assertEquals(10.0F, CombatPointingRun.wrapDegrees(370.0F));
    }
}
