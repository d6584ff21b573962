package ydmsama.hundred_years_war.main.entity.utils;

/**
 * Stand-in for Hundred Years War's SiegeEngineer: the marker of units that crew siege engines
 * and ships. The sources only test it with instanceof on entities.
 */
public interface SiegeEngineer {
}
