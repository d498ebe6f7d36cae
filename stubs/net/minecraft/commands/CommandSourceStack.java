// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public record CommandSourceStack(int level, PrintStream out) {

    public boolean m_6761_(int required) {
        return level >= required;
    }

    /**
     * Ignores broadcast, so no other players are told, unlike Minecraft.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        out.println(message.get().getString());
    }

    public void m_81352_(Component message) {
        out.println(message.getString());
    }
}
