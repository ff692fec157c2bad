/*
 * Adapts a Bukkit 1.8 R3 CraftEntity to the XCraftEntity API, and implements setSilent,
 * setVelocity and setInvisible through method handles rather than direct calls. Static
 * initialisation builds an integer table, decrypts six strings with three decryptors, and copies
 * five of them into call-site descriptors. Each operation reads a CraftEntity through a field
 * site, may turn it into a server-side entity through a second site, and then calls the target
 * site. Sites are resolved lazily by invoking bootstrap, and Linkage caches each resolved CallSite
 * or LinkageError in one of nine slots.
 */
package net.galrevik.xversions.nms.entity.craftentity.impl;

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

import net.galrevik.xversions.nms.entity.craftentity.XCraftEntity;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Each instance wraps one entity, while all call-site state is static and shared by every
 * instance.
 */
public class CraftEntity_MC_1_8_R3 extends XCraftEntity {

    /**
     * Small constants used as indices and sizes throughout; initNumbers fills slots 0 to 7 with 0,
     * 1, 3, 2, 4, 5, 6, 8, so numbers[3] is 2 and numbers[7] is 8.
     */
    private static int[] numbers;
    /**
     * For a field-kind descriptor, the last part is parsed as an index into this array; its only
     * entry, slot 0, is CraftEntity.
     */
    private static Class[] fieldTypes;
    /**
     * Five descriptors, one per bootstrap index, each split by bootstrap on the separator held in
     * decodedStrings[0].
     */
    private static String[] siteDescriptors;
    /**
     * Six decrypted strings: slot 0 is the separator and slots 1 to 5 become the descriptors.
     */
    private static String[] decodedStrings;
    /**
     * Cast once in the constructor, so an argument that is not a CraftEntity fails there with
     * ClassCastException.
     */
    public final CraftEntity craftEntity;

    static {
        // Order matters: initEncryptedStrings indexes through numbers, and initSiteDescriptors
        // copies from decodedStrings, so each must run after the one before it.
        initNumbers();
        initEncryptedStrings();
        initSiteDescriptors();
    }

    // Resolves a call site from a descriptor "owner<sep>name<sep>kind<sep>descriptor";
    // the length of the kind part selects virtual/static method or field getter/setter
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index string picks a descriptor slot; the split parts are owner class name,
            // member name, a kind marker, and a method descriptor or field-type index.
            String[] split = siteDescriptors[Integer.parseInt(index)].split(decodedStrings[numbers[0]]);
            Class<?> owner = Class.forName(split[numbers[0]]);
            String name = split[numbers[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind part counts: 2 gives findVirtual, 0 or 1 gives
            // findStatic, 3 an instance getter, 4 a static getter, 5 a setter, and any longer
            // length a static setter.
            int kind = split[numbers[2]].length();
            if (kind <= numbers[3]) {
                // The descriptor's class names are resolved with this class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[3]],
                        CraftEntity_MC_1_8_R3.class.getClassLoader());
                if (kind == numbers[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For fields the fourth part is a decimal index into fieldTypes, not a descriptor.
                Class fieldType = fieldTypes[Integer.parseInt(split[numbers[3]])];
                if (kind == numbers[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == numbers[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == numbers[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite keeps its target fixed, so each cached slot always calls the same
            // member.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure null is returned, which Linkage.site rejects as not a CallSite and
            // rethrows as a BootstrapMethodError that the caller caches.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initNumbers() {
        numbers = new int[8];
        // Both XORs give 0x1b, and x & ~x is 0.
        numbers[0] = (0x25 ^ 0x3e) & ~(0x58 ^ 0x43);
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = 0x25 ^ 0x21;
        numbers[5] = 0xab ^ 0xae;
        // Addition and subtraction bind tighter than ^, so this is 128 ^ 134, which is 6.
        numbers[6] = 36 + 23 - -18 + 51 ^ 53 + 8 - 31 + 104;
        numbers[7] = 0x44 ^ 0x4c;
    }

    @Override
    public void setSilent(boolean silent) {
        // Reads the CraftEntity through cell 3, converts it to the server entity through cell 2,
        // then calls cell 0 with the flag.
        invokeSilentSite(invokeHandleSite(readCraftEntity(this)), silent);
    }

    @Override
    public void setVelocity(Vector vector) {
        // Only two steps: cell 5 yields the CraftEntity, and cell 4 is called with it and the
        // vector, with no server-entity conversion.
        invokeVelocitySite(readCraftEntityForVelocity(this), vector);
    }

    @Override
    public void setInvisible(boolean invisible) {
        // Same shape as setSilent but through cells 8, 7 and 6, so each operation links
        // independently of the others.
        invokeInvisibleSite(invokeHandleSiteForInvisible(readCraftEntityForInvisible(this)), invisible);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The key digest is cut or zero-padded by Arrays.copyOf to numbers[7], 8 bytes, the
            // DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[3], keySpec);
            // The input is Base64 text, and the decrypted bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints the trace and yields null, which is stored in decodedStrings as
            // is.
            e.printStackTrace();
            return null;
        }
    }

    public CraftEntity_MC_1_8_R3(Entity entity) {
        super(entity);
        this.craftEntity = (CraftEntity) entity;
    }

    private static void initSiteDescriptors() {
        siteDescriptors = new String[numbers[5]];
        // Mapping: descriptor 4 takes string 1, descriptor 0 string 2, descriptor 3 string 3,
        // descriptor 2 string 4, and descriptor 1 string 5.
        siteDescriptors[numbers[4]] = decodedStrings[numbers[1]];
        siteDescriptors[numbers[0]] = decodedStrings[numbers[3]];
        siteDescriptors[numbers[2]] = decodedStrings[numbers[2]];
        siteDescriptors[numbers[3]] = decodedStrings[numbers[4]];
        siteDescriptors[numbers[1]] = decodedStrings[numbers[5]];
        fieldTypes = new Class[numbers[1]];
        fieldTypes[numbers[0]] = CraftEntity.class;
    }

    private static void initEncryptedStrings() {
        // numbers[6] is 6, so there are six slots.
        decodedStrings = new String[numbers[6]];
        // Slots 0, 1 and 4 use decryptCipher, slots 2 and 5 use DES, and slot 3 uses XOR.
        decodedStrings[numbers[0]] = decryptCipher("", "");
        decodedStrings[numbers[1]] = decryptCipher("", "");
        decodedStrings[numbers[3]] = decryptDes("", "");
        decodedStrings[numbers[2]] = decryptXor("", "");
        decodedStrings[numbers[4]] = decryptCipher("", "");
        decodedStrings[numbers[5]] = decryptDes("", "");
    }

    private static String decryptCipher(String encrypted, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode, as in decryptDes.
            cipher.init(numbers[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encrypted, String key) {
        // The Base64 bytes are decoded to a UTF-8 string first, so the XOR works on chars rather
        // than bytes.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = numbers[0];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int index = numbers[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats by modulo, so with a 3-char key the fourth char uses key char 0
            // again.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(sb);
    }

    private static void invokeSilentSite(net.minecraft.server.v1_8_R3.Entity entity, boolean b) {
        // The first caller links the site; a LinkageError during linking is cached too, so every
        // later call rethrows that same error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the target type to be exactly (Entity, boolean)void, which
        // Linkage.site checked when linking.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(entity, b);
        } catch (Throwable thrown) {
            // The target's own exceptions reach the caller unwrapped and undeclared.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to bootstrap itself, and every other cell links through it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CraftEntity_MC_1_8_R3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so they can be
                // cached like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's (Lookup, String, MethodType)CallSite signature, or findStatic
        // fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType entityBooleanType() {
        // Cells 0 and 6 share this type, and the returned target must match it exactly.
        Class<?>[] parameters = {net.minecraft.server.v1_8_R3.Entity.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static net.minecraft.server.v1_8_R3.Entity invokeHandleSite(CraftEntity craftEntity) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast matches the handle's return type, as invokeExact requires.
            return (net.minecraft.server.v1_8_R3.Entity) ((CallSite) linked.get()).getTarget().invokeExact(craftEntity);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleType() {
        Class<?>[] parameters = {CraftEntity.class};
        return MethodType.methodType(net.minecraft.server.v1_8_R3.Entity.class, parameters);
    }

    private static CraftEntity readCraftEntity(CraftEntity_MC_1_8_R3 owner) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftEntityFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CraftEntity) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType craftEntityFieldType() {
        // Used by the three reader cells 3, 5 and 8.
        Class<?>[] parameters = {CraftEntity_MC_1_8_R3.class};
        return MethodType.methodType(CraftEntity.class, parameters);
    }

    private static void invokeVelocitySite(CraftEntity craftEntity, Vector vector) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", velocityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(craftEntity, vector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType velocityType() {
        Class<?>[] parameters = {CraftEntity.class, Vector.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static CraftEntity readCraftEntityForVelocity(CraftEntity_MC_1_8_R3 owner) {
        // A separate cell from 3 even though the type is the same, so this site is linked and
        // cached on its own.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftEntityFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CraftEntity) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void invokeInvisibleSite(net.minecraft.server.v1_8_R3.Entity entity, boolean b) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(entity, b);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static net.minecraft.server.v1_8_R3.Entity invokeHandleSiteForInvisible(CraftEntity craftEntity) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (net.minecraft.server.v1_8_R3.Entity) ((CallSite) linked.get()).getTarget().invokeExact(craftEntity);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CraftEntity readCraftEntityForInvisible(CraftEntity_MC_1_8_R3 owner) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftEntityFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (CraftEntity) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) once per slot
    private static final class Linkage {
        /**
         * Nine slots, 0 to 8, one per use above; adding a site needs a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so when threads race the first result wins
            // and all callers receive it.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on every call.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type, and the name is passed to bootstrap as
                // its descriptor index.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal arguments[2], the MethodType the caller will invoke
                // with.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Non-Error throwables are wrapped in BootstrapMethodError, a LinkageError that
                // callers catch and cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced below by the error matching
            // the exception type.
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
            // The original cause is kept, or the exception itself if it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At call sites T is inferred as RuntimeException, and the declared return type lets
            // callers write throw.
            throw (T) thrown;
        }
    }
}
