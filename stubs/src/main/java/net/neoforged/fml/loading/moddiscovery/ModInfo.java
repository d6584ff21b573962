package net.neoforged.fml.loading.moddiscovery;

/** Stand-in for FML's ModInfo: one [[mods]] entry of a neoforge.mods.toml. */
public class ModInfo {
    private final ModFileInfo owningFile;
    private final String modId;
    private final String version;
    private final String displayName;
    private final String enumExtensions;

    public ModInfo(ModFileInfo owningFile, String modId, String version, String displayName, String enumExtensions) {
        this.owningFile = owningFile;
        this.modId = modId;
        this.version = version;
        this.displayName = displayName;
        this.enumExtensions = enumExtensions;
    }

    public ModFileInfo getOwningFile() {
        return owningFile;
    }

    public String getModId() {
        return modId;
    }

    /** The version; its toString() is the version text. */
    public String getVersion() {
        return version;
    }

    /** Resource path of the enum extension file, or null. */
    public String getEnumExtensions() {
        return enumExtensions;
    }

    @Override
    public String toString() {
        return modId + " " + version;
    }
}
