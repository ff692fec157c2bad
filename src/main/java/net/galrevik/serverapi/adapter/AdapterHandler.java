/*
 * Holds one instance of each database adapter and the Core, all created in the constructor, and
 * hands them out through public getters that do not read the fields directly. Each getter calls a
 * private site method. On first use that method runs a bootstrap routine that turns an encoded
 * member reference into a ConstantCallSite and caches it in a slot of a shared
 * AtomicReferenceArray; every later call just invokes the cached target on the handler. A static
 * initializer must first fill an integer pool, then a table of decoded strings, then tables of
 * member references and class references that the bootstrap routine reads.
 */
package net.galrevik.serverapi.adapter;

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

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.adapter.AltAccountAdapter;
import net.galrevik.serverapi.adapter.database.adapter.ChatLogAdapter;
import net.galrevik.serverapi.adapter.database.adapter.ChatMessageAdapter;
import net.galrevik.serverapi.adapter.database.adapter.ClanAdapter;
import net.galrevik.serverapi.adapter.database.adapter.FriendsAdapter;
import net.galrevik.serverapi.adapter.database.adapter.LocationAdapter;
import net.galrevik.serverapi.adapter.database.adapter.MentopiaPlayerAdapter;
import net.galrevik.serverapi.adapter.database.adapter.PlayerAdapter;
import net.galrevik.serverapi.adapter.database.adapter.PunishmentPlayerAdapter;
import net.galrevik.serverapi.adapter.database.adapter.RankAdapter;
import net.galrevik.serverapi.adapter.database.adapter.ReportAdapter;
import net.galrevik.serverapi.adapter.database.adapter.SavedInventoryAdapter;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.adapter.StatisticsAdapter;

/**
 * One instance per Core; the getters' results come from whatever member each linked handle
 * reaches, applied to this handler.
 */
public class AdapterHandler {

    /**
     * Every adapter field is final and assigned exactly once in the constructor, so its reference
     * never changes after construction.
     */
    public final ReportAdapter reportAdapter;
    public final ChatMessageAdapter chatMessageAdapter;
    public final StatisticsAdapter statisticsAdapter;
    public final ServerSettingAdapter serverSettingAdapter;
    public final AltAccountAdapter altAccountAdapter;
    public final PlayerAdapter playerAdapter;
    public final LocationAdapter locationAdapter;
    public final FriendsAdapter friendsAdapter;
    public final RankAdapter rankAdapter;
    public final PunishmentPlayerAdapter punishmentPlayerAdapter;
    public final MentopiaPlayerAdapter mentopiaPlayerAdapter;
    public final ChatLogAdapter chatLogAdapter;

    public final ClanAdapter clanAdapter;
    public final SavedInventoryAdapter savedInventoryAdapter;
    /**
     * The owning Core, stored as passed; the constructor does not check it for null.
     */
    public final Core core;

    /**
     * Builds each adapter with its no-argument constructor and hands none of them the core, so any
     * link between adapters and Core is made elsewhere.
     */
    public AdapterHandler(Core core) {
        this.core = core;
        this.savedInventoryAdapter = new SavedInventoryAdapter();
        this.friendsAdapter = new FriendsAdapter();
        this.playerAdapter = new PlayerAdapter();
        this.statisticsAdapter = new StatisticsAdapter();
        this.rankAdapter = new RankAdapter();
        this.clanAdapter = new ClanAdapter();
        this.serverSettingAdapter = new ServerSettingAdapter();
        this.locationAdapter = new LocationAdapter();
        this.altAccountAdapter = new AltAccountAdapter();
        this.chatMessageAdapter = new ChatMessageAdapter();
        this.chatLogAdapter = new ChatLogAdapter();
        this.reportAdapter = new ReportAdapter();
        this.punishmentPlayerAdapter = new PunishmentPlayerAdapter();
        this.mentopiaPlayerAdapter = new MentopiaPlayerAdapter();
    }



    /**
     * Filled once by the static initializer; each slot holds the result of one decoding call, or
     * null where that call failed.
     */
    private static String[] decryptedStrings;
    /**
     * methodNames holds encoded member references read by bootstrap, classRefs the field types it
     * resolves by index, and integerPool the sizes and indexes used by every other table, so it
     * must be filled first.
     */
    private static String[] methodNames;private static Class<?>[] classRefs;private static int[] integerPool;

    static {
        // Order matters: the string and reference tables are sized and indexed from integerPool,
        // and methodNames copies entries out of decryptedStrings.
        populateIntegerPool();
        populateDecryptedStrings();
        populateMethodNames();
    }

    /**
     * Derives a DES key by hashing the password and cutting the digest to a pool-defined length,
     * then Base64-decodes and deciphers the input as UTF-8; any failure prints the stack trace and
     * yields null, so callers may store null in the table.
     */
    private static String decryptDES(String input, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, or pads it with zero bytes if the digest is
            // shorter than the requested key length.
            byte[] key = Arrays.copyOf(bytes, integerPool[14]);

            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            // The cipher mode is taken from the integer pool rather than a named Cipher constant,
            // so that pool entry must hold the mode the init call expects.
            desCipher.init(integerPool[3], keySpec);

            byte[] byteInput = input.getBytes(StandardCharsets.UTF_8);
            // The input is treated as Base64 text; an illegal character throws
            // IllegalArgumentException, which the catch below turns into a null result.
            byte[] decoded = Base64.getDecoder().decode(byteInput);
            return new String(desCipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key characters
    private static String decodeBase64Xor(String input, String key) {
        // The input is Base64-decoded and read back as UTF-8 before the XOR, so the XOR runs over
        // characters, not raw bytes.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The starting key offset comes from the pool; the index then grows by one per character
        // and wraps through the modulo below.
        int keyIndex = integerPool[0];

        for (var current : input.toCharArray()) {
            // The index is reduced modulo the key length, so the key must be non-empty whenever
            // the decoded input has characters, or the modulo throws ArithmeticException; no
            // exception is caught in this method.
            char keyChar = keyChars[keyIndex % keyChars.length];
            sb.append((char) (current ^ keyChar));
            keyIndex++;
        }

        return String.valueOf(sb);
    }

    private static void populateIntegerPool() {
        // The pool has a fixed size of 17, and every entry is a compile-time constant expression;
        // changing any value shifts which slots the other tables read and write.
        integerPool = new int[17];
        integerPool[0] = (0x1c ^ 0x13 ^ (0x91 ^ 0x96)) & (24 + 44 - -11 + 62 ^ 121 + 113 - 109 + 8 ^ -" ".length());
        integerPool[1] = " ".length();
        integerPool[2] = "   ".length();
        integerPool[3] = "  ".length();
        integerPool[4] = 118 + 82 - 86 + 79 ^ 82 + 33 - -44 + 38;
        integerPool[5] = 0xc6 ^ 0xc3;
        integerPool[6] = 0xf9 ^ 0xc5 ^ (0x5f ^ 0x6c);
        integerPool[7] = 0x65 ^ 0x16 ^ (0x79 ^ 3);
        integerPool[8] = 0x6d ^ 0x61;
        integerPool[9] = 0x95 ^ 0x9e;
        integerPool[10] = 32 + 49 - 55 + 143 ^ 91 + 166 - 194 + 104;
        integerPool[11] = 0x86 ^ 0x80;
        integerPool[12] = 0x42 ^ 0x78 ^ (0x4c ^ 0x7b);
        integerPool[13] = 131 + 73 - 191 + 129 ^ 128 + 90 - 114 + 33;
        integerPool[14] = 0xac ^ 0xa4;
        integerPool[15] = 0x55 ^ 0x5f;
        integerPool[16] = 0x72 ^ 0x62;
    }

    private static void populateDecryptedStrings() {
        // Each assignment fills a distinct slot chosen by a pool entry; a slot left unassigned
        // stays null.
        decryptedStrings = new String[integerPool[16]];
        decryptedStrings[integerPool[0]] = decryptDES("", "");
        decryptedStrings[integerPool[1]] = decryptWithKey("", "");
        decryptedStrings[integerPool[3]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[2]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[4]] = decryptDES("", "");
        decryptedStrings[integerPool[5]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[11]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[13]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[14]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[7]] = decryptWithKey("", "" );
        decryptedStrings[integerPool[15]] = decryptDES("", "");
        decryptedStrings[integerPool[9]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[8]] = decryptWithKey("", "");
        decryptedStrings[integerPool[12]] = decryptDES("", "");
        decryptedStrings[integerPool[10]] = decodeBase64Xor("", "");
        decryptedStrings[integerPool[6]] = decryptDES("", "");
    }

    private static void populateMethodNames() {
        // Each method-reference entry is an alias of one decoded string, so methodNames and
        // decryptedStrings share the same String objects.
        methodNames = new String[integerPool[6]];
        methodNames[integerPool[5]] = decryptedStrings[integerPool[1]];
        methodNames[integerPool[7]] = decryptedStrings[integerPool[3]];
        methodNames[integerPool[3]] = decryptedStrings[integerPool[2]];
        methodNames[integerPool[8]] = decryptedStrings[integerPool[4]];
        methodNames[integerPool[9]] = decryptedStrings[integerPool[5]];
        methodNames[integerPool[10]] = decryptedStrings[integerPool[11]];
        methodNames[integerPool[12]] = decryptedStrings[integerPool[13]];
        methodNames[integerPool[0]] = decryptedStrings[integerPool[14]];
        methodNames[integerPool[4]] = decryptedStrings[integerPool[7]];
        methodNames[integerPool[1]] = decryptedStrings[integerPool[15]];
        methodNames[integerPool[11]] = decryptedStrings[integerPool[9]];
        methodNames[integerPool[15]] = decryptedStrings[integerPool[8]];
        methodNames[integerPool[2]] = decryptedStrings[integerPool[12]];
        methodNames[integerPool[14]] = decryptedStrings[integerPool[10]];
        methodNames[integerPool[13]] = decryptedStrings[integerPool[6]];
        // Sized by the same pool entry as methodNames; bootstrap picks a field's type from here by
        // the index written in a member reference.
        classRefs = new Class[integerPool[6]];
        classRefs[integerPool[7]] = AltAccountAdapter.class;
        classRefs[integerPool[8]] = ReportAdapter.class;
        classRefs[integerPool[10]] = MentopiaPlayerAdapter.class;
        classRefs[integerPool[14]] = LocationAdapter.class;
        classRefs[integerPool[4]] = StatisticsAdapter.class;
        classRefs[integerPool[3]] = FriendsAdapter.class;
        classRefs[integerPool[12]] = PunishmentPlayerAdapter.class;
        classRefs[integerPool[13]] = ServerSettingAdapter.class;
        classRefs[integerPool[15]] = ChatMessageAdapter.class;
        classRefs[integerPool[0]] = Core.class;
        classRefs[integerPool[11]] = ClanAdapter.class;
        classRefs[integerPool[2]] = PlayerAdapter.class;
        classRefs[integerPool[5]] = RankAdapter.class;
        classRefs[integerPool[1]] = SavedInventoryAdapter.class;
        classRefs[integerPool[9]] = ChatLogAdapter.class;
    }

    /**
     * Works like decryptDES, but uses the whole digest as key material and takes the digest, key
     * and cipher algorithm names from its arguments; failures print the stack trace and return
     * null.
     */
    private static String decryptWithKey(String input, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The key length equals the digest length, so the chosen cipher must accept a key of
            // that size or init throws, which the catch turns into null.
            SecretKeySpec keySpec = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(integerPool[3], keySpec);

            byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedBytes = Base64.getDecoder().decode(inputBytes);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference (class, name, kind, descriptor/type index) to a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String keyParam, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // A member reference is one string split into four parts: class name, member name, a part
        // whose length picks the kind of handle, and either a method descriptor or a classRefs
        // index.
        try {
            // The index comes from the call-site name parsed as a decimal integer; a name that
            // does not parse, or is out of range, throws and is caught below.
            String[] parts = methodNames[Integer.parseInt(keyParam)].split(decryptedStrings[integerPool[0]]);
            // Class.forName uses this class's loader and initializes the target class if it has
            // not been initialized yet.
            Class<?> targetClass = Class.forName(parts[integerPool[0]]);
            String member = parts[integerPool[1]];
            MethodHandle handle = null;
            // Only the length of the third part matters; its characters are never read.
            int invokeType = parts[integerPool[2]].length();
            // Lengths at or below this pool value select a method handle, whose type is parsed
            // from the fourth part as a JVM descriptor.
            if (invokeType <= integerPool[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[integerPool[3]], AdapterHandler.class.getClassLoader());
                // Exactly equal means a virtual (instance) method; anything shorter resolves a
                // static method.
                if (invokeType == integerPool[3]) {
                    handle = lookup.findVirtual(targetClass, member, methodType);
                } else {
                    handle = lookup.findStatic(targetClass, member, methodType);
                }
            } else {
                // Longer lengths select a field handle; the field's type is looked up in classRefs
                // by the fourth part parsed as an integer.
                Class<?> fieldClass = classRefs[Integer.parseInt(parts[integerPool[3]])];
                // The three pool values tested here pick instance getter, static getter or
                // instance setter; every other length falls through to a static setter.
                if (invokeType == integerPool[2]) {
                    handle = lookup.findGetter(targetClass, member, fieldClass);
                } else if (invokeType == integerPool[4]) {
                    handle = lookup.findStaticGetter(targetClass, member, fieldClass);
                } else if (invokeType == integerPool[5]) {
                    handle = lookup.findSetter(targetClass, member, fieldClass);
                } else {
                    handle = lookup.findStaticSetter(targetClass, member, fieldClass);
                }
            }
            // A ConstantCallSite pins the target for good, so each site is resolved only once per
            // slot.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // On failure this returns null; linkSite then sees a non-CallSite result and raises a
            // BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every public getter follows this shape: it forwards this handler to its private site method
     * and returns whatever the linked handle produces.
     */
    public LocationAdapter getLocationAdapter() {
        return locationAdapterSite(this);
    }

    public ChatLogAdapter getChatLogAdapter() {
        return chatLogAdapterSite(this);
    }

    public FriendsAdapter getFriendsAdapter() {
        return friendsAdapterSite(this);
    }

    public PunishmentPlayerAdapter getPunishmentPlayerAdapter() {
        return punishmentPlayerAdapterSite(this);
    }

    public PlayerAdapter getPlayerAdapter() {
        return playerAdapterSite(this);
    }

    public ServerSettingAdapter getServerSettingAdapter() {
        return serverSettingAdapterSite(this);
    }

    /**
     * Same path as the adapter getters, using the site in slot 7.
     */
    public Core getCore() {
        return coreSite(this);
    }

    public MentopiaPlayerAdapter getMentopiaPlayerAdapter() {
        return mentopiaPlayerAdapterSite(this);
    }

    public ReportAdapter getReportAdapter() {
        return reportAdapterSite(this);
    }

    public StatisticsAdapter getStatisticsAdapter() {
        return statisticsAdapterSite(this);
    }

    public SavedInventoryAdapter getSavedInventoryAdapter() {
        return savedInventoryAdapterSite(this);
    }

    public ChatMessageAdapter getChatMessageAdapter() {
        return chatMessageAdapterSite(this);
    }

    public AltAccountAdapter getAltAccountAdapter() {
        return altAccountAdapterSite(this);
    }

    public ClanAdapter getClanAdapter() {
        return clanAdapterSite(this);
    }

    public RankAdapter getRankAdapter() {
        return rankAdapterSite(this);
    }

    // Lazily linked call sites and bootstrap handle, cached per slot
    private static final class Linkage {
        /**
         * Sixteen slots: slot 1 caches the bootstrap handle and slots 0 and 2 to 15 cache one call
         * site per getter.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        /**
         * Holds the linked call site or method handle, or null when linking failed.
         */
        final Object value;
        /**
         * A failure is cached alongside the value so every later call fails the same way instead
         * of retrying the link.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value; this.error = error;
        }

        /**
         * compareAndSet only stores into an empty slot, so when threads race the first stored
         * Linkage wins and every caller gets that one back from the following read.
         */
        static Linkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage(value, error));
            return cells.get(site);
        }

        /**
         * Rethrows a cached linkage failure on each call, otherwise returns the cached value.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and expected type, and accepts the result
         * only if it is a CallSite whose target type equals that expected type (the third
         * argument).
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // The target type must match exactly, because the site methods call it with
                // invokeExact and a mismatch would otherwise fail later.
                if (!(((CallSite)made).getTarget().type().equals(arguments[2]))) throw new WrongMethodTypeException();
                return made;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, then passes its result through an identity handle of the class given as the
         * third argument, which casts or unboxes it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).
                        invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error: a LinkageError cause is
         * returned as is; otherwise access, missing method and missing field failures become their
         * Error counterparts and anything else IncompatibleClassChangeError, with the original
         * cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the underlying exception when one exists, otherwise the reflective
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked or not, without declaring it; it never returns, and its
         * RuntimeException return type only lets callers write "throw Linkage.pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T)thrown; }
    }

    /**
     * Slot 0: links on first use, caches either the site or the linkage error, then invokes the
     * site's target with the handler.
     */
    private static LocationAdapter locationAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking asks for a target of type (AdapterHandler)LocationAdapter, which must
                // match the resolved handle exactly or linkSite throws WrongMethodTypeException
                // wrapped in BootstrapMethodError.
                linked = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), locationAdapterType()), null);
            } catch (LinkageError e) {
                // Only LinkageError is caught here, which covers everything linkSite throws, so a
                // failed link is cached and not retried.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the cast to match the site type precisely; any throwable from the
            // target is rethrown unchanged through pass.
            return (LocationAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1: finds this class's own static bootstrap method once; reflective failures are
     * converted by failure() and cached like linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, (MethodHandles.lookup().findStatic(AdapterHandler.class, (""), bootstrapType())), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature (Lookup, String, MethodType)CallSite; the lookup in bootstrapHandle
     * must match it exactly.
     */
    private static MethodType bootstrapType() {
        Class<?> parameters[] = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each type method here describes a site that takes the handler and returns one adapter;
     * linkSite compares the linked target against it.
     */
    private static MethodType locationAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(LocationAdapter.class, parameters);
    }

    /**
     * Slot 2, same lazy link and cache steps as slot 0, for the ChatLogAdapter site.
     */
    private static ChatLogAdapter chatLogAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), chatLogAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (ChatLogAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType chatLogAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(ChatLogAdapter.class, parameters);
    }

    /**
     * Slot 3, FriendsAdapter site; a failure cached here affects only this getter.
     */
    private static FriendsAdapter friendsAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), friendsAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (FriendsAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType friendsAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(FriendsAdapter.class, parameters);
    }

    /**
     * Slot 4, PunishmentPlayerAdapter site.
     */
    private static PunishmentPlayerAdapter punishmentPlayerAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), punishmentPlayerAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (PunishmentPlayerAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType punishmentPlayerAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(PunishmentPlayerAdapter.class, parameters);
    }

    /**
     * Slot 5, PlayerAdapter site.
     */
    private static PlayerAdapter playerAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), playerAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (PlayerAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(PlayerAdapter.class, parameters);
    }

    /**
     * Slot 6, ServerSettingAdapter site.
     */
    private static ServerSettingAdapter serverSettingAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), serverSettingAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (ServerSettingAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType serverSettingAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(ServerSettingAdapter.class, parameters);
    }

    /**
     * Slot 7, the Core site; its expected type returns Core rather than an adapter.
     */
    private static Core coreSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), coreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Core) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType coreType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(Core.class, parameters);
    }

    /**
     * Slot 8, MentopiaPlayerAdapter site.
     */
    private static MentopiaPlayerAdapter mentopiaPlayerAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), mentopiaPlayerAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (MentopiaPlayerAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType mentopiaPlayerAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(MentopiaPlayerAdapter.class, parameters);
    }

    /**
     * Slot 9, ReportAdapter site.
     */
    private static ReportAdapter reportAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), reportAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (ReportAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType reportAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(ReportAdapter.class, parameters);
    }

    /**
     * Slot 10, StatisticsAdapter site.
     */
    private static StatisticsAdapter statisticsAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), statisticsAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (StatisticsAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType statisticsAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(StatisticsAdapter.class, parameters);
    }

    /**
     * Slot 11, SavedInventoryAdapter site.
     */
    private static SavedInventoryAdapter savedInventoryAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), savedInventoryAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (SavedInventoryAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType savedInventoryAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(SavedInventoryAdapter.class, parameters);
    }

    /**
     * Slot 12, ChatMessageAdapter site.
     */
    private static ChatMessageAdapter chatMessageAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), chatMessageAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType chatMessageAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(ChatMessageAdapter.class, parameters);
    }

    /**
     * Slot 13, AltAccountAdapter site.
     */
    private static AltAccountAdapter altAccountAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), altAccountAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (AltAccountAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType altAccountAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(AltAccountAdapter.class, parameters);
    }

    /**
     * Slot 14, ClanAdapter site.
     */
    private static ClanAdapter clanAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), clanAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (ClanAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType clanAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(ClanAdapter.class, parameters);
    }

    /**
     * Slot 15, the last slot of the 16-element array, for the RankAdapter site; adding a site
     * means growing that array.
     */
    private static RankAdapter rankAdapterSite(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), (""), rankAdapterType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (RankAdapter) ((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Return type RankAdapter with the handler as sole parameter, matching the invokeExact call in
     * rankAdapterSite.
     */
    private static MethodType rankAdapterType() {
        Class<?> parameters[] = {AdapterHandler.class};
        return MethodType.methodType(RankAdapter.class, parameters);
    }
}
