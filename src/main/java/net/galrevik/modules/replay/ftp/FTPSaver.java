/*
 * Builds the FTP connection settings for replay uploads when an instance is created: first a login
 * document, then host, port, username, password and path read through it. Each value comes from a
 * private static helper. On first use, the helper asks bootstrap for a CallSite described by one
 * linkTargets entry and stores the result in a shared Linkage cell; later calls reuse that cell.
 * The static initializer must fill ints, then encrypted, then linkTargets, because each array is
 * sized or filled from the one before it. Keys and descriptors are entries of encrypted, chosen
 * through ints indices.
 */
package net.galrevik.modules.replay.ftp;

import java.io.File;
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

import net.galrevik.serverapi.CloudBasedCore;

import org.bson.Document;

public class FTPSaver {

    /**
     * Field initializers run in declaration order, so when the helpers below receive this,
     * loginData is already set and every later field still holds its default value.
     */
    public final Document loginData = lookupDocument(encrypted[ints[0]], readLoginData(getCore()));
    public final String hostName = getHostName(getHostDocument(this), encrypted[ints[1]]);
    /**
     * The arguments come in the opposite order to the string fields, matching the (String,
     * Document) shape that getIntType declares for this call site.
     */
    public final int port = getPort(encrypted[ints[2]], getPortDocument(this));
    public final String username = getUsername(getUsernameDocument(this), encrypted[ints[3]]);
    public final String password = getPassword(getPasswordDocument(this), encrypted[ints[4]]);
    public final String path = getPath(getPathDocument(this), encrypted[ints[5]]);

    public void uploadReplay(File file) {
    }

    /**
     * Member types for getter and setter links, chosen by the numeric type index inside a link
     * target.
     */
    private static Class[] classes;

    /**
     * Index table used in place of literals for array positions, sizes and the cipher mode, so
     * editing one slot shifts every use that reads it.
     */
    private static int[] ints;

    /**
     * Decoded strings sized by ints[13]; they serve as document keys, link targets and the link
     * target separator.
     */
    private static String[] encrypted;

    /**
     * One descriptor string per call site number; bootstrap splits and parses each one.
     */
    private static String[] linkTargets;

    /**
     * Hashes the key text, keeps the first ints[8] bytes of the digest as the DES key, then
     * Base64-decodes the input and decrypts it to UTF-8 text.
     */
    private static String decryptDes(String encryptedInput, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfKey = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digestOfKey, ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is two (the length of a two-space string), which Cipher treats as
            // DECRYPT_MODE.
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedInput.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure in the digest, key or cipher steps is printed and yields null, so that
            // encrypted slot stays null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, except the whole digest is the key and the algorithm names are
     * taken as given.
     */
    private static String decryptHashed(String encryptedInput, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfKey = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestOfKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedInput.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with a key character. The
     * key cycles through i modulo the key length, so a three-character key is reused from its
     * start at every fourth input character.
     */
    private static String decryptXor(String encryptedInput, String key) {
        encryptedInput = new String(Base64.getDecoder().decode(encryptedInput.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] toXor = key.toCharArray();
        int i = ints[0];
        final char[] charArray = encryptedInput.toCharArray();
        // i and j advance together from the same start, so the key position always tracks the
        // input position.
        for (int length = charArray.length, j = ints[0]; j < length; ++j, ++i) {
            final char k = charArray[j];
            sb.append((char)(k ^ toXor[i % toXor.length]));
        }
        return String.valueOf(sb);
    }

    static {
        // The order matters: initEncrypted indexes through ints, and initLinkTargets copies from
        // encrypted.
        initInts();
        initEncrypted();
        initLinkTargets();
    }

    /**
     * Fills the fourteen-slot table. Slots 1 to 3 are the lengths of one-, two- and three-space
     * strings, so they equal 1, 2 and 3.
     */
    private static void initInts() {
        ints = new int[14];
        ints[0] = (0x4d ^ 0x26 ^ (0x22 ^ 0x29)) & (0xa0 ^ 0x8f ^ (0xc0 ^ 0x8f) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x50 ^ 0x5c ^ (0 ^ 8);
        ints[5] = 4 + 77 - -17 + 90 ^ 92 + 151 - 101 + 43;
        ints[6] = 0x38 ^ 0x3e;
        ints[7] = 0x2a ^ 0x2d;
        ints[8] = 4 + 23 - -64 + 57 ^ 81 + 60 - 91 + 106;
        ints[9] = 0xbf ^ 0xaa ^ (0x59 ^ 0x45);
        ints[10] = 0x34 ^ 0x3e;
        ints[11] = 45 + 172 - 200 + 173 ^ 26 + 83 - -27 + 45;
        ints[12] = 1 ^ 0xd;
        ints[13] = 0x39 ^ 0x34;
    }

    private static void initEncrypted() {
        // Each slot gets one of three decoders; a DES or hashed decode that fails leaves its slot
        // null, and later readers receive that null.
        FTPSaver.encrypted = new String[FTPSaver.ints[13]];
        FTPSaver.encrypted[FTPSaver.ints[0]] = decryptHashed("", "");
        FTPSaver.encrypted[FTPSaver.ints[1]] = decryptHashed("", "");
        FTPSaver.encrypted[FTPSaver.ints[2]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[3]] = decryptDes("", "");
        FTPSaver.encrypted[FTPSaver.ints[4]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[5]] = decryptHashed("", "");
        FTPSaver.encrypted[FTPSaver.ints[6]] = decryptDes("", "");
        FTPSaver.encrypted[FTPSaver.ints[7]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[8]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[9]] = decryptHashed("", "");
        FTPSaver.encrypted[FTPSaver.ints[10]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[11]] = decryptXor("", "");
        FTPSaver.encrypted[FTPSaver.ints[12]] = decryptDes("", "");
    }

    private static void initLinkTargets() {
        // Gives linkTargets ints[6] entries copied from the upper part of encrypted, each placed
        // at the call site number that bootstrap will parse.
        FTPSaver.linkTargets = new String[FTPSaver.ints[6]];
        FTPSaver.linkTargets[FTPSaver.ints[0]] = FTPSaver.encrypted[FTPSaver.ints[7]];
        FTPSaver.linkTargets[FTPSaver.ints[1]] = FTPSaver.encrypted[FTPSaver.ints[8]];
        FTPSaver.linkTargets[FTPSaver.ints[5]] = FTPSaver.encrypted[FTPSaver.ints[9]];
        FTPSaver.linkTargets[FTPSaver.ints[2]] = FTPSaver.encrypted[FTPSaver.ints[10]];
        FTPSaver.linkTargets[FTPSaver.ints[4]] = FTPSaver.encrypted[FTPSaver.ints[11]];
        FTPSaver.linkTargets[FTPSaver.ints[3]] = FTPSaver.encrypted[FTPSaver.ints[12]];
        // classes has three slots because "   ".length() is 3, holding Document, String and the
        // primitive int at ints-chosen positions.
        FTPSaver.classes = new Class[FTPSaver.ints[3]];
        FTPSaver.classes[FTPSaver.ints[0]] = Document.class;
        FTPSaver.classes[FTPSaver.ints[2]] = Integer.TYPE;
        FTPSaver.classes[FTPSaver.ints[1]] = String.class;
    }

    // Each link target holds owner class, member name, descriptor or type index, and an access kind given by its length.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String invokedName, final MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle handle = null;
            // The invoked name is parsed as a decimal number picking a linkTargets entry, which is
            // split on the separator string in encrypted[ints[6]].
            final String[] targetInfo = FTPSaver.linkTargets[Integer.parseInt(invokedName)].split(FTPSaver.encrypted[FTPSaver.ints[6]]);
            final Class<?> targetClass = Class.forName(targetInfo[FTPSaver.ints[0]]);
            final String targetMember = targetInfo[FTPSaver.ints[1]];
            // Only the length of the fourth part matters, not its characters.
            final int accessType = targetInfo[FTPSaver.ints[3]].length();
            // Lengths up to two mean a method: the third part is a JVM descriptor resolved with
            // this class's loader. Exactly two gives a virtual handle; shorter gives a static one.
            if (accessType <= FTPSaver.ints[2]) {
                final MethodType targetType = MethodType.fromMethodDescriptorString(targetInfo[FTPSaver.ints[2]], FTPSaver.class.getClassLoader());
                if (accessType == FTPSaver.ints[2]) {
                    handle = lookup.findVirtual(targetClass, targetMember, targetType);
                }else {
                    handle = lookup.findStatic(targetClass, targetMember, targetType);
                }
            }else {
                // Longer lengths mean a field: the third part is an index into classes. Length
                // three gives an instance getter, ints[4] a static getter, ints[5] an instance
                // setter, and anything else a static setter.
                final Class<?> targetTypeClass = FTPSaver.classes[Integer.parseInt(targetInfo[FTPSaver.ints[2]])];
                if (accessType == FTPSaver.ints[3]) {
                    handle = lookup.findGetter(targetClass, targetMember, targetTypeClass);
                }else if (accessType == FTPSaver.ints[4]) {
                    handle = lookup.findStaticGetter(targetClass, targetMember, targetTypeClass);
                }else if (accessType == FTPSaver.ints[5]) {
                    handle = lookup.findSetter(targetClass, targetMember, targetTypeClass);
                }else {
                    handle = lookup.findStaticSetter(targetClass, targetMember, targetTypeClass);
                }
            }
            // A ConstantCallSite never changes target, so the handle found on first link serves
            // every later call.
            return new ConstantCallSite(handle);
        }catch (Exception ex) {
            // A null return fails the CallSite check in Linkage.link. That ClassCastException is
            // wrapped in BootstrapMethodError, which the calling helper caches and rethrows on
            // each later call.
            ex.printStackTrace();
            return null;
        }
    }

    // Caches one linked value or linkage failure per cell; failures are rethrown on every use.
    private static final class Linkage {
        /**
         * Fourteen cells: 0 lookupDocument, 1 the bootstrap handle, 2 readLoginData, 3 getCore,
         * and 4 to 13 the five getter and document pairs.
         */
        static final AtomicReferenceArray<Linkage> cells;

        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(14);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell and the cell is then read back, so
            // racing threads all get the first entry stored. A cached failure is never replaced by
            // a later success.
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        Object get() {
            // A stored error wins over the value and is thrown again on every call.
            if (this.error != null) {
                throw this.error;
            }else {
                return this.value;
            }
        }

        static Object link(MethodHandle boot, Object... args) {
            try {
                // The arguments are the lookup, the invoked name and the expected MethodType; the
                // resulting target must have exactly that type.
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) result;
            }catch (Error e) {
                throw e;
            }catch (Throwable e) {
                // Checked exceptions and the WrongMethodTypeException are wrapped here, so callers
                // need to catch only LinkageError to cache the failure.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Rejects a bootstrap handle that does not take a Lookup first and at least two
                // parameters.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle on the class in args[2] converts the bootstrap result to
                // that class, so a result of another type raises ClassCastException, which is then
                // wrapped.
                MethodHandle casting = MethodHandles.identity((Class<?>) args[2]);
                return casting.invoke(boot.invokeWithArguments(args));
            }catch (Error e) {
                throw e;
            }catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is, without a new wrapper.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows by exception type. For example,
            // a NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is
            // that exception.
            LinkageError e = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                e = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(exception.getMessage());
            }
            e.initCause(exception.getCause() == null ? exception : exception.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            // The unchecked cast to T lets any throwable, checked or not, escape a method that
            // declares none. Callers write throw pass(...) so the compiler sees the branch end; no
            // RuntimeException is ever returned.
            throw (T) exception;
        }
    }

    /**
     * On first call cell 4 is empty, so the call site is linked and cached, or its LinkageError is
     * cached instead. Later calls go straight to invoking the cached target.
     */
    private static String getHostName(Document document, Object section) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            // invokeExact needs the exact (Document, Object)String type; this matches
            // getStringType, which link already compared with the target.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, section);
        }catch (Throwable throwable) {
            // Exceptions from the target are rethrown unchanged rather than wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 5; links a target of type (FTPSaver)Document and passes the instance under
     * construction.
     */
    private static Document getHostDocument(FTPSaver user) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(user);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6; the target returns a primitive int, so the (int) cast must match the Integer.TYPE
     * return in getIntType for invokeExact to succeed.
     */
    private static int getPort(String port, Document document) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getIntType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(port, document);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7; same (FTPSaver)Document shape as getHostDocument.
     */
    private static Document getPortDocument(FTPSaver user) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(user);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 8; (Document, Object)String call site.
     */
    private static String getUsername(Document document, Object section) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, section);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 9; (FTPSaver)Document call site.
     */
    private static Document getUsernameDocument(FTPSaver user) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(user);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10; (Document, Object)String call site.
     */
    private static String getPassword(Document document, Object section) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, section);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11; (FTPSaver)Document call site.
     */
    private static Document getPasswordDocument(FTPSaver user) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(user);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12; (Document, Object)String call site.
     */
    private static String getPath(Document document, Object section) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, section);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13; (FTPSaver)Document call site.
     */
    private static Document getPathDocument(FTPSaver user) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(user);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * No parameters, returning CloudBasedCore, for the getCore call site.
     */
    private static MethodType getExternalClassType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[] { });
    }

    /**
     * Cell 3; the target takes no arguments, and its result feeds readLoginData while loginData is
     * being built.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getExternalClassType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 0; takes a key and a document and returns a document, which becomes loginData.
     */
    private static Document lookupDocument(String key, Document document) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType lookupType() {
        return MethodType.methodType(Document.class, new Class[] { String.class, Document.class });
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite. Every other helper
     * calls this on first use, so if finding it fails, the converted error is cached and each of
     * those helpers then caches and throws it too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(FTPSaver.class, "", bootstrapType()), null);
            }catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            }catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrap's own signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Cell 2; turns the core object into the document that lookupDocument reads from.
     */
    private static Document readLoginData(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readLoginDataType()), null);
            }catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        }catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readLoginDataType() {
        return MethodType.methodType(Document.class, new Class[] { CloudBasedCore.class });
    }

    /**
     * Type shared by the four string getters.
     */
    private static MethodType getStringType() {
        return MethodType.methodType(String.class, new Class[] { Document.class, Object.class });
    }

    /**
     * Type shared by the five document helpers that receive the instance.
     */
    private static MethodType getDocumentType() {
        return MethodType.methodType(Document.class, new Class[] { FTPSaver.class });
    }

    /**
     * Type for the port call site.
     */
    private static MethodType getIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { String.class, Document.class });
    }
}
