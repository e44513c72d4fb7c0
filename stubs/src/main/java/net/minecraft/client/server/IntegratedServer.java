// Client stand-in: built, not run.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private IntegratedServer() {
        super(null);
    }
}
