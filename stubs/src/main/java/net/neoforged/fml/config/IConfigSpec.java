// Stand-in for FML's IConfigSpec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Takes the values from a parsed config file. */
    void acceptConfig(UnmodifiableConfig config);
}
