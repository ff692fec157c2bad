/*
 * Wraps a ProtocolLib PacketContainer so callers can read and write a boolean, a short and an int
 * value through typed getters and setters. Each public accessor builds a chain of private static
 * helpers: get the container, get a StructureModifier from it, read or write at an index from the
 * int table, then box or unbox the value. Each helper lazily links its own call site through the
 * bootstrap method, caches the result or the linkage error in a dedicated Linkage slot, and calls
 * the target with invokeExact. The static initializer must fill the int table, then the string
 * table, then the member-name table, before TYPE is linked, because linking reads all three.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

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

/**
 * Holds no instance fields of its own, so all per-packet state lives in the container passed to
 * AbstractPacket; the static tables below are shared by every instance.
 */
public class WrapperPlayClientTransaction extends AbstractPacket
{
    /**
     * Filled by initStringConstants; initMemberNames copies entries from it, and bootstrap reads
     * one entry as the separator for splitting member references.
     */
    private static String[] stringConstants;
    /**
     * Field types for getter and setter lookups; bootstrap picks an entry by parsing an index out
     * of a member reference, so entries must stay at the positions initMemberNames gives them.
     */
    private static Class[] classConstants;
    /**
     * Encoded member references, indexed by the call-site name that bootstrap parses as an
     * integer; each entry splits into owner class, member name, kind marker and descriptor or type
     * index.
     */
    private static String[] memberNames;
    /**
     * Assigned last in the static initializer, because linking it needs the tables that the
     * earlier steps fill.
     */
    public static final PacketType TYPE;
    /**
     * Index and size table read by every other initializer and by bootstrap, so it has to be
     * filled before any of them run.
     */
    private static int[] intConstants;
    
    public boolean getAccepted() {
        // Java evaluates arguments left to right, so the container is fetched first, then the
        // class that selects the modifier, then the read at the table index, and the result is
        // unboxed last; a stored value that is not a Boolean fails at the cast.
        return toBooleanValue((Boolean)this.readAcceptedField(this.getAcceptedModifier(this.getHandleForAccepted(this), this.getAcceptedClass()), WrapperPlayClientTransaction.intConstants[0]));
    }
    
    public short getActionNumber() {
        // Same chain as getAccepted but with a modifier taken from the container alone; the read
        // result is cast to Short before unboxing, so a value of any other type throws
        // ClassCastException here.
        return toShortValue((Short)this.readActionNumberField(this.getActionNumberModifier(this.getHandleForActionNumber(this)), WrapperPlayClientTransaction.intConstants[0]));
    }
    
    static {
        // Order matters: initStringConstants sizes and indexes its array from intConstants, and
        // initMemberNames copies from stringConstants and builds classConstants.
        initIntConstants();
        initStringConstants();
        initMemberNames();
        // Linking TYPE goes through bootstrap, which reads memberNames, stringConstants and
        // classConstants, so this line must stay after the three init calls.
        TYPE = createPacketType();
    }
    
    public int getWindowId() {
        // The read result is cast to Integer and unboxed; which field is reached depends on the
        // modifier that the linked helper returns, since every accessor passes the same index
        // intConstants[0].
        return toIntValue((Integer)this.readWindowIdField(this.getWindowIdModifier(this.getHandleForWindowId(this)), WrapperPlayClientTransaction.intConstants[0]));
    }
    
    public void setAccepted(final boolean value) {
        // Arguments run left to right: container, class for the modifier, index, then the boxed
        // value; the modifier returned by the write helper is not kept.
        this.writeAcceptedField(this.getAcceptedModifierForWrite(this.getHandleForSetAccepted(this), this.getAcceptedClassForWrite()), WrapperPlayClientTransaction.intConstants[0], this.boxBooleanValue(value));
    }
    
    public void setActionNumber(final short value) {
        // Uses its own slots for the container, modifier, write and boxing, separate from the
        // slots the getter uses, so each side links on its first use only.
        this.writeActionNumberField(this.getActionNumberModifierForWrite(this.getHandleForSetActionNumber(this)), WrapperPlayClientTransaction.intConstants[0], this.boxShortValue(value));
    }
    
    public WrapperPlayClientTransaction() {
        // super must be the first statement, so the packet types come from static helpers; the new
        // container and the wrapper each get their type from a separately cached slot, 25 and 26.
        super(new PacketContainer(getPacketTypeForNewContainer()), getPacketTypeForDefaultWrapper());
        // Runs after super has stored the container, so getHandleForConstructor can return it; the
        // modifier returned by prepareModifier is not kept.
        this.prepareModifier(this.getModifierForConstructor(this.getHandleForConstructor(this)));
    }
    
    private static void initIntConstants() {
        // Nineteen entries, indices 0 to 18; several later arrays are sized from entries of this
        // table.
        WrapperPlayClientTransaction.intConstants = new int[19];
        WrapperPlayClientTransaction.intConstants[0] = (0x42 ^ 0x49 ^ (0x71 ^ 0x22)) & (0x12 ^ 0x7a ^ (0x97 ^ 0xa7) ^ -" ".length());
        // Entries 1, 2 and 3 come from string lengths: 1, 3 and 2. Note that entry 2 is larger
        // than entry 3; bootstrap uses entry 3 as the descriptor position and entry 2 as the
        // kind-marker position.
        WrapperPlayClientTransaction.intConstants[1] = " ".length();
        WrapperPlayClientTransaction.intConstants[2] = "   ".length();
        WrapperPlayClientTransaction.intConstants[3] = "  ".length();
        // The remaining entries are computed from arithmetic and XOR; changing any of them shifts
        // every array slot and split position that reads it.
        WrapperPlayClientTransaction.intConstants[4] = 58 + 113 - 23 + 0 ^ 117 + 22 - 135 + 140;
        WrapperPlayClientTransaction.intConstants[5] = 170 + 151 - 230 + 108 ^ 6 + 50 - 28 + 166;
        WrapperPlayClientTransaction.intConstants[6] = 0xa8 ^ 0xbd ^ (0x7f ^ 0x7b);
        WrapperPlayClientTransaction.intConstants[7] = 0x4d ^ 1 ^ (0x11 ^ 0x55);
        WrapperPlayClientTransaction.intConstants[8] = 135 + 113 - 214 + 136 ^ 36 + 31 - -52 + 47;
        WrapperPlayClientTransaction.intConstants[9] = 0x81 ^ 0x87;
        WrapperPlayClientTransaction.intConstants[10] = 0xc5 ^ 0xc2;
        WrapperPlayClientTransaction.intConstants[11] = 0xc8 ^ 0xb6 ^ (0x41 ^ 0x36);
        WrapperPlayClientTransaction.intConstants[12] = 0x43 ^ 0x4d;
        WrapperPlayClientTransaction.intConstants[13] = 49 + 107 - 101 + 102 ^ 119 + 88 - 203 + 146;
        WrapperPlayClientTransaction.intConstants[14] = 0xaa ^ 0xa0;
        WrapperPlayClientTransaction.intConstants[15] = 0xb2 ^ 0xa2;
        WrapperPlayClientTransaction.intConstants[16] = 0x89 ^ 0x84;
        WrapperPlayClientTransaction.intConstants[17] = 0xcc ^ 0xc3;
        WrapperPlayClientTransaction.intConstants[18] = 0xa4 ^ 0xb6;
    }
    
    private static void initStringConstants() {
        // Sized by intConstants[18]; each line writes to the slot named by an int-table entry, so
        // the order of these lines does not decide where a value lands.
        WrapperPlayClientTransaction.stringConstants = new String[WrapperPlayClientTransaction.intConstants[18]];
        // decryptDes and decryptDesAlt print the stack trace and return null on failure, so a slot
        // can end up null; decryptXor has no catch, so an exception there aborts class
        // initialization with ExceptionInInitializerError.
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[0]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[1]] = decryptDesAlt("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[3]] = decryptXor("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[2]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[4]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[5]] = decryptXor("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[9]] = decryptDesAlt("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[10]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[7]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[11]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[14]] = decryptDesAlt("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[13]] = decryptXor("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[8]] = decryptDesAlt("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[16]] = decryptXor("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[12]] = decryptXor("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[17]] = decryptDes("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[15]] = decryptDesAlt("", "");
        WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[6]] = decryptDes("", "");
    }
    
    // Decodes a Base64 string constant with a cipher keyed by the digest of the key.
    private static String decryptDesAlt(final String encrypted, final String key) {
        // The key is the whole message digest of the UTF-8 key bytes, while decryptDes cuts the
        // digest to a fixed length; mode intConstants[3] is 2, which is Cipher.DECRYPT_MODE.
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(WrapperPlayClientTransaction.intConstants[3], secretKeySpec);
            // Base64-decodes the input, decrypts the bytes, and reads the plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, from an unknown algorithm to a padding error, returns null instead of
            // throwing, so the static initializer continues with a null entry.
            ex.printStackTrace();
            return null;
        }
    }
    
    public WrapperPlayClientTransaction(final PacketContainer packetContainer) {
        // Wraps an existing container instead of creating one; the packet type passed to
        // AbstractPacket comes from slot 11, not from TYPE.
        super(packetContainer, getPacketTypeForWrapper());
    }
    
    public void setWindowId(final byte value) {
        // The byte is widened to int by sign extension before boxing, so a byte of -1 is stored as
        // the int -1, not 255; values run from -128 to 127.
        this.writeWindowIdField(this.getWindowIdModifierForWrite(this.getHandleForSetWindowId(this)), WrapperPlayClientTransaction.intConstants[0], this.boxIntValue(value));
    }
    
    // Decodes a Base64 string constant with DES, keyed by the truncated digest of the key.
    private static String decryptDes(final String encrypted, final String key) {
        try {
            // Arrays.copyOf keeps only the first intConstants[7] bytes of the digest, dropping the
            // rest, and pads with zero bytes if the digest is shorter.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayClientTransaction.intConstants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Mode intConstants[3] is 2, Cipher.DECRYPT_MODE, as in decryptDesAlt.
            cipher.init(WrapperPlayClientTransaction.intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    // Decodes a Base64 string constant and XORs it with the repeated key.
    private static String decryptXor(String encrypted, final String key) {
        // Base64 and UTF-8 decoding happen first, so the XOR below works on chars rather than raw
        // bytes.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex and index start from the same table entry and advance together, so the key
        // position always tracks the character position.
        int keyIndex = WrapperPlayClientTransaction.intConstants[0];
        final char[] chars = encrypted.toCharArray();
        final int length = chars.length;
        int index = WrapperPlayClientTransaction.intConstants[0];
        while (index < length) {
            // The modulo wraps the key; with a three-character key the fourth character reuses the
            // key character the first one used, since adding 3 leaves the remainder unchanged.
            sb.append((char)(chars[index] ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(sb);
    }
    
    private static void initMemberNames() {
        // Sized by intConstants[6]; each line copies a decoded string into a slot chosen by the
        // int table, so bootstrap reaches it through the number in a call-site name.
        WrapperPlayClientTransaction.memberNames = new String[WrapperPlayClientTransaction.intConstants[6]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[7]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[1]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[8]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[3]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[9]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[2]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[10]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[4]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[5]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[5]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[3]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[9]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[11]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[10]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[12]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[7]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[2]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[11]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[13]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[14]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[15]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[13]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[4]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[8]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[1]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[16]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[17]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[12]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[16]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[17]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[14]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[15]];
        WrapperPlayClientTransaction.memberNames[WrapperPlayClientTransaction.intConstants[0]] = WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[6]];
        // Three entries, since intConstants[2] is 3; bootstrap picks one by parsing the type-index
        // token of a field reference.
        WrapperPlayClientTransaction.classConstants = new Class[WrapperPlayClientTransaction.intConstants[2]];
        // Slot intConstants[3], which is 2, holds Class.class; slot intConstants[1], which is 1,
        // holds PacketContainer.class.
        WrapperPlayClientTransaction.classConstants[WrapperPlayClientTransaction.intConstants[3]] = Class.class;
        WrapperPlayClientTransaction.classConstants[WrapperPlayClientTransaction.intConstants[0]] = PacketType.class;
        WrapperPlayClientTransaction.classConstants[WrapperPlayClientTransaction.intConstants[1]] = PacketContainer.class;
    }
    
    // Resolves an encoded member reference (owner, name, kind, descriptor or type index) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A call-site name that is not a number makes parseInt throw NumberFormatException,
            // which the catch below turns into a null return.
            final String[] split = WrapperPlayClientTransaction.memberNames[Integer.parseInt(siteName)].split(WrapperPlayClientTransaction.stringConstants[WrapperPlayClientTransaction.intConstants[0]]);
            // Class.forName resolves the owner with this class's loader; an unknown name throws
            // ClassNotFoundException, also caught below.
            final Class<?> owner = Class.forName(split[WrapperPlayClientTransaction.intConstants[0]]);
            final String memberName = split[WrapperPlayClientTransaction.intConstants[1]];
            MethodHandle methodHandle = null;
            // The member kind is coded as the length of token intConstants[2], which is token 3;
            // token intConstants[3], which is token 2, holds the descriptor or type index.
            final int length = split[WrapperPlayClientTransaction.intConstants[2]].length();
            // A marker of at most two characters means a method, and token 2 is then parsed as a
            // method descriptor resolved with this class's loader.
            if (length <= WrapperPlayClientTransaction.intConstants[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[WrapperPlayClientTransaction.intConstants[3]], WrapperPlayClientTransaction.class.getClassLoader());
                // Exactly two characters selects an instance method, whose handle takes the
                // receiver as its first parameter; one or zero characters selects a static method.
                if (length == WrapperPlayClientTransaction.intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, fromMethodDescriptorString);
                }
            }
            else {
                // Longer markers mean a field, and token 2 is parsed as an index into
                // classConstants for the field type.
                final Class clazz = WrapperPlayClientTransaction.classConstants[Integer.parseInt(split[WrapperPlayClientTransaction.intConstants[3]])];
                // A three-character marker selects an instance getter, whose handle takes the
                // owning object and returns the field value.
                if (length == WrapperPlayClientTransaction.intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, clazz);
                }
                else if (length == WrapperPlayClientTransaction.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, clazz);
                }
                else if (length == WrapperPlayClientTransaction.intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }
            // A ConstantCallSite never changes target, so the handle resolved here stays bound for
            // the life of the slot that caches it.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null makes linkCallSite fail its CallSite check, so the failure reaches
            // the helper as a BootstrapMethodError and is cached in that helper's slot.
            ex.printStackTrace();
            return null;
        }
    }
    
    // Per-slot cache of linked call sites and bootstrap handles, including linkage failures.
    private static final class Linkage
    {
        /**
         * Thirty-four slots; each helper owns one fixed slot, with slot 0 for TYPE and slot 1 for
         * the bootstrap handle that every other slot links through.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Helpers store either a value with a null error or a null value with an error, and get()
         * decides by checking the error first.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static {
            // Created when Linkage is first used, which is the first helper call during the outer
            // class's static initialization.
            cells = new AtomicReferenceArray<Linkage>(34);
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so any Throwable, checked or not, is rethrown as-is without
            // being declared; the RuntimeException return type lets callers write throw
            // Linkage.pass(t), and it never actually returns.
            throw (T)t;
        }
        
        static Object linkCallSite(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // Spreads the arguments, a lookup, a name and a MethodType, into the bootstrap
                // method's three parameters.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                // A null result from bootstrap also fails this check, since instanceof is false
                // for null.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; checking here turns a mismatch into a
                // cached linkage error instead of a WrongMethodTypeException on each later
                // invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged; anything else is wrapped in BootstrapMethodError,
                // a LinkageError, so the helpers' catch blocks record it in their slot.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        Object get() {
            // A cached failure is thrown again on every call, so a slot that failed once keeps
            // failing with the same error object.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned unchanged rather than wrapped
            // again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default; the three checks below override it, and
            // since those exception classes are unrelated at most one matches, so
            // NoSuchFieldException gives NoSuchFieldError and ClassNotFoundException keeps the
            // default.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause becomes the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first, the shape of a bootstrap
                // method; anything else fails at once.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in arguments[2] makes invoke convert the
                // bootstrap result to that type; an incompatible result throws ClassCastException,
                // which is wrapped below.
                final MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
                final Object invokeWithArguments = bootstrap.invokeWithArguments(arguments);
                return identity.invoke(invokeWithArguments);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            // The compare-and-set only fills an empty slot, so when threads race the first stored
            // result wins and later ones are dropped.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            // Returns what the slot holds after the attempt, which may be another thread's result,
            // so all threads use one cached outcome.
            return Linkage.cells.get(n);
        }
    }
    
    private static PacketType createPacketType() {
        // After the first call the slot is filled, so later calls skip linking and go straight to
        // the cached call site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // MethodHandles.lookup() here belongs to this class, so bootstrap resolves members
                // with this class's access rights.
                linked = Linkage.keep(0, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            }
            catch (LinkageError linkageError) {
                // The error is cached, so a class-initialization failure here makes later uses of
                // the class fail with NoClassDefFoundError.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to equal the target type; the PacketType
            // cast and empty argument list give ()PacketType, the type linkCallSite already
            // checked against packetTypeMethodType.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // Rethrows whatever the target threw, unchanged, through the generic helper, since a
            // plain rethrow of Throwable would not compile here.
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle getBootstrapHandle() {
        // Shared by every other helper, so a failure cached here makes every later link attempt in
        // this class rethrow that error.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic looks up a static method of this class with the bootstrap signature;
                // a reflective exception is converted by failure so that this slot, like the
                // others, only ever caches a LinkageError.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientTransaction.class, "", getBootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        // The cast is unchecked; a slot only ever holds what findStatic returned, a MethodHandle.
        return (MethodHandle)linked.get();
    }
    
    private static MethodType getBootstrapMethodType() {
        // The bootstrap signature: Lookup, String and MethodType in, CallSite out; it must match
        // bootstrap's declared parameters or findStatic fails.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static Class getAcceptedClassForWrite() {
        // Same shape as getAcceptedClass but cached in its own slot, 19, so the setter and getter
        // link independently.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getClassType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Boolean boxBooleanValue(final boolean value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                // Linked against (boolean)Boolean; the cached target is then invoked with the
                // primitive argument.
                linked = Linkage.keep(20, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            // The Boolean cast keeps the call's return type exact, matching boxBooleanType.
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType boxBooleanType() {
        // Describes a handle from primitive boolean to Boolean, used only by slot 20.
        return MethodType.methodType(Boolean.class, new Class[] { Boolean.TYPE });
    }
    
    private static int toIntValue(final Integer value) {
        // Slot 21 turns an Integer into an int for getWindowId.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", toIntValueType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            // The (int) cast is needed so the symbolic type is (Integer)int; a cast to Integer
            // would make invokeExact throw WrongMethodTypeException.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType toIntValueType() {
        // Describes a handle from Integer to int, used only by slot 21.
        return MethodType.methodType(Integer.TYPE, new Class[] { Integer.class });
    }
    
    private static Object readWindowIdField(final StructureModifier structureModifier, final int index) {
        // Shares readFieldType with slots 3 and 8; the three reads differ only in which modifier
        // their callers pass.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            // The explicit Object cast keeps the return type Object, as invokeExact requires to
            // match readFieldType.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier getWindowIdModifier(final PacketContainer packetContainer) {
        // Takes the modifier from the container alone, the same shape as slots 9, 13, 23, 28 and
        // 31.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getContainerModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketContainer getHandleForWindowId(final WrapperPlayClientTransaction wrapper) {
        // Returns the wrapper's container; the same handle shape is linked separately in slots 5,
        // 10, 14, 18, 24, 29 and 32.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketType getPacketTypeForNewContainer() {
        // Used only by the no-argument constructor to create its new container.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketType getPacketTypeForDefaultWrapper() {
        // Used only by the no-argument constructor for the type it passes to AbstractPacket.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier prepareModifier(final StructureModifier structureModifier) {
        // Takes and returns a StructureModifier; the constructor does not keep the returned value.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", prepareModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType prepareModifierType() {
        // Describes a handle from StructureModifier to StructureModifier, used only by slot 27.
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
    }
    
    private static StructureModifier getModifierForConstructor(final PacketContainer packetContainer) {
        // Called from the constructor after super has run, on the container that
        // getHandleForConstructor returns.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getContainerModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketContainer getHandleForConstructor(final WrapperPlayClientTransaction wrapper) {
        // Cached in slot 29 and used only inside the no-argument constructor.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier writeWindowIdField(final StructureModifier structureModifier, final int index, final Object value) {
        // The value parameter is typed Object, so the caller must box it first, as setWindowId
        // does through boxIntValue.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            // All three arguments keep their declared types so the call matches writeFieldType
            // exactly.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier getWindowIdModifierForWrite(final PacketContainer packetContainer) {
        // Linked apart from slot 23, which the getter uses, although both have the same shape.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getContainerModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketContainer getHandleForSetWindowId(final WrapperPlayClientTransaction wrapper) {
        // Used only by setWindowId, so the first call to that setter pays the linking cost.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Integer boxIntValue(final int value) {
        // Slot 33 boxes an int for setWindowId, after the byte argument has already been widened.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            // The Integer cast keeps the return type exact for invokeExact.
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType boxIntType() {
        // Describes a handle from int to Integer, used only by slot 33.
        return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
    }
    
    private static MethodType packetTypeMethodType() {
        // No parameters and a PacketType result; slots 0, 11, 25 and 26 all link against it.
        return MethodType.methodType(PacketType.class, new Class[] {});
    }
    
    private static boolean toBooleanValue(final Boolean value) {
        // Slot 2 unboxes the value read by getAccepted.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", toBooleanValueType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The (boolean) cast makes the symbolic return type primitive boolean, as
            // toBooleanValueType requires.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType toBooleanValueType() {
        // Describes a handle from Boolean to primitive boolean, used only by slot 2.
        return MethodType.methodType(Boolean.TYPE, new Class[] { Boolean.class });
    }
    
    private static Object readAcceptedField(final StructureModifier structureModifier, final int index) {
        // Slot 3 reads through the modifier chosen by the class argument in getAccepted.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType readFieldType() {
        // A StructureModifier and a primitive int index in, Object out; the index must stay
        // primitive int or the exact type check fails.
        return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, Integer.TYPE });
    }
    
    private static StructureModifier getAcceptedModifier(final PacketContainer packetContainer, final Class clazz) {
        // Takes a container and a Class, unlike the one-argument modifier helpers, so it links
        // against getModifierType.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // The Class argument comes from getAcceptedClass and is passed through as the second
            // parameter.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer, clazz);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType getModifierType() {
        // A container and a Class in, a StructureModifier out; used by slots 4 and 17.
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class, Class.class });
    }
    
    private static PacketContainer getHandleForAccepted(final WrapperPlayClientTransaction wrapper) {
        // Slot 5 gets the container for getAccepted; it is the first helper that getter calls.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType getHandleType() {
        // The receiver type is this class, so the linked handle takes the wrapper and returns its
        // container.
        return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayClientTransaction.class });
    }
    
    private static Class getAcceptedClass() {
        // Takes no arguments and returns the Class passed to getAcceptedModifier.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getClassType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            // The Class cast gives ()Class, the type that getClassType describes.
            return (Class)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType getClassType() {
        // No parameters and a Class result; used by slots 6 and 19.
        return MethodType.methodType(Class.class, new Class[] {});
    }
    
    private static short toShortValue(final Short value) {
        // Slot 7 unboxes the Short read by getActionNumber.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", toShortValueType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            // The (short) cast keeps the return type primitive short to match toShortValueType.
            return (short)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType toShortValueType() {
        // Describes a handle from Short to primitive short, used only by slot 7.
        return MethodType.methodType(Short.TYPE, new Class[] { Short.class });
    }
    
    private static Object readActionNumberField(final StructureModifier structureModifier, final int index) {
        // Slot 8 reads for getActionNumber, using the same read shape as slots 3 and 22.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier getActionNumberModifier(final PacketContainer packetContainer) {
        // Slot 9 gets the modifier for getActionNumber from the container alone.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getContainerModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType getContainerModifierType() {
        // A PacketContainer in, a StructureModifier out; shared by every modifier helper that
        // takes no Class.
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
    }
    
    private static PacketContainer getHandleForActionNumber(final WrapperPlayClientTransaction wrapper) {
        // Slot 10 returns the container for getActionNumber.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketType getPacketTypeForWrapper() {
        // Slot 11 gives the type for the constructor that wraps an existing container.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier writeActionNumberField(final StructureModifier structureModifier, final int index, final Object value) {
        // Slot 12 writes for setActionNumber; the boxed Short arrives typed as Object.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType writeFieldType() {
        // A modifier, a primitive int index and an Object value in, the modifier out; used by
        // slots 12, 16 and 30.
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, Integer.TYPE, Object.class });
    }
    
    private static StructureModifier getActionNumberModifierForWrite(final PacketContainer packetContainer) {
        // Slot 13 is linked apart from slot 9, which the getter uses.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getContainerModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketContainer getHandleForSetActionNumber(final WrapperPlayClientTransaction wrapper) {
        // Slot 14 returns the container for setActionNumber.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static Short boxShortValue(final short value) {
        // Slot 15 boxes the short passed to setActionNumber.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", boxShortType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            // The Short cast keeps the return type exact for boxShortType.
            return (Short)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType boxShortType() {
        // Describes a handle from primitive short to Short, used only by slot 15.
        return MethodType.methodType(Short.class, new Class[] { Short.TYPE });
    }
    
    private static StructureModifier writeAcceptedField(final StructureModifier structureModifier, final int index, final Object value) {
        // Slot 16 writes for setAccepted, through the modifier chosen by the Class from
        // getAcceptedClassForWrite.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static StructureModifier getAcceptedModifierForWrite(final PacketContainer packetContainer, final Class clazz) {
        // Slot 17 matches slot 4 in shape but is cached separately for the setter.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            // Passes the container and the Class through unchanged; their order must match
            // getModifierType.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer, clazz);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PacketContainer getHandleForSetAccepted(final WrapperPlayClientTransaction wrapper) {
        // Slot 18 returns the container for setAccepted; it is the first helper that setter calls.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.linkCallSite(getBootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            // As with the other container helpers, the PacketContainer cast keeps the call's type
            // equal to getHandleType.
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
