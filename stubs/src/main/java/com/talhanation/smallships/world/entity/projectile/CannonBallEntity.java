/*
 * Registers the round-shot type smallships:cannon_ball, a 0.25-block box, when the class first
 * loads.
 */
package com.talhanation.smallships.world.entity.projectile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** Stand-in for Small Ships' CannonBallEntity: the round shot a ship's guns fire. */
public class CannonBallEntity extends AbstractCannonBall {
    public static final EntityType<CannonBallEntity> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("smallships", "cannon_ball"),
            EntityType.Builder.<CannonBallEntity>of(CannonBallEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("cannon_ball"));

    public CannonBallEntity(EntityType<? extends CannonBallEntity> type, Level level) {
        super(type, level);
    }
}
