package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's FluidState: the fluid in a block (a full source here). */
public class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() { return type; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
}
