// Stand-in for Minecraft's BlockHitResult.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;

    public BlockHitResult(BlockPos pos, Direction direction) {
        this.pos = pos;
        this.direction = direction;
    }

    /**
     * Always BLOCK here, while Minecraft's BlockHitResult gives MISS for a miss result.
     */
    @Override
    public Type getType() { return Type.BLOCK; }

    public BlockPos getBlockPos() { return pos; }

    public Direction getDirection() { return direction; }
}
