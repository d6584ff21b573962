package ydmsama.hundred_years_war.main.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Hundred Years War's BlockTargetingHelper: where a clicked order should go. */
public final class BlockTargetingHelper {
    private BlockTargetingHelper() {}

    /** The clicked block when one can stand in it (air, water), else the block above it. */
    public static BlockPos resolveCommandTargetPos(ServerLevel level, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() ? pos : pos.above();
    }
}
