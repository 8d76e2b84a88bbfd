// Stand-in for MCA's villager editor: it renders a preview copy of the villager, an entity the world
// does not hold.
package fabric.net.conczin.mca.client.gui;

import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.class_437;

public class VillagerEditorScreen extends class_437 {
    private final VillagerEntityMCA preview;

    public VillagerEditorScreen(VillagerEntityMCA villager) {
        preview = new VillagerEntityMCA(villager.method_37908());
        preview.getGenetics().setGender(villager.getGenetics().getGender());
        preview.setAgeState(villager.getAgeState());
    }

    public VillagerEntityMCA getPreview() {
        return preview;
    }
}
