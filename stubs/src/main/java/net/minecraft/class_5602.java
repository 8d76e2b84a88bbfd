// Stand-in for Minecraft's EntityModelLayers (class_5602): only the player layer is named here.
package net.minecraft;

public final class class_5602 {
    /** PLAYER */
    public static final class_5601 field_27577 = new class_5601("minecraft:player", "main");

    private class_5602() {
    }
}
