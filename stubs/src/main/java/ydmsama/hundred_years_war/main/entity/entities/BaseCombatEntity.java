package ydmsama.hundred_years_war.main.entity.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;

/**
 * Stand-in for Hundred Years War's BaseCombatEntity: a combat unit owned by a player UUID, with
 * patrol points, a follow order (or else its move tasks) that it walks, and a visual body yaw
 * (read reflectively by the LOD mod's Facing).
 */
public class BaseCombatEntity extends PathfinderMob implements OwnableEntity {
    private UUID ownerUUID;
    private final List<BlockPos> patrolPoints = new ArrayList<>();
    private FollowEntityGoal followGoal;

    public BaseCombatEntity(EntityType<? extends BaseCombatEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** The owner is saved with the unit. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    public void clearPatrolPoints() {
        patrolPoints.clear();
    }

    /** The unit's current follow order, or null. */
    public FollowEntityGoal getFollowGoal() {
        return followGoal;
    }

    public void setFollowGoal(FollowEntityGoal followGoal) {
        this.followGoal = followGoal;
    }

    /** Walks straight at 0.25 a tick after its follow target (mounting it in riding range) or to its next move task. */
    @Override
    protected void customServerAiStep() {
        if (isPassenger()) return;
        if (followGoal != null) {
            followGoal.tick();
            if (followGoal.isDone()) followGoal = null;
            else walkTo(followGoal.getTarget().position());
            return;
        }
        java.util.Deque<BlockPos> tasks = PathingTaskManagerRegistry.getInstance().getTasks(this);
        BlockPos next = tasks.peek();
        if (next != null && walkTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(next))) tasks.poll();
    }

    /** One step toward the point; true once within a block of it. */
    private boolean walkTo(net.minecraft.world.phys.Vec3 to) {
        double dx = to.x - getX(), dz = to.z - getZ(), d = Math.sqrt(dx * dx + dz * dz);
        if (d < 1.0) return true;
        double step = Math.min(0.25, d) / d;
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(dx * step, 0, dz * step));
        return false;
    }

    public float getVisualBodyRotCurrent() {
        return yBodyRot;
    }

    public float getVisualBodyRotPrevious() {
        return yBodyRotO;
    }
}
