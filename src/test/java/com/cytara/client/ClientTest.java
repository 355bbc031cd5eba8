/*
 * Client-side tests that drive the local player with simulated key presses and ticks. They read
 * the results from the combat animation layer, from Better Combat's attack state and from the fake
 * connections. They cover when a bare-hand attack mines and when it swings, toggling combat mode
 * with G and the ways it is dropped, and the guard and its reactions to incoming damage. They also
 * cover relaying animation flags to peers, the clip the combat layer chooses for activity,
 * movement and attacks, the punch variants, and fist attack timing.
 */
package com.cytara.client;

import com.cytara.HostTest;
import com.cytara.animation.AnimationNetwork;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import host.Host;

import io.netty.buffer.Unpooled;

import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientTest extends HostTest {
    /**
     * G toggles combat mode; ATTACK and USE are the mouse buttons for punching and guarding.
     */
    private static final int G = GLFW.GLFW_KEY_G, ATTACK = Options.MOUSE_LEFT, USE = Options.MOUSE_RIGHT;
    /**
     * The block tests aim at sits two units along +z from the player at the origin.
     */
    private static final BlockPos POS = new BlockPos(0, 0, 2);
    /**
     * An ordinary damage type with no tags, so shields and guards apply to it.
     */
    private static final DamageType MOB = new DamageType("mob", Set.of());

    /** The clip the combat layer plays, by its animation id. */
    private static String clip(AbstractClientPlayer player) {
        Object layer = player.animationData.get(ResourceLocation.parse("cytara:combat_layer"));
        // Returns null when the layer holds no keyframe clip.
        if (!(((ModifierLayer<?>) layer).getAnimation() instanceof KeyframeAnimationPlayer playing)) return null;
        // Maps the playing clip back to its id by finding the player_animation resource whose
        // registered animation is the same object, and returns only the path; orElseThrow fails
        // the test if no resource matches.
        return ResourceManager.listResources("assets", "player_animation").keySet().stream()
                .filter(id -> PlayerAnimationRegistry.getAnimation(id) == playing.getData())
                .findFirst().map(ResourceLocation::getPath).orElseThrow();
    }

    private void aimAt(BlockState state) {
        client.level.setBlock(POS, state);
        // The hit result is set directly so the next tick treats the block as aimed at.
        client.hitResult = new BlockHitResult(POS, Direction.NORTH);
    }

    private void damage(Entity attacker, Vec3 from, DamageType type) {
        // A null attacker is sent as entity id -1, and the source position travels separately, so
        // a hit can carry a position, an attacker, or both.
        client.getConnection().handleDamageEvent(new ClientboundDamageEventPacket(player.getId(), type,
                attacker == null ? -1 : attacker.getId(), from));
    }

    @Test
    void bareHandMinesGrassButSwingsAtNothing() {
        // Short grass breaks in a single tick, so holding attack on it mines rather than swings.
        aimAt(BlockState.SHORT_GRASS);
        KeyMapping.press(ATTACK);
        Host.tick();
        assertTrue(client.level.getBlockState(POS).isAir());
        assertFalse(client.isWeaponSwingInProgress());
        // Grass is placed again while attack is still held.
        aimAt(BlockState.SHORT_GRASS);
        Host.tick();
        assertTrue(client.level.getBlockState(POS).isAir(), "held attack keeps mining");
        KeyMapping.release(ATTACK);
        // With nothing aimed at, the tap becomes a fist swing, the first attack of the combo.
        client.hitResult = null;
        tap(ATTACK);
        Host.tick();
        assertTrue(client.isWeaponSwingInProgress());
        assertEquals("cytara:jab", player.attackAnimationId);
    }

    @Test
    void gTogglesCombatModeStopsMiningAndPunchesBlocks() {
        // Stone does not break in one tick, so block breaking is still in progress after the tick.
        aimAt(BlockState.STONE);
        KeyMapping.press(ATTACK);
        Host.tick();
        assertTrue(client.gameMode.isDestroying());
        // Turning combat mode on aborts the break even though attack is still held.
        tap(G);
        Host.tick();
        assertTrue(CombatAnimations.combatMode());
        assertFalse(client.gameMode.isDestroying());
        // The newest action-bar message is last in the list.
        assertEquals("Combat mode on", client.actionBar.get(client.actionBar.size() - 1));
        KeyMapping.release(ATTACK);
        // In combat mode, an attack at a block swings instead of mining.
        tap(ATTACK);
        Host.tick();
        assertTrue(client.isWeaponSwingInProgress());
        assertFalse(client.gameMode.isDestroying());
        tap(G);
        Host.tick();
        assertFalse(CombatAnimations.combatMode());
        assertEquals("Combat mode off", client.actionBar.get(client.actionBar.size() - 1));
    }

    @Test
    void combatModeIsDroppedAndIgnoresPressesBehindAScreen() throws Exception {
        // Any non-null screen counts as open.
        client.screen = new Object();
        tap(G);
        Host.tick();
        client.screen = null;
        Host.tick();
        assertFalse(CombatAnimations.combatMode(), "a press behind a screen is consumed");
        // Each way of losing combat mode is tried after turning it on: death at health 0,
        // spectator mode, and replacing the client's player. Health and spectator are reset
        // afterwards so the next round starts from a living player.
        for (Runnable drop : new Runnable[] {() -> player.health = 0.0F, () -> player.spectator = true,
                () -> client.player = player = new net.minecraft.client.player.LocalPlayer(client.level)}) {
            tap(G);
            Host.tick();
            assertTrue(CombatAnimations.combatMode());
            drop.run();
            Host.tick();
            assertFalse(CombatAnimations.combatMode());
            player.health = 20.0F;
            player.spectator = false;
        }
        // Turned on again before testing the config switch.
        tap(G);
        Host.tick();
        config("enabled = false\n");
        // Disabling the feature drops combat mode at once on reload, without waiting for a tick.
        assertFalse(CombatAnimations.combatMode());
        Host.tick();
        config("enabled = true\n");
        // Re-enabling the feature does not restore combat mode.
        assertFalse(CombatAnimations.combatMode());
    }

    @Test
    void guardBlocksSwingsAndReactsToDamageFromTheFront() {
        // Combat mode is turned on first; the guard is then raised by holding use.
        tap(G);
        Host.tick();
        KeyMapping.press(USE);
        Host.tick();
        assertTrue(CombatAnimations.guarding());
        assertEquals("guard_enter", clip(player));
        tap(ATTACK);
        Host.tick();
        assertFalse(client.isWeaponSwingInProgress(), "no swing while guarding");
        // The player is at the origin and the source is at +z, which the test treats as the front.
        // A hit from there just after the guard rises plays the perfect clip.
        damage(null, new Vec3(0, 0, 2), MOB);
        Host.tick();
        assertEquals("guard_perfect", clip(player));
        // Twelve ticks let the perfect clip give way to guard_idle.
        ticks(12);
        // A source at -z is behind the player, and the magic type carries BYPASSES_SHIELD.
        damage(null, new Vec3(0, 0, -2), MOB);
        damage(null, new Vec3(0, 0, 2), new DamageType("magic", Set.of(DamageTypeTags.BYPASSES_SHIELD)));
        Host.tick();
        assertEquals("guard_idle", clip(player), "behind and shield-bypassing damage play nothing");
        // Front damage outside the perfect window plays an ordinary hit.
        damage(null, new Vec3(0, 0, 2), MOB);
        Host.tick();
        assertEquals("guard_hit", clip(player));

        Host.Remote axeman = Host.joinRemote(true);
        axeman.client().mainHand = new ItemStack(Items.IRON_AXE);
        axeman.client().setPos(0, 0, 2);
        // No source position is given, so the attacker's own position in front decides the
        // direction, and its axe breaks the guard.
        damage(axeman.client(), null, MOB);
        Host.tick();
        assertEquals("guard_break", clip(player));
        ticks(3);
        assertFalse(CombatAnimations.guarding(), "broken until use is released");
        // Releasing use and pressing it again raises the guard anew.
        KeyMapping.release(USE);
        Host.tick();
        KeyMapping.press(USE);
        Host.tick();
        assertTrue(CombatAnimations.guarding());

        // The guard is dropped and a punch thrown. Use is pressed three ticks later as the punch
        // ends, and a front hit two ticks after that still counts as perfect.
        KeyMapping.release(USE);
        tap(ATTACK);
        ticks(3);
        KeyMapping.press(USE);
        ticks(2);
        damage(null, new Vec3(0, 0, 2), MOB);
        Host.tick();
        assertEquals("guard_perfect", clip(player), "a guard raised as a punch ends is perfect");
    }

    @Test
    void flagsRelayToTrackingPeersThatHaveTheChannel() {
        // bob and dave join with the channel and carl without it, and each peer is made to track
        // the local server player.
        Host.Remote bob = Host.joinRemote(true), carl = Host.joinRemote(false);
        Host.track(bob.server(), serverPlayer, true);
        Host.track(carl.server(), serverPlayer, true);
        tap(G);
        // Within three ticks, turning combat mode on reaches bob once as flags=1, while carl,
        // lacking the channel, gets nothing.
        ticks(3);
        assertEquals(1, bob.server().connection.getConnection().received.size());
        assertTrue(bob.server().connection.getConnection().received.get(0).toString().contains("flags=1"));
        assertTrue(carl.server().connection.getConnection().received.isEmpty());
        // A peer that starts tracking later is sent the current flags straight away.
        Host.Remote dave = Host.joinRemote(true);
        Host.track(dave.server(), serverPlayer, true);
        assertTrue(dave.server().connection.getConnection().received.get(0).toString().contains("flags=1"));
        // bob stops tracking, so the toggle off, flags=0, reaches only dave.
        Host.track(bob.server(), serverPlayer, false);
        tap(G);
        ticks(2);
        assertEquals(1, bob.server().connection.getConnection().received.size(), "no longer tracking");
        assertTrue(dave.server().connection.getConnection().received.get(1).toString().contains("flags=0"));

        // Now the local player tracks bob, and bob's client sends a flags byte of 0xFF, which is
        // stored and read back as 7.
        Host.track(serverPlayer, bob.server(), true);
        bob.server().connection.getConnection().receive(ResourceLocation.parse("cytara:animation_flags_request"),
                Unpooled.wrappedBuffer(new byte[] {(byte) 0xFF}));
        assertEquals(7, AnimationNetwork.getFlags(bob.client()));
        assertEquals(0, AnimationNetwork.getFlags(player), "never the local player's own");
        // When dave starts tracking bob after bob leaves, he still has only his two earlier
        // packets, so bob's flags were discarded on leave.
        Host.leave(bob.server());
        Host.track(dave.server(), bob.server(), true);
        assertEquals(2, dave.server().connection.getConnection().received.size(), "state dropped on leave");
    }

    @Test
    void layerFollowsActivityMovementAndAttacks() {
        // The toggle plays combat_enter, which gives way to combat_idle within twelve ticks.
        tap(G);
        Host.tick();
        assertEquals("combat_enter", clip(player));
        ticks(12);
        assertEquals("combat_idle", clip(player));
        // Moving 0.2 along +z in one tick reads as walking forward.
        player.setPos(0, 0, 0.2);
        Host.tick();
        assertEquals("combat_walk_forward", clip(player));
        // With a left main arm, a move along +x plays combat_strafe_right.
        player.mainArm = HumanoidArm.LEFT;
        player.setPos(0.2, 0, 0.2);
        Host.tick();
        assertEquals("combat_strafe_right", clip(player), "mirrored for a left main arm");
        player.mainArm = HumanoidArm.RIGHT;
        Host.tick();
        // Six ticks after a punch, the layer plays the recovery clip.
        tap(ATTACK);
        ticks(6);
        assertEquals("combat_recovery", clip(player));
        tap(G);
        // After toggling off, the layer is empty within thirteen ticks.
        ticks(13);
        assertNull(clip(player));

        // Outside combat mode, attacking stone opens the mining clip, which exits within eight
        // ticks once the aim is lost.
        aimAt(BlockState.STONE);
        tap(ATTACK);
        ticks(2);
        assertEquals("mining_enter", clip(player), "the mining window opens as mining starts");
        client.hitResult = null;
        ticks(8);
        assertEquals("mining_exit", clip(player));
    }

    @Test
    void movementClipsFollowJumpsLandingCrouchingSprintAndFalls() {
        tap(G);
        // Thirteen ticks after the toggle, the enter clip is over.
        ticks(13);
        // Leaving the ground while rising 0.4 reads as a jump, and returning to y 0 on the ground
        // plays the landing clip.
        player.onGround = false;
        player.setPos(0, 0.4, 0);
        Host.tick();
        assertEquals("combat_jump", clip(player));
        player.onGround = true;
        player.setPos(0, 0, 0);
        Host.tick();
        assertEquals("combat_land", clip(player));
        // Eleven ticks let the landing finish before crouching.
        ticks(11);
        player.crouching = true;
        Host.tick();
        assertEquals("combat_crouch", clip(player));
        player.crouching = false;
        player.sprinting = true;
        player.setPos(0, 0, 0.3);
        Host.tick();
        assertEquals("combat_sprint", clip(player));
        // Off the ground and dropping 0.1 in a tick reads as a fall.
        player.onGround = false;
        player.setPos(0, -0.1, 0.3);
        Host.tick();
        assertEquals("combat_fall", clip(player));
    }

    @Test
    void sprintingAndAirbornePunchesPlayTheirVariants() {
        // Outside combat mode, a tap while sprinting gives the sprint punch.
        player.sprinting = true;
        tap(ATTACK);
        Host.tick();
        assertEquals("cytara:sprint_punch", player.attackAnimationId);
        ticks(6);
        // A tap in the air gives the aerial punch.
        player.onGround = false;
        tap(ATTACK);
        Host.tick();
        assertEquals("cytara:aerial_punch", player.attackAnimationId);
        ticks(6);
        player.onGround = true;
        player.sprinting = false;
        // A plain tap after the two variant punches is the third of the combo, so the variants
        // still advance the combo count.
        tap(ATTACK);
        Host.tick();
        assertEquals("cytara:uppercut", player.attackAnimationId, "the third of the combo");
    }

    @Test
    void fistAttackIsTimedToItsContactAndCancelled() {
        // The player's attack stack uses the mod's mirror and speed modifiers.
        assertTrue(player.attackStack.mirror instanceof BarehandMirrorModifier);
        assertTrue(player.attackStack.speed instanceof FistAttackSpeedModifier);
        tap(ATTACK);
        Host.tick();
        assertTrue(CombatAnimations.isFistAttackActive(player));
        // The value is -1 before contact; contact comes two ticks later and counts from 0.
        assertEquals(-1, CombatAnimations.ticksSinceContact(player));
        ticks(2);
        assertEquals(0, CombatAnimations.ticksSinceContact(player));
        // The attack ends three ticks after contact, five after the tap.
        ticks(3);
        assertFalse(CombatAnimations.isFistAttackActive(player));

        tap(ATTACK);
        Host.tick();
        // Switching to a stick in the middle of the attack cancels it.
        player.mainHand = new ItemStack(Items.STICK);
        Host.tick();
        assertFalse(CombatAnimations.isFistAttackActive(player), "a switched item cancels the attack");
        // A sword plays Better Combat's own animation and starts no fist attack.
        player.mainHand = new ItemStack(Items.IRON_SWORD);
        tap(ATTACK);
        Host.tick();
        assertEquals("bettercombat:one_handed_slash", player.attackAnimationId);
        assertFalse(CombatAnimations.isFistAttackActive(player));
    }
}
