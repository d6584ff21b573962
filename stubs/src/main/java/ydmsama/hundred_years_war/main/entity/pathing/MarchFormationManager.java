package ydmsama.hundred_years_war.main.entity.pathing;

/** Stand-in for ydmsama.hundred_years_war.main.entity.pathing.MarchFormationManager. */
public class MarchFormationManager {
}
