/*
 * Drives sea trade between caravan docks on the Harbour world. The tests cover a dock launching or
 * crewing a ship, sailing dock to dock on remembered routes, and escorts joining, fighting and
 * going home. They also cover runs being called off when the server stops, and a convoy carried
 * across a restart into a separate JVM. Each test builds its own Harbour in a fresh temporary
 * directory and stops its host at the end. Several restart the host in the same directory so that
 * saved entities come back. Progress is read from coach phase, ship positions and speeds, and the
 * owner's messages.
 */
package com.ixladex.ships.seatrade;

import static com.ixladex.ships.seatrade.Harbour.A;
import static com.ixladex.ships.seatrade.Harbour.B;
import static com.ixladex.ships.seatrade.Harbour.flat;
import static com.ixladex.ships.seatrade.Harbour.phase;
import static org.junit.jupiter.api.Assertions.*;

import com.ixladex.ships.ChildJvm;
import com.ixladex.ships.IxladexShipsConfig;
import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.ixladex.ships.naval.Convoys;
import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.naval.Sea;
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ydmsama.hundred_years_war.main.item.UnitScrollItem;

/** Jobs 13 and 14: sea trade with Caravans & Convoys, and restart recall. */
class SeaTradeTest {
    /**
     * One empty list, passed for both lists that dispatch takes.
     */
    static final List<ItemStack> NONE = List.of();
    /**
     * Open water nine blocks east of dock A along x and ten along z; escorts are berthed here and
     * are expected back here.
     */
    static final Vec3 MOORING = new Vec3(-34, 63, 10);
    /**
     * Dock C lies at z 40, beyond the basin's z 24 edge, so it stands on land.
     */
    static final BlockPos C = new BlockPos(-43, 63, 40);
    static final String OFF_A = "The trade run from the dock at -43, 63, 0 was called off.";

    @TempDir
    Path dir;

    @Test
    void launchCrewOrRefuseHoldIsCargoAndNoRendezvousAtSea() {
        Harbour h = new Harbour(dir);
        ItemStack item = new ItemStack(Harbour.COG_ITEM);
        // The cog item must pass both the wagon slot's check and the wagon-item check before a
        // dock is given it.
        assertTrue(new CaravanPanelMenu.WagonSlot(new SimpleContainer(1)).mayPlace(item) && WagonRig.isWagonItem(item));
        CaravanDockBlockEntity dock = new CaravanDockBlockEntity(A);
        WagonCoachEntity coach = h.operate(dock, item);
        assertTrue(coach.getVehicle() instanceof ContainerShip cog && cog.isShipInWater() && ShipBridge.getHelmsman(cog) == coach);
        // A launch takes the cog item out of the dock's slot.
        assertTrue(dock.wagonSlot().isEmpty());
        // A ship five blocks off dock B; operating B with an empty slot crews this moored ship
        // instead of launching one.
        Ship moored = h.ship(38, 0, 90);
        WagonCoachEntity partner = h.operate(new CaravanDockBlockEntity(B), ItemStack.EMPTY);
        assertSame(moored, partner.getVehicle());
        // z 60 is outside the basin, so there is no water near this dock.
        CaravanDockBlockEntity dry = new CaravanDockBlockEntity(new BlockPos(-43, 63, 60));
        assertNull(h.operate(dry, item.copy()));
        // When the launch is refused, the item stays in the slot.
        assertFalse(dry.wagonSlot().isEmpty());
        assertEquals(List.of("The ship was launched and a captain took the helm.", "The moored ship was crewed for the run.",
                "There is no water near this dock to launch a ship."), h.told().subList(0, 3));

        // The meeting point (0, 63, 18) lies in the water north of the island, yet the checks
        // below show no meeting at sea. The sticks go straight into the cog's hold, the coach's
        // destination becomes B, and the partner stays at phase 0.
        DockRegistry.get(h.level).dispatchRendezvous(h.level, coach, partner, A, new BlockPos(0, 63, 18), List.of(new ItemStack(Items.STICK, 5)), NONE);
        assertEquals("5 minecraft:stick", WagonRig.cargoHandler(coach.getVehicle()).getStackInSlot(0).toString());
        assertEquals(B, ((WagonCoachAccessor) coach).ixladex$destPos());
        assertEquals(0, phase(partner));
        h.host.stop();
    }

    @Test
    void sheSailsDockToDockRemembersHerTrackAndFollowsARememberedRouteUntilItFailsTwice() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        Vec3 start = cog.position();
        coach.dispatch(B, NONE, NONE);
        // Each leg gets up to 2500 ticks, and being within 13 blocks horizontally counts as having
        // reached a dock.
        assertTrue(h.tickUntil(2500, () -> phase(coach) == 2) && flat(cog, B) < 13, "at B");
        assertTrue(h.tickUntil(2500, () -> phase(coach) == 0) && flat(cog, A) < 13, "home");
        // After the round trip, the route for B can be looked up from the starting point; it has
        // more than three points left and ends within 13 blocks of B's centre.
        SeaRoutes.Pick good = SeaRoutes.find(h.level, B, start);
        List<Vec3> way = good.rest();
        assertTrue(way.size() > 3 && way.get(way.size() - 1).distanceTo(Vec3.atCenterOf(B)) < 13);
        // A second run on the clear remembered route: the helm declares no stall on it.
        coach.dispatch(B, NONE, NONE);
        assertTrue(h.tickUntil(5000, () -> phase(coach) == 0) && flat(cog, A) < 13, "home again");
        assertEquals(0, good.route().failures);

        // A remembered way through the island: she follows it and stalls.
        SeaRoutes.remember(h.level, B, List.of(cog.position(), new Vec3(-20.5, 63, 0.5), new Vec3(0.5, 63, 0.5), new Vec3(37.5, 63, 0.5)));
        SeaRoutes.Route planted = SeaRoutes.find(h.level, B, cog.position()).route();
        coach.dispatch(B, NONE, NONE);
        // The first stall raises the planted route's failures to 1, and she then backs off with
        // negative speed.
        assertTrue(h.tickUntil(800, () -> planted.failures == 1), "stalled on the island");
        assertTrue(h.tickUntil(80, () -> cog.speed < 0), "goes astern");
        assertTrue(h.tickUntil(3000, () -> phase(coach) == 2), "own way to B");
        // Having reached B on her own way, the planted route has failed twice, and a lookup from
        // its middle point no longer returns it.
        assertEquals(2, planted.failures);
        assertNotSame(planted, SeaRoutes.find(h.level, B, new Vec3(-20.5, 63, 0.5)).route());
        h.host.stop();
    }

    @Test
    void escortsJoinFollowFightAndGoHomeWhileSheHeavesToUnderThreat() {
        Harbour h = new Harbour(dir);
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        Ship escort = h.warship(MOORING.x, MOORING.z, h.us);
        // A plain unit of ours, standing beside dock A, becomes the coach's guard before the
        // dispatch.
        coach.addGuard(h.unit(Harbour.UNIT, h.us, -40, 0).getUUID(), ItemStack.EMPTY);
        coach.dispatch(B, NONE, NONE);
        // The escort is counted as soon as the dispatch is made.
        assertTrue(h.told().contains("1 escort(s) joined the convoy."));
        // Heading east, astern means a smaller x: the escort must trail the cog while both move
        // off from the west side.
        assertTrue(h.tickUntil(500, () -> cog.getX() > -20 && escort.getX() > -30 && escort.getX() < cog.getX()), "follows astern");
        // The raider is placed 20 blocks ahead of the cog at z -18; the cog has to stop only after
        // a unit with a random owner is riding it.
        Ship raider = h.ship(cog.getX() + 20, -18, 0);
        Sea.Unit enemy = h.unit(Harbour.UNIT, UUID.randomUUID(), raider.getX(), -18);
        enemy.startRiding(raider, true);
        assertTrue(h.tickUntil(100, () -> cog.speed == 0 && NavalCommand.hasOrder(escort)), "hove to, escort sent");
        // Taking the enemy off the raider lifts the threat, and she is under way again within 60
        // ticks.
        enemy.discard();
        assertTrue(h.tickUntil(60, () -> cog.speed > 0), "under way again");
        // Being shot at, even with a null shooter, makes her heave to on its own.
        Convoys.shotAt(cog, null);
        assertTrue(h.tickUntil(60, () -> cog.speed == 0), "hove to under fire");
        assertTrue(h.tickUntil(3000, () -> phase(coach) == 0), "run over");
        // Once the run is over, the escort must sail back within 6.5 blocks of the mooring, be
        // released from control, and leave no convoy on record.
        assertTrue(h.tickUntil(1500, () -> !ShipControl.isControlled(escort.getUUID())), "escort home and released");
        assertTrue(escort.position().distanceTo(MOORING) < 6.5 && SeaTrade.CONVOYS.isEmpty());
        h.host.stop();
    }

    @Test
    void scrollsBesideTheDockPostGuardsAndTheConvoySurvivesARestartInANewProcess() throws Exception {
        Harbour h = new Harbour(dir);
        // A two-slot chest beside the dock holds one soldier scroll and one siege-engineer scroll.
        SimpleContainer chest = new SimpleContainer(2);
        chest.addItem(new ItemStack(UnitScrollItem.SOLDIER));
        chest.addItem(new ItemStack(UnitScrollItem.SIEGE_ENGINEER));
        CaravanDockBlockEntity dock = new CaravanDockBlockEntity(A);
        dock.setNeighborInventory(new InvWrapper(chest));
        // The warship has guns but no engineer until a scroll supplies one.
        Ship warship = h.warship(MOORING.x, MOORING.z, null);
        WagonCoachEntity coach = h.operate(dock, new ItemStack(Harbour.COG_ITEM));
        // A remembered route for B, which must still be found after the restart.
        SeaRoutes.remember(h.level, B, List.of(new Vec3(-30, 63, 0), new Vec3(30, 63, -15)));
        coach.dispatch(B, NONE, NONE);
        // One tick after the dispatch is enough for both scrolls to become guards and for the
        // chest to be emptied.
        h.host.tick(1);
        // The soldier boards the cog, the engineer takes the spare warship as her escort.
        List<Entity> guards = ((WagonCoachAccessor) coach).ixladex$guardIds().stream().map(h.level::getEntity).toList();
        assertEquals(List.of(UnitScrollItem.SOLDIER_TYPE, UnitScrollItem.ENGINEER_TYPE), guards.stream().map(Entity::getType).toList());
        assertSame(coach.getVehicle(), guards.get(0).getVehicle());
        assertSame(warship, guards.get(1).getVehicle());
        assertEquals(warship.getUUID(), SeaTrade.CONVOYS.get(coach.getUUID()).escorts.get(0).ship);
        assertTrue(chest.isEmpty());
        // Twenty more ticks before the stop saves the world, so the convoy is already under way
        // when it is saved.
        h.host.tick(20);
        h.host.stop();
        // The check goes on in a separate JVM on the same directory, given the directory, the
        // coach's UUID and the warship's UUID as arguments.
        ChildJvm.run(AfterRestart.class, dir, List.of(), dir.toString(), coach.getUUID().toString(), warship.getUUID().toString());
    }

    /** The restarted server of the test above, in a new process: her coach, guard, escort, guns and owners are back. */
    static final class AfterRestart {
        /**
         * Arguments are the world directory, the coach's UUID and the escort's UUID, in that
         * order; the world is loaded back from that directory.
         */
        public static void main(String[] args) {
            Harbour h = new Harbour(Path.of(args[0]));
            UUID coachId = UUID.fromString(args[1]), escortId = UUID.fromString(args[2]);
            WagonCoachEntity coach = (WagonCoachEntity) h.level.getEntity(coachId);
            Ship cog = (Ship) coach.getVehicle(), escort = (Ship) h.level.getEntity(escortId);
            // The first guard, the soldier, still rides the cog.
            assertSame(cog, h.level.getEntity(((WagonCoachAccessor) coach).ixladex$guardIds().get(0)).getVehicle());
            assertTrue(ShipControl.isControlled(escortId));
            assertEquals(escortId, SeaTrade.CONVOYS.get(coachId).escorts.get(0).ship);
            assertNotNull(SeaRoutes.find(h.level, B, new Vec3(-30, 63, 0)));
            // Both the escort and the cog must move off again after the load.
            assertTrue(h.tickUntil(1000, () -> escort.position().distanceTo(MOORING) > 10 && cog.getX() > -25), "under way again");
            Ship raider = h.ship(cog.getX() + 20, -18, 0);
            h.unit(Harbour.UNIT, UUID.randomUUID(), raider.getX(), -18).startRiding(raider, true);
            // One ball used out of the ten a warship carries shows that the escort fired.
            assertTrue(h.tickUntil(400, () -> escort.cannonBalls == 9), "her escort fires on the raider");
            h.host.stop();
        }
    }

    @Test
    void routesGoAroundLandRetryAtClearanceOneAndSixPerDockAreKept() {
        Harbour h = new Harbour(dir);
        // Plans a way from west of the island to (30, 63, 0) east of it; the last point must lie
        // within 5 blocks of (30.5, 64, 0.5).
        List<Vec3> way = SeaRoute.plan(h.level, new Vec3(-30.5, 63, 0.5), new BlockPos(30, 63, 0), 128, 4, 2, Set.of());
        assertTrue(way.get(way.size() - 1).distanceTo(new Vec3(30.5, 64, 0.5)) < 5);
        Vec3 from = new Vec3(-30.5, 63, 0.5);
        for (Vec3 to : way) {
            // Samples each leg at steps of 0.05 and checks that none falls on the island's blocks,
            // which span x from -6 up to 7 and z from -10 up to 11.
            for (double t = 0; t <= 1; t += 0.05) {
                Vec3 p = from.add(to.subtract(from).scale(t));
                assertFalse(p.x >= -6 && p.x < 7 && p.z >= -10 && p.z < 11);
            }
            from = to;
        }
        // Next to the basin's corner no column is open at clearance 3.
        assertFalse(SeaRoute.plan(h.level, new Vec3(-38.5, 63, -22.5), new BlockPos(-20, 63, -18), 128, 4, 3, Set.of()).isEmpty());

        // Seven routes for B, remembered one tick apart, starting at x 0, 30, and so on up to 180.
        for (int i = 0; i < 7; i++) {
            SeaRoutes.remember(h.level, B, List.of(new Vec3(i * 30, 63, 0), new Vec3(i * 30, 63, 10)));
            h.host.tick(1);
        }
        // With six kept per dock, the first route, the one starting at x 0, is no longer found.
        assertNull(SeaRoutes.find(h.level, B, new Vec3(0, 63, 0)));
        SeaRoutes.remember(h.level, B, List.of(new Vec3(40, 63, 0), new Vec3(40, 63, -10)));
        // The eighth route pushes out the oldest one kept, which started at x 30. A lookup from x
        // 30 therefore lands on the new route starting at x 40, and its remaining way begins at z
        // -10.
        assertEquals(-10, SeaRoutes.find(h.level, B, new Vec3(30, 63, 0)).rest().get(0).z);
        h.host.stop();
    }

    @Test
    void escortFitnessReasonsAndStationGaps() {
        Harbour h = new Harbour(dir);
        UUID us = h.us, friend = UUID.randomUUID();
        WagonCoachEntity coach = h.launch();
        Ship cog = (Ship) coach.getVehicle();
        // The friend is put on dock A's whitelist, so a warship whose engineer he owns is
        // acceptable.
        DockRegistry.get(h.level).peek(A).whitelist.add(friend);
        // The ship at x -45 is outside the basin and on land; the second ship is set sinking and
        // the third loses its guns, which gives the first three refusals.
        List<Ship> first = List.of(h.warship(-45, 8, us), h.warship(-34, 8, us), h.warship(-34, -8, us));
        first.get(1).sinking = true;
        first.get(2).cannons.clear();
        coach.dispatch(B, NONE, NONE);
        // These ships and their engineers are removed before the second dispatch so that they are
        // not judged again.
        for (Ship s : first) {
            s.getPassengers().forEach(Entity::discard);
            s.discard();
        }
        // Three more refusals follow: a ship with no engineer, one whose engineer has a null
        // owner, and one whose engineer belongs to a stranger.
        h.warship(-34, 8, null);
        h.unit(Harbour.ENGINEER, null, -34, -8).startRiding(h.warship(-34, -8, null), true);
        // deck has no rider, but our engineer stands at its spot; with whitelisted, these two are
        // the ones that join.
        Ship deck = h.warship(-36, 16, null), whitelisted = h.warship(-30, -12, friend);
        h.warship(-30, 12, UUID.randomUUID());
        h.unit(Harbour.ENGINEER, us, -36, 16);
        coach.dispatch(B, NONE, NONE);
        // Keeps the text after the first ": " found from index 16 of each refusal message.
        List<String> why = h.told().stream().filter(s -> s.startsWith("Escort refused")).map(s -> s.substring(s.indexOf(": ", 16) + 2)).toList();
        assertEquals(List.of("not afloat", "sinking", "no cannons fitted", "no siege engineer aboard",
                "her engineer has no owner", "her engineer belongs to someone not on this dock's whitelist"), why);
        assertTrue(h.told().contains("2 escort(s) joined the convoy."));

        // Heading east in the north channel: the cargo ship, 12 astern the first, 26 astern the second.
        SeaTrade.Convoy convoy = SeaTrade.CONVOYS.get(coach.getUUID());
        for (Ship s : List.of(cog, deck, whitelisted)) {
            // Puts all three in a line at z 18.5, facing yaw -90, at x 0.5, -11.5 and -25.5.
            s.teleportTo(s == cog ? 0.5 : s == deck ? -11.5 : -25.5, 63, 18.5);
            s.setYRot(-90);
        }
        whitelisted.hasOars = true;
        // The wake is replaced by points every 4 blocks from x -60 to 0 along z 18.5, so both
        // escorts sit on the convoy's track.
        convoy.wake.clear();
        for (int x = -60; x <= 0; x += 4) convoy.wake.add(new Vec3(x + 0.5, 63, 18.5));
        h.host.tick(1);
        assertTrue(convoy.escorts.get(0).holding, "4 clear of the cargo ship, 10 wanted");
        assertFalse(convoy.escorts.get(1).holding, "6 clear of the one ahead, 5 wanted with oars");
        // Only the oars change between the two ticks, so the change in holding comes from the
        // wanted gap and not from the positions.
        whitelisted.hasOars = false;
        h.host.tick(1);
        assertTrue(convoy.escorts.get(1).holding, "under sail she wants 10");
        h.host.stop();
    }

    @Test
    void runsUnderWayAreCalledOffAtTheStopOrWhenTheirCoachNextLoads() {
        Harbour h = new Harbour(dir);
        // Recall on restart is switched on and saved before any run starts.
        IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.set(true);
        IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.save();
        WagonCoachEntity skipper = h.launch();
        ContainerShip cog = (ContainerShip) skipper.getVehicle();
        Ship escort = h.warship(MOORING.x, MOORING.z, h.us);
        skipper.dispatch(B, List.of(new ItemStack(Items.STICK, 5)), NONE);
        // A land wagon with its horses, freight and a guard out from dock C.
        WagonRig.registerWagonItem(Items.OAK_BOAT);
        WagonCoachEntity driver = h.operate(new CaravanDockBlockEntity(C), new ItemStack(Items.OAK_BOAT));
        WagonCoachAccessor rig = (WagonCoachAccessor) driver;
        Entity wagon = rig.ixladex$wagon(), horse = h.level.getEntity(rig.ixladex$horseRightId());
        Sea.Unit guard = h.unit(Harbour.UNIT, h.us, -43, 42);
        driver.addGuard(guard.getUUID(), ItemStack.EMPTY);
        driver.dispatchFreight(new BlockPos(-43, 63, 140), List.of(new ItemStack(Items.STICK, 3)));
        assertTrue(h.tickUntil(600, () -> cog.getX() > -15 && escort.getX() > -31 && flat(wagon, C) > 20), "all under way");

        // Stopping the host calls off all three runs. The cog returns near A with her sticks still
        // aboard, the escort goes back exactly to its mooring, and the wagon returns to C. Its
        // horse returns with it, and the guard is returned and struck off.
        h.host.stop();
        assertTrue(phase(skipper) == 0 && flat(cog, A) < 6 && cog.getItem(0).toString().equals("5 minecraft:stick"));
        assertTrue(escort.position().distanceTo(MOORING) < 0.01 && !ShipControl.isControlled(escort.getUUID()));
        assertTrue(phase(driver) == 0 && flat(wagon, C) < 3 && horse.position().equals(wagon.position()));
        assertEquals("3 minecraft:stick", WagonRig.cargoHandler(wagon).getStackInSlot(0).toString());
        assertTrue(flat(guard, C) < 0.01 && ((WagonCoachAccessor) driver).ixladex$guardIds().isEmpty());
        assertTrue(h.told().containsAll(List.of(OFF_A, "The trade run from the dock at -43, 63, 40 was called off.")));

        // Out again; her coach's chunk unloads before the stop.
        h = new Harbour(dir);
        WagonCoachEntity away = (WagonCoachEntity) h.level.getEntity(skipper.getUUID());
        Entity hull = away.getVehicle();
        h.host.tick(1);
        away.dispatch(B, NONE, NONE);
        assertTrue(h.tickUntil(300, () -> hull.getX() > -25));
        // The coach is saved by hand with its type id and then removed as unloaded, so it is
        // missing from the world when this session stops.
        CompoundTag unloaded = away.saveWithoutId(new CompoundTag());
        unloaded.putString("id", "caravansconvoys:wagon_coach");
        away.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        h.host.stop();
        h = new Harbour(dir);
        h.host.tick(1);
        Entity restored = h.level.getEntity(cog.getUUID());
        // Without her coach the hull is left at sea after the reload.
        assertTrue(flat(restored, A) > 10, "left out at sea until her coach loads");
        // Loading the coach back into the level is what brings the hull home.
        h.level.addFreshEntity(EntityType.loadEntity(unloaded, h.level));
        h.host.tick(1);
        assertTrue(flat(restored, A) < 6);
        // This session's only message is the recall from dock A.
        assertEquals(List.of(OFF_A), h.told());
        // Reset so that later tests in this JVM see the default.
        IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.set(false);
        h.host.stop();
    }

    @Test
    void recallIsOffByDefaultAndIdleDerelictOrWagonlessRunsAreLeftAsTheyAre() {
        Harbour h = new Harbour(dir);
        assertFalse(IxladexShipsConfig.cancelTradesOnRestart());
        WagonCoachEntity coach = h.launch();
        // An idle coach is not called off.
        assertFalse(RestartRecall.callOff(h.level, coach, "idle"));
        coach.dispatch(B, NONE, NONE);
        h.host.tick(5);
        // With recall off by default, the stop leaves the run as it is.
        h.host.stop();
        h = new Harbour(dir);
        WagonCoachEntity restored = (WagonCoachEntity) h.level.getEntity(coach.getUUID());
        h.host.tick(1);
        assertEquals(1, phase(restored), "left under way");
        CompoundTag tag = restored.saveWithoutId(new CompoundTag());
        // Marks the coach derelict through its saved tag and loads the tag back into the same
        // entity.
        tag.putBoolean("Derelict", true);
        restored.load(tag);
        assertFalse(RestartRecall.callOff(h.level, restored, "derelict"));
        tag.putBoolean("Derelict", false);
        restored.load(tag);
        // Discarding the ship leaves the run without its wagon, and then it is called off.
        restored.getVehicle().discard();
        assertTrue(RestartRecall.callOff(h.level, restored, "wagon gone"));
        // Phase 2 here comes from being called off, with no arrival, and no message is sent.
        assertEquals(2, phase(restored), "called off, but no arrival without her");
        assertTrue(h.told().isEmpty());
        h.host.stop();
    }
}
