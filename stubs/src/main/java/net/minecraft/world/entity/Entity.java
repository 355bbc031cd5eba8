// Stand-in for Minecraft's Entity: position, rotation, ticks and the flags the runs set.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final Level level;
    public UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public float yRot, yRotO, xRot, xRotO;
    public int tickCount;
    /**
     * Entities start on the ground here; in the game onGround starts false until a move.
     */
    public boolean onGround = true, passenger, inWater, removed;

    public Entity(Level level) { this.level = level; }

    public void tick() {
        tickCount++;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public float getViewXRot(float tickDelta) { return Mth.lerp(tickDelta, xRotO, xRot); }

    public boolean onGround() { return onGround; }

    public boolean isPassenger() { return passenger; }

    public boolean isInWater() { return inWater; }

    public boolean isAlive() { return !removed; }

    public boolean isSpectator() { return false; }
}
