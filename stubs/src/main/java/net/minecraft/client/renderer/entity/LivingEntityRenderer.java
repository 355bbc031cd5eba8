// Stand-in for Minecraft's LivingEntityRenderer: computes an entity's body and head yaw for a frame, as
// render() does before posing the model, and keeps them. Nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity> {
    public float bodyYaw, headYaw;

    public void render(T entity, float entityYaw, float partialTicks) {
        bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        headYaw = Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot);
    }
}
