// Stand-in for Minecraft's ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    AQUA, DARK_AQUA, GOLD, GRAY, GREEN, RED, WHITE
}
