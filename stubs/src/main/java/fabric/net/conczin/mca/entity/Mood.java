// Stand-in for MCA's moods: the mood a mood value falls in.
package fabric.net.conczin.mca.entity;

import java.util.Locale;

public enum Mood {
    DEPRESSED(-15), SAD(-10), UNHAPPY(-5), PASSIVE(-2), FINE(3), HAPPY(6), OVERJOYED(12);

    private final int from;

    Mood(int from) {
        this.from = from;
    }

    static Mood of(int value) {
        Mood mood = DEPRESSED;
        for (Mood candidate : values()) {
            if (value >= candidate.from) mood = candidate;
        }
        return mood;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
