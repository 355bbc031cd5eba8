// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static class Abilities {
        public boolean flying;
    }

    private final Abilities abilities = new Abilities();
    public boolean spectator;

    public Player(Level level) { super(EntityType.PLAYER, level); }

    @Override
    public void tick() { super.tick(); }

    public Abilities getAbilities() { return abilities; }

    @Override
    public boolean isSpectator() { return spectator; }

    /**
     * Fixed at standing height here; in the game eye height follows the pose.
     */
    public float getEyeHeight() { return 1.62F; }

    /** Ticks between full-strength attacks: 20 / attack speed. */
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }
}
