/*
 * Base class for shop gadgets: every constructed instance adds itself to one shared static list,
 * which the lookups, the shop menu and the item check all read. openShop builds a paged menu with
 * one entry per registered gadget. Each entry shows a status placeholder read from the player's
 * server settings. A click either equips an unlocked gadget or opens a purchase dialog, whose
 * success stores the unlock flag and equips the gadget. Subclasses supply behaviour through
 * onInteract, and display texts and setting keys come from TEXTS.
 */
package net.galrevik.games.skywarsffa.shop.gadget;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Generated equality covers the four instance fields only; the static list is excluded.
 */
@Getter
@EqualsAndHashCode
public abstract class Gadget {

    // Shop texts and setting keys, stored encoded and decoded once on class load
    private static final String[] TEXTS;

    static {
        TEXTS = new String[17];
        TEXTS[0] = decryptXor("", "");
        TEXTS[1] = decryptDes("", "");
        TEXTS[2] = decryptCipher("", "");
        TEXTS[3] = decryptCipher("", "");
        TEXTS[4] = decryptDes("", "");
        TEXTS[5] = decryptXor("", "");
        TEXTS[6] = decryptCipher("", "");
        TEXTS[7] = decryptXor("", "");
        TEXTS[8] = decryptCipher("", "");
        TEXTS[9] = decryptXor("", "");
        TEXTS[10] = decryptCipher("", "");
        TEXTS[11] = decryptDes("", "");
        TEXTS[12] = decryptCipher("", "");
        TEXTS[13] = decryptDes("", "");
        TEXTS[14] = decryptXor("", "");
        TEXTS[15] = decryptXor("", "");
        TEXTS[16] = decryptCipher("", "");
    }

    /**
     * The constructors append in creation order, and openShop iterates in that order; a generated
     * static getter exposes the list.
     */
    @Getter
    private final static List<Gadget> gadgets = new ArrayList<>();

    private final boolean isDefault;
    private final String name;
    private final XMaterial material;
    private final int prize;

    /**
     * Registering here lists a gadget as soon as it is built, before any subclass constructor body
     * runs.
     */
    public Gadget(String name, XMaterial material, boolean isDefault, int prize) {
        this.name = name;
        this.material = material;
        this.isDefault = isDefault;
        this.prize = prize;
        gadgets.add(this);
    }

    /**
     * Collecting to a list keeps encounter order, so this is the first default gadget registered;
     * with none, get(0) throws IndexOutOfBoundsException.
     */
    public static Gadget getDefault() {
        return gadgets.parallelStream().filter(Gadget::isDefault).collect(Collectors.toList()).get(0);
    }

    /**
     * An unknown name falls back to the default through the caught exception, so this throws only
     * when no default exists either.
     */
    public static Gadget getGadget(String name) {
        try {
            return gadgets.parallelStream().filter(gadget -> gadget.getName().equals(name)).collect(Collectors.toList()).get(0);
        } catch (IndexOutOfBoundsException ignored) {
            return Gadget.getDefault();
        }
    }

    public ItemStack getItemStack(SkyWarsFFAPlayer player) {
        return new ItemBuilder(this.material)
                .setApiPlayer(player.getBukkitAPIPlayer())
                .setName(this.name)
                .build();
    }

    public static void openShop(SkyWarsFFAPlayer player) {

        PageInventory pageInventory = new PageInventory(player.getBukkitAPIPlayer(), TEXTS[0]);
        pageInventory.setAllowSearch(true);
        pageInventory.setDesign(true);
        pageInventory.setFillLastPage(true);

        for (Gadget gadget : gadgets) {
            ItemBuilder itemBuilder = new ItemBuilder(gadget.getMaterial())
                    .setApiPlayer(player.getBukkitAPIPlayer())
                    .setName(gadget.getName());
            // The item id is a prefix plus the lower-cased name, so names differing only in case
            // share an id.
            pageInventory.addItem(
                    itemBuilder.setLore(TEXTS[1])
                            .addPlaceholder(TEXTS[2], () -> {
                                // The stored flag is looked up under a prefix plus the gadget name
                                // and falls back to isDefault, so default gadgets report true
                                // without any stored value.
                                boolean enabled = player.getBukkitAPIPlayer().getHandle().getServerSettings(TEXTS[13])
                                        .getBoolean(TEXTS[14] + gadget.getName(), gadget.isDefault());
                                if(enabled) return TEXTS[15];
                                    else return TEXTS[16];
                            })
                            .build(TEXTS[3] + gadget.getName().toLowerCase()),
                    event -> {
                        // The same fallback means default gadgets can be equipped without a
                        // purchase ever being recorded.
                        boolean unlocked = player.getBukkitAPIPlayer().getHandle().getServerSettings(TEXTS[9]).getBoolean(TEXTS[10] + gadget.getName(), gadget.isDefault());
                        if(unlocked) {
                            player.setCurrentGadget(gadget);
                            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                            player.getPlayer().closeInventory();
                        } else {
                            // The callback gets whether the purchase went through. Only then is
                            // the unlock flag written and the gadget equipped; the menu is not
                            // closed on this path.
                            BuyHandler buyHandler = new BuyHandler(player.getBukkitAPIPlayer(), gadget.getName(), gadget.getMaterial().parseItem(), gadget.getPrize(), (buy) -> {
                                if (buy) {
                                    player.getBukkitAPIPlayer().getHandle().getServerSettings(TEXTS[11])
                                            .update(TEXTS[12] + gadget.getName(), true);
                                    player.setCurrentGadget(gadget);
                                }
                            });
                            buyHandler.open();
                        }
                    }
            );
        }

        // Sorting runs once after all entries are added, then page 1 opens.
        pageInventory.resort();
        pageInventory.open(1);
    }

    /**
     * Receives the interaction event; each subclass decides what its gadget does.
     */
    public abstract void onInteract(PlayerInteractEvent e);


    /**
     * True only when exactly one gadget uses the material, so a material shared by two gadgets
     * gives false, as does an unused one.
     */
    public static boolean isGadgetItem(XMaterial material) {
        return gadgets.parallelStream().filter(gadget -> gadget.getMaterial().equals(material)).count() == 1;
    }

    @Override
    public String toString() {
        // Decoded fragments are placed between the four field values.
        return TEXTS[4] + getName() + TEXTS[5] + getMaterial() + TEXTS[6] + isDefault() + TEXTS[7] + getPrize() + TEXTS[8];
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at its index
     * modulo the key length. With a 3-character key, the fourth character uses key index 3 % 3 =
     * 0.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    /**
     * The key is the first 8 bytes of the digest of the key text, the length DES takes. Any
     * failure prints the stack trace and returns null, leaving that TEXTS slot null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes but passes the full digest as key material; failures likewise return
     * null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Explicit accessor used by the Gadget::isDefault method reference and the settings fallbacks.
     */
    public boolean isDefault() {
        return this.isDefault;
    }
}
