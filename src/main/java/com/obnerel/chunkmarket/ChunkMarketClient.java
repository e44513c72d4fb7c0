/*
 * Client-only entry for the same mod id: it lets the mod list open NeoForge's generated
 * configuration screen for this mod and logs one line at client setup.
 */
package com.obnerel.chunkmarket;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = ChunkMarket.MODID, dist = Dist.CLIENT)
public class ChunkMarketClient {
    public ChunkMarketClient(ModContainer container) {
        // ConfigurationScreen::new serves as the factory, so the screen is built from the mod's
        // registered config rather than a custom class.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @EventBusSubscriber(modid = ChunkMarket.MODID, value = Dist.CLIENT)
    public static class ClientModBusEvents {
        @SubscribeEvent
        static void onClientSetup(FMLClientSetupEvent event) {
            ChunkMarket.LOGGER.info("{} client setup", ChunkMarket.MODID);
        }
    }
}
