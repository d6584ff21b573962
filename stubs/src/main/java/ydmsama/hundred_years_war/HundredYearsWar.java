package ydmsama.hundred_years_war;

import net.neoforged.fml.common.Mod;

import ydmsama.hundred_years_war.main.item.UnitScrollItem;

/** Stand-in for Hundred Years War's mod class: the unit types and their scrolls are registered as the mod loads. */
@Mod("hundred_years_war")
public class HundredYearsWar {
    public HundredYearsWar() {
        UnitScrollItem.SOLDIER.unit();
    }
}
