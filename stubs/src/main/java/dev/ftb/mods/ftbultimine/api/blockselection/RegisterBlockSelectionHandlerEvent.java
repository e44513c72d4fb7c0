// Stand-in for FTB Ultimine's RegisterBlockSelectionHandlerEvent.
package dev.ftb.mods.ftbultimine.api.blockselection;

import dev.architectury.event.Event;

/** Fired once when Ultimine starts, to collect the selection handlers. */
@FunctionalInterface
public interface RegisterBlockSelectionHandlerEvent {
    Event<RegisterBlockSelectionHandlerEvent> REGISTER = new Event<>();

    void register(Dispatcher dispatcher);

    interface Dispatcher {
        void registerHandler(BlockSelectionHandler handler);
    }
}
