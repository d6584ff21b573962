/*
 * Registers the coach and wagon entity types under the mod id at class load, and each supplier
 * returns that one registered type.
 */
package com.warborn.caravansconvoys;

import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.entity.WagonEntity;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.fml.common.Mod;

/** Stand-in for Caravans & Convoys' mod class: the mod id and its entity types, registered as the mod loads. */
@Mod(CaravansConvoys.MODID)
public class CaravansConvoys {
    public static final String MODID = "caravansconvoys";

    public static final Supplier<EntityType<WagonCoachEntity>> WAGON_COACH = register("wagon_coach", WagonCoachEntity::new, 0.6F, 1.8F);
    public static final Supplier<EntityType<WagonEntity>> WAGON = register("wagon", WagonEntity::new, 1.8F, 1.6F);

    private static <T extends Entity> Supplier<EntityType<T>> register(String id, EntityType.EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(MODID, id),
                EntityType.Builder.<T>of(factory, MobCategory.MISC).sized(width, height).clientTrackingRange(10).build(id));
        return () -> type;
    }
}
