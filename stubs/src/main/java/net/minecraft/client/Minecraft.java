// Stand-in for Minecraft's client, with what Better Combat joins to it: a held weapon swings (an upswing
// counting down to the hit that fires ATTACK_HIT) instead of attacking or mining.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.bettercombat.logic.AnimatedHand;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements MinecraftClient_BetterCombat {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final List<String> actionBar = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Object screen;
    public MultiPlayerGameMode gameMode;
    public ClientPacketListener connection;
    private int upswingTicks, comboCount;
    private WeaponAttributes.Attack upswingAttack;
    private ItemStack upswingStack;

    public static Minecraft getInstance() { return INSTANCE; }

    public ClientPacketListener getConnection() { return connection; }

    /** Leaves the world: no level, player or connection, and no swing or combo carried over. */
    public void disconnect() {
        level = null;
        player = null;
        connection = null;
        upswingTicks = 0;
        comboCount = 0;
    }

    public void tick() {
        if (player == null) return;
        boolean attacked = false;
        while (options.keyAttack.consumeClick()) attacked |= screen == null && startAttack();
        continueAttack(screen == null && !attacked && options.keyAttack.isDown());
        if (upswingTicks > 0) {
            // Switching the held item cancels a swing.
            if (player.getMainHandItem() != upswingStack) {
                upswingTicks = 0;
                player.stopAttackAnimation(2.0F);
            } else if (--upswingTicks == 0) {
                AttackHand hand = new AttackHand(upswingAttack);
                for (BetterCombatClientEvents.PlayerAttackHit listener : BetterCombatClientEvents.ATTACK_HIT.handlers) {
                    listener.onPlayerAttackHit(player, hand, List.<Entity>of(), null);
                }
            }
        }
        for (Entity entity : List.copyOf(level.entities)) entity.tick();
    }

    private boolean startAttack() {
        WeaponAttributes attributes = WeaponRegistry.getAttributes(player.getMainHandItem());
        if (attributes != null && !isTargetingMineableBlock()) {
            if (upswingTicks == 0) startUpswing(attributes);
            return false;
        }
        // True only when the block broke at once; otherwise the held key goes on mining it this tick.
        return hitResult instanceof BlockHitResult block && gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection())
                && level.getBlockState(block.getBlockPos()).isAir();
    }

    private void continueAttack(boolean breaking) {
        WeaponAttributes attributes = WeaponRegistry.getAttributes(player.getMainHandItem());
        if (attributes != null && !isTargetingMineableBlock()) return;
        if (!breaking) gameMode.stopDestroyBlock();
        else if (hitResult instanceof BlockHitResult block && !level.getBlockState(block.getBlockPos()).isAir()) {
            gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection());
        }
    }

    /** A block under the crosshair is mined rather than swung through, unless it has no collision (grass). */
    private boolean isTargetingMineableBlock() {
        if (!(hitResult instanceof BlockHitResult block)) return false;
        BlockState state = level.getBlockState(block.getBlockPos());
        return !state.isAir() && !state.getCollisionShape(level, block.getBlockPos()).isEmpty();
    }

    private void startUpswing(WeaponAttributes attributes) {
        // comboCount is cleared only by disconnect() here, so the attacks cycle on indefinitely;
        // Better Combat restarts the combo after a pause between attacks.
        WeaponAttributes.Attack attack = attributes.attacks()[comboCount++ % attributes.attacks().length];
        float length = player.getCurrentItemAttackStrengthDelay();
        float upswing = (float) (attack.upswing() * BetterCombatMod.config.getUpswingMultiplier());
        upswingTicks = Math.max(1, Math.round(length * upswing));
        upswingAttack = attack;
        upswingStack = player.getMainHandItem();
        player.playAttackAnimation(attack.animation(), AnimatedHand.MAIN_HAND, length, upswing);
    }

    @Override
    public boolean isWeaponSwingInProgress() { return upswingTicks > 0; }

    @Override
    public int getUpswingTicks() { return upswingTicks; }
}
