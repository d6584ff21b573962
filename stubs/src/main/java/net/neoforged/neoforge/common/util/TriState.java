package net.neoforged.neoforge.common.util;

/** Stand-in for NeoForge's TriState: true, false or "leave it to the default". */
public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;

    public boolean isTrue() {
        return this == TRUE;
    }

    public boolean isFalse() {
        return this == FALSE;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public static TriState of(boolean value) {
        return value ? TRUE : FALSE;
    }
}
