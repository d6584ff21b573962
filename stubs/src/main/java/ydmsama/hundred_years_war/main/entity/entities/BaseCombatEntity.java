package ydmsama.hundred_years_war.main.entity.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal;

/**
 * Stand-in for Hundred Years War's BaseCombatEntity: a combat unit owned by a player UUID, with
 * patrol points, an optional follow order and a visual body yaw (read reflectively by the LOD
 * mod's Facing).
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

    public List<BlockPos> getPatrolPoints() {
        return patrolPoints;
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

    public float getVisualBodyRotCurrent() {
        return yBodyRot;
    }

    public float getVisualBodyRotPrevious() {
        return yBodyRotO;
    }
}
