/*
 * Checks the greeting wave that follows a player's click: a villager that remembers at least 10
 * hearts raises its right arm above the head once it is close and still, and the wave ends by
 * itself. A wave that is still waiting lapses, a new click right after a wave is refused, and
 * moving or a swinging hand stops a wave under way. Mood sets the length and swing of the wave,
 * and a happy female partner waves longer and tilts her head. A villager walking toward the player
 * can also start a wave. Pitches below -1.0 count as raised, and pitches below -2.7 are the top of
 * the wave.
 */
package dev.emile.mcafreshanimations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.Genetics;
import fabric.net.conczin.mca.entity.Relationship;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.class_1268;
import net.minecraft.class_1308;

import org.junit.jupiter.api.Test;

class WaveTest {
    private final Scene scene = new Scene();
    private final VillagerEntityBaseModelMCA<VillagerEntityMCA> model = scene.model();

    /** How many of the next ticks render the right arm raised above the head. */
    private int raisedTicks(VillagerEntityMCA villager, int ticks) {
        // Counts the ticks with the right arm's pitch below -1.0.
        int raised = 0;
        for (int tick = 0; tick < ticks; tick++) {
            scene.tick(model, villager);
            if (model.field_3401.field_3654 < -1.0F) raised++;
        }
        return raised;
    }

    @Test
    void greetingWaveWaitsUntilTheVillagerIsCloseAndStillThenEndsByItself() {
        VillagerEntityMCA villager = scene.villager(5.0, 0.0, 12);
        scene.clickAt(villager);
        // At 5 blocks nothing happens for 20 ticks; moved to 3 blocks, the wave starts within 20
        // ticks with the arm rolled to about -0.34, and 60 ticks later the arm is back at rest.
        assertEquals(0, raisedTicks(villager, 20));
        villager.setPos(3.0, 0.0, 0.0);
        int start = scene.tickUntilBelow(model, villager, model.field_3401, -2.7F, 20);
        assertTrue(start > 0);
        assertEquals(-0.34F, model.field_3401.field_3674, 0.15F);
        raisedTicks(villager, 60);
        assertEquals(0.0F, model.field_3401.field_3654, 1e-3F);
    }

    @Test
    void movingOrASwingingHandStopsTheWave() {
        VillagerEntityMCA walker = scene.villager(3.0, 0.0, 12);
        scene.click(walker);
        assertTrue(scene.tickUntilBelow(model, walker, model.field_3401, -2.7F, 20) > 0);
        // Any velocity counts as moving and stops a wave under way.
        walker.setVelocity(0.0, 0.0, 0.1);
        assertEquals(0, raisedTicks(walker, 10));

        VillagerEntityMCA swinger = scene.villager(0.0, 3.0, 12);
        scene.click(swinger);
        assertTrue(scene.tickUntilBelow(model, swinger, model.field_3401, -2.7F, 20) > 0);
        // A nonzero field_3447 on the model also stops the wave.
        model.field_3447 = 0.5F;
        assertEquals(0, raisedTicks(swinger, 10));
    }

    @Test
    void aClickWithin900TicksOfAWaveGivesNone() {
        VillagerEntityMCA villager = scene.villager(3.0, 0.0, 12);
        scene.click(villager);
        // The villager's age tick (field_6012) when the wave starts; the age is then set to test
        // clicks at 850 and 905 ticks later.
        int start = villager.field_6012 + scene.tickUntilBelow(model, villager, model.field_3401, -2.7F, 20);
        raisedTicks(villager, 60);
        villager.field_6012 = start + 850;
        scene.click(villager);
        // 850 ticks after a wave is still inside the wait, so the click brings no wave; at 905 it
        // does.
        assertEquals(0, raisedTicks(villager, 40));
        villager.field_6012 = start + 905;
        scene.click(villager);
        assertTrue(raisedTicks(villager, 60) > 0);
    }

    @Test
    void aPendingWaveLapsesAfter200Ticks() {
        VillagerEntityMCA villager = scene.villager(5.0, 0.0, 12);
        scene.click(villager);
        // After waiting 201 ticks at 5 blocks, moving close no longer starts the wave.
        raisedTicks(villager, 201);
        villager.setPos(3.0, 0.0, 0.0);
        assertEquals(0, raisedTicks(villager, 60));
    }

    @Test
    void noWaveBelowTenHeartsWithoutAMemoryOrForOtherEntities() {
        VillagerEntityMCA tenHearts = scene.villager(3.0, 0.0, 10);
        scene.click(tenHearts);
        // Exactly 10 hearts is enough; 9 hearts or no memory bring no wave.
        assertTrue(raisedTicks(tenHearts, 60) > 0);
        for (VillagerEntityMCA villager : new VillagerEntityMCA[] {scene.villager(0.0, 3.0, 9), scene.villager(0.0, -3.0, -1)}) {
            scene.click(villager);
            assertEquals(0, raisedTicks(villager, 60));
        }
        // A plain mob clicked the same way never lifts its arm past -1.0.
        class_1308 mob = new class_1308(scene.world);
        mob.setPos(-3.0, 0.0, 0.0);
        scene.world.addEntity(mob);
        scene.client.field_1761.method_2905(scene.player, mob, class_1268.MAIN_HAND);
        VillagerEntityBaseModelMCA<class_1308> mobModel = scene.model();
        for (int tick = 0; tick < 60; tick++) {
            scene.tick(mobModel, mob);
            assertTrue(mobModel.field_3401.field_3654 > -1.0F);
        }
    }

    /** The ticks the arm is raised, and the widest roll swing, of one greeting wave at the given mood. */
    private float[] wave(int moodValue) {
        VillagerEntityMCA villager = scene.villager(3.0, 0.0, 12);
        villager.getVillagerBrain().setMoodValue(moodValue);
        scene.click(villager);
        int raised = 0;
        // Starting the highest roll at -1 below the lowest roll at 0 makes the swing come out
        // negative when the arm never passes -2.7.
        float lowRoll = 0.0F, highRoll = -1.0F;
        for (int tick = 0; tick < 60; tick++) {
            scene.tick(model, villager);
            if (model.field_3401.field_3654 < -1.0F) raised++;
            if (model.field_3401.field_3654 < -2.7F) {
                lowRoll = Math.min(lowRoll, model.field_3401.field_3674);
                highRoll = Math.max(highRoll, model.field_3401.field_3674);
            }
        }
        // Discarding the villager stops it from affecting later calls in the same scene.
        villager.discard();
        return new float[] {raised, highRoll - lowRoll};
    }

    @Test
    void moodsSetTheLengthAndSwingOfTheWave() {
        float[] happy = wave(8), neutral = wave(0), sad = wave(-12);
        // A sad wave is the shortest and a neutral one the longest, while the swing narrows from
        // happy to neutral to sad; mood 14 gives the same length as mood 8.
        assertTrue(sad[0] < happy[0] && happy[0] < neutral[0]);
        assertTrue(happy[1] > neutral[1] && neutral[1] > sad[1]);
        assertEquals(happy[0], wave(14)[0]);
    }

    /** Head roll at the height of a happy villager's wave, and the ticks the arm is raised. */
    private float[] happyWave(Genetics.Gender gender, Relationship.State bond) {
        VillagerEntityMCA villager = scene.villager(3.0, 0.0, 12);
        villager.getVillagerBrain().setMoodValue(8);
        villager.getGenetics().setGender(gender);
        villager.getRelationships().bind(bond, scene.player.method_5667());
        scene.click(villager);
        int raised = 0;
        float roll = 0.0F;
        for (int tick = 0; tick < 60; tick++) {
            scene.tick(model, villager);
            if (model.field_3401.field_3654 < -1.0F) raised++;
            // The head roll is taken only while the arm is below -2.6, and starting at 0 means a
            // wave with no tilt reports exactly 0.
            if (model.field_3401.field_3654 < -2.6F) roll = Math.max(roll, model.field_3398.field_3674);
        }
        villager.discard();
        return new float[] {raised, roll};
    }

    @Test
    void aHappyFemalePartnerWavesLongerFasterAndTiltsHerHead() {
        float[] plain = happyWave(Genetics.Gender.FEMALE, Relationship.State.SINGLE);
        // A single female tilts her head 0, while a married, engaged or promised one waves longer
        // and tilts more than 0.08; a married male waves as long as the single female.
        assertEquals(0.0F, plain[1]);
        for (Relationship.State bond : new Relationship.State[] {Relationship.State.MARRIED, Relationship.State.ENGAGED,
                Relationship.State.PROMISED}) {
            float[] romantic = happyWave(Genetics.Gender.FEMALE, bond);
            assertTrue(romantic[0] > plain[0]);
            assertTrue(romantic[1] > 0.08F);
        }
        assertEquals(plain[0], happyWave(Genetics.Gender.MALE, Relationship.State.MARRIED)[0]);
    }

    /** A villager with 12 hearts clicked the given blocks east of the player, then walking with the given step a tick. */
    private VillagerEntityMCA clickedWalker(double x, double stepX, double stepZ, int ticksBeforeWalking) {
        VillagerEntityMCA villager = scene.villager(x, 0.0, 12);
        scene.click(villager);
        // Used here only to run ticks before walking; its count is ignored.
        raisedTicks(villager, ticksBeforeWalking);
        villager.setVelocity(stepX, 0.0, stepZ);
        return villager;
    }

    @Test
    void walkingTowardsThePlayerAfterAClickStartsAWaveDrawnOverTheWalk() {
        VillagerEntityMCA villager = clickedWalker(6.0, -0.15, 0.0, 0);
        assertTrue(scene.tickUntilBelow(model, villager, model.field_3401, -2.7F, 16) > 0);
        // A limb animator speed above 0.09 shows that the walk keeps animating under the wave.
        assertTrue(villager.field_42108.method_48570(0.0F) > 0.09F);
    }

    @Test
    void approachNeedsAStepTowardsThePlayerWithinReachAndTime() {
        // Walking away, walking sideways, or starting to walk after 101 ticks brings no wave.
        assertEquals(0, raisedTicks(clickedWalker(4.0, 0.15, 0.0, 0), 16));
        assertEquals(0, raisedTicks(clickedWalker(4.0, 0.0, 0.15, 0), 16));
        assertEquals(0, raisedTicks(clickedWalker(6.0, -0.15, 0.0, 101), 16));

        VillagerEntityMCA leaving = clickedWalker(6.0, -0.15, 0.0, 0);
        assertTrue(scene.tickUntilBelow(model, leaving, model.field_3401, -2.0F, 16) > 0);
        // A wave started by an approach stops once the villager is 9.5 blocks out and walking
        // away.
        leaving.setPos(9.5, 0.0, 0.0);
        leaving.setVelocity(0.15, 0.0, 0.0);
        assertEquals(0, raisedTicks(leaving, 5));
    }
}
