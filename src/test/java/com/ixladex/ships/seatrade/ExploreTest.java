package com.ixladex.ships.seatrade;

import com.ixladex.ships.naval.Convoys;
import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.naval.ShipControl;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExploreTest {
    @Test
    void run(@TempDir Path dir) {
        Harbour h = new Harbour(dir);
        com.ixladex.ships.IxladexShipsConfig.VERBOSE.set(true);
        WagonCoachEntity coach = h.launch();
        Ship ship = (Ship) SeaTrade.cargoShip(coach);
        Ship esc = h.warship(-34, 10, h.owner.getUUID());
        Ship bad = h.warship(-34, -10, h.owner.getUUID());
        bad.cannonBalls = 0;
        Harbour.Unit guard = h.unit(Harbour.UNIT, h.owner.getUUID(), -40, 0);
        coach.addGuard(guard.getUUID(), ItemStack.EMPTY);
        coach.dispatch(Harbour.B, List.of(new ItemStack(Items.STICK, 5)), List.of(new ItemStack(Items.OAK_PLANKS, 3)));
        System.out.println("told " + h.told());
        Harbour.Unit enemy = null;
        double minGap = 99;
        for (int i = 0; i < 6000; i++) {
            h.host.tick(1);
            double d = ship.distanceTo(esc);
            if (Harbour.phase(coach) != 0) minGap = Math.min(minGap, d);
            if (i % 50 == 0) System.out.printf("%d phase %d cargo %.1f %.1f yaw %.0f sp %.2f | esc %.1f %.1f sp %.2f order %s ctl %s | dist %.1f%n", i, Harbour.phase(coach), ship.getX(), ship.getZ(), ship.getYRot(), ship.speed, esc.getX(), esc.getZ(), esc.speed, NavalCommand.hasOrder(esc), ShipControl.isControlled(esc.getUUID()), d);
            if (enemy == null && ship.getX() > -20) {
                Ship foe = h.ship(Harbour.SHIP, ship.getX() + 20, -18, 0);
                enemy = h.unit(Harbour.UNIT, UUID.randomUUID(), foe.getX(), -18);
                enemy.startRiding(foe, true);
                System.out.println("ENEMY at " + i);
            }
            if (enemy != null && enemy.isAlive() && NavalCommand.hasOrder(esc) && ship.speed == 0) { System.out.println("HOVE TO at " + i); enemy.discard(); }
            if (i == 2000) { Convoys.shotAt(ship, null); System.out.println("SHOT"); }
            if (Harbour.phase(coach) == 0 && !ShipControl.isControlled(esc.getUUID())) { System.out.println("done at " + i + " esc " + esc.position()); break; }
        }
        System.out.println("mingap " + minGap + " convoys " + SeaTrade.CONVOYS);
        com.ixladex.ships.IxladexShipsConfig.VERBOSE.set(false);
        h.host.stop();
    }
}
