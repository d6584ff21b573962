package ydmsama.hundred_years_war.main.entity.pathing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;

/** Stand-in for Hundred Years War's MarchFormationManager: follow orders toward an entity. */
public final class MarchFormationManager {
    private MarchFormationManager() {}

    /** The units that take a follow order on the target: alive, not the target, not already riding it. */
    public static List<BaseCombatEntity> followTarget(ServerPlayer player, List<BaseCombatEntity> units,
                                                      Entity target, boolean queue) {
        List<BaseCombatEntity> taken = new ArrayList<>();
        if (target == null) return taken;
        for (BaseCombatEntity unit : units) {
            if (unit != null && unit.isAlive() && unit != target && unit.getVehicle() != target) taken.add(unit);
        }
        return taken;
    }

    /** Gives the unit a follow order on the target; without queue its move tasks are dropped. */
    public static void issueOrdinaryFollow(BaseCombatEntity unit, Entity target, boolean queue) {
        if (!queue) PathingTaskManagerRegistry.getInstance().clearTasksForEntities(List.of(unit));
        unit.setFollowGoal(new FollowEntityGoal(unit, target, queue));
    }
}
