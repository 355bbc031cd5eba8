package com.cytara.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;

import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * For fist attacks, retimes the authored animation so that its contact frame
 * lines up with the attack's contact tick; other attacks use the parent's
 * gear timing.
 */
public final class FistAttackSpeedModifier extends TransmissionSpeedModifier {
    private boolean punch;
    private LocalPlayer localPlayer;
    private float duration;
    private int contactTick;
    private int contactFrame;
    private int endFrame;
    private int elapsedTicks;
    private int frame;
    private float frameDelta;

    public void startPunch(float duration, float upswing, List<Gear> gears, LocalPlayer player) {
        this.duration = duration;
        // Kept at least 1 because advance() divides by contactTick. With duration 10 and upswing
        // 0.5 this gives 5; with duration 1 and upswing 0.3 it rounds to 0 and is raised to 1.
        contactTick = Math.max(1, Math.round(duration * upswing));
        // Uses the last gear's speed, so gears must not be empty.
        endFrame = Math.round(duration * gears.get(gears.size() - 1).speed());
        contactFrame = Math.round(endFrame * CombatAnimations.authoredUpswing(upswing));
        // Follow the local player's contact only when this animation matches
        // the current upswing; otherwise advance on elapsed ticks alone.
        localPlayer = ((MinecraftClient_BetterCombat) Minecraft.getInstance()).getUpswingTicks() == contactTick
            ? player : null;
        elapsedTicks = 0;
        frame = 0;
        frameDelta = 0f;
        punch = true;
    }

    @Override
    public void set(float speed, List<Gear> gears) {
        // Switching back to gear timing also drops the followed player, so a later punch can't
        // inherit it.
        punch = false;
        localPlayer = null;
        super.set(speed, gears);
    }

    @Override
    public void tick() {
        if (punch) {
            ++elapsedTicks;
            advance(0f);
            return;
        }
        super.tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (punch) {
            advance(tickDelta);
            return;
        }
        super.setupAnim(tickDelta);
    }

    @Override
    public Vec3f get3DTransform(String partName, TransformType type, float tickDelta, Vec3f value0) {
        // While punching, frames are stepped by advance(), so the stored frameDelta replaces the
        // render tickDelta.
        return punch
            ? getAnim().get3DTransform(partName, type, frameDelta, value0)
            : super.get3DTransform(partName, type, tickDelta, value0);
    }

    private void advance(float tickDelta) {
        float elapsed = elapsed(tickDelta);
        // At least 1 so the recovery division never divides by zero when the duration ends at or
        // before contact.
        float recoveryTicks = Math.max(1f, duration - contactTick);
        // Reach the contact frame at the contact tick, then the end frame
        // over the remaining duration.
        float target = elapsed <= contactTick
            ? contactFrame * elapsed / contactTick
            : contactFrame + (endFrame - contactFrame) * (elapsed - contactTick) / recoveryTicks;
        // Example: contactTick 5, contactFrame 8, endFrame 20, duration 10. Elapsed 2.5 gives
        // frame 4, and elapsed 7.5 gives 8 + 12 * 2.5 / 5 = 14. The cap stops stepping two frames
        // past the end.
        target = Math.min(target, endFrame + 2f);

        // Frames only move forward. A target below the current frame doesn't rewind, and
        // frameDelta clamps to 0.
        while (frame < (int) target) {
            getAnim().tick();
            ++frame;
        }

        frameDelta = Mth.clamp(target - frame, 0f, 1f);
        getAnim().setupAnim(frameDelta);
    }

    private float elapsed(float tickDelta) {
        if (localPlayer != null && CombatAnimations.isFistAttackActive(localPlayer)) {
            int sinceContact = CombatAnimations.ticksSinceContact(localPlayer);
            if (sinceContact >= 0) {
                // Hold at the contact frame on the tick contact is reported.
                return sinceContact == 0
                    ? contactTick
                    : contactTick + sinceContact + tickDelta;
            }

            // Before contact, derive progress from the remaining upswing ticks.
            int remaining = ((MinecraftClient_BetterCombat) Minecraft.getInstance()).getUpswingTicks();
            // Clamped so progress before contact never goes negative or passes the contact frame.
            return Mth.clamp(contactTick - remaining + tickDelta, 0f, contactTick);
        }
        return elapsedTicks + tickDelta;
    }
}
