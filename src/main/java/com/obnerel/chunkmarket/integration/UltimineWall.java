/*
 * install registers an area-mining selection handler. For any block that a server player may not
 * change, the handler answers FALSE, which keeps that block out of the swing. For every other
 * block it answers PASS.
 */
package com.obnerel.chunkmarket.integration;

import com.obnerel.chunkmarket.land.Land;

import dev.ftb.mods.ftbultimine.api.blockselection.BlockSelectionHandler;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps an area swing from selecting blocks on land you may not change.
 */
public final class UltimineWall {

    private UltimineWall() {}

    public static void install() {
        // A non-server player always gets PASS. Only the x and z of pos are checked, so every
        // block in a column is judged the same way.
        RegisterBlockSelectionHandlerEvent.REGISTER.register(dispatcher ->
                dispatcher.registerHandler((player, origin, pos, originState, state) ->
                        player instanceof ServerPlayer server
                                && !Land.mayChange(server, server.level(), pos.getX(), pos.getZ())
                                ? BlockSelectionHandler.Result.FALSE
                                : BlockSelectionHandler.Result.PASS));
    }
}
