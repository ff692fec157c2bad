/*
 * Wraps a packet container for an entity-equipment packet and offers getters and setters for an
 * entity id, a slot number and an item. None of these touch the container directly. Each access
 * chains private static helpers, and each helper lazily links a call site in its own slot of
 * Linkage.cells through the bootstrap method, then runs the linked target with invokeExact. The
 * static initializer must fill constants, then encodedStrings, then memberNames and memberTypes
 * before it resolves TYPE, because each step indexes the tables built by the one before. A link
 * failure is cached per cell, so every later call through that cell rethrows the same error.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Sent to display an item on an entity's body (such a sword).
 */
public class WrapperPlayServerEntityEquipment
        extends AbstractPacket
{
    /**
     * Packet type resolved once in the static initializer through cell 0, and only after all
     * lookup tables are filled.
     */
    public static final PacketType TYPE;
    /**
     * Small integers used in place of literal indices and lengths; initConstants fills all 17
     * slots, and index 2 holds 3 while index 3 holds 2, an order that bootstrap's kind checks
     * depend on.
     */
    private static int[] constants;
    /**
     * Sixteen decoded strings: slot 0 is the separator that bootstrap splits descriptors on, and
     * slots 1 to 15 are copied into memberNames.
     */
    private static String[] encodedStrings;
    /**
     * Fifteen member descriptors, indexed by the number bootstrap parses from the site name; each
     * splits into owner class, member name, a type part and a kind marker.
     */
    private static String[] memberNames;
    /**
     * Field types chosen by the index written in a field descriptor: index 0 is PacketType and
     * index 1 is PacketContainer.
     */
    private static Class[] memberTypes;

    /**
     * Constructs a new strongly typed wrapper for EntityEquipment.
     */
    public WrapperPlayServerEntityEquipment()
    {
        // The new container's type comes from cell 20 and the type handed to the superclass from
        // cell 21. After super() returns, the container is fetched back through cell 24 and turned
        // into a modifier through cell 23, and that modifier is passed to the cell 22 call, whose
        // result is discarded.
        super(new PacketContainer(resolveNewType()), resolveDefaultType());
        initModifier(getDefaultModifier(getDefaultHandle(this)));
    }

    /**
     * Initializes the packet using the given immutable packet.
     *
     * @param packet - the permanent packet to read from.
     */
    public WrapperPlayServerEntityEquipment(PacketContainer packet)
    {
        // Wraps an existing container without creating one; the expected type passed up comes from
        // cell 15, and unlike the no-argument constructor no modifier call runs afterwards.
        super(packet, resolveSuperType());
    }

    // Resolves the member descriptor stored for the given site index into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName,
            final MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException
    {
        try
        {
            // The site name must be a decimal index into memberNames, or parseInt throws and the
            // catch below returns null. The descriptor is split on encodedStrings[0], which
            // String.split reads as a regular expression, giving part 0 the owner class, part 1
            // the member name, part 2 the type part and part 3 the kind marker.
            final String[] split = WrapperPlayServerEntityEquipment
                    .memberNames[Integer.parseInt(
                    siteName)].split(
                    WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[0]]);
            // Class.forName loads and initializes the owner by its binary name; an unknown name
            // throws ClassNotFoundException and ends in the catch below.
            final Class<?> owner = Class.forName(
                    split[WrapperPlayServerEntityEquipment.constants[0]]);
            final String memberName = split[WrapperPlayServerEntityEquipment.constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters, not its content: 0 or 1 picks a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // any longer marker a static setter.
            final int length = split[WrapperPlayServerEntityEquipment.constants[2]].length();
            if (length <= WrapperPlayServerEntityEquipment.constants[3])
            {
                // For methods, part 2 is a JVM method descriptor such as (I)Ljava/lang/Integer;,
                // parsed against this class's loader so that the classes it names are resolved
                // there.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(
                        split[WrapperPlayServerEntityEquipment.constants[3]],
                        WrapperPlayServerEntityEquipment.class.getClassLoader());
                if (length == WrapperPlayServerEntityEquipment.constants[3])
                {
                    // Marker length exactly 2: virtual lookup, so the handle takes the receiver as
                    // an extra leading parameter and the site type must include it.
                    methodHandle = lookup.findVirtual(owner, memberName, fromMethodDescriptorString);
                }
                else
                {
                    // Marker length 0 or 1: static lookup with the same descriptor, so the site
                    // type equals the descriptor itself.
                    methodHandle = lookup.findStatic(owner, memberName, fromMethodDescriptorString);
                }
            }
            else
            {
                // For fields, part 2 is a decimal index into memberTypes instead of a descriptor,
                // so "0" selects PacketType and "1" PacketContainer. Any other number throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a null return.
                final Class fieldType = WrapperPlayServerEntityEquipment.memberTypes[Integer.parseInt(
                        split[WrapperPlayServerEntityEquipment.constants[3]])];
                if (length == WrapperPlayServerEntityEquipment.constants[2])
                {
                    // Marker length 3: instance getter, whose handle takes the owner instance and
                    // returns the field value.
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (length == WrapperPlayServerEntityEquipment.constants[4])
                {
                    // Marker length 4: static getter, which takes no arguments and returns the
                    // field value.
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (length == WrapperPlayServerEntityEquipment.constants[5])
                {
                    // Marker length 5: instance setter, which takes the owner and the new value
                    // and returns void.
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                }
                else
                {
                    // Any marker longer than 5: static setter, which takes only the new value.
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes target, which matches the caching in Linkage: each
            // cell is linked once and never relinked.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex)
        {
            // On any lookup or parse failure the stack trace is printed and null is returned;
            // Linkage.link then rejects the null as not a CallSite and raises a
            // BootstrapMethodError, which the calling helper stores in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Must run first, because every other initializer and bootstrap read these values. Indices 0
     * to 16 receive 0, 1, 3, 2, 4, 5, 15, 12, 14, 6, 7, 10, 8, 11, 9, 13 and 16. For example
     * constants[6] (15) sizes memberNames and constants[16] (16) sizes encodedStrings.
     */
    private static void initConstants()
    {
        (WrapperPlayServerEntityEquipment.constants =
                new int[17])[0] = 0;
        // A one-space string gives 1. The next two lines give 3 for three spaces and 2 for two
        // spaces, which is why constants[2] is 3 and constants[3] is 2.
        WrapperPlayServerEntityEquipment.constants[1] = " ".length();
        WrapperPlayServerEntityEquipment.constants[2] = "   ".length();
        WrapperPlayServerEntityEquipment.constants[3] = "  ".length();
        WrapperPlayServerEntityEquipment.constants[4] = 4;
        WrapperPlayServerEntityEquipment.constants[5] = 5;
        WrapperPlayServerEntityEquipment.constants[6] = 15;
        WrapperPlayServerEntityEquipment.constants[7] = 12;
        WrapperPlayServerEntityEquipment.constants[8] = 14;
        WrapperPlayServerEntityEquipment.constants[9] = 6;
        WrapperPlayServerEntityEquipment.constants[10] = 7;
        WrapperPlayServerEntityEquipment.constants[11] = 10;
        WrapperPlayServerEntityEquipment.constants[12] = 8;
        WrapperPlayServerEntityEquipment.constants[13] = 11;
        WrapperPlayServerEntityEquipment.constants[14] = 9;
        WrapperPlayServerEntityEquipment.constants[15] = 13;
        WrapperPlayServerEntityEquipment.constants[16] = 16;
    }

    /**
     * Creates a 16-slot array and fills each index from 0 to 15 exactly once, in shuffled order,
     * using one of three decoders per slot. A failing decryptDes or decryptDesEmpty call stores
     * null in its slot, while a failing decodeXor throws out of the static initializer.
     */
    private static void initEncodedStrings()
    {
        (WrapperPlayServerEntityEquipment.encodedStrings =
                new String[WrapperPlayServerEntityEquipment.constants[16]])[WrapperPlayServerEntityEquipment.constants[0]] =
                decryptDes("",
                        "");
        // Slot 1, which initMemberNames later copies into memberNames[2].
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[1]] = decryptDesEmpty(
                "",
                "");
        // constants[3] is 2, so this fills slot 2, which is later copied into memberNames[12].
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[3]] = decodeXor("",
                "");
        // constants[2] is 3, so this fills slot 3, which is later copied into memberNames[4].
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[2]] = decryptDesEmpty(
                "",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[4]] = decryptDes("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[5]] = decodeXor("",
                "");
        // constants[9] is 6, so slot 6 is set here and later copied into memberNames[5].
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[9]] = decryptDesEmpty(
                "",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[10]] = decryptDes("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[12]] = decryptDes("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[14]] = decryptDes("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[11]] = decodeXor("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[13]] = decryptDes("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[7]] = decodeXor("",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[15]] = decryptDesEmpty(
                "",
                "");
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[8]] = decryptDes("",
                "");
        // constants[6] is 15, so this fills the last slot, later copied into memberNames[13].
        WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[6]] = decryptDes("",
                "");
    }

    /**
     * Copies encodedStrings 1 to 15 into a 15-slot array, each into a distinct index from 0 to 14,
     * so every slot is set. encodedStrings[0] is not copied because bootstrap uses it as the
     * separator. For example memberNames[0] receives encodedStrings[14] because constants[8] is
     * 14.
     */
    private static void initMemberNames()
    {
        (WrapperPlayServerEntityEquipment.memberNames = new String[WrapperPlayServerEntityEquipment.constants[6]])[WrapperPlayServerEntityEquipment.constants[3]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[1]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[7]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[3]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[4]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[2]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[8]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[4]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[2]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[5]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[5]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[9]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[10]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[10]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[11]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[12]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[13]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[14]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[9]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[11]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[1]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[13]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[12]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[7]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[14]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[15]];
        // constants[0] is 0 and constants[8] is 14, so descriptor 0, the one a site named "0"
        // would use, is taken from encodedStrings[14].
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[0]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[8]];
        WrapperPlayServerEntityEquipment.memberNames[WrapperPlayServerEntityEquipment.constants[15]] =
                WrapperPlayServerEntityEquipment.encodedStrings[WrapperPlayServerEntityEquipment.constants[6]];
        (WrapperPlayServerEntityEquipment.memberTypes = new Class[WrapperPlayServerEntityEquipment.constants[3]])[WrapperPlayServerEntityEquipment.constants[1]] =
                PacketContainer.class;
        // memberTypes has two slots because constants[3] is 2; slot 1 was set to PacketContainer
        // in the statement above, and this sets slot 0.
        WrapperPlayServerEntityEquipment.memberTypes[WrapperPlayServerEntityEquipment.constants[0]] = PacketType.class;
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, and XORs each char with the key
     * char at the same position modulo the key length, so the key repeats. With a three-char key,
     * the fourth char uses key char 0 again. XOR is its own inverse, so the same routine both
     * encodes and decodes. Bad Base64 throws IllegalArgumentException out of this method.
     */
    private static String decodeXor(final String encoded, final String key)
    {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = WrapperPlayServerEntityEquipment.constants[0];
        for (final char c : decoded.toCharArray())
        {
            // The XOR works on UTF-16 chars, not bytes, so the result can hold any char value, not
            // only ASCII.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key with the digest named here and keeps the first constants[12] = 8 bytes as a
     * DES key, padding with zeros if the digest is shorter. It then Base64-decodes and decrypts
     * the payload and reads the plaintext as UTF-8. Mode constants[3] is 2, the value of
     * Cipher.DECRYPT_MODE. Any failure, such as bad Base64, an unknown digest or bad padding, is
     * printed and yields null.
     */
    private static String decryptDes(final String encoded, final String key)
    {
        try
        {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                            WrapperPlayServerEntityEquipment.constants[12]),
                    "DES");
            // The cipher is requested by algorithm name only, so the provider's default mode and
            // padding for DES apply.
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(WrapperPlayServerEntityEquipment.constants[3], secretKeySpec);
            return new String(
                    instance.doFinal(
                            Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same flow as decryptDes, but the whole digest becomes the key without being cut
     * to a fixed length, and the algorithm names for digest, key and cipher are the literals on
     * these lines. If the digest length does not suit the named cipher, init throws and the method
     * prints the error and returns null.
     */
    private static String decryptDesEmpty(final String encoded, final String key)
    {
        try
        {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(
                            "")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(WrapperPlayServerEntityEquipment.constants[3], secretKeySpec);
            return new String(
                    instance.doFinal(
                            Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 links a no-argument call site returning PacketType on first use and then runs it; the
     * static initializer calls it to set TYPE.
     */
    private static PacketType resolveTypeField()
    {
        // A null cell means nothing has been linked yet; once a result or failure is stored, the
        // link step is skipped on every later call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(0,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                packetTypeSignature()), null);
            } catch (LinkageError err)
            {
                // The failure is stored so that every later call rethrows this same error from
                // get() instead of linking again.
                linked = Linkage.store(0, null, err);
            }
        }
        try
        {
            // The PacketType cast and the empty argument list give this call the exact type
            // ()PacketType, which must equal the target's type or invokeExact throws
            // WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex)
        {
            // pass rethrows the throwable unchanged, whether checked or not; the throw keyword is
            // there only because the compiler needs the method to end on each path.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 1 holds a plain MethodHandle rather than a call site: a static method of this class
     * with the (Lookup, String, MethodType)CallSite shape, which every other cell uses to link. A
     * missing or inaccessible method is turned by Linkage.failure into the matching LinkageError
     * and cached.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(
                        WrapperPlayServerEntityEquipment.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e)
            {
                linked = Linkage.store(1, null, Linkage.failure(e));
            } catch (LinkageError err)
            {
                linked = Linkage.store(1, null, err);
            }
        }
        // get() throws the cached error if the lookup failed, so every helper that links through
        // this handle fails with that same error.
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape, taking a lookup, a site name and a site type and returning a
     * CallSite; the bootstrap method above has exactly these parameters.
     */
    private static MethodType bootstrapType()
    {
        final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class,
                MethodType.class};
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    /**
     * ()PacketType, used by cells 0, 15, 20 and 21.
     */
    private static MethodType packetTypeSignature()
    {
        final Class<?>[] parameterArray = {};
        return MethodType.methodType(PacketType.class, parameterArray);
    }

    /**
     * Cell 2 runs a (StructureModifier, int)Object target; getItem passes index 0 and casts the
     * result to ItemStack.
     */
    private static Object readItem(StructureModifier structureModifier, int n)
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(2,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                readSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(2, null, err);
            }
        }
        try
        {
            // The declared parameter types StructureModifier and int and the Object result make
            // the call type equal readSignature, as invokeExact requires.
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (StructureModifier, int)Object, used for indexed reads by cells 2, 9, 17 and 26.
     */
    private static MethodType readSignature()
    {
        final Class<?>[] parameterArray = {StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameterArray);
    }

    /**
     * Cell 3 maps a container to a StructureModifier; getItem passes the result straight to
     * readItem.
     */
    private static StructureModifier getModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(3,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(3, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (PacketContainer)StructureModifier, used by seven cells: 3, 6, 13, 18, 23, 27 and 30.
     */
    private static MethodType modifierSignature()
    {
        final Class<?>[] parameterArray = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameterArray);
    }

    /**
     * Cell 4 takes the wrapper and returns a PacketContainer; it is the first call in getItem's
     * chain.
     */
    private static PacketContainer getHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(4,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(4, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (WrapperPlayServerEntityEquipment)PacketContainer, used by eight cells: 4, 7, 11, 14, 19,
     * 24, 28 and 31.
     */
    private static MethodType containerSignature()
    {
        final Class<?>[] parameterArray = {WrapperPlayServerEntityEquipment.class};
        return MethodType.methodType(PacketContainer.class, parameterArray);
    }

    /**
     * Cell 5 runs a (StructureModifier, int, Object)StructureModifier target; setSlot passes index
     * 1 and a boxed Integer and ignores the returned modifier.
     */
    private static StructureModifier writeSlot(StructureModifier structureModifier, int n,
            Object o)
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(5,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                writeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(5, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Used by cells 5, 12 and 29. The value is typed Object, so one shape serves both the item
     * write and the integer writes.
     */
    private static MethodType writeSignature()
    {
        final Class<?>[] parameterArray = {StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameterArray);
    }

    /**
     * Cell 6 supplies the modifier that setSlot writes through.
     */
    private static StructureModifier getSlotModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(6,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(6, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 7 supplies the container for setSlot and is the first cell that setSlot links.
     */
    private static PacketContainer getSlotHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(7,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(7, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 8 runs an (int)Integer target, turning setSlot's primitive into the object the write
     * accepts; the boxing happens in the linked target, not through Java autoboxing.
     */
    private static Integer boxSlot(int n)
    {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(8,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                intBoxSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(8, null, err);
            }
        }
        try
        {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (int)Integer, used by cells 8 and 32 for boxing.
     */
    private static MethodType intBoxSignature()
    {
        final Class<?>[] parameterArray = {Integer.TYPE};
        return MethodType.methodType(Integer.class, parameterArray);
    }

    /**
     * Cell 9 has the same read shape as readItem; getEntity(World) casts its result to Entity.
     */
    private static Object readEntity(final StructureModifier structureModifier, final int n)
    {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(9,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                readSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(9, null, err);
            }
        }
        try
        {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 10 is the one modifier lookup that takes a World as well as the container; the world
     * passed to getEntity(World) reaches this call unchanged.
     */
    private static StructureModifier getEntityModifier(PacketContainer packetContainer,
            World world)
    {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(10,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerWorldSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(10, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer, world);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (PacketContainer, World)StructureModifier, used only by cell 10.
     */
    private static MethodType containerWorldSignature()
    {
        final Class<?>[] parameterArray = {PacketContainer.class, World.class};
        return MethodType.methodType(StructureModifier.class, parameterArray);
    }

    /**
     * Cell 11 supplies the container for getEntity(World).
     */
    private static PacketContainer getEntityHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(11,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(11, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 12 is setItem's write; it uses index 0 and passes the ItemStack as an Object, including
     * null if the caller gives null.
     */
    private static StructureModifier writeItem(StructureModifier structureModifier, int n,
            Object o)
    {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(12,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                writeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(12, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 13 supplies the modifier that setItem writes through.
     */
    private static StructureModifier getItemModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(13,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(13, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 14 supplies the container for setItem.
     */
    private static PacketContainer getItemHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(14,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(14, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 15 is used only by the constructor that wraps an existing container. It has its own
     * cell, so it links on its own even though cells 0, 20 and 21 share its site type.
     */
    private static PacketType resolveSuperType()
    {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(15,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                packetTypeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(15, null, err);
            }
        }
        try
        {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 16 runs an (Integer)int target; getEntityID passes the Integer cast from readEntityId's
     * result, so a null read reaches the target as null.
     */
    private static int unboxEntityId(Integer n)
    {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(16,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                unboxSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(16, null, err);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (Integer)int, used by cells 16 and 25 for unboxing.
     */
    private static MethodType unboxSignature()
    {
        final Class<?>[] parameterArray = {Integer.class};
        return MethodType.methodType(Integer.TYPE, parameterArray);
    }

    /**
     * Cell 17 is getEntityID's read, at index 0.
     */
    private static Object readEntityId(StructureModifier structureModifier, int n)
    {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(17,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                readSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(17, null, err);
            }
        }
        try
        {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 18 supplies the modifier that getEntityID reads from.
     */
    private static StructureModifier getEntityIdModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(18,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(18, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 19 supplies the container for getEntityID.
     */
    private static PacketContainer getIdHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(19,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(19, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 20 gives the type of the PacketContainer that the no-argument constructor creates.
     */
    private static PacketType resolveNewType()
    {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(20,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                packetTypeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(20, null, err);
            }
        }
        try
        {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 21 gives the type that the no-argument constructor passes to the superclass.
     */
    private static PacketType resolveDefaultType()
    {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(21,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                packetTypeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(21, null, err);
            }
        }
        try
        {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 22 runs a (StructureModifier)StructureModifier target; the no-argument constructor
     * calls it once with the new container's modifier and discards the result.
     */
    private static StructureModifier initModifier(StructureModifier structureModifier)
    {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(22,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierToModifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(22, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (StructureModifier)StructureModifier, used only by cell 22.
     */
    private static MethodType modifierToModifierSignature()
    {
        final Class<?>[] parameterArray = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameterArray);
    }

    /**
     * Cell 23 turns the new container from cell 24 into the modifier handed to cell 22.
     */
    private static StructureModifier getDefaultModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(23,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(23, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 24 reads back the container of a wrapper still being constructed, so it runs only after
     * the superclass constructor has finished.
     */
    private static PacketContainer getDefaultHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(24,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(24, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 25 unboxes the Integer that getSlot reads.
     */
    private static int unboxSlot(Integer n)
    {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(25,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                unboxSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(25, null, err);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 26 is getSlot's read, at index 1.
     */
    private static Object readSlot(StructureModifier structureModifier, int n)
    {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(26,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                readSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(26, null, err);
            }
        }
        try
        {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 27 supplies the modifier that getSlot reads from.
     */
    private static StructureModifier getSlotReadModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(27,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(27, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 28 supplies the container for getSlot and is the first cell that getSlot links.
     */
    private static PacketContainer getSlotReadHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(28,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(28, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 29 is setEntityID's write, at index 0.
     */
    private static StructureModifier writeEntityId(StructureModifier structureModifier, int n,
            Object o)
    {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(29,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                writeSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(29, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 30 supplies the modifier that setEntityID writes through.
     */
    private static StructureModifier getIdWriteModifier(PacketContainer packetContainer)
    {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(30,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(30, null, err);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 31 supplies the container for setEntityID.
     */
    private static PacketContainer getIdWriteHandle(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment)
    {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(31,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(31, null, err);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 32 boxes setEntityID's value before the write.
     */
    private static Integer boxEntityId(int n)
    {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(32,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                intBoxSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(32, null, err);
            }
        }
        try
        {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 33 runs a (wrapper, World)Entity target; getEntity(PacketEvent) passes this wrapper and
     * the world found for the event's player.
     */
    private static Entity getEntityOf(WrapperPlayServerEntityEquipment wrapperPlayServerEntityEquipment,
            World world)
    {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(33,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                entitySignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(33, null, err);
            }
        }
        try
        {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(wrapperPlayServerEntityEquipment, world);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (WrapperPlayServerEntityEquipment, World)Entity, used only by cell 33.
     */
    private static MethodType entitySignature()
    {
        final Class<?>[] parameterArray = {WrapperPlayServerEntityEquipment.class, World.class};
        return MethodType.methodType(Entity.class, parameterArray);
    }

    /**
     * Cell 34 maps a Player to a World for getEntity(PacketEvent).
     */
    private static World getWorldOf(Player player)
    {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(34,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                worldSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(34, null, err);
            }
        }
        try
        {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (Player)World, used only by cell 34.
     */
    private static MethodType worldSignature()
    {
        final Class<?>[] parameterArray = {Player.class};
        return MethodType.methodType(World.class, parameterArray);
    }

    /**
     * Cell 35, the last of the 36 cells, takes the player from the packet event.
     */
    private static Player getPlayerOf(PacketEvent packetEvent)
    {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null)
        {
            try
            {
                linked = Linkage.store(35,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                playerSignature()), null);
            } catch (LinkageError err)
            {
                linked = Linkage.store(35, null, err);
            }
        }
        try
        {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(packetEvent);
        } catch (Throwable ex)
        {
            throw Linkage.pass(ex);
        }
    }

    /**
     * (PacketEvent)Player, used only by cell 35.
     */
    private static MethodType playerSignature()
    {
        final Class<?>[] parameterArray = {PacketEvent.class};
        return MethodType.methodType(Player.class, parameterArray);
    }

    /**
     * The order is required: initEncodedStrings indexes constants, initMemberNames copies from
     * encodedStrings, and resolving TYPE runs bootstrap, which reads all three tables. An error
     * from cell 0 escapes this block, so the class then fails to initialize.
     */
    static
    {
        initConstants();
        initEncodedStrings();
        initMemberNames();
        TYPE = resolveTypeField();
    }

    /**
     * Retrieve Entity Equipment slot ID.
     *
     * @return The current Slot ID
     */
    public int getSlot()
    {
        // Arguments are evaluated inside out: cell 28 gets the container, cell 27 its modifier,
        // and cell 26 reads index 1 (constants[1]). The Object result is cast to Integer and
        // unboxed through cell 25, so a value that is not an Integer throws ClassCastException
        // here.
        return unboxSlot((Integer) readSlot(
                getSlotReadModifier(getSlotReadHandle(this)),
                WrapperPlayServerEntityEquipment.constants[1]));
    }

    /**
     * Retrieve the item held or worn.
     *
     * @return The current Item
     */
    public ItemStack getItem()
    {
        // Cells 4, 3 and 2 run in that order and read index 0; the result is cast to ItemStack.
        return (ItemStack) readItem(getModifier(getHandle(this)),
                WrapperPlayServerEntityEquipment.constants[0]);
    }

    /**
     * Set the item held or worn.
     *
     * @param value - new value.
     */
    public void setItem(final ItemStack value)
    {
        // Cells 14 and 13 supply the modifier, and cell 12 writes the value at index 0. The
        // returned modifier is ignored.
        writeItem(getItemModifier(getItemHandle(this)), WrapperPlayServerEntityEquipment.constants[0],
                value);
    }

    /**
     * Retrieve Entity ID.
     *
     * @return The current Entity ID
     */
    public int getEntityID()
    {
        // Cells 19, 18 and 17 read index 0, the same index the item uses but through a different
        // modifier; the result is cast to Integer and unboxed through cell 16.
        return unboxEntityId((Integer) readEntityId(
                getEntityIdModifier(getIdHandle(this)),
                WrapperPlayServerEntityEquipment.constants[0]));
    }

    /**
     * Retrieve the Entity that will have its equipment changed.
     *
     * @param world - the current world of the entity.
     *
     * @return The Entity that will have its equipment changed.
     */
    public Entity getEntity(final World world)
    {
        // Cell 11 gives the container and cell 10 combines it with the given world into a
        // modifier. Cell 9 reads index 0, and the result is cast to Entity.
        return (Entity) readEntity(
                getEntityModifier(getEntityHandle(this), world),
                WrapperPlayServerEntityEquipment.constants[0]);
    }

    /**
     * Retrieve the Entity that will have its equipment changed.
     *
     * @param event - the packet event.
     *
     * @return The Entity that will have its equipment changed.
     */
    public Entity getEntity(final PacketEvent event)
    {
        // Evaluated inside out: the player comes from the event through cell 35, that player's
        // world through cell 34, and the entity through cell 33.
        return getEntityOf(this, getWorldOf(getPlayerOf(event)));
    }

    /**
     * Set Entity Equipment slot ID.
     *
     * @param value - new value.
     */
    public void setSlot(final int value)
    {
        // Java evaluates arguments left to right, so cells 7 and 6 run first, then the value is
        // boxed through cell 8, and cell 5 writes it at index 1.
        writeSlot(getSlotModifier(getSlotHandle(this)),
                WrapperPlayServerEntityEquipment.constants[1], boxSlot(value));
    }

    /**
     * Set Entity ID.
     *
     * @param value - new value.
     */
    public void setEntityID(final int value)
    {
        // As in setSlot, cells 31 and 30 run first, then cell 32 boxes the value, and cell 29
        // writes it at index 0.
        writeEntityId(getIdWriteModifier(getIdWriteHandle(this)),
                WrapperPlayServerEntityEquipment.constants[0], boxEntityId(value));
    }

    /**
     * Holds, per cell, the resolved call site or handle, or the linkage error met while resolving it.
     */
    private static final class Linkage
    {
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; it stays null when error
         * is set.
         */
        final Object value;
        /**
         * Non-null only when linking failed, in which case get() throws it instead of returning
         * value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * The unchecked generic cast lets any Throwable, including checked ones from invokeExact,
         * leave without being wrapped or declared, since T is inferred as an unchecked type at
         * each call. It never returns normally; the RuntimeException return type lets callers
         * write throw pass(ex) so the compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            throw (T) t;
        }

        /**
         * One slot per helper, indices 0 to 35. Each slot is written at most once through
         * compareAndSet, so a linked target or a failure stays for the life of the class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(36);

        /**
         * Accepts a bootstrap handle with at least two parameters whose first is Lookup. It runs
         * the bootstrap and passes the result through an identity handle for the Class in
         * arguments[2], so invoke casts or converts it to that type. Any other bootstrap shape
         * raises BootstrapMethodError; Errors pass through unchanged and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
                {
                    return MethodHandles.identity((Class<?>) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                } else
                {
                    throw new BootstrapMethodError();
                }
            } catch (Error e)
            {
                throw e;
            } catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the stored value, or throws the stored error; it throws the same error object on
         * every call.
         */
        Object get()
        {
            if (null != error)
            {
                throw error;
            }
            return value;
        }

        /**
         * Only the first store into an empty cell succeeds. A thread that loses the race drops its
         * own result and returns the winner's, so all callers agree on one linkage for each cell.
         */
        static Linkage store(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise. A LinkageError
         * cause is returned as is; NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, IllegalAccessException becomes
         * IllegalAccessError, and any other exception becomes IncompatibleClassChangeError. The
         * three checks run in turn, each replacing the default, and since the exception types are
         * unrelated at most one of them matches.
         */
        static LinkageError failure(ReflectiveOperationException e)
        {
            if (e.getCause() instanceof LinkageError)
            {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause if it has one, otherwise the exception
            // itself, so the trace of the failed lookup is kept.
            error.initCause(null != e.getCause() ? e.getCause() : e);
            return error;
        }

        /**
         * Runs the bootstrap with lookup, name and site type, and accepts only a CallSite whose
         * target type equals the requested type in arguments[2]. Errors pass through unchanged.
         * Any other throwable, including the WrongMethodTypeException and ClassCastException
         * thrown here for a bad result, is wrapped in BootstrapMethodError, and since that is a
         * LinkageError the calling helper caches it in its cell.
         */
        static Object link(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object linked = bootstrap.invokeWithArguments(arguments);
                if (linked instanceof CallSite)
                {
                    // equals compares the whole signature, so a target returning Object would not
                    // match a site that expects PacketType.
                    if (((CallSite) linked).getTarget().type().equals(arguments[2]))
                    {
                        return linked;
                    }
                    throw new WrongMethodTypeException();
                } else
                {
                    throw new ClassCastException();
                }
            } catch (Error e)
            {
                throw e;
            } catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }
    }
}
