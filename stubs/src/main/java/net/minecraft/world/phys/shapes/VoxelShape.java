// Stand-in for Minecraft's VoxelShape: only whether it is empty.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {}
