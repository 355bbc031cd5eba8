/*
 * Mod entry point: registers the server config, its load and reload listeners and the attributes
 * on the mod bus, the per-tick attribute controller on the game bus, and the animation network.
 */
package com.cytara;

import com.cytara.animation.AnimationNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(BarehandBetterCombat.MOD_ID)
public class BarehandBetterCombat {
    public static final String MOD_ID = "cytara";

    public BarehandBetterCombat(IEventBus modBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        modBus.addListener(Config::onLoading);
        modBus.addListener(Config::onReloading);
        BarehandAttributes.register(modBus);
        BarehandAttributeController.register(NeoForge.EVENT_BUS);
        AnimationNetwork.register();
    }
}
