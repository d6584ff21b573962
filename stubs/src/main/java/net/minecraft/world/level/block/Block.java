package net.minecraft.world.level.block;

/** Stand-in for net.minecraft.world.level.block.Block. */
public class Block {
}
