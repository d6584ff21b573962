package com.ixladex.lod;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves which way an entity's body faces, and its <b>visual interpolated</b>
 * state.
 *
 * <ul>
 *   <li>Hundred Years War units are read through their visual body rotation
 *       getters, resolved once reflectively so the mod stays a soft
 *       dependency.</li>
 *   <li>Other passengers take the facing of a living vehicle.</li>
 * </ul>
 */
final class Facing {
    private static final Class<?> HYW_UNIT;
    private static final MethodHandle CURRENT, PREVIOUS;
    static {
        Class<?> unit = null;
        MethodHandle current = null, previous = null;
        try {
            // initialize is false, so probing for the class does not run its static initialisers.
            unit = Class.forName("ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity",
                    false, Facing.class.getClassLoader());
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            // The receiver is widened to LivingEntity, so call sites typed (LivingEntity)float
            // match invokeExact exactly.
            MethodType adapted = MethodType.methodType(float.class, LivingEntity.class);
            current = lookup.findVirtual(unit, "getVisualBodyRotCurrent",
                    MethodType.methodType(float.class)).asType(adapted);
            previous = lookup.findVirtual(unit, "getVisualBodyRotPrevious",
                    MethodType.methodType(float.class)).asType(adapted);
        } catch (Throwable notInstalledOrChanged) {
            // A missing class or a renamed getter lands here. HYW_UNIT stays null, hywUnit() is
            // always false, and the handles are never invoked.
            unit = null;
        }
        HYW_UNIT = unit;
        CURRENT = current;
        PREVIOUS = previous;
    }

    private Facing() {}

    static boolean hywUnit(LivingEntity e) {
        return HYW_UNIT != null && HYW_UNIT.isInstance(e);
    }

    /** Interpolated body yaw for this frame. */
    static float bodyYaw(LivingEntity e, float partialTick) {
        if (hywUnit(e)) {
            try {
                // The (float) casts are part of the exact call type; without them invokeExact
                // throws.
                return Mth.rotLerp(partialTick,
                        (float) PREVIOUS.invokeExact(e), (float) CURRENT.invokeExact(e));
            } catch (Throwable ignored) {
                // fall through
            }
        }
        // A rider takes its living mount's yaw, unless the mount is itself such a unit.
        LivingEntity body = e.getVehicle() instanceof LivingEntity v && !hywUnit(v) ? v : e;
        return Mth.rotLerp(partialTick, body.yBodyRotO, body.yBodyRot);
    }

    /** Current body yaw of a Hundred Years War unit for baking sprites, otherwise 0. */
    static float bakeYaw(LivingEntity e) {
        if (hywUnit(e)) {
            try {
                return Mth.wrapDegrees((float) CURRENT.invokeExact(e));
            } catch (Throwable ignored) {
                // fall through
            }
        }
        // Every other entity is baked facing yaw 0.
        return 0f;
    }
}
