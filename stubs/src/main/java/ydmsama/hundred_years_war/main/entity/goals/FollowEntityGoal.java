package ydmsama.hundred_years_war.main.entity.goals;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Stand-in for Hundred Years War's FollowEntityGoal: a unit follows an entity and mounts it once
 * in riding range. FollowEntityGoalMixin injects at the head of
 * isInRidingRange(LivingEntity, Entity)Z.
 */
public class FollowEntityGoal {
    protected final Mob mob;
    protected final Entity target;
    protected final boolean queued;

    public FollowEntityGoal(Mob mob, Entity target, boolean queued) {
        this.mob = mob;
        this.target = target;
        this.queued = queued;
    }

    public Entity getTarget() {
        return target;
    }

    /** Close enough to mount: within both half widths plus one block. */
    public boolean isInRidingRange(LivingEntity unit, Entity target) {
        double reach = (unit.getBbWidth() + target.getBbWidth()) * 0.5 + 1.0;
        return unit.distanceToSqr(target) <= reach * reach;
    }

    /** Whether the order is over: the target is gone or the unit rides it. */
    public boolean isDone() {
        return target == null || !target.isAlive() || !mob.isAlive() || mob.getVehicle() == target;
    }

    /** One step of the order: mount the target once in riding range. */
    public void tick() {
        if (isDone() || mob.isPassenger()) return;
        if (isInRidingRange(mob, target)) mob.startRiding(target, true);
    }
}
