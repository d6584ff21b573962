package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's Items: the vanilla items the mods and stand-ins name. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    /**
     * Plain Item here; in Minecraft it is a BlockItem placing oak planks.
     */
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item OAK_BOAT = register("oak_boat", new BoatItem(false, Boat.Type.OAK, new Item.Properties().stacksTo(1)));

    public static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
