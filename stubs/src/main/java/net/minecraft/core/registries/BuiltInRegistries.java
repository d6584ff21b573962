package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's BuiltInRegistries; item and block lookups default to air. */
public class BuiltInRegistries {
    /**
     * Unknown ids give null in this stub; Minecraft's entity type registry falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, null);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, () -> Items.AIR);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, () -> Blocks.AIR);
}
