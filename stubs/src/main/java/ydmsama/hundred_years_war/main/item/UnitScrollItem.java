package ydmsama.hundred_years_war.main.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.utils.SiegeEngineer;

/**
 * Stand-in for Hundred Years War's unit scrolls: an item that calls up one unit of its kind. A
 * soldier and a siege engineer, their entity types and scrolls registered as hundred_years_war ids.
 */
public class UnitScrollItem extends Item {
    public static final EntityType<BaseCombatEntity> SOLDIER_TYPE = type("soldier", BaseCombatEntity::new);
    public static final EntityType<Engineer> ENGINEER_TYPE = type("siege_engineer", Engineer::new);
    public static final UnitScrollItem SOLDIER = scroll("soldier_scroll", SOLDIER_TYPE);
    public static final UnitScrollItem SIEGE_ENGINEER = scroll("siege_engineer_scroll", ENGINEER_TYPE);

    private final EntityType<? extends BaseCombatEntity> unit;

    public UnitScrollItem(EntityType<? extends BaseCombatEntity> unit, Properties properties) {
        super(properties);
        this.unit = unit;
    }

    /** The kind of unit this scroll calls up. */
    public EntityType<? extends BaseCombatEntity> unit() {
        return unit;
    }

    private static <T extends BaseCombatEntity> EntityType<T> type(String id, EntityType.EntityFactory<T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("hundred_years_war", id),
                EntityType.Builder.of(factory, MobCategory.MISC).sized(0.6F, 1.8F).build(id));
    }

    private static UnitScrollItem scroll(String id, EntityType<? extends BaseCombatEntity> unit) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("hundred_years_war", id),
                new UnitScrollItem(unit, new Properties()));
    }

    /** A siege engineer: crews siege engines and ships. */
    public static class Engineer extends BaseCombatEntity implements SiegeEngineer {
        public Engineer(EntityType<? extends Engineer> type, Level level) {
            super(type, level);
        }
    }
}
