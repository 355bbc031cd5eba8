// Stand-in for Better Combat's AttributesContainer: one weapon_attributes file, with the preset it inherits.
package net.bettercombat.api;

public record AttributesContainer(String parent, WeaponAttributes attributes) {}
