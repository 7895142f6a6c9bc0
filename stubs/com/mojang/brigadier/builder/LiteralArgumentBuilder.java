// Stand-in for Brigadier (stubs/, see README): builds a literal word of a command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    public LiteralCommandNode<S> build() {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, command, requirement);
        // Every child is cast to a literal builder, so any other kind of child throws here;
        // Brigadier also accepts argument builders as children.
        for (ArgumentBuilder<S, ?> child : children) node.addChild(((LiteralArgumentBuilder<S>) child).build());
        return node;
    }
}
