// Stand-in for MCA's memory a villager keeps of one player: the hearts between them.
package fabric.net.conczin.mca.entity;

public class Memories {
    private final int hearts;

    public Memories(int hearts) {
        this.hearts = hearts;
    }

    public int getHearts() {
        return hearts;
    }
}
