package net.neoforged.fml.common.asm.enumextension;

/** Stand-in for net.neoforged.fml.common.asm.enumextension.EnumProxy. */
public class EnumProxy {
}
