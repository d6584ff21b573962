package com.warborn.caravansconvoys;

import com.warborn.caravansconvoys.entity.WagonCoachEntity;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Stand-in for Caravans & Convoys' mod class: the mod id and the wagon coach entity type. */
public class CaravansConvoys {
    public static final String MODID = "caravansconvoys";

    /** The coach entity type, registered as caravansconvoys:wagon_coach on first use. */
    public static final Supplier<EntityType<WagonCoachEntity>> WAGON_COACH = new Supplier<>() {
        private EntityType<WagonCoachEntity> type;

        @Override
        public synchronized EntityType<WagonCoachEntity> get() {
            if (type == null) {
                type = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                        ResourceLocation.fromNamespaceAndPath(MODID, "wagon_coach"),
                        EntityType.Builder.<WagonCoachEntity>of(WagonCoachEntity::new, MobCategory.MISC)
                                .sized(0.6F, 1.8F).clientTrackingRange(10).build("wagon_coach"));
            }
            return type;
        }
    };
}
