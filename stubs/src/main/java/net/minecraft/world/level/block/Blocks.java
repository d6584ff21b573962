package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

/** Stand-in for Minecraft's Blocks: the few vanilla blocks the stand-in world is built from. */
public class Blocks {
    /**
     * Only four blocks exist here, unlike Minecraft's full block list.
     */
    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(true));
    public static final Block WATER = register("water", new Block(false, Fluids.WATER));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
