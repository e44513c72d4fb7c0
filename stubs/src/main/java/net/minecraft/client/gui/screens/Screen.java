// Client stand-in: built, not run.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
