/*
 * Abstract base for lobby gadgets: each subclass instance registers itself by name in a static
 * registry when constructed and supplies its own set, use and unset behaviour. The static menu
 * builder reads that registry to offer one entry per gadget, using per-player server settings to
 * decide whether a click opens a purchase dialog or equips the gadget directly. Text used in
 * messages, menu labels and setting keys comes from a string table filled once by the static
 * initializer when the class loads. Each instance keeps a per-player cache of its built item so
 * that repeated menu builds and hotbar placements reuse it.
 */
package net.galrevik.games.lobby.gadgets;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

public abstract class Gadget {

    /**
     * Registry key and lookup name; it also feeds the disabled-list check, the owned-flag setting
     * key and the item identifier.
     */
    private final String name;
    private final int price;
    private final String rawItemName;
    private final XMaterial material;
    private final String[] rawItemLore;
    /**
     * One built item per player, filled lazily by getItemStack and emptied per player by
     * clearCache.
     */
    private final HashMap<LobbyPlayer, ItemStack> cache;

    private static String[] stringTable;
    private static int[] intTable;

    /**
     * Matches this gadget's name against the lobby's disabled names, so the result can change at
     * runtime without rebuilding the gadget.
     */
    public boolean isDisabled() {
        return Lobby.getInstance().getDisabledGadgets().contains(this.name);
    }

    public String getRawItemName() {
        return rawItemName;
    }

    /**
     * Dropping the entry makes the next getItemStack call build a fresh item for this player.
     */
    public void clearCache(LobbyPlayer player) {
        if(cache.containsKey(player)) cache.remove(player);
    }

    /**
     * Shared by all subclasses; a second gadget constructed with an existing name replaces the
     * earlier one.
     */
    private static HashMap<String, Gadget> gadgets = new HashMap<>();

    protected Gadget(String name, int price, String rawItemName, XMaterial material, String[] rawItemLore) {
        this.name = name;
        this.price = price;
        this.rawItemName = rawItemName;
        this.material = material;
        this.rawItemLore = rawItemLore;
        this.cache = new HashMap<>();
        // Registration happens in the constructor, so a gadget is reachable through getByName and
        // the menu as soon as it is created.
        gadgets.put(name, this);
    }

    public boolean buy(LobbyPlayer player){
        // The check is strictly less-than, so coins equal to the price pass: with 500 coins and a
        // price of 500, the coins drop to 0 and true is returned.
        if(player.getBukkitAPIPlayer().getHandle().getCoins() < this.price){
            player.sendMessage(player.getPrefix()+stringTable[2]);
            return false;
        }else{
            player.getBukkitAPIPlayer().getHandle().removeCoins(this.price);
            return true;
        }
    }
    
    public static Gadget getDefault(){
        // Returns null if no gadget was registered under this table entry.
        return gadgets.get(stringTable[16]);
    }

    public static Gadget getByName(String name){
        // Unknown names fall back to the default gadget instead of null.
        return gadgets.getOrDefault(name, getDefault());
    }

    public abstract void set(LobbyPlayer player);

    public void setItemStack(LobbyPlayer player){
        // intTable[1] is 4, so the gadget item is always placed in inventory slot 4.
        player.getPlayer().getInventory().setItem(intTable[1], this.getItemStack(player));
    }

    public abstract void use(LobbyPlayer player);
    public abstract void unset(LobbyPlayer player);

    public static void openGadgetSelector(LobbyPlayer player){
        AbstractSelector selector = AbstractSelector.create(player.getBukkitAPIPlayer());
        selector.setName(stringTable[3]);
        selector.setDescription(stringTable[4]);
        selector.setMainItemStack(XMaterial.FIREWORK_STAR.parseItem());

        // The default gadget gets the first slot and is equipped on click with no ownership or
        // price check.
        AbstractModule module0 = selector.createModule(stringTable[1]+getDefault().getName()+stringTable[5], stringTable[6], getDefault().getItemStack(player), selector.getNextSlot());
        module0.setOnInteract(() -> {
            getDefault().set(player);
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
        });

        for(Gadget gadgets : Gadget.getGadgets().values()){

            // Skips the default so it is not listed twice.
            if(gadgets.equals(getDefault())) continue;

            // Status text starts as either the owned label or the price label, based on a boolean
            // setting keyed by name; a missing setting counts as not owned.
            String gadgetStatus = player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[7]).getBoolean(stringTable[8]+gadgets.getName(), false) ? stringTable[9] : stringTable[10]+gadgets.getPrice()+stringTable[11];

            if(gadgets.isDisabled()) gadgetStatus = stringTable[12];

            // Checked after the disabled test, so the currently equipped gadget shows the equipped
            // label even if disabled.
            if(player.getCurrentGadget().equals(gadgets)) gadgetStatus = stringTable[13];

            AbstractModule module = selector.createModule(stringTable[14]+gadgets.getName()+stringTable[15], gadgetStatus, gadgets.getItemStack(player), selector.getNextSlot());
            module.setOnInteract(() -> {
                // The selector is closed before either branch, so the purchase dialog opens on its
                // own.
                selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
                if(!player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[17]).getBoolean(stringTable[18]+gadgets.getName(), false)){
                    BuyHandler buyHandler = new BuyHandler(player.getBukkitAPIPlayer(), gadgets.getName(), gadgets.getItemStack(player), gadgets.getPrice(), (buy) -> {
                        // A declined or failed purchase leaves the owned flag unchanged and equips
                        // nothing.
                        if(!buy) return;
                        // Stores ownership before equipping, so later menu builds list this gadget
                        // as owned.
                        player.getBukkitAPIPlayer().getHandle().getServerSettings(stringTable[19]).update(stringTable[20]+gadgets.getName(), true);
                        gadgets.set(player);
                        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    });
                    buyHandler.open();
                }else{
                    gadgets.set(player);
                    player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                }
            });

        }

        // Modules are added in registry iteration order after the default, so slot order follows
        // the HashMap rather than insertion.
        selector.spawn();

    }

    public static HashMap<String, Gadget> getGadgets() {
        return gadgets;
    }

    public ItemStack getItemStack(LobbyPlayer player){
        // A cached item is returned as is, so name or lore changes need clearCache to appear.
        if(cache.containsKey(player)) return cache.get(player);
        // The item identifier joins a table prefix with the lowercased gadget name.
        ItemStack itemStack = new ItemBuilder(this.material).setApiPlayer(player.getBukkitAPIPlayer()).setName(this.rawItemName).setLore(this.rawItemLore).build(stringTable[0]+this.getName().toLowerCase());
        cache.put(player, itemStack);
        return itemStack;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String[] getRawItemLore() {
        return rawItemLore;
    }

    public XMaterial getMaterial() {
        return material;
    }

    public HashMap<LobbyPlayer, ItemStack> getCache() {
        return cache;
    }


    // Builds the index table and the decoded constant strings used by this class
    static {
        // Each index maps to itself except 1 to 4, 2 to 1, 3 to 2 and 4 to 3.
        intTable = new int[22];
        intTable[0] = 0;
        intTable[1] = 4;
        intTable[2] = 1;
        intTable[3] = 2;
        intTable[4] = 3;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        // intTable[21] is 21, giving slots 0 to 20, each filled below.
        String[] stringArray = new String[intTable[21]];

        stringArray[intTable[0]] = Gadget.decryptAes("", "");
        stringArray[intTable[2]] = Gadget.decodeXorString("", "");
        stringArray[intTable[3]] = Gadget.decryptDes("", "");
        stringArray[intTable[4]] = Gadget.decryptDes("", "");
        stringArray[intTable[1]] = Gadget.decryptAes("", "");
        stringArray[intTable[5]] = Gadget.decodeXorString("", "");
        stringArray[intTable[6]] = Gadget.decryptDes("", "");
        stringArray[intTable[7]] = Gadget.decryptDes("", "");
        stringArray[intTable[8]] = Gadget.decodeXorString("", "");
        stringArray[intTable[9]] = Gadget.decryptAes("", "");
        stringArray[intTable[10]] = Gadget.decryptDes("", "");
        stringArray[intTable[11]] = Gadget.decryptAes("", "");
        stringArray[intTable[12]] = Gadget.decodeXorString("", "");
        stringArray[intTable[13]] = Gadget.decodeXorString("", "");
        stringArray[intTable[14]] = Gadget.decryptDes("", "");
        stringArray[intTable[15]] = Gadget.decodeXorString("", "");
        stringArray[intTable[16]] = Gadget.decryptDes("", "");
        stringArray[intTable[17]] = Gadget.decryptAes("", "");
        stringArray[intTable[18]] = Gadget.decodeXorString("", "");
        stringArray[intTable[19]] = Gadget.decodeXorString("", "");
        stringArray[intTable[20]] = Gadget.decodeXorString("", "");
        // Assigned only after every slot is filled.
        stringTable = stringArray;
    }

    private static String decodeXorString(String enc, String key) {
        // The input is Base64-decoded to text first; each resulting character is then XORed with
        // the key character at the same position, cycling the key.
        String decrypt = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder value = new StringBuilder();
        int enc_pos = intTable[0];
        char[] c = decrypt.toCharArray();

        char[] array = c;
        int length = c.length;
        int n = intTable[0];
        while (isLessThan(n, length)) {
            char cc = array[n];
            // The modulo wraps the key index, so with a 3-character key the fourth input character
            // uses key character 0 again.
            value.append((char) (cc ^ key.toCharArray()[enc_pos % key.toCharArray().length]));
            enc_pos++;
            ++n;
        }

        return String.valueOf(value);
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key text is hashed and cut to intTable[8], which is 8 bytes, the key length DES
            // expects.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]),"DES");
            Cipher des = Cipher.getInstance("DES");
            // intTable[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(intTable[3], secretKey);
            return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure is printed and yields null, which the caller stores in the string table
            // as is.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String data, String key) {
        try {
            // Unlike decryptDes, the full digest is used as key material without truncation.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[3], secretKey);
            // The Base64-decoded data is run through the cipher and the result is read as UTF-8
            // text.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Failures give null, matching decryptDes.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used as the loop condition in decodeXorString.
     */
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
