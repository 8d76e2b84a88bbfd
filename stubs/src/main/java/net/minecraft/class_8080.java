// Stand-in for Minecraft's LimbAnimator (class_8080): limb speed eased towards the movement speed,
// and the limb position it adds up to, both read between ticks.
package net.minecraft;

public class class_8080 {
    private float prevSpeed, speed, pos;

    /** Host side: one tick of movement at the given speed (0 standing, 1 running). */
    public void update(float targetSpeed) {
        prevSpeed = speed;
        speed += (Math.min(1.0F, targetSpeed) - speed) * 0.4F;
        pos += speed;
    }

    /** Host side: puts the animator at a given position and speed. */
    public void set(float pos, float speed) {
        this.pos = pos;
        this.speed = prevSpeed = speed;
    }

    /** getPos(tickDelta) */
    public float method_48572(float tickDelta) {
        return pos - speed * (1.0F - tickDelta);
    }

    /** getSpeed(tickDelta) */
    public float method_48570(float tickDelta) {
        return Math.min(1.0F, prevSpeed + (speed - prevSpeed) * tickDelta);
    }
}
