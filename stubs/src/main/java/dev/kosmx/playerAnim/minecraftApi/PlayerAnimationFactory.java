// Stand-in for playerAnimator's PlayerAnimationFactory: layers made for every new client player.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

        private final List<Entry> factories = new ArrayList<>();

        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        public void prepareAnimations(AbstractClientPlayer player) {
            for (Entry entry : factories) {
                IAnimation layer = entry.factory().invoke(player);
                if (layer != null) {
                    player.animationStack.addAnimLayer(entry.priority(), layer);
                    player.animationData.put(entry.id(), layer);
                }
            }
        }
    }
}
