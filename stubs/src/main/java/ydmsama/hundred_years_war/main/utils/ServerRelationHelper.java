package ydmsama.hundred_years_war.main.utils;

/** Stand-in for ydmsama.hundred_years_war.main.utils.ServerRelationHelper. */
public class ServerRelationHelper {
}
