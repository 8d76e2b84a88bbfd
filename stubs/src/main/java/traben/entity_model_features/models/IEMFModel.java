// Stand-in for EMF's model interface, which EMF gives every model: whether it is built on an EMF root.
package traben.entity_model_features.models;

import traben.entity_model_features.models.parts.EMFModelPartRoot;

public interface IEMFModel {
    boolean emf$isEMFModel();

    EMFModelPartRoot emf$getEMFRootModel();
}
