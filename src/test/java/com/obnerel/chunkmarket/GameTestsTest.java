package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.neoforged.fml.loading.ServerLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's own GameTests (gametest/), run by the launcher's runner with the FTB mods loaded. */
class GameTestsTest {
    @TempDir
    Path dir;

    @Test
    void everyGameTestPasses() {
        // The FTB mods are loaded (true) so GameTests that use them can run. 0 is the expected
        // result of the run.
        assertEquals(0, ServerLauncher.runGameTests(Host.start(dir, true).server));
    }
}
