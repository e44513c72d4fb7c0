// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Runs input (tokens split on single spaces) as source and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        // Splits the input on single spaces and gives each token to exactly one node, unlike
        // Brigadier, which parses the whole input with one StringReader, so argument types
        // spanning spaces or quotes cannot match here.
        for (String token : input.split(" ", -1)) {
            if (node.getRedirect() != null) {
                SingleRedirectModifier<S> modifier = node.getRedirectModifier();
                if (modifier != null) {
                    // The modifier runs here during parsing, whereas Brigadier applies redirect
                    // modifiers only when the command executes.
                    source = modifier.apply(new CommandContext<>(source, input, arguments));
                }
                node = node.getRedirect();
                arguments = new HashMap<>();
            }
            node = match(node, token, source, arguments);
        }
        if (node.getCommand() == null) {
            throw UNKNOWN.create();
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> match(CommandNode<S> node, String token, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(token);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode) || !child.canUse(source)) {
                continue;
            }
            try {
                StringReader reader = new StringReader(token);
                Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                if (reader.canRead()) {
                    throw TRAILING.create();
                }
                arguments.put(child.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        throw error != null ? error : UNKNOWN.create();
    }
}
