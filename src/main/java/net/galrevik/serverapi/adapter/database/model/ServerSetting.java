/*
 * Wraps one named server setting stored as a BSON Document and exposes typed reads and writes on
 * it. readFromDocument takes the name from one field, drops another field and keeps the passed
 * document itself as the backing data; createDocument writes the name back into that same
 * document. getString with a default also saves the whole model through the server-setting adapter
 * when the key is absent. The field keys come from a static table that the class initializer fills
 * before any instance method can run.
 */
package net.galrevik.serverapi.adapter.database.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

public class ServerSetting extends DocumentCommon<Document> {

    /**
     * Null until readFromDocument, setData or append sets it; every getter and createDocument
     * dereferences it directly and so throws NullPointerException while it is still null.
     */
    private Document data;
    private String name;

    @Override
    public ServerSetting readFromDocument(Document document) {
        // The name is read before the field at lookupStrings[2] is removed, and the removal
        // changes the caller's document, which then becomes this model's data without being
        // copied.
        name = document.getString(lookupStrings[1]);
        document.remove(lookupStrings[2]);
        this.data = document;
        return this;
    }

    @Override
    public Document createDocument() {
        // Document.append returns the receiver, so this adds the name into data itself and hands
        // back that same object rather than a new document.
        return data.append(lookupStrings[3], name);
    }

    public Document getData() {
        return data;
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public Boolean getBoolean(String key) {
        return data.getBoolean(key);
    }

    public void setData(Document data) {
        this.data = data;
    }

    /**
     * A key that is present but mapped to null returns null here, not def, because containsKey is
     * the only test.
     */
    public String getString(String key, String def) {
        if(data.containsKey(key)) {
           return data.getString(key);
        } else {
            // store the default and persist it so the setting exists from now on
            data.append(key, def);
            // The save runs while this call is still in progress, so every first read of a missing
            // key costs one adapter update matched on lookupStrings[0] and the current name.
            Core.getCore().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(lookupStrings[0], name), this, true);
        }
        return def;
    }

    public Integer getInteger(String key) {
        return CastUtils.getInteger(key, data);
    }

    public Long getLong(String key) {
        return CastUtils.getLong(key, data);
    }

    public Document getSubDocument(String key) {
        return CastUtils.getSubDocument(key, data);
    }

    public List<Document> getSubDocumentList(String key) {
        return CastUtils.getSubDocumentList(key, data);
    }

    public <T> List<T> getList(String key, Class<T> clazz) {
        return data.getList(key, clazz);
    }

    public void append(String key, Object object) {
        // This is the only method that creates the backing document on demand, so it works on a
        // fresh instance before any data is loaded.
        if(data == null) {
            data = new Document();
        }
        data.append(key, object);
    }

    public <T> T get(String key, Class<T> clazz) {
        return data.get(key, clazz);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    private static String[] lookupStrings;
    private static int[] lookupInts;
    
    static {
        // The ints must come first, because the string table's size and every decoder's key index
        // and cipher mode are read from lookupInts.
        initLookupInts();
        initLookupStrings();
    }
    /**
     * The key is the digest of the second argument's UTF-8 bytes, and the first argument is Base64
     * text. Any failure is printed and turned into null, so a table entry can end up null.
     */
    private static String decryptAesWithDigestKey(String string,String string2) {
        try {
            SecretKeySpec sRet = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(string2.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher c = Cipher.getInstance("");
            c.init(lookupInts[2], sRet);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch(Exception sysException) {
            sysException.printStackTrace();
            return null;
        }
    }
    /**
     * After Base64 decoding, each char is XORed with the key char at index lookupInts[0] plus its
     * position, modulo the key length. A key with no chars makes that modulo throw
     * ArithmeticException as soon as there is a char to decode.
     */
    private static String decodeXorBase64(String string,String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] key = string2.toCharArray();
        int keyIndex = lookupInts[0];
        for (char character : string.toCharArray()) {
            stringBuilder.append((char) (character ^ key[keyIndex % key.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }
    /**
     * Arrays.copyOf cuts the digest down, or pads it with zero bytes, to lookupInts[5] bytes
     * before that array becomes the DES key.
     */
    private static String decryptDesWithDigestKey(String string,String string2) {
        try {
            SecretKeySpec sRet = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest
                            .getInstance(
                                    "")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)),
                            lookupInts[5]),
                    "DES");
            Cipher c = Cipher.getInstance("DES");
            c.init(lookupInts[2], sRet);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch(Exception sysException) {
            sysException.printStackTrace();
            return null;
        }
    }
    private static void initLookupInts() {
        lookupInts = new int[6];
        int zero = (0xB1^0x8D)&~(0x72^0x4E);
        lookupInts[0] = zero;
        int one = 0x01;
        lookupInts[1] = one;
        int two = 0x0001<<0x0001;
        lookupInts[2] = two;
        int three = two+(0xFFFF/0xFFFF);
        lookupInts[3] = three;
        int four = (0xBD^0xB9)^(0x16^0x2C)&~(0x1C^0x26);
        lookupInts[4] = four;
        int eight = (0xF4^0xB9)^(0xE6^0xA3);
        lookupInts[5] = eight;
    }
    private static void initLookupStrings() {
        // The array length comes from lookupInts[4], and indices 0 to 3 are assigned, each by one
        // of the three decoders.
        lookupStrings = new String[lookupInts[4]];
        lookupStrings[0] = decodeXorBase64("","");
        lookupStrings[1] = decryptAesWithDigestKey("","");
        lookupStrings[2] = decodeXorBase64("","");
        lookupStrings[3] = decryptDesWithDigestKey("","");
    }
}
