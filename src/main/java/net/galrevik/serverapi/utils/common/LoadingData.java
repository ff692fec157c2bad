/*
 * Keeps a per-instance list of consumers of T and hands each accepted value to them. Every member
 * access and library call goes through a method-handle call site that is linked lazily and then
 * reused. The static block fills the integer table, then the string table, then the descriptor and
 * class tables, and that order matters because each step reads the ones before it. bootstrap turns
 * a descriptor into a ConstantCallSite, and each linkedCallN links its own Linkage cell once and
 * then calls it with invokeExact. accept has a separate branch for BukkitAPIPlayer values that can
 * build and send a TeamNotify, act on the matching cloud player and return before any consumer
 * runs.
 */
package net.galrevik.serverapi.utils.common;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

public class LoadingData<T> {
    /**
     * Index table read by almost every other member, including the decryptors and bootstrap, so it
     * must be filled before anything else in the static block.
     */
    private static int[] intConstants;
    /**
     * Decrypted string table, addressed only through intConstants indices; a slot whose decryption
     * failed holds null.
     */
    private static String[] strings;
    /**
     * Field types for the getter and setter kinds in bootstrap, selected by the number parsed from
     * a descriptor's third part.
     */
    private static Class[] classConstants;
    public final Object finder;
    public final List<Consumer<T>> consumers;
    /**
     * Call-site descriptors, indexed by the number bootstrap parses from its name argument; each
     * entry splits into owner class, member name, type and a kind marker.
     */
    private static String[] linkDescriptors;

    static {
        // initStrings reads intConstants, and initTables copies from strings, so swapping these
        // calls would index into null arrays and fail class initialisation.
        initIntConstants();
        initStrings();
        initTables();
    }

    /**
     * Hashes the key with MessageDigest and keeps only the first intConstants[10] bytes of the
     * digest as a DES key. It then Base64-decodes the input, decrypts it and reads the result as
     * UTF-8.
     */
    private static String decryptDesWithTruncatedKey(String obj, String key) {
        Cipher cipher;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestedKey = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, or pads it with zeros if the digest is shorter,
            // to the fixed key length.
            SecretKeySpec truncatedKey = new SecretKeySpec(Arrays.copyOf(digestedKey, intConstants[10]), "DES");
            cipher = Cipher.getInstance("DES");
            // The cipher mode comes from the integer table, which is why initIntConstants must run
            // before any decryptor.
            cipher.init(intConstants[2], truncatedKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedMessage = cipher.doFinal(encryptedBytes);
            return new String(decryptedMessage, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Copies decrypted strings into descriptor slots through pairs of intConstants indices. The
     * mapping is a permutation rather than slot-for-slot, so descriptor i generally does not come
     * from strings[i]. It also builds the two-entry field-type table used by bootstrap.
     */
    private static void initTables() {
        linkDescriptors = new String[intConstants[6]];
        linkDescriptors[intConstants[7]] = strings[intConstants[7]];
        linkDescriptors[intConstants[8]] = strings[intConstants[9]];
        linkDescriptors[intConstants[0]] = strings[intConstants[10]];
        linkDescriptors[intConstants[11]] = strings[intConstants[12]];
        linkDescriptors[intConstants[5]] = strings[intConstants[13]];
        linkDescriptors[intConstants[14]] = strings[intConstants[15]];
        linkDescriptors[intConstants[4]] = strings[intConstants[16]];
        linkDescriptors[intConstants[9]] = strings[intConstants[8]];
        linkDescriptors[intConstants[17]] = strings[intConstants[14]];
        linkDescriptors[intConstants[18]] = strings[intConstants[11]];
        linkDescriptors[intConstants[16]] = strings[intConstants[17]];
        linkDescriptors[intConstants[13]] = strings[intConstants[19]];
        linkDescriptors[intConstants[10]] = strings[intConstants[18]];
        linkDescriptors[intConstants[19]] = strings[intConstants[20]];
        linkDescriptors[intConstants[20]] = strings[intConstants[21]];
        linkDescriptors[intConstants[15]] = strings[intConstants[6]];
        linkDescriptors[intConstants[2]] = strings[intConstants[22]];
        linkDescriptors[intConstants[12]] = strings[intConstants[23]];
        linkDescriptors[intConstants[21]] = strings[intConstants[24]];
        linkDescriptors[intConstants[1]] = strings[intConstants[25]];
        linkDescriptors[intConstants[3]] = strings[intConstants[26]];
        // The classConstants array is sized by intConstants[2] and holds Object at slot
        // intConstants[0] and List at slot intConstants[1]; a descriptor naming any other index
        // would fail in bootstrap.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[1]] = List.class;
        classConstants[intConstants[0]] = Object.class;
    }

    /**
     * Each instance gets its own empty ArrayList, so listeners added to one instance are never
     * seen by another.
     */
    public LoadingData(Object finder) {
        super();
        this.finder = finder;
        consumers = new ArrayList<Consumer<T>>();
    }

    /**
     * Returns whatever the List-returning call site in cell 0 yields for this instance, not a
     * direct read of the field.
     */
    public List<Consumer<T>> getConsumers() {
        return this.linkedCall0(this);
    }

    // Resolves a call site from its descriptor: owner class, member name, method descriptor or field type, and lookup kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            MethodHandle methodHandle;
            // The name argument is parsed as a decimal index into linkDescriptors, and
            // String.split treats the separator string as a regular expression.
            String[] parts = linkDescriptors[Integer.parseInt(index)].split(strings[intConstants[5]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[1]];
            // The kind is encoded as the length of the fourth part, not its content; lengths up to
            // intConstants[2] mean a method and longer ones mean a field accessor.
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // The incoming methodType is replaced by one parsed from the descriptor using this
                // class's loader, and linkSite later checks that the two agree.
                methodType = MethodType.fromMethodDescriptorString(parts[intConstants[2]], LoadingData.class.getClassLoader());
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodType);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, methodType);
                }
            } else {
                // For field kinds, the third part is an index into classConstants instead of a
                // type descriptor.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target permanently, so a site never needs relinking
            // once its cell is filled.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads through call site 3, typed Object(LoadingData), instead of returning the field
     * directly.
     */
    public Object getFinder() {
        return this.linkedCall2(this);
    }

    /**
     * Fills each listed slot with one of the three decryptors. Any slot these assignments skip
     * stays null, and so does any slot whose DES decryption failed.
     */
    private static void initStrings() {
        strings = new String[intConstants[27]];
        strings[intConstants[0]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[1]] = LoadingData.decryptDes("", "");
        strings[intConstants[2]] = LoadingData.decryptDes("", "");
        strings[intConstants[3]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[4]] = LoadingData.decryptXor("", "");
        strings[intConstants[5]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[7]] = LoadingData.decryptDes("", "");
        strings[intConstants[9]] = LoadingData.decryptDes("", "");
        strings[intConstants[10]] = LoadingData.decryptXor("", "");
        strings[intConstants[12]] = LoadingData.decryptXor("", "");
        strings[intConstants[13]] = LoadingData.decryptDes("", "");
        strings[intConstants[15]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[16]] = LoadingData.decryptDes("", "");
        strings[intConstants[8]] = LoadingData.decryptXor("", "");
        strings[intConstants[14]] = LoadingData.decryptDes("", "");
        strings[intConstants[11]] = LoadingData.decryptDes("", "");
        strings[intConstants[17]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[19]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[18]] = LoadingData.decryptXor("", "");
        strings[intConstants[20]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[21]] = LoadingData.decryptXor("", "");
        strings[intConstants[6]] = LoadingData.decryptDesWithTruncatedKey("", "");
        strings[intConstants[22]] = LoadingData.decryptDes("", "");
        strings[intConstants[23]] = LoadingData.decryptXor("", "");
        strings[intConstants[24]] = LoadingData.decryptXor("", "");
        strings[intConstants[25]] = LoadingData.decryptXor("", "");
        strings[intConstants[26]] = LoadingData.decryptDesWithTruncatedKey("", "");
    }

    /**
     * Builds constants from expressions instead of literals. Slot 0 is x & ~x, which is always
     * zero, and slots 1 to 3 are the lengths of one-, two- and three-space strings.
     */
    private static void initIntConstants() {
        intConstants = new int[28];
        intConstants[0] = 92 & ~92;
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 52 ^ 48;
        intConstants[5] = 9 ^ 12;
        intConstants[6] = 20 ^ 1;
        intConstants[7] = 138 ^ 140;
        intConstants[8] = 167 ^ 170;
        // Addition and subtraction bind tighter than XOR, so this is the XOR of two separately
        // summed groups, not a left-to-right chain.
        intConstants[9] = 70 + 101 - 158 + 171 ^ 123 + 99 - 109 + 78;
        intConstants[10] = 11 ^ 3;
        intConstants[11] = 111 ^ 96;
        intConstants[12] = 1 ^ 8;
        intConstants[13] = 171 ^ 161;
        intConstants[14] = 68 ^ 74;
        intConstants[15] = 118 ^ 125;
        intConstants[16] = 277 ^ 281;
        intConstants[17] = 170 ^ 186;
        intConstants[18] = 43 ^ 57;
        intConstants[19] = 77 ^ 92;
        intConstants[20] = 78 ^ 93;
        intConstants[21] = 118 ^ 98;
        intConstants[22] = 72 ^ 94;
        intConstants[23] = 167 ^ 176;
        intConstants[24] = 205 ^ 213;
        intConstants[25] = 71 ^ 94;
        // Same precedence as above: each side of ^ is summed first, then the two sums are XORed.
        intConstants[26] = 154 + 19 - 134 + 119 ^ 0 + 81 - 75 + 126;
        intConstants[27] = 24 ^ 3;
    }

    /**
     * Like the truncated-key variant, but the full digest is the key and both the key algorithm
     * and the cipher transformation are given by strings. Failures are printed and return null in
     * the same way.
     */
    private static String decryptDes(String obj, String key) {
        Cipher cipher;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestedKey = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestedKey, "");
            cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedMessage = cipher.doFinal(encryptedBytes);
            return new String(decryptedMessage, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches a List for this instance through cell 5 and passes the consumer to the boolean
     * (List, Object) site in cell 4; the boolean result is discarded.
     */
    public void addListener(Consumer<T> consumer) {
        this.linkedCall3(this.linkedCall5(this), consumer);
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key characters
     * taken in turn. Unlike the DES variants, this method has no catch, so an exception here
     * escapes the static initializer.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at intConstants[0], which is zero, and advances once per decoded
        // character.
        int keyIndex = intConstants[0];
        for (char c : obj.toCharArray()) {
            // The key wraps with modulo; with a 3-character key, decoded characters 0, 1, 2, 3 and
            // 4 use key characters 0, 1, 2, 0 and 1.
            char decryptedChar = (char) (c ^ keyChars[keyIndex % keyChars.length]);
            stringBuilder.append(decryptedChar);
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    public void accept(T t) {
        // Only BukkitAPIPlayer values can take the notify branch; any other T goes straight to the
        // consumer loop.
        if (t instanceof BukkitAPIPlayer) {
            // An int is used as a flag: zero lets the consumers run, and any other value sends the
            // notice and returns early.
            int shouldNotify = intConstants[0];
            BukkitAPIPlayer bukkitAPIPlayer = (BukkitAPIPlayer) t;
            // Site 6 returns Object for this instance, and the cast to Player throws a
            // ClassCastException if it returns anything else that is not null.
            Player player = (Player) this.linkedCall6(this);
            if (player != null) {
                // The flag is set when the Player is present but the boolean check in site 7
                // fails, and also when no Player was returned at all.
                if (!this.linkedCall7(player)) {
                    shouldNotify = intConstants[1];
                }
            } else {
                shouldNotify = intConstants[1];
            }
            if (shouldNotify != 0) {
                // The notice is built with strings[0], then adjusted by two TeamNotify(TeamNotify,
                // String) sites before site 15 finishes with it.
                TeamNotify teamNotify = new TeamNotify(strings[intConstants[0]]);
                this.linkedCall8(teamNotify, strings[intConstants[1]]);
                // Builds a string by appending strings[2] and then the string form of the player's
                // UUID to a new StringBuilder, from the inner calls outward, and hands it to site
                // 9 with the notice.
                this.linkedCall9(teamNotify, this.linkedCall10(this.linkedCall11(this.linkedCall12(new StringBuilder(), strings[intConstants[2]]), this.linkedCall13(this.linkedCall14(bukkitAPIPlayer)))));
                this.linkedCall15(teamNotify);
                // Gets the ICloudAPI, then its player manager, then a promise for the player's
                // UUID. The callback is attached to that promise, so it runs only when the promise
                // completes, not within accept.
                this.linkedCall16(this.linkedCall17(this.linkedCall18(this.linkedCall19()), this.linkedCall20(bukkitAPIPlayer)), cloudPlayer -> {
                    // The callback passes the cloud player and strings[4] to site 1, ignores the
                    // promise site 1 returns, and returns the player unchanged.
                    this.linkedCall1((ICloudPlayer) cloudPlayer, strings[intConstants[4]]);
                    return cloudPlayer;
                });
                // Returning here means none of the registered consumers sees this value.
                return;
            }
        }
        // Iterates the List that site 22 returns for this instance, so consumers added during the
        // loop may affect the iterator depending on that list's type.
        Iterator iterator = this.linkedCall21(this.linkedCall22(this));
        while (this.linkedCall23(iterator)) {
            Consumer consumer;
            consumer = (Consumer) this.linkedCall24(iterator);
            try {
                // Exceptions from the consumer, including checked ones that Linkage.pass rethrows
                // unwrapped, are caught per consumer so the remaining consumers still run. Errors,
                // including stored linkage errors, are not caught and end the loop.
                this.linkedCall25(consumer, t);
            } catch (Exception exception) {
                // On failure, strings[3] goes to site 26 and then the exception goes to site 27,
                // in that order.
                this.linkedCall26(strings[intConstants[3]]);
                this.linkedCall27(exception);
            }
        }
    }

    /**
     * All linkedCallN methods follow this pattern: read the cell, link on a miss, then invoke
     * exactly. Linking passes the bootstrap handle, this class's lookup, the name and the expected
     * type to Linkage.linkSite, and a LinkageError is cached in the cell instead of the site.
     */
    private static List linkedCall0(LoadingData loadingData) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType1()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the site type exactly, and the
            // cast to List is what makes the call's return type match List(LoadingData).
            List list = (List) ((CallSite) linkage.get()).getTarget().invokeExact(loadingData);
            return list;
        } catch (Throwable throwable) {
            // pass rethrows the original throwable without wrapping, so callers see checked
            // exceptions from the target as they are.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches in cell 1 a handle to the static bootstrap method with the (Lookup, String,
     * MethodType) CallSite shape. Every link step depends on this handle, so a failure cached here
     * makes every uncached site fail as well.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(LoadingData.class, "", LoadingData.linkedType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective lookup failures are converted by Linkage.failure into a LinkageError
                // so that they can be cached and rethrown like the other linkage failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must match the bootstrap method's parameters and return type exactly, or findStatic fails.
     */
    private static MethodType linkedType0() {
        Class<?>[] classArray = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Site type List(LoadingData), shared by cells 0, 5 and 22.
     */
    private static MethodType linkedType1() {
        Class<?>[] classArray = new Class<?>[]{LoadingData.class};
        return MethodType.methodType(List.class, classArray);
    }

    /**
     * Cell 2 holds the (ICloudPlayer, String) site returning ICommunicationPromise; the promise
     * callback in accept is its only caller.
     */
    private static ICommunicationPromise linkedCall1(ICloudPlayer iCloudPlayer, String string) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType2()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ICommunicationPromise iCommunicationPromise = (ICommunicationPromise) ((CallSite) linkage.get()).getTarget().invokeExact(iCloudPlayer, string);
            return iCommunicationPromise;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType2() {
        Class<?>[] classArray = new Class<?>[]{ICloudPlayer.class, String.class};
        return MethodType.methodType(ICommunicationPromise.class, classArray);
    }

    /**
     * Cell 3 backs getFinder; linkedType3 is shared with cell 6.
     */
    private static Object linkedCall2(LoadingData loadingData) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            Object object = ((CallSite) linkage.get()).getTarget().invokeExact(loadingData);
            return object;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType3() {
        Class<?>[] classArray = new Class<?>[]{LoadingData.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Cell 4 is the (List, Object) boolean site used by addListener.
     */
    private static boolean linkedCall3(List list, Object object) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            boolean bl = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
            return bl;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType4() {
        Class<?>[] classArray = new Class<?>[]{List.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Cell 5 has the same type as cell 0 but is linked separately, so the two may resolve to
     * different descriptors.
     */
    private static List linkedCall5(LoadingData loadingData) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType1()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            List list = (List) ((CallSite) linkage.get()).getTarget().invokeExact(loadingData);
            return list;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6 supplies the Object that accept casts to Player.
     */
    private static Object linkedCall6(LoadingData loadingData) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            Object object = ((CallSite) linkage.get()).getTarget().invokeExact(loadingData);
            return object;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7 is the boolean check on the Player whose false result makes accept take the notify
     * branch.
     */
    private static boolean linkedCall7(Player player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType5()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            boolean bl = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
            return bl;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType5() {
        Class<?>[] classArray = new Class<?>[]{Player.class};
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Cells 8 and 9 share the TeamNotify(TeamNotify, String) type but link separately.
     */
    private static TeamNotify linkedCall8(TeamNotify teamNotify, String string) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType6()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            TeamNotify teamNotify2 = (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(teamNotify, string);
            return teamNotify2;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType6() {
        Class<?>[] classArray = new Class<?>[]{TeamNotify.class, String.class};
        return MethodType.methodType(TeamNotify.class, classArray);
    }

    private static TeamNotify linkedCall9(TeamNotify teamNotify, String string) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType6()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            TeamNotify teamNotify2 = (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(teamNotify, string);
            return teamNotify2;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10 turns the assembled StringBuilder into the String passed to site 9.
     */
    private static String linkedCall10(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType7()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            String string = (String) ((CallSite) linkage.get()).getTarget().invokeExact(stringBuilder);
            return string;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType7() {
        Class<?>[] classArray = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cells 11 and 12 share the StringBuilder(StringBuilder, String) type; in accept, 12 runs
     * first with strings[2] and 11 runs second with the UUID text.
     */
    private static StringBuilder linkedCall11(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType8()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            StringBuilder stringBuilder2 = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(stringBuilder, string);
            return stringBuilder2;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType8() {
        Class<?>[] classArray = new Class<?>[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, classArray);
    }

    private static StringBuilder linkedCall12(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType8()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            StringBuilder stringBuilder2 = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(stringBuilder, string);
            return stringBuilder2;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13 turns the UUID from cell 14 into the text that is appended to the builder.
     */
    private static String linkedCall13(UUID uuid) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType9()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            String string = (String) ((CallSite) linkage.get()).getTarget().invokeExact(uuid);
            return string;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType9() {
        Class<?>[] classArray = new Class<?>[]{UUID.class};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cells 14 and 20 both map the player to a UUID, the first for the notice text and the second
     * for the player-manager lookup.
     */
    private static UUID linkedCall14(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            UUID uuid = (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
            return uuid;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType10() {
        Class<?>[] classArray = new Class<?>[]{BukkitAPIPlayer.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    /**
     * Void site, so the call's static type must be void, which is why the result of invokeExact is
     * not used.
     */
    private static void linkedCall15(TeamNotify teamNotify) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(teamNotify);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType11() {
        Class<?>[] classArray = new Class<?>[]{TeamNotify.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Attaches the Kotlin Function1 callback to the promise from cell 17.
     */
    private static ICommunicationPromise linkedCall16(ICommunicationPromise iCommunicationPromise, Function1 function1) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType12()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ICommunicationPromise iCommunicationPromise2 = (ICommunicationPromise) ((CallSite) linkage.get()).getTarget().invokeExact(iCommunicationPromise, function1);
            return iCommunicationPromise2;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType12() {
        Class<?>[] classArray = new Class<?>[]{ICommunicationPromise.class, Function1.class};
        return MethodType.methodType(ICommunicationPromise.class, classArray);
    }

    /**
     * Cell 17 asks the player manager for a promise keyed by the UUID from cell 20.
     */
    private static ICommunicationPromise linkedCall17(ICloudPlayerManager iCloudPlayerManager, UUID uuid) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType13()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            ICommunicationPromise iCommunicationPromise = (ICommunicationPromise) ((CallSite) linkage.get()).getTarget().invokeExact(iCloudPlayerManager, uuid);
            return iCommunicationPromise;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType13() {
        Class<?>[] classArray = new Class<?>[]{ICloudPlayerManager.class, UUID.class};
        return MethodType.methodType(ICommunicationPromise.class, classArray);
    }

    /**
     * Cell 18 gets the player manager from the ICloudAPI returned by cell 19.
     */
    private static ICloudPlayerManager linkedCall18(ICloudAPI iCloudAPI) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType14()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            ICloudPlayerManager iCloudPlayerManager = (ICloudPlayerManager) ((CallSite) linkage.get()).getTarget().invokeExact(iCloudAPI);
            return iCloudPlayerManager;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType14() {
        Class<?>[] classArray = new Class<?>[]{ICloudAPI.class};
        return MethodType.methodType(ICloudPlayerManager.class, classArray);
    }

    /**
     * Takes no arguments, so its site type is ICloudAPI().
     */
    private static ICloudAPI linkedCall19() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType15()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            ICloudAPI iCloudAPI = (ICloudAPI) ((CallSite) linkage.get()).getTarget().invokeExact();
            return iCloudAPI;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType15() {
        Class<?>[] classArray = new Class<?>[]{};
        return MethodType.methodType(ICloudAPI.class, classArray);
    }

    private static UUID linkedCall20(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            UUID uuid = (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
            return uuid;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 21 to 25 drive the consumer loop in accept: list, iterator, hasNext-style check, next
     * element and call.
     */
    private static Iterator linkedCall21(List list) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType16()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            Iterator iterator = (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(list);
            return iterator;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType16() {
        Class<?>[] classArray = new Class<?>[]{List.class};
        return MethodType.methodType(Iterator.class, classArray);
    }

    private static List linkedCall22(LoadingData loadingData) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType1()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            List list = (List) ((CallSite) linkage.get()).getTarget().invokeExact(loadingData);
            return list;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The boolean result decides whether the loop in accept continues.
     */
    private static boolean linkedCall23(Iterator iterator) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType17()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            boolean bl = (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
            return bl;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType17() {
        Class<?>[] classArray = new Class<?>[]{Iterator.class};
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Returns Object, which accept casts to Consumer, so a non-Consumer element raises a
     * ClassCastException outside the per-consumer catch.
     */
    private static Object linkedCall24(Iterator iterator) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType18()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            Object object = ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
            return object;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType18() {
        Class<?>[] classArray = new Class<?>[]{Iterator.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Void site of type (Consumer, Object); exceptions thrown by the consumer reach the catch in
     * accept unchanged.
     */
    private static void linkedCall25(Consumer consumer, Object object) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType19()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(consumer, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType19() {
        Class<?>[] classArray = new Class<?>[]{Consumer.class, Object.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Receives the failure text before cell 27 receives the exception itself.
     */
    private static void linkedCall26(String string) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType20() {
        Class<?>[] classArray = new Class<?>[]{String.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * The last cell, index 27, which matches the 28-slot cell array.
     */
    private static void linkedCall27(Exception exception) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.linkSite(LoadingData.bootstrapHandle(), MethodHandles.lookup(), "", LoadingData.linkedType21()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType linkedType21() {
        Class<?>[] classArray = new Class<?>[]{Exception.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    // Links each call site once and caches the result, or the linkage error, per cell.
    private static final class Linkage {
        /**
         * One slot per linked site, indices 0 to 27. AtomicReferenceArray makes filled slots
         * visible across threads without locking.
         */
        private static final AtomicReferenceArray<Linkage> cells;
        private final Object value;
        private final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(28);
        }

        /**
         * compareAndSet stores only into an empty slot, and the method then returns whatever the
         * slot holds. If two threads link at once, both end up using the first stored result and
         * the loser's work is dropped.
         */
        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        private Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * A cached error is rethrown on every call, so a site that failed once never retries
         * linking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type), accepts only a CallSite whose
         * target type equals that expected type, and wraps any non-Error failure in a
         * BootstrapMethodError.
         */
        static Object linkSite(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    // objectArray[2] is the expected MethodType, so a descriptor whose parsed type
                    // differs from the caller's type is rejected here instead of failing later in
                    // invokeExact.
                    if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return object;
                }
                // Reached when the bootstrap returns anything other than a CallSite, including the
                // null that bootstrap returns on error; the catch below turns it into a
                // BootstrapMethodError.
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first. It passes
         * the result through identity for the class in objectArray[2], so a value of the wrong
         * type fails the conversion and is wrapped as a BootstrapMethodError.
         */
        static Object linkConstant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError, returns it unchanged; otherwise maps the
         * exception to the matching error type. For example, a NoSuchMethodException with no cause
         * becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Because T is inferred as RuntimeException, any throwable, checked or not, can be
         * rethrown unwrapped. The declared return type only lets callers write throw; the method
         * never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
