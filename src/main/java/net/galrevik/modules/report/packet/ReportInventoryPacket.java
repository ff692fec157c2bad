/*
 * A channel packet that carries two UUIDs, turns them into a BSON Document and back, and on
 * receipt builds a ReportReasonSelectInventoryAction from two APIPlayer lookups and passes it to a
 * handler. The public methods do no direct field access or external calls. Each step goes through
 * a private static link* helper that asks a bootstrap method for a MethodHandle, invokes it with
 * invokeExact, and caches the result or the linkage error in a slot of the shared
 * CallSiteLinkage.cells array. The bootstrap method resolves handles from string tables that the
 * static initializer builds. That initializer must fill the constants array first, because every
 * table index is read from it.
 */
package net.galrevik.modules.report.packet;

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
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.report.bukkit.actions.ReportReasonSelectInventoryAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Instances start with both UUID fields null. They are filled through the setters or by
 * readFromDocument_3, which reads both values from a Document.
 */
public class ReportInventoryPacket extends ChannelPacket {

    /**
     * Both fields are public, so code elsewhere can assign them directly without going through the
     * handle-based setters below.
     */
    public UUID targetUniqueId;
    public UUID uniqueId;

    /**
     * Builds a new Document holding a single entry. The key is encodedStrings slot 2, and the
     * value is the UUID that the getter handle in cell 7 returns for this packet.
     */
    @Override
    public Document createDocument() {
        return linkAppend(new Document(), encodedStrings[constants[2]], linkUniqueIdForDocument(this));
    }

    /**
     * Delegates to the handle in cell 0, whose type is (ReportInventoryPacket,
     * Document)ReportInventoryPacket, the same shape as readFromDocument_3. The returned packet is
     * widened to ChannelPacket.
     */
    @Override
    public ChannelPacket readFromDocument(Document document) {
        return linkReadFromDocument(this, document);
    }

    /**
     * Uses cell 8, which has the same handle type as cell 0. Because the result is returned as a
     * DocumentCommon, this class must be a subtype of DocumentCommon.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return linkReadFromDocument2(this, document);
    }
    /**
     * The target UUID is read and stored first, then the second UUID. Each read uses a (String,
     * Document)UUID handle keyed by encodedStrings slots 0 and 1. The method returns this so it
     * can be chained.
     */
    public ReportInventoryPacket readFromDocument_3(Document document) {
        linkAssignTargetUniqueId(this, linkReadTargetUuid(encodedStrings[constants[0]], document));
        linkAssignUniqueId(this, linkReadUniqueId(encodedStrings[constants[1]], document));
        return this;
    }

    /**
     * Returns a fresh instance whose UUID fields are null until they are set or read from a
     * document.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new ReportInventoryPacket();
    }

    /**
     * Java evaluates arguments left to right. The sender's core and UUID are therefore fetched and
     * resolved to an APIPlayer before the target's. Only after both lookups is the action built
     * and passed to the handle in cell 19. Any failure in a lookup leaves the handler uncalled.
     */
    @Override
    public void received() {
        linkHandleAction(new ReportReasonSelectInventoryAction(linkGetAPIPlayer(linkGetCloudCoreForSender(), linkGetSenderUniqueId(this)), linkGetTargetAPIPlayer(linkGetCloudCoreForTarget(), linkGetTargetUniqueIdForReceived(this))));
    }

    /**
     * Writes the UUID through the (ReportInventoryPacket, UUID)void handle cached in cell 3.
     */
    public void setTargetUniqueId(UUID uuid) {
        linkSetTargetUniqueId(this, uuid);
    }

    /**
     * Reads through the (ReportInventoryPacket)UUID handle cached in cell 2.
     */
    public UUID getTargetUniqueId() {
        return linkGetTargetUniqueId(this);
    }
    /**
     * Writes through its own setter handle in cell 4. Cells are never shared between helpers, even
     * when their handle types match.
     */
    public void setUniqueId(UUID uuid) {
        linkSetUniqueId(this, uuid);
    }
    /**
     * Reads through the getter handle in cell 5.
     */
    public UUID getUniqueId() {
        return linkGetUniqueId(this);
    }

    // Lazily links each call site once and caches either the result or the linkage error per cell.
    private static final class CallSiteLinkage {

        /**
         * There are twenty slots, one per helper. Slot 0 is linkReadFromDocument, slot 1 is the
         * bootstrap handle itself, and slots 2 to 19 are the remaining link helpers. An empty slot
         * means that helper has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(20);

        /**
         * Exactly one of value and error is meaningful. value is a CallSite or MethodHandle, and
         * error is the LinkageError from a failed link.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet lets only the first writer fill an empty slot. A thread that loses the
            // race discards its own result and returns what the winner stored. All threads then
            // share one handle, or one error, per slot.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed link is never retried. Every later call through the same slot throws the
            // same stored LinkageError.
            if (error != null) throw error;
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are, in order, the Lookup, the name string and the expected
                // MethodType. That is why arguments[2] serves as the type to compare against
                // below.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // The type must match exactly, because the callers use invokeExact with fixed
                // casts. A handle of any other type would fail at every call rather than here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Rejects a bootstrap handle that cannot accept a Lookup as its first argument
                // before invoking it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // Running the bootstrap result through identity typed to the class in arguments[2]
                // casts it to that class. A value of the wrong type fails with an exception here.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // If the reflective exception already wraps a LinkageError, that error is returned as
            // is.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            // Each reflective failure maps to its linkage counterpart: IllegalAccessException to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError. Anything else becomes IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the underlying cause when there is one, and otherwise the reflective
            // exception itself, so the stack trace keeps the real origin.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static < T extends Throwable > RuntimeException pass(final Throwable thrown) throws T {
            // T is erased, so the cast does nothing at run time. Checked throwables from
            // invokeExact therefore propagate unwrapped. The RuntimeException return type only
            // lets callers write throw pass(t); the method never returns.
            throw (T) thrown;
        }
    }

    static {
        // The order matters. initConstants must run first because every later index comes from
        // constants. initDecodedStrings in turn reads slots of encodedStrings.
        initConstants();
        initEncodedStrings();
        initDecodedStrings();
    }
    private static void initConstants() {
        // The indices are not all the identity. constants[6] is 10, [7] is 9, [8] is 6, [9] is 7,
        // and [10] is 0x62 ^ 0x6A = 8. Every other slot holds its own position.
        constants = new int[15];
        constants[0] = 0;
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x84 ^ 0x80;
        constants[5] = 5;
        constants[6] = 10;
        constants[7] = 9;
        constants[8] = 6;
        constants[9] = 7;
        constants[10] = 0x62 ^ 0x6A;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
    }

    private static void initEncodedStrings() {
        // The array has constants[14] = 14 slots, and every slot from 0 to 13 is assigned exactly
        // once. Slots 0 to 2 are document keys and slot 3 is the descriptor separator. Slots 4 to
        // 13 are copied into decodedStrings.
        encodedStrings = new String[constants[14]];
        encodedStrings[constants[0]] = decryptDigestKey("", "");
        encodedStrings[constants[1]] = decryptDes("", "");
        encodedStrings[constants[2]] = decryptDigestKey("", "");
        encodedStrings[constants[3]] = decryptXor("", "");
        encodedStrings[constants[4]] = decryptDigestKey("", "");
        encodedStrings[constants[5]] = decryptXor("", "");
        encodedStrings[constants[8]] = decryptDigestKey("", "");
        encodedStrings[constants[9]] = decryptDigestKey("", "");
        encodedStrings[constants[10]] = decryptXor("", "");
        encodedStrings[constants[7]] = decryptDigestKey("", "");
        encodedStrings[constants[6]] = decryptXor("", "");
        encodedStrings[constants[11]] = decryptDes("", "");
        encodedStrings[constants[12]] = decryptXor("", "");
        encodedStrings[constants[13]] = decryptXor("", "");
    }

    // Call site descriptors looked up by the bootstrap method.
    private static void initDecodedStrings() {
        // The array has constants[6] = 10 descriptors, and the index string given to bootstrap
        // selects among them. The copy permutes entries. For example, decodedStrings[0] takes
        // encodedStrings[7], and decodedStrings[9] takes encodedStrings[5].
        decodedStrings = new String[constants[6]];
        ReportInventoryPacket.decodedStrings[constants[4]] = encodedStrings[constants[4]];
        decodedStrings[constants[7]] = encodedStrings[constants[5]];
        ReportInventoryPacket.decodedStrings[constants[2]] = encodedStrings[constants[8]];
        ReportInventoryPacket.decodedStrings[constants[0]] = encodedStrings[constants[9]];
        ReportInventoryPacket.decodedStrings[constants[10]] = encodedStrings[constants[10]];
        ReportInventoryPacket.decodedStrings[constants[3]] = encodedStrings[constants[7]];
        ReportInventoryPacket.decodedStrings[constants[9]] = encodedStrings[constants[6]];
        ReportInventoryPacket.decodedStrings[constants[1]] = encodedStrings[constants[11]];
        ReportInventoryPacket.decodedStrings[constants[5]] = encodedStrings[constants[12]];
        ReportInventoryPacket.decodedStrings[constants[8]] = encodedStrings[constants[13]];
        // initClasses runs here, at the end of the table setup, so the field-type array exists
        // before any bootstrap call can read it.
        initClasses();
    }

    // Base64-decodes the text and XORs it with the repeating key.
    private static String decryptXor(String data, final String key) {
        // Base64-decodes the input and reads the bytes back as UTF-8 text before XORing
        // characters, not bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        final char[] chars = data.toCharArray();
        // i and j start together and advance together. The key character used is therefore the one
        // at position j mod key length, so with a 3-character key the 4th data character reuses
        // the key's first character.
        for (int i = constants[0], j = constants[0]; j < chars.length; ++j) {
            final char c = chars[j];
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(final String data, final String key) {
        try {
            // The digest of the key is truncated to constants[10] = 8 bytes, the key length DES
            // requires.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure prints the stack trace and returns null, which is then stored in the
            // table slot.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDigestKey(final String data, final String key) {
        try {
            // Unlike decryptDes, this uses the full digest as the key bytes with no truncation.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initClasses() {
        // The array has a single slot, holding UUID. A field descriptor's third part is parsed as
        // an index into this array, so every field handle resolved here has type UUID.
        classes = new Class[constants[1]];
        classes[constants[0]] = UUID.class;
    }

    // Resolves a call site from its descriptor: owner, name, and either a method descriptor or a field type index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index argument is parsed as an integer to pick a descriptor. The descriptor is
            // split on the separator in encodedStrings slot 3 into owner class, member name, type
            // part and kind.
            final String[] split = decodedStrings[Integer.parseInt(index)].split(encodedStrings[constants[3]]);
            final Class<?> classIn = Class.forName(split[constants[0]]);
            final String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part selects the lookup. A length of 2 gives findVirtual, 0
            // or 1 gives findStatic, 3 a getter, 4 a static getter, and 5 a setter. Any longer
            // length gives a static setter.
            int i = split[constants[3]].length();
            if (i <= constants[2]) {
                // The method descriptor is resolved with this class's loader, so the types it
                // names must be visible to that loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]], ReportInventoryPacket.class.getClassLoader());
                if (i == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // For field kinds, the third part is an index into classes rather than a type
                // descriptor.
                final Class cls = classes[Integer.parseInt(split[constants[2]])];
                if (i == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, cls);
                }
                else if (i == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, cls);
                }
                else if (i == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, cls);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, cls);
                }
            }
            // A ConstantCallSite fixes the target permanently, which matches the one-time caching
            // in CallSiteLinkage.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // On any exception this returns null. CallSiteLinkage.site then rejects the null as a
            // non-CallSite, and the helper's slot stores the resulting BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * These fields are declared after the static block but have no initializers. The values the
     * block assigns are therefore not reset when the declarations are reached in textual order.
     */
    private static Class[] classes;
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static int[] constants;

    private static ReportInventoryPacket linkReadFromDocument(final ReportInventoryPacket reportInventoryPacket, final Document document) {
        // Every link helper follows this pattern. It reads its slot, and on first use it
        // bootstraps a call site and stores it, or stores the LinkageError. It then invokes the
        // target.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // The expected type passed here is what CallSiteLinkage.site checks the
                // bootstrapped target against.
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // The cast and argument types must match readDocumentType exactly, because invokeExact
            // checks the call shape at run time.
            return (ReportInventoryPacket) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, document);
        }
        catch (Throwable t) {
            // Exceptions thrown by the target, or a stored linkage error, reach the caller
            // unchanged.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkGetTargetUniqueId(final ReportInventoryPacket reportInventoryPacket) {
        // Slot 2 holds the getter used by getTargetUniqueId, typed (ReportInventoryPacket)UUID.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void linkSetTargetUniqueId(final ReportInventoryPacket reportInventoryPacket, final UUID uuid) {
        // Slot 3 holds the setter used by setTargetUniqueId, typed (ReportInventoryPacket,
        // UUID)void.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void linkSetUniqueId(final ReportInventoryPacket reportInventoryPacket, final UUID uuid) {
        // Slot 4 holds the setter used by setUniqueId.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkGetUniqueId(final ReportInventoryPacket reportInventoryPacket) {
        // Slot 5 holds the getter used by getUniqueId.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document linkAppend(final Document document, final String s, final Object o) {
        // Slot 6 holds a (Document, String, Object)Document handle. createDocument returns its
        // result directly as the packet's document.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkUniqueIdForDocument(final ReportInventoryPacket reportInventoryPacket) {
        // Slot 7 holds the getter whose UUID createDocument stores.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static ReportInventoryPacket linkReadFromDocument2(final ReportInventoryPacket reportInventoryPacket, final Document document) {
        // Slot 8 backs readFromDocument_2 and is linked independently of slot 0.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (ReportInventoryPacket) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, document);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void linkAssignTargetUniqueId(final ReportInventoryPacket reportInventoryPacket, final UUID uuid) {
        // Slot 9 holds the setter that readFromDocument_3 calls first, with the UUID read from
        // encodedStrings slot 0.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkReadTargetUuid(final String s, final Document document) {
        // Slot 10 holds a static-shaped (String, Document)UUID handle. The key string comes first
        // and the document second.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readUuidType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void linkAssignUniqueId(final ReportInventoryPacket reportInventoryPacket, final UUID uuid) {
        // Slot 11 holds the second setter that readFromDocument_3 calls.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkReadUniqueId(final String s, final Document document) {
        // Slot 12 reads the second UUID, keyed by encodedStrings slot 1.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readUuidType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static APIPlayer linkGetAPIPlayer(final CloudBasedCore cloudBasedCore, final UUID uuid) {
        // Slot 13 maps a core and a UUID to the sender's APIPlayer in received.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static CloudBasedCore linkGetCloudCoreForSender() {
        // Slot 14 holds a no-argument handle that returns the core used for the sender lookup.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkGetSenderUniqueId(final ReportInventoryPacket reportInventoryPacket) {
        // Slot 15 holds the getter that supplies the sender UUID in received.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static APIPlayer linkGetTargetAPIPlayer(final CloudBasedCore cloudBasedCore, final UUID uuid) {
        // Slot 16 resolves the target's APIPlayer. Its type matches slot 13, but it is cached
        // separately.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(cloudBasedCore, uuid);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static CloudBasedCore linkGetCloudCoreForTarget() {
        // Slot 17 supplies the core for the target lookup. It is linked separately from slot 14.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static UUID linkGetTargetUniqueIdForReceived(final ReportInventoryPacket reportInventoryPacket) {
        // Slot 18 holds the getter that supplies the target UUID in received.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(reportInventoryPacket);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void linkHandleAction(final IModuleAction moduleAction) {
        // Slot 19 holds an (IModuleAction)void handle that receives the action built in received.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(19);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receiveType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(moduleAction);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle is cached in slot 1. Every other helper calls this method before
        // linking, so a failure here is stored once and rethrown to all of them.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ReportInventoryPacket.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // they are stored, so get() can rethrow them unchecked.
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() either returns the cached handle or throws the stored error.
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Returns the standard bootstrap shape (Lookup, String, MethodType)CallSite, which the
        // findStatic lookup above requires.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType readDocumentType() {
        // Returns the type shared by slots 0 and 8.
        return MethodType.methodType(ReportInventoryPacket.class, new Class[] { ReportInventoryPacket.class, Document.class });
    }

    private static MethodType uuidGetterType() {
        // Returns the getter type shared by slots 2, 5, 7, 15 and 18.
        return MethodType.methodType(UUID.class, new Class[] { ReportInventoryPacket.class });
    }

    private static MethodType uuidSetterType() {
        // Returns the setter type shared by slots 3, 4, 9 and 11. Void.TYPE stands for a void
        // return.
        return MethodType.methodType(Void.TYPE, new Class[] { ReportInventoryPacket.class, UUID.class });
    }

    private static MethodType apiPlayerType() {
        // Returns the type shared by slots 13 and 16.
        return MethodType.methodType(APIPlayer.class, new Class[] { CloudBasedCore.class, UUID.class });
    }

    private static MethodType cloudCoreType() {
        // constants[0] is 0, so the parameter array is empty and the type takes no arguments.
        return MethodType.methodType(CloudBasedCore.class, new Class[constants[0]]);
    }

    private static MethodType appendType() {
        // Returns the type for slot 6. The value parameter is Object, so any UUID is passed as an
        // Object.
        return MethodType.methodType(Document.class, new Class[] { Document.class, String.class, Object.class });
    }

    private static MethodType receiveType() {
        // Returns the type for slot 19.
        return MethodType.methodType(Void.TYPE, new Class[] { IModuleAction.class });
    }

    private static MethodType readUuidType() {
        // Returns the type shared by slots 10 and 12. The key comes before the document.
        return MethodType.methodType(UUID.class, new Class[] { String.class, Document.class });
    }
}
