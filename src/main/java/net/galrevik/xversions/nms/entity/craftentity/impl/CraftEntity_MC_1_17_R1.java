/*
 * Adapts a Bukkit entity to the XCraftEntity API for this server build, sending each setter
 * through method handles resolved at run time rather than through direct calls. The static
 * initializer fills the integer, string and member-spec tables in that order. bootstrap turns a
 * spec into a method, getter or setter handle wrapped in a ConstantCallSite. Each private site
 * helper links its call site on first use through Linkage, caches the call site or the linkage
 * error in a fixed cell, and then invokes the target with invokeExact. The public setters chain
 * these helpers: one helper yields the CraftEntity, and the next acts on it.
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

import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class CraftEntity_MC_1_17_R1
extends XCraftEntity {
    public final CraftEntity craftEntity;

    public CraftEntity_MC_1_17_R1(Entity entity) {
        super(entity);
        // The same object given to the superclass, narrowed to CraftEntity; the cast throws
        // ClassCastException for any other Entity implementation.
        this.craftEntity = (CraftEntity)entity;
    }

    @Override
    public void setSilent(boolean silent) {
        // The inner helper obtains the CraftEntity from this wrapper through cell 2, and the outer
        // one applies the flag through cell 0.
        CraftEntity_MC_1_17_R1.silentSite(CraftEntity_MC_1_17_R1.silentEntitySite(this), silent);
    }

    @Override
    public void setInvisible(boolean invisible) {
        // Three linked steps run here: cell 5 yields the CraftEntity, cell 4 turns it into the
        // server-side entity, and cell 3 then applies the flag to that entity.
        net.minecraft.world.entity.Entity handle = CraftEntity_MC_1_17_R1.invisibleHandleSite(CraftEntity_MC_1_17_R1.invisibleEntitySite(this));
        CraftEntity_MC_1_17_R1.invisibleSite(handle, invisible);
    }

    @Override
    public void setVelocity(Vector vector) {
        // Same two-step pattern as setSilent, using cells 7 and 6.
        CraftEntity_MC_1_17_R1.velocitySite(CraftEntity_MC_1_17_R1.velocityEntitySite(this), vector);
    }

    /**
     * Slot 0 holds the separator that bootstrap splits specs on; slots 1 to 5 are copied into
     * memberSpecs.
     */
    private static String[] encodedStrings;
    /**
     * Small integers used for every index and size below, so this table must be filled before any
     * other static table.
     */
    private static int[] intConstants;
    /**
     * Indexed by call-site name; each entry joins the owner class name, the member name, a kind
     * marker, and either a descriptor or a type index.
     */
    private static String[] memberSpecs;
    /**
     * Field types that bootstrap reads by index for field specs.
     */
    private static Class[] classConstants;

    /**
     * Builds the key by hashing the key text and keeping the first intConstants[7] bytes, which is
     * 8. It then Base64-decodes the input and runs it through the cipher in the mode given by
     * intConstants[3].
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        }
        catch (Exception exception) {
            // Any failure is printed and leaves a null table entry instead of stopping class
            // initialization.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, then XORs each char with the key char at the same position modulo
     * the key length; for example, with a three-char key the fifth char uses key char 1 (4 % 3).
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at intConstants[0], which is zero, and advances with index, so both counters stay
        // equal.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];
        while (index < length) {
            char c = chars[index];
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * The resulting values are [0]=0, [1]=1, [2]=3, [3]=2, [4]=4, [5]=5, [6]=6, [7]=8.
     */
    private static void initIntConstants() {
        intConstants = new int[8];
        // The two operands reduce to 0x58 and its complement (0x58 ^ -1), so their AND is 0.
        CraftEntity_MC_1_17_R1.intConstants[0] = (0 ^ 0xF ^ (0x62 ^ 0x35)) & (0x89 ^ 0xA8 ^ (0x6C ^ 0x15) ^ -" ".length());
        CraftEntity_MC_1_17_R1.intConstants[1] = " ".length();
        CraftEntity_MC_1_17_R1.intConstants[2] = "   ".length();
        CraftEntity_MC_1_17_R1.intConstants[3] = "  ".length();
        CraftEntity_MC_1_17_R1.intConstants[4] = 0x2C ^ 0x28;
        // Addition binds tighter than XOR, so this is 145 ^ 148, which is 5.
        CraftEntity_MC_1_17_R1.intConstants[5] = 115 + 69 - 109 + 70 ^ 76 + 4 - 13 + 81;
        CraftEntity_MC_1_17_R1.intConstants[6] = 0xC7 ^ 0xC1;
        CraftEntity_MC_1_17_R1.intConstants[7] = 0x7B ^ 0x73;
    }

    private static void initStrings() {
        // Six slots, 0 through 5, each assigned once below, though not in slot order.
        encodedStrings = new String[intConstants[6]];
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[0]] = CraftEntity_MC_1_17_R1.decryptDes("", "");
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[1]] = CraftEntity_MC_1_17_R1.decodeXor("", "");
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[3]] = CraftEntity_MC_1_17_R1.decryptDes("", "");
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[2]] = CraftEntity_MC_1_17_R1.decryptDes("", "");
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[4]] = CraftEntity_MC_1_17_R1.decryptDes("", "");
        CraftEntity_MC_1_17_R1.encodedStrings[intConstants[5]] = CraftEntity_MC_1_17_R1.decryptDes("", "");
    }

    private static void initMemberSpecs() {
        // Five slots, so a call-site name must parse to 0 through 4. Spec 0 takes string 3, spec 1
        // string 5, spec 2 string 1, spec 3 string 2, and spec 4 string 4; string 0 is never
        // copied.
        memberSpecs = new String[intConstants[5]];
        CraftEntity_MC_1_17_R1.memberSpecs[intConstants[3]] = encodedStrings[intConstants[1]];
        CraftEntity_MC_1_17_R1.memberSpecs[intConstants[2]] = encodedStrings[intConstants[3]];
        CraftEntity_MC_1_17_R1.memberSpecs[intConstants[0]] = encodedStrings[intConstants[2]];
        CraftEntity_MC_1_17_R1.memberSpecs[intConstants[4]] = encodedStrings[intConstants[4]];
        CraftEntity_MC_1_17_R1.memberSpecs[intConstants[1]] = encodedStrings[intConstants[5]];
        // A single slot; index 0 holds CraftEntity, the only field type available to bootstrap.
        classConstants = new Class[intConstants[1]];
        CraftEntity_MC_1_17_R1.classConstants[intConstants[0]] = CraftEntity.class;
    }

    // Resolves a member handle from the member spec selected by the call-site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as a decimal index; a non-numeric name lands in the
            // catch below and yields null.
            String[] spec = memberSpecs[Integer.parseInt(name)].split(encodedStrings[intConstants[0]]);
            Class owner = Class.forName(spec[intConstants[0]]);
            // Only the length of the third part matters. Length 0 or 1 selects a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // anything longer a static setter.
            int kind = spec[intConstants[2]].length();
            MethodHandle methodHandle = null;
            if (kind <= intConstants[3]) {
                // For methods, the fourth part is a JVM descriptor string resolved with this
                // class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(spec[intConstants[3]], CraftEntity_MC_1_17_R1.class.getClassLoader());
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, spec[intConstants[1]], descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, spec[intConstants[1]], descriptor);
                }
            } else {
                // For fields, the fourth part is a decimal index into classConstants, whose only
                // slot is 0.
                Class fieldType = classConstants[Integer.parseInt(spec[intConstants[3]])];
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, spec[intConstants[1]], fieldType);
                }
                else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, spec[intConstants[1]], fieldType);
                }
                else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, spec[intConstants[1]], fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, spec[intConstants[1]], fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so the handle is never resolved again.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Lookup or parse failures are printed and return null, which Linkage.site then
            // rejects.
            exception.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: the later two steps index with intConstants, and initMemberSpecs copies
        // from encodedStrings.
        CraftEntity_MC_1_17_R1.initIntConstants();
        CraftEntity_MC_1_17_R1.initStrings();
        CraftEntity_MC_1_17_R1.initMemberSpecs();
    }

    // Each call site is linked once through the bootstrap method and cached in its cell.
    private static void silentSite(CraftEntity entity, boolean value) {
        // Cell 0 belongs only to this site; a null cell means it has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passing this class's own lookup gives bootstrap this class's access rights.
                // Linkage.site then checks that the target has the type void(CraftEntity,
                // boolean).
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityBooleanType()), null);
            } catch (LinkageError error) {
                // A failure is cached as well, so later calls rethrow the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument and return types here to match the target type
        // exactly, which is the shape built by entityBooleanType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(entity, value);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, is rethrown unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the static method of this class with bootstrapType's shape, caching it in cell 1 so
     * that every site shares one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CraftEntity_MC_1_17_R1.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to LinkageError so that they can be cached
                // and rethrown the same way as link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error on every call once linking has failed.
        return (MethodHandle) linked.get();
    }

    /**
     * The shape (Lookup, String, MethodType) returning CallSite, which matches bootstrap's
     * signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType entityBooleanType() {
        Class<?>[] parameters = {CraftEntity.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2, with type CraftEntity(CraftEntity_MC_1_17_R1).
     */
    private static CraftEntity silentEntitySite(CraftEntity_MC_1_17_R1 owner) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ownerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to CraftEntity makes the call's return type match the target's, as
            // invokeExact requires.
            return (CraftEntity) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2, 5 and 7; each of these sites is still linked and cached separately.
     */
    private static MethodType ownerType() {
        Class<?>[] parameters = {CraftEntity_MC_1_17_R1.class};
        return MethodType.methodType(CraftEntity.class, parameters);
    }

    /**
     * Cell 3; it takes the server-side entity produced by invisibleHandleSite.
     */
    private static void invisibleSite(net.minecraft.world.entity.Entity handle, boolean value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleBooleanType() {
        Class<?>[] parameters = {net.minecraft.world.entity.Entity.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4, turning a CraftEntity into the server-side entity type.
     */
    private static net.minecraft.world.entity.Entity invisibleHandleSite(CraftEntity entity) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The cast fixes the return type invokeExact matches against entityHandleType.
            return (net.minecraft.world.entity.Entity) ((CallSite) linked.get()).getTarget().invokeExact(entity);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType entityHandleType() {
        Class<?>[] parameters = {CraftEntity.class};
        return MethodType.methodType(net.minecraft.world.entity.Entity.class, parameters);
    }

    /**
     * Cell 5, with the same shape as silentEntitySite but its own link.
     */
    private static CraftEntity invisibleEntitySite(CraftEntity_MC_1_17_R1 owner) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ownerType()), null);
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

    /**
     * Cell 6; the Vector is handed to the target unchanged.
     */
    private static void velocitySite(CraftEntity entity, Vector vector) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityVectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(entity, vector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType entityVectorType() {
        Class<?>[] parameters = {CraftEntity.class, Vector.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 7, which supplies the CraftEntity for setVelocity.
     */
    private static CraftEntity velocityEntitySite(CraftEntity_MC_1_17_R1 owner) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ownerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (CraftEntity) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a linked value, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Eight cells, one for each site index 0 to 7; each cell is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only succeeds on an empty cell. When two threads link the same site at
            // once, the first stored result wins, and both threads return it.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every read instead of returning a value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments arrive as lookup, name and type, so arguments[2] is the MethodType the
         * caller expects.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // The target must have exactly the expected type; a mismatch raises
                    // WrongMethodTypeException.
                    if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                        return made;
                    }
                    throw new WrongMethodTypeException();
                }
                // A null result, or one that is not a CallSite, raises ClassCastException.
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Keeps a cause that is already a LinkageError. Otherwise it maps the exception by type,
         * defaulting to IncompatibleClassChangeError; for example, a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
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
            // Uses the original exception as the cause when it has none of its own.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the throwable is thrown as-is without wrapping. The
         * RuntimeException return type lets callers write throw pass(...) so that the compiler
         * treats the path as ended.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)((Object)thrown);
        }
    }
}
