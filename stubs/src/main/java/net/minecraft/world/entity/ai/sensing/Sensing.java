package net.minecraft.world.entity.ai.sensing;

/** Stand-in for net.minecraft.world.entity.ai.sensing.Sensing. */
public class Sensing {
}
