// Stand-in for Better Combat's WeaponAttributes, read from weapon_attributes JSON; an absent field is null.
package net.bettercombat.api;

public record WeaponAttributes(Double attack_range, Boolean two_handed, Attack[] attacks) {
    public record Attack(String animation, double upswing) {}

    public boolean isTwoHanded() { return Boolean.TRUE.equals(two_handed); }
}
