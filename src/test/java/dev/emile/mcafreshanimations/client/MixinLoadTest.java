/*
 * Checks, through the model with the mod applied, that a click brings a wave that drops the right
 * arm to about -2.8 only when the villager remembers 12 hearts and not 9.
 */
package dev.emile.mcafreshanimations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import org.junit.jupiter.api.Test;

class MixinLoadTest {
    private static float lowestRightArmPitch(int hearts) {
        Scene scene = new Scene();
        VillagerEntityMCA villager = scene.villager(3.0, 0.0, hearts);
        VillagerEntityBaseModelMCA<VillagerEntityMCA> model = scene.model();
        scene.click(villager);
        // Starting at 0 means the result is never above 0 when the arm is not raised.
        float lowest = 0.0F;
        for (int tick = 0; tick < 60; tick++) {
            scene.tick(model, villager);
            lowest = Math.min(lowest, model.field_3401.field_3654);
        }
        return lowest;
    }

    @Test
    void wovenModelWavesAfterAClickOnlyWithEnoughHearts() {
        assertEquals(-2.8F, lowestRightArmPitch(12), 0.05F);
        assertTrue(lowestRightArmPitch(9) > -0.01F);
    }
}
