package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's Fluid: a fluid kind and the tags it belongs to. */
public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState state = new FluidState(this);

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
    public FluidState defaultFluidState() { return state; }
}
