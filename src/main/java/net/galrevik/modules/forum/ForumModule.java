/*
 * The module links game servers to a forum. At load it reads its own settings, and when enabled it
 * builds a forum API client; under BUNGEECORD it also registers a command and an event listener. A
 * static initializer fills four tables once, in a fixed order: an integer index table, a string
 * table decoded by XOR or DES decryption, then a method-name table and a class table built from
 * those strings. Setting keys are read from the string table, and bootstrap turns method-name
 * entries into constant call sites. The static instance field points at the module from load until
 * unload.
 */
package net.galrevik.modules.forum;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.modules.forum.api.NamelessAPI;
import net.galrevik.modules.forum.api.NamelessApiBuilder;
import net.galrevik.modules.forum.api.NamelessUser;
import net.galrevik.modules.forum.proxied.commands.ForumCommand;
import net.galrevik.modules.forum.proxied.listeners.ProxiedEventHandler;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

public class ForumModule extends Module {

    /**
     * Has 29 slots, sized by intTable[7]=29, and each holds one of stringTable[7] to
     * stringTable[35]; only bootstrap reads it.
     */
    private static String[] methodNameTable;
    /**
     * Has 36 entries: slots 0 to 5 are setting lookup keys, slot 6 is the split pattern bootstrap
     * uses, and the rest feed methodNameTable; a slot is null where its decryption failed.
     */
    private static String[] stringTable;
    /**
     * Holds the field types for bootstrap field handles, indexed by the number in part two of a
     * method-name entry.
     */
    private static Class[] classTable;
    /**
     * Set at the start of load, before the active check, so it is non-null even for a disabled
     * module until unload clears it.
     */
    public static ForumModule instance;
    public boolean active;
    /**
     * Maps an index to the number actually used; indices 0 to 6 map to themselves and the rest are
     * permuted, e.g. intTable[7]=29 and intTable[8]=18.
     */
    private static int[] intTable;

    public NamelessAPI namelessAPI;

    static {
        // The order is required: the decoders and the string builder index intTable, and
        // initMemberTables reads stringTable, so a swapped call would throw NullPointerException.
        initIntTable();
        initStringTable();
        initMemberTables();
    }

    public ServerSetting getSettings() {
        // Each call performs a fresh lookup through the adapter chain, keyed by stringTable[4] and
        // stringTable[5]; load makes four such calls when the module is active.
        return CloudBasedCore.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[intTable[4]], stringTable[intTable[5]]));
    }

    /**
     * namelessAPI is assigned only when load finds the module active, so on a disabled module this
     * call throws NullPointerException.
     */
    public NamelessUser getUser(UUID uniqueId) throws Exception {
        return this.namelessAPI.getUser(uniqueId);
    }

    public static ForumModule getInstance() {
        return instance;
    }

    /**
     * Every exception, whether from getUser on an inactive module or from a failed lookup, is
     * printed and swallowed, so callers never see a failure.
     */
    public void updateName(UUID uniqueId, String name) {
        try {

            NamelessUser user = this.getUser(uniqueId);
            // Users the forum does not know are skipped rather than created.
            if(!user.exists()) {
                return;
            }
            user.setUsername(name);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void load() {
        instance = this;
        // When the flag is false, load returns before super.load, so no API client, command or
        // listener is set up.
        this.active = this.getSettings().getBoolean(stringTable[intTable[0]]);
        if (!this.active) return;

        // The SSL check flag and the two credential values come from settings keys stringTable[1],
        // stringTable[2] and stringTable[3].
        this.namelessAPI = NamelessApiBuilder.create().withVerifySsl(this.getSettings().getBoolean(stringTable[intTable[1]])).withCredentials(this.getSettings().getString(stringTable[intTable[2]]), this.getSettings().getString(stringTable[intTable[3]])).build();

        // Only BUNGEECORD gets the command and the proxied listener; every other environment falls
        // through with just the API client.
        switch (CloudBasedCore.getInstance().getEnvironment()) {
            case BUNGEECORD -> {
                this.addCommand(new ForumCommand());
                this.addListener(new ProxiedEventHandler());
            }

        }

        super.load();
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public void unload() {
        // The base unload runs while instance still points here, and instance is cleared
        // afterwards.
        super.unload();
        instance = null;
    }

    /**
     * Decodes the Base64 input to UTF-8 text, then XORs each char with the secret's chars, cycling
     * through the secret.
     */
    private static String decodeXor(String src, String secret) {
        src = new String(java.util.Base64.getDecoder().decode(src.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        char[] str_arr = src.toCharArray();
        StringBuilder cipher = new StringBuilder();
        char[] enc_arr = secret.toCharArray();
        // Starts at secret position intTable[0]=0; with a 3-char secret, the char at index 4 is
        // XORed with secret[4 % 3 = 1].
        int pos = intTable[0];
        for (char c : str_arr)
            cipher.append((char) (c ^ enc_arr[pos++ % enc_arr.length]));
        return String.valueOf(cipher);
    }

    /**
     * Hashes algKey, keeps part of the digest as a DES key, and decrypts the Base64-decoded input
     * into UTF-8 text.
     */
    private static String decryptDesKeyed(String enc, String algKey) {
        try {
            // A DES key is 8 bytes, so the digest is cut to its first intTable[11]=8 bytes;
            // Arrays.copyOf would zero-pad a shorter digest.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(algKey.getBytes(StandardCharsets.UTF_8)), intTable[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public NamelessAPI getNamelessAPI() {
        return namelessAPI;
    }

    private static void initIntTable() {
        intTable = new int[37];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 29;
        intTable[8] = 18;
        intTable[9] = 7;
        intTable[10] = 19;
        intTable[11] = 8;
        intTable[12] = 9;
        intTable[13] = 12;
        intTable[14] = 10;
        intTable[15] = 20;
        intTable[16] = 11;
        intTable[17] = 26;
        intTable[18] = 13;
        intTable[19] = 17;
        intTable[20] = 14;
        intTable[21] = 15;
        intTable[22] = 27;
        intTable[23] = 16;
        intTable[24] = 21;
        intTable[25] = 25;
        intTable[26] = 22;
        intTable[27] = 23;
        intTable[28] = 24;
        intTable[29] = 28;
        intTable[30] = 30;
        intTable[31] = 31;
        intTable[32] = 32;
        intTable[33] = 33;
        intTable[34] = 34;
        intTable[35] = 35;
        intTable[36] = 36;
    }

    private static void initStringTable() {
        // intTable[36]=36 gives slots 0 to 35, and each slot is assigned once below, so the order
        // of these lines does not matter, but intTable must already be filled.
        stringTable = new String[intTable[36]];
        stringTable[intTable[0]] = decryptDesDefault("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decryptDesDefault("", "");
        stringTable[intTable[3]] = decodeXor("", "");
        stringTable[intTable[4]] = decodeXor("", "");
        stringTable[intTable[5]] = decryptDesKeyed("", "");
        stringTable[intTable[6]] = decryptDesDefault("","");
        stringTable[intTable[9]] = decryptDesKeyed("","");
        stringTable[intTable[11]] = decryptDesKeyed("","");
        stringTable[intTable[12]] = decodeXor("", "");
        stringTable[intTable[14]] = decryptDesKeyed("","");
        stringTable[intTable[16]] = decryptDesKeyed("","");
        stringTable[intTable[13]] = decryptDesDefault("","");
        stringTable[intTable[18]] = decodeXor("","");
        stringTable[intTable[20]] = decodeXor("","");
        stringTable[intTable[21]] = decryptDesKeyed("","");
        stringTable[intTable[23]] = decodeXor("","");
        stringTable[intTable[19]] = decryptDesKeyed("","");
        stringTable[intTable[8]] = decodeXor("","");
        stringTable[intTable[10]] = decryptDesKeyed("","");
        stringTable[intTable[15]] = decryptDesDefault("","");
        stringTable[intTable[24]] = decryptDesKeyed("","");
        stringTable[intTable[26]] = decryptDesDefault("","");
        stringTable[intTable[27]] = decodeXor("","");
        stringTable[intTable[28]] = decodeXor("","");
        stringTable[intTable[25]] = decodeXor("","");
        stringTable[intTable[17]] = decodeXor("","");
        stringTable[intTable[22]] = decryptDesDefault("","");
        stringTable[intTable[29]] = decodeXor("","");
        stringTable[intTable[7]] = decodeXor("","");
        stringTable[intTable[30]] = decryptDesDefault("","");
        stringTable[intTable[31]] = decodeXor("","");
        stringTable[intTable[32]] = decryptDesDefault("","");
        stringTable[intTable[33]] = decodeXor("","");
        stringTable[intTable[34]] = decryptDesDefault("","");
        stringTable[intTable[35]] = decryptDesKeyed("","");

    }

    private static void initMemberTables() {

        // First mapping: intTable[8]=18 and intTable[9]=7, so methodNameTable[18] receives
        // stringTable[7]; all 29 slots are filled, each from a different string in slots 7 to 35.
        methodNameTable = new String[intTable[7]];
        methodNameTable[intTable[8]] = stringTable[intTable[9]];
        methodNameTable[intTable[10]] = stringTable[intTable[11]];
        methodNameTable[intTable[3]] = stringTable[intTable[12]];
        methodNameTable[intTable[13]] = stringTable[intTable[14]];
        methodNameTable[intTable[15]] = stringTable[intTable[16]];
        methodNameTable[intTable[17]] = stringTable[intTable[13]];
        methodNameTable[intTable[1]] = stringTable[intTable[18]];
        methodNameTable[intTable[19]] = stringTable[intTable[20]];
        methodNameTable[intTable[5]] = stringTable[intTable[21]];
        methodNameTable[intTable[22]] = stringTable[intTable[23]];
        methodNameTable[intTable[18]] = stringTable[intTable[19]];
        methodNameTable[intTable[24]] = stringTable[intTable[8]];
        methodNameTable[intTable[14]] = stringTable[intTable[10]];
        methodNameTable[intTable[2]] = stringTable[intTable[15]];
        methodNameTable[intTable[25]] = stringTable[intTable[24]];
        methodNameTable[intTable[4]] = stringTable[intTable[26]];
        methodNameTable[intTable[27]] = stringTable[intTable[27]];
        methodNameTable[intTable[6]] = stringTable[intTable[28]];
        methodNameTable[intTable[16]] = stringTable[intTable[25]];
        methodNameTable[intTable[0]] = stringTable[intTable[17]];
        methodNameTable[intTable[23]] = stringTable[intTable[22]];
        methodNameTable[intTable[21]] = stringTable[intTable[29]];
        methodNameTable[intTable[26]] = stringTable[intTable[7]];
        methodNameTable[intTable[12]] = stringTable[intTable[30]];
        methodNameTable[intTable[29]] = stringTable[intTable[31]];
        methodNameTable[intTable[20]] = stringTable[intTable[32]];
        methodNameTable[intTable[28]] = stringTable[intTable[33]];
        methodNameTable[intTable[9]] = stringTable[intTable[34]];
        methodNameTable[intTable[11]] = stringTable[intTable[35]];


        // Four slots: 0 holds ForumModule, 1 boolean, 2 NamelessAPI and 3 int[].
        classTable = new Class[intTable[4]];
        classTable[intTable[1]] = Boolean.TYPE;
        classTable[intTable[3]] = int[].class;
        classTable[intTable[2]] = net.galrevik.modules.forum.api.NamelessAPI.class;
        classTable[intTable[0]] = net.galrevik.modules.forum.ForumModule.class;
    }

    /**
     * Has the standard invokedynamic bootstrap signature; the call-site name is a decimal index
     * into methodNameTable, and the resolved member becomes that site's fixed target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // String.split takes a regular expression, so stringTable[6] acts as a pattern; the
            // parts are the owner class name, the member name, a descriptor or class index, and a
            // kind marker.
            String[] parts = methodNameTable[Integer.parseInt(index)].split(stringTable[intTable[6]]);
            Class<?> owner = Class.forName(parts[intTable[0]]);
            String name = parts[intTable[1]];
            MethodHandle handle;
            // the length of the fourth part selects the kind of member: 1 static method, 2 virtual method,
            // 3 getter, 4 static getter, 5 setter, otherwise static setter
            int kind = parts[intTable[3]].length();
            if (kind <= intTable[2]) {
                // The descriptor is resolved through this class's loader, so its types must be
                // visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intTable[2]], ForumModule.class.getClassLoader());
                if (kind == intTable[2]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    // Marker lengths 0 and 1 both reach findStatic.
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, part two is parsed as a decimal index, so "2" selects NamelessAPI.
                Class fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
                if (kind == intTable[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intTable[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intTable[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the handle permanently, so each call site is linked only
            // once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any lookup or parse failure is printed, and null is returned in place of a call
            // site.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Differs from decryptDesKeyed by using the whole digest as key material and taking its
     * algorithm names from its own literals; it also decrypts and returns null on any failure.
     */
    private static String decryptDesDefault(String enc, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }
}
