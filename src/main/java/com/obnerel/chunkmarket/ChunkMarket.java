package com.obnerel.chunkmarket;

import com.mojang.logging.LogUtils;
import com.obnerel.chunkmarket.integration.FtbTeamsOwners;
import com.obnerel.chunkmarket.integration.UltimineWall;
import com.obnerel.chunkmarket.land.Guard;
import com.obnerel.chunkmarket.land.MarketCommand;
import com.obnerel.chunkmarket.land.StartBiome;
import com.obnerel.chunkmarket.land.Wall;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Entry point for the ChunkMarket mod.
 *
 * <p>Registers the config, the land event handlers and the {@code /chunks} command, and
 * installs the optional integrations when their mods are present.</p>
 *
 * <h2>Packages</h2>
 * <ul>
 *   <li>{@code com.obnerel.chunkmarket.land} - land handling, the wall and the command</li>
 *   <li>{@code com.obnerel.chunkmarket.integration} - hooks into FTB Teams and FTB Ultimine</li>
 *   <li>{@code com.obnerel.chunkmarket.dev} - development-only helpers</li>
 * </ul>
 */
@Mod(ChunkMarket.MODID)
public class ChunkMarket {
    public static final String MODID = "chunkmarket";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ChunkMarket(IEventBus modEventBus, ModContainer modContainer) {
        // The COMMON config is registered before the listeners. Config.onLoad and onReload then
        // fill the cached fields that the land handlers read.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modEventBus.addListener(Config::onLoad);
        modEventBus.addListener(Config::onReload);

        // Guard, Wall and StartBiome are registered as classes, so only their static
        // @SubscribeEvent methods are subscribed. MarketCommand::register goes on the game bus,
        // not the mod bus.
        NeoForge.EVENT_BUS.register(Guard.class);
        NeoForge.EVENT_BUS.register(Wall.class);
        NeoForge.EVENT_BUS.register(StartBiome.class);
        NeoForge.EVENT_BUS.addListener(MarketCommand::register);

        // The integrations refer to the other mods' classes, so they are only
        // installed when those mods are loaded.
        if (ModList.get().isLoaded("ftbteams")) {
            // This call stays inside the isLoaded check. A server without FTB Teams then never
            // loads FtbTeamsOwners or the FTB Teams classes it refers to.
            FtbTeamsOwners.install();
        }
        if (ModList.get().isLoaded("ftbultimine")) {
            // The same guard applies here. UltimineWall is touched only when ftbultimine is
            // present.
            UltimineWall.install();
        }

        LOGGER.info("{} loaded", MODID);
    }
}
