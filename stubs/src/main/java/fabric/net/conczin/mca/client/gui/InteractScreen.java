// Stand-in for MCA's interaction screen: the constraints that the villager's bond with the player
// puts on the dialogue.
package fabric.net.conczin.mca.client.gui;

import fabric.net.conczin.mca.entity.Relationship;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_437;

public class InteractScreen extends class_437 {
    private final Set<Constraint> constraints = EnumSet.noneOf(Constraint.class);

    public InteractScreen(VillagerEntityMCA villager, class_1657 player) {
        Relationship relationship = villager.getRelationships();
        UUID uuid = player.method_5667();
        if (relationship.isMarriedTo(uuid)) constraints.add(Constraint.SPOUSE);
        else constraints.add(Constraint.NOT_SPOUSE);
        if (relationship.isEngagedWith(uuid)) constraints.add(Constraint.ENGAGED);
        if (relationship.isPromisedTo(uuid)) constraints.add(Constraint.PROMISED);
    }

    public Set<Constraint> getConstraints() {
        return constraints;
    }

    public enum Constraint {
        SPOUSE, NOT_SPOUSE, ENGAGED, PROMISED
    }
}
