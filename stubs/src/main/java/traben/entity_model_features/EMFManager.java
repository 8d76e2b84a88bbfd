// Stand-in for EMF's manager: made anew on each resource reload, it knows whether the loaded packs
// animate the minecraft:player model.
package traben.entity_model_features;

import net.minecraft.class_5601;
import net.minecraft.class_5602;

public class EMFManager {
    private static EMFManager instance = new EMFManager(false);
    private final boolean playerAnimated;

    private EMFManager(boolean playerAnimated) {
        this.playerAnimated = playerAnimated;
    }

    public static EMFManager getInstance() {
        return instance;
    }

    public static int getManagerInstanceHash() {
        return System.identityHashCode(instance);
    }

    /** Host side: a resource reload, with or without a pack that animates the player model. */
    public static void reload(boolean playerAnimationPack) {
        instance = new EMFManager(playerAnimationPack);
    }

    public boolean animates(class_5601 layer) {
        return playerAnimated && class_5602.field_27577.equals(layer);
    }
}
