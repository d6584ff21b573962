package net.minecraft.world.inventory;

/** Stand-in for Minecraft's AbstractContainerMenu: an open menu; changes are sent on broadcast. */
public abstract class AbstractContainerMenu {
    public int broadcasts;

    public void broadcastChanges() {
        broadcasts++;
    }
}
