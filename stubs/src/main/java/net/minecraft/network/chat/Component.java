package net.minecraft.network.chat;

/** Stand-in for net.minecraft.network.chat.Component. */
public class Component {
}
