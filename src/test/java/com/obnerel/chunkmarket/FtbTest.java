package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 16 and 17 with the FTB mods loaded. */
class FtbTest {
    @Test
    void startInstallsBothIntegrations(@TempDir Path dir) {
        Host.start(dir, true);
        assertEquals(1, TeamEvent.PLAYER_CHANGED.listeners().size());
        assertEquals(1, RegisterBlockSelectionHandlerEvent.REGISTER.listeners().size());
    }
}
