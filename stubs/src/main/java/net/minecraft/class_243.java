// Stand-in for Minecraft's Vec3d (class_243): an immutable 3D vector.
package net.minecraft;

public record class_243(double x, double y, double z) {
    /** lengthSquared */
    public double method_1027() {
        return x * x + y * y + z * z;
    }
}
