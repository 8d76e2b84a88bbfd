package dev.emile.mcafreshanimations.client;

import fabric.net.conczin.mca.client.gui.InteractScreen;
import fabric.net.conczin.mca.client.model.VillagerEntityBaseModelMCA;
import fabric.net.conczin.mca.entity.Memories;
import fabric.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_5601;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_746;

import traben.entity_model_features.EMFManager;

/** The host's part of a test: a client with a fresh world, the player at the origin, villagers and their models. */
final class Scene {
    static final class_5601 VILLAGER_LAYER = new class_5601("mca:villager", "main");
    final class_310 client = new class_310();
    final class_638 world = new class_638();
    final class_746 player = new class_746(world);

    Scene() {
        EMFManager.reload(true);
        client.field_1687 = world;
        client.field_1724 = player;
        world.addEntity(player);
    }

    /** An adult villager at (x, 0, z); hearts below zero leave it without a memory of the player. */
    VillagerEntityMCA villager(double x, double z, int hearts) {
        VillagerEntityMCA villager = new VillagerEntityMCA(world);
        villager.setPos(x, 0.0, z);
        if (hearts >= 0) villager.getVillagerBrain().getMemories().put(player.method_5667(), new Memories(hearts));
        world.addEntity(villager);
        return villager;
    }

    <T extends class_1309> VillagerEntityBaseModelMCA<T> model() {
        return new VillagerEntityBaseModelMCA<>(client.method_31974().method_32072(VILLAGER_LAYER));
    }

    void click(VillagerEntityMCA villager) {
        client.field_1761.method_2905(player, villager, class_1268.MAIN_HAND);
    }

    void clickAt(VillagerEntityMCA villager) {
        client.field_1761.method_2917(player, villager, new class_3966(villager), class_1268.MAIN_HAND);
    }

    void openDialogue(VillagerEntityMCA villager) {
        client.field_1755 = new InteractScreen(villager, player);
    }

    /** One game tick of the villager and one frame of its model. */
    <T extends class_1309> void tick(class_572<T> model, T villager) {
        villager.tick();
        client.render(model, villager, 0.0F, 0.0F, 0.0F);
    }

    /** Ticks until the part's pitch passes below the level, at most the given ticks; the ticks taken, or -1. */
    <T extends class_1309> int tickUntilBelow(class_572<T> model, T villager, class_630 part, float level, int most) {
        for (int tick = 1; tick <= most; tick++) {
            tick(model, villager);
            if (part.field_3654 < level) return tick;
        }
        return -1;
    }
}
