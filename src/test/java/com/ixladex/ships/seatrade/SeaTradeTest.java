package com.ixladex.ships.seatrade;

import static com.ixladex.ships.seatrade.Harbour.A;
import static com.ixladex.ships.seatrade.Harbour.B;
import static com.ixladex.ships.seatrade.Harbour.flat;
import static com.ixladex.ships.seatrade.Harbour.phase;
import static org.junit.jupiter.api.Assertions.*;

import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.ixladex.ships.naval.Convoys;
import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.naval.ShipControl;
import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.ship.ContainerShip;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.menu.CaravanPanelMenu;
import com.warborn.caravansconvoys.trade.DockRegistry;
import com.warborn.caravansconvoys.wagon.WagonRig;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: sea trade with Caravans & Convoys in a small sea with two docks. */
class SeaTradeTest {
    static final List<ItemStack> NONE = List.of();
    static final Vec3 MOORING = new Vec3(-34, 63, 10);

    @TempDir
    Path dir;

    @Test
    void shipItemLaunchesMooredShipIsCrewedDryDockRefusesHoldIsCargoAndNoRendezvousAtSea() {
        Harbour h = new Harbour(dir);
        ItemStack item = new ItemStack(Harbour.COG_ITEM);
        assertTrue(new CaravanPanelMenu.WagonSlot(new SimpleContainer(1)).mayPlace(item) && WagonRig.isWagonItem(item));
        CaravanDockBlockEntity dock = new CaravanDockBlockEntity(A);
        WagonCoachEntity coach = h.operate(dock, item);
        assertTrue(coach.getVehicle() instanceof ContainerShip cog && cog.isShipInWater() && ShipBridge.getHelmsman(cog) == coach);
        assertTrue(dock.wagonSlot().isEmpty());
        Ship moored = h.ship(Harbour.SHIP, 38, 0, 90);
        WagonCoachEntity partner = h.operate(new CaravanDockBlockEntity(B), ItemStack.EMPTY);
        assertSame(moored, partner.getVehicle());
        CaravanDockBlockEntity dry = new CaravanDockBlockEntity(new BlockPos(-43, 63, 60));
        assertNull(h.operate(dry, item.copy()));
        assertFalse(dry.wagonSlot().isEmpty());
        assertEquals(List.of("The ship was launched and a captain took the helm.", "The moored ship was crewed for the run.",
                "There is no water near this dock to launch a ship."), h.told().subList(0, 3));

        DockRegistry.get(h.level).dispatchRendezvous(h.level, coach, partner, A, B, List.of(new ItemStack(Items.STICK, 5)), NONE);
        ItemStack aboard = WagonRig.cargoHandler(coach.getVehicle()).getStackInSlot(0);
        assertTrue(aboard.is(Items.STICK) && aboard.getCount() == 5);
        assertEquals(B, ((WagonCoachAccessor) coach).ixladex$destPos());
        assertEquals(0, phase(partner));
        h.host.stop();
    }

    @Test
    void sheSailsDockToDockByASearchedRouteAndRemembersTheWalkedTrack() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Entity cog = coach.getVehicle();
        Vec3 start = cog.position();
        coach.dispatch(B, NONE, NONE);
        assertTrue(h.tickUntil(2500, () -> phase(coach) == 2), "arrived at B and turned for home");
        assertTrue(flat(cog, B) < 13);
        assertTrue(h.tickUntil(2500, () -> phase(coach) == 0), "home again");
        assertTrue(flat(cog, A) < 13);
        // The walked track is her route out of A to B; the next test sees such a route followed.
        List<Vec3> way = SeaRoutes.find(h.level, B, start).rest();
        assertTrue(way.size() > 3 && way.get(way.size() - 1).distanceTo(Vec3.atCenterOf(B)) < 13);
        h.host.stop();
    }

    @Test
    void sheFollowsARememberedRouteThatStallsHerSheBacksOffReplansAndForgetsItAfterTwo() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        // A remembered route straight through the island.
        SeaRoutes.remember(h.level, B, List.of(cog.position(), new Vec3(-20.5, 63, 0.5), new Vec3(0.5, 63, 0.5), new Vec3(37.5, 63, 0.5)));
        SeaRoutes.Route planted = SeaRoutes.find(h.level, B, cog.position()).route();
        coach.dispatch(B, NONE, NONE);
        assertTrue(h.tickUntil(800, () -> planted.failures == 1), "stalled on the island");
        assertTrue(h.tickUntil(80, () -> cog.speed < 0), "goes astern");
        assertTrue(h.tickUntil(3000, () -> phase(coach) == 2), "planned her own way to B");
        assertEquals(2, planted.failures);
        assertNotSame(planted, SeaRoutes.find(h.level, B, new Vec3(-20.5, 63, 0.5)).route());
        h.host.stop();
    }

    @Test
    void escortsJoinFollowFightAndGoHomeWhileSheHeavesToUnderThreat() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        Ship escort = h.warship(MOORING.x, MOORING.z, h.owner.getUUID());
        h.warship(-34, -10, h.owner.getUUID()).cannonBalls = 0;
        coach.addGuard(h.unit(Harbour.UNIT, h.owner.getUUID(), -40, 0).getUUID(), ItemStack.EMPTY);
        coach.dispatch(B, NONE, NONE);
        assertTrue(h.told().containsAll(List.of("1 escort(s) joined the convoy.",
                "Escort refused: entity.smallships.brigg at -34, 63, -10: no cannonballs in the hold")));
        assertTrue(h.tickUntil(500, () -> cog.getX() > -20 && escort.getX() > -30 && escort.getX() < cog.getX()), "follows astern");
        Ship raider = h.ship(Harbour.SHIP, cog.getX() + 20, -18, 0);
        Harbour.Unit enemy = h.unit(Harbour.UNIT, UUID.randomUUID(), raider.getX(), -18);
        enemy.startRiding(raider, true);
        assertTrue(h.tickUntil(100, () -> cog.speed == 0 && NavalCommand.hasOrder(escort)), "hove to, escort sent");
        enemy.discard();
        assertTrue(h.tickUntil(60, () -> cog.speed > 0), "under way again");
        Convoys.shotAt(cog, null);
        assertTrue(h.tickUntil(60, () -> cog.speed == 0), "hove to under fire");
        assertTrue(h.tickUntil(3000, () -> phase(coach) == 0), "run over");
        assertTrue(h.tickUntil(1500, () -> !ShipControl.isControlled(escort.getUUID())), "escort home and released");
        assertTrue(escort.position().distanceTo(MOORING) < 6.5 && SeaTrade.CONVOYS.isEmpty());
        h.host.stop();
    }

    @Test
    void convoysAndLearnedRoutesSurviveARestartAndTheEscortsAreSteeredAgain() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship escort = h.warship(MOORING.x, MOORING.z, h.owner.getUUID());
        SeaRoutes.remember(h.level, B, List.of(new Vec3(-30, 63, 0), new Vec3(30, 63, -15)));
        coach.dispatch(B, NONE, NONE);
        h.host.tick(20);
        h.host.stop();
        ShipControl.clear(); // a new server process holds nothing in memory
        h = new Harbour(dir);
        assertTrue(ShipControl.isControlled(escort.getUUID()));
        assertEquals(escort.getUUID(), SeaTrade.CONVOYS.get(coach.getUUID()).escorts.get(0).ship);
        assertNotNull(SeaRoutes.find(h.level, B, new Vec3(-30, 63, 0)));
        Entity restored = h.level.getEntity(escort.getUUID());
        assertTrue(h.tickUntil(1000, () -> restored.position().distanceTo(MOORING) > 10), "sails in the wake again");
        h.host.stop();
    }

    // ---- rules

    @Test
    void routesGoAroundLandRetryANarrowStartAtClearanceOneAndSixPerDockAreKept() {
        Harbour h = new Harbour(dir);
        List<Vec3> way = SeaRoute.plan(h.level, new Vec3(-30.5, 63, 0.5), new BlockPos(30, 63, 0), 128, 4, 2, Set.of());
        assertTrue(way.get(way.size() - 1).distanceTo(new Vec3(30.5, 64, 0.5)) < 5);
        Vec3 from = new Vec3(-30.5, 63, 0.5);
        for (Vec3 to : way) {
            for (double t = 0; t <= 1; t += 0.05) {
                double x = from.x + (to.x - from.x) * t, z = from.z + (to.z - from.z) * t;
                assertFalse(x >= -6 && x < 7 && z >= -10 && z < 11, "over the island at " + x + " " + z);
            }
            from = to;
        }
        // Next to the basin's corner no column is open at clearance 3.
        assertFalse(SeaRoute.plan(h.level, new Vec3(-38.5, 63, -22.5), new BlockPos(-20, 63, -18), 128, 4, 3, Set.of()).isEmpty());

        for (int i = 0; i < 7; i++) {
            SeaRoutes.remember(h.level, B, List.of(new Vec3(i * 30, 63, 0), new Vec3(i * 30, 63, 10)));
            h.host.tick(1);
        }
        assertNull(SeaRoutes.find(h.level, B, new Vec3(0, 63, 0)), "the oldest went");
        SeaRoutes.remember(h.level, B, List.of(new Vec3(40, 63, 0), new Vec3(40, 63, -10)));
        assertEquals(-10, SeaRoutes.find(h.level, B, new Vec3(30, 63, 0)).rest().get(0).z, "replaced the one starting at 30");
        h.host.stop();
    }

    @Test
    void escortsAreRefusedWithTheirReasonAndWhitelistedOrDeckEngineersServe() {
        Harbour h = new Harbour(dir);
        UUID owner = h.owner.getUUID(), friend = UUID.randomUUID();
        WagonCoachEntity coach = h.launch();
        DockRegistry.get(h.level).peek(A).whitelist.add(friend);
        List<Ship> first = List.of(h.warship(-45, 8, owner), h.warship(-34, 8, owner), h.warship(-34, -8, owner));
        first.get(1).sinking = true;
        first.get(2).cannons.clear();
        coach.dispatch(B, NONE, NONE);
        for (Ship s : first) {
            s.getPassengers().forEach(Entity::discard);
            s.discard();
        }
        h.warship(-34, 8, null);
        h.unit(Harbour.ENGINEER, null, -34, -8).startRiding(h.warship(-34, -8, null), true);
        Ship whitelisted = h.warship(-30, -12, friend);
        h.warship(-30, 12, UUID.randomUUID());
        Ship deck = h.warship(-36, 16, null);
        h.unit(Harbour.ENGINEER, owner, -36, 16);
        coach.dispatch(B, NONE, NONE);
        List<String> why = h.told().stream().filter(s -> s.startsWith("Escort refused")).map(s -> s.substring(s.indexOf(": ", 16) + 2)).toList();
        assertEquals(List.of("not afloat", "sinking", "no cannons fitted", "no siege engineer aboard",
                "her engineer has no owner", "her engineer belongs to someone not on this dock's whitelist"), why);
        assertTrue(h.told().contains("2 escort(s) joined the convoy."));
        assertTrue(ShipControl.isControlled(whitelisted.getUUID()) && NavalCommand.findEngineer(deck) != null);
        h.host.stop();
    }

    @Test
    void anEscortHoldsBackWithinTenOfAHullAheadOrFiveUnderOars() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        Ship first = h.warship(-34, 10, h.owner.getUUID()), second = h.warship(-34, -10, h.owner.getUUID());
        coach.dispatch(B, NONE, NONE);
        SeaTrade.Convoy convoy = SeaTrade.CONVOYS.get(coach.getUUID());
        // In the north channel heading east: the cargo ship at x 0, first 12 astern, second (oared) 26 astern.
        cog.teleportTo(0.5, 63, 18.5);
        first.teleportTo(-11.5, 63, 18.5);
        second.teleportTo(-25.5, 63, 18.5);
        for (Ship s : List.of(cog, first, second)) s.setYRot(-90);
        second.hasOars = true;
        convoy.wake.clear();
        for (int x = -60; x <= 0; x += 4) convoy.wake.add(new Vec3(x + 0.5, 63, 18.5));
        h.host.tick(1);
        assertTrue(convoy.escorts.get(0).holding, "4 clear of the cargo ship, 10 wanted");
        assertFalse(convoy.escorts.get(1).holding, "6 clear of the first, 5 wanted with oars");
        second.hasOars = false;
        h.host.tick(1);
        assertTrue(convoy.escorts.get(1).holding, "under sail she wants 10");
        h.host.stop();
    }
}
