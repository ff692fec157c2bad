/*
 * Holds one item definition for a language (material name, display name, prefix flag, amount,
 * unbreakable flag, lore, enchantments and a dropable flag) and converts it to and from a BSON
 * Document. Static helpers look items up in a Language's cache by key and compare a player's
 * ItemStack against a freshly built one. The nested Builder copies settings from an ItemStack or
 * ItemBuilder. On the first build for a key, it stores the item in the default language, saves it
 * and sends an ADD packet to every cached cloud service. The document keys come from string tables
 * that are filled in static initializers when each class loads.
 */
package net.galrevik.serverapi.language.impl;

import de.tr7zw.nbtapi.NBTItem;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.LanguageMessageType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguageMessage;
import net.galrevik.serverapi.language.LanguageType;
import net.galrevik.serverapi.language.LanguageUpdateChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class LanguageItem extends LanguageMessage {

    // Encoded key strings, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Runs during class initialization, so the table is filled before any instance can read or
        // write a document.
        initStrings();
    }

    /**
     * Stored as a name and resolved only in getType through XMaterial.matchXMaterial.
     */
    private String rawMaterial;
    /**
     * When null, createDocument writes the lowercased material name in its place.
     */
    private String displayName;
    /**
     * Defaults to true; Builder.fromItem forces it to false.
     */
    private boolean prefix = true;
    private int amount = 1;
    private boolean unbreakable = false;
    /**
     * readFromDocument appends to this list rather than replacing it, so reading into the same
     * instance twice repeats the lore lines.
     */
    private List<String> lore = new ArrayList<>();
    @Setter
    private Document rawEnchantments = new Document();
    /**
     * Written to the document only when false, so a missing entry reads back as the default true.
     */
    private boolean dropable = true;
    @Setter
    private HashMap<APIPlayer, HeadContext> headContexts = new HashMap<>();

    public LanguageItem(Language language) {
        super(language);
    }

    /**
     * Wraps the key in a LanguageKey with a null placeholder provider and lets Language.getItem
     * resolve it.
     */
    public static LanguageItem getLanguageItem(String key, Language language) {
        return language.getItem(new LanguageKey<>(key, null));
    }

    /**
     * Checks the cached items first, so an unknown key returns AIR without calling getItem. A
     * stored name such as "STONE" resolves to its XMaterial, and a name that matches nothing also
     * falls back to AIR.
     */
    public static XMaterial getType(String key, Language language) {

        if (!language.getCachedItems().containsKey(key)) {
            return XMaterial.AIR;
        }

        String materialName = LanguageItem.getLanguageItem(key, language).getRawMaterial();
        XMaterial material = XMaterial.matchXMaterial(materialName).orElse(XMaterial.AIR);

        return material;

    }

    public static XMaterial getType(String key, APIPlayer player) {
        return getType(key, player.getLanguage());
    }

    public static LanguageItem getLanguageItem(String name, APIPlayer apiPlayer) {
        return getLanguageItem(name, apiPlayer.getLanguage());
    }

    /**
     * Returns true only if the given stack equals the stack rebuilt for this player through
     * ItemStack.equals, so name, lore and amount must all match. A null stack or an unknown item
     * gives false.
     */
    public static boolean isLanguageItem(String key, ItemStack itemStack, APIPlayer apiPlayer) {

        if (itemStack == null)
            return false;

        LanguageItem languageItem = getLanguageItem(key, apiPlayer);

        if (languageItem == null)
            return false;

        ItemStack converted = null;

        // If rebuilding throws, the result is true only when the given stack equals a plain AIR
        // stack.
        try {
            converted = languageItem.toItemStack(apiPlayer);
        } catch (Exception e) {
            converted = new ItemStack(Material.AIR);
            return itemStack.equals(converted);
        }

        if (converted == null) return false;

        return itemStack.equals(converted);
    }

    /**
     * Starts an ItemBuilder from AIR and sets the player before build, so the stack is produced by
     * ItemBuilder.build from this item's key.
     */
    public ItemStack toItemStack(APIPlayer apiPlayer) {
        return new ItemBuilder(XMaterial.AIR)
                .setApiPlayer(apiPlayer)
                .build(this.getKey());
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // The material is read unconditionally, while every other field is read only when its
        // presence key exists and otherwise keeps its default; the superclass then reads its own
        // fields last.
        this.rawMaterial = document.getString(strings[0]);
        if (document.containsKey(strings[1])) this.displayName = document.getString(strings[2]);
        if (document.containsKey(strings[3])) this.prefix = document.getBoolean(strings[4]);
        if (document.containsKey(strings[5])) this.amount = CastUtils.getInteger(strings[6], document);
        if (document.containsKey(strings[7])) this.unbreakable = document.getBoolean(strings[8]);
        if (document.containsKey(strings[9])) this.lore.addAll(document.getList(strings[10], String.class));
        if (document.containsKey(strings[11]))
            this.rawEnchantments = CastUtils.getSubDocument(strings[12], document);
        if (document.containsKey(strings[13])) this.dropable = document.getBoolean(strings[14]);
        return super.readFromDocument(document);
    }

    @Override
    public Document createDocument() {
        // Starts from the superclass document so the base fields come first and this item's fields
        // are appended to it.
        Document doc = super.createDocument();
        // These five entries are always written; rawMaterial must be non-null here when
        // displayName is null, because it is lowercased.
        doc.append(strings[15], this.rawMaterial)
                .append(strings[16], this.displayName == null ? this.rawMaterial.toLowerCase() : this.displayName)
                .append(strings[17], prefix)
                .append(strings[18], this.amount)
                .append(strings[19], this.lore);
        // Optional entries are written only when they differ from the defaults. For example,
        // unbreakable=false is omitted, and readFromDocument then keeps its false default.
        if (this.unbreakable) doc.append(strings[20], true);
        if (this.rawEnchantments != null) doc.append(strings[21], this.rawEnchantments);
        if (!this.dropable) doc.append(strings[22], false);
        return doc;
    }

    /**
     * Loads the languages on demand, then caches one Builder per key, so repeated calls with the
     * same key return the same instance with its earlier settings still in place.
     */
    public static Builder builder(String key) {
        if (!Language.isLoaded()) Language.loadLanguages();
        if (builders.containsKey(key)) return builders.get(key);
        Builder builder = new Builder(key);
        builders.put(key, builder);
        return builder;
    }

    /**
     * Shared by all callers for the life of the class; this class never removes entries.
     */
    private static final HashMap<String, Builder> builders = new HashMap<>();

    /**
     * Fills all 23 slots when the class loads.
     */
    private static void initStrings() {
        strings = new String[23];
        strings[0] = decryptWithCipher("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptWithCipher("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptWithCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptWithCipher("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptWithCipher("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptWithCipher("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptWithCipher("", "");
        strings[19] = decryptWithCipher("", "");
        strings[20] = decryptWithCipher("", "");
        strings[21] = decryptWithCipher("", "");
        strings[22] = decryptXor("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes into key material, Base64-decodes the input, decrypts it and
     * returns the UTF-8 text; any exception is printed and null is returned.
     */
    private static String decryptWithCipher(String encoded, String key) {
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
     * Base64-decodes the input to text, then XORs each character with the key characters in a
     * repeating cycle. With a three-character key, characters 0 and 3 both use key[0]. Decoding
     * errors are not caught here.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * Works like decryptWithCipher, but truncates the digest to 8 bytes, the key length that DES
     * requires.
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
     * Collects the same fields as LanguageItem and passes LanguageType.CHAT_MESSAGE to the
     * superclass constructor.
     */
    public static class Builder extends LanguageBuilder<LanguageItem> {

        // Encoded key strings, decoded once when the class is loaded
        private static String[] strings;

        static {
            // Fills the Builder's own table when the nested class loads, separately from the outer
            // class.
            initStrings();
        }

        private String rawMaterial;
        private String displayName;
        private boolean prefix = true;
        private int amount = 1;
        private boolean unbreakable = false;
        private List<String> lore = new ArrayList<>();
        private boolean dropable = true;
        /**
         * Stays null unless the source item carries enchantments.
         */
        private Document rawEnchantments;
        private HashMap<APIPlayer, HeadContext> headContexts = new HashMap<>();

        public Builder(String key) {
            super(key, LanguageType.CHAT_MESSAGE);
        }

        /**
         * Requires a stack whose getItemMeta is non-null, since it is used without a check. Lore
         * is appended, so it adds to any lore a reused cached builder already holds.
         */
        public Builder fromItem(ItemStack itemStack) {
            this.rawMaterial = XMaterial.matchXMaterial(itemStack).name();
            this.displayName = itemStack.getItemMeta().getDisplayName();
            this.prefix = false;
            this.amount = itemStack.getAmount();
            NBTItem nbtItem = new NBTItem(itemStack);
            // Missing NBT entries fall back to false for unbreakable and true for dropable, the
            // same as the field defaults.
            unbreakable = nbtItem.hasKey(strings[2]) ? nbtItem.getBoolean(strings[3]) : false;
            dropable = nbtItem.hasKey(strings[4]) ? nbtItem.getBoolean(strings[5]) : true;

            // Maps enchantment.getName() to its level; a stack with one enchantment at level 3
            // yields a one-entry document with the value 3.
            if (itemStack.getItemMeta().getEnchants().size() != 0) {
                this.rawEnchantments = new Document();
                itemStack.getItemMeta().getEnchants().forEach((enchantment, level) -> {
                    this.rawEnchantments.append(enchantment.getName(), level);
                });
            }

            List<String> itemLore = itemStack.getItemMeta().getLore();
            if (itemLore != null) lore.addAll(itemLore);
            return this;
        }

        /**
         * Copies the fields from an ItemBuilder; unlike fromItem, it keeps that builder's prefix
         * flag and guards against null meta and null enchantments.
         */
        public Builder fromItemBuilder(ItemBuilder itemBuilder) {
            this.rawMaterial = itemBuilder.getMaterial().name();
            this.displayName = itemBuilder.getDisplayName();
            this.prefix = itemBuilder.isWithPrefix();
            this.amount = itemBuilder.getItemStack().getAmount();
            this.unbreakable = itemBuilder.isUnbreakable();
            this.lore = itemBuilder.getLore();

            // Overwrites dropable only when the key is present; the cast expects a Boolean value.
            if(itemBuilder.getBooleanData().containsKey(strings[0]))
                this.dropable = (boolean) itemBuilder.getBooleanData().get(strings[1]);

            if (itemBuilder.getItemMeta() != null && itemBuilder.getItemMeta().getEnchants() != null && itemBuilder.getItemMeta().getEnchants().size() != 0) {
                this.rawEnchantments = new Document();
                itemBuilder.getItemMeta().getEnchants().forEach((enchantment, level) -> {
                    this.rawEnchantments.append(enchantment.getName(), level);
                });
            }

            return this;
        }

        /**
         * Only the first build of a key in the default language creates, stores, saves and
         * broadcasts the item. Later builds leave the cached item's fields unchanged and only
         * merge head contexts.
         */
        @Override
        public LanguageKey<LanguageItem> build() {

            LanguageItem item = null;

            if (!this.getDefault().getCachedItems().containsKey(getKey())) {

                item = new LanguageItem(this.getDefault());
                item.setKey(this.getKey());
                item.setRawMaterial(this.rawMaterial);
                item.setDisplayName(this.displayName);
                item.setPrefix(this.prefix);
                item.setAmount(this.amount);
                item.setUnbreakable(this.unbreakable);
                item.setLore(this.lore);
                item.setRawEnchantments(this.rawEnchantments);
                item.setDropable(this.dropable);
                item.setHeadContexts(this.headContexts);
                // The item goes into the object cache first and its document into the document
                // cache next, before save persists the language.
                this.getDefault().getCachedItems().put(this.getKey(), item);

                this.getDefault().getCachedLanguageItems().put(this.getKey(), item.createDocument());
                this.getDefault().save();

                LanguageUpdateChannelPacket packet = new LanguageUpdateChannelPacket();
                packet.setAction(LanguageUpdateChannelPacket.Action.ADD);
                packet.setKey(this.getKey());
                // createDocument is called a second time here, so the packet carries its own
                // Document instance.
                packet.setData(item.createDocument());
                packet.setType(LanguageMessageType.ITEM);
                packet.setLanguageId(this.getDefault().getId());
                // Sends the ADD packet to every service currently cached by the cloud API.
                Core.getCore().getChannelPacketHandler().sendPacket(packet, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
            }

            // Read back from the cache so that both the new-item and the existing-item paths
            // continue with the same instance.
            item = this.getDefault().getCachedItems().get(this.getKey());

            // Fails with the decoded message from strings[6] when the cache has no entry for this
            // key.
            if (Objects.isNull(item)) throw new NullPointerException(strings[6]);

            item.getHeadContexts().putAll(this.headContexts);

            // The returned key carries this builder's placeholder provider, unlike the null
            // provider used by getLanguageItem.
            return new LanguageKey<>(this.getKey(), this.getPlaceholderProvider());
        }

        /**
         * A second call for the same player replaces the earlier context; contexts reach the item
         * only when build runs.
         */
        public Builder addHeadContext(APIPlayer apiPlayer, HeadContext headContext) {
            this.headContexts.put(apiPlayer, headContext);
            return this;
        }

        /**
         * Fills the seven Builder slots with the same three decoding helpers.
         */
        private static void initStrings() {
            strings = new String[7];
            strings[0] = decryptWithCipher("", "");
            strings[1] = decryptXor("", "");
            strings[2] = decryptWithCipher("", "");
            strings[3] = decryptXor("", "");
            strings[4] = decryptDes("", "");
            strings[5] = decryptXor("", "");
            strings[6] = decryptDes("", "");
        }

        /**
         * Same behaviour as the outer decryptWithCipher: digest-derived key, Base64 input, null on
         * any exception.
         */
        private static String decryptWithCipher(String encoded, String key) {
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
         * Same repeating-key XOR over Base64-decoded text as the outer decryptXor; decoding errors
         * propagate.
         */
        private static String decryptXor(String encoded, String key) {
            encoded = new String(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            StringBuilder result = new StringBuilder();
            char[] keyChars = key.toCharArray();
            int keyIndex = 0;
            for (char c : encoded.toCharArray()) {
                result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
                keyIndex++;
            }
            return String.valueOf(result);
        }

        /**
         * Same as the outer decryptDes, using a digest truncated to 8 bytes as the DES key.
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
    }

    /**
     * Supplies one UUID per player entry in headContexts; with a single abstract method it can be
     * given as a lambda.
     */
    public interface HeadContext {

        UUID uniqueId();

    }

}
