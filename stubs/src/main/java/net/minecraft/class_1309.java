// Stand-in for Minecraft's LivingEntity (class_1309): limb animator, held stacks, main arm, item use
// and brain; a tick also animates the limbs from the distance walked.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** limbAnimator */
    public final class_8080 field_42108 = new class_8080();
    private class_1799 mainHand = class_1799.EMPTY, offHand = class_1799.EMPTY;
    private class_1306 mainArm = class_1306.RIGHT;
    private boolean usingItem;
    private final class_4095<?> brain = new class_4095<>();

    public class_1309(class_1937 world) {
        super(world);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    /** getMainArm */
    public class_1306 method_6068() {
        return mainArm;
    }

    /** isUsingItem */
    public boolean method_6115() {
        return usingItem;
    }

    /** isBaby */
    public boolean method_6109() {
        return false;
    }

    /** getBrain */
    public class_4095<?> method_18868() {
        return brain;
    }

    /** Host side: puts a stack in a hand. */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public void setMainArm(class_1306 arm) {
        mainArm = arm;
    }

    public void setUsingItem(boolean usingItem) {
        this.usingItem = usingItem;
    }

    /** Faces the way it walks, and swings its limbs as far as it walked. */
    @Override
    public void tick() {
        super.tick();
        class_243 v = method_18798();
        double step = Math.sqrt(v.x() * v.x() + v.z() * v.z());
        if (step > 1.0E-4) yaw = (float) Math.toDegrees(Math.atan2(v.z(), v.x())) - 90.0F;
        field_42108.update((float) step * 4.0F);
    }
}
