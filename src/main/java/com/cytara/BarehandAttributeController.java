package com.cytara;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Applies the two bare-hand attributes to every connected player, once per server tick. Modifiers are removed and
 * re-added only when their value actually changed.
 * <p>
 * The config defaults are applied as modifiers on the bare-hand attributes. While a player's main hand counts as a
 * bare hand, the bare-hand values are carried over onto vanilla's {@link Attributes#ATTACK_SPEED} (as an
 * ADD_MULTIPLIED_TOTAL modifier) and {@link Attributes#ENTITY_INTERACTION_RANGE} (as an ADD_VALUE modifier).
 */
public final class BarehandAttributeController {
    /**
     * Separate ids for the vanilla-side and config-side modifiers let each be added, updated or
     * removed without touching the others.
     */
    private static final ResourceLocation VANILLA_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath(BarehandBetterCombat.MOD_ID, "barehand_attack_speed");
    private static final ResourceLocation CONFIG_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath(BarehandBetterCombat.MOD_ID, "config_attack_speed");
    private static final ResourceLocation CONFIG_RANGE_MODIFIER =
            ResourceLocation.fromNamespaceAndPath(BarehandBetterCombat.MOD_ID, "config_attack_range");
    /** Raises the vanilla entity interaction range up to the bare-hand reach while the main hand is bare. */
    private static final ResourceLocation VANILLA_REACH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath(BarehandBetterCombat.MOD_ID, "barehand_interaction_range");

    private BarehandAttributeController() {}

    /**
     * Expects the game event bus, where server tick events are posted; the mod bus does not carry
     * them.
     */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(BarehandAttributeController::onServerTick);
    }

    /**
     * Runs after every server tick, so config changes and hand switches take effect within one
     * tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        refreshAll(event.getServer());
    }

    /** Re-syncs modifiers with the current config for everyone. */
    public static void refreshAll(MinecraftServer server) {
        // A multiplier of 1.0 gives 0.0, which apply() treats as "no modifier", so the default
        // config adds nothing; 2.0 gives 1.0 (doubles).
        double configSpeedAmount = FistDecision.toModifierAmount(BarehandState.attackSpeedMultiplier);
        // Added with ADD_VALUE onto the attribute's base of 0.0, so a config of 4.0 yields a value
        // of 4.0.
        double configRangeAmount = BarehandState.attackRange;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The bare-hand attributes are updated before the vanilla ones because those read the
            // bare-hand getValue(), which must already include this tick's config modifier.
            apply(player.getAttribute(BarehandAttributes.ATTACK_SPEED), CONFIG_SPEED_MODIFIER, configSpeedAmount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            apply(player.getAttribute(BarehandAttributes.ATTACK_RANGE), CONFIG_RANGE_MODIFIER, configRangeAmount,
                    AttributeModifier.Operation.ADD_VALUE);
            applyVanillaAttackSpeed(player);
            applyVanillaInteractionRange(player);
        }
    }

    // Scales vanilla attack speed by the bare-hand multiplier while the main hand is bare; otherwise removes it.
    private static void applyVanillaAttackSpeed(ServerPlayer player) {
        // Staying at 0.0 when the hand is not bare makes apply() remove the vanilla modifier.
        double amount = 0.0;
        if (BarehandWeapons.isBareHand(player.getMainHandItem())) {
            AttributeInstance barehandSpeed = player.getAttribute(BarehandAttributes.ATTACK_SPEED);
            if (barehandSpeed != null) {
                // A bare-hand value of 2.0 becomes +1.0 ADD_MULTIPLIED_TOTAL (vanilla speed
                // doubled); 0.5 becomes -0.5 (halved).
                amount = FistDecision.toModifierAmount(barehandSpeed.getValue());
            }
        }
        apply(player.getAttribute(Attributes.ATTACK_SPEED), VANILLA_SPEED_MODIFIER, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    // Lifts vanilla reach to the bare-hand reach while the main hand is bare; a reach of 0 leaves it alone.
    private static void applyVanillaInteractionRange(ServerPlayer player) {
        AttributeInstance vanillaRange = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        double amount = 0.0;
        // With a null range instance, apply() below returns at once.
        if (vanillaRange != null && BarehandWeapons.isBareHand(player.getMainHandItem())) {
            AttributeInstance barehandRange = player.getAttribute(BarehandAttributes.ATTACK_RANGE);
            if (barehandRange != null) {
                double wanted = barehandRange.getValue();
                // A bare-hand reach of 0.0 leaves amount at 0.0, which removes any earlier lift.
                if (wanted > 0.0) {
                    // Uses the base value, not getValue(), so this modifier never feeds back into
                    // its own input. Wanted 4.0 over base 3.0 gives +1.0. Reach is only raised,
                    // never lowered.
                    amount = Math.max(0.0, wanted - vanillaRange.getBaseValue());
                }
            }
        }
        apply(vanillaRange, VANILLA_REACH_MODIFIER, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Null instance: no-op. Amount 0.0: removes the modifier. Same amount as existing: left
     * untouched. Otherwise replaced. Only the amount is compared, not the operation.
     */
    private static void apply(AttributeInstance instance, ResourceLocation id, double amount,
                              AttributeModifier.Operation operation) {
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        if (amount == 0.0) {
            if (existing != null) {
                instance.removeModifier(id);
            }
            return;
        }
        if (existing != null) {
            if (existing.amount() == amount) {
                return;
            }
            // Delete and re-add with the new amount.
            instance.removeModifier(id);
        }
        // Transient modifiers are not saved with the player; the tick handler re-adds them.
        instance.addTransientModifier(new AttributeModifier(id, amount, operation));
    }
}
