// Stand-in for Minecraft's Vec3.
package net.minecraft.world.phys;

public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 subtract(Vec3 other) { return new Vec3(x - other.x, y - other.y, z - other.z); }

    public double horizontalDistanceSqr() { return x * x + z * z; }

    /** The unit vector a pitch and yaw (degrees) look along; yaw 0 looks toward +z. */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // Uses exact Math trigonometry, where the game's Mth uses lookup tables, so results can
        // differ slightly.
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(yaw);
        return new Vec3(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
}
