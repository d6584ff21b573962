package ydmsama.hundred_years_war.client.freecam.selection;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Hundred Years War's TargetInfo: one target of a selected unit, shown client side. */
public record TargetInfo(UUID target, Vec3 position) {
}
