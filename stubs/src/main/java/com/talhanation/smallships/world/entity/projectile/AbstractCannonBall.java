package com.talhanation.smallships.world.entity.projectile;

import com.talhanation.smallships.api.ShipBridge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Small Ships' AbstractCannonBall: a shot that flies by the gun rules (move, then
 * drag and gravity each tick), stops at the first entity or non-air block (water too) on its path
 * and hurts what it hits. CannonBallMixin injects at the head of onHit(HitResult)V.
 */
public abstract class AbstractCannonBall extends Projectile {
    public float damage = 8.0f;
    /** Ticks the ball waits in the gun; launch (set by the gun) then places and throws it. */
    public int fuse;
    public Runnable launch;

    protected AbstractCannonBall(EntityType<? extends AbstractCannonBall> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        baseTick();
        if (fuse > 0) {
            if (--fuse == 0 && launch != null) launch.run();
            return;
        }
        Vec3 from = position(), v = getDeltaMovement();
        List<Entity> near = level().getEntities(this, getBoundingBox().expandTowards(v.x, v.y, v.z).inflate(1.0),
                e -> e.isPickable() && canHitEntity(e));
        // The path is walked in steps of a quarter block; the first thing met ends the shot.
        int steps = Math.max(1, (int) Math.ceil(v.length() / 0.25));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(v.scale(i / (double) steps));
            HitResult hit = null;
            for (Entity e : near) if (hit == null && e.getBoundingBox().inflate(0.2).contains(p)) hit = new EntityHitResult(e, p);
            BlockPos b = BlockPos.containing(p);
            if (hit == null && !level().getBlockState(b).isAir()) hit = new BlockHitResult(p, Direction.UP, b, false);
            if (hit != null) {
                setPos(p);
                onHit(hit);
                return;
            }
        }
        setPos(from.add(v));
        setDeltaMovement(v.x * ShipBridge.SHOT_DRAG, v.y * ShipBridge.SHOT_DRAG - ShipBridge.SHOT_GRAVITY,
                v.z * ShipBridge.SHOT_DRAG);
        if (tickCount > 400) discard();
    }

    /** An entity hit takes the damage on the server; any hit ends the shot. */
    @Override
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult hit && !level().isClientSide()) {
            hit.getEntity().hurt(getOwner() instanceof LivingEntity shooter
                    ? damageSources().mobAttack(shooter) : damageSources().generic(), damage);
        }
        discard();
    }
}
