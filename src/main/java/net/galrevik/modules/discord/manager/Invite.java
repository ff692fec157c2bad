/*
 * Holds one invite record in public fields, and exposes them through accessors that never touch
 * those fields directly. Each accessor calls a static helper that, on its first call, asks the
 * bootstrap method to resolve a method handle from a spec table. The helper then caches the
 * resulting call site, or the linkage error, in its own Linkage cell. The static initializer must
 * run in order: intConstants first, then strings, then methodSpecs and paramTypes. Each later
 * table is indexed through intConstants and built from strings.
 */
package net.galrevik.modules.discord.manager;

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

import org.bson.Document;

public class Invite extends DocumentCommon<Document> {
    /**
     * These fields are public, so callers can read and write them directly; the accessors below
     * reach state only through the handles linked in the Linkage cells.
     */
    public String code;
    public String userId;
    public String name;
    public int uses;
    public String[] userIds;
    public int leaves;
    public int fakes;

    /**
     * Routes through Linkage cell 0, whose linked type is (Invite)int; a linkage failure recorded
     * there is rethrown on this and every later call.
     */
    public int getFakes() {
        return invokeGetFakes(this);
    }

    /**
     * Uses cell 2; linking rejects any handle whose type is not exactly (Invite)String, so a spec
     * with another descriptor fails here with a BootstrapMethodError.
     */
    public String getUserId() {
        return invokeGetUserId(this);
    }

    /**
     * Uses cell 3 with type (Invite,int)void; the int goes through invokeExact unboxed.
     */
    public void setLeaves(int leaves) {
        invokeSetLeaves(this, leaves);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return null;
    }

    /**
     * Has the same (Invite,int)void shape as setLeaves but its own cell 4, so each setter links on
     * its own and may resolve to a different member.
     */
    public void setFakes(int fakes) {
        invokeSetFakes(this, fakes);
    }

    /**
     * Uses cell 5, which is linked separately from cell 13 although both have type (Invite)String.
     */
    public String getCode() {
        return invokeGetCode(this);
    }

    /**
     * Uses cell 6, of type (Invite)int.
     */
    public int getLeaves() {
        return invokeGetLeaves(this);
    }

    /**
     * Uses cell 7, of type (Invite)int.
     */
    public int getUses() {
        return invokeGetUses(this);
    }

    /**
     * Uses cell 8, of type (Invite,int)void.
     */
    public void setUses(int uses) {
        invokeSetUses(this, uses);
    }

    @Override
    public Document createDocument() {
        return null;
    }

    /**
     * Uses cell 9, of type (Invite,String)void.
     */
    public void setUserId(String userId) {
        invokeSetUserId(this, userId);
    }

    /**
     * Evaluation runs inside out: a fresh builder first receives strings[0] through cell 12, then
     * the value from cell 13 is appended through cell 11, and cell 10 turns the builder into the
     * returned String.
     */
    public String getUrl() {
        return invokeToString(invokeAppendCode(invokeAppendPrefix(new StringBuilder(), strings[intConstants[0]]),
                 invokeGetCodeForUrl(this)));
    }

    /**
     * Uses cell 14, of type (Invite,String)void.
     */
    public void setName(String name) {
        invokeSetName(this, name);
    }

    /**
     * Returns whatever array the cell 15 handle yields; this method makes no copy.
     */
    public String[] getUserIds() {
        return invokeGetUserIds(this);
    }

    /**
     * Uses cell 16, of type (Invite)String.
     */
    public String getName() {
        return invokeGetName(this);
    }

    /**
     * Uses cell 17, the only helper of type (Invite,String[])void.
     */
    public void setUserIds(String[] userIds) {
        invokeSetUserIds(this, userIds);
    }

    /**
     * Uses cell 18, the last of the 19 Linkage cells.
     */
    public void setCode(String code) {
        invokeSetCode(this, code);
    }
    /**
     * Every index in the static initializers and decoders is written as intConstants[k] rather
     * than as a literal, so this table must be filled before any other.
     */
    private static int[] intConstants;
    /**
     * Holds eighteen decoded strings: strings[1] is the separator that the bootstrap splits specs
     * on, and strings[0] is the prefix that getUrl appends; slots 2 to 17 feed methodSpecs.
     */
    private static String[] strings;
    /**
     * Holds sixteen member specs, indexed by the decimal number that a call site passes to the
     * bootstrap as its name argument.
     */
    private static String[] methodSpecs;
    /**
     * Holds the field types for getter and setter specs: index 0 is String, 1 is int and 2 is
     * String[].
     */
    private static Class<?>[] paramTypes;
    static {
        // The order matters: initStrings and initMethodSpecs both read intConstants, and
        // initMethodSpecs copies from strings.
        initIntConstants();
        initStrings();
        initMethodSpecs();
    }

    // Table of small integers used as indices throughout this class.
    private static void initIntConstants() {
        // The values are a permutation of 0..18, so each value appears once; for example
        // intConstants[2] is 3 and intConstants[3] is 2, which is why paramTypes has length 3.
        intConstants = new int[19];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 16;
        intConstants[7] = 11;
        intConstants[8] = 10;
        intConstants[9] = 7;
        intConstants[10] = 6;
        intConstants[11] = 8;
        intConstants[12] = 9;
        intConstants[13] = 14;
        intConstants[14] = 13;
        intConstants[15] = 12;
        intConstants[16] = 15;
        intConstants[17] = 17;
        intConstants[18] = 18;
    }

    private static void initMethodSpecs() {
        // The length is intConstants[6] = 16, and all 16 slots are filled once; for example slot
        // intConstants[1] = 1 gets strings[intConstants[3]] = strings[2].
        methodSpecs = new String[intConstants[6]];
        methodSpecs[intConstants[1]] = strings[intConstants[3]];
        methodSpecs[intConstants[7]] = strings[intConstants[2]];
        methodSpecs[intConstants[8]] = strings[intConstants[4]];
        methodSpecs[intConstants[0]] = strings[intConstants[5]];
        methodSpecs[intConstants[9]] = strings[intConstants[10]];
        methodSpecs[intConstants[2]] = strings[intConstants[9]];
        methodSpecs[intConstants[4]] = strings[intConstants[11]];
        methodSpecs[intConstants[5]] = strings[intConstants[12]];
        methodSpecs[intConstants[13]] = strings[intConstants[8]];
        methodSpecs[intConstants[14]] = strings[intConstants[7]];
        methodSpecs[intConstants[12]] = strings[intConstants[15]];
        methodSpecs[intConstants[16]] = strings[intConstants[14]];
        methodSpecs[intConstants[15]] = strings[intConstants[13]];
        methodSpecs[intConstants[11]] = strings[intConstants[16]];
        methodSpecs[intConstants[3]] = strings[intConstants[6]];
        methodSpecs[intConstants[10]] = strings[intConstants[17]];
        // The size is intConstants[2] = 3, and slot intConstants[3] = 2 holds String[].
        paramTypes = new Class[intConstants[2]];
        paramTypes[intConstants[0]] = String.class;
        paramTypes[intConstants[1]] = int.class;
        paramTypes[intConstants[3]] = String[].class;
    }

    private static void initStrings() {
        // Each of the 18 slots is filled once by one of three decoders. decryptDes and
        // decryptDesDigest leave a slot null on failure, while an exception from decodeBase64Xor
        // escapes the static initializer.
        strings = new String[intConstants[18]];
        strings[intConstants[0]] = decryptDesDigest("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[3]] = decodeBase64Xor("", "");
        strings[intConstants[2]] = decryptDesDigest("", "");
        strings[intConstants[4]] = decodeBase64Xor("", "");
        strings[intConstants[5]] = decryptDesDigest("", "");
        strings[intConstants[10]] = decryptDes("", "");
        strings[intConstants[9]] = decryptDes("", "");
        strings[intConstants[11]] = decryptDesDigest("", "");
        strings[intConstants[12]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDesDigest("", "");
        strings[intConstants[7]] = decryptDesDigest("", "");
        strings[intConstants[15]] = decodeBase64Xor("", "");
        strings[intConstants[14]] = decryptDesDigest("", "");
        strings[intConstants[13]] = decryptDes("", "");
        strings[intConstants[16]] = decryptDesDigest("", "");
        strings[intConstants[6]] = decryptDesDigest("", "");
        strings[intConstants[17]] = decodeBase64Xor("", "");
    }

    /**
     * Base64-decodes the first argument and DES-decrypts it under a key made from a digest of the
     * second argument; on any failure it prints the stack trace and returns null.
     */
    private static String decryptDesDigest(String str, String str2) {
        try {
            // A DES key is 8 bytes, so Arrays.copyOf cuts the digest to intConstants[11] = 8
            // bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            // The plaintext bytes are read back as UTF-8, the same charset used to encode the
            // input and the key.
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or its linkage error) once per cell.
    private static final class Linkage {
        /**
         * Holds nineteen cells, one per helper: cell 1 holds the bootstrap MethodHandle and the
         * other cells hold CallSites; a null cell means it is not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        final Object value; final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet installs only the first result for a cell. A thread that loses the race
         * drops its own result and returns the winner's, so every caller of a cell sees the same
         * site or the same error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error)); return cells.get(cell);
        }
        /**
         * A stored error is rethrown on each call, so a cell that failed to link never tries
         * again.
         */
        Object get() { if (error != null) { throw error; } return value; }
        /**
         * The args are lookup, name and type. The result must be a CallSite whose target type
         * equals args[2] exactly, as the helpers' invokeExact calls require; any other Throwable
         * is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) { throw new ClassCastException(); }
                if (!((CallSite) site).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); }
                return site;
            } catch (Error e) { throw e; }
              catch (Throwable e) { throw new BootstrapMethodError(e); }
        }
        /**
         * Yields a value rather than a site. The bootstrap must take at least two parameters with
         * a Lookup first, and its result goes through an identity handle of class args[2], which
         * casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; }
              catch (Throwable e) { throw new BootstrapMethodError(e); }
        }
        /**
         * Returns a LinkageError cause unchanged when there is one. Otherwise the exception kind
         * picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and any other kind
         * falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) { return (LinkageError) e.getCause(); }
            LinkageError mapped = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) { mapped = new IllegalAccessError(e.getMessage()); }
            if (e instanceof NoSuchMethodException) { mapped = new NoSuchMethodError(e.getMessage()); }
            if (e instanceof NoSuchFieldException) { mapped = new NoSuchFieldError(e.getMessage()); }
            // The new error's cause is the underlying cause when there is one, else the reflective
            // exception itself.
            mapped.initCause(e.getCause() == null ? e : e.getCause());
            return mapped;
        }
        /**
         * Rethrows any Throwable unchanged, checked ones included, because the cast to T is
         * erased; the RuntimeException return type only lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    /*
    * This method returns a CallSite object used as a bootstrap method for other methods.
    */ 
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            CallSite callSite;
            // The name argument is the decimal index of a spec. The spec is split on strings[1]
            // into a class name, a member name, a descriptor or type index, and a kind tag whose
            // length selects the lookup.
            String[] split = methodSpecs[Integer.parseInt(index)].split(strings[intConstants[1]]);
            Class<?> target = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle mh = null;
            // The kind tag works by its length: 0 or 1 is a static method, 2 a virtual method, 3
            // an instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // For methods, part 2 is a JVM descriptor such as (Ljava/lang/String;)V, resolved
                // with this class's loader.
                MethodType mt = MethodType.fromMethodDescriptorString(split[intConstants[3]], Invite.class.getClassLoader());
                if (length == intConstants[3]) {
                    mh = lookup.findVirtual(target, name, mt);
                } else {
                    mh = lookup.findStatic(target, name, mt);
                }
            } else {
                // For fields, part 2 is an index into paramTypes; for example, a tag of length 5
                // with part 2 equal to "1" gives findSetter with field type int.
                Class<?> target2 = paramTypes[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    mh = lookup.findGetter(target, name, target2);
                } else if (length == intConstants[4]) {
                    mh = lookup.findStaticGetter(target, name, target2);
                } else if (length == intConstants[5]) {
                    mh = lookup.findSetter(target, name, target2);
                } else {
                    mh = lookup.findStaticSetter(target, name, target2);
                }
            }
            // A ConstantCallSite never changes its target, so the handle resolved here serves
            // every later call through the cell.
            callSite = new ConstantCallSite(mh);
            return callSite;
        } catch (Exception e) {
            // Returning null makes Linkage.site throw ClassCastException, which it wraps in a
            // BootstrapMethodError; the calling helper then stores that error in its cell.
            e.printStackTrace();
            return null;
        }

    }

    // Each invoke helper links its call site through the bootstrap on first use and reuses it afterwards.
    private static int invokeGetFakes(net.galrevik.modules.discord.manager.Invite invite) {
        // The bootstrap receives this class's own lookup and the expected type (Invite)int.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try { linked = Linkage.keep(0,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(0, null, e); }
        }
        // Any throwable from the target, checked or not, is rethrown unchanged through pass.
        try { return (int) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }


    /**
     * Cell 1 caches the handle to the static bootstrap method. Every other helper reads it through
     * here, so a failed lookup is recorded once and rethrown to all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try { linked = Linkage.keep(1,
                MethodHandles.lookup().findStatic(Invite.class, "", bootstrapType()),
                null); }
            catch (ReflectiveOperationException e) { linked = Linkage.keep(1, null, Linkage.failure(e)); }
            catch (LinkageError e) { linked = Linkage.keep(1, null, e); }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup,String,MethodType)CallSite, which is the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[]{ MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Builds (Invite)int, the exact type that cells 0, 6 and 7 must link to.
     */
    private static MethodType intFromInvite() {
        Class<?>[] args = new Class<?>[]{ Invite.class };
        return MethodType.methodType(int.class, args);
    }

    private static String invokeGetUserId(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try { linked = Linkage.keep(2,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(2, null, e); }
        }
        try { return (String) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Builds (Invite)String, shared by cells 2, 5, 13 and 16.
     */
    private static MethodType stringFromInvite() {
        Class<?>[] args = new Class<?>[]{ Invite.class };
        return MethodType.methodType(String.class, args);
    }

    private static void invokeSetLeaves(net.galrevik.modules.discord.manager.Invite invite, int i) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try { linked = Linkage.keep(3,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteInt()), null); }
            catch (LinkageError e) { linked = Linkage.keep(3, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, i); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Builds (Invite,int)void, shared by cells 3, 4 and 8.
     */
    private static MethodType voidFromInviteInt() {
        Class<?>[] args = new Class<?>[]{ Invite.class, int.class };
        return MethodType.methodType(void.class, args);
    }

    private static void invokeSetFakes(net.galrevik.modules.discord.manager.Invite invite, int i) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try { linked = Linkage.keep(4,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteInt()), null); }
            catch (LinkageError e) { linked = Linkage.keep(4, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, i); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static String invokeGetCode(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try { linked = Linkage.keep(5,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(5, null, e); }
        }
        try { return (String) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static int invokeGetLeaves(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try { linked = Linkage.keep(6,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(6, null, e); }
        }
        try { return (int) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static int invokeGetUses(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try { linked = Linkage.keep(7,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(7, null, e); }
        }
        try { return (int) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static void invokeSetUses(net.galrevik.modules.discord.manager.Invite invite, int i) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try { linked = Linkage.keep(8,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteInt()), null); }
            catch (LinkageError e) { linked = Linkage.keep(8, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, i); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static void invokeSetUserId(net.galrevik.modules.discord.manager.Invite invite, String str) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try { linked = Linkage.keep(9,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteString()), null); }
            catch (LinkageError e) { linked = Linkage.keep(9, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, str); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Builds (Invite,String)void, shared by cells 9, 14 and 18.
     */
    private static MethodType voidFromInviteString() {
        Class<?>[] args = new Class<?>[]{ Invite.class, String.class };
        return MethodType.methodType(void.class, args);
    }

    /**
     * Uses cell 10, of type (StringBuilder)String, which is the last step of getUrl.
     */
    private static String invokeToString(java.lang.StringBuilder sb) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try { linked = Linkage.keep(10,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromBuilder()), null); }
            catch (LinkageError e) { linked = Linkage.keep(10, null, e); }
        }
        try { return (String) ((CallSite)linked.get()).getTarget().invokeExact(sb); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static MethodType stringFromBuilder() {
        Class<?>[] args = new Class<?>[]{ java.lang.StringBuilder.class };
        return MethodType.methodType(String.class, args);
    }

    /**
     * Uses cell 11, of type (StringBuilder,String)StringBuilder; getUrl passes it the builder that
     * cell 12 returned.
     */
    private static java.lang.StringBuilder invokeAppendCode(java.lang.StringBuilder sb, String str) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try { linked = Linkage.keep(11,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromBuilderString()), null); }
            catch (LinkageError e) { linked = Linkage.keep(11, null, e); }
        }
        try { return (java.lang.StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(sb, str); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static MethodType builderFromBuilderString() {
        Class<?>[] args = new Class<?>[]{ java.lang.StringBuilder.class, String.class };
        return MethodType.methodType(java.lang.StringBuilder.class, args);
    }

    /**
     * Cell 12 has the same type as cell 11 but links on its own, and getUrl calls it first.
     */
    private static java.lang.StringBuilder invokeAppendPrefix(java.lang.StringBuilder sb, String str) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try { linked = Linkage.keep(12,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromBuilderString()), null); }
            catch (LinkageError e) { linked = Linkage.keep(12, null, e); }
        }
        try { return (java.lang.StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(sb, str); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Cell 13 supplies the (Invite)String value that getUrl appends after the prefix.
     */
    private static String invokeGetCodeForUrl(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try { linked = Linkage.keep(13,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(13, null, e); }
        }
        try { return (String) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static void invokeSetName(net.galrevik.modules.discord.manager.Invite invite, String str) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try { linked = Linkage.keep(14,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteString()), null); }
            catch (LinkageError e) { linked = Linkage.keep(14, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, str); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Uses cell 15, the only helper of type (Invite)String[].
     */
    private static String[] invokeGetUserIds(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try { linked = Linkage.keep(15,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(15, null, e); }
        }
        try { return (String[]) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static MethodType stringArrayFromInvite() {
        Class<?>[] args = new Class<?>[]{ Invite.class };
        return MethodType.methodType(String[].class, args);
    }

    private static String invokeGetName(net.galrevik.modules.discord.manager.Invite invite) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try { linked = Linkage.keep(16,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromInvite()), null); }
            catch (LinkageError e) { linked = Linkage.keep(16, null, e); }
        }
        try { return (String) ((CallSite)linked.get()).getTarget().invokeExact(invite); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Uses cell 17; the array passes to the target by reference, without a copy.
     */
    private static void invokeSetUserIds(net.galrevik.modules.discord.manager.Invite invite, String[] strArr) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try { linked = Linkage.keep(17,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteStringArray()), null); }
            catch (LinkageError e) { linked = Linkage.keep(17, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, strArr); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    private static MethodType voidFromInviteStringArray() {
        Class<?>[] args = new Class<?>[]{ Invite.class, String[].class };
        return MethodType.methodType(void.class, args);
    }

    private static void invokeSetCode(net.galrevik.modules.discord.manager.Invite invite, String str) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try { linked = Linkage.keep(18,
                Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromInviteString()), null); }
            catch (LinkageError e) { linked = Linkage.keep(18, null, e); }
        }
        try { ((CallSite)linked.get()).getTarget().invokeExact(invite, str); }
        catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
    }

    /**
     * Base64-decodes the first argument, reads the bytes as UTF-8, and XORs each char with the
     * key's chars in turn, wrapping around the key. For example, with a 3-char key, char 4 uses
     * key char 1.
     */
    private static String decodeBase64Xor(String str, String str2) {
        Base64.Decoder decoder = Base64.getDecoder();
        str = new String(decoder.decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = str2.toCharArray();
        // i and i2 advance together, so i % charArray.length gives the key position for the
        // current char.
        int i = intConstants[0];
        char[] charArray2 = str.toCharArray();
        int length = charArray2.length;
        int i2 = intConstants[0];
        while (i2 < length) {
            char c = charArray2[i2];
            sb.append((char) (c ^ charArray[i % charArray.length]));
            i++;
            i2++;
        }
        // The result has exactly as many chars as the decoded input, one per XORed char.
        return String.valueOf(sb);
    }

    /**
     * Follows the same decode path as decryptDesDigest, but the whole digest becomes the key
     * instead of its first 8 bytes.
     */
    private static String decryptDes(String str, String str2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Again intConstants[3] = 2, the decrypt mode.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A null returned here goes into strings and reaches any spec, separator or prefix
            // that reads that slot.
            return null;
        }
    }
}
