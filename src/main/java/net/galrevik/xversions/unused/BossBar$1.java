/*
 * Builds a table, indexed by BossBar.Property ordinal, that gives three constants the case numbers
 * 1, 2 and 3. Every member it touches is reached at run time through method handles, not direct
 * references. The static block fills indices, then the decoded link strings, then the link table
 * built from them, and only then the table, because each step reads the ones before it. Each
 * accessor caches one resolved call site, or the error raised while resolving it, in a shared slot
 * of Linkage.cells. bootstrap turns a link table entry into a method or field handle, and a
 * constant whose lookup ends in NoSuchFieldError keeps the default 0.
 */
package net.galrevik.xversions.unused;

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

class BossBar$1
{
    /**
     * Packed member descriptions, split by bootstrap on the separator held in linkStrings; the
     * numeric name passed to bootstrap picks the slot.
     */
    private static String[] linkTable;
    /**
     * Decoded strings: one slot holds the separator bootstrap splits on, and the others are copied
     * into linkTable.
     */
    private static String[] linkStrings;
    /**
     * Small integer constants read in place of literals; entries 0, 1 and 2 hold 1, 2 and 3, the
     * lengths of one, two and three spaces.
     */
    private static int[] indices;
    /**
     * One slot per Property constant present at run time, indexed by ordinal; slots the static
     * block does not set stay 0.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$unused$BossBar$Property;
    /**
     * Field types for getter and setter links, chosen by the number in a link entry's descriptor
     * position.
     */
    private static Class[] linkTypes;
    
    static {
        // Order matters: every later step reads indices, linkTable copies from linkStrings, and
        // the accessors below resolve through bootstrap, which reads linkTable and linkTypes.
        initIndices();
        initLinkStrings();
        initLinkTable();
        // Sizing from the run-time values() result means any ordinal of that enum is a valid
        // index.
        $SwitchMap$net$galrevik$xversions$unused$BossBar$Property = new int[propertyValues().length];
        // Constants missing at runtime are skipped
        try {
            // If the constant is absent, bootstrap's field lookup fails, Linkage.failure turns the
            // NoSuchFieldException into NoSuchFieldError, and site rethrows it as an Error. The
            // accessor then caches that error, and get() throws it here.
            intArray()[ordinalOf(propertyConstant())] = BossBar$1.indices[0];
        }
        catch (NoSuchFieldError ignored) {}
        try {
            // Each entry resolves through its own cells, so a failure for the first constant does
            // not stop this one.
            intArray2()[ordinalOf2(propertyConstant2())] = BossBar$1.indices[1];
        }
        catch (NoSuchFieldError ignored) {}
        try {
            intArray3()[ordinalOf3(propertyConstant3())] = BossBar$1.indices[2];
        }
        catch (NoSuchFieldError ignored) {}
    }
    
    /**
     * Runs first because every other initializer reads these values as array lengths and slot
     * numbers.
     */
    private static void initIndices() {
        (BossBar$1.indices = new int[9])[0] = " ".length();
        BossBar$1.indices[1] = "  ".length();
        BossBar$1.indices[2] = "   ".length();
        BossBar$1.indices[3] = (0x5C ^ 0x4D) & ~(0x9F ^ 0x8E);
        BossBar$1.indices[4] = 0x86 ^ 0xA4 ^ (0x79 ^ 0x5F);
        BossBar$1.indices[5] = (0x2B ^ 0x2E);
        BossBar$1.indices[6] = (0xFA ^ 0x80 ^ (0x60 ^ 0x1C));
        BossBar$1.indices[7] = (0x24 ^ 0x23);
        BossBar$1.indices[8] = (0x48 ^ 0x40);
    }
    
    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXor(String obj, final String s) {
        // The Base64 bytes are decoded as UTF-8 before the XOR, so the key applies per char, not
        // per byte.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = BossBar$1.indices[3];
        final char[] charArray2 = obj.toCharArray();
        for (int length = charArray2.length, i = BossBar$1.indices[3]; i < length; ++i) {
            final char c = charArray2[i];
            // The key position advances with each char and wraps modulo the key length; with a
            // two-char key, successive chars alternate between its two chars.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    
    // Resolves a packed "owner, name, descriptor/type, kind" entry of the link table to a call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The numeric call-site name selects a linkTable entry. One part of the split names
            // the owner class, part 1 the member, part 2 a method descriptor or a linkTypes index,
            // and part 3 a marker whose length picks the kind of lookup.
            final String[] split = BossBar$1.linkTable[Integer.parseInt(s)].split(BossBar$1.linkStrings[BossBar$1.indices[3]]);
            final Class<?> forName = Class.forName(split[BossBar$1.indices[3]]);
            final String s2 = split[BossBar$1.indices[0]];
            MethodHandle methodHandle = null;
            final int length = split[BossBar$1.indices[2]].length();
            // Marker lengths up to 2 mean a method: exactly 2 gives findVirtual and shorter gives
            // findStatic. Longer markers mean a field whose type comes from linkTypes.
            if (length <= BossBar$1.indices[1]) {
                // The descriptor is parsed with this class's loader, so it may name any class that
                // loader can see.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[BossBar$1.indices[1]], BossBar$1.class.getClassLoader());
                if (length == BossBar$1.indices[1]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // Here part 2 is a number; for example, a part of "1" selects linkTypes[1], which
                // initLinkTable sets to BossBar.Property.
                final Class typelookup = BossBar$1.linkTypes[Integer.parseInt(split[BossBar$1.indices[1]])];
                // Length 3 gives an instance getter, the lengths in indices[4] and indices[5] give
                // a static getter and an instance setter, and any other longer length a static
                // setter.
                if (length == BossBar$1.indices[2]) {
                    methodHandle = lookup.findGetter(forName, s2, typelookup);
                }
                else if (length == BossBar$1.indices[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, typelookup);
                }
                else if (length == BossBar$1.indices[5]) {
                    methodHandle = lookup.findSetter(forName, s2, typelookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, typelookup);
                }
            }
            // A ConstantCallSite fixes its target, so each link resolves once and Linkage then
            // caches it.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Reflective failures become the matching LinkageError subtype, so callers such as the
            // static block can catch them by type; anything else is wrapped in
            // BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }
    
    /**
     * Hashes the key string, uses the digest directly as key material, and decrypts the Base64
     * input, since mode indices[1], which is 2, is Cipher.DECRYPT_MODE. On any failure it prints
     * the stack trace and returns null, which then lands in linkStrings.
     */
    private static String decryptDesEmpty(final String input, final String s) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(BossBar$1.indices[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Works like decryptDesEmpty but builds a DES key, cutting or zero-padding the digest to
     * indices[8] bytes with Arrays.copyOf.
     */
    private static String decryptDes(final String input, final String str) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(str.getBytes(StandardCharsets.UTF_8)), BossBar$1.indices[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(BossBar$1.indices[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Must run after initIndices, whose values give the array length and the slot numbers.
     */
    private static void initLinkStrings() {
        BossBar$1.linkStrings = new String[BossBar$1.indices[7]];
        BossBar$1.linkStrings[BossBar$1.indices[3]] = decryptDes("", "");
        BossBar$1.linkStrings[BossBar$1.indices[0]] = decodeXor("", "");
        BossBar$1.linkStrings[BossBar$1.indices[1]] = decryptDesEmpty("", "");
        BossBar$1.linkStrings[BossBar$1.indices[2]] = decryptDesEmpty("", "");
        BossBar$1.linkStrings[BossBar$1.indices[4]] = decryptDesEmpty("", "");
        BossBar$1.linkStrings[BossBar$1.indices[5]] = decryptDesEmpty("", "");
        BossBar$1.linkStrings[BossBar$1.indices[6]] = decryptDesEmpty("", "");
    }
    
    /**
     * Copies decoded strings into linkTable in an order that differs from linkStrings and sets up
     * linkTypes; it must run after initLinkStrings.
     */
    private static void initLinkTable() {
        BossBar$1.linkTable = new String[BossBar$1.indices[6]];
        BossBar$1.linkTable[BossBar$1.indices[4]] = BossBar$1.linkStrings[BossBar$1.indices[0]];
        BossBar$1.linkTable[BossBar$1.indices[1]] = BossBar$1.linkStrings[BossBar$1.indices[1]];
        BossBar$1.linkTable[BossBar$1.indices[0]] = BossBar$1.linkStrings[BossBar$1.indices[2]];
        BossBar$1.linkTable[BossBar$1.indices[2]] = BossBar$1.linkStrings[BossBar$1.indices[4]];
        BossBar$1.linkTable[BossBar$1.indices[5]] = BossBar$1.linkStrings[BossBar$1.indices[5]];
        BossBar$1.linkTable[BossBar$1.indices[3]] = BossBar$1.linkStrings[BossBar$1.indices[6]];
        (BossBar$1.linkTypes = new Class[BossBar$1.indices[1]])[BossBar$1.indices[3]] = int[].class;
        BossBar$1.linkTypes[BossBar$1.indices[0]] = BossBar.Property.class;
    }
    
    /**
     * Resolves cell 0 on first use and returns the Property array its call site produces; the
     * static block reads only its length.
     */
    private static BossBar.Property[] propertyValues() {
        Linkage linkage = Linkage.cells.get(0);
        // A null cell means nothing is resolved yet; concurrent first callers may each resolve,
        // but keep stores only the first result.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyValuesType()), null);
            }
            catch (LinkageError linkageError) {
                // The error is cached as well, so every later call rethrows the same LinkageError
                // from get() instead of retrying.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (BossBar.Property[])((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            // pass rethrows the original Throwable unchanged, whether or not it is checked.
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 1 holds the bootstrap handle that all other cells use; it is looked up once as a static
     * method of this class with bootstrapType's signature.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BossBar$1.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are converted here, so the cached entry holds a
                // LinkageError.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    /**
     * Matches the (Lookup, String, MethodType) -> CallSite shape that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] ptypes = new Class<?>[3];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = String.class;
        ptypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, ptypes);
    }
    
    /**
     * site compares the resolved target's type against this no-argument, Property[]-returning
     * type.
     */
    private static MethodType propertyValuesType() {
        final Class<?>[] parameterArray = new Class<?>[0];
        return MethodType.methodType(BossBar.Property[].class, parameterArray);
    }
    
    /**
     * Cell 2: invokeExact needs the int[] cast to match intArrayType exactly, or it throws
     * WrongMethodTypeException.
     */
    private static int[] intArray() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType intArrayType() {
        final Class<?>[] parameterArray = new Class<?>[0];
        return MethodType.methodType(int[].class, parameterArray);
    }
    
    /**
     * Cell 3 takes one Property and returns int; the static block uses it to turn the first
     * constant into its table index.
     */
    private static int ordinalOf(final BossBar.Property property) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyToIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(property);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType propertyToIntType() {
        final Class<?>[] ptypes = new Class<?>[1];
        ptypes[0] = BossBar.Property.class;
        return MethodType.methodType(Integer.TYPE, ptypes);
    }
    
    /**
     * Cell 4 returns one Property constant with no arguments; when its field is absent, get()
     * throws the cached NoSuchFieldError.
     */
    private static BossBar.Property propertyConstant() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (BossBar.Property)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType propertyType() {
        final Class<?>[] parameterArray = new Class<?>[0];
        return MethodType.methodType(BossBar.Property.class, parameterArray);
    }
    
    /**
     * Cells 5, 6 and 7 repeat the int[], ordinal and constant calls of cells 2, 3 and 4 for the
     * second table entry.
     */
    private static int[] intArray2() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static int ordinalOf2(final BossBar.Property property) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyToIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(property);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static BossBar.Property propertyConstant2() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (BossBar.Property)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cells 8, 9 and 10 serve the third table entry in the same way.
     */
    private static int[] intArray3() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static int ordinalOf3(final BossBar.Property property) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyToIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(property);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static BossBar.Property propertyConstant3() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", propertyType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (BossBar.Property)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Holds either a resolved value or the LinkageError raised while resolving it, so each cell
     * settles once.
     */
    private static final class Linkage
    {
        /**
         * Each slot belongs to one accessor: 0 for values, 1 for the bootstrap handle, and 2 to 10
         * for the int[], ordinal and constant calls of each table entry.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<Linkage>(11);
        }
        
        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet stores only into an empty slot, and the read-back returns whichever
         * Linkage won, so racing callers share one result.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            final Linkage linkage = new Linkage(o, linkageError);
            Linkage.cells.compareAndSet(n, null, linkage);
            return Linkage.cells.get(n);
        }
        
        /**
         * Throws the cached error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested args[2]. Errors pass through as they are, and other
         * throwables become BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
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
         * Requires at least two parameters with a Lookup first, invokes the handle, and casts its
         * result to the class in args[2] through an identity handle of that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Returns the cause as-is when it is already a LinkageError; otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, with
         * IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the exception's own cause if it has one, else the exception
            // itself.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        /**
         * Throws t unchecked through the erased type parameter; the RuntimeException return type
         * only lets callers write throw pass(t), since nothing is ever returned.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
