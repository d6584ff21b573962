package ydmsama.hundred_years_war.main.network;

/** Stand-in for ydmsama.hundred_years_war.main.network.PacketContext. */
public class PacketContext {
}
