package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Horse: a plain mob (it pulls Caravans & Convoys' wagons). */
public class Horse extends PathfinderMob {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
