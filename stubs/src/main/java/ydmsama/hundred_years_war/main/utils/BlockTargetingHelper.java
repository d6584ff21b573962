package ydmsama.hundred_years_war.main.utils;

/** Stand-in for ydmsama.hundred_years_war.main.utils.BlockTargetingHelper. */
public class BlockTargetingHelper {
}
