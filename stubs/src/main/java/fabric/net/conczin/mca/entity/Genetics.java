// Stand-in for MCA's villager genetics: the gender.
package fabric.net.conczin.mca.entity;

public class Genetics {
    private Gender gender = Gender.UNASSIGNED;

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public enum Gender {
        UNASSIGNED, MALE, FEMALE, NEUTRAL
    }
}
