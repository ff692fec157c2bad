/*
 * Module whose own calls go through method handles resolved at run time instead of direct calls. A
 * static initializer fills intConstants, then decodes the decodedStrings table, then builds
 * linkNames and linkClasses from it. bootstrap later splits a linkNames entry into owner class,
 * member name and a part whose length picks a virtual or static method, or a field getter or
 * setter. Each private accessor such as initModule or readInstance resolves its call site once
 * through bootstrapHandle and Linkage.site, caches it in a numbered Linkage slot, and invokes its
 * target exactly. load, unload, getVersionStatistics and getInstance are the public entry points
 * into this path.
 */
package net.galrevik.modules.serverstatistics;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.Module;
import net.galrevik.modules.serverstatistics.versions.VersionStatistics;

public class ServerStatisticsModule extends Module {

    /**
     * Index table used in place of literals; after initInts slots 0 to 5 hold 0, 1, 3, 2, 4 and 5.
     */
    private static int[] intConstants;
    /**
     * load and getVersionStatistics never touch this field by name; they go through the call sites
     * cached in slots 2 and 4.
     */
    public VersionStatistics versionStatistics;
    /**
     * Five entries: entry 0 is the regex bootstrap splits link entries on, and entries 1 to 4 are
     * copied into linkNames.
     */
    private static String[] decodedStrings;
    /**
     * getInstance returns whatever the slot 5 call site yields and does not read this field by
     * name.
     */
    public static ServerStatisticsModule instance;
    /**
     * Types named by the number in a field link entry: index 0 is ServerStatisticsModule, index 1
     * is VersionStatistics.
     */
    private static Class[] linkClasses;
    /**
     * Link entries picked by the number bootstrap receives as its name; indexes 0, 1, 2 and 3 come
     * from decodedStrings 1, 4, 2 and 3.
     */
    private static String[] linkNames;

    /**
     * Must run before initStrings and initLinkNames, which size and index their arrays with these
     * values.
     */
    private static void initInts() {
        intConstants = new int[6];
        // 0x6A ^ 0x29 and 0x10 ^ 0x53 are both 0x43, so 0x43 & ~0x43 gives 0.
        intConstants[0] = (0x6A ^ 0x29) & ~(0x10 ^ 0x53);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        // 1 ^ 0x29 is 0x28, 0x73 ^ 0x5F is 0x2C, and 0x28 ^ 0x2C gives 4.
        intConstants[4] = 1 ^ 0x29 ^ (0x73 ^ 0x5F);
        // + binds tighter than ^, so this is (140+37+13+1) ^ (102+92-31+23) = 191 ^ 186 = 5.
        intConstants[5] = 140 + 37 - -13 + 1 ^ 102 + 92 - 31 + 23;
    }

    private static void initStrings() {
        // Sized by intConstants[5], so slots 0 to 4 exist; a failed decryptDes leaves null in its
        // slot.
        decodedStrings = new String[intConstants[5]];
        decodedStrings[intConstants[0]] = decryptDes("", "");
        decodedStrings[intConstants[1]] = decodeXor("", "");
        decodedStrings[intConstants[3]] = decryptDes("", "");
        decodedStrings[intConstants[2]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decodeXor("", "");
    }

    private static void initLinkNames() {
        // linkNames gets four slots (intConstants[4]) and linkClasses two (intConstants[3]).
        linkNames = new String[intConstants[4]];
        linkNames[intConstants[0]] = decodedStrings[intConstants[1]];
        linkNames[intConstants[3]] = decodedStrings[intConstants[3]];
        linkNames[intConstants[2]] = decodedStrings[intConstants[2]];
        linkNames[intConstants[1]] = decodedStrings[intConstants[4]];
        linkClasses = new Class[intConstants[3]];
        linkClasses[intConstants[1]] = VersionStatistics.class;
        linkClasses[intConstants[0]] = ServerStatisticsModule.class;
    }

    /**
     * Base64-decodes the first argument into UTF-8 text, then XORs each char with the key char at
     * its position modulo the key length; with a 3-char key the fifth char uses key index 4 % 3 =
     * 1. An empty key makes the modulo throw ArithmeticException.
     */
    private static String decodeXor(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = string2.toCharArray();
        int n = intConstants[0];
        for (final char c : string.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the second argument with MessageDigest and uses the digest bytes as the key, then
     * Base64-decodes the first argument and runs it through doFinal. Any exception is printed and
     * gives null.
     */
    private static String decryptDes(final String string, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // intConstants[3] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(intConstants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from an encoded owner, member name and descriptor or type entry
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name s is a decimal index into linkNames; split[0] is the owner class name,
            // split[1] the member name, split[2] only matters for its length, and split[3] is a
            // descriptor or a linkClasses index.
            final String[] split = ServerStatisticsModule.linkNames[Integer.parseInt(s)].split(ServerStatisticsModule.decodedStrings[ServerStatisticsModule.intConstants[0]]);
            final Class<?> forName = Class.forName(split[ServerStatisticsModule.intConstants[0]]);
            final String s2 = split[ServerStatisticsModule.intConstants[1]];
            Object o = null;
            final int length = split[ServerStatisticsModule.intConstants[2]].length();
            // A third part of length 2 selects a virtual method and one of length 0 or 1 a static
            // method, with split[3] read as a method descriptor in this class's loader.
            if (length <= ServerStatisticsModule.intConstants[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ServerStatisticsModule.intConstants[3]], ServerStatisticsModule.class.getClassLoader());
                if (length == ServerStatisticsModule.intConstants[3]) {
                    o = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    o = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields split[3] indexes linkClasses, so "1" gives VersionStatistics; lengths
                // 3, 4 and 5 pick getter, static getter and setter, and any longer length a static
                // setter.
                final Class<?> clazz = ServerStatisticsModule.linkClasses[Integer.parseInt(split[ServerStatisticsModule.intConstants[3]])];
                if (length == ServerStatisticsModule.intConstants[2]) {
                    o = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == ServerStatisticsModule.intConstants[4]) {
                    o = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == ServerStatisticsModule.intConstants[5]) {
                    o = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    o = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the target for good. If any step throws, the exception is
            // printed and null returned, which Linkage.site turns into a BootstrapMethodError
            // wrapping a ClassCastException.
            return new ConstantCallSite((MethodHandle)o);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    static {
        // Order matters: initStrings reads intConstants and initLinkNames reads decodedStrings.
        initInts();
        initStrings();
        initLinkNames();
    }

    @Override
    public void load() {
        // The instance goes through the slot 0 call site before slot 2 stores a new
        // VersionStatistics, and only then does Module.load run.
        initModule(this);
        setVersionStatistics(this, new VersionStatistics());
        super.load();
    }

    @Override
    public void unload() {
        // Passes null rather than this to the slot 3 call site before Module.unload runs.
        shutdownModule(null);
        super.unload();
    }

    public VersionStatistics getVersionStatistics() {
        // Resolved on first call through slot 4 and answered by that call site's target.
        return readVersionStatistics(this);
    }

    public static ServerStatisticsModule getInstance() {
        return readInstance();
    }

    /**
     * Reads slot 0; on first use resolves a call site of type (ServerStatisticsModule)void through
     * bootstrap and caches it, or caches the LinkageError so every later call rethrows that same
     * error. invokeExact needs argument and return types that match moduleVoidType exactly.
     */
    private static void initModule(final ServerStatisticsModule serverStatisticsModule) {
        Object invokeExact;
        try {
            invokeExact = Linkage.cells.get(0);
            if (invokeExact == null) {
                try {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(0, net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
                }
                catch (LinkageError linkageError) {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(0, null, linkageError);
                }
            }
            ((CallSite)((net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage)invokeExact).get()).getTarget().invokeExact(serverStatisticsModule);
        }
        catch (Throwable t) {
            // Any Throwable, checked or not, from resolution or the target leaves unchanged
            // through pass.
            throw Linkage.pass(t);
        }
    }

    /**
     * Finds this class's static method of type bootstrapType once and caches the handle in slot 1;
     * a reflective failure is turned into a LinkageError by failure and cached instead.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerStatisticsModule.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        // get rethrows the cached LinkageError when resolution failed.
        return (MethodHandle)linked.get();
    }

    /**
     * Signature (Lookup, String, MethodType)CallSite that bootstrapHandle looks the method up by.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (ServerStatisticsModule)void, shared by slots 0 and 3, which still keep separate call sites.
     */
    private static MethodType moduleVoidType() {
        final Class<?>[] parameters = {ServerStatisticsModule.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as initModule on slot 2, with type (ServerStatisticsModule,
     * VersionStatistics)void.
     */
    private static void setVersionStatistics(final ServerStatisticsModule serverStatisticsModule, final VersionStatistics versionStatistics) {
        Object invokeExact;
        try {
            invokeExact = Linkage.cells.get(2);
            if (invokeExact == null) {
                try {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(2, net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setVersionType()), null);
                }
                catch (LinkageError linkageError) {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(2, null, linkageError);
                }
            }
            ((CallSite)((net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage)invokeExact).get()).getTarget().invokeExact(serverStatisticsModule, versionStatistics);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }    }

    private static MethodType setVersionType() {
        final Class<?>[] parameters = {ServerStatisticsModule.class, VersionStatistics.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern on slot 3; unload is its only caller and passes null.
     */
    private static void shutdownModule(final ServerStatisticsModule serverStatisticsModule) {
        Object invokeExact;
        try {
            invokeExact = Linkage.cells.get(3);
            if (invokeExact == null) {
                try {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(3, net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleVoidType()), null);
                }
                catch (LinkageError linkageError) {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(3, null, linkageError);
                }
            }
            ((CallSite)((net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage)invokeExact).get()).getTarget().invokeExact(serverStatisticsModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 4 call site; the cast to VersionStatistics matches readVersionType's return type, as
     * invokeExact requires.
     */
    private static VersionStatistics readVersionStatistics(final ServerStatisticsModule serverStatisticsModule) {
        Object invokeExact;
        try {
            invokeExact = Linkage.cells.get(4);
            if (invokeExact == null) {
                try {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(4, net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readVersionType()), null);
                }
                catch (LinkageError linkageError) {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(4, null, linkageError);
                }
            }
            return (VersionStatistics)((CallSite)((net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage)invokeExact).get()).getTarget().invokeExact(serverStatisticsModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType readVersionType() {
        final Class<?>[] parameters = {ServerStatisticsModule.class};
        return MethodType.methodType(VersionStatistics.class, parameters);
    }

    /**
     * Slot 5 call site, invoked with no arguments.
     */
    private static ServerStatisticsModule readInstance() {
        Object invokeExact;
        try {
            invokeExact = Linkage.cells.get(5);
            if (invokeExact == null) {
                try {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(5, net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readInstanceType()), null);
                }
                catch (LinkageError linkageError) {
                    invokeExact = net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.keep(5, null, linkageError);
                }
            }
            return (ServerStatisticsModule)((CallSite)((net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage)invokeExact).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType readInstanceType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(ServerStatisticsModule.class, parameters);
    }

    // Caches a resolved call site or handle, or the linkage error, per slot
    private static final class Linkage
    {
        /**
         * Six slots: 0 initModule, 1 bootstrap handle, 2 setVersionStatistics, 3 shutdownModule, 4
         * readVersionStatistics, 5 readInstance.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        /**
         * Set only when resolution failed; value is then null.
         */
        final LinkageError error;

        Linkage(final Object o, final LinkageError error) {
            this.value = o;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when threads race the first entry wins
         * and every caller gets back the entry actually stored.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.cells.compareAndSet(n, null, new net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage(o, linkageError));
            return net.galrevik.modules.serverstatistics.ServerStatisticsModule.Linkage.cells.get(n);
        }

        /**
         * Rethrows the cached error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * matching Error types and anything else to IncompatibleClassChangeError, with the cause
         * set to the original cause or the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Rejects a handle with fewer than two parameters or a first parameter other than Lookup,
         * invokes it with array, and passes the result through an identity handle for the class in
         * array[2] so it is converted to that type. Errors pass through unchanged and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < "  ".length() || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * array holds (lookup, name, type); the result must be a CallSite whose target type equals
         * array[2], otherwise ClassCastException or WrongMethodTypeException is wrapped in
         * BootstrapMethodError, while Errors are rethrown unchanged.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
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
         * The unchecked cast to T lets a checked Throwable escape without a throws clause; the
         * method never returns, and the RuntimeException type only lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // Length 6 matches slots 0 to 5 used by the accessors.
            cells = new AtomicReferenceArray<Linkage>(6);
        }
    }
}
