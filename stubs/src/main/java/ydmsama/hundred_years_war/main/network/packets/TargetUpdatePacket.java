package ydmsama.hundred_years_war.main.network.packets;

/** Stand-in for ydmsama.hundred_years_war.main.network.packets.TargetUpdatePacket. */
public class TargetUpdatePacket {
}
