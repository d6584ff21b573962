package ydmsama.hundred_years_war.main.entity.utils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Stand-in for Hundred Years War's FormationManager: lays units out in ranks around a target
 * block and gives each its spot as a move task.
 */
public final class FormationManager {
    private static final double SPACING = 2.0;

    private FormationManager() {}

    /** A fresh formation at the target, facing the given yaw (replaces the units' tasks). */
    public static void formByFormationGroupsAtTarget(List<BaseCombatEntity> units, BlockPos target, float yaw) {
        assign(units, target, yaw, SPACING, false);
    }

    /** The group moves to the target, facing the way it travels; spacing in blocks. */
    public static void moveByFormationGroups(List<BaseCombatEntity> units, BlockPos target, int spacing, boolean queue) {
        if (units.isEmpty()) return;
        double cx = 0, cz = 0;
        for (Entity unit : units) {
            cx += unit.getX();
            cz += unit.getZ();
        }
        cx /= units.size();
        cz /= units.size();
        float yaw = (float) Math.toDegrees(Math.atan2(-(target.getX() + 0.5 - cx), target.getZ() + 0.5 - cz));
        assign(units, target, yaw, Math.max(1, spacing) * SPACING, queue);
    }

    /** Ranks of ceil(sqrt(n)) files, centred on the target, the first rank in front. */
    private static void assign(List<BaseCombatEntity> units, BlockPos target, float yaw, double spacing, boolean queue) {
        int n = units.size();
        if (n == 0) return;
        int files = (int) Math.ceil(Math.sqrt(n));
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        for (int i = 0; i < n; i++) {
            double side = (i % files - (files - 1) * 0.5) * spacing;
            double back = -(i / files) * spacing;
            BlockPos spot = BlockPos.containing(target.getX() + 0.5 + side * rx + back * fx, target.getY(),
                    target.getZ() + 0.5 + side * rz + back * fz);
            PathingTaskManagerRegistry.getInstance().addMoveTask(units.get(i), spot, queue);
        }
    }
}
