// Stand-in for MCA's age stages of a villager.
package fabric.net.conczin.mca.entity;

public enum AgeState {
    BABY, TODDLER, CHILD, TEEN, ADULT
}
