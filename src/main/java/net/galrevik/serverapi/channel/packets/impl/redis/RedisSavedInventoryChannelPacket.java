/*
 * Carries one player UUID as a Redis channel packet: createDocument writes it into a BSON
 * Document, the read methods set it from one, and received acts on the player it names. Almost
 * every call leaves the class through a private static helper that links a ConstantCallSite on
 * first use, caches it or its LinkageError in a numbered Linkage.cells slot, and then calls the
 * site's target with invokeExact. The call sites are built by bootstrapCallSite from linkNames
 * entries, which the static initializer fills from the decoded strings table through the ints
 * index table, so that initializer must finish before any helper runs. Each helper's MethodType
 * factory has to match its invokeExact call exactly, or linking is rejected.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.gameapi.inventory.RedisSavedInventory;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

public class RedisSavedInventoryChannelPacket extends RedisChannelPacket {

    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Delegates to the call site in slot 0, whose type takes this packet as the first argument
        // and the document as the second and returns a packet.
        return readFromDocumentCall(this, document);
    }

    @Override
    public void received() {
        // Three linked calls: the core from slot 3 and this packet's UUID from slot 4 are both
        // passed to slot 2 to obtain the player.
        APIPlayer player = getPlayer(getCurrentCore(), receivedUniqueId(this));
        if (hasInventory(player)) {
            // The DocumentCommon returned by the save call is discarded; only its side effect
            // matters here.
            saveInventory(getInventory(player));
        }
        // Both environments come from linked calls (slot 9 applied to the core from slot 10, and
        // slot 11), and they are compared with ==, so they must be the same instance. This check
        // runs whether or not the save branch above ran.
        if (!isInventoryLoaded(player) && getEnvironment(getCurrentCore2()) == getCurrentEnvironment()) {
            restoreInventory(getPlayerInventory(player));
        }
    }

    @Override
    public Document createDocument() {
        // Builds a one-entry Document: the key is strings[1], and the value is the UUID from slot
        // 16 turned into a String by slot 15.
        return putDocumentValue(new Document(), strings[1], uniqueIdToString(documentUniqueId(this)));
    }

    /**
     * strings holds the decoded text, 17 entries indexed through ints; linkNames holds one
     * call-site description per entry, 14 in all, each copied from strings.
     */
    private static String[] linkNames, strings;

    /**
     * Maps a logical position to an array index; positions 0 to 5 and 15 to 17 map to themselves,
     * while 6 to 14 are permuted.
     */
    private static int[] ints;
    /**
     * Field types for field handles: index 0 is UUID and index 1 is Environment, selected by the
     * third part of a field entry.
     */
    private static Class[] classes;
    public UUID uniqueId;

    private static void initLinkNames() {
        // ints[6] is 14, and the fourteen assignments below fill indexes 0 to 13 exactly once. For
        // example, linkNames[ints[7]] = strings[ints[3]] resolves to linkNames[6] = strings[3].
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = strings[ints[3]];
        linkNames[ints[5]] = strings[ints[4]];
        linkNames[ints[0]] = strings[ints[5]];
        linkNames[ints[2]] = strings[ints[7]];
        linkNames[ints[8]] = strings[ints[9]];
        linkNames[ints[3]] = strings[ints[10]];
        linkNames[ints[9]] = strings[ints[11]];
        linkNames[ints[12]] = strings[ints[13]];
        linkNames[ints[10]] = strings[ints[12]];
        linkNames[ints[13]] = strings[ints[14]];
        linkNames[ints[11]] = strings[ints[8]];
        linkNames[ints[14]] = strings[ints[6]];
        linkNames[ints[1]] = strings[ints[15]];
        linkNames[ints[4]] = strings[ints[16]];
    }

    private static void initStrings() {
        // ints[17] is 17, and the indexes below cover 0 to 16 once each; for example,
        // strings[ints[6]] is strings[14]. A DES decoder that fails leaves null in its entry.
        strings = new String[ints[17]];
        strings[ints[0]] = decodeDes("", "");
        strings[ints[1]] = decodeDes("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decodeDes("", "");
        strings[ints[4]] = decodeDes("", "");
        strings[ints[5]] = decodeDesPlain("", "");
        strings[ints[7]] = decodeDes("", "");
        strings[ints[9]] = decodeDesPlain("", "");
        strings[ints[10]] = decodeDesPlain("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[13]] = decodeXor("", "");
        strings[ints[12]] = decodeDes("", "");
        strings[ints[14]] = decodeDesPlain("", "");
        strings[ints[8]] = decodeDes("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[15]] = decodeDes("", "");
        strings[ints[16]] = decodeXor("", "");
    }

    private static void initClasses() {
        // ints[2] is 2, giving one slot per field type that bootstrapCallSite can request.
        classes = new Class[ints[2]];
        classes[ints[0]] = (UUID.class);
        classes[ints[1]] = (Environment.class);
    }

    private static void initInts() {
        // Each value is the real index used wherever ints[n] appears; for example, ints[6] = 14
        // sizes linkNames and ints[10] = 8 sets the DES key length.
        ints = new int[18];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 14;
        ints[7] = 6;
        ints[8] = 13;
        ints[9] = 7;
        ints[10] = 8;
        ints[11] = 9;
        ints[12] = 11;
        ints[13] = 10;
        ints[14] = 12;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
    }

    public RedisSavedInventoryChannelPacket() {
        super();
    }

    @Override
    public ChannelPacket emptyPacket() {
        // The fresh packet's uniqueId stays null until one of the read methods or setUniqueId
        // assigns it.
        return new RedisSavedInventoryChannelPacket();
    }

    public UUID getUniqueId() {
        // The argument makes this call resolve to the private static getUniqueId(packet) overload,
        // so the value is read through call site slot 17, not from the field directly.
        return this.getUniqueId(this);
    }

    // A link entry holds owner class, member name and descriptor or field type index;
    // the length of its fourth part selects the kind of handle.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // invokedName must be a decimal index into linkNames. The entry is split on
            // strings[2], which String.split treats as a regular expression.
            String[] parts = linkNames[Integer.parseInt(invokedName)].split(strings[ints[2]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            // kind is compared with ints[2] through ints[5], which are the plain values 2 to 5.
            int kind = parts[ints[3]].length();
            // A kind above 2 means a field handle, and the third part is a decimal index into
            // classes.
            if (kind > ints[2]) {
                Class<?> memberType = classes[Integer.parseInt(parts[ints[2]])];
                // For example, an entry whose third part is "0" and whose fourth part has length 3
                // yields an instance getter for a UUID field. Length 4 gives a static getter, 5 an
                // instance setter, and any longer length a static setter.
                if (kind == ints[3]) return new ConstantCallSite(caller.findGetter(owner, memberName, memberType));
                if (kind == ints[4]) return new ConstantCallSite(caller.findStaticGetter(owner, memberName, memberType));
                if (kind == ints[5]) return new ConstantCallSite(caller.findSetter(owner, memberName, memberType));
                return new ConstantCallSite(caller.findStaticSetter(owner, memberName, memberType));
            } else {
                // A kind of 2 or less means a method, and the third part is a JVM method
                // descriptor resolved with this class's loader. Kind 2 gives a virtual handle; 0
                // or 1 gives a static one.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[2]], RedisSavedInventoryChannelPacket.class.getClassLoader());
                if (kind == ints[2]) return new ConstantCallSite(caller.findVirtual(owner, memberName, methodType));
                return new ConstantCallSite(caller.findStatic(owner, memberName, methodType));
            }
        } catch (Exception e) {
            // Any failure, such as a bad index, a missing class or a missing member, is printed
            // and null is returned. Linkage.link then reports the null as a ClassCastException
            // wrapped in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    public RedisSavedInventoryChannelPacket readFromDocument_3(Document document) {
        // The UUID is read under key strings[0] by call site slot 19 and stored by slot 18. The
        // packet itself is returned so the call can be chained.
        assignUniqueId(this, readUniqueId(strings[ints[0]], document));
        return this;
    }

    private static String decodeXor(String str, String key) {
        // The input is Base64 decoded first and read as UTF-8; the XOR then works on chars, not
        // bytes.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int k = ints[0];
        for (char c : str.toCharArray()) {
            // The key repeats cyclically; with a 3-char key, the fifth char (k = 4) is XORed with
            // key char 4 % 3 = 1.
            c = (char) (c ^ keyChars[k % keyChars.length]);
            builder.append(c); k++;
        }
        return String.valueOf(builder);
    }

    private static String decodeDes(String str, String key) {
        try {
            MessageDigest hasher = MessageDigest.getInstance("");
            // The key text is hashed, and only the first ints[10] = 8 bytes of the digest are
            // kept, which is the DES key length. Arrays.copyOf would zero-pad a shorter digest.
            final byte[] dataBytes = hasher.digest(key.getBytes(StandardCharsets.UTF_8));
            final byte[] finalBytes = Arrays.copyOf(dataBytes, ints[10]);
            SecretKeySpec clazz = new SecretKeySpec(finalBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], clazz);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so the strings entry
            // being built becomes null.
            e.printStackTrace(); return null;
        }
    }

    private static String decodeDesPlain(String str, String key) {
        try {
            MessageDigest hasher = MessageDigest.getInstance("");
            // Unlike decodeDes, the whole digest is used as the key with no truncation; decryption
            // runs in the same mode 2.
            SecretKeySpec clazz = new SecretKeySpec(hasher.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], clazz);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace(); return null;
        }
    }

    public void setUniqueId(UUID uniqueId) {
        // Writes through call site slot 20, which has the packet-and-UUID setter shape.
        storeUniqueId(this, uniqueId);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Uses its own call site, slot 21, with the same type as slot 0; the packet is returned as
        // DocumentCommon, which compiles only because the packet type is assignable to it.
        return readFromDocumentCopy(this, document);
    }

    static {
        // The order matters: every other table indexes through ints, linkNames copies entries from
        // strings, and bootstrapCallSite later needs strings, classes and linkNames all filled.
        initInts();
        initStrings();
        initClasses();
        initLinkNames();
    }

    private static MethodType bootstrapType() {
        // The shape (Lookup, String, MethodType) returning CallSite matches bootstrapCallSite, and
        // bootstrapHandle looks up a static method of this type.
        Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = MethodHandles.Lookup.class;
        parameters[ints[1]] = String.class;
        parameters[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType readFromDocumentType() {
        // Used by slots 0 and 21. The leading packet parameter is the receiver slot that a
        // findVirtual handle adds in front of the method's own parameters.
        Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = RedisSavedInventoryChannelPacket.class;
        parameters[ints[1]] = Document.class;
        return MethodType.methodType(RedisSavedInventoryChannelPacket.class, parameters);
    }

    private static MethodType playerType() {
        // Type for slot 2: the player is looked up from a core and a UUID.
        Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = CloudBasedCore.class;
        parameters[ints[1]] = UUID.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static MethodType noArgCoreType() {
        // Shared by slots 3 and 10, two separate call sites with the same no-argument shape.
        return MethodType.methodType(CloudBasedCore.class);
    }

    private static MethodType packetUniqueIdType() {
        // Shared by slots 4, 16 and 17. It also fits an instance getter of a UUID field on this
        // class.
        return MethodType.methodType(UUID.class, RedisSavedInventoryChannelPacket.class);
    }

    private static MethodType playerBooleanType() {
        // Shared by slots 5 and 8, the two boolean checks made on a player in received.
        return MethodType.methodType(boolean.class, APIPlayer.class);
    }

    private static MethodType saveType() {
        // Type for slot 6: it takes an inventory and returns a DocumentCommon.
        return MethodType.methodType(DocumentCommon.class, RedisSavedInventory.class);
    }

    private static MethodType playerInventoryType() {
        // Shared by slots 7 and 13, which each link their own call site even though their types
        // match.
        return MethodType.methodType(RedisSavedInventory.class, APIPlayer.class);
    }

    private static MethodType coreEnvironmentType() {
        // Type for slot 9: the Environment is read from a given core.
        return MethodType.methodType(Environment.class, CloudBasedCore.class);
    }

    private static MethodType environmentType() {
        // Type for slot 11: a no-argument Environment supplier.
        return MethodType.methodType(Environment.class);
    }

    private static MethodType restoreType() {
        // Type for slot 12: it takes an inventory and returns nothing.
        return MethodType.methodType(void.class, RedisSavedInventory.class);
    }

    private static MethodType putType() {
        // Type for slot 14. The value parameter is declared as Object, so callers must pass a
        // value statically typed as Object for invokeExact to match.
        Class<?>[] parameters = new Class<?>[3];
        parameters[ints[0]] = Document.class;
        parameters[ints[1]] = String.class;
        parameters[ints[2]] = Object.class;
        return MethodType.methodType(Document.class, parameters);
    }

    private static MethodType uuidStringType() {
        // Type for slot 15: it turns a UUID into a String.
        return MethodType.methodType(String.class, UUID.class);
    }

    private static MethodType packetSetterType() {
        // Shared by slots 18 and 20. It is the shape of an instance setter for a UUID field on
        // this class.
        Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = RedisSavedInventoryChannelPacket.class;
        parameters[ints[1]] = UUID.class;
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType readUniqueIdType() {
        // Type for slot 19: a key and a document produce a UUID.
        Class<?>[] parameters = new Class<?>[2];
        parameters[ints[0]] = String.class;
        parameters[ints[1]] = Document.class;
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * One linking outcome, either a value or an error, for one numbered call site; instances are
     * immutable once built.
     */
    private static final class Linkage {

        /**
         * Slots 0 to 21 are used; slot 1 holds the bootstrap MethodHandle itself, and every other
         * slot holds a CallSite.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int ref, Object value, LinkageError error) {
            // Only the first outcome stored in a slot is kept, so threads that link the same slot
            // at the same time all end up using the winner. A stored failure is also permanent.
            cells.compareAndSet(ref, null, new Linkage(value, error));
            return cells.get(ref);
        }

        Object get() {
            if (error != null) {
                // A cached linking failure is rethrown on every call, so a slot that failed once
                // never retries.
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, the name and the requested MethodType, passed to the
                // bootstrap in that order.
                var made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite site)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type differs from the requested MethodType
                // (arguments[2]), which invokeExact would otherwise fail on later.
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                // Errors pass through unchanged; BootstrapMethodError is itself a LinkageError, so
                // the helpers' catch blocks cache it as well.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and that takes at least
                // two parameters before invoking it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                var made = bootstrap.invokeWithArguments(arguments);
                // The identity handle for the class in arguments[2] casts the result, so a value
                // of the wrong type becomes a ClassCastException wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(made);
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already carried as the cause is returned as it is, without wrapping.
            if (e.getCause() instanceof LinkageError le) {
                return le;
            }
            // IncompatibleClassChangeError is the default, replaced by the matching error for
            // access, missing method or missing field exceptions.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The error's cause is set to the exception's own cause when there is one, and
            // otherwise to the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so the original throwable is rethrown unwrapped, even if it
            // is a checked exception. The RuntimeException return type lets callers write throw
            // pass(t) so the compiler sees the path end.
            throw (T)thrown;
        }
    }

    private static RedisSavedInventoryChannelPacket readFromDocumentCall(RedisSavedInventoryChannelPacket packet, Document document) {
        // Pattern shared by every helper below: read the slot, and if it is empty, link and store
        // the CallSite, or store the LinkageError when linking throws.
        var ref = Linkage.cells.get(0);
        if (ref == null) {
            try {
                // MethodHandles.lookup() here is this class's own full-privilege lookup, which the
                // bootstrap uses to resolve members.
                ref = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact demands the exact static types of readFromDocumentType, which is why the
            // result is cast to the packet type and not to a supertype.
            return (RedisSavedInventoryChannelPacket) ((CallSite)ref.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Caches the bootstrap handle in slot 1. Reflective lookup failures are converted by
        // Linkage.failure, so the slot always stores a LinkageError.
        var ref = Linkage.cells.get(1);
        if (ref == null) {
            try {
                ref = Linkage.keep(1, MethodHandles.lookup().findStatic(RedisSavedInventoryChannelPacket.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                ref = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                ref = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle)ref.get();
    }

    private static CloudBasedCore getCurrentCore() {
        // Slot 3, a no-argument call returning the core used in received to find the player.
        var ref = Linkage.cells.get(3);
        if (ref == null) {
            try {
                ref = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(3, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite)ref.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Environment getCurrentEnvironment() {
        // Slot 11, the environment compared in received against the one read from the core.
        var ref = Linkage.cells.get(11);
        if (ref == null) {
            try {
                ref = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(11, null, e);
            }
        }
        try {
            return (Environment) ((CallSite)ref.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore getCurrentCore2() {
        // Slot 10, a call site separate from slot 3 with the same type; its core is passed to
        // getEnvironment in received.
        var ref = Linkage.cells.get(10);
        if (ref == null) {
            try {
                ref = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(10, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite)ref.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Environment getEnvironment(CloudBasedCore core) {
        // Slot 9 takes the core from getCurrentCore2 and returns its Environment.
        var ref = Linkage.cells.get(9);
        if (ref == null) {
            try {
                ref = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreEnvironmentType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(9, null, e);
            }
        }
        try {
            return (Environment) ((CallSite)ref.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static APIPlayer getPlayer(CloudBasedCore core, UUID uniqueId) {
        // Slot 2 resolves the player from the core and the packet's UUID.
        var ref = Linkage.cells.get(2);
        if (ref == null) {
            try {
                ref = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(2, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite)ref.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static UUID receivedUniqueId(RedisSavedInventoryChannelPacket packet) {
        // Slot 4 reads the UUID from the received packet.
        var ref = Linkage.cells.get(4);
        if (ref == null) {
            try {
                ref = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(4, null, e);
            }
        }
        try {
            return (UUID) ((CallSite)ref.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean hasInventory(APIPlayer player) {
        // Slot 5 decides whether received saves the player's inventory.
        var ref = Linkage.cells.get(5);
        if (ref == null) {
            try {
                ref = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerBooleanType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(5, null, e);
            }
        }
        try {
            return (boolean) ((CallSite)ref.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static DocumentCommon saveInventory(RedisSavedInventory inventory) {
        // Slot 6 saves the given inventory; the returned DocumentCommon is unused in received.
        var ref = Linkage.cells.get(6);
        if (ref == null) {
            try {
                ref = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", saveType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(6, null, e);
            }
        }
        try {
            return (DocumentCommon) ((CallSite)ref.get()).getTarget().invokeExact(inventory);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RedisSavedInventory getInventory(APIPlayer player) {
        // Slot 7 supplies the inventory that is then passed to saveInventory.
        var ref = Linkage.cells.get(7);
        if (ref == null) {
            try {
                ref = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(7, null, e);
            }
        }
        try {
            return (RedisSavedInventory) ((CallSite)ref.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isInventoryLoaded(APIPlayer player) {
        // Slot 8 is checked negated in received: a restore can happen only when this returns
        // false.
        var ref = Linkage.cells.get(8);
        if (ref == null) {
            try {
                ref = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerBooleanType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(8, null, e);
            }
        }
        try {
            return (boolean) ((CallSite)ref.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void restoreInventory(RedisSavedInventory inventory) {
        // Slot 12 returns void, so its result is neither cast nor kept.
        var ref = Linkage.cells.get(12);
        if (ref == null) {
            try {
                ref = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", restoreType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(12, null, e);
            }
        }
        // No return value is read; the void type of restoreType matches this statement form of
        // invokeExact.
        try {
            ((CallSite)ref.get()).getTarget().invokeExact(inventory);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RedisSavedInventory getPlayerInventory(APIPlayer player) {
        // Slot 13 supplies the inventory that is passed to restoreInventory, a call site separate
        // from slot 7.
        var ref = Linkage.cells.get(13);
        if (ref == null) {
            try {
                ref = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(13, null, e);
            }
        }
        try {
            return (RedisSavedInventory) ((CallSite)ref.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Document putDocumentValue(Document document, String key, Object value) {
        // Slot 14 stores a value under a key in a Document and returns a Document; createDocument
        // returns that result directly.
        var ref = Linkage.cells.get(14);
        if (ref == null) {
            try {
                ref = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(14, null, e);
            }
        }
        try {
            return (Document) ((CallSite)ref.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String uniqueIdToString(UUID uniqueId) {
        // Slot 15 converts the UUID to its String form before createDocument stores it.
        var ref = Linkage.cells.get(15);
        if (ref == null) {
            try {
                ref = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", uuidStringType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite)ref.get()).getTarget().invokeExact(uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static UUID documentUniqueId(RedisSavedInventoryChannelPacket packet) {
        // Slot 16 supplies the UUID written by createDocument.
        var ref = Linkage.cells.get(16);
        if (ref == null) {
            try {
                ref = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(16, null, e);
            }
        }
        try {
            return (UUID) ((CallSite)ref.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static UUID getUniqueId(RedisSavedInventoryChannelPacket packet) {
        // Slot 17 backs the public getUniqueId().
        var ref = Linkage.cells.get(17);
        if (ref == null) {
            try {
                ref = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(17, null, e);
            }
        }
        try {
            return (UUID) ((CallSite)ref.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void assignUniqueId(RedisSavedInventoryChannelPacket packet, UUID uniqueId) {
        // Slot 18 stores the UUID read in readFromDocument_3.
        var ref = Linkage.cells.get(18);
        if (ref == null) {
            try {
                ref = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetSetterType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(18, null, e);
            }
        }
        try {
            ((CallSite)ref.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static UUID readUniqueId(String key, Document document) {
        // Slot 19 reads a UUID stored under the given key in the document.
        var ref = Linkage.cells.get(19);
        if (ref == null) {
            try {
                ref = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readUniqueIdType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(19, null, e);
            }
        }
        try {
            return (UUID) ((CallSite)ref.get()).getTarget().invokeExact(key, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void storeUniqueId(RedisSavedInventoryChannelPacket packet, UUID uniqueId) {
        // Slot 20 backs setUniqueId, using the same setter shape as slot 18.
        var ref = Linkage.cells.get(20);
        if (ref == null) {
            try {
                ref = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetSetterType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(20, null, e);
            }
        }
        try {
            ((CallSite)ref.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static RedisSavedInventoryChannelPacket readFromDocumentCopy(RedisSavedInventoryChannelPacket packet, Document document) {
        // Slot 21 backs readFromDocument_2; it links separately from slot 0 even though the two
        // types are the same.
        var ref = Linkage.cells.get(21);
        if (ref == null) {
            try {
                ref = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError e) {
                ref = Linkage.keep(21, null, e);
            }
        }
        try {
            return (RedisSavedInventoryChannelPacket) ((CallSite)ref.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
