// Stand-in for Minecraft's BlockState: the few blocks the runs aim at.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only these three fixed states exist, and a collision shape tells only empty or not, with no
 * bounds.
 */
public class BlockState {
    public static final BlockState AIR = new BlockState(true, false, 0.0F);
    public static final BlockState SHORT_GRASS = new BlockState(false, false, 0.0F);
    public static final BlockState STONE = new BlockState(false, true, 1.5F);

    private final boolean air;
    private final boolean collision;
    private final float destroySpeed;

    private BlockState(boolean air, boolean collision, float destroySpeed) {
        this.air = air;
        this.collision = collision;
        this.destroySpeed = destroySpeed;
    }

    public boolean isAir() { return air; }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return new VoxelShape(!collision); }

    public float getDestroySpeed(Level level, BlockPos pos) { return destroySpeed; }
}
