/*
 * Each Gadget adds itself to a shared static registry when it is constructed, and the static
 * methods read that registry to build the shop, look gadgets up by name or material, and choose
 * the default. In the shop, each player's per-gadget ownership flag is read from their server
 * settings. Clicking an owned gadget selects it; clicking any other gadget opens a BuyHandler,
 * which records the purchase and selects the gadget only on success. Player-facing text comes from
 * a static table that the static initializer fills before any instance or shop call can run.
 * Subclasses supply the in-game behaviour through onInteract.
 */
package net.galrevik.games.buildffa.shop.gadget;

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
import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

@Getter
@EqualsAndHashCode
public abstract class Gadget {

    /**
     * This class only ever appends to this list, so constructing an equal gadget twice leaves two
     * entries, and registration order decides which entry lookups return first.
     */
    private static final List<Gadget> gadgets = new ArrayList<>();

    // Text constants are stored encoded and decoded once when the class is loaded.
    private static String[] strings;

    static {
        loadStrings();
    }

    private final String name;
    private final XMaterial material;
    private final boolean isDefault;
    private final int prize;

    /**
     * Registration is a side effect of construction, so a subclass instance is visible to openShop
     * and to the lookups as soon as any constructor finishes.
     */
    public Gadget(String name, XMaterial material, boolean isDefault, int prize) {
        this.name = name;
        this.material = material;
        this.isDefault = isDefault;
        this.prize = prize;

        gadgets.add(this);
    }

    private static void loadStrings() {
        // The table has 17 slots, read by index in openShop and toString, so the order of these
        // assignments must match those readers.
        strings = new String[17];
        strings[0] = xorDecode("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = xorDecode("", "");
        strings[5] = decryptDes("", "");
        strings[6] = xorDecode("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = xorDecode("", "");
        strings[10] = xorDecode("", "");
        strings[11] = xorDecode("", "");
        strings[12] = decryptCipher("", "");
        strings[13] = decryptDes("", "");
        strings[14] = xorDecode("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptCipher("", "");
    }

    /**
     * The input is Base64-decoded first, then each char is XORed with the key char at the same
     * position, cycling through the key: with a 3-char key, the fourth char uses key char 0
     * because 3 % 3 = 0.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // The key bytes are the digest of the key string; any failure prints the stack trace
            // and stores null in the table.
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

    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so the digest is truncated to its first 8 bytes.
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

    public static void openShop(BuildFFAPlayer player){

        PageInventory pageInventory = new PageInventory(player.getBukkitAPIPlayer(), strings[0]);
        pageInventory.setAllowSearch(true);
        pageInventory.setDesign(true);
        pageInventory.setFillLastPage(true);

        for (Gadget gadget : gadgets) {

            ItemBuilder builder = new ItemBuilder(gadget.getMaterial()).setApiPlayer(player.getBukkitAPIPlayer())
                    .setName(gadget.getName());

            // The placeholder is a supplier, so ownership is read again each time the lore is
            // rendered rather than once when the shop opens.
            pageInventory.addItem(builder.setLore(new String[]{strings[1]}).addPlaceholder(strings[2], () -> {

                String buyed;

                // If the player has no stored flag, the gadget's isDefault value is used, so
                // default gadgets show as owned without a purchase.
                boolean hasBuyed = player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[13]).getBoolean(strings[14] + gadget.getName(), gadget.isDefault());

                if (hasBuyed) {
                    buyed = strings[15];
                } else {
                    buyed = strings[16];
                }

                return buyed;
            }).build(strings[3] + gadget.getName().toLowerCase()),
                    event -> {

                        // Ownership is checked again at click time, so a purchase made since the
                        // page was built takes effect here.
                        boolean hasBuyed = player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[9]).getBoolean(strings[10] + gadget.getName(), gadget.isDefault());
                        if (hasBuyed) {

                            player.setCurrentGadget(gadget);

                            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                            player.getPlayer().closeInventory();

                        } else {

                            // A failed or cancelled purchase changes nothing; on success, the flag
                            // is stored as true, which later ownership reads treat as owned.
                            BuyHandler buyHandler = new BuyHandler(player.getBukkitAPIPlayer(), gadget.getName(),
                                    gadget.getMaterial().parseItem(),
                                    gadget.getPrize(),
                                    success -> {

                                        if (success) {
                                            player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[11]).update(strings[12] + gadget.getName(), true);
                                            player.setCurrentGadget(gadget);
                                        }

                                    });
                            buyHandler.open();

                        }

                    });

        }

        // The items are re-sorted after all of them are added, so the shop's display order can
        // differ from registration order.
        pageInventory.resort();
        pageInventory.open(1);

    }

    public static Gadget getGadget(String name){
        try {
            // toList keeps encounter order even with a parallel stream, so get(0) is the first
            // registered gadget with that exact, case-sensitive name; no match falls back to the
            // default gadget.
            return gadgets.parallelStream().filter(gadget -> gadget.getName().equals(name)).collect(Collectors.toList()).get(0);
        } catch (IndexOutOfBoundsException e){
            return getDefault();
        }
    }

    public static Gadget getDefault(){
        // If no gadget is marked default, get(0) throws IndexOutOfBoundsException, and getGadget
        // then passes that exception on to its caller.
        return gadgets.parallelStream().filter(Gadget::isDefault).collect(Collectors.toList()).get(0);
    }

    public static List<Gadget> getGadgets() {
        // The live registry is returned, so callers see later registrations.
        return gadgets;
    }

    public static boolean isGadgetItem(XMaterial type){
        // Returns true only when exactly one gadget uses the material; if two gadgets share a
        // material, neither counts.
        return gadgets.parallelStream().filter(gadget -> gadget.getMaterial().equals(type)).count() == 1L;
    }

    public abstract void onInteract(PlayerInteractEvent event);

    public ItemStack getItemStack(BuildFFAPlayer player) {
        // The item carries only the material and name, with no lore or ownership state.
        return new ItemBuilder(this.material).setApiPlayer(player.getBukkitAPIPlayer())
                .setName(this.name).build();
    }

    @Override
    public String toString() {
        return strings[4] + getName() + strings[5] + getMaterial() + strings[6] + isDefault()
                + strings[7] + getPrize() + strings[8];
    }

    public boolean isDefault() {
        return this.isDefault;
    }
}
