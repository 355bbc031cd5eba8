// Stand-in for Better Combat's PlayerAttackHelper.
package net.bettercombat.logic;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.entity.player.Player;

public final class PlayerAttackHelper {
    private PlayerAttackHelper() {}

    /** Both hands hold one-handed weapons. */
    public static boolean isDualWielding(Player player) {
        WeaponAttributes main = WeaponRegistry.getAttributes(player.getMainHandItem());
        WeaponAttributes off = WeaponRegistry.getAttributes(player.getOffhandItem());
        return main != null && off != null && !main.isTwoHanded() && !off.isTwoHanded();
    }
}
