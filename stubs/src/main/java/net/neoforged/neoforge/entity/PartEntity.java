package net.neoforged.neoforge.entity;

/** Stand-in for net.neoforged.neoforge.entity.PartEntity. */
public class PartEntity {
}
