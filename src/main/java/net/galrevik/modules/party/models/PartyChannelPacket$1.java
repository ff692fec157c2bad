/*
 * Builds an array that maps each PartyUpdateType constant's ordinal to a small case number, so a
 * switch over that enum can index it. The static initializer fills the numbers, strings, sites and
 * types tables, sizes the map from the enum's values array, and writes one entry for each of four
 * constants. Every enum access goes through a helper that links a method handle through a
 * bootstrap handle on first use and caches it in a Linkage cell. A constant absent at run time
 * raises NoSuchFieldError, which is swallowed so the other entries still get written. initTables
 * must run before any helper, because the bootstrap reads all four tables.
 */
package net.galrevik.modules.party.models;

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

class PartyChannelPacket$1 {
    /**
     * Indexed by enum ordinal; a slot not written below keeps the default 0, so a constant that
     * was not mapped gets case 0.
     */
    public static final /* synthetic */ int[] $SwitchMap$net$galrevik$modules$party$models$PartyUpdateType;
    /**
     * Encoded member references, one per call-site index; lllllIllIllI splits each into owner,
     * name, descriptor or type index, and kind.
     */
    private static String[] sites;
    /**
     * Small integer constants used as indices and sizes everywhere in this class, so they must be
     * set before any other table.
     */
    private static int[] numbers;
    /**
     * Field types that getter and setter references select by index, because those references
     * carry no descriptor.
     */
    private static Class[] types;
    /**
     * Decrypted texts, filled once by initStrings; initSites copies most of them into sites, and
     * one slot holds the separator for splitting a reference.
     */
    private static String[] strings;

    static {
        // The tables must exist before the first helper call, because linking a site reads sites,
        // strings, numbers and types.
        initTables();
        // Sized from the enum's values array, so every ordinal the ordinal sites return falls
        // inside the map.
        $SwitchMap$net$galrevik$modules$party$models$PartyUpdateType = new int[valuesSite().length];
        try {
            // The first mapped constant gets case numbers[0], which is 1; the next two get 2 and 3
            // from the lengths of two- and three-space strings.
            switchMapSite1()[ordinalSite1(constantSite1())] = PartyChannelPacket$1.numbers[0];
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            switchMapSite2()[ordinalSite2(constantSite2())] = PartyChannelPacket$1.numbers[1];
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            switchMapSite3()[ordinalSite3(constantSite3())] = PartyChannelPacket$1.numbers[2];
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            switchMapSite4()[ordinalSite4(constantSite4())] = PartyChannelPacket$1.numbers[3];
        } catch (NoSuchFieldError noSuchFieldError) {}
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecrypt(String encoded, String key) {
        // Base64 turns the text into bytes, and those bytes are read back as UTF-8 before XORing,
        // so the XOR works on chars, not raw bytes.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i walks the key and j walks the text; both start at the same numbers[4] value and
        // advance together.
        int i = PartyChannelPacket$1.numbers[4];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int j = PartyChannelPacket$1.numbers[4];
        while (j < length) {
            // The modulo wraps the key index, so a key shorter than the text repeats: with a
            // 3-char key, text chars 0, 3 and 6 all use key char 0.
            sb.append((char) (chars[j] ^ keyChars[i % keyChars.length]));
            ++i;
            ++j;
        }
        return String.valueOf(sb);
    }

    private static void initNumbers() {
        // Nine slots; the last one, numbers[8], also sizes strings and sets the DES key length.
        PartyChannelPacket$1.numbers = new int[9];
        // Slots 0 to 2 hold 1, 2 and 3, taken from the lengths of strings of one, two and three
        // spaces.
        PartyChannelPacket$1.numbers[0] = " ".length();
        PartyChannelPacket$1.numbers[1] = "  ".length();
        PartyChannelPacket$1.numbers[2] = "   ".length();
        // The remaining slots come from constant bit expressions evaluated once; each one is used
        // as an index, so it must stay inside the arrays it indexes.
        PartyChannelPacket$1.numbers[3] = (0x23 ^ 0x1F ^ (0x8E ^ 0xB6));
        PartyChannelPacket$1.numbers[4] = ((22 + 7 - -152 + 46 ^ 137 + 11 - 63 + 89) & (0x27 ^ 0x4B ^ (0x7B ^ 0x5A) ^ -" ".length()));
        PartyChannelPacket$1.numbers[5] = (0xC0 ^ 0x84 ^ (0xF7 ^ 0xB6));
        PartyChannelPacket$1.numbers[6] = " ".length() ^ (0x1B ^ 0x1D);
        PartyChannelPacket$1.numbers[7] = (0xA9 ^ 0xAF);
        PartyChannelPacket$1.numbers[8] = (0xF8 ^ 0xBB ^ (0x20 ^ 0x6B));
    }

    private static void initStrings() {
        // Each slot is filled by one of two decoders, either the DES helper or the XOR helper, and
        // is read later by position only.
        PartyChannelPacket$1.strings = new String[PartyChannelPacket$1.numbers[8]];
        // This slot holds the separator that lllllIllIllI splits every site reference on.
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[4]] = desDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[0]] = xorDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[1]] = desDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[2]] = desDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[3]] = xorDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[5]] = desDecrypt("", "");
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[7]] = desDecrypt("", "");
        // If the DES helper fails it returns null, so the slot it fills here stays null.
        PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[6]] = desDecrypt("", "");
    }

    private static void initSites() {
        // Each site index takes a string slot at a different position, so a call site's number and
        // the string it reads differ.
        PartyChannelPacket$1.sites = new String[PartyChannelPacket$1.numbers[6]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[1]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[0]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[7]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[1]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[2]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[2]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[0]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[3]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[3]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[5]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[5]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[7]];
        PartyChannelPacket$1.sites[PartyChannelPacket$1.numbers[4]] = PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[6]];
        // Two type slots, the enum type and int[], which are the only field types a getter or
        // setter reference can name here.
        PartyChannelPacket$1.types = new Class[PartyChannelPacket$1.numbers[1]];
        PartyChannelPacket$1.types[PartyChannelPacket$1.numbers[0]] = PartyUpdateType.class;
        PartyChannelPacket$1.types[PartyChannelPacket$1.numbers[4]] = int[].class;
    }

    // Resolves an encoded member reference (owner, name, descriptor or type index, kind) to a constant call site.
    private static CallSite lllllIllIllI(MethodHandles.Lookup lookup, String siteIndex, MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The bootstrap's name argument is a decimal index into sites; a non-numeric name
            // throws NumberFormatException, which the catch below wraps in a BootstrapMethodError.
            final String[] split = PartyChannelPacket$1.sites[Integer.parseInt(siteIndex)].split(PartyChannelPacket$1.strings[PartyChannelPacket$1.numbers[4]]);
            // The first part is a class name loaded through Class.forName; a missing class becomes
            // a LinkageError through Linkage.failure.
            final Class<?> owner = Class.forName(split[PartyChannelPacket$1.numbers[4]]);
            final String name = split[PartyChannelPacket$1.numbers[0]];
            MethodHandle mh = null;
            // The length of this part encodes the member kind: length 2 selects a virtual method,
            // shorter lengths a static method, and longer lengths the four field accesses.
            final int length = split[PartyChannelPacket$1.numbers[2]].length();
            if (length <= PartyChannelPacket$1.numbers[1]) {
                // Method references carry a descriptor string, resolved with this class's loader
                // so that types from the same application are visible.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[PartyChannelPacket$1.numbers[1]], PartyChannelPacket$1.class.getClassLoader());
                if (length == PartyChannelPacket$1.numbers[1]) {
                    mh = lookup.findVirtual(owner, name, descriptor);
                } else {
                    mh = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Field references put a decimal index into types in the same position that method
                // references use for the descriptor.
                final Class<?> fieldType = PartyChannelPacket$1.types[Integer.parseInt(split[PartyChannelPacket$1.numbers[1]])];
                // Kind lengths: 3 means instance getter, numbers[3] means static getter,
                // numbers[5] means instance setter, and anything else means static setter.
                if (length == PartyChannelPacket$1.numbers[2]) {
                    mh = lookup.findGetter(owner, name, fieldType);
                } else if (length == PartyChannelPacket$1.numbers[3]) {
                    mh = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == PartyChannelPacket$1.numbers[5]) {
                    mh = lookup.findSetter(owner, name, fieldType);
                } else {
                    mh = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so the handle cached in a Linkage cell never
            // changes afterwards.
            return new ConstantCallSite(mh);
        }
        catch (Exception ex) {
            // Reflective failures become the matching LinkageError, such as NoSuchFieldError,
            // which the static initializer catches; any other exception is wrapped in
            // BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    private static void initTables() {
        // Order matters: strings and sites index through numbers, and sites copies from strings.
        initNumbers();
        initStrings();
        initSites();
    }

    private static String desDecrypt(final String encoded, final String key) {
        try {
            // The key bytes are a digest of the key text, cut or zero-padded by Arrays.copyOf to
            // numbers[8] bytes.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), PartyChannelPacket$1.numbers[8]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // numbers[1] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(PartyChannelPacket$1.numbers[1], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, such as a bad algorithm name, bad Base64 or bad padding, is printed and
            // yields null instead of throwing.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the enum's values array through a lazily linked site kept in cell 0; the other
     * helpers below follow the same pattern, each with its own cell.
     */
    private static PartyUpdateType[] valuesSite() {
        Linkage linked = Linkage.cells.get(0);
        // Only the first call links the site; later calls reuse the cached Linkage, including a
        // cached error, so a failed link is never retried.
        if (linked == null) {
            try {
                // Linkage.site calls the bootstrap with this class's lookup, a name and the
                // expected type, and rejects a call site whose target type differs.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to match valuesType exactly; changing the cast type would
            // throw WrongMethodTypeException.
            return (PartyUpdateType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the throwable unchanged, including checked ones, so callers
            // see the target's own exception.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle itself, so the static lookup of the bootstrap method
     * happens at most once.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PartyChannelPacket$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Lookup failures become LinkageErrors so that they can be cached and rethrown on
                // every later call.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error when linking failed, so every caller gets the same failure.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // This shape, (Lookup, String, MethodType) returning CallSite, is the one lllllIllIllI
        // declares and the one Linkage.site passes arguments for.
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType valuesType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(PartyUpdateType[].class, parameters);
    }

    /**
     * Switch-map sites use cells 2, 5, 8 and 11; sharing a cell with another helper would hand
     * back a handle of the wrong type.
     */
    private static int[] switchMapSite1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType switchMapType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Ordinal sites use cells 3, 6, 9 and 12 and take the constant as their only argument.
     */
    private static int ordinalSite1(final PartyUpdateType updateType) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The argument and the int return must match ordinalType exactly, or invokeExact
            // throws.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        final Class<?>[] parameters = {PartyUpdateType.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Constant sites use cells 4, 7, 10 and 13; with the ordinal sites they give the index written
     * in the static initializer.
     */
    private static PartyUpdateType constantSite1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PartyUpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType constantType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(PartyUpdateType.class, parameters);
    }

    /**
     * Same linking and caching as switchMapSite1, but with its own cell, so each site links on its
     * own.
     */
    private static int[] switchMapSite2() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int ordinalSite2(final PartyUpdateType updateType) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PartyUpdateType constantSite2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PartyUpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The third switch-map site, kept in cell 8.
     */
    private static int[] switchMapSite3() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int ordinalSite3(final PartyUpdateType updateType) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PartyUpdateType constantSite3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PartyUpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The fourth switch-map site, kept in cell 11.
     */
    private static int[] switchMapSite4() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int ordinalSite4(final PartyUpdateType updateType) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The fourth constant site, kept in cell 13, which is the last of the fourteen cells.
     */
    private static PartyUpdateType constantSite4() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PartyUpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or the error raised while linking it) once per cell.
    private static final class Linkage {
        /**
         * Set when linking failed; get rethrows it instead of returning value.
         */
        final LinkageError error;
        final Object value;
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet keeps only the first stored result when threads race, and re-reading
            // the cell makes every caller use that winner.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Turns a reflective exception into the LinkageError that the same failure would raise
         * during normal linking.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError already present as the cause is reused as is, not wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, method and field failures.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause becomes the original cause when there is one, otherwise the exception
            // itself, so no stack trace is lost.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // T is erased, so this cast does nothing at run time and a checked throwable escapes
            // without being declared; the return type only lets callers write throw.
            throw (T) t;
        }

        /**
         * Calls a bootstrap handle with (lookup, name, type) and returns its call site only if the
         * target's type equals the requested type in array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (invokeWithArguments instanceof CallSite && ((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    return invokeWithArguments;
                }
                // A call site of the wrong type raises WrongMethodTypeException and any other
                // result raises ClassCastException; both are wrapped by the catch below.
                throw (Throwable)(invokeWithArguments instanceof CallSite ? new WrongMethodTypeException() : new ClassCastException());
            }
            catch (Error error) {
                // Errors pass through unwrapped, so LinkageErrors reach the helpers' catch blocks
                // and are cached.
                throw error;
            }
            catch (Throwable t) {
                // Any other throwable becomes a BootstrapMethodError, which the helpers catch as a
                // LinkageError and cache.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * For a handle whose first parameter is a Lookup, invokes it and passes the result through
         * an identity handle on the class in array[2], so the value is converted to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Handles with fewer than two parameters or without a leading Lookup are rejected
                // with BootstrapMethodError.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static {
            // Fourteen cells, indices 0 to 13: one for valuesSite, one for the bootstrap handle,
            // and twelve for the switch-map, ordinal and constant helpers.
            cells = new AtomicReferenceArray<Linkage>(14);
        }
    }
}
