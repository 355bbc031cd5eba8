// Stand-in host's example: boots, loads the mod, starts a server with a config it writes, and plays a short
// scene of ticks, printing what the mod did.
package host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("target", "example-run");
        Files.createDirectories(gameDir.resolve("serverconfig"));
        Files.writeString(gameDir.resolve("serverconfig/cytara-server.toml"),
                "attackSpeedMultiplier = 2.0\nattackRange = 4.0\nexcludedItems = [\"minecraft:torch\"]\n");
        Host.load();
        System.out.println("Loaded mod '" + Host.container.getModId() + "' with mixin configs " + Host.MIXIN_CONFIGS
                + "; configs registered: " + Host.container.configs.size()
                + "; keys: " + Minecraft.getInstance().options.keyMappings.stream().map(k -> k.getName()).toList());
        LocalPlayer player = Host.start(gameDir);
        ServerPlayer serverPlayer = Host.server.getPlayerList().getPlayers().get(0);
        System.out.println("Server config " + Files.readString(gameDir.resolve("serverconfig/cytara-server.toml")).trim()
                .replace('\n', ' '));
        Host.tick();
        print("empty hand", serverPlayer);
        serverPlayer.mainHand = new ItemStack(Items.IRON_SWORD);
        Host.tick();
        print("iron sword", serverPlayer);
        WeaponAttributes fist = WeaponRegistry.getAttributes(ItemStack.EMPTY);
        System.out.println("Preset for an empty hand: " + (fist == null ? "none" : fist.attacks().length + " attacks, first "
                + fist.attacks()[0].animation()));

        Minecraft client = Minecraft.getInstance();
        for (int press = 0; press < 2; press++) {
            net.minecraft.client.KeyMapping.press(GLFW.GLFW_KEY_G);
            net.minecraft.client.KeyMapping.release(GLFW.GLFW_KEY_G);
            Host.tick();
            System.out.println("Pressed G: action bar says '" + client.actionBar.get(client.actionBar.size() - 1) + "'");
        }
        net.minecraft.client.KeyMapping.press(net.minecraft.client.Options.MOUSE_LEFT);
        Host.tick();
        net.minecraft.client.KeyMapping.release(net.minecraft.client.Options.MOUSE_LEFT);
        System.out.println("Punch: Better Combat plays '" + player.attackAnimationId + "'");
        Host.stop();
        System.out.println("Stopped; " + Host.TRANSFORM_ERRORS.size() + " transformation errors");
    }

    private static void print(String hand, ServerPlayer player) {
        System.out.printf("With %s: attack speed %.1f, interaction range %.1f%n", hand,
                player.getAttributeValue(Attributes.ATTACK_SPEED),
                player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
    }
}
