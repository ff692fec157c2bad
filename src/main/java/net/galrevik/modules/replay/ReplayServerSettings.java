/*
 * Holds replay server settings (an int save interval, a map name, a server name and a spectator
 * location) and passes them to a replay API provider when update runs. Nearly every read, write,
 * comparison, hash, string append and module lookup goes through a private static helper that
 * links a CallSite on first use and then calls its target with invokeExact. Linking calls
 * bootstrap, which splits a linkNames entry into owner class, member name, type and access marker.
 * The static block must first fill the constants index table, then decode strings, then build
 * linkNames from them. The nested Linkage class caches each linked site, or its LinkageError, in
 * one of 48 slots shared by all instances.
 */
package net.galrevik.modules.replay;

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

import org.bukkit.Location;

/**
 * Equality, hashing and toString each combine one int and three object values, all read through
 * call-site helpers rather than the fields directly.
 */
public class ReplayServerSettings {

    /**
     * Public fields, and also reachable through the getters and setters at the end of the class,
     * which go through linked call sites instead of plain field access; renaming a field breaks
     * any link entry that names it.
     */
    public int saveInterval;
    public String mapName;
    public String serverName;
    public Location spectatorLocation;

    /**
     * Index table read by nearly every method. Entry 1 holds 1 and entry 2 holds 0, which is how
     * equals builds true and false, so the table must be filled before any other static setup
     * runs.
     */
    private static int[] constants;
    /**
     * 29 decoded texts. Slots 0 to 4 are the toString literals, slot 5 is the separator that
     * bootstrap splits link entries on, and slots 6 to 28 are copied into linkNames.
     */
    private static String[] strings;
    /**
     * 23 link entries, indexed by the number bootstrap parses from a call-site name; each entry
     * holds owner class, member name, a descriptor or class index, and the access marker.
     */
    private static String[] linkNames;
    /**
     * Field types for getter and setter links: index 0 is int, 1 is Location and 2 is String,
     * chosen by the number in the third part of a field entry.
     */
    private static Class[] classes;

    static {
        // Order matters: initStrings and initLinkTable index through constants, and initLinkTable
        // copies from strings, so running them in another order would index into a null array.
        initConstants();
        initStrings();
        initLinkTable();
    }

    /**
     * Checks that the replay module is ready and returns without doing anything if it is not;
     * otherwise fetches a module again, gets its API provider and hands this object to that
     * provider.
     */
    public void update(){

        // Slot 26 call site with no arguments; its result is used only for the readiness check
        // below.
        ReplayModule module = findReplayModule();

        if(!isModuleReady(module))
            return;

        // This module comes from the slot 29 call site, not from the variable above, so the
        // checked instance and the one used for the provider come from separate lookups.
        var provider = apiProviderOf(loadReplayModule());
        applySettings(provider, this);
    }

    /**
     * Fills the 33-entry index table. Most entries are small distinct indexes used to reach slots
     * in other arrays; entry 0 holds -2, the save interval the constructor sets, entry 3 holds 59,
     * the hashCode multiplier, entry 4 holds 43, the hashCode term for a null value, and entry 14
     * holds 8, the DES key length.
     */
    private static void initConstants() {
        constants = new int[33];
        constants[0] = -2;
        constants[1] = 1;
        constants[2] = 0;
        constants[3] = 59;
        constants[4] = 43;
        constants[5] = 2;
        constants[6] = 3;
        constants[7] = 4;
        constants[8] = 5;
        constants[9] = 23;
        constants[10] = 14;
        constants[11] = 6;
        constants[12] = 20;
        constants[13] = 7;
        constants[14] = 8;
        constants[15] = 18;
        constants[16] = 9;
        constants[17] = 10;
        constants[18] = 11;
        constants[19] = 12;
        constants[20] = 19;
        constants[21] = 13;
        constants[22] = 15;
        constants[23] = 16;
        constants[24] = 22;
        constants[25] = 17;
        constants[26] = 21;
        constants[27] = 24;
        constants[28] = 25;
        constants[29] = 26;
        constants[30] = 27;
        constants[31] = 28;
        constants[32] = 29;
    }

    /**
     * Derives a DES key from the digest of the key text, then Base64-decodes the input and
     * decrypts it, reading the plaintext as UTF-8. Any exception is printed and null is returned,
     * so a failed decode leaves a null in its strings slot, and the failure shows up only later,
     * where that slot is used.
     */
    private static String decodeDes(String obj, String key) {
        try {
            // Arrays.copyOf keeps the first 8 digest bytes, because a DES key is 8 bytes long; a
            // shorter array would be padded with zeros.
            final SecretKeySpec secretKey =
                    new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in a fixed order: identity, then type, then the slot 12 call site given the other
     * object and this, then the int values, then the three object values. The first mismatch
     * returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            // constants[1] is 1, so this yields true; the returns below that use constants[2],
            // which is 0, yield false.
            return constants[1] != 0;
        }
        if (!(o instanceof ReplayServerSettings)) {
            return constants[2] != 0;
        }
        final ReplayServerSettings replayServerSettings = (ReplayServerSettings) o;
        // The other object comes first here, so the check is made from the other side; a subclass
        // that narrows canEqual can refuse equality whichever object equals is called on.
        if (!callCanEqual(replayServerSettings, this)) {
            return constants[2] != 0;
        }
        // The int from this (slot 13) is compared with the int from the other object (slot 14).
        // These are primitives, so there is no null case.
        if (invokeGetterForServerSettings0(this) != invokeGetterForServerSettings1(replayServerSettings)) {
            return constants[2] != 0;
        }
        final Object spectatorLocation = readThisSpectatorLocation(this);
        final Object spectatorLocation2 = readOtherSpectatorLocation(replayServerSettings);
        // The same null-safe pattern repeats for all three object values: both null counts as
        // equal and one null as unequal; otherwise the two-argument equality call site decides.
        if (spectatorLocation == null) {
            if (spectatorLocation2 != null) {
                return constants[2] != 0;
            }
        }
        else if (!valuesEqualLocation(spectatorLocation, spectatorLocation2)) {
            return constants[2] != 0;
        }
        // Map-name comparison, with the slot 18 and slot 19 readers and the slot 20 equality site.
        final Object mapName = readThisMapName(this);
        final Object mapName2 = readOtherMapName(replayServerSettings);
        if (mapName == null) {
            if (mapName2 != null) {
                return constants[2] != 0;
            }
        }
        else if (!valuesEqualMapName(mapName, mapName2)) {
            return constants[2] != 0;
        }
        // Server-name comparison, with the slot 21 and slot 22 readers and the slot 23 equality
        // site.
        final Object serverName = readThisServerName(this);
        final Object serverName2 = readOtherServerName(replayServerSettings);
        if (serverName == null) {
            if (serverName2 != null) {
                return constants[2] != 0;
            }
        }
        else if (!valuesEqualServerName(serverName, serverName2)) {
            return constants[2] != 0;
        }
        // Reached only when every field comparison above matched.
        return constants[1] != 0;
    }

    @Override
    public String toString() {
        // Evaluated from the innermost call outward: literal strings[0], the Location from slot
        // 43, strings[1], the String from slot 44, strings[2], the String from slot 45,
        // strings[3], the int from slot 46, strings[4], then the builder is turned into a String
        // through slot 33. Each append helper returns the builder, which is what lets the calls
        // nest.
        return builderToString(appendLiteralEnd(appendSaveInterval(appendLiteralAfterMap(appendMapName(appendLiteralAfterServer(appendServerName(appendLiteralAfterLocation(appendSpectatorLocation(appendLiteralStart(new StringBuilder(), strings[constants[2]]), invokeGetterForServerSettings15(this)), strings[constants[1]]), invokeGetterForServerSettings16(this)), strings[constants[5]]), invokeGetterForServerSettings17(this)), strings[constants[6]]), invokeGetterForServerSettings18(this)), strings[constants[7]]));
    }

    // Resolves a call site from the link table entry: owner class, member name,
    // descriptor or field type index, and a marker whose length selects the access kind.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // If resolving throws, the exception is printed and null is returned; Linkage.site then
        // rejects the null as not a CallSite and wraps that in a BootstrapMethodError, which the
        // calling helper caches for good.
        try {
            // The call-site name must be a decimal index into linkNames, or parseInt throws.
            // String.split treats the strings[5] separator as a regular expression.
            final String[] split = ReplayServerSettings.linkNames[Integer.parseInt(s)].split(strings[constants[8]]);
            // The one-argument Class.forName resolves with this class's defining loader, so the
            // owner class must be visible to it.
            final Class<?> forName = Class.forName(split[constants[2]]);
            final String s2 = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part picks the handle kind: 0 or 1 gives a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // anything longer a static setter. For example, a marker of length 3 skips the method
            // branch, takes classes[n] for the index n in the third part, and builds a field
            // getter.
            final int length = split[constants[6]].length();
            if (length <= constants[5]) {
                // For method kinds, the third part is a JVM method descriptor resolved against
                // this class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[5]], ReplayServerSettings.class.getClassLoader());
                if (length == constants[5]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For field kinds, the third part is an index into classes, so it must be 0, 1 or
                // 2.
                final Class<?> clazz = ReplayServerSettings.classes[Integer.parseInt(split[constants[5]])];
                if (length == constants[6]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == constants[7]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == constants[8]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A ConstantCallSite never changes its target. Its type is the handle's own type,
            // which Linkage.site compares with the type the helper expects.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies strings 6 to 28 into linkNames 0 to 22 in a permuted order, writing each link slot
     * once. This pairing is what ties a call-site name number to its entry, so moving one line
     * changes what that number resolves to.
     */
    private static void initLinkTable() {
        ReplayServerSettings.linkNames = new String[constants[9]];
        ReplayServerSettings.linkNames[constants[10]] = ReplayServerSettings.strings[constants[11]];
        ReplayServerSettings.linkNames[constants[12]] = ReplayServerSettings.strings[constants[13]];
        ReplayServerSettings.linkNames[constants[2]] = ReplayServerSettings.strings[constants[14]];
        ReplayServerSettings.linkNames[constants[15]] = ReplayServerSettings.strings[constants[16]];
        ReplayServerSettings.linkNames[constants[14]] = ReplayServerSettings.strings[constants[17]];
        ReplayServerSettings.linkNames[constants[8]] = ReplayServerSettings.strings[constants[18]];
        ReplayServerSettings.linkNames[constants[7]] = ReplayServerSettings.strings[constants[19]];
        ReplayServerSettings.linkNames[constants[20]] = ReplayServerSettings.strings[constants[21]];
        ReplayServerSettings.linkNames[constants[16]] = ReplayServerSettings.strings[constants[10]];
        ReplayServerSettings.linkNames[constants[18]] = ReplayServerSettings.strings[constants[22]];
        ReplayServerSettings.linkNames[constants[19]] = ReplayServerSettings.strings[constants[23]];
        ReplayServerSettings.linkNames[constants[24]] = ReplayServerSettings.strings[constants[25]];
        ReplayServerSettings.linkNames[constants[21]] = ReplayServerSettings.strings[constants[15]];
        ReplayServerSettings.linkNames[constants[11]] = ReplayServerSettings.strings[constants[20]];
        ReplayServerSettings.linkNames[constants[1]] = ReplayServerSettings.strings[constants[12]];
        ReplayServerSettings.linkNames[constants[5]] = ReplayServerSettings.strings[constants[26]];
        ReplayServerSettings.linkNames[constants[23]] = ReplayServerSettings.strings[constants[24]];
        ReplayServerSettings.linkNames[constants[17]] = ReplayServerSettings.strings[constants[9]];
        ReplayServerSettings.linkNames[constants[22]] = ReplayServerSettings.strings[constants[27]];
        ReplayServerSettings.linkNames[constants[25]] = ReplayServerSettings.strings[constants[28]];
        ReplayServerSettings.linkNames[constants[26]] = ReplayServerSettings.strings[constants[29]];
        ReplayServerSettings.linkNames[constants[6]] = ReplayServerSettings.strings[constants[30]];
        ReplayServerSettings.linkNames[constants[13]] = ReplayServerSettings.strings[constants[31]];
        // Holds three field types; bootstrap indexes it with the third part of a field entry.
        ReplayServerSettings.classes = new Class[constants[6]];
        ReplayServerSettings.classes[constants[2]] = int.class;
        ReplayServerSettings.classes[constants[5]] = String.class;
        ReplayServerSettings.classes[constants[1]] = Location.class;
    }

    /**
     * Uses the whole digest of the key text as the secret key, then Base64-decodes the input,
     * decrypts it and reads the result as UTF-8. Any exception prints its stack trace and yields
     * null for that strings slot.
     */
    private static String decodeWithDigest(String obj, String key) {
        try {
            SecretKeySpec aesKey =
                    new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills each of the 29 strings slots exactly once, reaching slot numbers through constants;
     * every slot is tied to one of three decoders, and the decoders are not interchangeable. Runs
     * after initConstants and before initLinkTable.
     */
    private static void initStrings() {
        ReplayServerSettings.strings = new String[constants[32]];
        ReplayServerSettings.strings[constants[2]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[1]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[5]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[6]] = decodeDes("", "");
        ReplayServerSettings.strings[constants[7]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[8]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[11]] = decodeDes("", "");
        ReplayServerSettings.strings[constants[13]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[14]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[16]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[17]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[18]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[19]] = decodeDes("", "");
        ReplayServerSettings.strings[constants[21]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[10]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[22]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[23]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[25]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[15]] = decodeDes("", "");
        ReplayServerSettings.strings[constants[20]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[12]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[26]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[24]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[9]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[27]] = decodeXor("", "");
        ReplayServerSettings.strings[constants[28]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[29]] = decodeDes("", "");
        ReplayServerSettings.strings[constants[30]] = decodeWithDigest("", "");
        ReplayServerSettings.strings[constants[31]] = decodeXor("", "");
    }

    // Base64-decodes the text, then XORs it with the repeating key.
    private static String decodeXor(String obj, String key) {
        // The Base64 bytes are read back as UTF-8 text before the XOR, so the XOR works on chars
        // rather than raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = constants[2];
        char[] charArray = obj.toCharArray();
        int len = charArray.length;
        int charIndex = constants[2];

        // i and charIndex start at 0 and step together, so the key position is charIndex modulo
        // the key length: with a 3-char key, text chars 0, 1, 2, 3 and 4 use key chars 0, 1, 2, 0
        // and 1.
        while (charIndex < len) {
            char c = charArray[charIndex];
            // The cast back to char keeps the low 16 bits of the XOR, which holds the whole
            // result, because both operands are chars.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
            ++charIndex;
        }

        return String.valueOf(sb);
    }

    /**
     * Sets the save interval to constants[0], which is -2, through the slot 24 setter call site.
     * The three object fields are left at their default of null.
     */
    public ReplayServerSettings() {
        resetSaveInterval(this, constants[0]);
    }

    /**
     * Public so that a subclass can override it; equals reaches it through the slot 12 call site.
     */
    public boolean canEqual(final Object o) {
        return o instanceof ReplayServerSettings;
    }

    @Override
    public int hashCode() {
        // prime1 holds the same multiplier, 59, that the lines below read directly from
        // constants[3].
        final int prime1 = constants[3];
        int result = constants[1];
        // The combination starts at 1, and each step multiplies by 59 and adds a term. With an int
        // of 5 and all three values null: 1*59+5 = 64, 64*59+43 = 3819, 3819*59+43 = 225364,
        // 225364*59+43 = 13296519. Overflow wraps silently, as int arithmetic does.
        result = result * constants[3] + invokeGetterForServerSettings4(this);
        final Object spectatorLocation = invokeGetterForServerSettings5(this);
        // prime2 keeps result*59 before result is reused for the element hash; computing it later
        // would multiply the element hash instead of the running total.
        final int prime2 = result * constants[3];
        if (spectatorLocation == null) {
            result = constants[4];
        }
        else {
            result = hashSpectatorLocation(spectatorLocation);
        }
        result = prime2 + result;
        final Object mapName = invokeGetterForServerSettings6(this);
        // Same step for the second object value: the running total times 59, plus 43 for null or
        // the slot 6 hash.
        final int prime3 = result * constants[3];
        if (mapName == null) {
            result = constants[4];
        }
        else {
            result = hashMapName(mapName);
        }
        result = prime3 + result;
        final Object serverName = invokeGetterForServerSettings7(this);
        // Same step for the third object value, with the slot 8 hash.
        final int prime4 = result * constants[3];
        if (serverName == null) {
            result = constants[4];
        }
        else {
            result = hashServerName(serverName);
        }
        result = prime4 + result;
        return result;
    }

    /**
     * Helper pattern shared by the methods below: slot 0 caches the linked site. On first use it
     * links through bootstrapHandle with type (ReplayServerSettings,String)void; a LinkageError is
     * cached instead of the site, so every later call rethrows that same error. Because keep uses
     * compareAndSet, threads that link at the same time all end up using the first entry stored.
     */
    private static void writeMapName(ReplayServerSettings settings, String mapName) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(0, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSettingsStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(0, null, e);
            }
        }

        // invokeExact needs the static argument and return types to match the site's type exactly;
        // changing an argument's declared type here would throw WrongMethodTypeException at the
        // call.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, mapName);
        } catch (Throwable t) {
            // pass rethrows any Throwable unchanged, checked exceptions included, without wrapping
            // it.
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with type
     * (Lookup,String,MethodType)CallSite, which every other helper passes to Linkage.site.
     * Reflective failures are turned into LinkageErrors by failure, so a failed lookup is cached
     * and rethrown just as in the other slots.
     */
    private static MethodHandle bootstrapHandle() {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(1, MethodHandles.lookup().findStatic(ReplayServerSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = ReplayServerSettings.Linkage.keep(1, null, ReplayServerSettings.Linkage.failure(e));
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(1, null, e);
            }
        }
        // get throws the cached error when the lookup failed, so this returns a handle or throws.
        return (MethodHandle) linked.get();
    }

    /**
     * Builds the type the bootstrap handle must have; it is used only when slot 1 links for the
     * first time.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type shared by the two String setter sites, slots 0 and 30.
     */
    private static MethodType voidSettingsStringType() {
        Class<?>[] parameters = {ReplayServerSettings.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2, type (ReplayServerSettings)int; supplies the first term of hashCode.
     */
    private static int invokeGetterForServerSettings4(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(2, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(2, null, e);
            }
        }

        try {
            // The (int) cast belongs to the invokeExact call shape: it declares the expected
            // return type, which must match intSettingsType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType intSettingsType() {
        Class<?>[] parameters = {ReplayServerSettings.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 3, type (ReplayServerSettings)Location; hashCode tests its result for null before
     * hashing it.
     */
    private static Location invokeGetterForServerSettings5(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(3, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(3, null, e);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Shared by the Location reader sites in slots 3, 10, 15, 16 and 43.
     */
    private static MethodType locationSettingsType() {
        Class<?>[] parameters = {ReplayServerSettings.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 4, type (Object)int; hashCode calls it only with a non-null value.
     */
    private static int hashSpectatorLocation(Object value) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(4, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(4, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * The type of the three hash sites, slots 4, 6 and 8; the argument is declared Object, so
     * callers pass their values as Object.
     */
    private static MethodType intObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 5, type (ReplayServerSettings)String; supplies the second object value in hashCode.
     */
    private static String invokeGetterForServerSettings6(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(5, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(5, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Shared by the String reader sites in slots 5, 7, 18, 19, 21, 22, 31, 32, 44 and 45.
     */
    private static MethodType stringSettingsType() {
        Class<?>[] parameters = {ReplayServerSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 6, the hash for the second object value; called only when that value is not null.
     */
    private static int hashMapName(Object value) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(6, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(6, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 7, type (ReplayServerSettings)String; supplies the third object value in hashCode.
     */
    private static String invokeGetterForServerSettings7(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(7, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(7, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 8, the hash for the third object value; called only when that value is not null.
     */
    private static int hashServerName(Object value) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(8, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(8, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 9, used only by getSaveInterval.
     */
    private static int readSaveInterval(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(9, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(9, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 10, used only by getSpectatorLocation.
     */
    private static Location readSpectatorLocation(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(10, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(10, null, e);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 11, type (ReplayServerSettings,Location)void, used only by setSpectatorLocation.
     */
    private static void writeSpectatorLocation(ReplayServerSettings settings, Location spectatorLocation) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(11, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSettingsLocationType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(11, null, e);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, spectatorLocation);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType voidSettingsLocationType() {
        Class<?>[] parameters = {ReplayServerSettings.class, Location.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 12, type (ReplayServerSettings,Object)boolean; equals passes the other object as the
     * first argument.
     */
    private static boolean callCanEqual(ReplayServerSettings settings, Object other) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(12, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSettingsObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(12, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(settings, other);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType booleanSettingsObjectType() {
        Class<?>[] parameters = {ReplayServerSettings.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 13; equals reads the int from this object through it.
     */
    private static int invokeGetterForServerSettings0(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(13, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(13, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 14, the same type as slot 13 but linked on its own; equals reads the other object's int
     * through it.
     */
    private static int invokeGetterForServerSettings1(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(14, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(14, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 24, called only from the constructor. It has the same type as writeSaveInterval but
     * uses a separate slot, so the two link and fail independently.
     */
    private static void resetSaveInterval(ReplayServerSettings settings, int saveInterval) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(24, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSettingsIntType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(24, null, e);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, saveInterval);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Shared by the int setter sites in slots 24 and 47.
     */
    private static MethodType voidSettingsIntType() {
        Class<?>[] parameters = {ReplayServerSettings.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 15; equals reads this object's Location through it.
     */
    private static Location readThisSpectatorLocation(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(15, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(15, null, e);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 16; equals reads the other object's Location through it.
     */
    private static Location readOtherSpectatorLocation(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(16, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(16, null, e);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 17, type (Object,Object)boolean; equals calls it only when the first value is not null.
     */
    private static boolean valuesEqualLocation(Object first, Object second) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(17, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(17, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Shared by the three equality sites in slots 17, 20 and 23.
     */
    private static MethodType booleanObjectObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 18; equals reads this object's map name through it.
     */
    private static String readThisMapName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(18, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(18, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 19; equals reads the other object's map name through it.
     */
    private static String readOtherMapName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(19, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(19, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 20; equals calls it only when this object's map name is not null.
     */
    private static boolean valuesEqualMapName(Object first, Object second) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(20, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(20, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 21; equals reads this object's server name through it.
     */
    private static String readThisServerName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(21, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(21, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 22; equals reads the other object's server name through it.
     */
    private static String readOtherServerName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(22, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(22, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 23; equals calls it only when this object's server name is not null.
     */
    private static boolean valuesEqualServerName(Object first, Object second) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(23, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(23, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 25, type (ReplayModule)boolean; update returns early when it yields false.
     */
    private static boolean isModuleReady(ReplayModule module) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(25, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanModuleType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(25, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * The type of the readiness site; the argument is declared as ReplayModule.
     */
    private static MethodType booleanModuleType() {
        Class<?>[] parameters = {ReplayModule.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 26, type ()ReplayModule with no arguments; update uses its result only for the
     * readiness check.
     */
    private static ReplayModule findReplayModule() {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(26, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(26, null, e);
            }
        }

        try {
            // The cast to ReplayModule fixes the return type invokeExact expects, which matches
            // moduleType.
            return (ReplayModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * An empty parameter array gives a no-argument type; shared by slots 26 and 29.
     */
    private static MethodType moduleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ReplayModule.class, parameters);
    }

    /**
     * Slot 27, type (ReplayApiProvider,ReplayServerSettings)void; update passes this object as the
     * second argument.
     */
    private static void applySettings(ReplayApiProvider provider, ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(27, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidProviderSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(27, null, e);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType voidProviderSettingsType() {
        Class<?>[] parameters = {ReplayApiProvider.class, ReplayServerSettings.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 28, type (ReplayModule)ReplayApiProvider; update feeds it the module from slot 29.
     */
    private static ReplayApiProvider apiProviderOf(ReplayModule module) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(28, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerModuleType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(28, null, e);
            }
        }

        try {
            return (ReplayApiProvider) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType providerModuleType() {
        Class<?>[] parameters = {ReplayModule.class};
        return MethodType.methodType(ReplayApiProvider.class, parameters);
    }

    /**
     * Slot 29, the same type as slot 26 but linked separately; update calls it only after the
     * readiness check passes.
     */
    private static ReplayModule loadReplayModule() {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(29, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(29, null, e);
            }
        }

        try {
            return (ReplayModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 30, used only by setServerName.
     */
    private static void writeServerName(ReplayServerSettings settings, String serverName) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(30, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSettingsStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(30, null, e);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, serverName);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 31, used only by getServerName.
     */
    private static String readServerName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(31, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(31, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 32, used only by getMapName.
     */
    private static String readMapName(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(32, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(32, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 33, the final step of toString, turning the finished builder into its String.
     */
    private static String builderToString(StringBuilder builder) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(33, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderToStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(33, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    private static MethodType stringBuilderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 34; appends the closing literal strings[4] in toString.
     */
    private static StringBuilder appendLiteralEnd(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(34, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(34, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Shared by the String append sites in slots 34, 36, 37, 38, 39, 40 and 42.
     */
    private static MethodType builderStringType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 35; appends the int read through slot 46.
     */
    private static StringBuilder appendSaveInterval(StringBuilder builder, int value) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(35, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(35, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * The int append type; the int argument is passed unboxed.
     */
    private static MethodType builderIntType() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 36; appends strings[3] after the String from slot 45.
     */
    private static StringBuilder appendLiteralAfterMap(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(36, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(36, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 37; appends the String read through slot 45.
     */
    private static StringBuilder appendMapName(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(37, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(37, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 38; appends strings[2] after the String from slot 44.
     */
    private static StringBuilder appendLiteralAfterServer(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(38, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(38, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 39; appends the String read through slot 44.
     */
    private static StringBuilder appendServerName(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(39, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(39, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 40; appends strings[1] after the Location value.
     */
    private static StringBuilder appendLiteralAfterLocation(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(40, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(40, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 41, type (StringBuilder,Object)StringBuilder; the Location is passed as Object so the
     * call shape matches builderObjectType.
     */
    private static StringBuilder appendSpectatorLocation(StringBuilder builder, Object value) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(41, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderObjectType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(41, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * The Object append type, used only by slot 41.
     */
    private static MethodType builderObjectType() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 42, the first append in toString; it receives the empty StringBuilder and strings[0].
     */
    private static StringBuilder appendLiteralStart(StringBuilder builder, String text) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(42, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(42, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 43; supplies the Location that toString appends.
     */
    private static Location invokeGetterForServerSettings15(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(43, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(43, null, e);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 44; supplies the first String that toString appends.
     */
    private static String invokeGetterForServerSettings16(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(44, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(44, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 45; supplies the second String that toString appends.
     */
    private static String invokeGetterForServerSettings17(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(45, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(45, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 46; supplies the int that toString appends last before the closing literal.
     */
    private static int invokeGetterForServerSettings18(ReplayServerSettings settings) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(46, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSettingsType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(46, null, e);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Slot 47, used only by setSaveInterval, kept apart from the constructor's slot 24.
     */
    private static void writeSaveInterval(ReplayServerSettings settings, int saveInterval) {
        ReplayServerSettings.Linkage linked = ReplayServerSettings.Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = ReplayServerSettings.Linkage.keep(47, ReplayServerSettings.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSettingsIntType()), null);
            } catch (LinkageError e) {
                linked = ReplayServerSettings.Linkage.keep(47, null, e);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(settings, saveInterval);
        } catch (Throwable t) {
            throw ReplayServerSettings.Linkage.pass(t);
        }
    }

    /**
     * Goes through the slot 10 call site rather than returning the field directly.
     */
    public Location getSpectatorLocation() {
        return readSpectatorLocation(this);
    }

    /**
     * Goes through the slot 11 call site; no null check is made on the argument here.
     */
    public void setSpectatorLocation(Location spectatorLocation) {
        writeSpectatorLocation(this, spectatorLocation);
    }

    /**
     * Goes through the slot 9 call site.
     */
    public int getSaveInterval() {
        return readSaveInterval(this);
    }

    /**
     * Goes through the slot 47 call site; any int is accepted here, including negatives like the
     * constructor's -2.
     */
    public void setSaveInterval(int saveInterval) {
        writeSaveInterval(this, saveInterval);
    }

    /**
     * Goes through the slot 32 call site.
     */
    public String getMapName() {
        return readMapName(this);
    }

    /**
     * Goes through the slot 0 call site.
     */
    public void setMapName(String mapName) {
        writeMapName(this, mapName);
    }

    /**
     * Goes through the slot 31 call site.
     */
    public String getServerName() {
        return readServerName(this);
    }

    /**
     * Goes through the slot 30 call site.
     */
    public void setServerName(String serverName) {
        writeServerName(this, serverName);
    }

    // Links each call site once and caches either the result or the linkage error per slot.
    private static final class Linkage {
        /**
         * 48 slots, one for each helper index from 0 to 47, and each index is used by exactly one
         * helper; a new helper needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<ReplayServerSettings.Linkage> cells;
        /**
         * The linked CallSite, or the bootstrap MethodHandle in slot 1; null when error is set.
         */
        final Object value;
        /**
         * A non-null error marks the slot as failed for good, since a stored entry is never
         * replaced.
         */
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(48);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores the new entry only if the slot is still empty, then returns whatever the slot
         * holds, so a thread that loses the race drops its own entry and uses the winner's.
         */
        static ReplayServerSettings.Linkage keep(final int i, final Object o, final LinkageError linkageError) {
            ReplayServerSettings.Linkage.cells.compareAndSet(i, null, new ReplayServerSettings.Linkage(o, linkageError));
            return ReplayServerSettings.Linkage.cells.get(i);
        }

        /**
         * Returns the cached value, or rethrows the same cached error on every call for a slot
         * that failed to link.
         */
        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * Calls a bootstrap-style handle, which must have at least two parameters with Lookup
         * first, and passes its result through an identity handle of the class given in array[2],
         * so a result of another type fails there.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The array holds lookup, name and type, so array[2] is the MethodType the calling helper
         * expects; a site whose target has any other type is rejected.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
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
         * Maps a reflective exception to the matching LinkageError, so bootstrapHandle can cache
         * it like any other linking failure.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is, not wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError;
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            else if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            else if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            else {
                linkageError = new IncompatibleClassChangeError(ex.getMessage());
            }
            // The original cause is kept when there is one; otherwise the reflective exception
            // itself becomes the cause.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * At each call T is inferred as RuntimeException, so the compiler accepts rethrowing a
         * checked exception without a throws clause. The declared return type lets callers write
         * throw pass(t), although the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }


}
