package com.talhanation.smallships.world.entity.projectile;

import com.talhanation.smallships.api.ShipBridge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Small Ships' AbstractCannonBall: a shot that flies by the gun rules (move, then
 * drag and gravity each tick) and hurts what it hits. CannonBallMixin injects at the head of
 * onHit(HitResult)V.
 */
public abstract class AbstractCannonBall extends Projectile {
    public float damage = 8.0f;

    protected AbstractCannonBall(EntityType<? extends AbstractCannonBall> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * ShipBridge.SHOT_DRAG, v.y * ShipBridge.SHOT_DRAG - ShipBridge.SHOT_GRAVITY,
                v.z * ShipBridge.SHOT_DRAG);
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
