/*
 * Represents a coin reward that is either a fixed amount or, in random mode, an amount drawn each
 * time it is given. The display texts are decoded once into static fields at class load and then
 * joined with the amount to build the name, item name, notify, broadcast and toString strings. The
 * gold item shown is picked by amount tier. In random mode, give overwrites the stored amount, so
 * getAmount, getItemName, equals and hashCode afterwards reflect the last draw.
 */
package net.galrevik.serverapi.utils.common.reward.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.xversions.XMaterial;

public class CoinsReward extends Reward {

    // Texts are decoded once when the class is loaded
    private static final String RANDOM_NAME = decryptDes("", "");
    private static final String NAME_SUFFIX = xorDecode("", "");
    private static final String RANDOM_NOTIFY_MESSAGE = decryptWithFullDigestKey("", "");
    private static final String NOTIFY_PREFIX = decryptDes("", "");
    private static final String NOTIFY_SUFFIX = xorDecode("", "");
    private static final String RANDOM_BROADCAST_MESSAGE = decryptDes("", "");
    private static final String BROADCAST_PREFIX = decryptDes("", "");
    private static final String BROADCAST_SUFFIX = decryptDes("", "");
    private static final String ITEM_NAME_SUFFIX = decryptDes("", "");
    private static final String TO_STRING_PREFIX = decryptDes("", "");
    private static final String TO_STRING_RANDOM_LABEL = decryptWithFullDigestKey("", "");
    private static final String TO_STRING_SUFFIX = decryptDes("", "");

    @Override
    public XMaterial getXMaterialName() {
        // The tiers are below 75 for a nugget, 75 to 1999 for an ingot (reached through either the
        // next line or the final return), and 2000 or more for a block. For example, 74 gives a
        // nugget, 499 and 500 give an ingot, and 2000 gives a block. Negative amounts give a
        // nugget.
        if(amount < 75) return XMaterial.GOLD_NUGGET;
        if(amount >= 500 && amount < 2000) return XMaterial.GOLD_INGOT;
        if(amount >= 2000) return XMaterial.GOLD_BLOCK;
        return XMaterial.GOLD_INGOT;
    }

    @Override
    public boolean canReceiveReward(APIPlayer apiPlayer) {
        return true;
    }

    private int amount;
    /**
     * When set, the name, notify and broadcast getters return fixed texts that carry no amount,
     * and give draws a new amount.
     */
    private boolean random;

    public CoinsReward(int amount) {
        this.amount = amount;
        this.random = false;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public CoinsReward setRandom(boolean random) {
        this.random = random;
        return this;
    }

    @Override
    public String getName() {
        return random ? RANDOM_NAME : amount+NAME_SUFFIX;
    }

    @Override
    public int getItemAmount() {
        return 0x1;
    }

    @Override
    public String getItemName() {
        return amount+ ITEM_NAME_SUFFIX;
    }

    @Override
    public List<String> getItemLore() {
        return new ArrayList<>();
    }

    @Override
    public void give(APIPlayer player) {
        if(random) {
            // The drawn value is stored in amount before it is paid, so it stays visible through
            // getAmount until the next give.
            amount = MathUtils.randomInt(1500,10000);
        }
        player.addCoins(amount);
    }

    @Override
    public String getNotifyMessage() {
        return random ? RANDOM_NOTIFY_MESSAGE : NOTIFY_PREFIX+amount+NOTIFY_SUFFIX;
    }

    @Override
    public String getBroadcastMessage() {
        return random ? RANDOM_BROADCAST_MESSAGE : BROADCAST_PREFIX+amount+BROADCAST_SUFFIX;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isRandom() {
        return random;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoinsReward)) return false;
        final CoinsReward other = (CoinsReward) o;
        // The canEqual call lets a subclass that overrides canEqual refuse equality, which keeps
        // equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.getAmount() != other.getAmount()) return false;
        if (this.isRandom() != other.isRandom()) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof CoinsReward;
    }

    @Override
    public int hashCode() {
        // Example: amount 100 and not random gives 1*59+100=159, then 159*59+97=9478. With random
        // set, the result is 9460.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getAmount();
        result = result * PRIME + (this.isRandom() ? 79 : 97);
        return result;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX+this.getAmount()+TO_STRING_RANDOM_LABEL+this.isRandom()+TO_STRING_SUFFIX;
    }

    private static String xorDecode(String encoded, String key) {
        // The text is Base64-decoded to UTF-8 first. Each char is then XORed with the key char at
        // its index modulo the key length, so the key repeats: with a 2-char key, index 2 uses key
        // char 0.
        final byte[] decodedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        encoded = new String(decodedBytes, StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            decoded.append((char) (c ^ key.toCharArray()[keyIndex % key.length()]));
            keyIndex++;
        }
        return decoded.toString();
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The key bytes are the digest of the key string cut to 8 bytes, which is the key
            // length a DES key spec takes. The cipher uses the provider default mode and padding
            // for "DES".
            final SecretKeySpec decryptKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKey);
            return new String(decryptCipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so a static text
            // field holds null and string concatenation renders it as "null".
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithFullDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest output becomes the key, with no truncation.
            final SecretKeySpec decryptKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher decryptCipher = Cipher.getInstance("");
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKey);
            return new String(decryptCipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
