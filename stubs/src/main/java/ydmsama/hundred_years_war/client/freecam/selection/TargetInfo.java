package ydmsama.hundred_years_war.client.freecam.selection;

/** Stand-in for ydmsama.hundred_years_war.client.freecam.selection.TargetInfo. */
public class TargetInfo {
}
