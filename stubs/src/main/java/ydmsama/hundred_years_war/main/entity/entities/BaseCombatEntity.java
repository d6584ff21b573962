package ydmsama.hundred_years_war.main.entity.entities;

/** Stand-in for ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity. */
public class BaseCombatEntity {
}
