/*
 * Builds invite records for a Discord module and supplies value-style equality, hashing and text
 * for the manager that holds that module. Every call outside the class goes through a cached call
 * site: a helper takes the shared bootstrap handle, asks bootstrap to turn an encoded spec into a
 * method or field handle, stores the result in one Linkage cell, and invokes it. The static
 * initializer must run in a fixed order. The integer table comes first, then the decrypted
 * strings, then the call specs copied from those strings, because each later step indexes the
 * earlier arrays. getInviteByName picks a name source by whether a JDA instance and a guild name
 * exist, then fills fixed defaults.
 */
package net.galrevik.modules.discord.manager;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.utils.DiscordSettings;

public class InviteManager {
    /**
     * Holds 27 decrypted strings. Slots 0 to 2 feed getInviteByName, slots 3 and 4 feed toString,
     * slot 5 is the separator bootstrap splits specs on, and slots 6 to 26 are copied into
     * callSpecs.
     */
    private static String[] decodedStrings;
    /**
     * Holds 21 encoded call specs, indexed by the number bootstrap parses from its name argument;
     * initCallSpecs fills each slot exactly once.
     */
    private static String[] callSpecs;
    /**
     * The module this manager belongs to; equals, hashCode and toString all read it through call
     * sites rather than directly.
     */
    public final DiscordModule discordModule;

    /**
     * Field types for getter and setter specs, chosen by the index in a spec's third part; only
     * slot 0 is set, to DiscordModule.
     */
    private static Class[] classRefs;
    /**
     * Small integers used as array indices, sizes and literals throughout the class; most code
     * reads them from here instead of writing the number inline.
     */
    private static int[] constants;

    static {
        // The order matters: both later steps index through constants, and initCallSpecs copies
        // from decodedStrings, so swapping any two of these calls would read null or unset slots.
        initConstants();
        initStrings();
        initCallSpecs();
    }

    /**
     * Fills the 30-slot table. Entry k is not k in general; for example constants[5] is 3 and
     * constants[7] is 5, so each lookup has to be traced through this table.
     */
    private static void initConstants() {
        constants = new int[30];
        constants[0] = 0;
        // The lengths of one-, two- and three-space literals give 1, 2 and 3 for slots 1, 2 and 5.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 59;
        constants[4] = 43;
        constants[5] = "   ".length();
        // Java applies + before ^, so this is 156 ^ 152, which is 4; bootstrap compares against it
        // to pick a static getter.
        constants[6] = 53 + 130 - 173 + 146 ^ 15 + 151 - 77 + 63;
        constants[7] = 5;
        constants[8] = 21;
        constants[9] = 12;
        constants[10] = 6;
        constants[11] = 7;
        constants[12] = 16;
        constants[13] = 8;
        constants[14] = 20;
        constants[15] = 9;
        constants[16] = 10;
        constants[17] = 11;
        constants[18] = 14;
        constants[19] = 13;
        constants[20] = 18;
        constants[21] = 15;
        constants[22] = 17;
        constants[23] = 19;
        constants[24] = 22;
        constants[25] = 23;
        constants[26] = 24;
        constants[27] = 25;
        constants[28] = 26;
        constants[29] = 27;
    }

    // Resolves the call site whose encoded spec is stored at index s of callSpecs.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any failure while parsing the spec, loading the class or finding the member is printed,
        // and null is returned instead of a call site; Linkage.site then rejects the null with
        // ClassCastException.
        try {
            // A spec splits on the separator string in decodedStrings slot 5 into owner class
            // name, member name, descriptor or type index, and a kind marker.
            final String[] split = net.galrevik.modules.discord.manager.InviteManager.callSpecs[Integer.parseInt(s)].split(net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[7]]);
            // The owner class is loaded by name through Class.forName from this class's context.
            final Class<?> classIn = Class.forName(split[net.galrevik.modules.discord.manager.InviteManager.constants[0]]);
            final String name = split[net.galrevik.modules.discord.manager.InviteManager.constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part matters, not its characters; that length selects
            // the lookup kind.
            final int length = split[net.galrevik.modules.discord.manager.InviteManager.constants[5]].length();
            // A length of 0 to 2 means a method, and the third part is then a JVM method
            // descriptor resolved with this class's loader.
            if (length <= net.galrevik.modules.discord.manager.InviteManager.constants[2]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[net.galrevik.modules.discord.manager.InviteManager.constants[2]], InviteManager.class.getClassLoader());
                // Length 2 gives a virtual method, so the receiver becomes the first argument of
                // the handle. Lengths 0 and 1 give a static method.
                if (length == net.galrevik.modules.discord.manager.InviteManager.constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, fromMethodDescriptorString);
                }
            } else {
                // Lengths above 2 mean a field. The third part is then a decimal index into
                // classRefs, for example "0" for DiscordModule, and not a descriptor.
                final Class typeLookup = net.galrevik.modules.discord.manager.InviteManager.classRefs[Integer.parseInt(split[net.galrevik.modules.discord.manager.InviteManager.constants[2]])];
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter.
                if (length == net.galrevik.modules.discord.manager.InviteManager.constants[5]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == net.galrevik.modules.discord.manager.InviteManager.constants[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == net.galrevik.modules.discord.manager.InviteManager.constants[7]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target for good, which is what lets each Linkage cell
            // cache the site once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // The exception is printed and swallowed here, so the caller only sees a later cast or
            // type error and not this cause.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Must run after initStrings, since every spec is taken from a decoded string.
     */
    private static void initCallSpecs() {
        // constants[8] is 21, and the assignments below cover indices 0 to 20 once each, using
        // decodedStrings slots 6 to 26 in shuffled order.
        callSpecs = new String[net.galrevik.modules.discord.manager.InviteManager.constants[8]];
        // For example, constants[9] is 12 and constants[10] is 6, so this line sets callSpecs[12]
        // to decodedStrings[6].
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[9]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[10]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[11]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[11]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[12]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[13]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[14]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[15]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[5]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[16]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[13]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[17]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[18]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[9]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[2]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[19]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[20]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[18]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[16]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[21]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[6]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[12]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[19]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[22]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[17]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[20]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[0]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[23]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[23]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[14]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[1]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[8]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[22]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[24]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[10]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[25]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[21]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[26]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[7]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[27]];
        net.galrevik.modules.discord.manager.InviteManager.callSpecs[net.galrevik.modules.discord.manager.InviteManager.constants[15]] = net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[28]];
        // classRefs has a single slot because constants[1] is 1; a field spec naming any index
        // other than 0 would fail in bootstrap.
        InviteManager.classRefs = new Class[net.galrevik.modules.discord.manager.InviteManager.constants[1]];
        net.galrevik.modules.discord.manager.InviteManager.classRefs[net.galrevik.modules.discord.manager.InviteManager.constants[0]] = DiscordModule.class;
    }

    /**
     * Decrypts every string with one of three routines. Each call receives its own literal pair,
     * so changing a routine affects only the slots that use it.
     */
    private static void initStrings() {
        // constants[29] is 27, and the indices written below cover slots 0 to 26 exactly once.
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings = new String[net.galrevik.modules.discord.manager.InviteManager.constants[29]];
        // Slot 0 becomes the default invite name that getInviteByName uses when no JDA instance is
        // found.
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[0]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[1]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[2]] = decryptDes("", "");
        // constants[5] is 3, so slot 3 is the toString prefix.
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[5]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[6]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[7]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[10]] = decryptDes("", "");
        // constants[11] is 7, so slot 7 is decoded by the XOR routine instead of a block cipher.
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[11]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[13]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[15]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[16]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[17]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[9]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[19]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[18]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[21]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[12]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[22]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[20]] = decryptDes("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[23]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[14]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[8]] = decryptXor("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[24]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[25]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[26]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[27]] = decryptCipher("", "");
        net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[28]] = decryptCipher("", "");
    }

    /**
     * Stores the module reference and nothing else; the static initializer has already run by the
     * time any instance exists.
     */
    public InviteManager(final DiscordModule discordModule) {
        this.discordModule = discordModule;
    }

    /**
     * Base64-decodes the text and decrypts it with DES. The key is a digest of the UTF-8 key
     * string truncated to constants[13], which is 8 bytes, the DES key length. Any failure is
     * printed and gives null, so the matching decodedStrings slot stays null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest to 8 bytes, and would pad with zeros if the digest
            // were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), net.galrevik.modules.discord.manager.InviteManager.constants[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(net.galrevik.modules.discord.manager.InviteManager.constants[2], keySpec);
            // Decrypted bytes are read as UTF-8, so the encrypted plaintext must have been UTF-8
            // too.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a new Invite. The name comes from the guild when a JDA instance exists and
     * the guild name is non-null, from the settings when JDA exists but the guild name is null,
     * and from decodedStrings slot 0 when there is no JDA. Uses, age and use count are then set to
     * 0, the title and description to slots 1 and 2, and the aliases to an empty array.
     */
    public Invite getInviteByName(final String name) {
        final Invite invite = new Invite();
        // A null JDA skips both the guild and the settings lookups, so neither is reached before
        // the Discord connection exists.
        if (jdaOf(currentModule()) != null) {
            // The guild is taken from a module found by a different call site than the one used
            // for the JDA check just above.
            Guild guild = guildOf(defaultModule());
            // Two call sites read the guild's name, one for this null test and one for the value,
            // so the name is fetched twice.
            if (guildNameOrNull(guild) != null) {
                setGuildName(invite, guildName(guild));
            } else {
                // The fallback name comes from the settings object of the module returned by
                // fallbackModule.
                setSettingsName(invite, settingsName(settingsOf(fallbackModule())));
            }
        } else {
            // Default name for when no JDA instance is available.
            setDefaultName(invite, net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[0]]);
        }
        // constants[0] is 0, so max uses, max age and use count all start at zero.
        setMaxUses(invite, net.galrevik.modules.discord.manager.InviteManager.constants[0]);
        setMaxAge(invite, net.galrevik.modules.discord.manager.InviteManager.constants[0]);
        setInviteTitle(invite, net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[1]]);
        setInviteDescription(invite, net.galrevik.modules.discord.manager.InviteManager.decodedStrings[net.galrevik.modules.discord.manager.InviteManager.constants[2]]);
        setUseCount(invite, net.galrevik.modules.discord.manager.InviteManager.constants[0]);
        // A zero-length String array, so the aliases are empty rather than null.
        setAliases(invite, new String[net.galrevik.modules.discord.manager.InviteManager.constants[0]]);
        return invite;
    }

    /**
     * Same decode path as decryptDes, but the whole digest is used as the key, with no truncation,
     * and the key and cipher algorithm names are given inline. Errors are printed and give null.
     */
    private static String decryptCipher(String encoded, final String s) {
        try {
            // The key length equals the digest length, so the digest and cipher named here have to
            // match in size.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(net.galrevik.modules.discord.manager.InviteManager.constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the text, reads it as UTF-8, and XORs each character with the key characters
     * in turn, repeating the key as needed. With key "ab", characters 0, 1 and 2 are XORed with
     * 'a', 'b' and 'a'. Unlike the cipher routines, this one does not catch exceptions.
     */
    private static String decryptXor(String encoded, final String s) {
        // XOR works on decoded chars, not bytes, so the result depends on the UTF-8 reading of the
        // decoded bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = net.galrevik.modules.discord.manager.InviteManager.constants[0];
        final char[] charArray2;
        // The loop counter i and the key position n both start at 0 and rise together, so n % key
        // length cycles through the key.
        final int length = (charArray2 = encoded.toCharArray()).length;
        int i = net.galrevik.modules.discord.manager.InviteManager.constants[0];
        while (i < length) {
            // The XOR of two chars is an int, so the cast back to char is needed before appending.
            sb.append((char) (charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Reads the module through the cell 5 call site and does not touch the field directly.
     */
    public DiscordModule getDiscordModule() {
        return moduleOf(this);
    }

    @Override
    public String toString() {
        // Concatenates the prefix in slot 3, the module and the suffix in slot 4 in a
        // StringBuilder, each append done through its own call site (cells 9, 8 and 7, and 6 for
        // the final toString).
        return builderToString(appendText(appendObject(appendLiteral(new StringBuilder(), decodedStrings[constants[5]]), moduleForToString(this)), decodedStrings[constants[6]]));
    }

    @Override
    public int hashCode() {
        // With PRIME = 59 and a start of 1, the result is 59 + 43 = 102 for a null module, or 59
        // plus the module's hash otherwise.
        final int PRIME = constants[3];
        int result = constants[1];
        final Object module = moduleForHash(this);
        // 43 stands in for the hash of a null module, so two managers with null modules hash
        // alike.
        result = result * PRIME + ((module == null) ? constants[4] : hashOf(module));
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            // constants[1] is 1, so this returns true; the other branches use constants[0], which
            // is 0, for false.
            return constants[1] != 0;
        }
        if (!(o instanceof InviteManager)) {
            return constants[0] != 0;
        }
        final InviteManager inviteManager = (InviteManager)o;
        // The other object's canEqual is asked too, so a subclass that narrows canEqual keeps
        // equals symmetric.
        if (!otherCanEqual(inviteManager, this)) {
            return constants[0] != 0;
        }
        final DiscordModule thisModule = thisModule(this);
        final DiscordModule otherModule = otherModule(inviteManager);
        // The labeled block covers both cases that count as equal, both modules null or equals
        // true; falling out of it returns false.
        Label_0013: {
            if (thisModule == null) {
                if (otherModule == null) {
                    break Label_0013;
                }
            }
            else if (objectsEqual(thisModule, otherModule)) {
                break Label_0013;
            }
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    /**
     * Any InviteManager, subclasses included, passes this check unless a subclass overrides it.
     */
    public boolean canEqual(final Object o) {
        return o instanceof InviteManager;
    }

    /**
     * Links cell 0 once as a (InviteManager, Object) to boolean call site, then invokes it with
     * the other manager and this one as arguments. Every helper below follows this same pattern
     * with its own cell and type.
     */
    private static boolean otherCanEqual(final InviteManager inviteManager, final Object o) {
        // A null cell means no link has been tried yet; once a site or an error is stored, later
        // calls skip linking.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Lets the bootstrap handle build the call site and checks that its type matches
                // equalsType before caching it.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            } catch (LinkageError linkageError) {

                // A failed link is cached as its error, so every later call rethrows that same
                // error without trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact static types, including the boolean cast, to match the
            // site's type, or it throws WrongMethodTypeException.
            return (boolean)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager, o);
        } catch (Throwable t) {

            // Rethrows any Throwable from the target unchanged, checked ones included, without
            // wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5, type (InviteManager) to DiscordModule; used by getDiscordModule.
     */
    private static DiscordModule moduleOf(final InviteManager inviteManager) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleGetterType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 2, same type as cell 5; equals uses it for this manager's module.
     */
    private static DiscordModule thisModule(final InviteManager inviteManager) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleGetterType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 3, same type as cell 2; equals uses it for the other manager's module.
     */
    private static DiscordModule otherModule(final InviteManager inviteManager) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleGetterType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4, type (Object, Object) to boolean; equals calls it only when this module is non-null,
     * so its first argument is never null there.
     */
    private static boolean objectsEqual(final Object o, final Object o2) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectEqualsType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite) linkage.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6, type (StringBuilder) to String; ends the toString chain.
     */
    private static String builderToString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7, type (StringBuilder, String) to StringBuilder; appends the toString suffix.
     */
    private static StringBuilder appendText(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9 has the same type as cell 7 but a separate cache; it appends the toString prefix.
     */
    private static StringBuilder appendLiteral(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8, type (StringBuilder, Object) to StringBuilder; appends the module between the prefix
     * and the suffix.
     */
    private static StringBuilder appendObject(final StringBuilder sb, final Object o) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10, type (InviteManager) to DiscordModule; supplies the module shown by toString.
     */
    private static DiscordModule moduleForToString(final InviteManager inviteManager) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleGetterType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11, type (DiscordModule) to JDA; a null result sends getInviteByName to the
     * default-name branch.
     */
    private static JDA jdaOf(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jdaType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (JDA)((CallSite) linkage.get()).getTarget().invokeExact(discordModule);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16, type (Invite, String) to void; stores the guild-derived name.
     */
    private static void setGuildName(final Invite invite, final String s) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15, type (Guild) to String; only its null test is used.
     */
    private static String guildNameOrNull(final Guild guild) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guildNameType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(guild);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22, a string setter used only when no JDA instance exists.
     */
    private static void setDefaultName(final Invite invite, final String s) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21 takes no arguments and returns a DiscordModule, used to reach the settings fallback.
     */
    private static DiscordModule fallbackModule() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgModuleType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18, a string setter used on the settings branch.
     */
    private static void setSettingsName(final Invite invite, final String s) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19, type (DiscordSettings) to String; gives the fallback name.
     */
    private static String settingsName(final DiscordSettings discordSettings) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsNameType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(discordSettings);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20, type (DiscordModule) to DiscordSettings.
     */
    private static DiscordSettings settingsOf(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (DiscordSettings)((CallSite) linkage.get()).getTarget().invokeExact(discordModule);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14 takes no arguments and returns the module whose guild is read.
     */
    private static DiscordModule defaultModule() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgModuleType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13, type (DiscordModule) to Guild.
     */
    private static Guild guildOf(final DiscordModule discordModule) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guildType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite) linkage.get()).getTarget().invokeExact(discordModule);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12 takes no arguments and returns the module whose JDA instance decides the branch.
     */
    private static DiscordModule currentModule() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgModuleType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17 has the same type as cell 15; it returns the name that is actually stored.
     */
    private static String guildName(final Guild guild) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guildNameType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(guild);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27, type (Invite, int) to void; stores the use count.
     */
    private static void setUseCount(final Invite invite, final int n) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setIntType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, n);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23, an int setter for the maximum number of uses.
     */
    private static void setMaxUses(final Invite invite, final int n) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setIntType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, n);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24, an int setter for the maximum age.
     */
    private static void setMaxAge(final Invite invite, final int n) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setIntType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, n);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25, a string setter for the title.
     */
    private static void setInviteTitle(final Invite invite, final String s) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26, a string setter for the description.
     */
    private static void setInviteDescription(final Invite invite, final String s) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, s);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28, type (Invite, String[]) to void; stores the alias array as passed.
     */
    private static void setAliases(final Invite invite, final String[] array) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setArrayType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(invite, array);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29, type (InviteManager) to DiscordModule; supplies the module hashed by hashCode.
     */
    private static DiscordModule moduleForHash(final InviteManager inviteManager) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleGetterType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite) linkage.get()).getTarget().invokeExact(inviteManager);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30, type (Object) to int; reached only for a non-null module.
     */
    private static int hashOf(final Object o) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (int)((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {

            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to the static bootstrap method rather than a call site; every other
     * helper depends on it, so a failure here is cached and rethrown by all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The looked-up handle must have bootstrapType's shape of (Lookup, String,
                // MethodType) to CallSite, matching bootstrap's parameters.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InviteManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {

                // Reflection failures are turned into the matching LinkageError so that one cached
                // error type covers every failure.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {

                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // Throws the cached error if the lookup failed, or returns the MethodHandle otherwise.
        return (MethodHandle) linkage.get();
    }

    /**
     * The standard bootstrap signature, which is also the order in which Linkage.site passes
     * lookup, name and type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * This and the other type builders below give the exact types invokeExact expects in their
     * helpers; changing one without the matching cast breaks that call.
     */
    private static MethodType equalsType() {
        Class<?>[] array = { InviteManager.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Shared by cells 2, 3, 5, 10 and 29.
     */
    private static MethodType moduleGetterType() {
        Class<?>[] array = { InviteManager.class };
        return MethodType.methodType(DiscordModule.class, array);
    }

    private static MethodType jdaType() {
        Class<?>[] array = { DiscordModule.class };
        return MethodType.methodType(JDA.class, array);
    }

    private static MethodType guildType() {
        Class<?>[] array = { DiscordModule.class };
        return MethodType.methodType(Guild.class, array);
    }

    private static MethodType settingsType() {
        Class<?>[] array = { DiscordModule.class };
        return MethodType.methodType(DiscordSettings.class, array);
    }

    /**
     * A zero-argument type, used by the three helpers that take no receiver, so those sites
     * resolve to static members.
     */
    private static MethodType noArgModuleType() {
        Class<?>[] array = {  };
        return MethodType.methodType(DiscordModule.class, array);
    }

    private static MethodType guildNameType() {
        Class<?>[] array = { Guild.class };
        return MethodType.methodType(String.class, array);
    }

    private static MethodType settingsNameType() {
        Class<?>[] array = { DiscordSettings.class };
        return MethodType.methodType(String.class, array);
    }

    /**
     * Shared by every string setter on Invite.
     */
    private static MethodType setStringType() {
        Class<?>[] array = { Invite.class, String.class };
        return MethodType.methodType(Void.TYPE, array);
    }

    private static MethodType setIntType() {
        Class<?>[] array = { Invite.class, Integer.TYPE };
        return MethodType.methodType(Void.TYPE, array);
    }

    private static MethodType setArrayType() {
        Class<?>[] array = { Invite.class, String[].class };
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Shared by cells 7 and 9.
     */
    private static MethodType appendStringType() {
        Class<?>[] array = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, array);
    }

    private static MethodType appendObjectType() {
        Class<?>[] array = { StringBuilder.class, Object.class };
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Used by objectsEqual for comparing two modules.
     */
    private static MethodType objectEqualsType() {
        Class<?>[] array = { Object.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, array);
    }

    private static MethodType toStringType() {
        Class<?>[] array = { StringBuilder.class };
        return MethodType.methodType(String.class, array);
    }

    private static MethodType hashType() {
        Class<?>[] array = { Object.class };
        return MethodType.methodType(Integer.TYPE, array);
    }

    // Lazily linked call sites and handles, one cell per site; a failed link is cached as its error.
    private static final class Linkage {
        /**
         * 31 cells, indices 0 to 30, one per helper above; reusing an index would make two helpers
         * share one cached site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);
        /**
         * Either a CallSite or, for cell 1, the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get rethrows it on every use.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill the cell, and reading the cell back makes
         * a losing thread use the winner's entry, so concurrent first calls agree.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return cells.get(n);
        }

        /**
         * A cached error takes precedence over the value and is rethrown each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks the result before it is
         * cached.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A null from a failed bootstrap also fails this test, so it surfaces here as
                // ClassCastException wrapped in BootstrapMethodError.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the expected MethodType. A site whose target type differs is
                // rejected, because the helper's invokeExact would fail on it.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[constants[2]])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls a bootstrap that needs at least two parameters, the first of them a Lookup, and
         * converts the result to the class given in array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Checks the handle's shape before calling it, so a handle with the wrong first
                // parameter fails as BootstrapMethodError.
                if (methodHandle.type().parameterCount() < constants[2] || methodHandle.type().parameterType(constants[0]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // identity.invoke adapts the result to the requested class, throwing if it is not
                // of that type.
                final MethodHandle identity = MethodHandles.identity((Class<?>)array[constants[2]]);
                return identity.invoke(invokeWithArguments);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflection exception to the LinkageError that direct linking would raise, and
         * returns a LinkageError cause as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is returned as it is, without being wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced below for the three specific
            // exception kinds.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the deepest known cause, the original exception when it has none, so the
            // printed trace shows the real failure.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Unchecked cast of T lets a checked Throwable be thrown without being declared. The
         * RuntimeException return type only lets callers write throw in front; nothing is ever
         * returned.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // At run time the cast is erased, so t is thrown as it is, with its original type and
            // stack.
            throw (T) t;
        }
    }
}
