package com.ixladex.ships;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;

/**
 * Boat types for TerraFirmaCraft and Amendments for Terrafirmacraft woods,
 * added as {@link Boat.Type} enum extensions through {@link EnumProxy}.
 *
 * <p>Each type is named {@code ixladex_ships:<wood>}; its plank block,
 * {@code <namespace>:wood/planks/<wood>}, is looked up lazily through a
 * {@code Supplier}.
 */
public final class TfcBoatTypes {

    private TfcBoatTypes() {}

    /**
     * This is shorthand for TerraFirmaCraft woods, with the plank block at tfc:wood/planks/<wood>.
     */
    private static EnumProxy<Boat.Type> wood(String wood) {
        return wood("tfc", wood);
    }

    /**
     * A boat type for an Amendments for Terrafirmacraft wood; its plank block
     * is at {@code afc:wood/planks/<wood>}.
     */
    private static EnumProxy<Boat.Type> afc(String wood) {
        return wood("afc", wood);
    }

    /**
     * The name gets no namespace prefix from its wood source, so a tfc and an afc wood sharing a
     * name would produce the same ixladex_ships:<wood> type. The supplier defers the block
     * lookup, because the block registry may not be filled when these fields initialise.
     */
    private static EnumProxy<Boat.Type> wood(String namespace, String wood) {
        // The plank block is resolved only when the supplier is called.
        return new EnumProxy<>(Boat.Type.class,
                (Supplier<Block>) () -> planks(namespace, wood),
                "ixladex_ships:" + wood,
                (Supplier<Item>) () -> Items.AIR,
                (Supplier<Item>) () -> Items.AIR,
                (Supplier<Item>) () -> Items.STICK,
                false);
    }

    /**
     * The plank block for {@code namespace} wood {@code wood}, looked up in
     * the block registry.
     */
    private static Block planks(String namespace, String wood) {
        // The block registry is defaulted, so a missing id, for example when the providing mod is
        // absent, yields air rather than null.
        return BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath(namespace, "wood/planks/" + wood));
    }

    // TerraFirmaCraft's woods.
    public static final EnumProxy<Boat.Type> ACACIA = wood("acacia");
    public static final EnumProxy<Boat.Type> ASH = wood("ash");
    public static final EnumProxy<Boat.Type> ASPEN = wood("aspen");
    public static final EnumProxy<Boat.Type> BIRCH = wood("birch");
    public static final EnumProxy<Boat.Type> BLACKWOOD = wood("blackwood");
    public static final EnumProxy<Boat.Type> CHESTNUT = wood("chestnut");
    public static final EnumProxy<Boat.Type> DOUGLAS_FIR = wood("douglas_fir");
    public static final EnumProxy<Boat.Type> HICKORY = wood("hickory");
    public static final EnumProxy<Boat.Type> KAPOK = wood("kapok");
    public static final EnumProxy<Boat.Type> MANGROVE = wood("mangrove");
    public static final EnumProxy<Boat.Type> MAPLE = wood("maple");
    public static final EnumProxy<Boat.Type> OAK = wood("oak");
    public static final EnumProxy<Boat.Type> PALM = wood("palm");
    public static final EnumProxy<Boat.Type> PINE = wood("pine");
    public static final EnumProxy<Boat.Type> ROSEWOOD = wood("rosewood");
    public static final EnumProxy<Boat.Type> SEQUOIA = wood("sequoia");
    public static final EnumProxy<Boat.Type> SPRUCE = wood("spruce");
    public static final EnumProxy<Boat.Type> SYCAMORE = wood("sycamore");
    public static final EnumProxy<Boat.Type> WHITE_CEDAR = wood("white_cedar");
    public static final EnumProxy<Boat.Type> WILLOW = wood("willow");

    // Amendments for Terrafirmacraft's woods.
    public static final EnumProxy<Boat.Type> AFC_ARAUCARIA = afc("araucaria");
    public static final EnumProxy<Boat.Type> AFC_BAOBAB = afc("baobab");
    public static final EnumProxy<Boat.Type> AFC_BEECH = afc("beech");
    public static final EnumProxy<Boat.Type> AFC_CYPRESS = afc("cypress");
    public static final EnumProxy<Boat.Type> AFC_EUCALYPTUS = afc("eucalyptus");
    public static final EnumProxy<Boat.Type> AFC_FIG = afc("fig");
    public static final EnumProxy<Boat.Type> AFC_GINKGO = afc("ginkgo");
    public static final EnumProxy<Boat.Type> AFC_HEVEA = afc("hevea");
    public static final EnumProxy<Boat.Type> AFC_IPE = afc("ipe");
    public static final EnumProxy<Boat.Type> AFC_IRONWOOD = afc("ironwood");
    public static final EnumProxy<Boat.Type> AFC_MAHOE = afc("mahoe");
    public static final EnumProxy<Boat.Type> AFC_MAHOGANY = afc("mahogany");
    public static final EnumProxy<Boat.Type> AFC_TEAK = afc("teak");
    public static final EnumProxy<Boat.Type> AFC_TUALANG = afc("tualang");
}
