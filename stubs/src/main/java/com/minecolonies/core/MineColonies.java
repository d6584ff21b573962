/*
 * Registers only a town hall block and item, loads colony data at server start and discards it at
 * server stop.
 */
package com.minecolonies.core;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Stand-in for MineColonies' mod class: registers the Town Hall block and item; colonies load with the server. */
@Mod("minecolonies")
public class MineColonies {
    public static final ResourceLocation TOWN_HALL = ResourceLocation.fromNamespaceAndPath("minecolonies", "blockhuttownhall");
    public static Block blockHutTownHall;

    public MineColonies(IEventBus modBus) {
        blockHutTownHall = Registry.register(BuiltInRegistries.BLOCK, TOWN_HALL, new Block(true));
        Registry.register(BuiltInRegistries.ITEM, TOWN_HALL, new Item(new Item.Properties()));
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> ColonyManager.INSTANCE.load(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, e -> ColonyManager.INSTANCE.unload());
    }
}
