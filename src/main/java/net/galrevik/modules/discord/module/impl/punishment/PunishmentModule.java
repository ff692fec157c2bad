/*
 * Creates a PunishmentSettings object when the module loads and fills it from a sub-document of
 * the module's Discord settings. Every member access goes through a method handle that bootstrap
 * resolves at run time from a table of strings. Those strings are decrypted in the static
 * initializer, so initIntTable, initEncodedStrings and initStringTable must run in that order
 * before any handle is linked. Each private static wrapper links its handle once, caches the call
 * site or the linking error in its own Linkage cell, and then invokes the handle exactly with its
 * declared type.
 */
package net.galrevik.modules.discord.module.impl.punishment;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.utils.DiscordSettings;

import org.bson.Document;

public class PunishmentModule extends DiscordModule {
    /**
     * Field types that bootstrap looks up by number; initStringTable gives it a single slot,
     * holding PunishmentSettings.
     */
    private static Class[] classTable;
    /**
     * Member descriptors read by bootstrap, each split by the delimiter in encodedStrings[1] into
     * class name, member name, a type part and a kind part.
     */
    private static String[] stringTable;
    /**
     * Index constants used by every other member; entries 1, 2 and 3 are 1, 3 and 2, and entry 4
     * is 0x31 ^ 0x35 = 4.
     */
    private static int[] intTable;
    /**
     * Decrypted strings: entry 0 is the key that load reads from the settings document, entry 1 is
     * the delimiter used by bootstrap, and entries 2 to 8 are copied into stringTable.
     */
    private static String[] encodedStrings;
    public PunishmentSettings settings;

    // Resolves the member described by the string table entry at index s into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // s must be a decimal index into stringTable; a non-numeric or out-of-range value
            // throws, and like any failure here it is printed and turned into a null result, which
            // Linkage.site then rejects with a BootstrapMethodError.
            final String[] split = PunishmentModule.stringTable[Integer.parseInt(s)].split(PunishmentModule.encodedStrings[PunishmentModule.intTable[1]]);
            final Class<?> classIn = Class.forName(split[PunishmentModule.intTable[0]]);
            final String name = split[PunishmentModule.intTable[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part, not its content, selects the kind of member: 0 or 1
            // gives a static method, 2 a virtual method, 3 an instance getter, 4 a static getter,
            // 5 an instance setter and anything longer a static setter.
            final int length = split[PunishmentModule.intTable[2]].length();
            if (length <= PunishmentModule.intTable[3]) {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader so that descriptors can name the module's own types.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[PunishmentModule.intTable[3]], PunishmentModule.class.getClassLoader());
                if (length == PunishmentModule.intTable[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the third part is instead a decimal index into classTable, which
                // gives the field's type.
                final Class returnTypeLookup = PunishmentModule.classTable[Integer.parseInt(split[PunishmentModule.intTable[3]])];
                if (length == PunishmentModule.intTable[2]) {
                    methodHandle = lookup.findGetter(classIn, name, returnTypeLookup);
                } else if (length == PunishmentModule.intTable[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, returnTypeLookup);
                } else if (length == PunishmentModule.intTable[5]) {
                    methodHandle = lookup.findSetter(classIn, name, returnTypeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, returnTypeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so the handle chosen here is what every later
            // invocation through the cached Linkage runs.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns what the handle cached in cell 0, of type (PunishmentModule)PunishmentSettings,
     * yields for this module.
     */
    public PunishmentSettings getSettings() {
        return fetchSettings(this);
    }

    /**
     * Passes settings to the handle cached in cell 9, of type (PunishmentModule,
     * PunishmentSettings)void.
     */
    public void setSettings(PunishmentSettings settings) {
        storeSettings(this, settings);
    }

    /**
     * Copies encodedStrings 2 to 8 into the seven stringTable slots in a shuffled order; for
     * example, stringTable[4] receives encodedStrings[2]. This method reads encodedStrings, so it
     * has to run after initEncodedStrings.
     */
    private static void initStringTable() {
        PunishmentModule.stringTable = new String[PunishmentModule.intTable[6]];
        PunishmentModule.stringTable[PunishmentModule.intTable[4]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[3]];
        PunishmentModule.stringTable[PunishmentModule.intTable[0]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[2]];
        PunishmentModule.stringTable[PunishmentModule.intTable[5]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[4]];
        PunishmentModule.stringTable[PunishmentModule.intTable[7]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[5]];
        PunishmentModule.stringTable[PunishmentModule.intTable[2]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[7]];
        PunishmentModule.stringTable[PunishmentModule.intTable[1]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[6]];
        PunishmentModule.stringTable[PunishmentModule.intTable[3]] = PunishmentModule.encodedStrings[PunishmentModule.intTable[8]];
        // intTable[1] is 1, so classTable has one slot and field descriptors may only use type
        // index 0.
        PunishmentModule.classTable = new Class[PunishmentModule.intTable[1]];
        PunishmentModule.classTable[PunishmentModule.intTable[0]] = PunishmentSettings.class;
    }

    /**
     * Fills the nine slots (intTable[9] is 9) using three decoders. Each slot index is taken from
     * intTable, so the slot order does not follow the call order.
     */
    private static void initEncodedStrings() {
        PunishmentModule.encodedStrings = new String[PunishmentModule.intTable[9]];
        PunishmentModule.encodedStrings[PunishmentModule.intTable[0]] = decodeXor("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[1]] = decryptDesDigest("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[3]] = decryptDes("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[2]] = decodeXor("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[4]] = decodeXor("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[5]] = decryptDesDigest("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[7]] = decodeXor("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[6]] = decryptDesDigest("", "");
        PunishmentModule.encodedStrings[PunishmentModule.intTable[8]] = decryptDesDigest("", "");
    }

    @Override
    public EventHandler getEventHandler() {
        return null;
    }

    @Override
    public void load() {
        // The setter handle in cell 2 receives a fresh PunishmentSettings before the getter handle
        // in cell 4 is read, so readSettings works on whatever that getter yields after the store.
        initSettings(this, new PunishmentSettings());
        // Read inside out: this is passed through asDiscordModule, its DiscordSettings is fetched,
        // then that object's Document, and documentGet looks up the key in encodedStrings[0] with
        // Document.class as the expected type; the value readSettings returns is discarded.
        readSettings(getSettingsOnLoad(this), (Document) documentGet(getSettingsDocument(getModuleSettings(asDiscordModule(this))), PunishmentModule.encodedStrings[PunishmentModule.intTable[0]], Document.class));
    }

    @Override
    public void unload() {
    }

    /**
     * The mixed expressions fold to plain numbers, giving entries 0, 1, 3, 2, 4, 5, 7, 6, 8 and 9;
     * + binds tighter than ^.
     */
    private static void initIntTable() {
        PunishmentModule.intTable = new int[10];
        // (227 ^ 190) & (93 ^ -1) is 93 & ~93, so entry 0 is 0.
        PunishmentModule.intTable[0] = (135 + 223 - 200 + 69 ^ 98 + 125 - 94 + 61) & (0xB0 ^ 0x85 ^ (0x7A ^ 0x12) ^ -1);
        PunishmentModule.intTable[1] = 1;
        PunishmentModule.intTable[2] = 3;
        PunishmentModule.intTable[3] = 2;
        PunishmentModule.intTable[4] = 0x31 ^ 0x35;
        PunishmentModule.intTable[5] = 0x72 ^ 0x77;
        PunishmentModule.intTable[6] = 0xC2 ^ 0xC5;
        // 171 ^ 173 = 6.
        PunishmentModule.intTable[7] = 7 + 43 - -103 + 18 ^ 111 + 67 - 112 + 107;
        PunishmentModule.intTable[8] = 0xBF ^ 0xB7;
        // 183 ^ 190 = 9.
        PunishmentModule.intTable[9] = 92 + 90 - 62 + 63 ^ 101 + 40 - 20 + 69;
    }

    static {
        // The order is fixed: the other two initializers index through intTable, and
        // initStringTable copies from encodedStrings.
        initIntTable();
        initEncodedStrings();
        initStringTable();
    }

    /**
     * Base64-decodes obj and decrypts it with DES. The key is the first eight bytes of a digest of
     * s (intTable[8] is 8, the DES key length), and the mode is intTable[3], which is 2,
     * Cipher.DECRYPT_MODE. Any failure, such as bad padding or a wrong key, is printed and yields
     * null.
     */
    private static String decryptDesDigest(final String obj, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), PunishmentModule.intTable[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(PunishmentModule.intTable[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDesDigest, except the whole digest is the key, untruncated, and the key
     * and cipher algorithms are named separately rather than fixed to DES.
     */
    private static String decryptDes(final String obj, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(PunishmentModule.intTable[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obj as UTF-8 text, then XORs each char with the key s, cycling through it;
     * with a 3-char key, the fourth text char uses key char 0 (3 % 3). It catches nothing, so
     * malformed Base64 escapes the static initializer as an IllegalArgumentException.
     */
    private static String decodeXor(final String obj, final String s) {
        final String s2 = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int index = PunishmentModule.intTable[0];
        for (final char c : s2.toCharArray()) {
            sb.append((char) (c ^ charArray[index % charArray.length]));
            index++;
        }
        return String.valueOf(sb);
    }

    // The following methods link lazily to the call sites produced by bootstrap.

    private static PunishmentSettings fetchSettings(PunishmentModule p0) {
        // Each wrapper follows this pattern: read its own cell, and on first use link through
        // bootstrapHandle and Linkage.site, storing either the call site or the LinkageError. A
        // failed link is therefore rethrown on every later call rather than retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and argument types to match the handle type exactly; site
            // has already checked that the target type equals settingsGetterType.
            return (PunishmentSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows anything thrown by the target unchanged, checked exceptions included.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle to this class's static bootstrap method, of type (Lookup, String,
     * MethodType)CallSite. Unlike the other cells, this one holds a MethodHandle, and reflective
     * failures go through Linkage.failure so they can be cached as linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PunishmentModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType settingsGetterType() {
        Class<?>[] parameters = {PunishmentModule.class};
        return MethodType.methodType(PunishmentSettings.class, parameters);
    }

    /**
     * Uses cell 2 with the same setter type as storeSettings, but its own cell gives it a
     * separately linked target.
     */
    private static void initSettings(PunishmentModule p0, PunishmentSettings p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsSetterType()), null);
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

    private static MethodType settingsSetterType() {
        Class<?>[] parameters = {PunishmentModule.class, PunishmentSettings.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3; takes the settings object and a Document and returns a PunishmentSettings.
     */
    private static PunishmentSettings readSettings(PunishmentSettings p0, Document p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSettingsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PunishmentSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readSettingsType() {
        Class<?>[] parameters = {PunishmentSettings.class, Document.class};
        return MethodType.methodType(PunishmentSettings.class, parameters);
    }

    /**
     * Cell 4; same type as fetchSettings but linked separately.
     */
    private static PunishmentSettings getSettingsOnLoad(PunishmentModule p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PunishmentSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The declared type uses Object for the key and the result, so load must cast the result to
     * Document; a value of another type fails there with ClassCastException.
     */
    private static Object documentGet(Document p0, Object p1, Class p2) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType documentGetType() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Document getSettingsDocument(DiscordSettings p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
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

    private static MethodType settingsDocumentType() {
        Class<?>[] parameters = {DiscordSettings.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static DiscordSettings getModuleSettings(net.galrevik.modules.discord.DiscordModule p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleSettingsType()), null);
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

    private static MethodType moduleSettingsType() {
        Class<?>[] parameters = {net.galrevik.modules.discord.DiscordModule.class};
        return MethodType.methodType(DiscordSettings.class, parameters);
    }

    /**
     * Yields, through cell 8, a value of net.galrevik.modules.discord.DiscordModule, which differs
     * from the imported module.DiscordModule and is the parameter type getModuleSettings requires.
     */
    private static net.galrevik.modules.discord.DiscordModule asDiscordModule(PunishmentModule p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleType()), null);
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

    private static MethodType discordModuleType() {
        Class<?>[] parameters = {PunishmentModule.class};
        return MethodType.methodType(net.galrevik.modules.discord.DiscordModule.class, parameters);
    }

    private static void storeSettings(PunishmentModule p0, PunishmentSettings p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsSetterType()), null);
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

    /**
     * Holds one linking outcome, either a value or an error, plus the shared table of ten cells
     * indexed by wrapper number.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet lets the first thread to finish linking win; a racing thread drops its
            // own result and returns the stored one, so every caller of a cell sees the same call
            // site or error.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are (lookup, name, type), so args[2] is the requested MethodType. A null from
         * bootstrap fails the instanceof check and a target of another type is rejected, both
         * wrapped as BootstrapMethodError, while any Error passes through unwrapped.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object cs = mh.invokeWithArguments(args);
                if (!(cs instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return cs;
            } catch (Error x) {
                throw x;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Accepts only a handle that takes at least two parameters, the first a Lookup, and passes
         * the result through an identity handle of the class in args[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2
                        || mh.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(mh.invokeWithArguments(args));
            } catch (Error x) {
                throw x;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Maps a reflective exception to its linkage counterpart. A LinkageError cause is returned
         * as is; otherwise, for example, NoSuchMethodException becomes NoSuchMethodError and
         * unlisted kinds become IncompatibleClassChangeError, with the original cause kept.
         */
        static LinkageError failure(ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError) {
                return (LinkageError) x.getCause();
            }
            LinkageError er = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException) {
                er = new IllegalAccessError(x.getMessage());
            }
            if (x instanceof NoSuchMethodException) {
                er = new NoSuchMethodError(x.getMessage());
            }
            if (x instanceof NoSuchFieldException) {
                er = new NoSuchFieldError(x.getMessage());
            }
            er.initCause(x.getCause() == null ? x : x.getCause());
            return er;
        }

        /**
         * Throws t as T through an unchecked cast, which erasure makes a no-op, so checked
         * exceptions escape without being declared; the return type only lets callers write throw
         * Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
