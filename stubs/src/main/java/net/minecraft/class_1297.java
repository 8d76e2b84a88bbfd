// Stand-in for Minecraft's Entity (class_1297): id, UUID, age, position, velocity, yaw, world and
// alive state; a tick moves it by its velocity.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId;
    /** age in ticks */
    public int field_6012;
    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private final class_1937 world;
    private double x, y, z;
    private class_243 velocity = new class_243(0.0, 0.0, 0.0);
    protected float yaw;
    private boolean removed;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** getVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_36454() {
        return yaw;
    }

    public class_1937 method_37908() {
        return world;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** Host side: places the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host side: the velocity it moves by each tick. */
    public void setVelocity(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }

    /** Host side: removes the entity from play. */
    public void discard() {
        removed = true;
    }

    /** Host side: one game tick, one tick older and moved by its velocity. */
    public void tick() {
        field_6012++;
        setPos(x + velocity.x(), y + velocity.y(), z + velocity.z());
    }
}
