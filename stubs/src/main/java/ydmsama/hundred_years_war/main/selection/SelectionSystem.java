package ydmsama.hundred_years_war.main.selection;

/** Stand-in for ydmsama.hundred_years_war.main.selection.SelectionSystem. */
public class SelectionSystem {
}
