// Stand-in for Minecraft's LivingEntity: attributes, hands, body and head yaw, and movement states.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    public ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    /**
     * Health is a plain field starting at 20, not synced data capped by a max health attribute as
     * in the game.
     */
    public float health = 20.0F, yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime;
    public boolean usingItem, fallFlying, swimming, climbing, sprinting, crouching;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(level);
        for (Holder<Attribute> attribute : type.attributes) {
            attributes.put(attribute.value(), new AttributeInstance(attribute.value()));
        }
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public ItemStack getMainHandItem() { return mainHand; }

    public ItemStack getOffhandItem() { return offHand; }

    public HumanoidArm getMainArm() { return mainArm; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    public boolean isUsingItem() { return usingItem; }

    public boolean isFallFlying() { return fallFlying; }

    public boolean isVisuallySwimming() { return swimming; }

    public boolean onClimbable() { return climbing; }

    public boolean isSprinting() { return sprinting; }

    public boolean isCrouching() { return crouching; }
}
