/*
 * A Discord module that keeps an AutoSupportSettings object and, on load, creates one and passes
 * it, with a BSON Document taken from the module's Discord settings, to a settings-reading call.
 * Its accessors and load steps do not call their targets directly. Each goes through a static link
 * helper that resolves a method handle once through bootstrap, caches it in a Linkage cell and
 * invokes it exactly. bootstrap finds its target from a string table built in the static
 * initializer, so constants, decoded strings and the table must be built in that order before any
 * link helper runs. unload does nothing and getEventHandler supplies no handler.
 */
package net.galrevik.modules.discord.module.impl.autosupport;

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

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.utils.DiscordSettings;

import org.bson.Document;

public class AutoSupportModule extends DiscordModule {
    /**
     * Descriptor table read by bootstrap; the call-site name is parsed as a decimal index into it,
     * and each entry is split into class, member name, kind and type parts.
     */
    private static String[] strings;
    /**
     * Decoded values; the slot at constants[0] is the key looked up in load and the slot at
     * constants[1] is the separator bootstrap splits descriptors on. A slot whose decoder failed
     * holds null.
     */
    private static String[] encryptedStrings;
    public AutoSupportSettings settings;
    /**
     * Int values used as array sizes, array indices and cipher modes throughout the class.
     */
    private static int[] constants;
    /**
     * Field types for bootstrap's getter and setter lookups, indexed by the number in a
     * descriptor's fourth part.
     */
    private static Class[] classes;

    static {
        // Order matters: initEncryptedStrings indexes with constants, and initStrings copies from
        // encryptedStrings, so either one run earlier would hit a null array.
        initConstants();
        initEncryptedStrings();
        initStrings();
    }

    /**
     * Each slot is computed from literals and string lengths rather than written out.
     */
    private static void initConstants() {
        constants = new int[10];
        constants[0] = (0xf7 ^ 0xa0 ^ (0x9a ^ 0x81)) & (22 + 189 - 22 + 49 ^ 45 + 145 - 94 + 66 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x48 ^ 0x4c;
        constants[5] = 110 + 71 - 105 + 62 ^ 45 + 99 - 70 + 69;
        constants[6] = 0x82 ^ 0x85;
        constants[7] = 0x55 ^ 0x53;
        constants[8] = 0xca ^ 0xc2;
        constants[9] = 0x4f ^ 0x46;
    }

    private static void initStrings() {
        // Every strings slot is a copy of an encryptedStrings slot under a different index, so a
        // null there carries over.
        strings = new String[constants[6]];
        strings[constants[5]] = encryptedStrings[constants[3]];
        strings[constants[0]] = encryptedStrings[constants[2]];
        strings[constants[3]] = encryptedStrings[constants[4]];
        strings[constants[4]] = encryptedStrings[constants[5]];
        strings[constants[7]] = encryptedStrings[constants[7]];
        strings[constants[2]] = encryptedStrings[constants[6]];
        strings[constants[1]] = encryptedStrings[constants[8]];
        classes = new Class[constants[1]];
        classes[constants[0]] = AutoSupportSettings.class;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The key is the digest of the UTF-8 key text cut or zero-padded by Arrays.copyOf to
            // constants[8] bytes. The input is Base64 text and the output is read back as UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null instead of propagating, so class
            // initialization continues with a null slot.
            e.printStackTrace();
            return null;
        }
    }

    private static void initEncryptedStrings() {
        // Each slot is filled by one of three decoders. Only decodeXor has no catch, so an
        // exception there escapes the static initializer.
        encryptedStrings = new String[constants[9]];
        encryptedStrings[constants[0]] = decodeXor("", "");
        encryptedStrings[constants[1]] = decodeXor("", "");
        encryptedStrings[constants[3]] = decryptDes("", "");
        encryptedStrings[constants[2]] = decryptDesEmpty("", "");
        encryptedStrings[constants[4]] = decryptDesEmpty("", "");
        encryptedStrings[constants[5]] = decodeXor("", "");
        encryptedStrings[constants[7]] = decryptDesEmpty("", "");
        encryptedStrings[constants[6]] = decryptDesEmpty("", "");
        encryptedStrings[constants[8]] = decryptDes("", "");
    }

    public AutoSupportSettings getSettings() {
        // Goes through the call site cached in cell 0, typed
        // (AutoSupportModule)AutoSupportSettings.
        return linkGetSettings(this);
    }

    /**
     * No teardown is done; whatever load stored stays in place.
     */
    @Override
    public void unload() {
    }

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decodeXor(String obj, String key) {
        // The Base64 bytes are decoded as UTF-8 first, so the XOR works on chars, not raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at constants[0] and advances once per char, wrapping by modulo;
        // for example, with a two-char key, the third input char uses the same key char as the
        // first.
        int i = constants[0];
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    @Override
    public void load() {
        // A new settings object is stored through cell 2 and then read back through cell 4, so the
        // later steps use whatever the cell-4 target returns.
        linkSetSettings(this, new AutoSupportSettings());
        AutoSupportSettings localSettings = linkSettingsOf(this);
        // Chains four linked calls: the base-module view of this, its DiscordSettings, that
        // object's Document, then the value under key encryptedStrings[constants[0]] requested as
        // a Document.
        Document document = (Document) linkGetValue(linkGetDocument(linkGetDiscordSettings(linkModuleBase(this))), encryptedStrings[constants[0]], Document.class);
        // The AutoSupportSettings returned by this call is discarded; only its side effects on
        // localSettings or elsewhere count.
        linkReadSettings(localSettings, document);
    }

    public void setSettings(AutoSupportSettings settings) {
        // Uses cell 9, which has the same type as the cell-2 handle load uses but is linked
        // separately on its own first call.
        linkSetSettingsAgain(this, settings);
    }

    private static String decryptDesEmpty(String obj, String key) {
        try {
            // The same pipeline as decryptDes, except the full digest is used as key material
            // without being cut to a fixed length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from an encoded "class, name, kind, descriptor" entry in the string table
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Index 1 of split is the member name and index 2 is the kind. Only the length of the
            // kind part is checked, never its characters.
            String[] split = strings[Integer.parseInt(s)].split(encryptedStrings[constants[1]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            int length = split[constants[2]].length();
            // Lengths up to constants[3] select methods, where equal means virtual and shorter
            // means static. Longer lengths select field access, where the fourth part is an index
            // into classes instead of a descriptor.
            if (length <= constants[3]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible there.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], AutoSupportModule.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                Class typeLookup = classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    // Any length not matched above falls through to a static setter.
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null return makes Linkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError, so a bad descriptor surfaces on the first call through that
            // cell.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public EventHandler getEventHandler() {
        // No handler is supplied; this always returns null.
        return null;
    }

    /**
     * Every link helper follows this pattern. On first use it builds a call site from
     * bootstrapHandle, a fresh lookup, the name and the expected type, then stores it. A
     * LinkageError is stored instead, so every later call through this cell rethrows that same
     * error.
     */
    private static AutoSupportSettings linkGetSettings(AutoSupportModule p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle type exactly, which is
            // why the result is cast to AutoSupportSettings and p0 is passed with its declared
            // type.
            return (AutoSupportSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked ones included, so callers
            // see the target's own exception rather than a wrapper.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Caches in cell 1 the handle to a static method of this class whose type is
                // bootstrapType.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AutoSupportModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // stored and rethrown like other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // This matches bootstrap's signature. A call site it returns must match the requested type
        // exactly, or Linkage.site rejects it.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType getSettingsType() {
        Class<?>[] parameters = {AutoSupportModule.class};
        return MethodType.methodType(AutoSupportSettings.class, parameters);
    }

    private static void linkSetSettings(AutoSupportModule p0, AutoSupportSettings p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Shares setSettingsType with cell 9, but the two cells link independently.
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setSettingsType() {
        Class<?>[] parameters = {AutoSupportModule.class, AutoSupportSettings.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static AutoSupportSettings linkReadSettings(AutoSupportSettings p0, Document p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The target gets the settings object and the Document in that order and must return
            // AutoSupportSettings, or site rejects it at link time.
            return (AutoSupportSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readSettingsType() {
        Class<?>[] parameters = {AutoSupportSettings.class, Document.class};
        return MethodType.methodType(AutoSupportSettings.class, parameters);
    }

    private static AutoSupportSettings linkSettingsOf(AutoSupportModule p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (AutoSupportSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object linkGetValue(Document p0, Object p1, Class p2) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The key is passed as Object and the expected class as the third argument, matching
            // getValueType exactly.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getValueType() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Document linkGetDocument(DiscordSettings p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getDocumentType() {
        Class<?>[] parameters = {DiscordSettings.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Takes the base DiscordModule type, so load first converts this through linkModuleBase in
     * cell 8.
     */
    private static DiscordSettings linkGetDiscordSettings(net.galrevik.modules.discord.DiscordModule p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getDiscordSettingsType() {
        Class<?>[] parameters = {net.galrevik.modules.discord.DiscordModule.class};
        return MethodType.methodType(DiscordSettings.class, parameters);
    }

    private static net.galrevik.modules.discord.DiscordModule linkModuleBase(AutoSupportModule p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModuleBaseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getModuleBaseType() {
        Class<?>[] parameters = {AutoSupportModule.class};
        return MethodType.methodType(net.galrevik.modules.discord.DiscordModule.class, parameters);
    }

    private static void linkSetSettingsAgain(AutoSupportModule p0, AutoSupportSettings p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each lazily linked call site (or its linkage failure) per cell
    private static final class Linkage {
        /**
         * Ten slots, one per cell number used by the link helpers (0 through 9); each slot is
         * written once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a value only into an empty slot; a thread that loses a race
            // discards its own result and returns the winner's, so all callers share one call site
            // or one error per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every use rather than retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, name and MethodType, in that order.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the helper asked for. A target of any other type
                // throws WrongMethodTypeException, which the catch below wraps in
                // BootstrapMethodError.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters and begin with a Lookup.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the class in
                // arguments[2], and invoke converts it to that type or throws.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the kind of error is chosen by
            // exception type: for example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError with the same message, and that exception as its cause.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // This is the default for reflective failures that are not an access, method or field
            // lookup failure.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast to T lets a checked throwable escape without being declared. The
            // RuntimeException return type exists only so callers can write throw pass(...); the
            // method never returns.
            throw (T) thrown;
        }
    }
}
