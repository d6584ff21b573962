package com.ixladex.ships.naval;

import com.warborn.caravansconvoys.api.CaravansApi;
import com.warborn.caravansconvoys.api.CargoShips;
import com.warborn.caravansconvoys.api.EscortCombat;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * Soft bridge to Caravans and Convoys. Every call is a no-op when that mod or its API is
 * absent.
 */
public final class Convoys {

    /**
     * Computed once when the class loads. Both the mod and its API class must be present.
     */
    private static final boolean LOADED =
            ModList.get().isLoaded("caravansconvoys") && hasApi();

    /** Checks that the API class is present without initializing it. */
    private static boolean hasApi() {
        try {
            // Passing false leaves the API class uninitialized, so its static code does not run
            // during this check.
            Class.forName("com.warborn.caravansconvoys.api.CaravansApi",
                    false, Convoys.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private Convoys() {}

    public static boolean isCargo(Entity ship) {
        // Sea trade marks its cargo ships in ShipControl. LOADED is tested before CargoShips, so
        // that class is not touched when the mod is absent. A null ship gives false.
        return ShipControl.isCargo(ship) || LOADED && ship != null && CargoShips.isCargo(ship);
    }

    public static boolean isControlled(UUID ship) {
        return ship != null && (ShipControl.isControlled(ship) || LOADED && CargoShips.isControlled(ship));
    }

    public static void shotAt(Entity ship, Entity shooter) {
        ShipControl.shotAt(ship, shooter);
        if (LOADED) CargoShips.shotAt(ship, shooter);
    }

    /** Hands the escort combat hooks, backed by NavalCommand, to Caravans and Convoys. */
    public static void registerEscortCombat() {
        // The anonymous class refers to API types, so it is only built when the mod is loaded.
        if (!LOADED) return;
        CaravansApi.registerEscortCombat(new EscortCombat() {
            @Override
            public LivingEntity nearestEnemyAfloat(
                    ServerLevel level, Entity except,
                    LivingEntity from, double range) {
                return NavalCommand.nearestEnemyAfloat(level, except, from, range);
            }

            @Override
            public void attack(Entity ship, LivingEntity target) {
                NavalCommand.convoyAttack(ship, target);
            }

            @Override
            public boolean hasOrder(Entity ship) {
                return NavalCommand.hasOrder(ship);
            }

            @Override
            public void clearOrders(UUID ship) {
                NavalCommand.clearOrders(ship);
            }
        });
    }
}
