package ydmsama.hundred_years_war.client.freecam.selection;

/** Stand-in for ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler. */
public class SelectionHandler {
}
