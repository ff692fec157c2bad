/*
 * Computes a set of server-wide constants once, while the class initializes, and offers a
 * `replace` method that rewrites messages. `initStrings` fills a string table using three decoding
 * helpers. `initCallSiteNames` copies part of that table into a descriptor table and sets up a
 * small table of field types. After that, each constant is read through `invokeSite` helpers that
 * call method or field handles. On first use, each helper links its handle by running a bootstrap
 * method handle, which parses a descriptor into a lookup. The resulting `CallSite`, or the
 * `LinkageError` from linking it, is cached in a shared `AtomicReferenceArray`. The two init
 * methods must run before any helper, because linking reads both tables.
 */
package net.galrevik.serverapi.utils.common;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

/**
 * Holds only static state and static methods, and nothing here creates an instance of it. Every
 * public constant is final and fixed once the static initializer completes. If any step of that
 * initializer throws, class initialization fails with `ExceptionInInitializerError`, and the JVM
 * rejects later uses of the class.
 */
public class DefaultConstants {


    /**
     * Private flag, set by the site 10 → 9 → 8 chain with `STRINGS[10]` as the text argument. It
     * follows the same three-step pattern as the public boolean constants.
     */
    private static final boolean FLAG_OFF;
    /**
     * Set by reading an `Integer` through site 15 from the `ServerSetting` of site 16, then
     * converting it to `int` through site 14.
     */
    public static final int DESIGN_ID;
    /**
     * Set last among the booleans, by the site 41 → 40 → 39 chain with `STRINGS[23]`. The order of
     * assignment in the static block does not follow the order of these declarations.
     */
    public static final boolean $assertionsDisabled$;
    /**
     * Set by the site 7 → 6 → 5 chain with `STRINGS[9]` as the text argument, immediately after
     * `DEFAULT_PLAYER_SETTINGS`.
     */
    public static final boolean $assertionsDisabled$$;
    /**
     * Set by the site 44 → 43 → 42 chain with `STRINGS[24]` as the text argument.
     */
    public static final boolean $assertionsDisabled$$$;
    /**
     * Set by the site 13 → 12 → 11 chain with `STRINGS[11]` as the text argument.
     */
    public static final boolean $assertionsDisabled$$$$;

    static {
        // Must run first. `bootstrap` splits descriptors on `STRINGS[27]`, the constant reads
        // below use slots 7 to 26, and `initCallSiteNames` copies slots 28 to 53.
        initStrings();
        // Must follow `initStrings`, because it reads `STRINGS[28..53]`. It must also precede the
        // first `invokeSite` call, because linking indexes `CALL_SITE_NAMES` and `TYPE_CLASSES`.
        initCallSiteNames();

        // Runs inside out. Site 3 yields a `CloudBasedCore` with no arguments, site 2 maps it to
        // an `AdapterHandler`, and site 1 maps that to a `ServerSettingAdapter`. Site 4 builds a
        // `Finder` from `STRINGS[7]` and `STRINGS[8]`. Site 0 then applies the adapter to the
        // finder to produce the `ServerSetting`.
        DEFAULT_PLAYER_SETTINGS = invokeSite0(invokeSite1(invokeSite2(invokeSite3())),
                invokeSite4(DefaultConstants.STRINGS[7], DefaultConstants.STRINGS[8]));

        // Three steps: site 7 supplies a `ServerSetting`, site 6 turns it and `STRINGS[9]` into a
        // boxed `Boolean`, and site 5 converts that to the primitive `boolean` stored here.
        $assertionsDisabled$$ = invokeSite5(invokeSite6(invokeSite7(), DefaultConstants.STRINGS[9]));

        // Same three-step boolean shape as the line above, with cells 11, 10 and 9 and text
        // `STRINGS[10]`.
        FLAG_OFF = invokeSite8(invokeSite9(invokeSite10(), DefaultConstants.STRINGS[10]));

        // Same three-step boolean shape, with cells 14, 13 and 12 and text `STRINGS[11]`.
        $assertionsDisabled$$$$ = invokeSite11(invokeSite12(invokeSite13(), DefaultConstants.STRINGS[11]));

        // Integer variant of the same pattern: site 15 returns a boxed `Integer` for
        // `STRINGS[12]`, and site 14 turns it into an `int`.
        DESIGN_ID = invokeSite14(invokeSite15(invokeSite16(), DefaultConstants.STRINGS[12]));

        // Site 18 yields an `int` with no arguments, and site 17 maps that `int` to a `String`
        // array. If the array is empty, indexing 0 throws `ArrayIndexOutOfBoundsException`, which
        // aborts class initialization.
        COLOR_1 = invokeSite17(invokeSite18())[0];
        // Links and calls its own pair of sites (20 and 19) instead of reusing the array behind
        // `COLOR_1`. It takes element 1, so the returned array needs at least two elements.
        COLOR_2 = invokeSite19(invokeSite20())[1];

        // Single read: site 22 supplies the setting, and site 21 returns a `String` for
        // `STRINGS[13]`.
        NETWORK_NAME = invokeSite21(invokeSite22(), DefaultConstants.STRINGS[13]);

        // Site 24 reads a `String` for `STRINGS[14]`. Site 23 maps it and `STRINGS[15]` to a
        // `String` array, and element 0 is kept; an empty array aborts initialization.
        FIRST_NETWORK_NAME = invokeSite23(invokeSite24(invokeSite25(), DefaultConstants.STRINGS[14]),
                DefaultConstants.STRINGS[15])[0];

        // Same shape as `FIRST_NETWORK_NAME` but with separate cells (29, 28, 27) and strings 16
        // and 17. It keeps element 1, so at least two elements are required.
        SECOND_NETWORK_NAME = invokeSite26(invokeSite27(invokeSite28(), DefaultConstants.STRINGS[16]),
                DefaultConstants.STRINGS[17])[1];

        // Site 30 supplies the setting, and site 29 reads the `String` for `STRINGS[18]`.
        NETWORK_NAME_WITH_DOT = invokeSite29(invokeSite30(), DefaultConstants.STRINGS[18]);

        // Site 32 supplies the setting, and site 31 reads the `String` for `STRINGS[19]`.
        NETWORK_NAME_WITH_COLORS = invokeSite31(invokeSite32(), DefaultConstants.STRINGS[19]);

        // Site 34 supplies the setting, and site 33 reads the `String` for `STRINGS[20]`.
        PREFIX_SPLITTER = invokeSite33(invokeSite34(), DefaultConstants.STRINGS[20]);

        // Site 36 supplies the setting, and site 35 reads the `String` for `STRINGS[21]`.
        ITEM_PREFIX = invokeSite35(invokeSite36(), DefaultConstants.STRINGS[21]);

        // Site 38 supplies the setting, and site 37 reads the `String` for `STRINGS[22]`.
        INVENTORY_PREFIX = invokeSite37(invokeSite38(), DefaultConstants.STRINGS[22]);

        // Boolean chain through cells 42, 41 and 40 with text `STRINGS[23]`.
        $assertionsDisabled$ = invokeSite39(invokeSite40(invokeSite41(), DefaultConstants.STRINGS[23]));

        // Boolean chain through cells 45, 44 and 43 with text `STRINGS[24]`.
        $assertionsDisabled$$$ = invokeSite42(invokeSite43(invokeSite44(), DefaultConstants.STRINGS[24]));

        // Only three-argument setting read: site 46 supplies the setting, and site 45 combines it
        // with `STRINGS[25]` and `STRINGS[26]` to produce one `String`.
        SERVER_MOTTO = invokeSite45(invokeSite46(), DefaultConstants.STRINGS[25],
                DefaultConstants.STRINGS[26]);

    }

    /**
     * `COLOR_1` and `COLOR_2` come from two separate calls of the `int`-to-array site pattern, at
     * indexes 0 and 1 respectively.
     */
    public static final String COLOR_1;
    public static final String COLOR_2;
    public static final String NETWORK_NAME;
    /**
     * `FIRST_NETWORK_NAME` and `SECOND_NETWORK_NAME` are taken from arrays produced from a setting
     * string and a second text argument.
     */
    public static final String FIRST_NETWORK_NAME;
    public static final String SECOND_NETWORK_NAME;
    public static final String NETWORK_NAME_WITH_DOT;
    public static final String NETWORK_NAME_WITH_COLORS;
    public static final String PREFIX_SPLITTER;
    public static final String ITEM_PREFIX;
    public static final String INVENTORY_PREFIX;
    public static final String SERVER_MOTTO;
    /**
     * Because it is declared after the static block, this initializer runs after that block
     * finishes; nothing in the block names `CACHE` directly. It is a plain `HashMap` with no
     * synchronization.
     */
    public static final HashMap<String, String> CACHE = new HashMap<>();
    /**
     * Assigned first in the static block. The later setting reads get their `ServerSetting` from
     * no-argument sites and do not name this field directly.
     */
    public static final ServerSetting DEFAULT_PLAYER_SETTINGS;

    // Resolves an encoded call-site descriptor to a method or field handle
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        // Any exception thrown during the lookup lands in the catch below, so the declared
        // `throws` clauses never propagate from here.
        try {
            // `name` must parse as a decimal index into `CALL_SITE_NAMES`, which has valid indexes
            // 0 to 25. `String.split` treats `STRINGS[27]` as a regular expression. Parts: 0 is
            // the owner class, 1 is the member name, 2 is a type part, and 3 is a kind part.
            String[] desc = CALL_SITE_NAMES[Integer.parseInt(name)].split(STRINGS[27]);
            // `Class.forName` loads and initializes the owner with this class's loader, so the
            // owner must be reachable from it.
            Class<?> owner = Class.forName(desc[0]);
            String targetName = desc[1];
            MethodHandle handle = null;
            // Only the length of part 3 counts, not its characters. Lengths 0 to 2 select a method
            // lookup; 3 and above select a field lookup. For example, a 4-character kind part with
            // type part "1" picks `findStaticGetter` for a `String` field.
            int hash = desc[3].length();
            if (hash <= 2) {
                // For methods, part 2 is a JVM descriptor such as `(Ljava/lang/String;)Z`. It is
                // resolved against this class's loader, so the types it names must be visible
                // there.
                MethodType targetType = MethodType.fromMethodDescriptorString(desc[2], DefaultConstants.class.getClassLoader());
                if (hash == 2) {
                    // A virtual handle takes the receiver as its first parameter. That is how a
                    // site type such as `(HashMap, Object)boolean` can bind to an instance method
                    // of its first parameter's class.
                    handle = lookup.findVirtual(owner, targetName, targetType);
                } else {
                    // Lengths 0 and 1 both end here, as a static method lookup.
                    handle = lookup.findStatic(owner, targetName, targetType);
                }
            } else {
                // For fields, part 2 is a number from 0 to 4 indexing `TYPE_CLASSES`. Any other
                // value throws, and the catch below then returns null.
                Class<?> lastParam = TYPE_CLASSES[Integer.parseInt(desc[2])];
                if (hash == 3) {
                    // Instance getter: handle type `(owner)T`.
                    handle = lookup.findGetter(owner, targetName, lastParam);
                } else if (hash == 4) {
                    // Static getter: handle type `()T`, which matches the no-argument sites that
                    // return a `ServerSetting`, `int`, `HashMap` or `String`.
                    handle = lookup.findStaticGetter(owner, targetName, lastParam);
                } else if (hash == 5) {
                    // Instance setter: handle type `(owner, T)void`.
                    handle = lookup.findSetter(owner, targetName, lastParam);
                } else {
                    // Any kind part longer than 5 characters is treated as a static setter, with
                    // handle type `(T)void`.
                    handle = lookup.findStaticSetter(owner, targetName, lastParam);
                }
            }
            // A `ConstantCallSite` fixes the target for good. Together with the one-time caching
            // in `Linkage`, each site resolves its member once per class load.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A null result is not a `CallSite`, so `Linkage.site` throws `ClassCastException` for
            // it. That is wrapped in `BootstrapMethodError`, and the calling helper caches that
            // error.
            return null;
        }
    }

    private static void initStrings() {
        // 54 slots, each assigned exactly once below. Slots 0 to 6 feed `replace`, 7 to 26 feed
        // the constant reads, 27 is the descriptor separator, and 28 to 53 are descriptors.
        STRINGS = new String[54];
        // Which of the three decoding helpers fills a slot varies from slot to slot. A DES helper
        // that fails stores null in its slot rather than throwing.
        STRINGS[0] = decryptDesAlt("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptDesAlt("", "");
        STRINGS[3] = decryptXor("", "");
        STRINGS[4] = decryptDesAlt("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptDes("", "");
        STRINGS[9] = decryptXor("", "");
        STRINGS[10] = decryptDes("", "");
        STRINGS[11] = decryptDesAlt("", "");
        STRINGS[12] = decryptDesAlt("", "");
        STRINGS[13] = decryptXor("", "");
        STRINGS[14] = decryptXor("", "");
        STRINGS[15] = decryptDes("", "");
        STRINGS[16] = decryptDes("", "");
        STRINGS[17] = decryptXor("", "");
        STRINGS[18] = decryptXor("", "");
        STRINGS[19] = decryptDesAlt("", "");
        STRINGS[20] = decryptXor("", "");
        STRINGS[21] = decryptDesAlt("", "");
        STRINGS[22] = decryptXor("", "");
        STRINGS[23] = decryptDesAlt("", "");
        STRINGS[24] = decryptDes("", "");
        STRINGS[25] = decryptXor("", "");
        STRINGS[26] = decryptDesAlt("", "");
        // This slot is used as the regular expression that `bootstrap` passes to `split`. A null
        // here makes every link fail with `NullPointerException`, caught inside `bootstrap`.
        STRINGS[27] = decryptXor("", "");
        // Slots 28 to 53 are copied one for one into the 26 `CALL_SITE_NAMES` entries, in a
        // different order.
        STRINGS[28] = decryptDes("", "");
        STRINGS[29] = decryptDesAlt("", "");
        STRINGS[30] = decryptDesAlt("", "");
        STRINGS[31] = decryptDesAlt("", "");
        STRINGS[32] = decryptDesAlt("", "");
        STRINGS[33] = decryptXor("", "");
        STRINGS[34] = decryptDesAlt("", "");
        STRINGS[35] = decryptDesAlt("", "");
        STRINGS[36] = decryptDes("", "");
        STRINGS[37] = decryptDesAlt("", "");
        STRINGS[38] = decryptDes("", "");
        STRINGS[39] = decryptXor("", "");
        STRINGS[40] = decryptDesAlt("", "");
        STRINGS[41] = decryptDes("", "");
        STRINGS[42] = decryptXor("", "");
        STRINGS[43] = decryptXor("", "");
        STRINGS[44] = decryptXor("", "");
        STRINGS[45] = decryptXor("", "");
        STRINGS[46] = decryptXor("", "");
        STRINGS[47] = decryptXor("", "");
        STRINGS[48] = decryptDes("", "");
        STRINGS[49] = decryptXor("", "");
        STRINGS[50] = decryptDesAlt("", "");
        STRINGS[51] = decryptDes("", "");
        STRINGS[52] = decryptDesAlt("", "");
        STRINGS[53] = decryptXor("", "");
    }

    /**
     * Results are keyed on the original message. A message already recorded in the map skips the
     * whole replacement chain and returns what was stored before.
     */
    public static String replace(String message) {
        // Site 47 tests the map from site 48 against the message. When the test succeeds, site 49
        // reads the map from site 50 for the message.
        if (invokeSite47(invokeSite48(), message)) {
            // The stored value is cast to `String`; a non-`String` value would throw
            // `ClassCastException`.
            return (String) invokeSite49(invokeSite50(), message);
        }
        // Runs inside out: site 57 first applies `STRINGS[0]` with the value from site 58, then
        // sites 56, 55, 54, 53 and 52 apply slots 1 to 5, and site 51 applies slot 6 last. If the
        // patterns overlap, later steps see the output of earlier ones, so reordering changes the
        // result.
        String replaced = invokeSite51(invokeSite52(invokeSite53(invokeSite54(invokeSite55(invokeSite56(
                invokeSite57(message, STRINGS[0], invokeSite58()),
                STRINGS[1], invokeSite59()), STRINGS[2], invokeSite60()),
                STRINGS[3], invokeSite61()), STRINGS[4], invokeSite62()),
                STRINGS[5], invokeSite63()), STRINGS[6], invokeSite64());
        // Site 65 records the pair (original message, result) in the map from site 66, so the next
        // call with the same message takes the branch above.
        invokeSite65(invokeSite66(), message, replaced);
        return replaced;
    }

    private static void initCallSiteNames() {
        // 26 descriptors; the assignments below cover every index from 0 to 25 exactly once. Index
        // n here is what `bootstrap` receives as its `name`.
        CALL_SITE_NAMES = new String[26];
        CALL_SITE_NAMES[8] = STRINGS[28];
        CALL_SITE_NAMES[22] = STRINGS[29];
        CALL_SITE_NAMES[24] = STRINGS[30];
        CALL_SITE_NAMES[9] = STRINGS[31];
        CALL_SITE_NAMES[6] = STRINGS[32];
        CALL_SITE_NAMES[11] = STRINGS[33];
        CALL_SITE_NAMES[14] = STRINGS[34];
        CALL_SITE_NAMES[15] = STRINGS[35];
        CALL_SITE_NAMES[19] = STRINGS[36];
        CALL_SITE_NAMES[3] = STRINGS[37];
        CALL_SITE_NAMES[18] = STRINGS[38];
        CALL_SITE_NAMES[5] = STRINGS[39];
        CALL_SITE_NAMES[25] = STRINGS[40];
        CALL_SITE_NAMES[10] = STRINGS[41];
        CALL_SITE_NAMES[21] = STRINGS[42];
        CALL_SITE_NAMES[7] = STRINGS[43];
        CALL_SITE_NAMES[20] = STRINGS[44];
        CALL_SITE_NAMES[16] = STRINGS[45];
        CALL_SITE_NAMES[23] = STRINGS[46];
        CALL_SITE_NAMES[12] = STRINGS[47];
        CALL_SITE_NAMES[4] = STRINGS[48];
        CALL_SITE_NAMES[17] = STRINGS[49];
        CALL_SITE_NAMES[1] = STRINGS[50];
        CALL_SITE_NAMES[13] = STRINGS[51];
        CALL_SITE_NAMES[0] = STRINGS[52];
        CALL_SITE_NAMES[2] = STRINGS[53];
        // Field types for `bootstrap`, indexed by part 2 of a field descriptor. `Integer.TYPE` and
        // `Boolean.TYPE` are the primitives `int` and `boolean`, so indexes 4 and 3 match
        // primitive fields only, not boxed ones.
        TYPE_CLASSES = new Class[5];
        TYPE_CLASSES[1] = String.class;
        TYPE_CLASSES[2] = ServerSetting.class;
        TYPE_CLASSES[4] = Integer.TYPE;
        TYPE_CLASSES[3] = Boolean.TYPE;
        TYPE_CLASSES[0] = HashMap.class;
    }

    /**
     * Filled once by `initCallSiteNames`; read only by `bootstrap`.
     */
    private static String[] CALL_SITE_NAMES;

    /**
     * Filled once by `initCallSiteNames`; read by `bootstrap` for field lookups.
     */
    private static Class[] TYPE_CLASSES;
    /**
     * Filled once by `initStrings`; not final, because it is assigned inside that method rather
     * than in a field initializer.
     */
    private static String[] STRINGS;

    /**
     * Digests the key, takes 8 bytes of the digest as a DES key, then Base64-decodes the message,
     * deciphers it, and reads the bytes as UTF-8. Any failure prints a stack trace and returns
     * null.
     */
    private static String decryptDes(String message, String key) {
        try {
            // The key text is hashed as UTF-8 bytes, so equal key strings give equal DES keys.
            byte[] decodedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // DES needs an 8-byte key. `Arrays.copyOf` keeps the first 8 digest bytes, or pads
            // with zeros if the digest is shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(decodedKey, 8), "DES");
            // A bare "DES" transformation uses the provider's default mode and padding; with the
            // standard JDK provider these are ECB and PKCS5 padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The basic Base64 decoder rejects characters outside its alphabet. The deciphered
            // bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Callers get null, which `initStrings` stores as is.
            return null;
        }
    }

    /**
     * Same flow as `decryptDes`, except that the full digest becomes the key. The algorithm names
     * for the key spec and the cipher come from the arguments written here.
     */
    private static String decryptDesAlt(String message, String key) {
        try {
            byte[] decodedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // There is no truncation here, so the digest length must be a key size the chosen
            // cipher accepts, or `init` throws and null is returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(decodedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the message to UTF-8 text, then XORs each character with the key, cycling
     * through the key. Unlike the DES helpers it has no catch, so bad Base64 propagates and aborts
     * class initialization.
     */
    private static String decryptXor(String message, String key) {
        String decodedMessage = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder finalMessage = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decodedMessage.toCharArray()) {
            // Character i uses key character `i % keyLength`. For example, with a 3-character key,
            // index 4 uses key character 1. A key with no characters makes the modulo throw
            // `ArithmeticException` for any non-empty message.
            finalMessage.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        // XOR works on UTF-16 chars, so results may contain characters that the encoded bytes did
        // not hold directly.
        return String.valueOf(finalMessage);
    }

    /**
     * Cell 0, type `(ServerSettingAdapter, Finder)ServerSetting`; the final step that produces
     * `DEFAULT_PLAYER_SETTINGS`. It shows the pattern every `invokeSite` helper follows.
     */
    private static ServerSetting invokeSite0(ServerSettingAdapter adapter, Finder finder) {
        Linkage linked = Linkage.cells.get(0);
        // The first caller links the site; later callers find the cached `Linkage` and skip
        // linking.
        if (linked == null) {
            try {
                // The argument array is (lookup, name, type). `Linkage.site` checks the linked
                // target against element 2, the type built by `siteType1`.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                // The failure is cached as well, so every later call rethrows the same error
                // without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // `invokeExact` requires the call's static type, which comes from the argument types
            // and this cast, to equal the target type exactly; otherwise it throws
            // `WrongMethodTypeException`.
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact(adapter, finder);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unchanged, including checked exceptions, without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds the static bootstrap-shaped handle once and caches it in cell 1. Every `invokeSite`
     * helper shares it, so a failure here blocks linking of all sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage bootstrap = Linkage.cells.get(1);
        if (bootstrap == null) {
            try {
                bootstrap = Linkage.keep(1, MethodHandles.lookup().findStatic(DefaultConstants.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // Reflective lookup failures are turned into the matching `LinkageError`, so they
                // are cached and rethrown the same way as link errors.
                bootstrap = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                bootstrap = Linkage.keep(1, null, failure);
            }
        }
        // Throws the cached error on every call after a failed lookup.
        return (MethodHandle) bootstrap.get();
    }

    /**
     * Signature `(MethodHandles.Lookup, String, MethodType)CallSite`, the shape `bootstrap`
     * declares.
     */
    private static MethodType bootstrapType() {
        Class[] clsArray = new Class[3];
        clsArray[0] = MethodHandles.Lookup.class;
        clsArray[1] = String.class;
        clsArray[2] = MethodType.class;
        return (MethodType.methodType(CallSite.class, clsArray));
    }

    /**
     * Type for cell 0. Each `siteType` method builds a new `MethodType`, but only the first link
     * of a cell calls it.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {ServerSettingAdapter.class, Finder.class};
        return MethodType.methodType(ServerSetting.class, parameters);
    }

    /**
     * Cell 2, type `(AdapterHandler)ServerSettingAdapter`; maps the handler from site 2 to the
     * adapter that site 0 uses.
     */
    private static ServerSettingAdapter invokeSite1(AdapterHandler adapterHandler) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ServerSettingAdapter) ((CallSite) linked.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 2.
     */
    private static MethodType siteType2() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(ServerSettingAdapter.class, parameters);
    }

    /**
     * Cell 3, type `(CloudBasedCore)AdapterHandler`; the middle step of the
     * `DEFAULT_PLAYER_SETTINGS` chain.
     */
    private static AdapterHandler invokeSite2(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    /**
     * Cell 4, type `()CloudBasedCore`; the first call made by the static block, so it also
     * triggers the first load of the bootstrap handle.
     */
    private static CloudBasedCore invokeSite3() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 5, type `(String, String)Finder`; called with `STRINGS[7]` and `STRINGS[8]`, after the
     * adapter chain has been evaluated.
     */
    private static Finder invokeSite4(String first, String second) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 5.
     */
    private static MethodType siteType5() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(Finder.class, parameters);
    }

    /**
     * Cell 6, type `(Boolean)boolean`; converts the boxed result of site 6 for
     * `$assertionsDisabled$$`.
     */
    private static boolean invokeSite5(Boolean value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the boxed-to-primitive boolean sites 5, 8, 11, 39 and 42, each linked in its own
     * cell.
     */
    private static MethodType siteType6() {
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 7, type `(ServerSetting, String)Boolean`; reads the value for `STRINGS[9]`.
     */
    private static Boolean invokeSite6(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the sites that read a boxed `Boolean`: 6, 9, 12, 40 and 43.
     */
    private static MethodType siteType7() {
        Class<?>[] parameters = {ServerSetting.class, String.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 8, type `()ServerSetting`; supplies the setting that site 6 reads.
     */
    private static ServerSetting invokeSite7() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the 15 no-argument sites that supply a `ServerSetting`: 7, 10, 13, 16, 22, 25, 28,
     * 30, 32, 34, 36, 38, 41, 44 and 46.
     */
    private static MethodType siteType8() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ServerSetting.class, parameters);
    }

    /**
     * Cell 9, `(Boolean)boolean`; the final step for `FLAG_OFF`.
     */
    private static boolean invokeSite8(Boolean value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, `(ServerSetting, String)Boolean`; reads the value for `STRINGS[10]`.
     */
    private static Boolean invokeSite9(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, `()ServerSetting`; the source for the `FLAG_OFF` chain.
     */
    private static ServerSetting invokeSite10() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, `(Boolean)boolean`; the final step for `$assertionsDisabled$$$$`.
     */
    private static boolean invokeSite11(Boolean value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, `(ServerSetting, String)Boolean`; reads the value for `STRINGS[11]`.
     */
    private static Boolean invokeSite12(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, `()ServerSetting`; the source for the `$assertionsDisabled$$$$` chain.
     */
    private static ServerSetting invokeSite13() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, type `(Integer)int`; converts the boxed value read by site 15 into `DESIGN_ID`.
     */
    private static int invokeSite14(Integer value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 15.
     */
    private static MethodType siteType9() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 16, type `(ServerSetting, String)Integer`; reads the value for `STRINGS[12]`.
     */
    private static Integer invokeSite15(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 16; same parameters as `siteType7` and `siteType13` but a different return
     * type, so these cannot share a type.
     */
    private static MethodType siteType10() {
        Class<?>[] parameters = {ServerSetting.class, String.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 17, `()ServerSetting`; the source for `DESIGN_ID`.
     */
    private static ServerSetting invokeSite16() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, type `(int)String[]`; turns the `int` from site 18 into the array that `COLOR_1`
     * takes element 0 from.
     */
    private static String[] invokeSite17(int value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 18 and 20, the two array sites that take an `int`.
     */
    private static MethodType siteType11() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(String[].class, parameters);
    }

    /**
     * Cell 19, type `()int`; supplies the argument of site 17.
     */
    private static int invokeSite18() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 19 and 21.
     */
    private static MethodType siteType12() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 20, `(int)String[]`; produces the array that `COLOR_2` takes element 1 from.
     */
    private static String[] invokeSite19(int value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, `()int`; supplies the argument of site 19. It is linked separately from site 18
     * even though the types match.
     */
    private static int invokeSite20() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, type `(ServerSetting, String)String`; reads `NETWORK_NAME` for `STRINGS[13]`.
     */
    private static String invokeSite21(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the string-reading sites 21, 24, 27, 29, 31, 33, 35 and 37.
     */
    private static MethodType siteType13() {
        Class<?>[] parameters = {ServerSetting.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 23, `()ServerSetting`; the source for `NETWORK_NAME`.
     */
    private static ServerSetting invokeSite22() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, type `(String, String)String[]`; combines the string from site 24 with
     * `STRINGS[15]` into an array for `FIRST_NETWORK_NAME`.
     */
    private static String[] invokeSite23(String first, String second) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 24 and 27.
     */
    private static MethodType siteType14() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(String[].class, parameters);
    }

    /**
     * Cell 25, `(ServerSetting, String)String`; reads the value for `STRINGS[14]`.
     */
    private static String invokeSite24(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, `()ServerSetting`; the source for `FIRST_NETWORK_NAME`.
     */
    private static ServerSetting invokeSite25() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, `(String, String)String[]`; builds the array for `SECOND_NETWORK_NAME` with
     * `STRINGS[17]`.
     */
    private static String[] invokeSite26(String first, String second) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28, `(ServerSetting, String)String`; reads the value for `STRINGS[16]`.
     */
    private static String invokeSite27(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29, `()ServerSetting`; the source for `SECOND_NETWORK_NAME`.
     */
    private static ServerSetting invokeSite28() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30, `(ServerSetting, String)String`; reads `NETWORK_NAME_WITH_DOT` for `STRINGS[18]`.
     */
    private static String invokeSite29(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, `()ServerSetting`; the source for `NETWORK_NAME_WITH_DOT`.
     */
    private static ServerSetting invokeSite30() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32, `(ServerSetting, String)String`; reads `NETWORK_NAME_WITH_COLORS` for
     * `STRINGS[19]`.
     */
    private static String invokeSite31(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33, `()ServerSetting`; the source for `NETWORK_NAME_WITH_COLORS`.
     */
    private static ServerSetting invokeSite32() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, `(ServerSetting, String)String`; reads `PREFIX_SPLITTER` for `STRINGS[20]`.
     */
    private static String invokeSite33(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35, `()ServerSetting`; the source for `PREFIX_SPLITTER`.
     */
    private static ServerSetting invokeSite34() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36, `(ServerSetting, String)String`; reads `ITEM_PREFIX` for `STRINGS[21]`.
     */
    private static String invokeSite35(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37, `()ServerSetting`; the source for `ITEM_PREFIX`.
     */
    private static ServerSetting invokeSite36() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38, `(ServerSetting, String)String`; reads `INVENTORY_PREFIX` for `STRINGS[22]`.
     */
    private static String invokeSite37(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39, `()ServerSetting`; the source for `INVENTORY_PREFIX`.
     */
    private static ServerSetting invokeSite38() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40, `(Boolean)boolean`; the final step for `$assertionsDisabled$`.
     */
    private static boolean invokeSite39(Boolean value) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41, `(ServerSetting, String)Boolean`; reads the value for `STRINGS[23]`.
     */
    private static Boolean invokeSite40(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42, `()ServerSetting`; the source for `$assertionsDisabled$`.
     */
    private static ServerSetting invokeSite41() {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43, `(Boolean)boolean`; the final step for `$assertionsDisabled$$$`.
     */
    private static boolean invokeSite42(Boolean value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44, `(ServerSetting, String)Boolean`; reads the value for `STRINGS[24]`.
     */
    private static Boolean invokeSite43(ServerSetting setting, String text) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(setting, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45, `()ServerSetting`; the source for `$assertionsDisabled$$$`.
     */
    private static ServerSetting invokeSite44() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46, type `(ServerSetting, String, String)String`; the only three-argument setting read,
     * producing `SERVER_MOTTO`.
     */
    private static String invokeSite45(ServerSetting setting, String first, String second) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(setting, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 46.
     */
    private static MethodType siteType15() {
        Class<?>[] parameters = {ServerSetting.class, String.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 47, `()ServerSetting`; the last setting source linked during class initialization.
     */
    private static ServerSetting invokeSite46() {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48, type `(HashMap, Object)boolean`; the membership test at the start of `replace`. It
     * is first linked on the first `replace` call, not during class initialization.
     */
    private static boolean invokeSite47(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 48.
     */
    private static MethodType siteType16() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 49, type `()HashMap`; supplies the map for the test in `replace`.
     */
    private static HashMap invokeSite48() {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three map-supplying sites 48, 50 and 66, each linked on its own.
     */
    private static MethodType siteType17() {
        Class<?>[] parameters = {};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 50, type `(HashMap, Object)Object`; reads the earlier result that `replace` casts to
     * `String`.
     */
    private static Object invokeSite49(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 50.
     */
    private static MethodType siteType18() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 51, `()HashMap`; supplies the map for the read in `replace`.
     */
    private static HashMap invokeSite50() {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52, type `(String, String, String)String`; the outermost and last step of the
     * replacement chain, applying `STRINGS[6]` with the value from site 64.
     */
    private static String invokeSite51(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the seven replacement steps, sites 51 to 57.
     */
    private static MethodType siteType19() {
        Class<?>[] parameters = {String.class, String.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 53; the sixth replacement step, applying `STRINGS[5]` with the value from site 63.
     */
    private static String invokeSite52(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54; the fifth step, applying `STRINGS[4]` with the value from site 62.
     */
    private static String invokeSite53(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55; the fourth step, applying `STRINGS[3]` with the value from site 61.
     */
    private static String invokeSite54(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56; the third step, applying `STRINGS[2]` with the value from site 60.
     */
    private static String invokeSite55(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57; the second step, applying `STRINGS[1]` with the value from site 59.
     */
    private static String invokeSite56(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58; the first step, which receives the raw message together with `STRINGS[0]` and the
     * value from site 58.
     */
    private static String invokeSite57(String first, String second, String third) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59, type `()String`; supplies the third argument of the first replacement step.
     */
    private static String invokeSite58() {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the no-argument string sites 58 to 64.
     */
    private static MethodType siteType20() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 60, `()String`; the third argument of the second step.
     */
    private static String invokeSite59() {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61, `()String`; the third argument of the third step.
     */
    private static String invokeSite60() {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62, `()String`; the third argument of the fourth step.
     */
    private static String invokeSite61() {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63, `()String`; the third argument of the fifth step.
     */
    private static String invokeSite62() {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64, `()String`; the third argument of the sixth step.
     */
    private static String invokeSite63() {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65, `()String`; the third argument of the last step.
     */
    private static String invokeSite64() {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66, type `(HashMap, Object, Object)Object`; records the original message and its result
     * at the end of `replace`. Its return value is ignored.
     */
    private static Object invokeSite65(HashMap map, Object first, Object second) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 66.
     */
    private static MethodType siteType21() {
        Class<?>[] parameters = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 67, the highest index, `()HashMap`; supplies the map for the store in `replace`.
     */
    private static HashMap invokeSite66() {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds the lazily linked call site (or its linkage failure) for each cell
    private static final class Linkage {
        /**
         * 68 slots: cell 0 for `invokeSite0`, cell 1 for the bootstrap handle, and cells 2 to 67
         * for `invokeSite1` to `invokeSite66` (cell = site number + 1). A slot moves from null to
         * a value once and never changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(68);
        /**
         * Holds the linked `CallSite`, or the bootstrap `MethodHandle` in cell 1. It is null
         * whenever `error` is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Compare-and-set keeps the first stored result. Two threads linking the same cell may
         * both run the bootstrap, but only one result is kept.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            // Re-reads the cell, so a thread that lost the race returns the winner's `Linkage`
            // rather than its own.
            return cells.get(n);
        }

        /**
         * Throws the cached `LinkageError` again on every call to a cell that failed to link;
         * otherwise returns the stored value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Spreads the array as arguments, so the handle is called as (lookup, name, type).
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type. A `ConstantCallSite` whose
                // handle type differs even slightly fails here rather than at `invokeExact`.
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch ( Error error) {
                throw error;
            } catch (Throwable throwable) {
                // `BootstrapMethodError` is a `LinkageError`, so the `invokeSite` catch blocks
                // receive it and cache it.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Calls a bootstrap-shaped handle and returns its result cast to the `Class` in element 2
         * of the arguments.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The handle must take at least two parameters, the first a
                // `MethodHandles.Lookup`; otherwise it fails before any call.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through `identity` for the class in element 2 casts it to
                // that class; a mismatch throws `ClassCastException`, which is then wrapped.
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching `LinkageError`. A cause that is already
         * a `LinkageError` is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // Starts from `IncompatibleClassChangeError`. The checks below replace it for access,
            // missing-method and missing-field failures; for example, `NoSuchMethodException`
            // becomes `NoSuchMethodError`.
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
            // Keeps the root cause when there is one, otherwise the reflective exception itself,
            // so stack traces still show the original failure.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * At each call site `T` is inferred as `RuntimeException`, and the cast is erased, so any
         * throwable, checked or not, is rethrown unchanged. The `RuntimeException` return type
         * lets callers write `throw pass(...)` so the compiler sees the method end there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
