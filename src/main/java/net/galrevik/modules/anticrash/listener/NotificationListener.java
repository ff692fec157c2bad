/*
 * Handles two plugin callbacks. On player join it checks a settings flag, obtains an ExploitData
 * from the NotificationCache for the player's UUID and, when one exists, hands the cache and UUID
 * to a further call. On exploit detection it builds a TeamNotify from prepared text and exploit
 * fields and sends it, then hands the player and a List made from the data to another call; behind
 * the same kind of flag, it also passes the data to the cache. Apart from the two constructor
 * calls, each outside call goes through a private static helper that links a call site once,
 * caches it or its linkage error in that helper's own CallLinkage cell, and then invokes its
 * target with invokeExact. The static initializer must fill ints, then strings, then bootstrapArgs
 * and classes, because each step indexes with or copies from the one before.
 */
package net.galrevik.modules.anticrash.listener;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.notification.NotificationCache;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Overrides two BukkitHandler callbacks. Both read their collaborators only through the linked
 * helper methods below, so the text, the settings and the cache lookups depend on the static
 * tables being initialized first.
 */
public class NotificationListener extends BukkitHandler {

    /**
     * Public and mutable. No line in this class body writes it directly; the constructor and the
     * cache readers reach the cache only through linked call sites.
     */
    public NotificationCache notificationCache;

    /**
     * The cache passed in is not checked for null here; any check belongs to the target linked in
     * cell 43.
     */
    public NotificationListener(NotificationCache notificationCache) {
        // Passes this listener and the cache to the site in cell 43, typed
        // void(NotificationListener, NotificationCache). The first call also links that site, so a
        // linkage failure surfaces here as a LinkageError thrown from the constructor.
        initCache(this, notificationCache);
    }

    /**
     * Join flow. It can stop early at two points: when the flag check returns false, or when no
     * ExploitData comes back for the player's UUID. Only when both checks pass does it reach the
     * final cache call.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // Chains three sites: getSettings (cell 3) returns Settings, toHackerBook (cell 2) maps it
        // to Settings.HACKER_BOOK, and isHackerBookEnabled (cell 0) turns that into a boolean. On
        // false the handler returns before any cache access.
        if(!isHackerBookEnabled(toHackerBook(getSettings())))return;

        // The cache comes from this listener through cell 5 and the UUID from the player through
        // cell 6. A null result is the only case that ends the handler at this point.
        ExploitData data = getExploitData(getCache(this), getPlayerUuid(player));
        if(data == null)return;

        // Reads the cache and UUID again through separate sites (cells 8 and 9) instead of reusing
        // the values from above. Each helper owns exactly one cell, so every call written in the
        // source is linked on its own.
        recordExploit(getCache2(this), getPlayerUuid2(player));

    }

    /**
     * Detection flow. It first builds and sends the team notification, then hands the player and a
     * list made from the data to another call. Last, it checks the flag a second time and passes
     * the data to the cache only when that check is true.
     */
    @Override
    public void onExploitDetected(AntiCrashPlayer player, ExploitData data, ExploitEvent event) {
        // strings[ints[0]] is the TeamNotify constructor argument. ints[0] works out to 0 (see
        // initInts), so this is the first decoded string.
        TeamNotify teamNotify = new TeamNotify(strings[ints[0]]);
        // Each addLine helper returns a TeamNotify, and that return value is ignored here. Lines
        // therefore accumulate only if the target changes teamNotify itself.
        addLine(teamNotify, strings[ints[1]]);
        // Nested calls run from the inside out. append2 (cell 14) writes the fixed prefix into the
        // fresh builder, append (cell 13) adds the name that comes from data through the player,
        // and toText (cell 12) turns the builder into the line. Each line reads as prefix followed
        // by value.
        addLine2(teamNotify, toText(append(append2(new StringBuilder(), strings[ints[2]]), getCrashPlayerName(getCrashPlayer(data)))));
        // Same prefix-then-value shape, using a String taken from data through cell 21.
        addLine3(teamNotify, toText2(append3(append4(new StringBuilder(), strings[ints[3]]), getExploitDetail(data))));
        // Another String from data, this time through cell 26. That site has the same type as cell
        // 21, but it is linked separately and may resolve to a different member.
        addLine4(teamNotify, toText3(append5(append6(new StringBuilder(), strings[ints[4]]), getExploitDetail2(data))));
        // The value comes from a CloudBasedCore that getCloudCore obtains with no arguments (cell
        // 32), then getServerName (cell 31) reads a String from it.
        addLine5(teamNotify, toText4(append7(append8(new StringBuilder(), strings[ints[5]]), getServerName(getCloudCore()))));
        addLine6(teamNotify, strings[ints[6]]);
        // Sent only after all six addLine calls. Any line added after this point would not be part
        // of the notification that was sent.
        sendNotification(teamNotify);

        // toExploitList2 declares an Object parameter, so data is passed widened to Object; its
        // site type in cell 36 is List(Object).
        sendExploitLog(player, toExploitList2(data));

        // Re-reads the flag through cells 39, 38 and 37 instead of the join handler's cells 3, 2
        // and 0. Both chains have the same site types but are linked independently.
        if(isHackerBookEnabled2(toHackerBook2(getSettings2()))) {
            // The UUID here comes from the AntiCrashPlayer (cell 42), not from the ExploitData.
            storeExploit(getCache3(this), getCrashPlayerUuid(player), data);
        }

    }

    /**
     * Field-type table used by bootstrap for the four field-access kinds. The number in an entry's
     * third part selects the slot.
     */
    private static Class[] classes;

    /**
     * Decoded text table with 30 slots. Slots are used as notification text, as bootstrap records
     * and as the separator that splits those records.
     */
    private static String[] strings;

    /**
     * Small integer constants. The rest of the class uses them as array indices, lengths and modes
     * instead of literals, so initInts must run before anything reads them.
     */
    private static int[] ints;

    /**
     * Link records, one per call target. bootstrap selects a record by parsing its name argument
     * as an index, then splits it into class name, member name, type part and kind part.
     */
    private static String[] bootstrapArgs;

    /**
     * Base64-decodes the first argument as UTF-8, then XORs each character with the key character
     * at position i modulo the key length. Example with a three-character key: positions 0, 1, 2,
     * 3 use key characters 0, 1, 2, 0.
     */
    private static String decodeXor(String string, String string2) {
        // The parameter is reused to hold the Base64-decoded text, so the original encoded value
        // is not kept.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = string2.toCharArray();
        // The key position starts at ints[0], which is 0, so the first character of the decoded
        // text uses the first key character.
        int i = ints[0];
        for (char c : string.toCharArray()) {
            // The char cast keeps each result within 16 bits. Applying the same key again to the
            // output restores the decoded text.
            sb.append((char) (c ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * DES variant. The key is built by digesting the UTF-8 bytes of the second argument; the first
     * argument is Base64-decoded, decrypted and read back as UTF-8.
     */
    private static String decryptDes(String string, String string2) {
        try {
            // Arrays.copyOf trims or zero-pads the digest to ints[10] bytes. That value works out
            // to 8 (0xCD^0xAD is 0x60, 0x78^0x10 is 0x68, and 0x60^0x68 is 8), which is the key
            // length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts rather than
            // encrypts.
            instance.init(ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the full digest is used as the key with no length trimming,
     * and the key algorithm and cipher transformation are given by their own string arguments.
     */
    private static String decryptWithDigestKey(String string, String string2) {
        try {
            // Key length equals the digest length here, so the digest algorithm and the cipher's
            // key sizes must match, or init fails into the catch below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the string table with results of the three decoders. It reads ints for every index, so
     * initInts must already have run; later initBootstrapArgs copies slots out of this table.
     */
    private static void initStrings() {
        // ints[30] is 6 ^ 0x18, which is 30, and the fills below use ints[0] through ints[29] as
        // indices.
        strings = new String[ints[30]];
        strings[ints[0]] = decryptWithDigestKey("","");
        strings[ints[1]] = decryptDes("","");
        strings[ints[2]] = decodeXor("","");
        strings[ints[3]] = decryptDes("","");
        strings[ints[4]] = decryptDes("","");
        strings[ints[5]] = decryptWithDigestKey("","");
        strings[ints[6]] = decryptDes("","");
        strings[ints[7]] = decodeXor("","");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[12]] = decryptWithDigestKey("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[11]] = decryptWithDigestKey("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decodeXor("", "");
        strings[ints[22]] = decryptWithDigestKey("", "");
        strings[ints[18]] = decodeXor("", "");
        strings[ints[19]] = decodeXor("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decodeXor("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[26]] = decodeXor("", "");
        strings[ints[27]] = decryptWithDigestKey("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[29]] = decryptDes("", "");
    }

    /**
     * Copies string slots into the link-record table and builds the field-type table. Both read
     * strings and ints, so this must run after initStrings.
     */
    private static void initBootstrapArgs() {
        // ints[8] is 0x4A ^ 0x5C, which is 22, the length of the record table that bootstrap
        // indexes.
        bootstrapArgs = new String[ints[8]];
        bootstrapArgs[ints[9]] = strings[ints[10]];
        bootstrapArgs[ints[11]] = strings[ints[9]];
        bootstrapArgs[ints[7]] = strings[ints[12]];
        bootstrapArgs[ints[13]] = strings[ints[14]];
        bootstrapArgs[ints[3]] = strings[ints[13]];
        bootstrapArgs[ints[14]] = strings[ints[15]];
        bootstrapArgs[ints[16]] = strings[ints[17]];
        bootstrapArgs[ints[18]] = strings[ints[11]];
        bootstrapArgs[ints[19]] = strings[ints[16]];
        bootstrapArgs[ints[2]] = strings[ints[20]];
        bootstrapArgs[ints[5]] = strings[ints[21]];
        bootstrapArgs[ints[1]] = strings[ints[22]];
        bootstrapArgs[ints[6]] = strings[ints[18]];
        bootstrapArgs[ints[15]] = strings[ints[19]];
        bootstrapArgs[ints[10]] = strings[ints[8]];
        bootstrapArgs[ints[12]] = strings[ints[23]];
        bootstrapArgs[ints[20]] = strings[ints[24]];
        bootstrapArgs[ints[17]] = strings[ints[25]];
        bootstrapArgs[ints[21]] = strings[ints[26]];
        bootstrapArgs[ints[4]] = strings[ints[27]];
        bootstrapArgs[ints[0]] = strings[ints[28]];
        bootstrapArgs[ints[22]] = strings[ints[29]];
        // ints[4] is 4, so the table has four slots. With ints[0] through ints[3] being 0 to 3,
        // NotificationCache is in slot 0, Settings in 1, HACKER_BOOK in 2 and boolean in 3.
        classes = new Class[ints[4]];
        classes[ints[2]] = Settings.HACKER_BOOK.class;
        classes[ints[3]] = boolean.class;
        classes[ints[0]] = NotificationCache.class;
        classes[ints[1]] = Settings.class;
    }

    // Resolves a call site from its encoded "class, member, descriptor/type index, kind" entry.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String bsmArgs, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument must parse as an integer index into bootstrapArgs, or parseInt
            // throws and the catch below returns null. The record is split on strings[ints[7]].
            String[] args = bootstrapArgs[Integer.parseInt(bsmArgs)].split(strings[ints[7]]);
            // args[0] is a binary class name loaded with Class.forName, which initializes that
            // class if it is not yet initialized.
            Class<?> clazz = Class.forName(args[ints[0]]);
            String name = args[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part, not its contents, chooses the kind of handle. Lengths
            // 0 to 2 mean methods; anything longer means fields.
            int length = args[ints[3]].length();
            // For method kinds, the third part is a JVM method descriptor resolved with this
            // class's loader.
            if(length <= ints[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(args[ints[2]], NotificationListener.class.getClassLoader());
                // A fourth part of length 2 gives a virtual handle whose first argument is the
                // receiver. Lengths 0 or 1 fall through to findStatic.
                if(length == ints[2]) {
                    methodHandle = caller.findVirtual(clazz, name, methodType);
                }else{
                    methodHandle = caller.findStatic(clazz, name, methodType);
                }
            }else{
                // For field kinds, the third part is a decimal index into classes. For example,
                // "1" selects Settings.class as the field type.
                Class<?> clazz2 = classes[Integer.parseInt(args[ints[2]])];
                if(length == ints[3]){
                    // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter,
                    // and any greater length a static setter.
                    methodHandle = caller.findGetter(clazz, name, clazz2);
                }else if(length == ints[4]){
                    methodHandle = caller.findStaticGetter(clazz, name, clazz2);
                }else if(length == ints[5]){
                    methodHandle = caller.findSetter(clazz, name, clazz2);
                }else{
                    methodHandle = caller.findStaticSetter(clazz, name, clazz2);
                }
            }

            // A ConstantCallSite never changes its target, so caching the site in a CallLinkage
            // cell is enough to reuse it on every later call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Every failure comes back as null. CallLinkage.link then rejects the null as not a
            // CallSite.
            e.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or its linkage error) once per cell.
    private static final class CallLinkage {
        /**
         * 44 cells, indexed 0 to 43. Cell 1 holds the bootstrap handle, and each other cell
         * belongs to exactly one helper method below.
         */
        private static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(44);
        /**
         * Exactly one of value and error is meant to be set. value holds a MethodHandle in cell 1
         * and a CallSite in the other cells.
         */
        private final Object value;
        private final LinkageError error;

        private CallLinkage(Object o, LinkageError error) {
            this.value = o;
            this.error = error;
        }

        /**
         * Publishes a result into its cell only if the cell is still empty, then returns whatever
         * the cell now holds. When two threads race, both end up using the first result stored.
         */
        private static CallLinkage keep(int callId,
                                        Object o,
                                        LinkageError error) {
            // compareAndSet with null as the expected value makes the first store final. Later
            // attempts leave the cell unchanged.
            CallLinkage.cells.compareAndSet(callId, null, new CallLinkage(o, error));
            return CallLinkage.cells.get(callId);
        }

        /**
         * A cached error is thrown again on every call, so a failed link is never retried for that
         * cell.
         */
        private Object get() {
            if(error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with lookup, name and expected MethodType. The result must be
         * a CallSite whose target type equals args[2], otherwise linking fails.
         */
        private static Object link(MethodHandle bootstrapper, Object... args) {
            try {
                Object instance = bootstrapper.invokeWithArguments(args);
                // A null result, such as bootstrap returning null after an exception, also fails
                // this instanceof test.
                if(!(instance instanceof CallSite)) throw new ClassCastException();
                // Checks the exact type, so a target whose types differ only by boxing or
                // subtyping is still rejected here instead of failing later at invokeExact.
                if(!((CallSite) instance).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return instance;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Alternative linker that checks the bootstrap handle's shape before calling it. It
         * requires at least two parameters and MethodHandles.Lookup as the first.
         */
        private static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
                if(bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // Passes the bootstrap result through an identity handle for the class in args[2].
                // invoke adapts the value to that type, so a result of the wrong type throws
                // ClassCastException, which is then wrapped.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapper.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError so it can be cached
         * and thrown again like a JVM linkage failure. A cause that is already a LinkageError is
         * returned as it is.
         */
        private static LinkageError failure(ReflectiveOperationException e) {
            // Returning the cause directly keeps JVM errors such as NoClassDefFoundError
            // unchanged.
            if(e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if(e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if(e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if(e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself, so stack traces still point at the failed lookup.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, including checked exceptions, unchecked. The cast to T is erased
         * at runtime. Callers write throw pass(e) so the compiler sees the branch end, although
         * pass itself never returns.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
    static {
        // Order is required: decodeXor and the decrypt methods read ints[0], ints[2] and ints[10],
        // initStrings indexes with ints, and initBootstrapArgs copies from strings.
        initInts();
        initStrings();
        initBootstrapArgs();
    }

    /**
     * Lazily finds a static method of this class with bootstrapType's signature and caches it in
     * cell 1. Every helper calls this before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage =
                CallLinkage.cells.get(1);
        if(linkage == null) {
            try {
                // Lookup failures are converted to LinkageErrors by failure and cached the same
                // way as successes, so the next call throws the same error.
                linkage = CallLinkage.keep(1,MethodHandles.lookup().findStatic(NotificationListener.class, "", bootstrapType()),null);
            } catch (ReflectiveOperationException e) {
                // A ReflectiveOperationException such as NoSuchMethodException is translated here;
                // LinkageErrors thrown by the lookup itself are caught and cached by the next
                // clause.
                linkage = CallLinkage.keep(1,null,CallLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(1,null,e);
            }
        }
        // Either returns the cached handle or throws the cached error.
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite. This is the signature bootstrap has and the
     * argument list link passes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Links cell 43 and forwards both arguments. The call returns nothing, and anything the target
     * throws, checked or not, passes through pass.
     */
    private static void initCache(NotificationListener arg0, NotificationCache arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(43);
        if(linkage == null) {
            try {
                // Linking happens only while the cell is empty. Concurrent first calls may each
                // run bootstrap, but keep stores only one result.
                linkage = CallLinkage.keep(43,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(43,null,e);
            }
        }
        // invokeExact requires the static argument types (NotificationListener, NotificationCache)
        // and the void result to match siteType21 exactly, so changing the parameter types here
        // breaks the call at runtime.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Must equal the linked target's type exactly, or link throws WrongMethodTypeException when
     * the cell is first filled.
     */
    private static MethodType siteType21() {
        return MethodType.methodType(void.class, new Class<?>[] {NotificationListener.class, NotificationCache.class});
    }

    /**
     * NotificationCache and UUID in, ExploitData out (cell 4). The cast to ExploitData is part of
     * the exact call type; removing it changes the type invokeExact checks.
     */
    private static ExploitData getExploitData(NotificationCache arg0, UUID arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(4);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(4,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(4,null,e);
            }
        }
        try {
            return (ExploitData) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared only by getExploitData, and it has the same parameter list as siteType7 apart from
     * the return type.
     */
    private static MethodType siteType4() {
        return MethodType.methodType(ExploitData.class, new Class<?>[] {NotificationCache.class, UUID.class});
    }

    /**
     * Reads a NotificationCache from a listener through cell 5. getCache2 and getCache3 share this
     * type but use cells 8 and 41.
     */
    private static NotificationCache getCache(NotificationListener arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(5);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(5,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(5,null,e);
            }
        }
        try {
            return (NotificationCache) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Same call type as getCache, linked separately in cell 8 for the second read in onPlayerJoin.
     */
    private static NotificationCache getCache2(NotificationListener arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(8);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(8,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(8,null,e);
            }
        }
        try {
            return (NotificationCache) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by cells 5, 8 and 41. Each of those cells still runs its own bootstrap with its own
     * record.
     */
    private static MethodType siteType5() {
        return MethodType.methodType(NotificationCache.class, new Class<?>[] {NotificationListener.class});
    }

    /**
     * Maps an AntiCrashPlayer to the String used on the name line of the notification (cell 15).
     */
    private static String getCrashPlayerName(AntiCrashPlayer arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(15);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(15,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(15,null,e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Only getCrashPlayerName uses this type.
     */
    private static MethodType siteType11() {
        return MethodType.methodType(String.class, new Class<?>[] {AntiCrashPlayer.class});
    }

    /**
     * Maps a BukkitAPIPlayer to a UUID through cell 6; this value is the key for the first cache
     * lookup in onPlayerJoin.
     */
    private static UUID getPlayerUuid(BukkitAPIPlayer arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(6);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(6,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(6,null,e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Identical call type to getPlayerUuid, but in cell 9, supplying the UUID for the second cache
     * call.
     */
    private static UUID getPlayerUuid2(BukkitAPIPlayer arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(9);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(9,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(9,null,e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by cells 6 and 9.
     */
    private static MethodType siteType6() {
        return MethodType.methodType(UUID.class, new Class<?>[] {BukkitAPIPlayer.class});
    }

    /**
     * Void call taking the cache and a UUID (cell 7). It is reached only after the flag check
     * passes and a non-null ExploitData is found.
     */
    private static void recordExploit(NotificationCache arg0, UUID arg1) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(7,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()),null);
            } catch (LinkageError throwable) {
                linkage = CallLinkage.keep(7,null,throwable);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Differs from siteType4 only in its void return, so the two sites cannot share a target.
     */
    private static MethodType siteType7() {
        return MethodType.methodType(void.class, new Class<?>[] {NotificationCache.class, UUID.class});
    }

    /**
     * Fills the 31 constants. Each expression is plain int arithmetic evaluated at class
     * initialization, and other methods read only these stored values.
     */
    private static void initInts() {
        ints = new int[31];
        // Evaluates to 0: the left group is 0x79 ^ 0x51 = 0x28, the right group is 0x4E ^ 0x66 ^
        // -1, which is ~0x28, and 0x28 & ~0x28 is 0.
        ints[0] = (0xC2 ^ 0xBB ^ (0xE8 ^ 0xB9)) & (0xE5 ^ 0xAB ^ (0x15 ^ 0x73) ^ -+"a".length());
        // Lengths of the fixed literals give 1, 2 and 3 for ints[1] through ints[3].
        ints[1] = "a".length();
        ints[2] = "aa".length();
        ints[3] = "aaa".length();
        // 0x33 ^ 0x37 gives 4.
        ints[4] = 0x21 ^ 0x12 ^ (0x13 ^ 0x24);
        ints[5] = 0x57 ^ 0x52;
        ints[6] = 0xB2 ^ 0xB4;
        ints[7] = 0x59 ^ 0x5E;
        // 22, the record-table length; ints[9] below is 9 and ints[10] is 8.
        ints[8] = 0x4A ^ 0x5C;
        ints[9] = 0x7A ^ 0x73;
        ints[10] = 0xCD ^ 0xAD ^ (0x78 ^ 0x10);
        ints[11] = 0xB0 ^ 0x84 ^ (0x93 ^ 0xA8);
        ints[12] = 0x37 ^ 0x1A ^ (0xBA ^ 0x9D);
        ints[13] = 0xAF ^ 0xA3;
        ints[14] = 0xAC ^ 0xA7;
        ints[15] = 0xF8 ^ 0xA2 ^ (0x76 ^ 0x21);
        // + and - bind tighter than ^, so this is 183 ^ 167, which is 16.
        ints[16] = 27 + 97 - -57 + 2 ^ 108 + 134 - 92 + 17;
        ints[17] = 0x60 ^ 0x6E;
        ints[18] = 0x44 ^ 0x50;
        ints[19] = 0x9C ^ 0x89;
        ints[20] = 0x39 ^ 0x57 ^ 79 + 12 - -4 + 32;
        ints[21] = 0x8E ^ 0xB7 ^ (0x23 ^ 8);
        ints[22] = 0x50 ^ 0x43;
        ints[23] = 0x2A ^ 0x52 ^ (0xAA ^ 0xC5);
        ints[24] = 0xA ^ 0x12;
        ints[25] = 0x36 ^ 0x2F;
        ints[26] = 66 + 144 - 128 + 82 ^ 116 + 86 - 111 + 99;
        ints[27] = 16 + 107 - 70 + 79 ^ 45 + 141 - 45 + 18;
        ints[28] = 0x4A ^ 0x56;
        ints[29] = 9 + 9 - -107 + 56 ^ 135 + 57 - 99 + 75;
        // 30, the length of the string table.
        ints[30] = 6 ^ 0x18;
    }

    /**
     * HACKER_BOOK in, boolean out (cell 0). The unboxing cast to boolean is part of the exact type
     * that siteType1 must match.
     */
    private static boolean isHackerBookEnabled(Settings.HACKER_BOOK arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(0);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(0,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(0,null,e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Settings to Settings.HACKER_BOOK through cell 2, the middle step of the join flag check.
     */
    private static Settings.HACKER_BOOK toHackerBook(Settings arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(2);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(2,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(2,null,e);
            }
        }
        try {
            return (Settings.HACKER_BOOK) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Takes no arguments and returns Settings (cell 3), so any receiver must be fixed by the
     * linked target itself.
     */
    private static Settings getSettings() {
        CallLinkage linkage =
                CallLinkage.cells.get(3);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(3,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(3,null,e);
            }
        }
        try {
            return (Settings) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Same call type as isHackerBookEnabled but in cell 37, used only by the detection flow.
     */
    private static boolean isHackerBookEnabled2(Settings.HACKER_BOOK arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(37);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(37,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(37,null,e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by cells 0 and 37.
     */
    private static MethodType siteType1() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Settings.HACKER_BOOK.class});
    }

    /**
     * Detection-flow copy of toHackerBook in cell 38.
     */
    private static Settings.HACKER_BOOK toHackerBook2(Settings arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(38);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(38,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(38,null,e);
            }
        }
        try {
            return (Settings.HACKER_BOOK) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by cells 2 and 38.
     */
    private static MethodType siteType2() {
        return MethodType.methodType(Settings.HACKER_BOOK.class, new Class<?>[] {Settings.class});
    }

    /**
     * Detection-flow copy of getSettings in cell 39.
     */
    private static Settings getSettings2() {
        CallLinkage linkage =
                CallLinkage.cells.get(39);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(39,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(39,null,e);
            }
        }
        try {
            return (Settings) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Empty parameter list; shared by cells 3 and 39.
     */
    private static MethodType siteType3() {
        return MethodType.methodType(Settings.class, new Class<?>[] {});
    }

    /**
     * Void call with cache, UUID and ExploitData (cell 40). It is reached only when the second
     * flag check in onExploitDetected is true.
     */
    private static void storeExploit(NotificationCache arg0, UUID arg1, ExploitData arg2) {
        CallLinkage linkage =
                CallLinkage.cells.get(40);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(40,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(40,null,e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * The only three-argument site type in the class.
     */
    private static MethodType siteType19() {
        return MethodType.methodType(void.class, new Class<?>[] {NotificationCache.class, UUID.class, ExploitData.class});
    }

    /**
     * Third independent cache read, in cell 41, feeding storeExploit.
     */
    private static NotificationCache getCache3(NotificationListener arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(41);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(41,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(41,null,e);
            }
        }
        try {
            return (NotificationCache) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * AntiCrashPlayer to UUID through cell 42, the key passed to storeExploit.
     */
    private static UUID getCrashPlayerUuid(AntiCrashPlayer arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(42);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(42,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(42,null,e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Same shape as siteType11 with a UUID return instead of String.
     */
    private static MethodType siteType20() {
        return MethodType.methodType(UUID.class, new Class<?>[] {AntiCrashPlayer.class});
    }

    /**
     * TeamNotify and String in, TeamNotify out (cell 10), used for the first fixed line after
     * construction.
     */
    private static TeamNotify addLine(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(10);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(10,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(10,null,e);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by the six addLine cells: 10, 11, 17, 22, 27 and 33.
     */
    private static MethodType siteType8() {
        return MethodType.methodType(TeamNotify.class, new Class<?>[] {TeamNotify.class, String.class});
    }

    /**
     * StringBuilder to String through cell 12, turning the name line's builder into text.
     */
    private static String toText(StringBuilder arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(12);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(12,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(12,null,e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by the four toText cells: 12, 18, 23 and 28.
     */
    private static MethodType siteType9() {
        return MethodType.methodType(String.class, new Class<?>[] {StringBuilder.class});
    }

    /**
     * Appends to a builder and returns a StringBuilder (cell 13). onExploitDetected feeds that
     * return into the next call, so the target must return a usable builder.
     */
    private static StringBuilder append(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(13);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(13,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(13,null,e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by all eight append cells: 13, 14, 19, 20, 24, 25, 29 and 30.
     */
    private static MethodType siteType10() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, String.class});
    }

    /**
     * Inner append for the name line (cell 14), writing the fixed prefix first.
     */
    private static StringBuilder append2(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(14);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(14,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(14,null,e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * ExploitData to AntiCrashPlayer (cell 16). It supplies the player whose name appears in the
     * notification, not the player argument of onExploitDetected.
     */
    private static AntiCrashPlayer getCrashPlayer(ExploitData arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(16);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(16,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(16,null,e);
            }
        }
        try {
            return (AntiCrashPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Only getCrashPlayer uses this type.
     */
    private static MethodType siteType12() {
        return MethodType.methodType(AntiCrashPlayer.class, new Class<?>[] {ExploitData.class});
    }

    /**
     * Adds the name line (cell 11).
     */
    private static TeamNotify addLine2(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(11);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(11,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(11,null,e);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Outer append of the first data line (cell 19), called after append4 has added the prefix.
     */
    private static StringBuilder append3(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(19);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(19,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(19,null,e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Inner append of the first data line (cell 20).
     */
    private static StringBuilder append4(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(20);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(20,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(20,null,e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * ExploitData to String through cell 21 for the first data line.
     */
    private static String getExploitDetail(ExploitData arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(21);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(21,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(21,null,e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Shared by cells 21 and 26.
     */
    private static MethodType siteType13() {
        return MethodType.methodType(String.class, new Class<?>[] {ExploitData.class});
    }

    /**
     * Adds the first data line (cell 17).
     */
    private static TeamNotify addLine3(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(17);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(17,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(17,null,e);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Builder-to-text for the first data line (cell 18).
     */
    private static String toText2(StringBuilder arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(18);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(18,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(18,null,e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Second String read from ExploitData, in cell 26.
     */
    private static String getExploitDetail2(ExploitData arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(26);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(26,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(26,null,error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Outer append of the second data line (cell 24).
     */
    private static StringBuilder append5(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(24);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(24,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(24,null,e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Adds the second data line (cell 22).
     */
    private static TeamNotify addLine4(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(22);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(22,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(22,null,e);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Inner append of the second data line (cell 25).
     */
    private static StringBuilder append6(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(25);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(25,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(25,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Builder-to-text for the second data line (cell 23).
     */
    private static String toText3(StringBuilder arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(23);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(23,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),null);
            } catch (LinkageError e) {
                linkage = CallLinkage.keep(23,null,e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw CallLinkage.pass(e);
        }
    }

    /**
     * Outer append of the server line (cell 29).
     */
    private static StringBuilder append7(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(29);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(29,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(29,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Inner append of the server line (cell 30).
     */
    private static StringBuilder append8(StringBuilder arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(30);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(30,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(30,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Adds the server line (cell 27).
     */
    private static TeamNotify addLine5(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(27);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(27,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(27,null,error);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Builder-to-text for the server line (cell 28).
     */
    private static String toText4(StringBuilder arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(28);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(28,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(28,null,error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * CloudBasedCore to String through cell 31; its input comes from getCloudCore.
     */
    private static String getServerName(CloudBasedCore arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(31);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(31,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(31,null,error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Only getServerName uses this type.
     */
    private static MethodType siteType14() {
        return MethodType.methodType(String.class, new Class<?>[] {CloudBasedCore.class});
    }

    /**
     * No-argument source of the CloudBasedCore (cell 32). It is called again on every detection,
     * but the site itself is linked only once.
     */
    private static CloudBasedCore getCloudCore() {
        CallLinkage linkage =
                CallLinkage.cells.get(32);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(32,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(32,null,error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Empty parameter list with a CloudBasedCore return.
     */
    private static MethodType siteType15() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[] {});
    }

    /**
     * Adds the closing fixed line, strings[ints[6]], in cell 33 before the notification is sent.
     */
    private static TeamNotify addLine6(TeamNotify arg0, String arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(33);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(33,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(33,null,error);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Void call taking the finished TeamNotify (cell 34).
     */
    private static void sendNotification(TeamNotify arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(34);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(34,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(34,null,error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Only sendNotification uses this type.
     */
    private static MethodType siteType16() {
        return MethodType.methodType(void.class, new Class<?>[] {TeamNotify.class});
    }

    /**
     * Void call with the player and a raw List (cell 35). The raw List type is part of siteType17,
     * so a parameterized target type would not match.
     */
    private static void sendExploitLog(AntiCrashPlayer arg0, List arg1) {
        CallLinkage linkage =
                CallLinkage.cells.get(35);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(35,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(35,null,error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * Only sendExploitLog uses this type.
     */
    private static MethodType siteType17() {
        return MethodType.methodType(void.class, new Class<?>[] {AntiCrashPlayer.class, List.class});
    }

    /**
     * Object to raw List through cell 36. Because the parameter is Object, the linked target must
     * also accept Object, or link rejects it.
     */
    private static List toExploitList2(Object arg0) {
        CallLinkage linkage =
                CallLinkage.cells.get(36);
        if(linkage == null) {
            try {
                linkage = CallLinkage.keep(36,CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(36,null,error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw CallLinkage.pass(error);
        }
    }

    /**
     * The last site type; its Object parameter is why toExploitList2 widens ExploitData.
     */
    private static MethodType siteType18() {
        return MethodType.methodType(List.class, new Class<?>[] {Object.class});
    }

}
