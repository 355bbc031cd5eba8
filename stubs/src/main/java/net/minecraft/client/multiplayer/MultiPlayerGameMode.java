// Stand-in for Minecraft's MultiPlayerGameMode: block breaking by hand.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class MultiPlayerGameMode {
    private final Level level;
    private BlockPos destroyPos;
    private float progress;

    public MultiPlayerGameMode(Level level) { this.level = level; }

    /** A block that breaks at once goes now; any other starts breaking. */
    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        destroyPos = null;
        if (state.getDestroySpeed(level, pos) == 0.0F) level.setBlock(pos, BlockState.AIR);
        else {
            destroyPos = pos;
            progress = 0.0F;
        }
        return true;
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (!pos.equals(destroyPos)) return startDestroyBlock(pos, direction);
        // Each tick adds 1 / (30 × hardness), the bare-hand rate, so hardness 0.5 breaks in 15
        // ticks; vanilla also counts the held tool and effects, and divides by 100 for blocks the
        // player cannot harvest.
        progress += 1.0F / (30.0F * level.getBlockState(pos).getDestroySpeed(level, pos));
        if (progress >= 1.0F) {
            level.setBlock(pos, BlockState.AIR);
            destroyPos = null;
        }
        return true;
    }

    public void stopDestroyBlock() { destroyPos = null; }

    public boolean isDestroying() { return destroyPos != null; }
}
