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

public class Minecraft {
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final File gameDirectory = new File(".");
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;

    public static Minecraft getInstance() {
        throw new UnsupportedOperationException("no client here");
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public IntegratedServer getSingleplayerServer() {
        return null;
    }

    public RenderTarget getMainRenderTarget() {
        return null;
    }

    public LevelStorageSource getLevelSource() {
        return new LevelStorageSource();
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }

    public void stop() {
    }
}
