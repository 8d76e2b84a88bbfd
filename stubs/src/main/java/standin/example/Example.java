// The host's part of a short game session, run under the stand-in Fabric Loader: a client with its
// world and player, an adult MCA villager 3 blocks away that holds 12 hearts for the player, and
// MCA's villager model. The player right-clicks the villager, then 60 ticks are rendered and each
// tick's right-arm pitch is printed; what moves the arm is the mod's code woven into the model.
package standin.example;

import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.Memories;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_5601;
import net.minecraft.class_638;
import net.minecraft.class_746;

import traben.entity_model_features.EMFManager;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        EMFManager.reload(true);
        class_310 client = new class_310();
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(client.field_1687);
        client.field_1687.addEntity(client.field_1724);

        VillagerEntityMCA villager = new VillagerEntityMCA(client.field_1687);
        villager.setPos(3.0, 0.0, 0.0);
        villager.getVillagerBrain().getMemories().put(client.field_1724.method_5667(), new Memories(12));
        client.field_1687.addEntity(villager);
        VillagerEntityBaseModelMCA<VillagerEntityMCA> model = new VillagerEntityBaseModelMCA<>(
                client.method_31974().method_32072(new class_5601("mca:villager", "main")));

        client.field_1761.method_2905(client.field_1724, villager, class_1268.MAIN_HAND);
        for (int tick = 1; tick <= 60; tick++) {
            villager.tick();
            client.render(model, villager, 0.0F, 0.0F, 0.0F);
            System.out.printf("tick %2d  right arm pitch %7.3f%n", tick, model.field_3401.field_3654);
        }
    }
}
