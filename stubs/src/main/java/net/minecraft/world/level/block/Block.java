package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Stand-in for Minecraft's Block: a block kind with one state, solid or not, maybe holding a fluid. */
public class Block {
    private final boolean solid;
    private final Fluid fluid;
    private final BlockState defaultState;

    public Block(boolean solid, Fluid fluid) {
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    public Block(boolean solid) {
        this(solid, Fluids.EMPTY);
    }

    public boolean hasCollision() { return solid; }
    public Fluid getFluid() { return fluid; }
    public BlockState defaultBlockState() { return defaultState; }
}
