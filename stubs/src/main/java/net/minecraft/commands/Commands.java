// Stand-in for Minecraft's Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The server's commands: of the game's own only {@code tp <x> <y> <z>}, {@code execute in <dimension> run ...}
 * and {@code stop}, then whatever mods register through {@link RegisterCommandsEvent}.
 */
public class Commands {
    private static final SimpleCommandExceptionType UNKNOWN_DIMENSION =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown dimension"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        ArgumentType<ResourceLocation> dimension = reader -> ResourceLocation.tryParse(reader.readUnquotedString());
        // Only absolute integer coordinates for the source's own player; the game's tp also takes
        // entity targets and relative or fractional positions.
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                        .then(argument("z", IntegerArgumentType.integer()).executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            double x = IntegerArgumentType.getInteger(ctx, "x") + 0.5;
                            int y = IntegerArgumentType.getInteger(ctx, "y");
                            double z = IntegerArgumentType.getInteger(ctx, "z") + 0.5;
                            player.teleportTo(ctx.getSource().getLevel(), x, y, z, player.getYRot(), player.getXRot());
                            ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getGameProfile().getName()
                                    + " to " + x + ", " + y + ", " + z), true);
                            return 1;
                        })))));
        dispatcher.register(literal("execute").requires(s -> s.hasPermission(2))
                .then(literal("in").then(argument("dimension", dimension)
                        .then(literal("run").redirect(dispatcher.getRoot(), ctx -> {
                            ResourceLocation id = ctx.getArgument("dimension", ResourceLocation.class);
                            ServerLevel level = id == null ? null : ctx.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
                            if (level == null) throw UNKNOWN_DIMENSION.create();
                            return ctx.getSource().withLevel(level);
                        })))));
        // The game's stop also reports that the server is stopping before halting; this stub halts
        // without any message.
        dispatcher.register(literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            ctx.getSource().getServer().halt(false);
            return 1;
        }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash; errors go back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        // Only syntax errors are caught; any other exception thrown by a command reaches the
        // caller, where the game reports it to the source.
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
