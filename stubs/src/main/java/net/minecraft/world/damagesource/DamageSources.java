package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's DamageSources: factory of the damage kinds used. */
public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource cramming() { return new DamageSource("cramming", null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
}
