/*
 * Holds a request record of two UUIDs and an int id, and routes its own getters, the static list
 * getter and the constructor's list insertion through method handles instead of direct member
 * access. Each routed call looks up a lazily filled slot in Linkage.cells; the first call resolves
 * a handle through bootstrap, which picks a member entry from memberNames by the numeric name it
 * is given. memberNames is filled from encryptedNames, which the decrypt helpers produce during
 * class initialization. Every call after the first reuses the cached call site or rethrows the
 * cached error.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PartyRequest {

    public final UUID uniqueId;
    public final UUID inviter;
    public final int id;
    public static final List<PartyRequest> PARTY_REQUESTS = new ArrayList<>();

    public PartyRequest(UUID uniqueId, UUID inviter, int id) {
        this.uniqueId = uniqueId;
        this.inviter = inviter;
        this.id = id;
        // The list comes from handle slot 5 and the insertion from slot 4, so both are linked
        // before the constructor returns; a link failure here makes construction throw.
        this.linkAddRequest(this.linkCreateList(), this);
    }

    public UUID getUniqueId() {
        return linkGetUniqueId(this);
    }

    public UUID getInviter() {
        return linkGetInviter(this);
    }

    public int getId() {
        return linkGetId(this);
    }

    public static List<PartyRequest> getPARTY_REQUESTS() {
        return linkGetPartyRequests();
    }

    /**
     * Index table read by the init and decrypt code: it maps 0, 1, 2, 3, 4, 5, 6 and 7 to 0, 1, 3,
     * 2, 4, 5, 6 and 8, so slots 2 and 3 are swapped.
     */
    private static int[] intConstants;
    private static String[] encryptedNames;
    private static String[] memberNames;
    private static Class<?>[] paramTypes;

    static {
        initIntConstants();
        initEncryptedNames();
        initMemberNames();
    }

    private static int linkGetId(PartyRequest request) {
        // Slot 0 of the seven cells; slots 1 to 6 hold the bootstrap handle and the other five
        // routed calls.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // Linking asks bootstrap for a call site of type (PartyRequest)int; link rejects a
                // site whose target type differs, so invokeExact below can never see a mismatched
                // signature.
                cell = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", intGetterType()), null);
            } catch (LinkageError e) {
                // A failed link is cached too, so every later call rethrows the same error without
                // retrying.
                cell = Linkage.keep(0, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            int result = (int) mh.invokeExact(request);
            return result;
        } catch (Throwable t) {
            // rethrow passes checked throwables through unchanged and undeclared, since the
            // generic cast is erased.
            throw Linkage.rethrow(t);
        }
    }

    private static UUID linkGetInviter(PartyRequest request) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", uuidGetterType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(2, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            UUID u = (UUID) mh.invokeExact(request);
            return u;
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static UUID linkGetUniqueId(PartyRequest request) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", uuidGetterType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(3, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            UUID u = (UUID) mh.invokeExact(request);
            return u;
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Raw List and Object parameters match the (List, Object)boolean type requested from
     * bootstrap, which invokeExact needs exactly.
     */
    private static boolean linkAddRequest(List list, Object obj) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", listAddType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(4, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            boolean b = (boolean) mh.invokeExact(list, obj);
            return b;
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slots 5 and 6 ask for the same no-arg type returning List, but each caches its own call
     * site, resolved from its own name argument.
     */
    private static List linkCreateList() {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", noArgListType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(5, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            List l = (List) mh.invokeExact();
            return l;
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static List linkGetPartyRequests() {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                        "", noArgListType()), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(6, null, e);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cell.get()).getTarget();
            List l = (List) mh.invokeExact();
            return l;
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Resolves the private bootstrap method once and caches it in slot 1; a
     * ReflectiveOperationException is turned into the matching LinkageError by Linkage.failure
     * before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                MethodHandle mh = MethodHandles.lookup().findStatic(PartyRequest.class,
                        "", bootstrapMethodType());
                cell = Linkage.keep(1, mh, null);
            } catch (ReflectiveOperationException e) {
                cell = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                cell = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches the shape of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] args = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType intGetterType() {
        Class<?>[] args = new Class<?>[]{PartyRequest.class};
        return MethodType.methodType(int.class, args);
    }

    private static MethodType uuidGetterType() {
        Class<?>[] args = new Class<?>[]{PartyRequest.class};
        return MethodType.methodType(UUID.class, args);
    }

    private static MethodType listAddType() {
        Class<?>[] args = new Class<?>[]{List.class, Object.class};
        return MethodType.methodType(boolean.class, args);
    }

    private static MethodType noArgListType() {
        Class<?>[] args = new Class<?>[]{};
        return MethodType.methodType(List.class, args);
    }

    // Resolves a member from its encoded "class, name, descriptor or type index, kind" entry;
    // the length of the kind part selects the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as a decimal index into memberNames, so it must be in 0
            // to 4.
            String mn = memberNames[Integer.parseInt(name)];
            // encryptedNames[0] is used as the split separator, read by String.split as a regex,
            // so each entry must give at least four parts.
            String[] parts = mn.split(encryptedNames[0]);
            Class<?> c = Class.forName(parts[0]);
            String memberName = parts[1];
            MethodHandle mh;
            switch (parts[3].length()) {
                case 0:
                case 1:
                    MethodType mt = MethodType.fromMethodDescriptorString(parts[2],
                            PartyRequest.class.getClassLoader());
                    mh = lookup.findStatic(c, memberName, mt);
                    break;
                case 2:
                    mt = MethodType.fromMethodDescriptorString(parts[2],
                            PartyRequest.class.getClassLoader());
                    mh = lookup.findVirtual(c, memberName, mt);
                    break;
                case 3:
                    // For field access parts[2] is an index into paramTypes rather than a
                    // descriptor: 0 is UUID, 1 is int, 2 is List.
                    Class<?> ftype = paramTypes[Integer.parseInt(parts[2])];
                    mh = lookup.findGetter(c, memberName, ftype);
                    break;
                case 4:
                    ftype = paramTypes[Integer.parseInt(parts[2])];
                    mh = lookup.findStaticGetter(c, memberName, ftype);
                    break;
                case 5:
                    ftype = paramTypes[Integer.parseInt(parts[2])];
                    mh = lookup.findSetter(c, memberName, ftype);
                    break;
                default:
                    ftype = paramTypes[Integer.parseInt(parts[2])];
                    mh = lookup.findStaticSetter(c, memberName, ftype);
                    break;
            }
            // A ConstantCallSite keeps its target fixed, which is what lets each caller cache the
            // site permanently.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes Linkage.link throw ClassCastException, which it wraps as
            // BootstrapMethodError; the caller then caches that error.
            return null;
        }
    }

    private static void initIntConstants() {
        intConstants = new int[8];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 8;
    }

    private static void initEncryptedNames() {
        // Six slots, since intConstants[6] is 6; slot 0 holds the separator and slots 1 to 5 feed
        // memberNames.
        encryptedNames = new String[intConstants[6]];
        encryptedNames[intConstants[0]] = decryptDesKeyed("", "");
        encryptedNames[intConstants[1]] = decryptXor("",
                "");
        // intConstants[3] is 2, so this writes slot 2, while intConstants[2] on the next line
        // writes slot 3.
        encryptedNames[intConstants[3]] = decryptDesKeyed("", "");
        encryptedNames[intConstants[2]] = decryptXor("", "");
        encryptedNames[intConstants[4]] = decryptDes("", "");
        encryptedNames[intConstants[5]] = decryptDes("", "");
    }

    private static void initMemberNames() {
        // Five entries; traced through the table, memberNames 0 to 4 take encryptedNames 5, 2, 1,
        // 4 and 3 in turn.
        memberNames = new String[intConstants[5]];
        memberNames[intConstants[3]] = encryptedNames[intConstants[1]];
        memberNames[intConstants[1]] = encryptedNames[intConstants[3]];
        memberNames[intConstants[4]] = encryptedNames[intConstants[2]];
        memberNames[intConstants[2]] = encryptedNames[intConstants[4]];
        memberNames[intConstants[0]] = encryptedNames[intConstants[5]];
        // Three field types, indexed by parts[2] in the field cases of bootstrap.
        paramTypes = new Class<?>[intConstants[2]];
        paramTypes[intConstants[3]] = List.class;
        paramTypes[intConstants[0]] = UUID.class;
        paramTypes[intConstants[1]] = int.class;
    }

    private static String decryptXor(String data, String key) {
        // The input is Base64 text whose decoded bytes are read as UTF-8 before the XOR step.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int idx = intConstants[0];
        for (char ch : data.toCharArray()) {
            // The key repeats cyclically: with a three-character key the fourth character is XORed
            // with key[0] and the fifth with key[1].
            sb.append((char) (ch ^ keyChars[idx % keyChars.length]));
            idx++;
        }
        return String.valueOf(sb);
    }

    private static String decryptDesKeyed(String data, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The whole digest output becomes the key bytes, so the digest length has to be a key
            // size the cipher accepts.
            SecretKeySpec key = new SecretKeySpec(digest.digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decipher = Cipher.getInstance("");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            decipher.init(intConstants[3], key);
            return new String(decipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and null is stored in place of the entry.
            return null;
        }
    }

    private static String decryptDes(String data, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The digest is cut to intConstants[7], that is 8 bytes, the key length DES takes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest.digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher decipher = Cipher.getInstance("DES");
            decipher.init(intConstants[3], key);
            return new String(decipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Caches the outcome of each one-time link, whether a value or the error it failed with.
    private static final class Linkage {

        /**
         * Seven slots, one per cached link: indices 0 and 2 to 6 for routed calls and 1 for the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(7);

        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError e) {
            value = obj;
            error = e;
        }

        static Linkage keep(int idx, Object obj, LinkageError e) {
            // compareAndSet keeps only the first result stored in a slot; a thread that loses a
            // race gets back the winner's cell, so all callers share one outcome.
            cells.compareAndSet(idx, null, new Linkage(obj, e));
            return cells.get(idx);
        }

        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object cs = bootstrap.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType, since args are the lookup, the name and the
                // type passed to the bootstrap.
                if (!((CallSite) cs).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return cs;
            } catch (Error e) {
                // Errors, which include LinkageError, pass through unwrapped; any other throwable
                // becomes a BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only a bootstrap whose first parameter is Lookup and that takes at least
                // two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the bootstrap result through an identity handle for the class in args[2]
                // checks that it has that type.
                MethodHandle fallback = MethodHandles.identity((Class) args[2]);
                return fallback.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned as it is.
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError err;
            if (e instanceof IllegalAccessException)
                err = new IllegalAccessError(e.getMessage());
            else
                err = new IncompatibleClassChangeError(e.getMessage());
            // These checks run after the first choice, so a missing method or field overrides the
            // fallback IncompatibleClassChangeError.
            if (e instanceof NoSuchMethodException)
                err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                err = new NoSuchFieldError(e.getMessage());
            err.initCause(e.getCause() != null ? e.getCause() : e);
            return err;
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable t)
                throws T {
            throw (T) t;
        }

        Object get() {
            // A cell holding an error throws it on every read instead of returning a value.
            if (error != null) throw error;
            return value;
        }
    }

}
