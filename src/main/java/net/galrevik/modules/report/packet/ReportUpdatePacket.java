/*
 * Serializes a Report to and from a BSON Document for a channel packet and, on receipt, hands the
 * report to a ReportUpdateAction. Each public method delegates to a private static link helper
 * that resolves its real target on first use. The helper asks a static method of this class with
 * the bootstrap signature for a CallSite, checks the call site's type, caches the outcome in one
 * cell of Linkage.cells, and then invokes the target with invokeExact. The static initializer must
 * fill intConstants, then stringConstants, then splitTable, because each step indexes or copies
 * from the one before. A failed link is cached and rethrown on every later call.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.report.actions.ReportUpdateAction;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

public class ReportUpdatePacket extends ChannelPacket {

    /**
     * The packet's payload, read and written here only through link helpers; it starts as null, as
     * in a packet built by emptyPacket.
     */
    public Report report;

    @Override
    public boolean isSendManager() {
        return true;
    }

    @Override
    public Document createDocument() {
        // Builds a new Document with one entry, keyed by the second string constant, whose value
        // is the report converted to a nested Document. The report is fetched through cell 4 and
        // converted through cell 3.
        return linkPutDocument(new Document(), stringConstants[intConstants[1]], linkReportToDocument(linkGetReportPacket(this)));
    }

    @Override
    public ChannelPacket readFromDocument(Document doc) {
        // Delegates to the call site in cell 0, whose type takes this packet and the document and
        // returns a ReportUpdatePacket.
        return linkReadFromDocument(this, doc);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document doc) {
        // Same call shape as readFromDocument, but linked through its own cell, 12, so the two
        // resolve and cache separately.
        return linkReadFromDocumentPacket(this, doc);
    }

    @Override
    public void received() {
        // The report is read through cell 5 before the action is built, so the action gets the
        // value held at the moment of receipt.
        ReportUpdateAction action = new ReportUpdateAction(linkGetReport(this));
        // Passes the action to a void call site in cell 6; any throwable from it propagates
        // unchanged through Linkage.pass.
        linkReceived(action);
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Returns a new instance whose report is null.
        return new ReportUpdatePacket();
    }

    public ReportUpdatePacket readFromDocument_3(Document doc) {
        // Reads the nested Document under the first string constant and fills a fresh Report from
        // it through cell 8. It then stores that Report on this packet through cell 7.
        linkSetReportFromDocument(this, linkReportFromDocument(new Report(), linkReadDocument(stringConstants[intConstants[0]], doc)));
        // Returns this so the call can be chained.
        return this;
    }

    public Report getReport() {
        // Resolved through cell 11.
        return linkGetReportField(this);
    }

    public void setReport(Report report) {
        // Resolved through cell 10, separate from the cell 7 store used by readFromDocument_3.
        linkSetReport(this, report);
    }

    // Resolves the method or field described by the split-table entry at the given index;
    // the length of the fourth part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an index into splitTable, and the entry is split on
            // the third string constant. info[0] names the class and info[1] the member. info[2]
            // holds either a method descriptor or a classTable index, and only the length of
            // info[3] is used.
            String[] info = splitTable[Integer.parseInt(name)].split(stringConstants[intConstants[2]]);
            Class<?> clazz = Class.forName(info[intConstants[0]]);
            String methodName = info[intConstants[1]];
            MethodHandle methodHandle = null;
            // Mapping of this length: 0 or 1 gives findStatic, 2 findVirtual, 3 findGetter, 4
            // findStaticGetter, 5 findSetter, and 6 or more findStaticSetter.
            int paramLength = info[intConstants[3]].length();
            if (paramLength <= intConstants[2]) {
                // Resolves the descriptor with this class's loader so project types such as Report
                // can appear in it.
                MethodType methodType = MethodType.fromMethodDescriptorString(info[intConstants[2]], ReportUpdatePacket.class.getClassLoader());
                if (paramLength == intConstants[2]) methodHandle = lookup.findVirtual(clazz, methodName, methodType);
                else methodHandle = lookup.findStatic(clazz, methodName, methodType);
            } else {
                // For field lookups info[2] must parse to an index into classTable, which holds
                // only Report.class at index 0, so any field reached here is typed Report.
                Class<?> fieldType = classTable[Integer.parseInt(info[intConstants[2]])];
                if (paramLength == intConstants[3]) methodHandle = lookup.findGetter(clazz, methodName, fieldType);
                else if (paramLength == intConstants[4])
                    methodHandle = lookup.findStaticGetter(clazz, methodName, fieldType);
                else if (paramLength == intConstants[5])
                    methodHandle = lookup.findSetter(clazz, methodName, fieldType);
                else methodHandle = lookup.findStaticSetter(clazz, methodName, fieldType);
            }
            // A ConstantCallSite fixes the target permanently, which matches the one-time caching
            // per cell in Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and null is returned. Linkage.site then
            // rejects null as not a CallSite, so the caller sees a BootstrapMethodError.
            return null;
        }
    }

    /**
     * Decoded strings. Indices 0 and 1 are document keys, 2 is the split separator, and 3 to 10
     * are split-table entries.
     */
    private static String[] stringConstants;
    /**
     * Member descriptors, indexed by the numeric call-site name passed to bootstrap.
     */
    private static String[] splitTable;
    /**
     * Field types for getter and setter lookups, indexed by info[2].
     */
    private static Class<?>[] classTable;
    /**
     * Small integers used as indices and sizes throughout. Index 6 holds 8, index 7 holds 6 and
     * index 8 holds 7, so the value does not always equal the index.
     */
    private static int[] intConstants;

    static {
        // Must run first, because the other two initializers index every array through
        // intConstants.
        initIntConstants();
        initStringConstants();
        // Runs after initStringConstants because it copies from stringConstants.
        initSplitTable();
    }

    private static void initIntConstants() {
        intConstants = new int[12];
        intConstants[0] = 0;
        // The string lengths give 1, 2 and 3 for indices 1 to 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 8;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
    }

    private static void initSplitTable() {
        // Eight slots, from intConstants[6] = 8. The assignments below fill every index 0 to 7
        // exactly once, out of order, from stringConstants 3 to 10.
        splitTable = new String[intConstants[6]];
        splitTable[intConstants[1]] = stringConstants[intConstants[3]];
        splitTable[intConstants[4]] = stringConstants[intConstants[4]];
        splitTable[intConstants[3]] = stringConstants[intConstants[5]];
        splitTable[intConstants[7]] = stringConstants[intConstants[7]];
        splitTable[intConstants[2]] = stringConstants[intConstants[8]];
        splitTable[intConstants[0]] = stringConstants[intConstants[6]];
        splitTable[intConstants[5]] = stringConstants[intConstants[9]];
        splitTable[intConstants[8]] = stringConstants[intConstants[10]];
        // One slot, so the only valid field-type index is 0.
        classTable = new Class<?>[intConstants[1]];
        classTable[intConstants[0]] = Report.class;
    }

    private static void initStringConstants() {
        // Eleven slots, indices 0 to 10, each filled once below by one of three decoders chosen
        // per entry.
        stringConstants = new String[intConstants[11]];
        stringConstants[intConstants[0]] = decodeXor("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[2]] = decodeXor("", "");
        stringConstants[intConstants[3]] = decryptCipher("", "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decryptCipher("", "");
        // intConstants[7] is 6, so this fills index 6; the next lines fill 7 and then, through
        // intConstants[6], index 8.
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptCipher("", "");
        stringConstants[intConstants[9]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
    }

    private static String decodeXor(String text, String key) {
        // Base64-decodes the text and reads the bytes as UTF-8 before the XOR step.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        int counter = intConstants[0];
        for (char c : text.toCharArray()) {
            // Each character is XORed with the key character at its position modulo the key
            // length. With a three-character key, position 5 uses key character 2.
            result.append((char) (c ^ chars[counter % chars.length]));
            counter++;
        }
        return String.valueOf(result);
    }

    private static String decryptCipher(String text, String key) {
        try {
            // The key material is the digest of the key string rather than the string itself, so
            // any key length yields a fixed-size key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null after printing the trace, so a failed entry leaves a null in
            // stringConstants.
            return null;
        }
    }

    private static String decryptDes(String text, String key) {
        try {
            // Truncates or zero-pads the digest to 8 bytes, the DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Lazily linked call sites, cached per cell together with any linkage error.
    private static final class Linkage {

        /**
         * Thirteen cells, one for each helper index 0 to 12. Cell 1 holds the bootstrap handle
         * rather than a call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        /**
         * When set, get rethrows this instead of returning value, so a failed link fails again on
         * every call.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        final static Linkage keep(final int i, final Object linkage, final LinkageError error) {
            // compareAndSet stores only into an empty cell. When threads race, the first stored
            // result wins, and every caller reads that same result back on the next line.
            cells.compareAndSet(i, null, new Linkage(linkage, error));
            return cells.get(i);
        }

        final Object get() {
            if (error != null) throw error;
            return value;
        }

        final static Object site(final MethodHandle method, final Object... args) {
            try {
                final Object site = method.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType. A call site of any other type is rejected,
                // so the helpers' invokeExact never meets a mismatched type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                // Checked throwables and runtime exceptions are wrapped here; Errors pass through
                // unchanged above.
                throw new BootstrapMethodError(t);
            }
        }

        final static Object constant(final MethodHandle method, final Object... args) {
            try {
                // Requires a handle with at least two parameters whose first is a Lookup.
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Invokes the method with args and passes the result through an identity handle of
                // type args[2], which casts it to that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        final static LinkageError failure(final ReflectiveOperationException e) {
            // An underlying LinkageError cause is returned as is. Otherwise the exception type
            // picks the error: for example, NoSuchMethodException becomes NoSuchMethodError, and
            // anything unmatched becomes IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // Keeps the original cause, or the exception itself when it has none.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        final static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast erases to Throwable, so checked throwables are rethrown without
            // wrapping or a throws clause; the method never returns normally.
            throw (T) t;
        }
    }

    private final static MethodHandle bootstrapHandle() {
        // Cell 1 caches the MethodHandle used to create every other call site.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) try {
            // Looks up a static method of this class with the signature built by bootstrapType.
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ReportUpdatePacket.class, "", bootstrapType()), null);
        } catch (final ReflectiveOperationException e) {
            // Reflective failures are converted to a LinkageError before caching.
            linkage = Linkage.keep(1, null, Linkage.failure(e));
        } catch (final LinkageError e) {
            linkage = Linkage.keep(1, null, e);
        }
        return (MethodHandle) linkage.get();
    }

    private final static MethodType bootstrapType() {
        // Lookup, String and MethodType returning CallSite, the shape Linkage.site invokes with
        // three arguments.
        final Class<?>[] arguments = new Class<?>[3];
        arguments[0] = MethodHandles.Lookup.class;
        arguments[1] = String.class;
        arguments[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, arguments);
    }

    private final static MethodType readFromDocumentType() {
        final Class<?>[] arguments = new Class<?>[2];
        // Matches the invokeExact calls exactly: a ReportUpdatePacket and a Document in, a
        // ReportUpdatePacket out.
        arguments[0] = ReportUpdatePacket.class;
        arguments[1] = Document.class;
        return MethodType.methodType(ReportUpdatePacket.class, arguments);
    }

    private final static ReportUpdatePacket linkReadFromDocument(final ReportUpdatePacket p, final Document d) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) try {
            // First use links the site. A LinkageError is cached in the cell, so later calls
            // rethrow it instead of retrying.
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(0, null, e);
        }
        try {
            // invokeExact needs the static argument and return types to match the call site's type
            // exactly, hence the cast on the result.
            return (ReportUpdatePacket) ((CallSite) linkage.get()).getTarget().invokeExact(p, d);
        } catch (final Throwable t) {
            // pass never returns; the throw keyword only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    private final static Document linkPutDocument(final Document d, final String n, final Object o) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) try {
            linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(2, null, e);
        }
        try {
            // Argument types must match putDocumentType exactly, with the value typed as Object.
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(d, n, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType putDocumentType() {
        final Class<?>[] arguments = new Class<?>[3];
        arguments[0] = Document.class;
        arguments[1] = String.class;
        arguments[2] = Object.class;
        return MethodType.methodType(Document.class, arguments);
    }

    private final static Document linkReportToDocument(final Report r) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) try {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", reportToDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(3, null, e);
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(r);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType reportToDocumentType() {
        final Class<?>[] arguments = new Class<?>[1];
        arguments[0] = Report.class;
        return MethodType.methodType(Document.class, arguments);
    }

    private final static Report linkGetReportPacket(final ReportUpdatePacket p) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) try {
            // Cells 4, 5 and 11 share getReportType but are linked and cached independently.
            linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getReportType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(4, null, e);
        }
        try {
            return (Report) ((CallSite) linkage.get()).getTarget().invokeExact(p);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType getReportType() {
        final Class<?>[] arguments = new Class<?>[1];
        arguments[0] = ReportUpdatePacket.class;
        return MethodType.methodType(Report.class, arguments);
    }

    private final static Report linkGetReport(final ReportUpdatePacket p) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) try {
            linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getReportType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(5, null, e);
        }
        try {
            return (Report) ((CallSite) linkage.get()).getTarget().invokeExact(p);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType receivedType() {
        final Class<?>[] arguments = new Class<?>[1];
        arguments[0] = ReportUpdateAction.class;
        // A void return, so linkReceived invokes the target without taking a result.
        return MethodType.methodType(void.class, arguments);
    }

    private final static void linkReceived(final ReportUpdateAction a) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) try {
            linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receivedType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(6, null, e);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(a);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType setReportType() {
        final Class<?>[] arguments = new Class<?>[2];
        arguments[0] = ReportUpdatePacket.class;
        arguments[1] = Report.class;
        return MethodType.methodType(void.class, arguments);
    }

    private final static void linkSetReportFromDocument(final ReportUpdatePacket p, final Report r) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) try {
            // Shares setReportType with cell 10 but uses its own cell, 7.
            linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setReportType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(7, null, e);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p, r);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType reportFromDocumentType() {
        final Class<?>[] arguments = new Class<?>[2];
        arguments[0] = Report.class;
        arguments[1] = Document.class;
        return MethodType.methodType(Report.class, arguments);
    }

    private final static Report linkReportFromDocument(final Report r, final Document d) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) try {
            linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", reportFromDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(8, null, e);
        }
        try {
            // The Report argument is the instance to fill; the returned Report is what
            // readFromDocument_3 stores.
            return (Report) ((CallSite) linkage.get()).getTarget().invokeExact(r, d);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static MethodType readDocumentType() {
        final Class<?>[] arguments = new Class<?>[2];
        arguments[0] = String.class;
        arguments[1] = Document.class;
        return MethodType.methodType(Document.class, arguments);
    }

    private final static Document linkReadDocument(final String p, final Document d) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) try {
            linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(9, null, e);
        }
        try {
            // Takes the key and the outer document and returns the nested Document.
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(p, d);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static void linkSetReport(final ReportUpdatePacket p, final Report r) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) try {
            linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setReportType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(10, null, e);
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p, r);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static Report linkGetReportField(final ReportUpdatePacket p) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) try {
            linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getReportType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(11, null, e);
        }
        try {
            return (Report) ((CallSite) linkage.get()).getTarget().invokeExact(p);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final static ReportUpdatePacket linkReadFromDocumentPacket(final ReportUpdatePacket p, final Document d) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) try {
            linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
        } catch (final LinkageError e) {
            linkage = Linkage.keep(12, null, e);
        }
        try {
            return (ReportUpdatePacket) ((CallSite) linkage.get()).getTarget().invokeExact(p, d);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
