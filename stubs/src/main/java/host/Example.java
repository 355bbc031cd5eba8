// Stand-in host's example: boots, loads the mod, starts a server with a config it writes, and plays a short
// scene of ticks, printing what the mod did.
package host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        MixinService.boot();
        Scene.run();
    }

    /** Loaded only once Mixin is booted, like every class that names game classes. */
    private static final class Scene {
        static void run() throws Exception {
            Path gameDir = Path.of("target", "example-run");
            Path config = gameDir.resolve("serverconfig/cytara-server.toml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "attackSpeedMultiplier = 2.0\nattackRange = 4.0\nexcludedItems = [\"minecraft:torch\"]\n");
            Host.load();
            Minecraft client = Minecraft.getInstance();
            System.out.println("Loaded mod '" + MixinService.modId + "', mixin configs " + MixinService.MIXIN_CONFIGS
                    + ", configs " + Host.container.configs.stream().map(c -> c.getType() + " " + c.getFileName()).toList()
                    + ", keys " + client.options.keyMappings.stream().map(KeyMapping::getName).toList());
            LocalPlayer player = Host.start(gameDir);
            ServerPlayer serverPlayer = Host.server.getPlayerList().getPlayers().get(0);
            System.out.println("Server config " + config + ": " + Files.readString(config).trim().replace('\n', ' '));
            Host.tick();
            print("an empty hand", serverPlayer);
            serverPlayer.mainHand = new ItemStack(Items.IRON_SWORD);
            Host.tick();
            print("an iron sword", serverPlayer);
            WeaponAttributes fist = WeaponRegistry.getAttributes(ItemStack.EMPTY);
            System.out.println("Preset for an empty hand: " + fist.attacks().length + " attacks, "
                    + java.util.Arrays.stream(fist.attacks()).map(WeaponAttributes.Attack::animation).toList());
            for (int press = 0; press < 2; press++) {
                KeyMapping.press(GLFW.GLFW_KEY_G);
                KeyMapping.release(GLFW.GLFW_KEY_G);
                Host.tick();
                System.out.println("Pressed G: the action bar says '" + client.actionBar.get(client.actionBar.size() - 1) + "'");
            }
            KeyMapping.press(Options.MOUSE_LEFT);
            KeyMapping.release(Options.MOUSE_LEFT);
            Host.tick();
            System.out.println("Punched: Better Combat plays '" + player.attackAnimationId + "'");
            player.sprinting = true;
            for (int i = 0; i < 10; i++) Host.tick();
            KeyMapping.press(Options.MOUSE_LEFT);
            KeyMapping.release(Options.MOUSE_LEFT);
            Host.tick();
            System.out.println("Punched while sprinting: Better Combat plays '" + player.attackAnimationId + "'");
            Host.stop();
            System.out.println("Stopped; " + MixinService.TRANSFORM_ERRORS.size() + " transformation errors");
        }

        private static void print(String hand, ServerPlayer player) {
            System.out.printf("With %s: attack speed %.1f, entity interaction range %.1f%n", hand,
                    player.getAttributeValue(Attributes.ATTACK_SPEED),
                    player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
        }
    }
}
