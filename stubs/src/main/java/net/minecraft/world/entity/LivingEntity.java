package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's LivingEntity: health, hurt and death, equipment, body and head yaw,
 * animation fields, and the living tick whose aiStep calls serverAiStep, moves, then pushEntities.
 */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /**
     * Fixed at 20 here; Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Mth.clamp(h, 0.0F, getMaxHealth()); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || invulnerableTime > 0 || amount <= 0) return false;
        setHealth(health - amount);
        hurtTime = hurtDuration;
        // Ten ticks of immunity, where Minecraft sets twenty and lets a bigger hit through after
        // ten; armour and effects are skipped too.
        invulnerableTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        // Only sets the pose; Minecraft's die also drops loot.
        setPose(Pose.DYING);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isBaby() { return false; }
    public boolean isUsingItem() { return false; }
    public boolean isSleeping() { return false; }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        double d = from.distanceTo(to);
        if (d > 128.0) return false;
        // Samples points every half block; Minecraft casts one collider ray.
        int steps = (int) Math.ceil(d * 2);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.add(to.subtract(from).scale(i / (double) steps));
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.containing(p);
            if (!level().getBlockState(bp).getCollisionShape(level(), bp).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void tick() {
        baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying() && !isRemoved() && ++deathTime >= 20) remove(RemovalReason.KILLED);
        aiStep();
        double moved = Math.sqrt(Mth.square(getX() - xo) + Mth.square(getZ() - zo));
        walkAnimation.update((float) Math.min(moved * 4.0, 1.0), 0.4F);
        if (moved > 0.01) yBodyRot = getYRot();
    }

    public void aiStep() {
        if (!level().isClientSide() && !isDeadOrDying()) serverAiStep();
        if (!isPassenger()) travel(getDeltaMovement());
        if (!level().isClientSide()) pushEntities();
    }

    protected void serverAiStep() {}

    public void travel(Vec3 motion) {
        // No gravity, friction or fluids: the stub moves by the motion, then halves it.
        if (motion.lengthSqr() < 1.0E-8) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        move(MoverType.SELF, motion);
        setDeltaMovement(motion.scale(0.5));
    }

    protected void pushEntities() {
        List<Entity> list = level().getEntities(this, getBoundingBox(), EntitySelector.pushableBy(this));
        if (list.isEmpty()) return;
        int cramming = level() instanceof ServerLevel sl ? sl.getGameRules().getInt(GameRules.RULE_MAX_ENTITY_CRAMMING) : 0;
        if (cramming > 0 && list.size() > cramming - 1 && random.nextInt(4) == 0) {
            int n = 0;
            for (Entity e : list) {
                if (!e.isPassenger()) n++;
            }
            if (n > cramming - 1) hurt(damageSources().cramming(), 6.0F);
        }
        for (Entity e : list) doPush(e);
    }

    protected void doPush(Entity other) {
        other.push(this);
    }
}
