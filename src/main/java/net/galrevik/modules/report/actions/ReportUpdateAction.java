/*
 * Holds one Report and, when performed, runs a chain of linked calls: a core object fetched with
 * no arguments, then an adapter handler, a report adapter and its cache, then a Finder built from
 * a key string and the report's int id boxed to Integer, and last a call that receives the cache,
 * the finder and the report together. Every access to another member, including this class's own
 * report, goes through a private static helper. On first use the helper links a call site through
 * bootstrap and stores it, or the linkage error, in its own slot of the shared Linkage.cells
 * array. bootstrap resolves each site from an entry of callSiteNames, so the static initializer
 * must fill ints, then strings, then callSiteNames before any helper runs. equals and hashCode use
 * only the report, and toString prints the report between two fixed texts.
 */
package net.galrevik.modules.report.actions;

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

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ReportAdapter;

/**
 * Module action wrapping a single Report; the instance state is the final report field, and every
 * other field is a static table shared by the linking helpers.
 */
public class ReportUpdateAction implements IModuleAction {

    /**
     * Set once by the constructor and never reassigned; the class's own methods read it back only
     * through linked call sites of type (ReportUpdateAction)Report, never by direct field access.
     */
    public final Report report;
    /**
     * Indexed by the decimal call-site name that bootstrap receives; each entry is one string
     * whose parts, split on a separator taken from strings, give the owner class, the member name,
     * a descriptor or class index, and a kind marker.
     */
    private static String[] callSiteNames;
    /**
     * Filled first, by initInts; the strings, callSiteNames and classes tables, the decode helpers
     * and the equals, hashCode and perform bodies all index or compare through it, so it must be
     * populated before any of them runs.
     */
    private static int[] ints;
    /**
     * Filled by initStrings from the three decode helpers; a helper that fails prints its stack
     * trace and returns null, and that null is stored as the entry.
     */
    private static String[] strings;
    /**
     * Holds the field types for getter and setter entries; bootstrap reaches a type here by
     * parsing the entry's descriptor part as an index, and only Report is placed in it.
     */
    private static Class[] classes;

    public ReportUpdateAction(Report report) {
        this.report = report;
    }

    /**
     * Reads the report through the site in cell 22 rather than the field itself, so a linkage
     * failure there surfaces from this getter.
     */
    public Report getReport() {
        return reportGetter(this);
    }

    @Override
    public void perform() {
        // Java evaluates the arguments left to right, so the core, handler, adapter and cache are
        // resolved first, then the Finder key and boxed report id, and the report for the third
        // argument is read last; each of these reads uses its own cell.
        performCall(adapterCache(reportAdapter(adapterHandler(cloudCore()))), finder(ReportUpdateAction.strings[ReportUpdateAction.ints[0]], integerOf(reportId(reportForPerform(this)))), reportForPerformArg(this));
    }

    static {
        // The order matters: initStrings sizes and indexes its array through ints, and
        // initCallSiteNames copies from strings, so running either earlier would fail on a null
        // table.
        ReportUpdateAction.initInts();
        ReportUpdateAction.initStrings();
        ReportUpdateAction.initCallSiteNames();
    }

    /**
     * Lazily linked call sites and method handles, one cell per call site; a linkage failure is kept and rethrown.
     */
    private static final class Linkage {

        /**
         * Twenty-three slots, indexes 0 to 22; each linking helper in the outer class owns exactly
         * one index, and a slot stays null until that helper first runs.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(23);
        /**
         * The resolved CallSite or MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * The failure recorded for this slot; when it is non-null, get throws it in place of
         * returning value.
         */
        final LinkageError error;

        Linkage(Object obj, LinkageError err) {
            this.value = obj;
            this.error = err;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet installs the new cell only if the slot is still empty, so when two
            // threads link the same site at once, the loser's cell is discarded and both get the
            // winner's cell from the following read.
            Linkage.cells.compareAndSet(i, (Linkage) null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }

        /**
         * A stored error is rethrown on every call, so a slot that failed once keeps failing the
         * same way and is never linked again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure onto the matching LinkageError so that bootstrapHandle
         * can store it like any other linkage error. Example: a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError carrying the same message, with the exception itself
         * as the cause.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            // An exception that already wraps a LinkageError is unwrapped and returned as is,
            // without a new error being built around it.
            LinkageError cause = ex.getCause() instanceof LinkageError ? (LinkageError) ex.getCause() : null;

            if (cause != null) {
                return cause;
            } else {
                // IncompatibleClassChangeError is the fallback; the three checks below are for
                // disjoint exception types, so at most one of them replaces it.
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

                ((Throwable) error).initCause(ex.getCause() == null ? ex : ex.getCause());
                return error;
            }
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts the result only if it is
         * a CallSite whose target type equals the requested type, which is what lets the callers
         * use invokeExact safely afterwards.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);

                // bootstrap returns null when resolution fails, so that case ends up here as a
                // ClassCastException, which the catch below wraps in BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                // Errors, including BootstrapMethodError itself, pass through unchanged; each
                // linking helper catches them as LinkageError and stores them in its cell.
                throw error;
            } catch (Throwable throwable) {
                Throwable cause = throwable;

                // Any non-Error throwable, such as the ClassCastException or
                // WrongMethodTypeException above, is wrapped so that callers only ever see a
                // LinkageError from linking.
                throw new BootstrapMethodError(cause);
            }
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            // Only the unchecked cast happens here, so a checked Throwable leaves without being
            // wrapped; callers write throw pass(...) so the compiler sees a throw statement,
            // although pass itself never returns.
            throw (T) x;
        }
    }

    // Resolves an encoded member reference (class, name, descriptor or field type, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType cellSiteType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as a decimal index into callSiteNames, so a name that is not
            // a number, or that falls out of range, ends in the catch below and returns null.
            String cellSiteName = ReportUpdateAction.callSiteNames[Integer.parseInt(name)];
            // Splits the entry into its parts; the parts at positions ints[0], ints[1] and ints[4]
            // are read as the class, the member name and the descriptor or class index.
            String[] args = cellSiteName.split(ReportUpdateAction.strings[ReportUpdateAction.ints[5]]);
            Class<?> clazz = Class.forName(args[ReportUpdateAction.ints[0]]);
            String target = args[ReportUpdateAction.ints[1]];
            MethodHandle result = null;
            // The length of the kind part, not its content, selects the lookup: lengths up to
            // ints[4] mean a method, and longer ones mean a field accessor.
            int len = args[ReportUpdateAction.ints[5]].length();

            if (len <= ReportUpdateAction.ints[4]) {
                // Method entries carry a full method descriptor, resolved with this class's
                // loader.
                MethodType cellType = MethodType.fromMethodDescriptorString(args[ReportUpdateAction.ints[4]], ReportUpdateAction.class.getClassLoader());

                if (len == ReportUpdateAction.ints[4]) {
                    result = caller.findVirtual(clazz, target, cellType);
                } else {
                    result = caller.findStatic(clazz, target, cellType);
                }
            } else {
                // Field entries carry a number instead of a descriptor, and that number picks the
                // field type from the classes table.
                Class<?> cellType = ReportUpdateAction.classes[Integer.parseInt(args[ReportUpdateAction.ints[4]])];

                if (len == ReportUpdateAction.ints[5]) {
                    result = caller.findGetter(clazz, target, cellType);
                } else if (len == ReportUpdateAction.ints[6]) {
                    result = caller.findStaticGetter(clazz, target, cellType);
                } else if (len == ReportUpdateAction.ints[7]) {
                    result = caller.findSetter(clazz, target, cellType);
                } else {
                    result = caller.findStaticSetter(clazz, target, cellType);
                }
            }

            // A ConstantCallSite fixes the target for good, so each cell resolves its member once
            // and never re-links.
            return new ConstantCallSite(result);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned; site() then rejects
            // the null, so the failure is stored in the caller's cell and not retried.
            e.printStackTrace();
            return null;
        }
    }

    private static void initCallSiteNames() {
        // Copies decoded strings into their call-site slots in a fixed permutation; both ints and
        // strings must already be filled, as the static block ensures.
        ReportUpdateAction.callSiteNames = new String[ReportUpdateAction.ints[8]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[4]] = ReportUpdateAction.strings[ReportUpdateAction.ints[6]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[9]] = ReportUpdateAction.strings[ReportUpdateAction.ints[7]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[0]] = ReportUpdateAction.strings[ReportUpdateAction.ints[10]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[11]] = ReportUpdateAction.strings[ReportUpdateAction.ints[12]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[13]] = ReportUpdateAction.strings[ReportUpdateAction.ints[11]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[14]] = ReportUpdateAction.strings[ReportUpdateAction.ints[14]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[15]] = ReportUpdateAction.strings[ReportUpdateAction.ints[16]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[1]] = ReportUpdateAction.strings[ReportUpdateAction.ints[15]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[16]] = ReportUpdateAction.strings[ReportUpdateAction.ints[17]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[6]] = ReportUpdateAction.strings[ReportUpdateAction.ints[18]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[12]] = ReportUpdateAction.strings[ReportUpdateAction.ints[9]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[17]] = ReportUpdateAction.strings[ReportUpdateAction.ints[13]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[18]] = ReportUpdateAction.strings[ReportUpdateAction.ints[8]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[5]] = ReportUpdateAction.strings[ReportUpdateAction.ints[19]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[7]] = ReportUpdateAction.strings[ReportUpdateAction.ints[20]];
        ReportUpdateAction.callSiteNames[ReportUpdateAction.ints[10]] = ReportUpdateAction.strings[ReportUpdateAction.ints[21]];
        // Report is the only field type placed in the table; its slot is the one a field entry's
        // class index must name.
        ReportUpdateAction.classes = new Class[ReportUpdateAction.ints[1]];
        ReportUpdateAction.classes[ReportUpdateAction.ints[0]] = Report.class;
    }

    private static void initInts() {
        // Holds 23 entries, matching the highest index, 22, read elsewhere, which sizes the
        // strings table.
        ReportUpdateAction.ints = new int[23];
        ReportUpdateAction.ints[0] = (0xb1 ^ 0x93) & ~(0xa1 ^ 0x83);
        ReportUpdateAction.ints[1] = 0 ^ 1;
        ReportUpdateAction.ints[2] = 95 + 79 - 117 + 119 ^ 30 + 45 - 12 + 76;
        ReportUpdateAction.ints[3] = 0x16 ^ 0x3d;
        ReportUpdateAction.ints[4] = 1 ^ 3;
        ReportUpdateAction.ints[5] = 2 ^ 1;
        ReportUpdateAction.ints[6] = 194 ^ 198;
        ReportUpdateAction.ints[7] = 0x33 ^ 0x36;
        ReportUpdateAction.ints[8] = 0xb3 ^ 0xa3;
        ReportUpdateAction.ints[9] = 117 + 35 - 44 + 41 ^ 18 + 26 - -39 + 72;
        ReportUpdateAction.ints[10] = 0 ^ 6;
        ReportUpdateAction.ints[11] = 0xcf ^ 0xa6 ^ (0x41 ^ 0x20);
        ReportUpdateAction.ints[12] = 0xaf ^ 0xa8;
        ReportUpdateAction.ints[13] = 65 + 113 - 155 + 108 ^ 134 + 33 - 59 + 32;
        ReportUpdateAction.ints[14] = 0x73 ^ 0x7a;
        ReportUpdateAction.ints[15] = 31 + 4 - -87 + 23 ^ 26 + 36 - 9 + 101;
        ReportUpdateAction.ints[16] = 0x97 ^ 0x9d;
        ReportUpdateAction.ints[17] = 0x3d ^ 0x49 ^ (0x79 ^ 1);
        ReportUpdateAction.ints[18] = 48 ^ 61;
        ReportUpdateAction.ints[19] = 0x20 ^ 0x31;
        ReportUpdateAction.ints[20] = 0x8e ^ 0x9c;
        ReportUpdateAction.ints[21] = 60 + 48 - 83 + 111 ^ 33 + 84 - 102 + 140;
        ReportUpdateAction.ints[22] = 0x12 ^ 6;
    }

    private static void initStrings() {
        // Each entry is produced by one of three decode helpers; a failing helper leaves null in
        // its slot, and the failure only shows when bootstrap or toString later reads that entry.
        ReportUpdateAction.strings = new String[ReportUpdateAction.ints[22]];
        ReportUpdateAction.strings[ReportUpdateAction.ints[0]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[1]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[4]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[5]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[6]] = decryptDes("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[7]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[10]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[12]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[11]] = decryptDes("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[14]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[16]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[15]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[17]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[18]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[9]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[13]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[8]] = decryptCipher("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[19]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[20]] = decodeXor("", "");
        ReportUpdateAction.strings[ReportUpdateAction.ints[21]] = decryptCipher("", "");
    }

    // Base64-decodes the text and XORs it with the repeated key.
    private static String decodeXor(String str, String key) {
        // Decodes the Base64 bytes as UTF-8 before the XOR, so the key is applied per character
        // and not per byte.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int index = ReportUpdateAction.ints[0];
        char[] keyChars = key.toCharArray();
        char[] chars = str.toCharArray();
        int length = chars.length;

        for (int i = ReportUpdateAction.ints[0]; i < length; ) {
            char c = chars[i];

            // index and i advance together, and the modulo wraps the key, so key character k is
            // reused at every position k plus a multiple of the key length.
            sb.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
            ++i;
        }

        return String.valueOf(sb);
    }

    private static String decryptDes(String str, String key) {
        try {
            // Key bytes come from a digest of the key text, cut or zero-padded to ints[11] bytes
            // by Arrays.copyOf before being used as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ReportUpdateAction.ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            // The mode constant comes from the ints table rather than a named Cipher constant.
            cipher.init(ReportUpdateAction.ints[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String str, String key) {
        try {
            // Unlike decryptDes, the full digest output is used as the key material, with no
            // truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");

            cipher.init(ReportUpdateAction.ints[4], keySpec);
            // A failed decrypt or bad Base64 input lands in the catch, which prints the stack
            // trace and returns null to initStrings.
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the (Lookup, String, MethodType)CallSite shape of bootstrap, so the handle found with
     * it can be fed the three arguments that site() passes.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] argumentClasses = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType returnType = MethodType.methodType(CallSite.class, argumentClasses);

        return returnType;
    }

    private static MethodType canEqualType() {
        final Class<?>[] argumentClasses = new Class[]{ReportUpdateAction.class, Object.class};
        MethodType returnType = MethodType.methodType(boolean.class, argumentClasses);

        return returnType;
    }

    /**
     * Caches the bootstrap handle itself in cell 1; every other helper calls this before linking
     * its own site, so a failure here is stored once and then rethrown by every helper that links
     * later.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        MethodHandles.Lookup lookupIn;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookupIn = MethodHandles.lookup();
                resultMethodType = bootstrapType();
                linkage = Linkage.keep(1, lookupIn.findStatic(ReportUpdateAction.class, "", resultMethodType), (LinkageError) null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures from findStatic are first converted by Linkage.failure,
                // since only LinkageError values are stored in cells.
                linkage = Linkage.keep(1, (Object) null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, (Object) null, error);
            }
        }
        MethodHandle mh = (MethodHandle) linkage.get();

        return mh;
    }

    /**
     * Lazy-link pattern shared by every helper below: read the cell, link on a miss through site()
     * and keep the result, then invoke the target with invokeExact. The static argument and result
     * types here match canEqualType exactly; invokeExact would throw WrongMethodTypeException
     * otherwise.
     */
    private static boolean callCanEqual(ReportUpdateAction action, Object other) {
        Linkage linkage = Linkage.cells.get(0);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = canEqualType();
                // A BootstrapMethodError out of site() is a LinkageError, so the catch below
                // stores it instead of letting it escape, and later calls rethrow it from
                // linkage.get().
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (boolean) site.getTarget().invokeExact(action, other);
        } catch (Throwable throwable) {
            // Whatever the target throws, checked or not, leaves through pass without being
            // wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The (ReportUpdateAction)Report shape shared by all seven report readers; each reader still
     * links its own cell.
     */
    private static MethodType reportGetterType() {
        final Class<?>[] argumentClasses = new Class[]{ReportUpdateAction.class};
        MethodType returnType = MethodType.methodType(Report.class, argumentClasses);

        return returnType;
    }

    /**
     * Reads this side's report for equals through cell 2.
     */
    private static Report getReportCall(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(2);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same call shape as getReportCall but with its own cell, 3, used for the other object's
     * report in equals.
     */
    private static Report getOtherReportCall(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(3);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectEqualsType() {
        final Class<?>[] argumentClasses = new Class[]{Object.class, Object.class};
        MethodType returnType = MethodType.methodType(boolean.class, argumentClasses);

        return returnType;
    }

    /**
     * Compares two reports through cell 4; equals calls it only with a non-null first argument,
     * the second may be null.
     */
    private static boolean objectEquals(Object first, Object second) {
        Linkage linkage = Linkage.cells.get(4);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = objectEqualsType();
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (boolean) site.getTarget().invokeExact(first, second);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuits, and the identity case returns the same flag as the final match.
        if (o == this) {
            return ReportUpdateAction.ints[1] != 0;
        } else if (!(o instanceof ReportUpdateAction)) {
            return ReportUpdateAction.ints[0] != 0;
        } else {
            ReportUpdateAction other = (ReportUpdateAction) o;

            // Asks the other object whether it accepts this one; with the arguments in this order,
            // a subclass that narrows canEqual can refuse, which keeps equals symmetric.
            if (!callCanEqual(other, this)) {
                return ReportUpdateAction.ints[0] != 0;
            } else {
                Report report = getReportCall(this);
                Report other$report = getOtherReportCall(other);

                // Null-safe report comparison: two null reports match, one null against a non-null
                // does not, and otherwise objectEquals decides.
                if (report == null) {
                    if (other$report != null) {
                        return ReportUpdateAction.ints[0] != 0;
                    }
                } else if (!objectEquals(report, other$report)) {
                    return ReportUpdateAction.ints[0] != 0;
                }

                return ReportUpdateAction.ints[1] != 0;
            }
        }
    }

    private static MethodType appendStringType() {
        final Class<?>[] argumentClasses = new Class[]{StringBuilder.class, String.class};
        MethodType returnType = MethodType.methodType(StringBuilder.class, argumentClasses);

        return returnType;
    }

    private static MethodType appendObjectType() {
        final Class<?>[] argumentClasses = new Class[]{StringBuilder.class, Object.class};
        MethodType returnType = MethodType.methodType(StringBuilder.class, argumentClasses);

        return returnType;
    }

    /**
     * Linked through cell 6 and used for the text appended after the report in toString.
     */
    private static StringBuilder appendString(StringBuilder builder, String value) {
        Linkage linkage = Linkage.cells.get(6);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = appendStringType();
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (StringBuilder) site.getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Linked through cell 7; the report goes in typed as Object, so appending a null report does
     * not fail on a type check.
     */
    private static StringBuilder appendObject(StringBuilder builder, Object value) {
        Linkage linkage = Linkage.cells.get(7);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = appendObjectType();
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (StringBuilder) site.getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shares appendString's call shape but has its own cell, 8, and supplies the text that opens
     * toString.
     */
    private static StringBuilder appendStringEnd(StringBuilder builder, String value) {
        Linkage linkage = Linkage.cells.get(8);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = appendStringType();
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (StringBuilder) site.getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType builderToStringType() {
        final Class<?>[] argumentClasses = new Class[]{StringBuilder.class};
        MethodType returnType = MethodType.methodType(String.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 5; turns the finished builder into the result of toString.
     */
    private static String builderToString(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(5);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = builderToStringType();
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    @Override
    public String toString() {
        // Builds, in order: the leading text, the report, the trailing text; a null strings entry
        // reaches the append targets as null.
        return builderToString(appendString(appendObject(appendStringEnd(new StringBuilder(), ReportUpdateAction.strings[ReportUpdateAction.ints[1]]), reportForToString(this)), ReportUpdateAction.strings[ReportUpdateAction.ints[4]]));
    }

    /**
     * Cell 9; reads the report for toString only.
     */
    private static Report reportForToString(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(9);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11; hashCode calls it only for a non-null report.
     */
    private static int hashOfObject(Object value) {
        Linkage linkage = Linkage.cells.get(11);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = hashOfObjectType();
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (int) site.getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10; reads the report for hashCode only.
     */
    private static Report reportForHash(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(10);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    @Override
    public int hashCode() {
        int m = ReportUpdateAction.ints[2];
        int result = ReportUpdateAction.ints[1];
        Report report = reportForHash(this);

        // Result is the ints[1] seed times the ints[2] multiplier, plus either the fixed ints[3]
        // value for a null report or the report's linked hash, so two actions whose reports are
        // equal by objectEquals should hash alike.
        result = result * ReportUpdateAction.ints[2] + (report == null ? ReportUpdateAction.ints[3] : hashOfObject(report));
        return result;
    }

    private static MethodType hashOfObjectType() {
        final Class<?>[] argumentClasses = new Class[]{Object.class};
        MethodType returnType = MethodType.methodType(int.class, argumentClasses);

        return returnType;
    }

    /**
     * Plain instanceof test; equals reaches it only through the site linked in cell 0.
     */
    public boolean canEqual(Object other) {
        return other instanceof ReportUpdateAction;
    }

    private static MethodType performCallType() {
        final Class<?>[] argumentClasses = new Class[]{AdapterCache.class, Finder.class, Object.class};
        MethodType returnType = MethodType.methodType(Void.TYPE, argumentClasses);

        return returnType;
    }

    /**
     * Cell 12; the target has a void return, so invokeExact is used as a statement with no cast,
     * which a void target type requires.
     */
    private static void performCall(AdapterCache cache, Finder finder, Object value) {
        Linkage linkage = Linkage.cells.get(12);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = performCallType();
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            site.getTarget().invokeExact(cache, finder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType adapterCacheType() {
        final Class<?>[] argumentClasses = new Class[]{ReportAdapter.class};
        MethodType returnType = MethodType.methodType(AdapterCache.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 14; the second step of perform's chain, taking the handler and returning the
     * ReportAdapter.
     */
    private static ReportAdapter reportAdapter(AdapterHandler handler) {
        Linkage linkage = Linkage.cells.get(14);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportAdapterType();
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (ReportAdapter) site.getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13; the third step, turning the ReportAdapter into the AdapterCache that performCall
     * receives first.
     */
    private static AdapterCache adapterCache(ReportAdapter adapter) {
        Linkage linkage = Linkage.cells.get(13);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = adapterCacheType();
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (AdapterCache) site.getTarget().invokeExact(adapter);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType reportAdapterType() {
        final Class<?>[] argumentClasses = new Class[]{AdapterHandler.class};
        MethodType returnType = MethodType.methodType(ReportAdapter.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 15; the first step after the core, taking the CloudBasedCore and returning its
     * AdapterHandler.
     */
    private static AdapterHandler adapterHandler(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(15);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = adapterHandlerType();
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (AdapterHandler) site.getTarget().invokeExact(core);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 16; the target takes no arguments, so it is resolved as a static method or a static
     * getter, and it starts perform's chain.
     */
    private static CloudBasedCore cloudCore() {
        Linkage linkage = Linkage.cells.get(16);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = cloudCoreType();
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (CloudBasedCore) site.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType adapterHandlerType() {
        final Class<?>[] argumentClasses = new Class[]{CloudBasedCore.class};
        MethodType returnType = MethodType.methodType(AdapterHandler.class, argumentClasses);

        return returnType;
    }

    private static MethodType cloudCoreType() {
        final Class<?>[] argumentClasses = new Class[0];
        MethodType returnType = MethodType.methodType(CloudBasedCore.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 17; builds the Finder from the key string in strings[ints[0]] and the boxed report id.
     */
    private static Finder finder(String key, Integer value) {
        Linkage linkage = Linkage.cells.get(17);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = finderType();
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Finder) site.getTarget().invokeExact(key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType finderType() {
        final Class<?>[] argumentClasses = new Class[]{String.class, Integer.class};
        MethodType returnType = MethodType.methodType(Finder.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 18; boxes the int id, since the finder site is typed with Integer, not int, and
     * invokeExact does not box on its own.
     */
    private static Integer integerOf(int i) {
        Linkage linkage = Linkage.cells.get(18);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = integerOfType();
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Integer) site.getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType integerOfType() {
        final Class<?>[] argumentClasses = new Class[]{int.class};
        MethodType returnType = MethodType.methodType(Integer.class, argumentClasses);

        return returnType;
    }

    /**
     * Cell 19; reads the id as a primitive int from the report that reportForPerform returns.
     */
    private static int reportId(Report report) {
        Linkage linkage = Linkage.cells.get(19);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportIdType();
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (int) site.getTarget().invokeExact(report);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType reportIdType() {
        final Class<?>[] argumentClasses = new Class[]{Report.class};
        MethodType returnType = MethodType.methodType(Integer.TYPE, argumentClasses);

        return returnType;
    }

    /**
     * Cell 20; supplies the report whose id goes into the Finder.
     */
    private static Report reportForPerform(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(20);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21; a second, separately linked read of the same report, passed as performCall's third
     * argument.
     */
    private static Report reportForPerformArg(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(21);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22; backs the public getReport.
     */
    private static Report reportGetter(ReportUpdateAction action) {
        Linkage linkage = Linkage.cells.get(22);
        MethodHandles.Lookup lookup;
        MethodType resultMethodType;

        if (linkage == null) {
            try {
                lookup = MethodHandles.lookup();
                resultMethodType = reportGetterType();
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), lookup, "", resultMethodType), (LinkageError) null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, (Object) null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();

            return (Report) site.getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
