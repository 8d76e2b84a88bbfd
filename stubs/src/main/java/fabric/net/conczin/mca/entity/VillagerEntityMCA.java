// Stand-in for MCA's villager entity: its age stage, brain, genetics, relationships and guard duty.
package fabric.net.conczin.mca.entity;

import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class VillagerEntityMCA extends class_1308 {
    private final VillagerBrain brain = new VillagerBrain();
    private final Genetics genetics = new Genetics();
    private final Relationship relationships = new Relationship();
    private AgeState ageState = AgeState.ADULT;
    private boolean guard;

    public VillagerEntityMCA(class_1937 world) {
        super(world);
    }

    public AgeState getAgeState() {
        return ageState;
    }

    public VillagerBrain getVillagerBrain() {
        return brain;
    }

    public Genetics getGenetics() {
        return genetics;
    }

    public Relationship getRelationships() {
        return relationships;
    }

    /** Every stage below ADULT renders as young. */
    @Override
    public boolean method_6109() {
        return ageState != AgeState.ADULT;
    }

    public boolean isGuard() {
        return guard;
    }

    public void setAgeState(AgeState ageState) {
        this.ageState = ageState;
    }

    public void setGuard(boolean guard) {
        this.guard = guard;
    }
}
