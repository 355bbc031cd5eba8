// Stand-in for Better Combat's TransmissionSpeedModifier: plays the wrapped clip at the speed of the gear
// whose time has not yet passed.
package net.bettercombat.client.animation.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;

public class TransmissionSpeedModifier extends AbstractModifier {
    public record Gear(float time, float speed) {}

    private List<Gear> gears = List.of();
    private float speed = 1.0F, elapsed, shift;

    public void set(float speed, List<Gear> gears) {
        this.speed = speed;
        this.gears = gears;
        elapsed = 0.0F;
        shift = 0.0F;
    }

    private float speedNow() {
        for (Gear gear : gears) {
            if (elapsed < gear.time()) return gear.speed();
        }
        return speed;
    }

    @Override
    public void tick() {
        shift += speedNow();
        elapsed++;
        while (shift >= 1.0F) {
            super.tick();
            shift--;
        }
    }

    @Override
    public void setupAnim(float tickDelta) { super.setupAnim(shift + tickDelta * speedNow()); }

    @Override
    public Vec3f get3DTransform(String partName, TransformType type, float tickDelta, Vec3f value0) {
        return super.get3DTransform(partName, type, shift + tickDelta * speedNow(), value0);
    }
}
