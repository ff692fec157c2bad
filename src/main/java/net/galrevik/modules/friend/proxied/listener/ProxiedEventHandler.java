/*
 * Notifies a proxied player's friends when that player logs in or disconnects: for each friend
 * UUID the matching proxied player is looked up, skipped when not online, and otherwise handed a
 * language message whose placeholders resolve to the subject player's name. Each call into the
 * server API goes through a private static wrapper that, on first use, runs the bootstrap method
 * through Linkage.link and caches the resulting CallSite, or the LinkageError it raised, in that
 * wrapper's own slot of Linkage.cells. bootstrap resolves its target from the descriptors table,
 * so the static initializer fills ints, then strings, then descriptors before any wrapper can run.
 * Both handler bodies are lambdas passed to runOnCore or runOnCore28 together with the value
 * returned by a getCore wrapper.
 */
package net.galrevik.modules.friend.proxied.listener;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderContext;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

/**
 * Declares no instance fields; onJoin and onDisconnect are its only instance methods, and all
 * other state is static (the decoded tables and Linkage.cells), so every instance shares the same
 * linked call sites.
 */
public class ProxiedEventHandler extends ProxiedHandler {

    /**
     * Receives the player who just logged in. The notification body is the Runnable given to
     * runOnCore, so whether and when it executes is decided by the target linked into cell 0, not
     * by this method.
     */
    @Override
    public void onJoin(ProxiedAPIPlayer apiPlayer, PostLoginEvent event) {
        // getCore (cell 2) is evaluated here, before runOnCore is entered, and its result is the
        // first argument of the linked call.
        this.runOnCore(getCore(), () -> {
            // The joining player is converted through toApiPlayer (cell 4) and that APIPlayer is
            // what getFriends (cell 3) looks up.
            Friends friends = getFriends(toApiPlayer(apiPlayer));
            // The friend list comes back as a raw List; the consumer is typed Consumer<UUID>, so
            // each element reaches the lambda as a UUID.
            forEachUniqueId(getFriendUuids(friends), uniqueId -> {
                // The core is fetched again for every friend through getCore9 (cell 9) and
                // converted by getBungeeCore (cell 8); cell 9 is linked on its own even though it
                // shares getCoreType with getCore.
                BungeeCore core = getBungeeCore(getCore9());
                ProxiedAPIPlayer proxiedTarget = getProxiedPlayer(core, uniqueId);
                // Returning from the lambda ends only the current friend's iteration, so an
                // offline friend is skipped while the remaining UUIDs are still visited.
                if (!isOnline(toApiPlayer10(proxiedTarget))) return;
                // The callback is a LanguagePerformer lambda, so this chain is built only when
                // performLanguage's target invokes it. Innermost first: a new PlayerText passes
                // through finishText24 then finishText, appendText22 adds strings[ints[5]] and
                // appendText adds strings[ints[6]]; append attaches it to the builder from
                // createMessage(strings[ints[4]]); after toPlaceholderProvider, addPlaceholder17
                // binds key strings[ints[7]] and addPlaceholder binds strings[ints[8]], both
                // lazily supplying the joining player's name; applyPlaceholders receives the
                // friend's APIPlayer from toApiPlayer27 and toLanguageKey produces the final
                // value.
                this.performLanguage(toApiPlayer13(proxiedTarget), () -> toLanguageKey(applyPlaceholders(addPlaceholder(addPlaceholder17(toPlaceholderProvider(append(createMessage(strings[ints[4]]), appendText(appendText22(finishText(finishText24(new PlayerText())), strings[ints[5]]), strings[ints[6]]))), strings[ints[7]], () -> getPlayerName(apiPlayer)), strings[ints[8]], () -> getPlayerName26(apiPlayer)), toApiPlayer27(proxiedTarget))));
            });
        });
    }

    /**
     * Mirrors onJoin for a leaving player, but through a disjoint set of cells (28 to 52) and with
     * a message that binds a single placeholder.
     */
    @Override
    public void onDisconnect(ProxiedAPIPlayer apiPlayer, PlayerDisconnectEvent rawEvent) {
        // getCore29 (cell 29) supplies the core, and runOnCore28 (cell 28) receives the body; none
        // of these cells is shared with onJoin, so linking one handler does not link the other.
        this.runOnCore28(getCore29(), () -> {
            // getFriends30 and toApiPlayer31 use cells 30 and 31 and the same method types as
            // their onJoin counterparts.
            Friends friends = getFriends30(toApiPlayer31(apiPlayer));
            // getFriendUuids33 (cell 33) feeds forEachUniqueId32 (cell 32); the per-friend lambda
            // below runs once for each UUID that target passes to the consumer.
            forEachUniqueId32(getFriendUuids33(friends), uniqueId -> {
                // getCore36 then getBungeeCore35 run for every friend, and getProxiedPlayer34 uses
                // the resulting core to resolve the friend's UUID.
                BungeeCore core = getBungeeCore35(getCore36());
                ProxiedAPIPlayer proxiedTarget = getProxiedPlayer34(core, uniqueId);
                // Same online filter as onJoin, via toApiPlayer38 and isOnline37; an offline
                // friend ends only this iteration.
                if (!isOnline37(toApiPlayer38(proxiedTarget))) return;
                // Built in the same nested order as onJoin: two finishText calls on a fresh
                // PlayerText, then strings[ints[1]] and strings[ints[2]] appended, attached to
                // createMessage46(strings[ints[0]]); only one placeholder, key strings[ints[3]],
                // is bound here, resolved lazily to the leaving player's name, before
                // applyPlaceholders42 and toLanguageKey41.
                this.performLanguage39(toApiPlayer40(proxiedTarget), () -> toLanguageKey41(applyPlaceholders42(addPlaceholder43(toPlaceholderProvider44(append45(createMessage46(strings[ints[0]]), appendText47(appendText48(finishText49(finishText50(new PlayerText())), strings[ints[1]]), strings[ints[2]]))), strings[ints[3]], () -> getPlayerName51(apiPlayer)), toApiPlayer52(proxiedTarget))));
            });
        });
    }

    static {
        // ints has to be filled first: initStrings sizes its array and picks every slot through
        // ints, and decodeXor, decryptDes and decryptCipher all read entries of ints.
        ProxiedEventHandler.initInts();
        // Runs before initDescriptors, which only copies entries out of strings; bootstrap also
        // reads its separator from strings[ints[9]] whenever a wrapper links.
        ProxiedEventHandler.initStrings();
        ProxiedEventHandler.initDescriptors();
    }

    /**
     * Table of small integers used as array sizes, array indices, split positions and kind markers
     * in bootstrap, and, through ints[2] (whose value is 2), as the Cipher mode.
     */
    private static int[] ints;

    /**
     * Decoded texts: message and placeholder keys used by the handlers, the entries copied into
     * descriptors, and the separator bootstrap splits on.
     */
    private static String[] strings;

    /**
     * Indexed by the decimal call-site name bootstrap receives; each entry is split into class
     * name, member name, type part and kind marker.
     */
    private static String[] descriptors;

    /**
     * Field types for the getter and setter cases of bootstrap, looked up by the number parsed
     * from a descriptor's third part.
     */
    private static Class[] classes;

    // Resolves a call site target from the descriptor selected by the numeric name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // Any exception in this block is printed and null is returned; Linkage.link then rejects
        // the null as not being a CallSite and throws a BootstrapMethodError, which the calling
        // wrapper caches.
        try {
            // The name must parse as a decimal index; a non-numeric name throws
            // NumberFormatException, and an index beyond the table throws
            // ArrayIndexOutOfBoundsException, both caught below.
            String desc = descriptors[Integer.parseInt(name)];
            // String.split treats the separator as a regular expression, so any regex
            // metacharacters in strings[ints[9]] carry their regex meaning.
            String[] split = desc.split(strings[ints[9]]);
            // Class.forName loads and initializes the named class through this class's defining
            // loader.
            Class<?> clazz = Class.forName(split[ints[0]]);
            String methodName = split[ints[1]];
            MethodHandle handle;
            // Only the length of the fourth part is used, and it selects the member kind; for
            // example, length 2 yields a virtual method handle and length 3 an instance field
            // getter.
            int length = split[ints[3]].length();
            // Lengths up to 2 mean a method, and the third part is then a JVM method descriptor
            // parsed against this class's loader.
            if (length <= ints[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[2]], ProxiedEventHandler.class.getClassLoader());
                // findVirtual adds the receiver as a leading parameter, so a virtual target's
                // call-site type starts with the declaring class; shorter lengths take the
                // findStatic branch, whose type matches the descriptor exactly.
                if (length == ints[2]) {
                    handle = lookup.findVirtual(clazz, methodName, methodType);
                } else {
                    handle = lookup.findStatic(clazz, methodName, methodType);
                }
            } else {
                // For field kinds the third part is not a descriptor but a decimal index into
                // classes, which supplies the field's type.
                Class typeLoaded = classes[Integer.parseInt(split[ints[2]])];
                // Length 3 gives an instance getter, a length equal to ints[4] a static getter,
                // one equal to ints[5] an instance setter, and any other length above 2 a static
                // setter.
                if (length == ints[3]) {
                    handle = lookup.findGetter(clazz, methodName, typeLoaded);
                } else if (length == ints[4]) {
                    handle = lookup.findStaticGetter(clazz, methodName, typeLoaded);
                } else if (length == ints[5]) {
                    handle = lookup.findSetter(clazz, methodName, typeLoaded);
                } else {
                    handle = lookup.findStaticSetter(clazz, methodName, typeLoaded);
                }
            }
            // A ConstantCallSite never changes target, so the handle chosen here is the one every
            // later call through the wrapper invokes; Linkage.link compares its type with the
            // expected MethodType before it is cached.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the key
     * char at position j modulo the key length, starting at j equal to ints[0] and advancing by
     * one per char; with a two-char key, successive chars alternate between the two key chars.
     */
    private static String decodeXor(String str, String key) {
        // The XOR is applied to chars of the decoded text rather than to raw bytes, so the decoded
        // bytes must form valid UTF-8 for the chars to come out as intended.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = ints[0];
        int i = ints[0];
        for (char c : str.toCharArray()) {
            sb.append((char) (c ^ keyChars[j % keyChars.length]));
            ++j;
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Derives a key by hashing the salt's UTF-8 bytes, cuts or pads the digest to ints[8] bytes
     * with Arrays.copyOf (padding uses zero bytes), then decrypts the Base64-decoded payload with
     * DES and reads the plaintext as UTF-8.
     */
    private static String decryptDes(String payload, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] key = digest.digest(salt.getBytes(StandardCharsets.UTF_8));
            key = Arrays.copyOf(key, ints[8]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKeySpec);
            byte[] decoded = Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes except the digest is used at its full length as key material, with
     * no Arrays.copyOf step.
     */
    private static String decryptCipher(String payload, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] key = digest.digest(salt.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            byte[] decoded = Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 33-entry table. ints[1], ints[2] and ints[3] come from string lengths and equal
     * 1, 2 and 3; the other entries are constant expressions evaluated once during class
     * initialization.
     */
    private static void initInts() {
        ints = new int[33];
        ints[0] = (0xB4 ^ 0x83) & ~(0x98 ^ 0xAF);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0xFF ^ 0x9B ^ (0xC8 ^ 0xA8);
        // In Java, + and - bind tighter than ^, so each whole sum on either side is computed
        // before the two results are XORed; the same holds for the similar lines below.
        ints[5] = 44 + 98 - 100 + 95 ^ 63 + 54 - 115 + 138;
        ints[6] = 0xC4 ^ 0x98 ^ (0xB ^ 0x51);
        ints[7] = 0x6E ^ 0x69;
        ints[8] = 0x1B ^ 0x36 ^ (0x4C ^ 0x69);
        ints[9] = 0x76 ^ 0x7F;
        ints[10] = 0x89 ^ 0x9F;
        ints[11] = 8 ^ 5;
        ints[12] = 0x7A ^ 0x70;
        ints[13] = 0xC5 ^ 0x84 ^ (0x3A ^ 0x70);
        ints[14] = 0xD0 ^ 0xA6 ^ (0xD1 ^ 0xAB);
        ints[15] = 0x66 ^ 0x75;
        ints[16] = 0x1C ^ 0x5E ^ (0x2D ^ 0x61);
        ints[17] = 0xE9 ^ 0xBD ^ (0x7C ^ 0x27);
        ints[18] = 14 + 19 - -94 + 34 ^ 96 + 149 - 199 + 131;
        ints[19] = 0x97 ^ 0x86;
        ints[20] = 125 + 26 - -9 + 51 ^ 150 + 189 - 175 + 29;
        ints[21] = 0x92 ^ 0x86;
        ints[22] = 0x3E ^ 0x7F ^ (0xC6 ^ 0x92);
        ints[23] = 0x6F ^ 9 ^ (0x47 ^ 0x36);
        ints[24] = 0xB0 ^ 0x81 ^ (0xEC ^ 0xC5);
        ints[25] = 7 ^ 0x1E;
        ints[26] = 0x34 ^ 0x2E;
        ints[27] = 0xB ^ 0x24 ^ (0x5E ^ 0x6A);
        ints[28] = 34 + 111 - 72 + 77 ^ 103 + 30 - 30 + 35;
        ints[29] = 131 + 40 - 23 + 2 ^ 55 + 101 - 70 + 53;
        ints[30] = 0x1B ^ 5;
        ints[31] = 0x75 ^ 0x6A;
        ints[32] = 101 + 41 - 55 + 72 ^ 28 + 132 - 124 + 155;
    }

    /**
     * Allocates ints[32] entries and assigns each index ints[0] through ints[31] exactly once, in
     * a permuted order, each through one of the three decoders.
     */
    private static void initStrings() {
        strings = new String[ints[32]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decodeXor("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[15]] = decryptCipher("", "");
        strings[ints[21]] = decodeXor("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decryptDes("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[29]] = decodeXor("", "");
        strings[ints[30]] = decodeXor("", "");
        strings[ints[31]] = decryptDes("", "");
    }

    /**
     * Copies decoded entries from strings into a table of ints[10] slots under a permuted index
     * mapping; bootstrap later picks an entry by parsing the call-site name.
     */
    private static void initDescriptors() {
        descriptors = new String[ints[10]];
        descriptors[ints[11]] = strings[ints[12]];
        descriptors[ints[8]] = strings[ints[13]];
        descriptors[ints[7]] = strings[ints[14]];
        descriptors[ints[14]] = strings[ints[11]];
        descriptors[ints[15]] = strings[ints[16]];
        descriptors[ints[13]] = strings[ints[17]];
        descriptors[ints[12]] = strings[ints[18]];
        descriptors[ints[6]] = strings[ints[19]];
        descriptors[ints[16]] = strings[ints[20]];
        descriptors[ints[21]] = strings[ints[15]];
        descriptors[ints[17]] = strings[ints[21]];
        descriptors[ints[1]] = strings[ints[22]];
        descriptors[ints[19]] = strings[ints[10]];
        descriptors[ints[22]] = strings[ints[23]];
        descriptors[ints[4]] = strings[ints[24]];
        descriptors[ints[0]] = strings[ints[25]];
        descriptors[ints[18]] = strings[ints[26]];
        descriptors[ints[5]] = strings[ints[27]];
        descriptors[ints[2]] = strings[ints[28]];
        descriptors[ints[3]] = strings[ints[29]];
        descriptors[ints[20]] = strings[ints[30]];
        descriptors[ints[9]] = strings[ints[31]];
        // Allocated last; bootstrap reads it only for field-kind descriptors, indexing it by the
        // number taken from the descriptor's third part.
        classes = new Class[ints[0]];
    }

    // Lazily links each call site once and caches the result or the linkage error.
    private static final class Linkage {

        /**
         * One slot per cached result: 53 slots, numbered 0 to 52, where slot 1 holds the bootstrap
         * MethodHandle and every other slot belongs to exactly one wrapper. A slot is written at
         * most once, by compareAndSet in keep.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(53);

        /**
         * Holds the CallSite for wrapper slots or the MethodHandle for slot 1; each keep call in
         * this class passes either a value with a null error or a null value with an error.
         */
        final Object value;
        /**
         * When set, get rethrows this same error on every call, so a failed link is not retried.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored in a slot survives: if two threads link the same slot at
         * once, both may run the bootstrap, but the second compareAndSet fails and both callers
         * get back whatever the slot then holds.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a cached linkage failure instead of returning; callers run this inside their
         * try block, so the error leaves through Linkage.pass unchanged.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * parameters is laid out as the bootstrap arguments (Lookup, name, expected MethodType),
         * so parameters[2] is the type the linked target has to match.
         */
        static Object link(MethodHandle bootstrap, Object... parameters) {
            try {
                Object result = bootstrap.invokeWithArguments(parameters);
                // A null result from bootstrap fails this check as well, surfacing as a
                // BootstrapMethodError whose cause is this ClassCastException.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Uses MethodType.equals, so a target whose type differs in any parameter or in
                // its return type is rejected, even when invokeExact could have adapted it.
                if (!((CallSite) result).getTarget().type().equals(parameters[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... parameters) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrap.invokeWithArguments(parameters));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError so it can be cached and
         * rethrown. For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
         * carrying the same message, with the original exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned directly, with no new
            // wrapper.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) failure = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) failure = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) failure = new NoSuchFieldError(e.getMessage());
            // The new error has no cause yet, so initCause succeeds; the cause is the underlying
            // cause when one exists, otherwise the reflective exception itself.
            failure.initCause(e.getCause() == null ? e : e.getCause());
            return failure;
        }

        /**
         * Rethrows any Throwable without declaring it: at call sites T is inferred as
         * RuntimeException, and the cast is erased at runtime, so checked exceptions from a linked
         * target propagate unchanged. The throw written at each call site never runs, but it lets
         * the compiler treat the catch block as ending in a throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Forwards to the target linked into cell 0. Every wrapper below repeats this pattern with its
     * own cell: read the slot, link and cache when it is empty, then invoke the cached CallSite's
     * target with invokeExact.
     */
    private static void runOnCore(CloudBasedCore core, Runnable action) {
        Linkage linkage = Linkage.cells.get(0);
        // A null slot means no link has completed yet; once the slot is filled, later calls skip
        // straight to the invocation.
        if (linkage == null) {
            try {
                // bootstrapHandle is called inside this try, so a failure cached in slot 1 is also
                // caught here and stored in slot 0.
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnCoreType());
                linkage = Linkage.keep(0, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(0, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            // invokeExact requires the call's symbolic type to equal the target type exactly, here
            // (CloudBasedCore, Runnable) returning void, so the argument types must stay in step
            // with runOnCoreType.
            mh.invokeExact(core, action);
        } catch (Throwable t) {
            // Exceptions from the target and errors cached in the slot both leave here unchanged
            // through pass.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle to bootstrap shared by every wrapper, so a failure stored here is
     * rethrown from whichever wrapper next links an empty slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup targets a static method on this class with bootstrapType's signature;
                // if the lookup fails, slot 1 keeps the error and no empty wrapper slot can be
                // linked afterwards.
                Object target = MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType());
                linkage = Linkage.keep(1, target, null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into LinkageErrors first so they fit the Linkage
                // error field.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError t) {
                linkage = Linkage.keep(1, null, t);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must match bootstrap's declared parameters and return type exactly, otherwise findStatic
     * fails with NoSuchMethodException and slot 1 caches a NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by runOnCore and runOnCore28; link compares each cell's target against this type.
     */
    private static MethodType runOnCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; the getCore value given to runOnCore in onJoin.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType());
                linkage = Linkage.keep(2, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(2, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            // The cast sets the symbolic return type invokeExact checks, so it has to stay
            // CloudBasedCore to match getCoreType.
            return (CloudBasedCore) mh.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * An empty parameter list, reused by getCore, getCore9, getCore29 and getCore36, each linking
     * its own cell.
     */
    private static MethodType getCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 3; looks up the Friends object for the joining player in onJoin.
     */
    private static Friends getFriends(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType());
                linkage = Linkage.keep(3, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(3, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (Friends) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getFriendsType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(Friends.class, parameters);
    }

    /**
     * Cell 4; converts the joining player before getFriends in onJoin.
     */
    private static APIPlayer toApiPlayer(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(4, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(4, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toApiPlayerType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 5; the raw List parameter matches List.class in forEachUniqueIdType, since the
     * MethodType records only the erased class.
     */
    private static void forEachUniqueId(List uuids, Consumer<UUID> action) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", forEachUniqueIdType());
                linkage = Linkage.keep(5, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(5, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            mh.invokeExact(uuids, action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType forEachUniqueIdType() {
        Class<?>[] parameters = {List.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 6; supplies the UUID list that forEachUniqueId walks in onJoin.
     */
    private static List getFriendUuids(Friends friends) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendUuidsType());
                linkage = Linkage.keep(6, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(6, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (List) mh.invokeExact(friends);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getFriendUuidsType() {
        Class<?>[] parameters = {Friends.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 7; resolves one friend's UUID to a proxied player through the BungeeCore obtained on
     * the same iteration.
     */
    private static ProxiedAPIPlayer getProxiedPlayer(BungeeCore core, UUID uuid) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getProxiedPlayerType());
                linkage = Linkage.keep(7, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(7, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (ProxiedAPIPlayer) mh.invokeExact(core, uuid);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getProxiedPlayerType() {
        Class<?>[] parameters = {BungeeCore.class, UUID.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameters);
    }

    /**
     * Cell 8; converts the per-friend core from getCore9 before the player lookup.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getBungeeCoreType());
                linkage = Linkage.keep(8, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(8, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (BungeeCore) mh.invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getBungeeCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }

    /**
     * Cell 9; a separate call-site slot from getCore although it links against the same
     * getCoreType, and it is invoked once per friend.
     */
    private static CloudBasedCore getCore9() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType());
                linkage = Linkage.keep(9, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(9, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (CloudBasedCore) mh.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10; gates the message in onJoin, where a false result ends that friend's iteration.
     */
    private static boolean isOnline(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType());
                linkage = Linkage.keep(10, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(10, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            // The (boolean) cast gives invokeExact a primitive return type matching isOnlineType,
            // with no boxing.
            return (boolean) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType isOnlineType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 11; supplies the friend's APIPlayer for the online check in onJoin.
     */
    private static APIPlayer toApiPlayer10(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(11, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(11, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12; receives the friend's APIPlayer and the lazily built message callback in onJoin.
     */
    private static void performLanguage(APIPlayer player, LanguagePerformer callback) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", performLanguageType());
                linkage = Linkage.keep(12, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(12, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            mh.invokeExact(player, callback);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType performLanguageType() {
        Class<?>[] parameters = {APIPlayer.class, LanguagePerformer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13; supplies the APIPlayer that performLanguage targets in onJoin.
     */
    private static APIPlayer toApiPlayer13(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(13, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(13, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14; last step of the onJoin message chain, turning the LanguageBuilder into the
     * LanguageKey the callback returns.
     */
    private static LanguageKey toLanguageKey(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toLanguageKeyType());
                linkage = Linkage.keep(14, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(14, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageKey) mh.invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toLanguageKeyType() {
        Class<?>[] parameters = {LanguageBuilder.class};
        return MethodType.methodType(LanguageKey.class, parameters);
    }

    /**
     * Cell 15; combines the placeholder provider with the friend's APIPlayer from toApiPlayer27.
     */
    private static LanguageBuilder applyPlaceholders(PlaceholderProvider provider, APIPlayer player) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", applyPlaceholdersType());
                linkage = Linkage.keep(15, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(15, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageBuilder) mh.invokeExact(provider, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType applyPlaceholdersType() {
        Class<?>[] parameters = {PlaceholderProvider.class, APIPlayer.class};
        return MethodType.methodType(LanguageBuilder.class, parameters);
    }

    /**
     * Cell 16; the outer placeholder call in onJoin, so its key strings[ints[8]] is bound after
     * addPlaceholder17 has bound strings[ints[7]].
     */
    private static PlaceholderProvider addPlaceholder(PlaceholderProvider builder, String key, PlaceholderContext context) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholderType());
                linkage = Linkage.keep(16, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(16, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlaceholderProvider) mh.invokeExact(builder, key, context);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addPlaceholderType() {
        Class<?>[] parameters = {PlaceholderProvider.class, String.class, PlaceholderContext.class};
        return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * Cell 17; the inner placeholder call in onJoin, applied directly to the provider from
     * toPlaceholderProvider.
     */
    private static PlaceholderProvider addPlaceholder17(PlaceholderProvider builder, String key, PlaceholderContext context) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholderType());
                linkage = Linkage.keep(17, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(17, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlaceholderProvider) mh.invokeExact(builder, key, context);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18; converts the chat message builder returned by append into the provider that
     * placeholders are added to.
     */
    private static PlaceholderProvider toPlaceholderProvider(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toPlaceholderProviderType());
                linkage = Linkage.keep(18, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(18, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlaceholderProvider) mh.invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toPlaceholderProviderType() {
        Class<?>[] parameters = {LanguageChatMessage.Builder.class};
        return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * Cell 19; attaches the built PlayerText to the message builder created from strings[ints[4]].
     */
    private static LanguageChatMessage.Builder append(LanguageChatMessage.Builder builder, PlayerText text) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(19, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(19, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageChatMessage.Builder) mh.invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {LanguageChatMessage.Builder.class, PlayerText.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * Cell 20; starts the onJoin message from the key strings[ints[4]].
     */
    private static LanguageChatMessage.Builder createMessage(String key) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createMessageType());
                linkage = Linkage.keep(20, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(20, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageChatMessage.Builder) mh.invokeExact(key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType createMessageType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * Cell 21; the outer text append in onJoin, adding strings[ints[6]] after appendText22 has
     * added strings[ints[5]].
     */
    private static PlayerText appendText(PlayerText text, String key) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType());
                linkage = Linkage.keep(21, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(21, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendTextType() {
        Class<?>[] parameters = {PlayerText.class, String.class};
        return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * Cell 22; the first append to the PlayerText once both finishText steps have run.
     */
    private static PlayerText appendText22(PlayerText text, String key) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType());
                linkage = Linkage.keep(22, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(22, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23; runs on the result of finishText24, so it is the second call applied to the fresh
     * PlayerText.
     */
    private static PlayerText finishText(PlayerText text) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", finishTextType());
                linkage = Linkage.keep(23, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(23, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType finishTextType() {
        Class<?>[] parameters = {PlayerText.class};
        return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * Cell 24; the first call applied to the new PlayerText in onJoin.
     */
    private static PlayerText finishText24(PlayerText text) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", finishTextType());
                linkage = Linkage.keep(24, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(24, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25; called only when the PlaceholderContext for strings[ints[7]] is invoked, so the
     * name is read at resolution time rather than when the handler runs.
     */
    private static String getPlayerName(ProxiedAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType());
                linkage = Linkage.keep(25, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(25, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (String) mh.invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getPlayerNameType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 26; the name lookup for placeholder strings[ints[8]], resolved lazily in the same way.
     */
    private static String getPlayerName26(ProxiedAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType());
                linkage = Linkage.keep(26, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(26, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (String) mh.invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27; supplies the friend's APIPlayer to applyPlaceholders in onJoin.
     */
    private static APIPlayer toApiPlayer27(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(27, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(27, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28; onDisconnect's counterpart of runOnCore, invoked with getCore29's result and the
     * disconnect body.
     */
    private static void runOnCore28(CloudBasedCore core, Runnable action) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runOnCoreType());
                linkage = Linkage.keep(28, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(28, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            mh.invokeExact(core, action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29; the core passed to runOnCore28.
     */
    private static CloudBasedCore getCore29() {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType());
                linkage = Linkage.keep(29, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(29, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (CloudBasedCore) mh.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30; looks up the Friends object of the disconnecting player.
     */
    private static Friends getFriends30(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendsType());
                linkage = Linkage.keep(30, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(30, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (Friends) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31; converts the disconnecting player before getFriends30.
     */
    private static APIPlayer toApiPlayer31(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(31, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(31, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32; walks the UUIDs from getFriendUuids33, calling the per-friend lambda of
     * onDisconnect.
     */
    private static void forEachUniqueId32(List uuids, Consumer<UUID> action) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", forEachUniqueIdType());
                linkage = Linkage.keep(32, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(32, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            mh.invokeExact(uuids, action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33; extracts the friend UUID list for onDisconnect.
     */
    private static List getFriendUuids33(Friends friends) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getFriendUuidsType());
                linkage = Linkage.keep(33, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(33, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (List) mh.invokeExact(friends);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34; resolves each friend UUID against the BungeeCore from getBungeeCore35.
     */
    private static ProxiedAPIPlayer getProxiedPlayer34(BungeeCore core, UUID uuid) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getProxiedPlayerType());
                linkage = Linkage.keep(34, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(34, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (ProxiedAPIPlayer) mh.invokeExact(core, uuid);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35; converts the per-friend core from getCore36.
     */
    private static BungeeCore getBungeeCore35(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getBungeeCoreType());
                linkage = Linkage.keep(35, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(35, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (BungeeCore) mh.invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36; fetched once per friend during onDisconnect.
     */
    private static CloudBasedCore getCore36() {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType());
                linkage = Linkage.keep(36, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(36, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (CloudBasedCore) mh.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37; a false result ends that friend's iteration in onDisconnect.
     */
    private static boolean isOnline37(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType());
                linkage = Linkage.keep(37, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(37, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (boolean) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38; supplies the friend's APIPlayer for isOnline37.
     */
    private static APIPlayer toApiPlayer38(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(38, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(38, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39; receives the friend's APIPlayer and the disconnect message callback.
     */
    private static void performLanguage39(APIPlayer player, LanguagePerformer callback) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", performLanguageType());
                linkage = Linkage.keep(39, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(39, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            mh.invokeExact(player, callback);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40; supplies the APIPlayer that performLanguage39 targets.
     */
    private static APIPlayer toApiPlayer40(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(40, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(40, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 41; final step of the onDisconnect chain, returning the LanguageKey.
     */
    private static LanguageKey toLanguageKey41(LanguageBuilder builder) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toLanguageKeyType());
                linkage = Linkage.keep(41, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(41, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageKey) mh.invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42; combines the single-placeholder provider with the friend's APIPlayer from
     * toApiPlayer52.
     */
    private static LanguageBuilder applyPlaceholders42(PlaceholderProvider provider, APIPlayer player) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", applyPlaceholdersType());
                linkage = Linkage.keep(42, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(42, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageBuilder) mh.invokeExact(provider, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43; binds strings[ints[3]], the only placeholder in onDisconnect.
     */
    private static PlaceholderProvider addPlaceholder43(PlaceholderProvider builder, String key, PlaceholderContext context) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addPlaceholderType());
                linkage = Linkage.keep(43, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(43, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlaceholderProvider) mh.invokeExact(builder, key, context);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44; converts the builder from append45 into a placeholder provider.
     */
    private static PlaceholderProvider toPlaceholderProvider44(LanguageChatMessage.Builder builder) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toPlaceholderProviderType());
                linkage = Linkage.keep(44, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(44, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlaceholderProvider) mh.invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45; attaches the PlayerText to the builder from createMessage46.
     */
    private static LanguageChatMessage.Builder append45(LanguageChatMessage.Builder builder, PlayerText text) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(45, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(45, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageChatMessage.Builder) mh.invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46; starts the onDisconnect message from the key strings[ints[0]].
     */
    private static LanguageChatMessage.Builder createMessage46(String key) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createMessageType());
                linkage = Linkage.keep(46, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(46, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (LanguageChatMessage.Builder) mh.invokeExact(key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47; the outer text append, adding strings[ints[2]] after appendText48 has added
     * strings[ints[1]].
     */
    private static PlayerText appendText47(PlayerText text, String key) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType());
                linkage = Linkage.keep(47, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(47, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 48; the first append once finishText50 and finishText49 have run.
     */
    private static PlayerText appendText48(PlayerText text, String key) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType());
                linkage = Linkage.keep(48, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(48, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49; applied to finishText50's result, so it is the second call on the fresh PlayerText.
     */
    private static PlayerText finishText49(PlayerText text) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", finishTextType());
                linkage = Linkage.keep(49, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(49, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 50; the first call applied to the new PlayerText in onDisconnect.
     */
    private static PlayerText finishText50(PlayerText text) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", finishTextType());
                linkage = Linkage.keep(50, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(50, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (PlayerText) mh.invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51; reads the leaving player's name only when the placeholder context is invoked.
     */
    private static String getPlayerName51(ProxiedAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType());
                linkage = Linkage.keep(51, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(51, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (String) mh.invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52, the highest slot, which is why Linkage.cells holds 53 entries; supplies the
     * friend's APIPlayer to applyPlaceholders42.
     */
    private static APIPlayer toApiPlayer52(ProxiedAPIPlayer player) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                Object target = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType());
                linkage = Linkage.keep(52, target, null);
            } catch (LinkageError t) {
                linkage = Linkage.keep(52, null, t);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            MethodHandle mh = callSite.getTarget();
            return (APIPlayer) mh.invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

}
