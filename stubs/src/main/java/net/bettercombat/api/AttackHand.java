// Stand-in for Better Combat's AttackHand: the attack a swing performs.
package net.bettercombat.api;

public record AttackHand(WeaponAttributes.Attack attack) {}
