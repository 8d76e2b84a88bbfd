// Stand-in for EMF's animation API: animates a root for a given render state.
package traben.entity_model_features;

import net.minecraft.class_1297;

import traben.entity_model_features.models.animation.state.EMFEntityRenderStateViaReference;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_texture_features.features.state.ETFState;

public final class EMFAnimationApi {
    private EMFAnimationApi() {
    }

    /** The entity as EMF sees it; every entity is one here. */
    public static class_1297 emfEntityOf(class_1297 entity) {
        return entity;
    }

    /** Animates the root with the state mounted; false when the root has no animation. */
    public static boolean animateModelForState(EMFEntityRenderStateViaReference state, EMFModelPartRoot root,
            boolean resetPartsFirst) {
        if (!root.hasAnimation()) return false;
        if (resetPartsFirst) root.resetVanillaPartsToDefaults();
        ETFState.mount(state);
        try {
            root.animate();
        } finally {
            ETFState.unMount();
        }
        return true;
    }
}
