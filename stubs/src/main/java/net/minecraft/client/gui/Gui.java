// Client stand-in: built, not run.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public abstract class Gui {
    public abstract ChatComponent getChat();
}
