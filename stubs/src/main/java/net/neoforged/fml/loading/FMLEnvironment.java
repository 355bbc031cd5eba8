// Stand-in for FML's FMLEnvironment: one JVM holds the client and the integrated server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Mutable and CLIENT unless changed, where FML sets this once at launch.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
