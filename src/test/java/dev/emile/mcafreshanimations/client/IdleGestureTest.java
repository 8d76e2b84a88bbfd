/*
 * Checks the idle gestures a villager makes while the player talks to it. Archers raise one arm
 * and then the other, guards raise the right arm to -1.04, partners hold a clasped pose, and still
 * listeners turn their heads now and then. A conversation starts when talkTo clicks the villager
 * and then opens an InteractScreen. Setting the client's field_1755 to null closes the screen and
 * ends the session. Some outcomes depend on chance, so the tests wait up to ROLLS ticks or repeat
 * interactions.
 */
package dev.emile.mcafreshanimations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.Genetics;
import fabric.net.conczin.mca.entity.Relationship;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

class IdleGestureTest {
    /** Enough ticks for 100 rolls of the 15 % chance, one every 60 ticks. */
    private static final int ROLLS = 6000;
    /**
     * JUnit 5 creates a new test instance for each test method, so each test gets a fresh scene
     * and model.
     */
    private final Scene scene = new Scene();
    private final VillagerEntityBaseModelMCA<VillagerEntityMCA> model = scene.model();

    private VillagerEntityMCA villager(String mainHand, String offHand) {
        // With -1 hearts the villager has no memory of the player; it stands 3 blocks east of the
        // player.
        VillagerEntityMCA villager = scene.villager(3.0, 0.0, -1);
        villager.getGenetics().setGender(Genetics.Gender.MALE);
        // A null name leaves that hand empty.
        if (mainHand != null) villager.setStackInHand(class_1268.MAIN_HAND, new class_1799(new class_1792(mainHand), 1));
        if (offHand != null) villager.setStackInHand(class_1268.OFF_HAND, new class_1799(new class_1792(offHand), 1));
        return villager;
    }

    private void talkTo(VillagerEntityMCA villager) {
        // The click has to come before the screen opens; the last test shows that a screen opened
        // later, with no fresh click, is ignored.
        scene.click(villager);
        scene.openDialogue(villager);
    }

    private void ticks(VillagerEntityMCA villager, int ticks) {
        for (int tick = 0; tick < ticks; tick++) scene.tick(model, villager);
    }

    @Test
    void anArcherInConversationRaisesOneArmThenTheOtherThenRests() {
        VillagerEntityMCA archer = villager("bow", null);
        talkTo(archer);
        // The first raise must not come sooner than 41 ticks after the dialogue opens.
        assertTrue(scene.tickUntilBelow(model, archer, model.field_3401, -0.9F, ROLLS) > 40);
        // The right arm holds -0.95 after 12 more ticks; 30 ticks later it is down and the left
        // arm is up; 40 ticks after that both rest, and the right arm does not rise again for 90
        // ticks.
        ticks(archer, 12);
        assertEquals(-0.95F, model.field_3401.field_3654, 1e-3F);
        assertEquals(0.0F, model.field_27433.field_3654, 1e-3F);
        ticks(archer, 30);
        assertEquals(0.0F, model.field_3401.field_3654, 1e-3F);
        assertEquals(-0.95F, model.field_27433.field_3654, 1e-3F);
        ticks(archer, 40);
        assertEquals(0.0F, model.field_27433.field_3654, 1e-3F);
        assertEquals(-1, scene.tickUntilBelow(model, archer, model.field_3401, -0.1F, 90));
    }

    /** The pitch an eligible villager raises its right arm to, or 0 when it never does. */
    private float raisedPitch(VillagerEntityMCA villager) {
        talkTo(villager);
        // A result of -1 means the arm never passed -0.5 within ROLLS ticks, and this is reported
        // as pitch 0.
        if (scene.tickUntilBelow(model, villager, model.field_3401, -0.5F, ROLLS) < 0) return 0.0F;
        ticks(villager, 12);
        return model.field_3401.field_3654;
    }

    @Test
    void archersGuardsAndPartnersTakeTheirOwnGestureInThatOrder() {
        // A crossbow counts as an archer (-0.95), a sword alone gives the guard pitch (-1.04), a
        // sword with a bow takes the archer gesture first, and no items give no gesture.
        assertEquals(-0.95F, raisedPitch(villager("crossbow", null)), 1e-3F);
        assertEquals(-1.04F, raisedPitch(villager("iron_sword", null)), 1e-3F);
        assertEquals(-0.95F, raisedPitch(villager("iron_sword", "bow")), 1e-3F);
        assertEquals(0.0F, raisedPitch(villager(null, null)));
        VillagerEntityMCA partner = villager("bow", null);
        // A married archer takes the partner pose, with the right arm rolled to about -0.60,
        // instead of the archer raise.
        partner.getRelationships().bind(Relationship.State.MARRIED, scene.player.method_5667());
        talkTo(partner);
        ticks(partner, 60);
        assertEquals(-0.60F, model.field_3401.field_3674, 0.15F);
    }

    @Test
    void movingFadesTheArmsOutAndClosingTheScreenEndsTheSession() {
        VillagerEntityMCA guard = villager("iron_sword", null);
        talkTo(guard);
        scene.tickUntilBelow(model, guard, model.field_3401, -1.0F, ROLLS);
        // Moving 0.2 blocks leaves the first frame at the full -1.04, gives partial pitches over
        // the next 2 ticks, and reaches exactly 0 after 3 more.
        guard.setPos(3.2, 0.0, 0.0);
        scene.tick(model, guard);
        assertEquals(-1.04F, model.field_3401.field_3654, 1e-3F);
        ticks(guard, 2);
        assertTrue(model.field_3401.field_3654 > -0.9F && model.field_3401.field_3654 < -0.1F);
        ticks(guard, 3);
        assertEquals(0.0F, model.field_3401.field_3654, 1e-6F);

        scene.tickUntilBelow(model, guard, model.field_3401, -1.0F, ROLLS);
        // After the screen has been closed for 6 ticks, reopening it without a click brings no
        // gesture within ROLLS ticks.
        scene.client.field_1755 = null;
        ticks(guard, 6);
        scene.openDialogue(guard);
        assertEquals(-1, scene.tickUntilBelow(model, guard, model.field_3401, -0.1F, ROLLS));
    }

    @Test
    void theChanceGateHoldsBackOnlyInspections() {
        int passed = 0;
        for (int roll = 0; roll < 10000; roll++) {
            // The value 1 + roll % 2 alternates between 1 and 2, and these pass 1200 to 1800 times
            // in 10000 tries, about 15 %; value 3 passes every time.
            if (InspectionChanceGate.shouldActivate(1 + roll % 2)) passed++;
            assertTrue(InspectionChanceGate.shouldActivate(3));
        }
        assertTrue(passed > 1200 && passed < 1800);
    }

    @Test
    void armWeightsRaiseRightThenLeftAndFadeBeforeTheEnd() {
        // The second argument scales the weight: leftWeight at 50 with 0.25 gives 0.25. The right
        // arm is half up at 2.5, full at 20 and down by 35; the left arm is half up at 32 and half
        // down at 79.
        assertEquals(0.5F, InspectionAlternatingArms.rightWeight(2.5F, 1.0F), 1e-6F);
        assertEquals(1.0F, InspectionAlternatingArms.rightWeight(20.0F, 1.0F), 1e-6F);
        assertEquals(0.0F, InspectionAlternatingArms.rightWeight(35.0F, 1.0F), 1e-6F);
        assertEquals(0.5F, InspectionAlternatingArms.leftWeight(32.0F, 1.0F), 1e-6F);
        assertEquals(0.5F, InspectionAlternatingArms.leftWeight(79.0F, 1.0F), 1e-6F);
        assertEquals(0.25F, InspectionAlternatingArms.leftWeight(50.0F, 0.25F), 1e-6F);
        assertEquals(60.0F, InspectionAlternatingArms.outroDuration(3));
        assertEquals(83.0F, InspectionAlternatingArms.outroDuration(1));
    }

    /** The partner's pose once it settles: +1 hands clasped in front, -1 behind the back, 0 none. */
    private int partnerPose(VillagerEntityMCA partner) {
        talkTo(partner);
        ticks(partner, 60);
        return currentPose();
    }

    private int currentPose() {
        float pitch = model.field_3401.field_3654;
        // The pose is +1 when the right arm's pitch is within 0.02 of -0.24, -1 when it is within
        // 0.02 of 0.34, and 0 otherwise.
        return Math.abs(pitch + 0.24F) < 0.02F ? 1 : Math.abs(pitch - 0.34F) < 0.02F ? -1 : 0;
    }

    @Test
    void aPartnerHoldsOnePoseThroughTheDialogueAndEasesOutAfterIt() {
        VillagerEntityMCA wife = villager(null, null);
        wife.getGenetics().setGender(Genetics.Gender.FEMALE);
        wife.getRelationships().bind(Relationship.State.ENGAGED, scene.player.method_5667());
        Set<Integer> poses = new HashSet<>();
        // Each interaction re-clicks the same partner; its pose has to stay unchanged for 100 more
        // ticks, and across 30 interactions both poses are expected to appear.
        for (int interaction = 0; interaction < 30; interaction++) {
            int pose = partnerPose(wife);
            assertTrue(pose != 0);
            for (int tick = 0; tick < 100; tick += 20) {
                ticks(wife, 20);
                assertEquals(pose, currentPose());
            }
            poses.add(pose);
        }
        assertEquals(2, poses.size());

        // After the screen closes the arm is still past 0.2 for one tick, is below 0.2 but not 0
        // after 5 more, and is exactly 0 after 10.
        scene.client.field_1755 = null;
        scene.tick(model, wife);
        assertTrue(Math.abs(model.field_3401.field_3654) > 0.2F);
        ticks(wife, 5);
        assertTrue(Math.abs(model.field_3401.field_3654) < 0.2F && model.field_3401.field_3654 != 0.0F);
        ticks(wife, 5);
        assertEquals(0.0F, model.field_3401.field_3654, 1e-6F);

        // Once bound as SINGLE the villager no longer counts as a partner, so it takes no pose.
        wife.getRelationships().bind(Relationship.State.SINGLE, null);
        assertEquals(0, partnerPose(wife));
    }

    private boolean headTurned() {
        // The head counts as turned when its three angles together stray more than 1e-5 from rest.
        return Math.abs(model.field_3398.field_3654) + Math.abs(model.field_3398.field_3675)
                + Math.abs(model.field_3398.field_3674) > 1e-5F;
    }

    /** Ticks until the head first leaves (turned) or first returns to (not turned) rest; -1 if it never does. */
    private int ticksUntilHead(VillagerEntityMCA villager, boolean turned, int most) {
        for (int tick = 1; tick <= most; tick++) {
            scene.tick(model, villager);
            if (headTurned() == turned) return tick;
        }
        return -1;
    }

    @Test
    void aListenerGesturesAfter12To18StillSecondsThenRests15To25() {
        VillagerEntityMCA listener = scene.villager(3.0, 0.0, -1);
        talkTo(listener);
        int first = ticksUntilHead(listener, true, 400);
        // At 20 ticks a second, 241 to 361 ticks is 12 to 18 seconds of stillness; the extra tick
        // comes from counting from 1. The gesture then lasts 21 to 50 ticks, and the rest until
        // the next one lasts 300 to 501 ticks.
        assertTrue(first >= 241 && first <= 361, "first gesture at " + first);
        int length = ticksUntilHead(listener, false, 60);
        assertTrue(length >= 21 && length <= 50, "gesture of " + length);
        int rest = ticksUntilHead(listener, true, 600);
        assertTrue(rest >= 300 && rest <= 501, "rest of " + rest);
    }

    @Test
    void anxiousListenersGestureSoonerWalkingResetsTheWaitAndALateScreenIsIgnored() {
        VillagerEntityMCA anxious = scene.villager(3.0, 0.0, -1);
        anxious.getVillagerBrain().setPersonalityId("mca:anxious");
        talkTo(anxious);
        int first = ticksUntilHead(anxious, true, 400);
        // An anxious villager's first gesture comes after 161 to 241 ticks, 8 to 12 seconds.
        assertTrue(first >= 161 && first <= 241, "first gesture at " + first);

        VillagerEntityMCA walker = scene.villager(0.0, 3.0, -1);
        talkTo(walker);
        ticks(walker, 200);
        // A 0.2-block move after 200 still ticks restarts the wait, so no gesture comes within 240
        // ticks, one tick short of the shortest wait.
        walker.setPos(0.0, 0.0, 3.2);
        assertEquals(-1, ticksUntilHead(walker, true, 240));

        VillagerEntityMCA late = scene.villager(-3.0, 0.0, -1);
        scene.click(late);
        // The click lands with no screen open; a dialogue opened 81 ticks later brings no head
        // gestures in 600 ticks.
        scene.client.field_1755 = null;
        ticks(late, 81);
        scene.openDialogue(late);
        assertEquals(-1, ticksUntilHead(late, true, 600));
    }
}
