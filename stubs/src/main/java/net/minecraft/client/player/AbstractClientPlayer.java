// Stand-in for Minecraft's AbstractClientPlayer, with what playerAnimator (the player's layer stack and the
// layers its factories made) and Better Combat (the attack animation) join to it.
package net.minecraft.client.player;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.bettercombat.client.animation.AttackAnimationSubStack;
import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public final AnimationStack animationStack = new AnimationStack();
    public final Map<ResourceLocation, IAnimation> animationData = new HashMap<>();
    public final AttackAnimationSubStack attackStack;
    public String attackAnimationId;

    public AbstractClientPlayer(ClientLevel level) {
        super(level);
        attackStack = new AttackAnimationSubStack(createAttackAdjustment());
        animationStack.addAnimLayer(1000, attackStack.base);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepareAnimations(this);
    }

    @Override
    public void tick() {
        super.tick();
        animationStack.tick();
    }

    /**
     * This adjustment gives no change for any part; Better Combat's tilts the body and arms to
     * follow the player's pitch.
     */
    private AdjustmentModifier createAttackAdjustment() { return new AdjustmentModifier(part -> Optional.empty()); }

    /** Plays an attack clip stretched over the attack's length, mirrored for the left arm. */
    public void playAttackAnimation(String id, AnimatedHand hand, float length, float upswing) {
        KeyframeAnimation animation = PlayerAnimationRegistry.getAnimation(ResourceLocation.parse(id));
        if (animation == null) return;
        attackAnimationId = id;
        float speed = Math.max(1, animation.endTick) / length;
        attackStack.speed.set(speed, List.of(new TransmissionSpeedModifier.Gear(length, speed)));
        attackStack.mirror.setEnabled(hand.isOffHand() != (getMainArm() == HumanoidArm.LEFT));
        attackStack.base.setAnimation(new KeyframeAnimationPlayer(animation));
    }

    public void stopAttackAnimation(float animationFadeLength) {
        attackStack.base.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn((int) animationFadeLength, Ease.INOUTSINE), null);
    }
}
