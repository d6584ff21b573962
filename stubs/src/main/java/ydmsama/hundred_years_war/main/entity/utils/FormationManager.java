package ydmsama.hundred_years_war.main.entity.utils;

/** Stand-in for ydmsama.hundred_years_war.main.entity.utils.FormationManager. */
public class FormationManager {
}
