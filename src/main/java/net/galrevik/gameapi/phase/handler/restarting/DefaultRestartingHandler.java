/*
 * Sets a joining player's name tag by calling two targets that are linked at run time instead of
 * being named in the source. Static setup fills an integer table, a string table decoded from
 * Base64 text and a call-target table, in that order, because each step indexes the tables built
 * before it. A bootstrap method builds each call site on first use by parsing a call-target entry.
 * The nested Linkage class caches each built site, or its failure, in a slot so later joins reuse
 * it: slot 0 holds the apply call, slot 1 the bootstrap handle and slot 2 the tag lookup.
 */
package net.galrevik.gameapi.phase.handler.restarting;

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

import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTag;

import org.bukkit.event.player.PlayerJoinEvent;

public class DefaultRestartingHandler extends DefaultHandler {
    /**
     * Decoded strings; the entry at constants[0] is the separator the bootstrap splits call-target
     * entries on.
     */
    private static String[] strings;
    /**
     * Field types chosen by the index in a call-target entry when the entry names a field.
     */
    private static Class[] lookupTypes;
    /**
     * Call-target entries, selected by the numeric name passed to the bootstrap.
     */
    private static String[] callTargets;
    /**
     * Small integers used as array indexes, sizes and kind codes throughout the class.
     */
    private static int[] constants;

    static {
        // Must run first, since every later step indexes the constants table.
        initConstants();
        initStrings();
        initCallTargets();
    }

    /**
     * Hashes the key to build the secret key, then Base64-decodes and decrypts the text; any
     * failure prints the stack trace and yields null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent rawEvent) {
        // The tag is fetched through the slot 2 call site and then passed to the slot 0 call site.
        applyNameTag(nameTagOf(apiPlayer));
    }

    /**
     * Base64-decodes the text and XORs each char with the key char at i modulo the key length, so
     * the key repeats; with a three-char key it wraps every three chars. An empty key makes the
     * modulo throw ArithmeticException when the text is non-empty.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = constants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = constants[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        // Three slots, of which indexes 1 and 2 are known; each decoder yields null on failure, so
        // a slot can be null.
        strings = new String[constants[2]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptCipher("",
                "");
        strings[constants[3]] = decryptXor("",
                "");
    }

    private static void initCallTargets() {
        callTargets = new String[constants[3]];
        // Call-target entries are copies of decoded strings, so initStrings must have run.
        callTargets[constants[0]] = strings[constants[1]];
        callTargets[constants[1]] = strings[constants[3]];
        lookupTypes = new Class[constants[0]];
    }

    // Bootstrap for the dynamic call sites: the call target entry holds owner, name, kind and descriptor/type index
    private static CallSite llIIllllIllll(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The numeric name from the call site picks the entry; the split yields owner class,
            // member name, a kind code read by its length, and a descriptor or type index.
            String[] split = callTargets[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            int length = split[constants[2]].length();
            // A kind code of length 2 or less means a method: length 2 finds a virtual method,
            // shorter finds a static one.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        DefaultRestartingHandler.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Longer codes mean a field: length 3 gives a getter, constants[4] a static
                // getter, constants[5] a setter, and any other length a static setter.
                Class typeLookup = lookupTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null result makes Linkage.finddynamic fail its CallSite check, so the caller sees
            // a BootstrapMethodError instead of a null target.
            return null;
        }
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = (184 + 175 - 247 + 83 ^ 26 + 160 - 147 + 123) & (0xba ^ 0xa7 ^ (0x29 ^ 0x55) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 40 + 131 - 91 + 52 ^ 51 + 42 - 77 + 112;
        constants[5] = 0x59 ^ 0x5c;
        constants[6] = 45 + 88 - 15 + 33 ^ 5 + 54 - 15 + 115;
    }

    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void applyNameTag(NameTag nameTag) {
        // The first successful or failed link is cached, so a link failure is thrown again on
        // every later call rather than retried.
        Linkage linked = Linkage.linkageAtomicRefArray.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.finddynamic(bootstrapHandle(), MethodHandles.lookup(), "", applyNameTagType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(nameTag);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.vaporize(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.linkageAtomicRefArray.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(DefaultRestartingHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into matching LinkageErrors so the cache can
                // store one error type.
                linked = Linkage.keep(1, null, Linkage.translateLinkageError(error));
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

    private static MethodType applyNameTagType() {
        Class<?>[] parameters = {NameTag.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static NameTag nameTagOf(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.linkageAtomicRefArray.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.finddynamic(bootstrapHandle(), MethodHandles.lookup(), "", nameTagOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast makes the invokeExact call type exactly (BukkitAPIPlayer)NameTag, which
            // finddynamic checked against the target's type.
            return (NameTag) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.vaporize(thrown);
        }
    }

    private static MethodType nameTagOfType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(NameTag.class, parameters);
    }

    // Caches each resolved call site (or its linkage failure) once per slot
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> linkageAtomicRefArray = new AtomicReferenceArray<>(3);
        final Object thisValue;
        final LinkageError thrown;

        Linkage(Object o, LinkageError thrown) {
            this.thisValue = o;
            this.thrown = thrown;
        }

        /**
         * compareAndSet lets only the first thread fill a slot; a thread that loses the race reads
         * back and uses the winner's entry.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            linkageAtomicRefArray.compareAndSet(slot, null, new Linkage(value, error));
            return linkageAtomicRefArray.get(slot);
        }

        Object get() {
            // Rethrows the stored link failure so each use of a failed slot fails the same way.
            if (thrown != null) {
                throw thrown;
            }
            return thisValue;
        }

        static Object finddynamic(MethodHandle handle, Object... objArray) {
            try {
                Object callSite = handle.invokeWithArguments(objArray);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objArray[2] is the requested MethodType; a mismatch would make the later
                // invokeExact call fail, so it is rejected here.
                if (!((CallSite) callSite).getTarget().type().equals(objArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error var3) {
                throw var3;
            } catch (Throwable var4) {
                throw new BootstrapMethodError(var4);
            }
        }

        static Object constant(MethodHandle handle, Object... objArray) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objArray[2]).invoke(handle.invokeWithArguments(objArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError translateLinkageError(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is; otherwise, for example, a
            // NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is
            // that exception.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError exception = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                exception = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                exception = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                exception = new NoSuchFieldError(e.getMessage());
            exception.initCause(e.getCause() == null ? e : e.getCause());
            return exception;
        }

        static <T extends java.lang.Throwable> RuntimeException vaporize(Throwable t) throws T {
            // The cast to T is unchecked and erased, so any Throwable escapes without being
            // declared; the RuntimeException return type only lets callers write throw.
            throw (T) t;
        }
    }
}
