// Stand-in for Better Combat's attack layer: adjustment, then mirror, then speed, around the attack clip.
package net.bettercombat.client.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;

import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier;

public class AttackAnimationSubStack {
    public final ModifierLayer<IAnimation> base = new ModifierLayer<>();
    public final MirrorModifier mirror;
    public final TransmissionSpeedModifier speed;

    public AttackAnimationSubStack(AdjustmentModifier adjustment) {
        mirror = new MirrorModifier();
        speed = new TransmissionSpeedModifier();
        base.addModifierLast(adjustment);
        base.addModifierLast(mirror);
        base.addModifierLast(speed);
    }
}
