// Stand-in for Forge's MinecraftForge.
package net.minecraftforge.common;

public class MinecraftForge {

    public static final MinecraftForge EVENT_BUS = new MinecraftForge();

    /**
     * Subscribes nothing, unlike Forge's bus.
     */
    public void register(Object target) {
    }
}
