/*
 * Tests the bare-hand feature on the server side. It covers config values reaching BarehandState
 * and HeldItemFilter, with defaults on bad input, and the per-tick attribute changes for an empty
 * main hand. It also covers Better Combat's weapon lookup returning the fist preset for bare hands
 * and, when allowed, for non-weapon items, the handling of a missing preset, and dual-wield
 * detection with a bare main hand. Each config call writes only the keys a step needs, and every
 * omitted key reverts to its default on reload.
 */
package com.cytara;

import host.Host;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerTest extends HostTest {
    private static final ItemStack TORCH = new ItemStack(Items.TORCH), SWORD = new ItemStack(Items.IRON_SWORD),
            PLANKS = new ItemStack(Items.OAK_PLANKS), STICK = new ItemStack(Items.STICK);

    @Test
    void configReachesStateOnLoadAndReload() throws Exception {
        // Captures stderr during the load so the malformed-entry warnings can be counted.
        String log = logged(() -> {
            try {
                // The list mixes an item id, a tag with a leading #, an empty entry and an invalid
                // id; exactly one warning is expected, for the invalid id.
                config("enabled = false\npresetId = \"cytara:other\"\nincludeNonWeaponItems = false\n"
                        + "excludedItems = [\"minecraft:torch\", \"#minecraft:planks\", \"\", \"bad id!\"]\n"
                        + "attackSpeedMultiplier = 2.0\nattackRange = 4\n");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(BarehandState.enabled);
        assertEquals("cytara:other", BarehandState.presetId);
        assertFalse(BarehandState.includeNonWeaponItems);
        assertEquals(2.0, BarehandState.attackSpeedMultiplier);
        assertEquals(4.0, BarehandState.attackRange);
        assertTrue(HeldItemFilter.isExcluded(TORCH));
        // Planks is matched through the #minecraft:planks tag, not by item id.
        assertTrue(HeldItemFilter.isExcluded(PLANKS));
        assertFalse(HeldItemFilter.isExcluded(STICK));
        assertTrue(log.contains("Ignoring malformed 'excludedItems' entry 'bad id!'"), log);
        // Splitting on the message gives one more piece than there are occurrences, so length
        // minus one counts the warnings.
        assertEquals(1, log.split("Ignoring malformed").length - 1);

        // Out of range and wrong types fall back to the defaults.
        config("enabled = \"no\"\nattackSpeedMultiplier = 50.0\nattackRange = -1.0\nexcludedItems = [\"torch\"]\n");
        assertTrue(BarehandState.enabled);
        assertEquals("cytara:fist", BarehandState.presetId);
        assertEquals(1.0, BarehandState.attackSpeedMultiplier);
        assertEquals(0.0, BarehandState.attackRange);
        assertTrue(HeldItemFilter.isExcluded(TORCH), "an id without namespace is a minecraft id");
        // The reload replaces the whole list, so the planks tag from the first load no longer
        // applies.
        assertFalse(HeldItemFilter.isExcluded(PLANKS));
        // An empty stack is not matched by the list.
        assertFalse(HeldItemFilter.isExcluded(ItemStack.EMPTY));
    }

    @Test
    void playersHaveTheBareHandAttributes() {
        assertEquals(1.0, serverPlayer.getAttribute(BarehandAttributes.ATTACK_SPEED).getValue());
        assertEquals(0.0, player.getAttribute(BarehandAttributes.ATTACK_RANGE).getValue());
    }

    @Test
    void tickScalesSpeedAndLiftsReachWhileTheHandIsBare() throws Exception {
        // With the defaults, multiplier 1.0 and range 0.0, no config speed modifier is present and
        // the vanilla 4.0 speed and 3.0 reach stand.
        Host.tick();
        assertNull(serverPlayer.getAttribute(BarehandAttributes.ATTACK_SPEED)
                .getModifier(ResourceLocation.parse("cytara:config_attack_speed")));
        assertEquals(4.0, serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED));
        assertEquals(3.0, serverPlayer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));

        config("attackSpeedMultiplier = 2.0\nattackRange = 4.0\n");
        Host.tick();
        // 4.0 base times 2.0 gives 8.0, and the 4.0 range is above vanilla's 3.0, so it becomes
        // the reach.
        assertEquals(8.0, serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED));
        assertEquals(4.0, serverPlayer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
        Host.tick();
        assertEquals(8.0, serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED), "applied once, not stacked");

        // Holding a sword removes both changes on the next tick, back to 4.0 and 3.0.
        serverPlayer.mainHand = SWORD;
        Host.tick();
        assertEquals(4.0, serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED));
        assertEquals(3.0, serverPlayer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));

        // Reach below vanilla's is never lowered; a slower multiplier slows.
        serverPlayer.mainHand = ItemStack.EMPTY;
        config("attackSpeedMultiplier = 0.5\nattackRange = 2.0\n");
        Host.tick();
        // 4.0 times 0.5 gives 2.0, while the configured 2.0 reach is below 3.0, so 3.0 stays.
        assertEquals(2.0, serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED));
        assertEquals(3.0, serverPlayer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
    }

    @Test
    void fistPresetAnswersForBareHandsOnly() throws Exception {
        // A non-null result for an empty stack shows the fist preset is being substituted.
        WeaponAttributes fist = WeaponRegistry.getAttributes(ItemStack.EMPTY);
        assertNotNull(fist);
        assertEquals(0.0, fist.attack_range());
        assertEquals("cytara:jab cytara:right_hook cytara:uppercut", String.join(" ", java.util.Arrays
                .stream(fist.attacks()).map(WeaponAttributes.Attack::animation).toList()));
        assertTrue(java.util.Arrays.stream(fist.attacks()).allMatch(a -> com.cytara.client.CombatAnimations.isFistAnimation(a.animation())));
        // A torch is not a weapon but still gets the fist's first attack, because
        // includeNonWeaponItems defaults to on.
        assertEquals(fist.attacks()[0], WeaponRegistry.getAttributes(TORCH).attacks()[0]);
        // Real weapons keep their own Better Combat preset.
        assertEquals("bettercombat:one_handed_slash", WeaponRegistry.getAttributes(SWORD).attacks()[0].animation());

        // Each config call resets the other keys, so in each step only the named option differs
        // from the defaults.
        config("includeNonWeaponItems = false\n");
        assertNull(WeaponRegistry.getAttributes(TORCH));
        assertNotNull(WeaponRegistry.getAttributes(ItemStack.EMPTY));
        config("excludedItems = [\"minecraft:torch\"]\n");
        assertNull(WeaponRegistry.getAttributes(TORCH));
        assertNotNull(WeaponRegistry.getAttributes(STICK));
        config("enabled = false\n");
        // With the feature off, even an empty hand gets no preset.
        assertNull(WeaponRegistry.getAttributes(ItemStack.EMPTY));
    }

    @Test
    void missingPresetSubstitutesNothingAndWarnsOnce() throws Exception {
        // Both lookups miss the preset, yet the warning must appear only once across the two.
        config("presetId = \"cytara:missing\"\n");
        String log = logged(() -> {
            assertNull(WeaponRegistry.getAttributes(ItemStack.EMPTY));
            assertNull(WeaponRegistry.getAttributes(TORCH));
        });
        assertEquals(1, log.split("Fist preset 'cytara:missing' not found").length - 1, log);
        // An id that cannot be parsed also yields no substitution.
        config("presetId = \"Not An Id\"\n");
        assertNull(WeaponRegistry.getAttributes(ItemStack.EMPTY));
    }

    @Test
    void bareMainHandDualWieldsWithAWeaponInTheOtherHand() throws Exception {
        // A bare main hand with a sword in the off hand counts as dual wielding.
        serverPlayer.offHand = SWORD;
        assertTrue(PlayerAttackHelper.isDualWielding(serverPlayer));
        // A sword in the main hand alone is not dual wielding; adding the off-hand sword makes it
        // so.
        serverPlayer.mainHand = SWORD;
        serverPlayer.offHand = ItemStack.EMPTY;
        assertFalse(PlayerAttackHelper.isDualWielding(serverPlayer));
        serverPlayer.offHand = SWORD;
        assertTrue(PlayerAttackHelper.isDualWielding(serverPlayer));
        // With the feature off, the same bare main hand and off-hand sword no longer count as dual
        // wielding.
        config("enabled = false\n");
        serverPlayer.mainHand = ItemStack.EMPTY;
        assertFalse(PlayerAttackHelper.isDualWielding(serverPlayer), "Better Combat's own answer");
    }
}
