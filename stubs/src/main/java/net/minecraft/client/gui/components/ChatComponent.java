// Client stand-in: built, not run.
package net.minecraft.client.gui.components;

public class ChatComponent {
    public void clearMessages(boolean clearSentMsgHistory) {
    }
}
