/*
 * Abstract base for lobby gadgets, with a shared registry of all gadgets and a selector menu for
 * choosing, buying and equipping them. Each constructed gadget puts itself in the static
 * name-keyed map, which the lookups and the menu read. Item stacks are built once per player and
 * cached until cleared. The menu lists the default gadget first, then every other registered
 * gadget with a status line drawn from the player's stored ownership, the disabled list and the
 * current gadget. All message text and settings keys come from a static string table that the
 * static initializer fills.
 */
package net.galrevik.games.oldlobby.gadgets;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.games.oldlobby.OldLobby;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

public abstract class Gadget {

    /**
     * Registry key: a later gadget built with the same name replaces the earlier one in gadgets.
     */
    @Getter
    private final String name;
    @Getter
    private final int price;
    @Getter
    private final String rawItemName;
    @Getter
    private final XMaterial material;
    @Getter
    private final String[] rawItemLore;
    /**
     * Keyed by LobbyPlayer, so lookups depend on that type's equals and hashCode; entries stay
     * until clearCache removes them.
     */
    @Getter
    private final HashMap<LobbyPlayer, ItemStack> cache;

    /**
     * HashMap, so the selector's loop over values() follows hash order rather than construction
     * order.
     */
    @Getter
    private static HashMap<String, Gadget> gadgets = new HashMap<>();

    protected Gadget(String name, int price, String rawItemName, XMaterial material, String[] rawItemLore) {
        this.name = name;
        this.price = price;
        this.rawItemName = rawItemName;
        this.material = material;
        this.rawItemLore = rawItemLore;
        this.cache = new HashMap<>();
        // The instance is published here, before any subclass constructor body has run.
        gadgets.put(name, this);
    }

    public abstract void set(LobbyPlayer player);

    public abstract void unset(LobbyPlayer player);

    public abstract void use(LobbyPlayer player);

    /**
     * Returns null when no gadget is registered under that name; openGadgetSelector then fails on
     * getName, so the default must be constructed before the menu is opened.
     */
    public static Gadget getDefault() {
        return gadgets.get(stringTable[15]);
    }

    public void setItemStack(LobbyPlayer player) {
        // Slot index comes from intTable[0]; the stack is the cached one from getItemStack.
        player.getPlayer().getInventory().setItem(intTable[0], getItemStack(player));
    }

    /**
     * The first call for a player builds the stack with the player's API handle; later calls
     * return that same instance until clearCache runs.
     */
    public ItemStack getItemStack(LobbyPlayer player){
        if(cache.containsKey(player)){
            return cache.get(player);
        }
        ItemStack itemStack = new ItemBuilder(material).setApiPlayer(player.getBukkitAPIPlayer())
                .setName(rawItemName).setLore(rawItemLore).build();
        cache.put(player, itemStack);
        return itemStack;
    }

    public void clearCache(LobbyPlayer player){
        if(!cache.containsKey(player)) return;
        cache.remove(player);
    }

    public boolean buy(LobbyPlayer player){
        // The check is strictly less-than, so a balance equal to the price is enough: 100 coins
        // for a price of 100 leaves 0.
        if(player.getBukkitAPIPlayer().getHandle().getCoins() < price){
            // Nothing is deducted on this path; the caller only gets false.
            player.sendMessage(player.getPrefix() + stringTable[0]);
            return false;
        }
        player.getBukkitAPIPlayer().getHandle().removeCoins(price);
        return true;
    }

    public static Gadget getByName(String name){
        // Unknown names fall back to the default gadget; getDefault() is evaluated even when the
        // name is present.
        return gadgets.getOrDefault(name, getDefault());
    }

    public boolean isDisabled(){
        return OldLobby.getInstance().getDisabledGadgets().contains(name);
    }

    public static void openGadgetSelector(LobbyPlayer player){

        AbstractSelector selector = AbstractSelector.create(player.getBukkitAPIPlayer());
        selector.setName(stringTable[1]);
        selector.setDescription(stringTable[2]);
        selector.setMainItemStack(XMaterial.FIREWORK_STAR.parseItem());

        // Added first so it takes the first slot handed out by getNextSlot.
        AbstractModule defaultModule = selector.createModule(stringTable[3] + getDefault().getName() + stringTable[4],
                stringTable[5], getDefault().getItemStack(player), selector.getNextSlot());

        // The default is equipped without any ownership check or payment.
        defaultModule.setOnInteract(() -> {
            getDefault().set(player);
            selector.destroy(intTable[2] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
        });
        String status;
        for(Gadget gadget : getGadgets().values()){
            if(gadget.equals(getDefault())) continue;
            // Ownership is read per gadget from the player's server settings under a key built
            // from a table prefix plus the gadget name, with intTable[1] != 0 as the fallback.
            if(player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[6])
                    .getBoolean(stringTable[7] + gadget.getName(), intTable[1] != 0)){
                status = stringTable[8];
            } else {
                status = stringTable[9] + gadget.getPrice() + stringTable[10];
            }
            // A separate variable keeps the owned/price text in status while the checks below may
            // override the label.
            String statusItem = status;
            if(gadget.isDisabled()){
                statusItem = stringTable[11];
            }
            // Checked last, so the current gadget's label wins over the disabled label: an owned,
            // disabled, equipped gadget shows stringTable[12].
            if(player.getCurrentGadget().equals(gadget)){
                statusItem = stringTable[12];
            }

            AbstractModule module = selector.createModule(stringTable[13] + gadget.getName() + stringTable[14], statusItem, gadget.getItemStack(player),
                    selector.getNextSlot());
            module.setOnInteract(() -> {
                // The menu is closed before either the purchase flow or the equip step starts.
                selector.destroy(intTable[2] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                // not owned yet: offer it for purchase, otherwise equip directly
                if(!player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[16])
                        .getBoolean(stringTable[17] + gadget.getName(), intTable[1] != 0)){
                    BuyHandler buyHandler = new BuyHandler(player.getBukkitAPIPlayer(),
                            gadget.getName(), gadget.getItemStack(player),
                            gadget.getPrice(), success -> {
                        // A failed or cancelled purchase leaves settings and the equipped gadget
                        // unchanged.
                        if(!success) return;
                        player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[18])
                                .update(stringTable[19] + gadget.getName(), intTable[2] != 0);
                        gadget.set(player);
                        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    });
                    buyHandler.open();

                } else {
                    gadget.set(player);
                    player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                }
            });

        }

        // Shown only after every module has been created and given a slot.
        selector.spawn();


    }

    /**
     * Filled by the static initializer; the decoding helpers read it, so it must be complete
     * before stringTable is built.
     */
    private static int[] intTable;
    private static String[] stringTable;

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decodeXorString(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyLength = keyArray.length;
        // Start offset into the key; each later char moves one position further along it.
        int keyChar = intTable[1];
        for (char c : input.toCharArray()) {
            // The modulo wraps the key: with a start of 0 and a 3-char key, chars 0 to 4 use key
            // chars 0, 1, 2, 0, 1.
            sb.append((char) (c ^ keyArray[keyChar % keyLength]));
            keyChar++;
        }
        return String.valueOf(sb);
    }

    private static String decryptKeyedString(String encrypted, String password) {
        try {
            // The key bytes are the digest of the password; the algorithm names passed here decide
            // both hash and cipher.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesString(String encrypted, String password) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to intTable[8] bytes before it becomes
            // the key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Every entry is assigned before stringTable is created, since the helpers below depend on
        // intTable[1], [3] and [8].
        intTable = new int[21];
        intTable[0] = 0x25 ^ 0x71 ^ (0x4C ^ 0x1C);
        intTable[1] = (0x86 ^ 0xAC ^ (0x37 ^ 0x22)) & (0x32 ^ 0x58 ^ (0xD3 ^ 0x86) ^ -" ".length());
        intTable[2] = " ".length();
        intTable[3] = "  ".length();
        intTable[4] = "   ".length();
        intTable[5] = 145 ^ 148;
        intTable[6] = 36 + 100 - 41 + 74 ^ 166 + 122 - 224 + 111;
        intTable[7] = 82 ^ 85;
        intTable[8] = 25 ^ 17;
        intTable[9] = 133 ^ 140;
        intTable[10] = 175 ^ 165;
        intTable[11] = 133 + 132 - 237 + 107 ^ 83 + 134 - 175 + 98;
        intTable[12] = 91 ^ 0 ^ (0x73 ^ 0x24);
        intTable[13] = 207 ^ 194;
        intTable[14] = 86 ^ 22 ^ (0xE5 ^ 0xAB);
        intTable[15] = 81 + 125 - 103 + 55 ^ 98 + 82 - 57 + 22;
        intTable[16] = 46 + 68 - -40 + 19 ^ 58 + 120 - 31 + 42;
        intTable[17] = 109 ^ 124;
        intTable[18] = 23 ^ 32 ^ (0x47 ^ 0x62);
        intTable[19] = 2 ^ 17;
        intTable[20] = 81 ^ 25 ^ (0x34 ^ 0x68);
        // Each slot is addressed through an intTable entry, and each call goes through one of the
        // three helpers.
        stringTable = new String[intTable[20]];
        stringTable[intTable[1]] = decodeXorString("", "");
        stringTable[intTable[2]] = decryptKeyedString("", "");
        stringTable[intTable[3]] = decryptKeyedString("", "");
        stringTable[intTable[4]] = decryptDesString("", "");
        stringTable[intTable[0]] = decodeXorString("", "");
        stringTable[intTable[5]] = decodeXorString("", "");
        stringTable[intTable[6]] = decryptKeyedString("", "");
        stringTable[intTable[7]] = decodeXorString("", "");
        stringTable[intTable[8]] = decodeXorString("", "");
        stringTable[intTable[9]] = decryptDesString("", "");
        stringTable[intTable[10]] = decryptKeyedString("", "");
        stringTable[intTable[11]] = decryptKeyedString("", "");
        stringTable[intTable[12]] = decodeXorString("", "");
        stringTable[intTable[13]] = decodeXorString("", "");
        stringTable[intTable[14]] = decryptKeyedString("", "");
        stringTable[intTable[15]] = decodeXorString("", "");
        stringTable[intTable[16]] = decryptDesString("", "");
        stringTable[intTable[17]] = decodeXorString("", "");
        stringTable[intTable[18]] = decryptKeyedString("", "");
        stringTable[intTable[19]] = decryptDesString("", "");
    }
}
