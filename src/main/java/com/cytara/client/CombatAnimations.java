/*
 * Drives the bare-handed combat, guard and mining animations on the client. Each client tick,
 * tickClient turns the toggle key, the use and attack keys and the player's state into a
 * COMBAT/GUARD/MINING flag byte, keeps it in localFlags and sends it through AnimationNetwork.
 * Every player gets a CombatLayer from the animation factory; tickPlayer runs its state machine,
 * which reads the local flags or the networked ones, picks an Activity and plays keyframe clips
 * with fades and mirroring. Attack and damage hooks set the timing and reaction fields that the
 * layer reads, and renderYaw and renderHeadYaw turn the body and head toward the aim direction.
 * register must run before authoredUpswing is used, because upswingMultiplier is only set there.
 */
package com.cytara.client;

import com.cytara.BarehandState;
import com.cytara.BarehandWeapons;
import com.cytara.animation.AnimationNetwork;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.Locale;
import java.util.function.DoubleSupplier;

import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CombatAnimations {
    private static final Logger LOGGER = LoggerFactory.getLogger("cytara");
    public static final KeyMapping TOGGLE = new KeyMapping("key.cytara.combat_mode", GLFW.GLFW_KEY_G,
            "key.categories.cytara");
    /**
     * Key for both the factory registration and the lookup in layer(), so both must use the same
     * id.
     */
    private static final ResourceLocation LAYER_ID = id("combat_layer");
    /**
     * Bit flags packed into the byte sent each tick; combat with guard is 1 | 2 = 3.
     */
    private static final int COMBAT = 1, GUARD = 2, MINING = 4;
    /**
     * Lets tickClient notice a new LocalPlayer instance and reset the mode; guarding() also reads
     * this player's layer.
     */
    private static LocalPlayer previousPlayer;
    private static boolean combatMode;
    /**
     * miningUntil is a tick count; MINING stays set while player.tickCount is below it.
     */
    private static int localFlags, miningUntil;
    private static DoubleSupplier upswingMultiplier;

    private CombatAnimations() {}

    /**
     * Registers the layer at priority 100 and an ATTACK_HIT listener that only reacts to fist
     * attacks, then logs whether bend rendering is available.
     */
    public static void register(DoubleSupplier configuredUpswingMultiplier) {
        upswingMultiplier = configuredUpswingMultiplier;
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER_ID, 100, CombatLayer::new);
        BetterCombatClientEvents.ATTACK_HIT.register((player, hand, targets, target) -> {
            CombatLayer layer = layer(player);
            if (layer != null && layer.recover && isFistAnimation(hand.attack().animation())) {
                // Stores the tick after the hit, so ticksSinceContact gives 0 one tick later. A
                // hit at tick 100 stores 101, and tick 101 returns 0. On tick 100 itself it
                // returns -1, the same as no contact.
                layer.attackContactTick = player.tickCount + 1;
            }
        });
        if (Helper.isBendEnabled()) LOGGER.info("Player Animator elbow and knee rendering is enabled");
        else LOGGER.warn("Player Animator did not detect the BendyLib joint renderer");
    }

    /**
     * Runs in a fixed order: reset on a player change, handle toggle presses, build the flags,
     * then store and send them.
     */
    public static void tickClient(Minecraft client) {
        LocalPlayer player = client.player;
        // Leaving combat mode and clearing the mining window when the player object changes or the
        // feature is off stops a stale mode carrying over.
        if (player != previousPlayer || !BarehandState.enabled) { previousPlayer = player; combatMode = false; miningUntil = 0; }
        // Every queued press is drained; a press made while the conditions fail is consumed and
        // dropped.
        while (TOGGLE.consumeClick()) {
            if (player != null && player.isAlive() && !player.isSpectator() && client.screen == null
                    && BarehandState.enabled) {
                combatMode = !combatMode;
                // Entering combat stops any block being broken.
                if (combatMode && client.gameMode != null) client.gameMode.stopDestroyBlock();
                player.displayClientMessage(Component.translatable(combatMode ? "message.cytara.combat_mode.on"
                        : "message.cytara.combat_mode.off"), true);
            }
        }
        // With no player, the flags are cleared and nothing is sent this tick.
        if (player == null) { localFlags = 0; return; }
        if (!player.isAlive() || player.isSpectator()) combatMode = false;
        CombatLayer layer = layer(player);
        boolean guardKey = client.options.keyUse.isDown();
        // guardBroken stays set until the use key is released, so holding the key after a guard
        // break cannot raise the guard again.
        if (layer != null && !guardKey) layer.guardBroken = false;
        int flags = (combatMode ? COMBAT : 0);
        if (client.screen == null && player.isAlive() && !player.isSpectator() && !player.isUsingItem()) {
            // Guard needs combat mode, the use key, an unbroken guard, both hands empty, no block
            // targeted and no Better Combat swing. Mining needs normal mode and an empty main
            // hand, and either the start window or active destroying with attack held.
            if (combatMode && guardKey && (layer == null || !layer.guardBroken)
                    && player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()
                    && (client.hitResult == null || client.hitResult.getType() != HitResult.Type.BLOCK)
                    && !((MinecraftClient_BetterCombat) client).isWeaponSwingInProgress()) flags |= GUARD;
            else if (!combatMode && client.gameMode != null && player.getMainHandItem().isEmpty()
                    && (player.tickCount < miningUntil
                        || client.gameMode.isDestroying() && client.options.keyAttack.isDown())) flags |= MINING;
        }
        // Disabling forces an empty byte, even though combat mode was already cleared above.
        if (!BarehandState.enabled) flags = 0;
        localFlags = flags;
        // Sent every tick, even when the flags are unchanged.
        AnimationNetwork.send((byte) flags);
    }

    public static void tickPlayer(AbstractClientPlayer player) {
        CombatLayer layer = layer(player);
        if (layer != null) layer.updateState();
    }

    public static boolean combatMode() { return combatMode && BarehandState.enabled; }
    /**
     * True only while the local flags hold GUARD and the layer exists and is not guard-broken.
     */
    public static boolean guarding() {
        CombatLayer layer = previousPlayer == null ? null : layer(previousPlayer);
        return (localFlags & GUARD) != 0 && layer != null && !layer.guardBroken;
    }
    public static void onMiningStarted(LocalPlayer player) {
        // Opens a five-tick window; a start at tick 200 keeps MINING set until tick 205, covering
        // ticks before isDestroying turns true.
        if (player != null && BarehandState.enabled && !combatMode() && player.getMainHandItem().isEmpty()) miningUntil = player.tickCount + 5;
    }

    /**
     * Only the six combo ids are replaced. Airborne (not riding, gliding, swimming or flying) wins
     * over sprinting, and sprinting counts only on the ground.
     */
    public static String attackAnimation(LocalPlayer player, String original) {
        if (player == null || !comboAnimation(original)) return original;
        String special = !player.onGround() && !player.isPassenger() && !player.isFallFlying()
                && !player.isInWater() && !player.getAbilities().flying ? "aerial_punch"
                : player.isSprinting() && player.onGround() ? "sprint_punch" : null;
        if (special == null) return original;
        // comboAnimation guarantees the prefix. For example, "cytara:jab" while airborne looks
        // up "aerial_punch_jab", then "aerial_punch", then keeps the original.
        String timed = special + "_" + original.substring("cytara:".length());
        if (data(timed) != null) return "cytara:" + timed;
        return data(special) != null ? "cytara:" + special : original;
    }

    /**
     * Sets up one attack window. A length of 7.2 gives 8 ticks, and any length below 1 gives 1.
     * Contact and any queued reaction are cleared, and a recovery clip still playing is faded out
     * so the new swing isn't held by it.
     */
    public static void onAttack(AbstractClientPlayer player, String animation, boolean offHand, float length) {
        CombatLayer layer = layer(player);
        if (layer == null) return;
        layer.attackUntil = player.tickCount + (int) Math.ceil(Math.max(1.0F, length));
        layer.attackContactTick = -1;
        layer.recover = isFistAnimation(animation);
        layer.attackOffHand = offHand;
        layer.reaction = null;
        if (layer.current != null && layer.current.isRecovery()) layer.clear();
    }

    /**
     * Ends the window at once, and with recover false no recovery clip follows.
     */
    public static void onAttackCancelled(AbstractClientPlayer player) {
        CombatLayer layer = layer(player);
        if (layer != null) { layer.attackUntil = 0; layer.recover = false; }
    }

    /**
     * Turns a hit during an unbroken guard into a reaction clip, which updateClip plays once the
     * attack window ends. Shield-bypassing damage and damage with no source position are ignored.
     */
    public static void onDamage(AbstractClientPlayer player, DamageSource source) {
        CombatLayer layer = layer(player);
        if (layer == null || layer.activity != Activity.GUARD || layer.guardBroken
                || source.is(DamageTypeTags.BYPASSES_SHIELD)) return;
        Vec3 origin = source.getSourcePosition();
        if (origin == null) return;
        Vec3 delta = origin.subtract(player.position());
        Vec3 facing = Vec3.directionFromRotation(0.0F, aimYaw(player, 1.0F));
        // Horizontal dot product with the facing; hits from the side or behind (zero or negative)
        // give no reaction.
        if (delta.x * facing.x + delta.z * facing.z <= 0.0) return;
        // An axe in the direct attacker's main hand breaks the guard.
        if (source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.getMainHandItem().getItem() instanceof AxeItem) {
            layer.reaction = Clip.GUARD_BREAK;
            layer.guardBroken = true;
        } else {
            // The perfect window covers the first four ticks: a guard raised at tick 100 gives
            // GUARD_PERFECT at 104 and GUARD_HIT from 105.
            layer.reaction = player.tickCount - layer.guardStart <= 4 ? Clip.GUARD_PERFECT : Clip.GUARD_HIT;
        }
    }

    private static boolean comboAnimation(String animation) {
        return animation != null && switch (animation) {
            case "cytara:jab", "cytara:cross", "cytara:left_hook", "cytara:right_hook",
                    "cytara:uppercut", "cytara:heavy_straight" -> true;
            default -> false;
        };
    }

    /**
     * Prefix checks also match timed variants such as "cytara:aerial_punch_jab".
     */
    public static boolean isFistAnimation(String animation) {
        return animation != null && (comboAnimation(animation)
                || animation.startsWith("cytara:sprint_punch")
                || animation.startsWith("cytara:aerial_punch"));
    }

    /**
     * Undoes the configured scaling: an adjusted upswing of 6 with a multiplier of 1.5 gives 4.
     */
    static float authoredUpswing(float adjustedUpswing) {
        return (float) (adjustedUpswing / upswingMultiplier.getAsDouble());
    }

    /**
     * Returns -1 when there is no layer or no recorded contact.
     */
    static int ticksSinceContact(LocalPlayer player) {
        CombatLayer layer = layer(player);
        return layer == null || layer.attackContactTick < 0 ? -1 : player.tickCount - layer.attackContactTick;
    }

    private static ResourceLocation id(String path) { return ResourceLocation.tryParse("cytara:" + path); }
    /**
     * Returns null when the registry has no keyframe animation under that id; callers use that to
     * fall back or clear.
     */
    private static KeyframeAnimation data(String path) {
        Object animation = PlayerAnimationRegistry.getAnimation(id(path));
        return animation instanceof KeyframeAnimation keyframes ? keyframes : null;
    }
    /**
     * Null when no CombatLayer is attached to the player.
     */
    private static CombatLayer layer(AbstractClientPlayer player) {
        IAnimation animation = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER_ID);
        return animation instanceof CombatLayer layer ? layer : null;
    }
    /**
     * A tickDelta of 1 gives the current yaw.
     */
    private static float aimYaw(AbstractClientPlayer player, float tickDelta) {
        return Mth.rotLerp(tickDelta, player.yRotO, player.getYRot());
    }

    public static boolean isFistAttackActive(AbstractClientPlayer player) {
        CombatLayer layer = layer(player);
        return layer != null && layer.recover && player.tickCount < layer.attackUntil;
    }

    /**
     * Checked in order: riding or dead keeps vanilla, a fist attack snaps to aim, a first-person
     * pass aims only with the combat camera, and otherwise the yaw blends by aimWeight. A weight
     * of 0.5 between 10 and 30 degrees gives 20, taking the short way round.
     */
    public static float renderYaw(AbstractClientPlayer player, float vanillaYaw, float tickDelta) {
        if (player.isPassenger() || !player.isAlive()) return vanillaYaw;
        CombatLayer layer = layer(player);
        if (layer == null) return vanillaYaw;
        if (layer.recover && player.tickCount < layer.attackUntil) return aimYaw(player, tickDelta);
        if (FirstPersonMode.isFirstPersonPass()) {
            return layer.usesCombatCamera() ? aimYaw(player, tickDelta) : vanillaYaw;
        }
        float weight = Mth.lerp(tickDelta, layer.previousAimWeight, layer.aimWeight);
        return Mth.rotLerp(weight, vanillaYaw, aimYaw(player, tickDelta));
    }

    /**
     * The local player keeps vanilla head yaw; others snap to aim whenever any aim weight remains
     * or a fist attack is running.
     */
    public static float renderHeadYaw(AbstractClientPlayer player, float vanillaYaw, float tickDelta) {
        if (player instanceof LocalPlayer || player.isPassenger() || !player.isAlive()) return vanillaYaw;
        CombatLayer layer = layer(player);
        return layer != null && (layer.aimWeight > 0.0F || layer.recover && player.tickCount < layer.attackUntil)
                ? aimYaw(player, tickDelta) : vanillaYaw;
    }

    private enum Activity { NORMAL, COMBAT, GUARD, MINING }
    /**
     * Animation clips played by CombatLayer, each loaded by its path.
     */
    private enum Clip {
        COMBAT_ENTER, COMBAT_EXIT, COMBAT_IDLE, COMBAT_WALK_FORWARD, COMBAT_WALK_BACKWARD,
        COMBAT_STRAFE_LEFT, COMBAT_STRAFE_RIGHT, COMBAT_SPRINT, COMBAT_JUMP, COMBAT_FALL,
        COMBAT_LAND, COMBAT_CROUCH, COMBAT_CROUCH_WALK, COMBAT_RECOVERY, NORMAL_RECOVERY,
        GUARD_ENTER, GUARD_EXIT, GUARD_IDLE, GUARD_WALK_FORWARD, GUARD_WALK_BACKWARD,
        GUARD_STRAFE_LEFT, GUARD_STRAFE_RIGHT, GUARD_JUMP, GUARD_HIT, GUARD_PERFECT,
        GUARD_BREAK, MINING_ENTER, BAREHAND_MINING, MINING_EXIT;
        /**
         * The resource path is the lowercase constant name. For example, GUARD_PERFECT loads
         * "cytara:guard_perfect".
         */
        final String path = name().toLowerCase(Locale.ROOT);
        /**
         * Recovery clips also mirror for off-hand attacks, and onAttack clears them.
         */
        boolean isRecovery() { return this == COMBAT_RECOVERY || this == NORMAL_RECOVERY; }
    }

    /**
     * Per-player state machine that wraps the clip player. updateState runs once per player tick
     * and sets the fields below.
     */
    private static final class CombatLayer extends ModifierLayer<IAnimation> {
        private final AbstractClientPlayer player;
        /**
         * Always the last modifier; play switches it on or off to mirror the pose.
         */
        private final BarehandMirrorModifier mirror = new BarehandMirrorModifier(() -> true);
        private Activity activity = Activity.NORMAL;
        private Clip current, reaction;
        /**
         * oneShot marks a clip that plays once and must finish before looping clips can replace
         * it; ground holds the previous tick's onGround.
         */
        private boolean oneShot, guardBroken, ground, recover, attackOffHand;
        /**
         * attackUntil is the tick the attack window ends; attackContactTick is -1 when there is no
         * contact; guardStart opens the perfect-guard window.
         */
        private int attackUntil, attackContactTick = -1, guardStart;
        private Vec3 position;
        /**
         * aimWeight runs from 0 to 1, and the previous value allows blending between ticks.
         */
        private float aimWeight, previousAimWeight;

        private CombatLayer(AbstractClientPlayer player) {
            this.player = player;
            // Seeded from the player so the first update sees no false movement or landing.
            this.position = player.position();
            this.ground = player.onGround();
            addModifierLast(mirror);
        }

        /**
         * updateClip runs first, so the aim weight uses the new clip. The weight moves 0.5 per
         * tick, reaching full or zero in two ticks.
         */
        private void updateState() {
            updateClip();
            previousAimWeight = aimWeight;
            boolean barehandAttack = recover && player.tickCount < attackUntil;
            aimWeight = Mth.approach(aimWeight, barehandAttack || current != null && isActive() ? 1.0F : 0.0F, 0.5F);
        }

        @Override
        public Vec3f get3DTransform(String part, TransformType type, float tickDelta, Vec3f fallback) {
            Vec3f pose = super.get3DTransform(part, type, tickDelta, fallback);
            // In a first-person pass with the combat camera and outside an attack window, the body
            // pose is passed through BarehandCamera.
            return part.equals("body") && FirstPersonMode.isFirstPersonPass() && usesCombatCamera()
                    && player.tickCount >= attackUntil
                    ? BarehandCamera.bodyTransform(player, type, pose, tickDelta, 0.18F) : pose;
        }

        /**
         * COMBAT_EXIT is included because activity is already NORMAL while the exit clip plays.
         */
        private boolean usesCombatCamera() {
            return current != null && (activity == Activity.COMBAT || activity == Activity.GUARD
                    || current == Clip.COMBAT_EXIT);
        }

        private void updateClip() {
            // Movement is measured before any early return, so the next delta always spans one
            // tick.
            Vec3 movement = player.position().subtract(position);
            position = player.position();
            boolean onGround = player.onGround();
            boolean justLanded = !ground && onGround;
            boolean justLeftGround = ground && !onGround;
            ground = onGround;
            Minecraft client = Minecraft.getInstance();
            // In any of these states the layer drops to normal and fades out.
            if (!BarehandState.enabled || !player.isAlive() || player.isSpectator() || player.isUsingItem()
                    || player.isPassenger() || player.isVisuallySwimming() || player.isFallFlying()
                    || player.onClimbable() || player.getAbilities().flying
                    || player == client.player && client.screen != null) { reset(); return; }

            // The local player uses its own flags directly; others use the networked value.
            int flags = player == client.player ? localFlags : AnimationNetwork.getFlags(player);
            // A remote player's guard break clears when their guard flag drops; the local one
            // clears in tickClient.
            if ((flags & GUARD) == 0 && player != client.player) guardBroken = false;
            boolean handsEligible = BarehandWeapons.isBareHand(player.getMainHandItem())
                    && !BarehandWeapons.hasRealWeapon(player.getOffhandItem());
            boolean attacking = player.tickCount < attackUntil;
            Activity wanted = Activity.NORMAL;
            // Combat needs eligible hands, guard is refused during an attack, and mining needs an
            // empty main hand and no attack.
            if ((flags & COMBAT) != 0 && handsEligible) {
                wanted = (flags & GUARD) != 0 && !guardBroken && !attacking
                        ? Activity.GUARD : Activity.COMBAT;
            } else if ((flags & MINING) != 0 && player.getMainHandItem().isEmpty() && !attacking) {
                wanted = Activity.MINING;
            }
            // When a fist attack window ends, one recovery clip plays: COMBAT_RECOVERY from tick 4
            // or NORMAL_RECOVERY from tick 2, each with a 3-tick fade. With ineligible hands
            // recover is just cleared.
            if (!attacking && recover) {
                recover = false;
                if (handsEligible) {
                    // A guard raised as the attack ends starts its perfect window here.
                    if (wanted == Activity.GUARD && activity != wanted) guardStart = player.tickCount;
                    activity = wanted;
                    play(wanted == Activity.COMBAT ? Clip.COMBAT_RECOVERY : Clip.NORMAL_RECOVERY, true, 3,
                            wanted == Activity.COMBAT ? 4 : 2);
                    return;
                }
            }
            // Reactions wait for the attack to end and play only if still guarding, except a guard
            // break, which always plays; otherwise they are dropped below.
            if (!attacking && reaction != null && (wanted == Activity.GUARD || reaction == Clip.GUARD_BREAK)) {
                Clip next = reaction;
                reaction = null;
                activity = wanted;
                play(next, true, 1, 0);
                return;
            }
            reaction = null;
            // Chooses a transition clip: GUARD to COMBAT plays GUARD_EXIT, COMBAT or GUARD to
            // NORMAL plays COMBAT_EXIT, and MINING to COMBAT has none.
            if (activity != wanted) {
                Activity before = activity;
                activity = wanted;
                Clip enter = switch (wanted) {
                    case COMBAT -> before == Activity.GUARD ? Clip.GUARD_EXIT
                            : before == Activity.NORMAL ? Clip.COMBAT_ENTER : null;
                    case GUARD -> Clip.GUARD_ENTER;
                    case MINING -> Clip.MINING_ENTER;
                    case NORMAL -> before == Activity.MINING ? Clip.MINING_EXIT
                            : before == Activity.COMBAT || before == Activity.GUARD ? Clip.COMBAT_EXIT : null;
                };
                if (wanted == Activity.GUARD) guardStart = player.tickCount;
                // Transitions are skipped during an attack or with ineligible hands, except
                // MINING_EXIT; then the clip is cleared and the looping clip below takes over.
                if (enter != null && !attacking && (handsEligible || enter == Clip.MINING_EXIT)) {
                    play(enter, true, 1, 0);
                    return;
                }
                clear();
            }
            // Only a combat jump or fall turns into a landing clip.
            if (activity == Activity.COMBAT && justLanded && (current == Clip.COMBAT_JUMP || current == Clip.COMBAT_FALL)) {
                play(Clip.COMBAT_LAND, true, 1, 0);
                return;
            }
            // Landing ends a guard jump early so the looping guard clip can resume.
            if (activity == Activity.GUARD && justLanded && current == Clip.GUARD_JUMP) oneShot = false;
            // A one-shot clip that is still playing blocks the looping clips.
            if (oneShot && getAnimation() instanceof KeyframeAnimationPlayer playing && playing.isActive()
                    && playing.getCurrentTick() < playing.getData().endTick) return;

            // A combat jump needs more than 0.025 blocks of upward movement this tick; walking off
            // an edge goes straight to the fall clip.
            switch (activity) {
                case NORMAL -> clear();
                case MINING -> play(Clip.BAREHAND_MINING, false, 1, 0);
                case COMBAT, GUARD -> {
                    boolean guard = activity == Activity.GUARD;
                    if (guard && justLeftGround) play(Clip.GUARD_JUMP, true, 1, 0);
                    else if (!guard && justLeftGround && movement.y > 0.025) play(Clip.COMBAT_JUMP, true, 1, 0);
                    else if (!guard && !onGround) play(Clip.COMBAT_FALL, false, 2, 0);
                    else play(moveClip(movement, guard), false, 2, 0);
                }
            }
        }

        private Clip moveClip(Vec3 delta, boolean guard) {
            // Idle below 0.0002 squared blocks per tick or above 4 (over two blocks, such as a
            // teleport).
            if (delta.horizontalDistanceSqr() < 0.0002 || delta.horizontalDistanceSqr() > 4.0) {
                return guard ? Clip.GUARD_IDLE : player.isCrouching() ? Clip.COMBAT_CROUCH : Clip.COMBAT_IDLE;
            }
            if (!guard && player.isCrouching()) return Clip.COMBAT_CROUCH_WALK;
            if (!guard && player.isSprinting()) return Clip.COMBAT_SPRINT;
            // Projects movement onto the facing. At yaw 0, forward is delta.z and left is delta.x,
            // so (0.1, 0, 0) strafes left; a tie counts as forward or backward.
            double yaw = Math.toRadians(aimYaw(player, 1.0F));
            double forward = -delta.x * Math.sin(yaw) + delta.z * Math.cos(yaw);
            double left = delta.x * Math.cos(yaw) + delta.z * Math.sin(yaw);
            if (Math.abs(left) > Math.abs(forward)) {
                return guard ? left > 0 ? Clip.GUARD_STRAFE_LEFT : Clip.GUARD_STRAFE_RIGHT
                        : left > 0 ? Clip.COMBAT_STRAFE_LEFT : Clip.COMBAT_STRAFE_RIGHT;
            }
            return guard ? forward > 0 ? Clip.GUARD_WALK_FORWARD : Clip.GUARD_WALK_BACKWARD
                    : forward > 0 ? Clip.COMBAT_WALK_FORWARD : Clip.COMBAT_WALK_BACKWARD;
        }

        private void play(Clip clip, boolean once, int fade, int start) {
            // Mirrored for left-handed players, flipped again for a recovery after an off-hand
            // attack.
            boolean mirrored = player.getMainArm() == HumanoidArm.LEFT
                    ^ (clip.isRecovery() && attackOffHand);
            // The mirror modifier flips the whole pose, so strafe clips swap sides to keep their direction.
            if (mirrored) clip = switch (clip) {
                case COMBAT_STRAFE_LEFT -> Clip.COMBAT_STRAFE_RIGHT;
                case COMBAT_STRAFE_RIGHT -> Clip.COMBAT_STRAFE_LEFT;
                case GUARD_STRAFE_LEFT -> Clip.GUARD_STRAFE_RIGHT;
                case GUARD_STRAFE_RIGHT -> Clip.GUARD_STRAFE_LEFT;
                default -> clip;
            };
            // A looping clip that is already playing with the same mirror state is not restarted;
            // one-shot clips always restart.
            if (current == clip && !once && mirror.isEnabled() == mirrored) return;
            KeyframeAnimation frames = data(clip.path);
            // A clip with no animation data fades the layer out instead.
            if (frames == null) { clear(); return; }
            // Found before current is replaced: a one-shot clip that has reached its end is
            // switched straight to the next clip, with no fade.
            boolean finishedTransition = oneShot && getAnimation() instanceof KeyframeAnimationPlayer previous
                    && previous.getCurrentTick() >= previous.getData().endTick;
            current = clip;
            oneShot = once;
            mirror.setEnabled(mirrored);
            // The start tick is clamped to the clip's beginTick.
            KeyframeAnimationPlayer next = new KeyframeAnimationPlayer(frames, Math.max(frames.beginTick, start));
            // These clips render the full model in first person; held items show only in combat or
            // its exit, not in guard or mining.
            if (usesCombatCamera() || activity == Activity.MINING || clip == Clip.MINING_EXIT) {
                next.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
                boolean showItems = activity == Activity.COMBAT || clip == Clip.COMBAT_EXIT;
                next.setFirstPersonConfiguration(
                        new FirstPersonConfiguration(true, true, showItems, showItems));
            }
            if (finishedTransition) {
                setAnimation(next);
            } else {
                replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), next);
            }
        }

        private void clear() {
            // Fades out over two ticks only if a clip was playing.
            if (current != null) replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(2, Ease.INOUTSINE), null);
            current = null;
            oneShot = false;
        }

        /**
         * Clearing the attack state keeps a pending recovery or reaction from playing after the
         * layer returns.
         */
        private void reset() {
            activity = Activity.NORMAL;
            reaction = null;
            recover = false;
            attackUntil = 0;
            clear();
        }
    }
}
