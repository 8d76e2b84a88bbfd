package dev.emile.mcafreshanimations.client;

import java.util.concurrent.ThreadLocalRandom;

/** Lets inspection gestures of kind 1 and 2 through only by chance; other kinds always pass. */
public final class InspectionChanceGate {
    public static final float CHANCE = 0.15f;

    private InspectionChanceGate() {
    }

    public static boolean shouldActivate(int gestureKind) {
        if (gestureKind == 1 || gestureKind == 2) {
            // With CHANCE 0.15, about 15 in 100 calls for kind 1 or 2 pass. Each call draws anew.
            return ThreadLocalRandom.current().nextFloat() < CHANCE;
        }
        return true;
    }
}
