// Stand-in for Minecraft's MinecraftClient (class_310): the one client, its world, player, open
// screen, interaction manager, frame tick delta and entity model loader.
package net.minecraft;

public class class_310 {
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_636 field_1761 = new class_636();
    private final class_5599 modelLoader = new class_5599();
    private float tickDelta;

    /** Host side: starts the client, which becomes the instance. */
    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getTickDelta */
    public float method_1488() {
        return tickDelta;
    }

    /** getEntityModelLoader */
    public class_5599 method_31974() {
        return modelLoader;
    }

    /** Host side: the entity renderer poses the model for a frame; young entities swing their limbs thrice as fast. */
    public <T extends class_1309> void render(class_572<T> model, T entity, float tickDelta, float headYaw, float headPitch) {
        this.tickDelta = tickDelta;
        float limbAngle = entity.field_42108.method_48572(tickDelta) * (entity.method_6109() ? 3.0F : 1.0F);
        model.method_17087(entity, limbAngle, entity.field_42108.method_48570(tickDelta), entity.field_6012 + tickDelta,
                headYaw, headPitch);
    }
}
