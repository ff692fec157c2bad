/*
 * Holds a scoreboard team's name, numeric id, chat colour, raw prefix and suffix text and a
 * language scoreboard line. Every constructor and accessor goes through a private static wrapper
 * instead of touching the fields directly. The static initializer first builds an index table,
 * then decodes a set of member specs and a table of field types. On first use, each wrapper asks
 * the bootstrap method to resolve one spec into a constant call site. It caches that call site, or
 * the linkage error raised while building it, in a shared atomic cell, and then invokes the target
 * with an exact type. The cells and tables are static, so every instance and thread shares one
 * linked target per wrapper.
 */
package net.galrevik.gameapi.scoreboard;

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

import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;

import org.bukkit.ChatColor;

/**
 * The fields are public, so callers can read or write them directly as well as through the
 * accessors, which reach the call sites linked below.
 */
public class TeamData {

    public String name;
    public int id;
    public ChatColor chatColor;
    public String rawPrefix;
    public String rawSuffix;
    /**
     * The first constructor takes no language line argument; only the second constructor and
     * setLanguageScoreboardLine hand one to a call site.
     */
    public LanguageScoreboardLine languageScoreboardLine;

    /**
     * Hands the five values, in this order, to the call sites in cells 0, 2, 3, 4 and 5. The first
     * construction in the process also links each of those cells, so it pays the bootstrap cost
     * once. No argument is checked for null before it reaches its target.
     */
    public TeamData(String name, int id, ChatColor chatColor, String rawPrefix, String rawSuffix){
        writeName(this, name);
        writeId(this, id);
        writeChatColor(this, chatColor);
        writeRawPrefix(this, rawPrefix);
        writeRawSuffix(this, rawSuffix);
    }

    /**
     * Uses cells 13 to 20, which are separate from the first constructor's cells 0 to 5. Each of
     * them is linked on its own even where the method type is the same.
     */
    public TeamData(String name, int id, ChatColor chatColor, LanguageScoreboardLine languageScoreboardLine){
        // The language line goes to its call site before it is used below to derive the prefix and
        // suffix.
        writeLanguageScoreboardLine(this, languageScoreboardLine);
        writeName2(this, name);
        writeId2(this, id);
        writeChatColor2(this, chatColor);
        // The prefix and suffix come from passing the language line through cells 18 and 20. Each
        // result is then written through its own call site, cells 17 and 19.
        writeRawPrefix2(this, lineValueForPrefix(languageScoreboardLine));
        writeRawSuffix2(this, lineValueForSuffix(languageScoreboardLine));
    }

    /**
     * Reads through cell 6; the constructors' suffix writes use cells 5 and 19, and setRawSuffix
     * uses cell 21.
     */
    public String getRawSuffix() {
        return fetchRawSuffix(this);
    }

    /**
     * Reads through cell 7; the int comes back unboxed because the wrapper's invocation type
     * returns a primitive int.
     */
    public int getId() {
        return fetchId(this);
    }

    public String getName() {
        return fetchName(this);
    }

    /**
     * Uses cell 9, which is distinct from the constructors' prefix cells 4 and 17.
     */
    public void setRawPrefix(String rawPrefix) {
        storeRawPrefix(this, rawPrefix);
    }

    public void setName(String name) {
        storeName(this, name);
    }

    public LanguageScoreboardLine getLanguageScoreboardLine() {
        return fetchLanguageScoreboardLine(this);
    }

    public String getRawPrefix() {
        return fetchRawPrefix(this);
    }

    public void setRawSuffix(String rawSuffix) {
        storeRawSuffix(this, rawSuffix);
    }

    public void setChatColor(ChatColor chatColor) {
        storeChatColor(this, chatColor);
    }

    /**
     * Reads through cell 23, while setChatColor writes through cell 22.
     */
    public ChatColor getChatColor() {
        return readChatColor(this);
    }

    public void setId(int id) {
        storeId(this, id);
    }

    public void setLanguageScoreboardLine(LanguageScoreboardLine languageScoreboardLine) {
        storeLanguageScoreboardLine(this, languageScoreboardLine);
    }

    /**
     * Index table used in place of literal numbers everywhere below. The values are a shuffle of 0
     * to 15, for example constants[2] is 3 and constants[3] is 2, so read each index through the
     * table before changing any of it.
     */
    private static int[] constants;

    /**
     * Decoded member strings. strings[0] is the separator that bootstrap splits specs on, and the
     * other 14 are copied into callSiteSpecs.
     */
    private static String[] strings;

    /**
     * Fourteen specs, each made of separator-joined parts: owner class name, member name, then
     * either a method descriptor or a fieldTypes index, and finally a marker whose length selects
     * the kind of lookup.
     */
    private static String[] callSiteSpecs;

    /**
     * Resolves a call site from the encoded member table; the length of the third part
     * selects a virtual or static method or a field getter or setter.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The whole body sits in one try block, so a bad index, an unknown class, a missing member
        // or an access failure all end in the catch below.
        try {
            // The index argument is parsed as a decimal int and picks a spec. After splitting,
            // parts[0] is the owner, parts[1] the member name, parts[2] the descriptor or type
            // index, and parts[3] the kind marker.
            String[] parts = callSiteSpecs[Integer.parseInt(index)].split(strings[constants[0]]);
            // Class.forName with one argument loads and initializes the owner through the class
            // loader that defined TeamData.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle methodHandle = null;
            // Worked example: a marker of length 2 selects findVirtual, and a length of 0 or 1
            // selects findStatic. Lengths of 3 and above select one of the field accessors in the
            // else branch.
            int kind = parts[constants[2]].length();
            if (kind <= constants[3]) {
                // The descriptor is resolved with TeamData's class loader, so types such as
                // ChatColor resolve as this class sees them.
                MethodType memberType = MethodType.fromMethodDescriptorString(parts[constants[3]], TeamData.class.getClassLoader());
                methodHandle = kind == constants[3] ? lookup.findVirtual(owner, memberName, memberType) : lookup.findStatic(owner, memberName, memberType);
            } else {
                // For field members, parts[2] indexes fieldTypes: 0 is LanguageScoreboardLine, 1
                // is String, 2 is int and 3 is ChatColor.
                Class<?> fieldType = fieldTypes[Integer.parseInt(parts[constants[3]])];
                // Length 3 gives an instance getter, 4 a static getter and 5 an instance setter;
                // any longer marker gives a static setter. For example, parts[2] equal to "2" with
                // a marker of length 5 resolves an instance setter for an int field.
                methodHandle = kind == constants[2] ? lookup.findGetter(owner, memberName, fieldType) : (kind == constants[4] ? lookup.findStaticGetter(owner, memberName, fieldType) : (kind == constants[5] ? lookup.findSetter(owner, memberName, fieldType) : lookup.findStaticSetter(owner, memberName, fieldType)));
            }
            // A ConstantCallSite never changes its target, which is why each wrapper can cache it
            // in its cell for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            // A null result is rejected by Linkage.createCallSite because it is not a CallSite.
            // The resulting ClassCastException is wrapped into a BootstrapMethodError, which the
            // calling wrapper then caches in its cell.
            return null;
        }
    }

    /**
     * The cipher key is the full message digest of the key's UTF-8 bytes. The encoded text is
     * Base64-decoded, deciphered, and read back as UTF-8.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure is printed and turns into null, so the matching strings slot, and
            // whichever spec is copied from it, ends up null.
            return null;
        }
    }

    /**
     * Base64-decodes the text, reads it as UTF-8, then XORs each char with the key, cycling
     * through the key's chars. Worked example: with a 3-char key, five decoded chars use key
     * positions 0, 1, 2, 0 and 1.
     */
    private static String decryptXor(String encoded, String key) {
        // There is no try block here, unlike the other two decoders. Malformed Base64 throws
        // IllegalArgumentException out of the static initializer, which surfaces as
        // ExceptionInInitializerError.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = constants[0];
        for (char c : encoded.toCharArray()) {
            // The XOR works on UTF-16 chars after UTF-8 decoding, not on raw bytes.
            stringBuilder.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Works like decryptWithDigestKey, but uses DES with a key cut down from the digest.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf trims the digest to constants[13], which is 8 bytes, or pads it with
            // zeros if it is shorter; a DES key is 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Must run first, because every other initializer and every type builder below indexes through
     * this table. constants[15] = 15 sizes strings, constants[6] = 14 sizes callSiteSpecs, and
     * constants[4] = 4 sizes fieldTypes.
     */
    private static void initConstants() {
        constants = new int[16];
        TeamData.constants[0] = 0;
        TeamData.constants[1] = 1;
        TeamData.constants[2] = 3;
        TeamData.constants[3] = 2;
        TeamData.constants[4] = 4;
        TeamData.constants[5] = 5;
        TeamData.constants[6] = 14;
        TeamData.constants[7] = 10;
        TeamData.constants[8] = 7;
        TeamData.constants[9] = 12;
        TeamData.constants[10] = 11;
        TeamData.constants[11] = 6;
        TeamData.constants[12] = 9;
        TeamData.constants[13] = 8;
        TeamData.constants[14] = 13;
        TeamData.constants[15] = 15;
    }

    /**
     * Fills all 15 slots, 0 to 14. Three slots use the digest-key decoder, one uses DES, and the
     * rest use XOR.
     */
    private static void initStrings() {
        strings = new String[constants[15]];
        // Slot 0 holds the separator that bootstrap splits every spec on.
        TeamData.strings[constants[0]] = decryptWithDigestKey("", "");
        TeamData.strings[constants[1]] = decryptXor("", "");
        TeamData.strings[constants[3]] = decryptXor("", "");
        TeamData.strings[constants[2]] = decryptXor("", "");
        TeamData.strings[constants[4]] = decryptWithDigestKey("", "");
        TeamData.strings[constants[5]] = decryptXor("", "");
        TeamData.strings[constants[11]] = decryptXor("", "");
        TeamData.strings[constants[8]] = decryptXor("", "");
        TeamData.strings[constants[13]] = decryptXor("", "");
        TeamData.strings[constants[12]] = decryptXor("", "");
        TeamData.strings[constants[7]] = decryptXor("", "");
        TeamData.strings[constants[10]] = decryptDes("", "");
        TeamData.strings[constants[9]] = decryptXor("", "");
        TeamData.strings[constants[14]] = decryptXor("", "");
        TeamData.strings[constants[6]] = decryptWithDigestKey("", "");
    }

    /**
     * Copies strings 1 to 14 into the 14 spec slots in a shuffled order. For example, strings[1]
     * lands in callSiteSpecs[10] and strings[14] in callSiteSpecs[8]. It must run after
     * initStrings, or it would copy nulls.
     */
    private static void initCallSites() {
        callSiteSpecs = new String[constants[6]];
        TeamData.callSiteSpecs[constants[7]] = strings[constants[1]];
        TeamData.callSiteSpecs[constants[8]] = strings[constants[3]];
        TeamData.callSiteSpecs[constants[9]] = strings[constants[2]];
        TeamData.callSiteSpecs[constants[10]] = strings[constants[4]];
        TeamData.callSiteSpecs[constants[5]] = strings[constants[5]];
        TeamData.callSiteSpecs[constants[4]] = strings[constants[11]];
        TeamData.callSiteSpecs[constants[12]] = strings[constants[8]];
        TeamData.callSiteSpecs[constants[3]] = strings[constants[13]];
        TeamData.callSiteSpecs[constants[2]] = strings[constants[12]];
        TeamData.callSiteSpecs[constants[14]] = strings[constants[7]];
        TeamData.callSiteSpecs[constants[11]] = strings[constants[10]];
        TeamData.callSiteSpecs[constants[1]] = strings[constants[9]];
        TeamData.callSiteSpecs[constants[0]] = strings[constants[14]];
        TeamData.callSiteSpecs[constants[13]] = strings[constants[6]];
    }

    /**
     * Field types that bootstrap looks up by the numeric third part of a field spec.
     */
    private static Class[] fieldTypes;

    /**
     * Only bootstrap reads this table, and bootstrap first runs when an accessor or constructor
     * links a cell, which is after static initialization has finished.
     */
    private static void initFieldTypes() {
        fieldTypes = new Class[constants[4]];
        TeamData.fieldTypes[constants[2]] = ChatColor.class;
        TeamData.fieldTypes[constants[0]] = LanguageScoreboardLine.class;
        TeamData.fieldTypes[constants[1]] = String.class;
        TeamData.fieldTypes[constants[3]] = Integer.TYPE;
    }

    static {
        // The order is fixed: constants, then strings, then specs, then field types. The JVM
        // completes this block before any constructor or static wrapper of TeamData can run.
        TeamData.initConstants();
        TeamData.initStrings();
        TeamData.initCallSites();
        TeamData.initFieldTypes();
    }

    /**
     * Serves as the template for every wrapper below. It reads its cell; if the cell is empty, it
     * links a call site through the bootstrap handle and caches the call site or the LinkageError.
     * linkage.get() then rethrows any cached error on every call, so a cell that failed to link
     * keeps failing.
     */
    private static void writeName(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // TeamData's own lookup is passed in, so bootstrap resolves members with this
                // class's access rights. The MethodType given here is what createCallSite checks
                // the target against.
                linkage = Linkage.store(0, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                // Only LinkageError is cached here. createCallSite turns every non-Error throwable
                // into BootstrapMethodError, which is a LinkageError, while other Errors pass
                // through uncached.
                linkage = Linkage.store(0, null, linkageError);
            }
        }
        // invokeExact requires the target's type to equal the call's symbolic type,
        // (TeamData,String)void here. That type was already checked at link time.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            // rethrow throws the original throwable unchanged, even a checked one; the throw
            // keyword only satisfies the compiler.
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by all 25 wrappers. If it fails once, every wrapper
     * that links afterwards sees the same cached error.
     */
    private static MethodHandle findBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The requested type (Lookup, String, MethodType)CallSite matches the signature of
                // the private static bootstrap method above.
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(TeamData.class, "", TeamData.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // The checked reflective exception is converted so that the cell only ever holds a
                // LinkageError.
                linkage = Linkage.store(1, null, Linkage.toLinkageError(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The array has constants[2] = 3 slots; constants[3] = 2 is the third slot, which takes
     * MethodType.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = MethodHandles.Lookup.class;
        classArray[constants[1]] = String.class;
        classArray[constants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Two parameters, (TeamData, String), and a void return; used by every String write cell.
     */
    private static MethodType voidStringType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = TeamData.class;
        classArray[constants[1]] = String.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Uses cell 2. The int is passed as a primitive so the call matches voidIntType exactly.
     */
    private static void writeId(TeamData teamData, int value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(2, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, value);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (TeamData, int) with a void return; shared by cells 2, 15 and 24.
     */
    private static MethodType voidIntType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = TeamData.class;
        classArray[constants[1]] = Integer.TYPE;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Uses cell 3; cells 16 and 22 use the same type but are linked separately.
     */
    private static void writeChatColor(TeamData teamData, ChatColor chatColor) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidChatColorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(3, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, chatColor);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType voidChatColorType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = TeamData.class;
        classArray[constants[1]] = ChatColor.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Uses cell 4, the first constructor's prefix write.
     */
    private static void writeRawPrefix(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(4, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 5, the first constructor's suffix write.
     */
    private static void writeRawSuffix(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 6. This is the first wrapper with a result: the cast to String fixes the symbolic
     * return type that invokeExact must match.
     */
    private static String fetchRawSuffix(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.stringGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(6, null, linkageError);
            }
        }
        try {
            // Without the cast, the symbolic return type would be Object and would not match the
            // linked (TeamData)String target.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * One parameter, TeamData, returning String; shared by cells 6, 8 and 12.
     */
    private static MethodType stringGetterType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = TeamData.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Uses cell 7. The (int) cast makes the invocation type return a primitive int, so no boxing
     * happens.
     */
    private static int fetchId(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.intGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(7, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType intGetterType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = TeamData.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    /**
     * Uses cell 8 and the same getter type as fetchRawSuffix.
     */
    private static String fetchName(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.stringGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 9; only setRawPrefix calls it.
     */
    private static void storeRawPrefix(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(9, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 10; only setName calls it.
     */
    private static void storeName(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(10, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 11; the cast gives the exact return type LanguageScoreboardLine.
     */
    private static LanguageScoreboardLine fetchLanguageScoreboardLine(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.languageGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(11, null, linkageError);
            }
        }
        try {
            return (LanguageScoreboardLine) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType languageGetterType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = TeamData.class;
        return MethodType.methodType(LanguageScoreboardLine.class, classArray);
    }

    /**
     * Uses cell 12; only getRawPrefix calls it.
     */
    private static String fetchRawPrefix(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(12, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.stringGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 13 and runs first in the second constructor.
     */
    private static void writeLanguageScoreboardLine(TeamData teamData, LanguageScoreboardLine languageScoreboardLine) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(13, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidLanguageType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(13, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, languageScoreboardLine);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType voidLanguageType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = TeamData.class;
        classArray[constants[1]] = LanguageScoreboardLine.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Uses cells 14 to 17 in the second constructor; these mirror cells 0, 2, 3 and 4 but are
     * linked independently.
     */
    private static void writeName2(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(14, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(14, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void writeId2(TeamData teamData, int value) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(15, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(15, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, value);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void writeChatColor2(TeamData teamData, ChatColor chatColor) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(16, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidChatColorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(16, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, chatColor);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void writeRawPrefix2(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(17, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(17, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 18. Unlike the other wrappers, it takes the language line rather than a TeamData,
     * so its type is (LanguageScoreboardLine)String, and a null line is passed to the target
     * unchanged.
     */
    private static String lineValueForPrefix(LanguageScoreboardLine languageScoreboardLine) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(18, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.languageToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(languageScoreboardLine);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Shared by cells 18 and 20.
     */
    private static MethodType languageToStringType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = LanguageScoreboardLine.class;
        return MethodType.methodType(String.class, classArray);
    }

    private static void writeRawSuffix2(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(19, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(19, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 20, with the same type as cell 18, and feeds the second constructor's suffix write
     * in cell 19.
     */
    private static String lineValueForSuffix(LanguageScoreboardLine languageScoreboardLine) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(20, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.languageToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(20, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(languageScoreboardLine);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cells 21 to 25 back the public setters and getChatColor, so they link only when those are
     * first called.
     */
    private static void storeRawSuffix(TeamData teamData, String string) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(21, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, string);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void storeChatColor(TeamData teamData, ChatColor chatColor) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(22, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidChatColorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(22, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, chatColor);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static ChatColor readChatColor(TeamData teamData) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(23, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.chatColorGetterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(23, null, linkageError);
            }
        }
        try {
            return (ChatColor) ((CallSite) linkage.get()).getTarget().invokeExact(teamData);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType chatColorGetterType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = TeamData.class;
        return MethodType.methodType(ChatColor.class, classArray);
    }

    private static void storeId(TeamData teamData, int value) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(24, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(24, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, value);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void storeLanguageScoreboardLine(TeamData teamData, LanguageScoreboardLine languageScoreboardLine) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(25, Linkage.createCallSite(TeamData.findBootstrap(), MethodHandles.lookup(), "", TeamData.voidLanguageType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(25, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamData, languageScoreboardLine);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /** Caches a linked value, or the error raised while linking it, per cell. */
    private static final class Linkage {
        /**
         * Holds 26 cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 25 each belong
         * to one wrapper. An empty cell means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(26);
        /**
         * Callers of store pass either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet only succeeds from null, so the first writer wins and later results are
         * thrown away. Rereading the cell returns the winner. For example, two threads linking
         * cell 6 at once both build call sites, but both go on to use the single one that was
         * kept.
         */
        static Linkage store(int cell, Object object, LinkageError linkageError) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            Linkage linkage = Linkage.cells.get(cell);
            return linkage;
        }

        /**
         * A cached error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are (lookup, name, type), and arguments[2] is the MethodType the wrapper
         * expects.
         */
        static Object createCallSite(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch is caught here, at link time, and cached as
                // BootstrapMethodError, instead of failing inside each invokeExact.
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the default is
         * IncompatibleClassChangeError, which is replaced by a more specific error for access,
         * method and field failures. Worked example: a NoSuchMethodException with no cause becomes
         * a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original exception's cause when it has one, and otherwise the
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * T is inferred as RuntimeException at each call site, so a checked throwable escapes
         * without being declared. The method never returns normally; its return type only lets
         * callers write throw.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
