// Stand-in for EMF's mixin that makes models answer IEMFModel: a player model is an EMF model when it
// is built on EMF's animated root.
package traben.entity_model_features.mixin;

import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import traben.entity_model_features.models.IEMFModel;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

@Mixin(value = class_591.class, remap = false)
public abstract class PlayerModelMixin implements IEMFModel {
    @Shadow(remap = false) @Final private class_630 root;

    @Override
    public boolean emf$isEMFModel() {
        return root instanceof EMFModelPartRoot;
    }

    @Override
    public EMFModelPartRoot emf$getEMFRootModel() {
        return root instanceof EMFModelPartRoot emfRoot ? emfRoot : null;
    }
}
