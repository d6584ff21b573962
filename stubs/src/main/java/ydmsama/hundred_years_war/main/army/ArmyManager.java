package ydmsama.hundred_years_war.main.army;

/** Stand-in for ydmsama.hundred_years_war.main.army.ArmyManager. */
public class ArmyManager {
}
