// Client stand-in: built, not run.
package net.minecraft.client.gui.components;

public abstract class ChatComponent {
    public abstract void clearMessages(boolean clearSentMsgHistory);
}
