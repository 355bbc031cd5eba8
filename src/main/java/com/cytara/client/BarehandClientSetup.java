/*
 * Registers combat animations as queued work during client setup, passing a supplier that reads
 * the upswing multiplier from the combat config each time it is called. It also registers the
 * toggle key mapping.
 */
package com.cytara.client;

import net.bettercombat.BetterCombatMod;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "cytara", value = Dist.CLIENT)
public final class BarehandClientSetup {
	private BarehandClientSetup() {}

	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		// The lambda reads the config only when it is called, not at setup time.
		event.enqueueWork(() -> CombatAnimations.register(() -> BetterCombatMod.config.getUpswingMultiplier()));
	}

	@SubscribeEvent
	public static void registerKeys(RegisterKeyMappingsEvent event) {
		event.register(CombatAnimations.TOGGLE);
	}
}
