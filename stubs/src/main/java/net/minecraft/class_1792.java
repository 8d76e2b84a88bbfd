// Stand-in for Minecraft's Item (class_1792): an item known by its id.
package net.minecraft;

public class class_1792 {
    private final String id;

    /** Host side: an item such as "bow" or "iron_sword". */
    public class_1792(String id) {
        this.id = id;
    }

    /** getTranslationKey */
    public String method_7876() {
        return "item.minecraft." + id;
    }
}
