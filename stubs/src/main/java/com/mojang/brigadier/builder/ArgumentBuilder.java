// Stand-in for Brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final RootCommandNode<S> arguments = new RootCommandNode<>();
    Command<S> command;
    Predicate<S> requirement = source -> true;
    CommandNode<S> target;
    SingleRedirectModifier<S> modifier;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Input after this node continues at target, with the source given by modifier (null keeps it). */
    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        // Brigadier refuses a child once a redirect is set, and refuses a redirect once children
        // exist; this stub checks neither.
        this.target = target;
        this.modifier = modifier;
        return getThis();
    }

    public abstract CommandNode<S> build();
}
