// Stand-in for Better Combat's client events.
package net.bettercombat.api.client;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.api.AttackHand;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public final class BetterCombatClientEvents {
    public interface PlayerAttackHit {
        void onPlayerAttackHit(LocalPlayer player, AttackHand hand, List<Entity> targets, Entity cursorTarget);
    }

    public static final class Publisher<T> {
        public final List<T> handlers = new ArrayList<>();

        public void register(T handler) { handlers.add(handler); }
    }

    public static final Publisher<PlayerAttackHit> ATTACK_HIT = new Publisher<>();

    private BetterCombatClientEvents() {}
}
