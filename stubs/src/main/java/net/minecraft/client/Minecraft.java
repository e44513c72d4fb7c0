// Client stand-in: built, not run.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;

public abstract class Minecraft {
    public Options options;
    public Gui gui;
    public File gameDirectory;
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;

    public static Minecraft getInstance() {
        // Always throws; the real game returns its running client.
        throw new UnsupportedOperationException("no client here");
    }

    public abstract void setScreen(Screen screen);

    public abstract IntegratedServer getSingleplayerServer();

    public abstract RenderTarget getMainRenderTarget();

    public abstract LevelStorageSource getLevelSource();

    public abstract WorldOpenFlows createWorldOpenFlows();

    public abstract void stop();
}
