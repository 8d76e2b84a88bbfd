// Stand-in for Minecraft's EntityModelLoader (class_5599): builds a fresh biped part tree for a layer.
// Where EMF's manager animates the layer, the tree's root is EMF's animated root, as EMF swaps it in.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

public class class_5599 {
    /** getModelPart */
    public class_630 method_32072(class_5601 layer) {
        Map<String, class_630> parts = new HashMap<>();
        part(parts, 0.0F, 0.0F, "head", "hat", "body", "jacket");
        part(parts, -5.0F, 2.0F, "right_arm", "right_sleeve");
        part(parts, 5.0F, 2.0F, "left_arm", "left_sleeve");
        part(parts, -1.9F, 12.0F, "right_leg", "right_pants");
        part(parts, 1.9F, 12.0F, "left_leg", "left_pants");
        return EMFManager.getInstance().animates(layer)
                ? new EMFModelPartRoot(parts)
                : new class_630(parts, 0.0F, 0.0F, 0.0F);
    }

    private static void part(Map<String, class_630> parts, float x, float y, String... names) {
        for (String name : names) parts.put(name, new class_630(Map.of(), x, y, 0.0F));
    }
}
