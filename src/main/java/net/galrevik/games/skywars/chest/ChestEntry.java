/*
 * Represents one chest loot entry: a material, a category, a property and possibly an item stack,
 * which generate turns into an ItemStack. Every getter, generate and the ItemStack constructor
 * reach their data through private static helpers. Each helper links a CallSite once into its own
 * slot of Linkage.cells and then invokes the site's target exactly. Sites are built by bootstrap
 * from callSpecs entries, which the static initializer fills from strings decoded at class load.
 * For that reason initInts, initStrings and initCallSpecs must run in that order. A linking
 * failure is cached in its slot and rethrown on each later call.
 */
package net.galrevik.games.skywars.chest;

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

import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

public class ChestEntry {

    /**
     * Field types that bootstrap uses for getter and setter handles. A spec picks one by the
     * number in its fourth part, and initCallSpecs fills the array.
     */
    private static Class[] types;
    /**
     * Decoded strings produced by initStrings. The entry at ints[0] is the separator that
     * bootstrap splits each spec on, and the rest are copied into callSpecs.
     */
    private static String[] strings;
    /**
     * Link specs indexed by a call-site id. Each spec splits into owner class, member name, kind,
     * and either a method descriptor or a type index.
     */
    private static String[] callSpecs;
    /**
     * Small integer constants that serve as every array index and size in this class. For example,
     * ints[1], ints[2] and ints[3] are 1, 3 and 2, the lengths of the space literals.
     */
    private static int[] ints;
    static {
        // Runs first because initStrings and initCallSpecs reach every array through ints.
        // initStrings must also precede initCallSpecs, which copies decoded strings into
        // callSpecs.
        initInts();
        initStrings();
        initCallSpecs();
    }
    public final XMaterial material;
    public final ChestCategory category;
    public final ChestProperty property;
    public final ItemStack itemStack;

    /**
     * Leaves itemStack null and stores the material exactly as given.
     */
    public ChestEntry(XMaterial material, ChestCategory category, ChestProperty property) {
        this.material = material;
        this.category = category;
        this.property = property;
        this.itemStack = null;
    }

    /**
     * Derives material from the stack through the slot 3 link. The first construction of this kind
     * can therefore trigger bootstrap, and it rethrows a cached LinkageError if linking failed.
     */
    public ChestEntry(ItemStack itemStack, ChestCategory category, ChestProperty property) {
        this.material = matchMaterial(itemStack);
        this.category = category;
        this.property = property;
        this.itemStack = itemStack;
    }

    // Base64-decodes the input and XORs every char with the repeating key
    private static String decodeXor(String obj, String key) {
        // The input is Base64 text, and its decoded bytes are read as UTF-8 before the XOR pass.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] chars = key.toCharArray();
        // index0 and i start at the same value and advance together, so the key position follows
        // the char position.
        int index0 = ints[0];
        char[] objChars = obj.toCharArray();
        int length = objChars.length;

        int i;
        for(i = ints[0]; i < length; ++i) {
            char ch = objChars[i];
            // The key repeats: with a 3-char key, the char at index 7 uses key char 7 % 3 = 1. A
            // key with no chars and non-empty input makes the modulo throw ArithmeticException.
            sb.append((char)(ch ^ chars[index0 % chars.length]));
            ++index0;
        }

        return String.valueOf(sb);
    }

    private static void initInts() {
        ints = new int[12];
        ints[0] = (0xC4 ^ 0x9C) & ~(0x3B ^ 0x63);
        // One space gives 1, three give 3 and two give 2. bootstrap relies on ints[3] being 2 and
        // ints[2] being 3 when it compares kind lengths.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 30 + 27 - 21 + 95 ^ 73 + 105 - 47 + 4;
        ints[5] = 0x70 ^ 0x75;
        ints[6] = 48 + 180 - 85 + 58 ^ 87 + 149 - 218 + 177;
        ints[7] = 0x5E ^ 0x57;
        ints[8] = 127 + 60 - 179 + 130 ^ 11 + 2 - -13 + 104;
        ints[9] = 0xF6 ^ 0x8A ^ 0x4D ^ 0x37;
        ints[10] = 0x66 ^ 0x58 ^ 0x95 ^ 0xAC;
        ints[11] = 0xF ^ 0x4;
    }

    /**
     * Decrypts Base64 DES content with the given key.
     * The key is hashed and cut to the 8 bytes a DES key needs.
     **/
    private static String decodeDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            instance.init(ints[3], keySpec);
            // Order matters: Base64-decode first, then decrypt, then read the plaintext bytes as
            // UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from digest lookup to padding, is printed and becomes null. The
            // matching strings entry then ends up null instead of aborting class loading.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts Base64 content with the given key.
     * The whole hash of the key is used as secret key.
     **/
    private static String decodeDesBlank(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // Uses the same decrypt mode as decodeDes.
            instance.init(ints[3], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returns null on failure, the same way decodeDes does.
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Needs ints filled first. A failed decode leaves null in its slot, and initCallSpecs
        // later copies that null into a spec.
        strings = new String[ints[11]];
        // This entry becomes the separator that bootstrap passes to split for every spec.
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decodeDes("", "");
        strings[ints[3]] = decodeXor("", "");
        strings[ints[2]] = decodeDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decodeDesBlank("", "");
        strings[ints[9]] = decodeDes("", "");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[8]] = decodeDesBlank("", "");
        strings[ints[7]] = decodeDesBlank("", "");
        strings[ints[6]] = decodeDes("", "");
    }

    public ChestCategory getCategory() {
        // Reads through the slot 0 link instead of the category field. The first call links the
        // call site, and later calls reuse it.
        return resolveCategory(this);
    }

    public XMaterial getMaterial() {
        // Reads through the slot 2 link rather than the material field.
        return resolveMaterial(this);
    }

    public ChestProperty getProperty() {
        // Reads through the slot 22 link rather than the property field.
        return resolveProperty(this);
    }

    public ItemStack getItemStack() {
        // Reads through the slot 21 link rather than the itemStack field.
        return readItemStack(this);
    }

    public ItemStack generate() {
        ItemStack baseItem;
        // The branch depends on whether the slot 4 link returns a non-null ItemStack for this
        // entry. The first branch uses slots 4 to 12 and the second uses 13 to 20, so the two
        // paths link independently.
        if (resolveItemStack(this) != null) {
            // Arguments are evaluated left to right. The builder is created from the slot 7 result
            // first; then ints from the properties of slots 10 and 12 are read via slots 9 and 11.
            // Slot 8 combines them, and slot 6 applies the result to the builder.
            ItemBuilder builder = applyAmount(new ItemBuilder(resolveBaseItem(this)), combineInts(propertyIntA(propertyOne(this)), propertyIntB(propertyTwo(this))));
            // The slot 5 link turns the builder into the returned stack.
            baseItem = buildItemStack(builder);
        } else {
            // Same shape from the material side: the builder comes from slot 15, and ints from the
            // properties of slots 18 and 20 are read via slots 17 and 19. Slot 16 combines them,
            // and slot 14 applies the result.
            ItemBuilder builder = applyAmountTwo(new ItemBuilder(resolveMaterialTwo(this)), combineIntsTwo(propertyIntC(propertyThree(this)), propertyIntD(propertyFour(this))));
            // The slot 13 link builds the returned stack for this branch.
            baseItem = buildItemStackTwo(builder);
        }
        return baseItem;
    }

    private static void initCallSpecs() {
        // Must run after initStrings because each spec is taken from an already decoded string. A
        // null left by a failed decode is copied as null.
        callSpecs = new String[ints[6]];
        callSpecs[ints[5]] = strings[ints[1]];
        callSpecs[ints[4]] = strings[ints[3]];
        callSpecs[ints[1]] = strings[ints[2]];
        callSpecs[ints[7]] = strings[ints[4]];
        callSpecs[ints[0]] = strings[ints[5]];
        callSpecs[ints[8]] = strings[ints[9]];
        callSpecs[ints[3]] = strings[ints[10]];
        callSpecs[ints[9]] = strings[ints[8]];
        callSpecs[ints[10]] = strings[ints[7]];
        callSpecs[ints[2]] = strings[ints[6]];
        // Four field types are registered, at indices ints[0] to ints[3]. bootstrap parses a
        // spec's type index to choose one of them.
        types = new Class[ints[4]];
        types[ints[2]] = ItemStack.class;
        types[ints[0]] = XMaterial.class;
        types[ints[3]] = ChestProperty.class;
        types[ints[1]] = ChestCategory.class;
    }

    // Builds the call site numbered by id from its spec: owner class, member name,
    // kind (by length) and either a method descriptor or an index into types
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String id, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The id is parsed as a decimal index into callSpecs. A non-numeric id throws
            // NumberFormatException, which is caught below and yields null.
            String[] spec = callSpecs[Integer.parseInt(id)].split(strings[ints[0]]);
            Class owner = Class.forName(spec[ints[0]]);
            String name = spec[ints[1]];
            MethodHandle handle = null;
            // The kind is the length of the third part, not its content. With ints[3] = 2 and
            // ints[2] = 3, length 2 gives a virtual method, a length below 2 gives a static
            // method, and length 3 gives an instance getter. Other lengths are tested against
            // ints[4] and ints[5] before falling through to a static setter.
            int kind = spec[ints[2]].length();
            MethodType descriptor;
            if (kind <= ints[3]) {
                // Method kinds read part four as a JVM method descriptor, resolved with this
                // class's loader.
                descriptor = MethodType.fromMethodDescriptorString(spec[ints[3]], ChestEntry.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                // Field kinds read part four as a number that indexes types.
                Class fieldType = types[Integer.parseInt(spec[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target permanently, which is what lets Linkage cache the
            // site.
            return new ConstantCallSite(handle);

        } catch (Exception e) {
            // Any failure is printed and null is returned. Linkage.site then rejects the null as
            // not a CallSite and wraps it in a BootstrapMethodError, which the calling helper
            // caches.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds one cached link result: either a value or the LinkageError raised while producing it.
     * Also holds helpers for invoking bootstrap methods.
     */
    private static final class Linkage {
        /**
         * There are 23 slots. Slot 1 holds the bootstrap handle, and slots 0 and 2 to 22 each
         * belong to one call-site helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins. A thread that loses the race
         * drops its own Linkage and returns the winner's, so all callers see one value per slot.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A cached failure is rethrown on every call, so a slot that failed to link keeps failing
         * and is never retried.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        static Object constant(MethodHandle method, Object... arguments) {
            try {
                // Requires a bootstrap method with at least two parameters, the first of which is
                // a Lookup.
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the result through an identity handle for the class in arguments[2]
                // casts it to that class, and throws if it does not fit.
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(method.invokeWithArguments(arguments));
            }
            catch (Error error) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(MethodHandle method, Object... arguments) {
            try {
                // The arguments are lookup, name and requested MethodType, in the same order as
                // bootstrapType.
                Object result = method.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                // The target type must equal the requested type exactly, since callers use
                // invokeExact with that same type.
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError cause is returned as is. Otherwise the error class is chosen from the
            // exception type, with IncompatibleClassChangeError as the default.
            Throwable rootCause = cause.getCause();
            if (rootCause instanceof LinkageError)
                return (LinkageError) rootCause;
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The cause is set to the underlying cause if there is one, and otherwise to the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to the bootstrap method, which every call-site helper shares.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                try {
                    // Looks up a static method of ChestEntry with the signature from
                    // bootstrapType, which matches bootstrap.
                    linked = Linkage.keep(1, MethodHandles.lookup()
                            .findStatic(ChestEntry.class,
                                    "",
                                    bootstrapType()), null);
                } catch (ReflectiveOperationException e) {
                    // Reflective failures are mapped to a LinkageError and cached, so later calls
                    // rethrow it.
                    linked = Linkage.keep(1, null, Linkage.failure(e));
                }
            } catch (LinkageError t) {
                // LinkageErrors raised during lookup are cached directly.
                linked = Linkage.keep(1, null, t);
            }
        }
        // Throws the cached error if linking failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name, type is the parameter order the call-site helpers pass to Linkage.site.
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType categoryType() {
        // The type is (ChestEntry)ChestCategory, and the linked target must match it exactly for
        // invokeExact.
        Class<?>[] parameterTypes = { ChestEntry.class };
        return MethodType.methodType(ChestCategory.class, parameterTypes);
    }

    private static ChestCategory resolveCategory(ChestEntry receiver) {
        // Pattern shared by every helper below. Read the slot; on first use, link via Linkage.site
        // with the bootstrap handle. Cache the site or the error, then invoke the target.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Any LinkageError from linking, including BootstrapMethodError, is cached in the
                // slot.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", categoryType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(0, null, t);
            }
        }
        try {
            // invokeExact needs the cast to the exact return type and the exact argument type.
            // With any other static types it throws WrongMethodTypeException.
            return (ChestCategory) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            // Exceptions from the target reach the caller unwrapped, checked ones included.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType materialType() {
        Class<?>[] parameterTypes = { ChestEntry.class };
        // The type (ChestEntry)XMaterial is shared by slots 2 and 15.
        return MethodType.methodType(XMaterial.class, parameterTypes);
    }

    private static XMaterial resolveMaterial(ChestEntry receiver) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", materialType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(2, null, t);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType itemStackMaterialType() {
        Class<?>[] parameterTypes = { ItemStack.class };
        // The type (ItemStack)XMaterial is used by slot 3 during construction.
        return MethodType.methodType(XMaterial.class, parameterTypes);
    }

    private static XMaterial matchMaterial(ItemStack input) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", itemStackMaterialType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(3, null, t);
            }
        }
        try {
            // Runs while the constructor is still assigning fields, so the target receives only
            // the stack, not the entry.
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(input);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType itemStackType() {
        // The type (ChestEntry)ItemStack is shared by slots 4, 7 and 21.
        Class<?>[] parameterTypes = { ChestEntry.class };
        return MethodType.methodType(ItemStack.class, parameterTypes);
    }

    private static ItemStack resolveItemStack(ChestEntry receiver) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", itemStackType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(4, null, t);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderStackType() {
        // The type (ItemBuilder)ItemStack is shared by slots 5 and 13.
        Class<?>[] parameterTypes = { ItemBuilder.class };
        return MethodType.methodType(ItemStack.class, parameterTypes);
    }

    private static ItemStack buildItemStack(ItemBuilder receiver) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", builderStackType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(5, null, t);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderIntType() {
        // The type (ItemBuilder,int)ItemBuilder is shared by slots 6 and 14. The returned builder
        // is what generate passes on.
        Class<?>[] parameterTypes = { ItemBuilder.class, int.class };
        return MethodType.methodType(ItemBuilder.class, parameterTypes);
    }

    private static ItemBuilder applyAmount(ItemBuilder receiver, int value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", builderIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(6, null, t);
            }
        }
        try {
            // Returns whatever builder the target yields, and generate hands that builder to the
            // build step.
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack resolveBaseItem(ChestEntry receiver) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", itemStackType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(7, null, t);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intPairType() {
        // The type (int,int)int is shared by slots 8 and 16.
        Class<?>[] parameterTypes = { int.class, int.class };
        return MethodType.methodType(int.class, parameterTypes);
    }

    private static int combineInts(int left, int right) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", intPairType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(8, null, t);
            }
        }
        try {
            // The int cast is needed so invokeExact sees a primitive int return type.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType propertyIntType() {
        // The type (ChestProperty)int is shared by slots 9, 11, 17 and 19.
        Class<?>[] parameterTypes = { ChestProperty.class };
        return MethodType.methodType(int.class, parameterTypes);
    }

    private static int propertyIntA(ChestProperty receiver) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(9, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType propertyType() {
        // The type (ChestEntry)ChestProperty is shared by slots 10, 12, 18, 20 and 22.
        Class<?>[] parameterTypes = { ChestEntry.class };
        return MethodType.methodType(ChestProperty.class, parameterTypes);
    }

    private static ChestProperty propertyOne(ChestEntry receiver) {
        // Has its own slot even though it shares propertyType with slots 12, 18, 20 and 22, so
        // each helper links and caches independently.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(10, null, t);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int propertyIntB(ChestProperty receiver) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(11, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ChestProperty propertyTwo(ChestEntry receiver) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(12, null, t);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack buildItemStackTwo(ItemBuilder receiver) {
        // Slot 13 mirrors slot 5 for the material branch of generate.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", builderStackType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(13, null, t);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemBuilder applyAmountTwo(ItemBuilder receiver, int value) {
        // Slot 14 mirrors slot 6 for the material branch of generate.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", builderIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(14, null, t);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial resolveMaterialTwo(ChestEntry receiver) {
        // Kept separate from resolveMaterial's slot 2, although both have the same type.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", materialType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(15, null, t);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int combineIntsTwo(int left, int right) {
        // Slot 16 mirrors slot 8 for the material branch.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", intPairType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(16, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int propertyIntC(ChestProperty receiver) {
        // Slot 17 mirrors slot 9 for the material branch.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(17, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ChestProperty propertyThree(ChestEntry receiver) {
        // Slot 18 mirrors slot 10 for the material branch.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(18, null, t);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int propertyIntD(ChestProperty receiver) {
        // Slot 19 mirrors slot 11 for the material branch.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyIntType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(19, null, t);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ChestProperty propertyFour(ChestEntry receiver) {
        // Slot 20 mirrors slot 12 for the material branch.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(20, null, t);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack readItemStack(ChestEntry receiver) {
        // Backs getItemStack and is distinct from slots 4 and 7, which generate uses.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", itemStackType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(21, null, t);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ChestProperty resolveProperty(ChestEntry receiver) {
        // Backs getProperty and uses index 22, the last of the 23 slots in Linkage.cells.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", propertyType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(22, null, t);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
