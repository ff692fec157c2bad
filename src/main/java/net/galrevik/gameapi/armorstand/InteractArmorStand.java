/*
 * Keeps an interaction callback for one entity. Each instance pairs an Entity with a Consumer of
 * BukkitAPIPlayer and an async flag, registers itself in a shared list when built, and removes
 * itself in destroy; interact then runs or schedules the callback. Nearly every field read, list
 * operation and call goes through a private static helper that links a CallSite once through the
 * bootstrap method and invokes its target with invokeExact. Each helper stores its linked site, or
 * the LinkageError from linking it, in its own slot of Linkage.cells, and only the first stored
 * result per slot is kept. The static tables that feed bootstrap are built in a fixed order
 * (integers, then strings, then descriptors and field types) because each step indexes into the
 * one before.
 */
package net.galrevik.gameapi.armorstand;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Entity;

public class InteractArmorStand {

    public final Entity entity;
    public final Consumer<BukkitAPIPlayer> consumer;
    public final boolean async;

    /**
     * Created as an empty ArrayList in the static block, after the three constant tables are
     * built.
     */
    public static final List<InteractArmorStand> active;

    /**
     * Encoded member descriptors, indexed by the numeric call site name that bootstrap parses;
     * initBootstrapArgs fills it from stringConstants.
     */
    private static String[] bootstrapArgs;
    /**
     * Small integer table built first; most array sizes, indexes and comparison thresholds in this
     * class read from it, so it must exist before any other static step runs.
     */
    private static int[] intConstants;
    /**
     * Decoded strings; the slot at intConstants[0] holds the separator that bootstrap splits
     * descriptors on.
     */
    private static String[] stringConstants;
    /**
     * Field types that bootstrap selects through a numeric index inside a descriptor;
     * initBootstrapArgs sets the index-to-class mapping.
     */
    private static Class[] classConstants;

    static {
        // Order matters: initStringConstants sizes and indexes its array with intConstants, and
        // initBootstrapArgs copies from stringConstants, so swapping any two calls would
        // dereference a null array.
        initIntConstants();
        initStringConstants();
        initBootstrapArgs();
        active = new ArrayList<>();
    }

    // Resolves a method or field handle from the encoded descriptor selected by the call site name
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any exception here is printed and turned into a null return, so the checked exceptions
        // declared above never escape. Linkage.site then rejects the null as not being a CallSite,
        // and the caller sees a BootstrapMethodError.
        try {
            // The call site name must parse as an integer index into bootstrapArgs; the chosen
            // entry splits into class name, member name, a kind marker and a type part.
            String[] bootstrapData = bootstrapArgs[Integer.parseInt(name)].split(stringConstants[intConstants[0]]);
            // The single-argument Class.forName loads the owner class through this class's
            // defining loader.
            Class<?> clazz = Class.forName(bootstrapData[intConstants[0]]);
            String memberName = bootstrapData[intConstants[1]];
            MethodHandle handle = null;
            // Only the marker's length matters, not its characters: a length of at most
            // intConstants[3] (two) selects a method, and anything longer selects a field.
            int kind = bootstrapData[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // The type part is a JVM method descriptor resolved against this class's loader;
                // for example "(Ljava/lang/Object;)Z" gives (Object)boolean.
                MethodType descriptor = MethodType.fromMethodDescriptorString(bootstrapData[intConstants[3]], InteractArmorStand.class.getClassLoader());
                // A length of exactly two gives a virtual lookup, whose handle takes the receiver
                // as its first argument; a shorter marker gives a static lookup.
                if (kind == intConstants[3]) {
                    handle = lookup.findVirtual(clazz, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(clazz, memberName, descriptor);
                }
            } else {
                // For fields, the type part is a decimal index into classConstants; for example
                // "1" selects Consumer.class.
                Class<?> fieldType = classConstants[Integer.parseInt(bootstrapData[intConstants[3]])];
                // A length of three gives an instance getter. Lengths intConstants[4] and
                // intConstants[5] give a static getter and an instance setter, and any other
                // longer length falls through to a static setter.
                if (kind == intConstants[2]) {
                    handle = lookup.findGetter(clazz, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(clazz, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(clazz, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(clazz, memberName, fieldType);
                }
            }

            // A ConstantCallSite fixes the handle permanently, so a linked helper keeps calling
            // the same member.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStringConstants() {
        // Sized by intConstants[12]; the slots are written out of index order, and this method
        // must run after initIntConstants.
        stringConstants = new String[intConstants[12]];
        // Three decoders are mixed. The two cipher-based ones catch their own failures and leave
        // null in the slot, while decodeXor lets exceptions propagate out of the static
        // initializer.
        stringConstants[intConstants[0]] = decodeXor("", "");
        stringConstants[intConstants[1]] = decryptDesWithKey("", "");
        stringConstants[intConstants[3]] = decryptCipher("", "");
        stringConstants[intConstants[2]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decryptCipher("", "");
        stringConstants[intConstants[5]] = decryptCipher("", "");
        stringConstants[intConstants[9]] = decryptDesWithKey("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
        stringConstants[intConstants[8]] = decryptDesWithKey("", "");
        stringConstants[intConstants[11]] = decryptCipher("", "");
        stringConstants[intConstants[7]] = decryptDesWithKey("", "");
        stringConstants[intConstants[6]] = decodeXor("", "");
        return;
    }

    private static void initIntConstants() {
        // Thirteen entries. Some are written as string lengths: "   ".length() gives 3 and "
        // ".length() gives 2. The rest are constant expressions that later tables use as indexes
        // and sizes.
        intConstants = new int[13];
        intConstants[0] = (0x57 ^ 0x34) & ~(0xB3 ^ 0xD0);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x71 ^ 0x75;
        intConstants[5] = 0x1d ^ 0x18;
        intConstants[6] = 109 + 107 - 124 + 75 ^ 32 + 106 - 8 + 42;
        intConstants[7] = 0xac ^ 0xc4 ^ (0x28 ^ 0x4a);
        intConstants[8] = 0x60 ^ 0x68;
        intConstants[9] = 0xce ^ 0x9f ^ (0x13 ^ 0x44);
        intConstants[10] = 149 + 150 - 293 + 160 ^ 0 + 14 - -7 + 140;
        intConstants[11] = 96 + 118 - 107 + 76 ^ 169 + 158 - 154 + 17;
        intConstants[12] = 0x61 ^ 0x6d;
        return;
    }

    private static void initBootstrapArgs() {
        // Sized by intConstants[6]. Bootstrap index N reads whichever stringConstants slot is
        // copied into position N, so this permutation, not the order of stringConstants, maps call
        // site names to decoded strings.
        bootstrapArgs = new String[intConstants[6]];
        bootstrapArgs[intConstants[0]] = stringConstants[intConstants[1]];
        bootstrapArgs[intConstants[3]] = stringConstants[intConstants[3]];
        bootstrapArgs[intConstants[7]] = stringConstants[intConstants[2]];
        bootstrapArgs[intConstants[5]] = stringConstants[intConstants[4]];
        bootstrapArgs[intConstants[8]] = stringConstants[intConstants[5]];
        bootstrapArgs[intConstants[1]] = stringConstants[intConstants[9]];
        bootstrapArgs[intConstants[4]] = stringConstants[intConstants[10]];
        bootstrapArgs[intConstants[11]] = stringConstants[intConstants[8]];
        bootstrapArgs[intConstants[10]] = stringConstants[intConstants[11]];
        bootstrapArgs[intConstants[9]] = stringConstants[intConstants[7]];
        bootstrapArgs[intConstants[2]] = stringConstants[intConstants[6]];
        // Field-type table for bootstrap's field lookups: index 1 is Consumer, 2 is boolean, 3 is
        // List, and Entity sits in the intConstants[0] slot.
        classConstants = new Class[intConstants[4]];
        classConstants[intConstants[2]] = List.class;
        classConstants[intConstants[1]] = Consumer.class;
        classConstants[intConstants[0]] = Entity.class;
        classConstants[intConstants[3]] = Boolean.TYPE;
    }

    /**
     * Delegates with an async flag computed from intConstants[0] rather than a literal; the
     * three-argument constructor performs the registration.
     */
    public InteractArmorStand(Entity entity, Consumer<BukkitAPIPlayer> consumer) {
        this(entity, consumer, intConstants[0] != 0);
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so the key repeats. With key "ab", the first three
     * characters are XORed with 'a', 'b' and 'a'.
     */
    private static String decodeXor(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key index starts from intConstants[0] and advances in step with i.
        int keyIndex = intConstants[0];
        final char[] chars = decoded.toCharArray();
        for (int length = chars.length, i = intConstants[0]; i < length; ++i) {
            final int c = chars[i];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    /**
     * Goes through a linked call site of type ()List in slot 0 rather than reading a field
     * directly.
     */
    public static List<InteractArmorStand> getActive() {
        return getActiveList();
    }

    /**
     * Resolved through slot 2 with type (InteractArmorStand)Consumer; the instance is passed
     * explicitly as the handle's first argument.
     */
    public Consumer<BukkitAPIPlayer> getConsumer() {
        return consumerOf(this);
    }

    /**
     * Slot 3, with type (InteractArmorStand)boolean.
     */
    public boolean isAsync() {
        return isAsyncOf(this);
    }

    /**
     * Hashes the key string and cuts or zero-pads the digest to intConstants[8] bytes with
     * Arrays.copyOf to form the key, then Base64-decodes the input and decrypts it. Any failure
     * prints a stack trace and yields null.
     */
    private static String decryptDesWithKey(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDesWithKey, except the full digest is used as key material; failures
     * also yield null.
     */
    private static String decryptCipher(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Also decrypt mode, since intConstants[3] is 2.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Registration through the linked list-add helper comes last, after all three final fields are
     * assigned; the boolean the add returns is discarded.
     */
    public InteractArmorStand(final Entity entity, final Consumer<BukkitAPIPlayer> consumer, final boolean async) {
        this.entity = entity;
        this.consumer = consumer;
        this.async = async;
        addActive(listActive(), this);
        return;
    }

    // Runs the consumer directly or hands it to the core, depending on the async flag
    public void interact(final BukkitAPIPlayer apiPlayer) {
        // In Java, && binds tighter than ||, so this reads (A and not B) or (not C and D). A and C
        // come from per-instance boolean sites in slots 6 and 9, and B and D from core-level
        // boolean sites in slots 7 and 10, applied to cores from slots 8 and 11. Short-circuiting
        // means that if A is false, slot 8's core is never fetched. When the whole test holds, the
        // consumer is applied immediately through slot 12.
        if (checkAsync(this) && !coreCondition(currentCore()) || !checkAsyncSecond(this) && coreConditionAlt(currentCoreAlt3())) {
            acceptConsumer(consumerOfOther(this), apiPlayer);
        } else if (checkAsyncFlag(this)) {
            // The lambda captures this and apiPlayer and looks up the consumer only when the
            // Runnable runs, not at dispatch time.
            runOnCore(currentCoreAlt(), () -> acceptConsumerAlt(consumerOfAlt(this), apiPlayer));
        } else {
            // Same shape through slots 19 to 22, so the two branches link independently even
            // though they share call types.
            runOnCoreAlt(currentCoreAlt2(), () -> acceptConsumerAlt2(consumerOfAlt2(this), apiPlayer));
        }
        return;
    }

    /**
     * Slot 23, with type (InteractArmorStand)Entity.
     */
    public Entity getEntity() {
        return entityOf(this);
    }

    /**
     * Calls a (List, Object)boolean site in slot 24 on the list obtained from slot 25; the boolean
     * result is ignored.
     */
    public void destroy() {
        removeActive(listActiveAlt(), this);
        return;
    }

    /**
     * Template followed by every helper below: read the slot, link on first use through
     * bootstrapHandle and Linkage.site, store the CallSite or the LinkageError with keep, then
     * invokeExact the target.
     */
    private static List getActiveList() {
        Linkage linkage;
        // A null slot means the site was never linked. A slot holding an error makes get() rethrow
        // it on every later call without linking again.
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                // The arguments match an invokedynamic bootstrap call: a Lookup on this class, the
                // call site name and the exact MethodType the target must have.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(0, null, keep);
            }
        }
        try {
            // invokeExact needs the call's static type to match the handle exactly; the (List)
            // cast and the empty argument list give ()List, which Linkage.site already checked
            // against the target.
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows any Throwable unchanged, including checked ones; its RuntimeException
            // return type lets the call be written as a throw statement.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle to the static bootstrap method itself; every other helper calls
     * this before linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage bootstrapCell;
        if ((bootstrapCell = Linkage.cells.get(1)) == null) {
            try {
                // Looked up by the (Lookup, String, MethodType)CallSite signature from
                // bootstrapType.
                bootstrapCell = Linkage.keep(1, MethodHandles.lookup().findStatic(InteractArmorStand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures become the matching LinkageError via failure. When get()
                // rethrows it, the calling helper's LinkageError catch caches it in that helper's
                // own slot as well.
                bootstrapCell = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError keep) {
                bootstrapCell = Linkage.keep(1, null, keep);
            }
        }
        return (MethodHandle) bootstrapCell.get();
    }

    private static MethodType bootstrapType() {
        // Length intConstants[2], which is 3. The Lookup, name and type parameters go to positions
        // intConstants[0], intConstants[1] and intConstants[3] (which is 2).
        final Class<?>[] array = new Class[intConstants[2]];
        array[intConstants[0]] = MethodHandles.Lookup.class;
        array[intConstants[1]] = String.class;
        array[intConstants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType listType() {
        return MethodType.methodType(List.class, new Class[intConstants[0]]);
    }

    private static Consumer consumerOf(final InteractArmorStand interactArmorStand) {
        Linkage consumerCell;
        if ((consumerCell = Linkage.cells.get(2)) == null) {
            try {
                consumerCell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType()), null);
            } catch (LinkageError keep2) {
                consumerCell = Linkage.keep(2, null, keep2);
            }
        }
        try {
            return (Consumer) ((CallSite) consumerCell.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * One parameter, the instance, returning Consumer; shared by slots 2, 13, 18 and 22.
     */
    private static MethodType consumerType() {
        final Class<?>[] array = new Class[intConstants[1]];
        array[intConstants[0]] = InteractArmorStand.class;
        return MethodType.methodType(Consumer.class, array);
    }

    private static boolean isAsyncOf(final InteractArmorStand interactArmorStand) {
        Linkage booleanCell;
        if ((booleanCell = Linkage.cells.get(3)) == null) {
            try {
                booleanCell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError keep3) {
                booleanCell = Linkage.keep(3, null, keep3);
            }
        }
        try {
            return (boolean) ((CallSite) booleanCell.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (InteractArmorStand)boolean, shared by slots 3, 6, 9 and 14.
     */
    private static MethodType booleanType() {
        final Class<?>[] array = new Class[intConstants[1]];
        array[intConstants[0]] = InteractArmorStand.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 4; used only by the constructor to register a new instance.
     */
    private static boolean addActive(final List list, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(4, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (List, Object)boolean; removeActive uses the same type in slot 24.
     */
    private static MethodType addType() {
        final Class<?>[] array = new Class[intConstants[3]];
        array[intConstants[0]] = List.class;
        array[intConstants[1]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 5: the same ()List type as slots 0 and 25, but linked separately.
     */
    private static List listActive() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(5, null, keep);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 6: the first per-instance condition tested in interact.
     */
    private static boolean checkAsync(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(6, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 7; receives the core returned by currentCore.
     */
    private static boolean coreCondition(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreBooleanType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(7, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (CloudBasedCore)boolean, shared by slots 7 and 10.
     */
    private static MethodType coreBooleanType() {
        final Class<?>[] array = new Class[intConstants[1]];
        array[intConstants[0]] = CloudBasedCore.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 8; a no-argument site returning a CloudBasedCore.
     */
    private static CloudBasedCore currentCore() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(8, null, keep);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[intConstants[0]]);
    }

    /**
     * Slot 9: the per-instance condition in the second half of interact's test.
     */
    private static boolean checkAsyncSecond(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(9, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 10; receives the core from slot 11.
     */
    private static boolean coreConditionAlt(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreBooleanType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(10, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 11; another ()CloudBasedCore site, linked apart from slots 8, 16 and 20.
     */
    private static CloudBasedCore currentCoreAlt3() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(11, null, keep);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12; the void return type means invokeExact is called as a statement with no cast.
     */
    private static void acceptConsumer(final Consumer consumer, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(12, null, keep);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(consumer, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Consumer, Object)void. The player is typed as Object so that one shape serves slots 12, 17
     * and 21.
     */
    private static MethodType acceptType() {
        final Class<?>[] array = new Class[intConstants[3]];
        array[intConstants[0]] = Consumer.class;
        array[intConstants[1]] = Object.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 13; supplies the consumer for interact's immediate branch.
     */
    private static Consumer consumerOfOther(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(13, null, keep);
            }
        }
        try {
            return (Consumer) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 14; chooses between the two hand-off branches in interact.
     */
    private static boolean checkAsyncFlag(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(14)) == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(14, null, keep);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 15; passes the core and the Runnable built in interact.
     */
    private static void runOnCore(final CloudBasedCore cloudBasedCore, final Runnable runnable) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(15)) == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError keep) {
                linkage = Linkage.keep(15, null, keep);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (CloudBasedCore, Runnable)void, shared by slots 15 and 19.
     */
    private static MethodType runType() {
        final Class<?>[] array = new Class[intConstants[3]];
        array[intConstants[0]] = CloudBasedCore.class;
        array[intConstants[1]] = Runnable.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 16; supplies the core for the first hand-off branch.
     */
    private static CloudBasedCore currentCoreAlt() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(16)) == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 17; called inside the Runnable from interact, so it may first link on whatever thread
     * runs that Runnable, with keep resolving any race.
     */
    private static void acceptConsumerAlt(final Consumer consumer, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(17)) == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType()), null);
            } catch (LinkageError keep17) {
                linkage = Linkage.keep(17, null, keep17);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(consumer, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 18; looked up inside the first hand-off Runnable.
     */
    private static Consumer consumerOfAlt(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(18)) == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType()), null);
            } catch (LinkageError keep18) {
                linkage = Linkage.keep(18, null, keep18);
            }
        }
        try {
            return (Consumer) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 19; the second hand-off.
     */
    private static void runOnCoreAlt(final CloudBasedCore cloudBasedCore, final Runnable runnable) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(19)) == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError keep19) {
                linkage = Linkage.keep(19, null, keep19);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 20; supplies the core for the second hand-off.
     */
    private static CloudBasedCore currentCoreAlt2() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(20)) == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError keep20) {
                linkage = Linkage.keep(20, null, keep20);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 21; applies the consumer inside the second Runnable.
     */
    private static void acceptConsumerAlt2(final Consumer consumer, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(21)) == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType()), null);
            } catch (LinkageError keep21) {
                linkage = Linkage.keep(21, null, keep21);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(consumer, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 22; looked up inside the second Runnable.
     */
    private static Consumer consumerOfAlt2(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(22)) == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType()), null);
            } catch (LinkageError keep22) {
                linkage = Linkage.keep(22, null, keep22);
            }
        }
        try {
            return (Consumer) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 23; backs getEntity.
     */
    private static Entity entityOf(final InteractArmorStand interactArmorStand) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(23)) == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityType()), null);
            } catch (LinkageError keep23) {
                linkage = Linkage.keep(23, null, keep23);
            }
        }
        try {
            return (Entity) ((CallSite) linkage.get()).getTarget().invokeExact(interactArmorStand);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (InteractArmorStand)Entity, used only by slot 23.
     */
    private static MethodType entityType() {
        final Class<?>[] array = new Class[intConstants[1]];
        array[intConstants[0]] = InteractArmorStand.class;
        return MethodType.methodType(Entity.class, array);
    }

    /**
     * Slot 24; same (List, Object)boolean type as addActive, linked separately.
     */
    private static boolean removeActive(final List list, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(24)) == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError keep24) {
                linkage = Linkage.keep(24, null, keep24);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 25, the last index in cells; supplies the list that destroy removes from.
     */
    private static List listActiveAlt() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(25)) == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (final LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds, for one slot, either a linked value or the LinkageError from linking it. The static
     * cells array has one entry per helper plus the bootstrap handle.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet stores only while the slot is still null. When two threads link the
            // same slot, the first stored result wins, and the re-read makes both threads use that
            // same result.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again on each use, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Requires a handle with at least two parameters, the first a Lookup, or throws
         * BootstrapMethodError. It invokes the handle with the arguments and passes the result
         * through an identity handle for the class in array[2], which casts it to that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // If the result is not an instance of that class, invoke's conversion throws
                // ClassCastException, which the catch below wraps in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // Calls the bootstrap handle with (lookup, name, type); array[2] is the requested
                // MethodType.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A null from bootstrap also fails this test, giving a ClassCastException that is
                // wrapped below.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type exactly, which keeps the
                // helpers' invokeExact calls valid. For example, an (Object)boolean handle for a
                // requested (InteractArmorStand)boolean fails here with WrongMethodTypeException.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the exception's cause is already a LinkageError, it is returned as is. Otherwise
         * IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError to match the exception. A NoSuchMethodException
         * with no cause yields a NoSuchMethodError with the same message, whose cause is that
         * exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            // The exception's own cause becomes the new error's cause when present, otherwise the
            // exception itself.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        /**
         * Erasure leaves no runtime cast to T, so any Throwable, checked or not, is thrown without
         * being declared.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // Twenty-six slots, 0 through 25: one per helper, with slot 1 for the bootstrap
            // handle.
            cells = new AtomicReferenceArray<Linkage>(26);
        }
    }
}
