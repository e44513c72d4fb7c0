// Stand-in for FML's ModList.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The ids of the loaded mods, one list per JVM. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> mods = new CopyOnWriteArraySet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    public Set<String> getModIds() {
        return mods;
    }

    /** Called by the loader for each mod it loads. */
    public void add(String modId) {
        mods.add(modId);
    }
}
