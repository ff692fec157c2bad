/*
 * Wraps a packet container and exposes an entity id, a yaw, a pitch and an on-ground flag as plain
 * Java values. Every library call goes through a private static helper that links a call site on
 * first use: the helper hands its exact method type to bootstrap, which reads one entry of
 * linkSpecs and returns a constant call site over the method, field getter or field setter it
 * finds. The class initializer fills constants, then encodedStrings, then linkSpecs and classes
 * before any helper can run, because bootstrap reads all of them. Linked sites, and link failures,
 * are kept in the shared Linkage.cells array with one cell per helper. Angles are stored as one
 * byte each, 256 steps per full turn, and converted to degrees in the accessors.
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

/**
 * Both constructors hand a container and a packet type to AbstractPacket; after that, every
 * accessor first asks a helper for the container held by this wrapper and then reads or writes a
 * slot through a StructureModifier derived from it.
 */
public class WrapperPlayServerEntityLook extends AbstractPacket
{
    /**
     * Assigned last in the static block, so reading it from outside triggers the whole
     * initializer, including the first call-site link in cell 0.
     */
    public static final PacketType TYPE;
    /**
     * Holds 22 decoded strings; index 0 is the separator that bootstrap splits link specs on, and
     * indexes 1 to 21 are each copied once into linkSpecs.
     */
    private static String[] encodedStrings;
    /**
     * Holds 21 link specs, picked by the number that bootstrap parses from its name argument; each
     * spec packs its fields, separated by encodedStrings[0].
     */
    private static String[] linkSpecs;
    /**
     * Lookup table through which most integer literals of this class are read, so constants[k]
     * must be read with the value it holds, e.g. constants[3] is 2 and serves both as a cipher
     * mode and as the field index of a method descriptor.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter links, chosen by the number in a spec: 0 is PacketType, 1
     * is PacketContainer and 2 is Class.
     */
    private static Class[] classes;

    static
    {
        // Order matters: the two following initializers index through constants, and initLinkSpecs
        // copies from encodedStrings, so swapping any two calls would read null arrays.
        initConstants();
        initEncodedStrings();
        initLinkSpecs();
        // Runs after the tables are complete because createPacketType links through bootstrap,
        // which reads linkSpecs and classes.
        TYPE = createPacketType();
    }

    /**
     * Builds a fresh packet: a new container from containerType (cell 11) and a type from
     * constructorType (cell 12), both zero-argument helpers.
     */
    public WrapperPlayServerEntityLook()
    {
        super(new PacketContainer(containerType()), constructorType());
        // Runs after super so the wrapper already holds its container; the container goes through
        // two StructureModifier steps (cells 14 and 13) and the final result is dropped, so only
        // the effect of those calls counts.
        getDefaultModifier(getCtorModifier(containerForConstructor(this)));
    }

    public WrapperPlayServerEntityLook(PacketContainer packet)
    {
        // Wraps an existing container; the type comes from defaultType (cell 43) and no further
        // setup runs.
        super(packet, defaultType());
    }

    /**
     * Reads slot 0 through the chain wrapper, container, modifier, value, then unboxes; each step
     * is its own linked helper.
     */
    public int getEntityID()
    {
        // The slot is read at constants[0], which is 0; the Integer cast is needed because the
        // value helper returns Object, and a slot holding another type throws ClassCastException
        // here.
        return unboxInt((Integer) getEntityIdValue(getEntityIdModifier(containerForEntityIdGet(this)), constants[0]));
    }

    public void setEntityID(int value)
    {
        // Writes slot 0 with the boxed value; the StructureModifier that writeEntityId returns is
        // not needed and is dropped.
        writeEntityId(getModifier(containerForEntityIdSet(this)), constants[0], boxInt(value));
    }

    public Entity getEntity(PacketEvent event)
    {
        // Goes event, player, world and then hands the world and this wrapper to findEntity (cell
        // 35), so the entity is looked up in the world of the event's player.
        return findEntity(this, getPlayerWorld(getEventPlayer(event)));
    }

    public Entity getEntity(World world)
    {
        // Here the world takes part in building the modifier itself (cell 17), and slot 0 of that
        // modifier is cast to Entity.
        return (Entity) getEntityValue(getEntityModifier(containerForEntity(this), world), constants[0]);
    }

    /**
     * Turns the stored signed byte into degrees, 256 steps per turn, so results lie from -180.0 up
     * to 178.59375.
     */
    public float getYaw()
    {
        // Example: a stored byte of 64 gives 64 * 360 / 256 = 90.0, and -128 gives -180.0; the yaw
        // sits at slot 0 of its modifier.
        return unboxYaw((Byte) getYawValue(getYawModifierGet(containerForYawGet(this)), constants[0])) * 360.0F / 256.0F;
    }

    /**
     * Turns degrees into the byte form; the int cast truncates toward zero and the byte cast keeps
     * the low eight bits, so angles wrap around.
     */
    public void setYaw(float value)
    {
        // Example: 90.0 gives 64; 270.0 gives 192, which the byte cast turns into -64, read back
        // as -90.0, the same heading; 360.0 gives 256, stored as 0; 1.0 gives 0.71, truncated to
        // 0.
        writeYaw(getYawModifier(containerForYawSet(this)), constants[0], boxYaw((byte) (int) (value * 256.0F / 360.0F)));
    }

    public float getPitch()
    {
        // Same conversion as getYaw, but the pitch is read from slot constants[1], which is 1, so
        // both angles stay in separate slots.
        return unboxPitch((Byte) getPitchValue(getPitchGetModifier(containerForPitchGet(this)), constants[1])) * 360.0F / 256.0F;
    }

    public void setPitch(float value)
    {
        // Example: -90.0 gives -64 and 45.0 gives 32; values beyond a full turn wrap through the
        // byte cast just as for yaw.
        writePitch(getPitchModifier(containerForPitchSet(this)), constants[1], boxPitch((byte) (int) (value * 256.0F / 360.0F)));
    }

    public boolean getOnGround()
    {
        // The Class from onGroundFieldClassGet (cell 42) selects which modifier the container
        // yields; slot 0 of it is cast to Boolean and unboxed.
        return unboxOnGround((Boolean) getOnGroundValue(getOnGroundModifier(containerForOnGroundGet(this), onGroundFieldClassGet()), constants[0]));
    }

    public void setOnGround(boolean value)
    {
        // Uses its own helpers (cells 8, 9, 7, 10 and 6), so the read path and the write path are
        // linked apart and one can fail without the other.
        writeOnGround(getFieldModifier(containerForOnGroundSet(this), onGroundFieldClass()), constants[0], boxBoolean(value));
    }

    /**
     * Fills 23 entries whose values are a permutation of 0 to 22, so every index computed from
     * them stays inside the arrays sized from them.
     */
    private static void initConstants()
    {
        // Example of use: constants[6] is 21 and sizes linkSpecs, constants[2] is 3 and sizes
        // classes.
        int n = 23;
        (constants = new int[n])[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 21;
        constants[7] = 11;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 14;
        constants[11] = 6;
        constants[12] = 18;
        constants[13] = 19;
        constants[14] = 7;
        constants[15] = 12;
        constants[16] = 15;
        constants[17] = 10;
        constants[18] = 16;
        constants[19] = 17;
        constants[20] = 13;
        constants[21] = 20;
        constants[22] = 22;
    }

    /**
     * Each of the 22 indexes is set once, in scrambled order, by one of three decoders; the DES
     * and default decoders return null on failure, and that null surfaces only when bootstrap
     * reads the entry.
     */
    private static void initEncodedStrings()
    {
        (encodedStrings = new String[22])[0] = decryptDes("", "");
        encodedStrings[1] = decryptDefault("", "");
        encodedStrings[3] = decryptDefault("", "");
        encodedStrings[2] = decryptDes("", "");
        encodedStrings[4] = decryptXor("", "");
        encodedStrings[5] = decryptXor("", "");
        encodedStrings[6] = decryptXor("", "");
        encodedStrings[10] = decryptDefault("", "");
        encodedStrings[8] = decryptXor("", "");
        encodedStrings[9] = decryptDes("", "");
        encodedStrings[11] = decryptDefault("", "");
        encodedStrings[7] = decryptDes("", "");
        encodedStrings[13] = decryptDes("", "");
        encodedStrings[14] = decryptDefault("", "");
        encodedStrings[12] = decryptDefault("", "");
        encodedStrings[15] = decryptDefault("", "");
        encodedStrings[16] = decryptDes("", "");
        encodedStrings[17] = decryptXor("", "");
        encodedStrings[18] = decryptXor("", "");
        encodedStrings[19] = decryptDefault("", "");
        encodedStrings[20] = decryptXor("", "");
        encodedStrings[21] = decryptDes("", "");
    }

    /**
     * Copies encodedStrings 1 to 21 into linkSpecs 0 to 20, each exactly once; e.g. the assignment
     * through constants[0] and constants[17] puts encodedStrings[10] into linkSpecs[0].
     */
    private static void initLinkSpecs()
    {
        // Sized by constants[6], which is 21, matching the 21 assignments below.
        linkSpecs = new String[constants[6]];
        WrapperPlayServerEntityLook.linkSpecs[constants[7]] = WrapperPlayServerEntityLook.encodedStrings[constants[1]];
        WrapperPlayServerEntityLook.linkSpecs[constants[8]] = WrapperPlayServerEntityLook.encodedStrings[constants[3]];
        WrapperPlayServerEntityLook.linkSpecs[constants[9]] = WrapperPlayServerEntityLook.encodedStrings[constants[2]];
        WrapperPlayServerEntityLook.linkSpecs[constants[10]] = WrapperPlayServerEntityLook.encodedStrings[constants[4]];
        WrapperPlayServerEntityLook.linkSpecs[constants[11]] = WrapperPlayServerEntityLook.encodedStrings[constants[5]];
        WrapperPlayServerEntityLook.linkSpecs[constants[12]] = WrapperPlayServerEntityLook.encodedStrings[constants[11]];
        WrapperPlayServerEntityLook.linkSpecs[constants[13]] = WrapperPlayServerEntityLook.encodedStrings[constants[14]];
        WrapperPlayServerEntityLook.linkSpecs[constants[15]] = WrapperPlayServerEntityLook.encodedStrings[constants[8]];
        WrapperPlayServerEntityLook.linkSpecs[constants[16]] = WrapperPlayServerEntityLook.encodedStrings[constants[9]];
        WrapperPlayServerEntityLook.linkSpecs[constants[0]] = WrapperPlayServerEntityLook.encodedStrings[constants[17]];
        WrapperPlayServerEntityLook.linkSpecs[constants[1]] = WrapperPlayServerEntityLook.encodedStrings[constants[7]];
        WrapperPlayServerEntityLook.linkSpecs[constants[18]] = WrapperPlayServerEntityLook.encodedStrings[constants[15]];
        WrapperPlayServerEntityLook.linkSpecs[constants[19]] = WrapperPlayServerEntityLook.encodedStrings[constants[20]];
        WrapperPlayServerEntityLook.linkSpecs[constants[3]] = WrapperPlayServerEntityLook.encodedStrings[constants[10]];
        WrapperPlayServerEntityLook.linkSpecs[constants[2]] = WrapperPlayServerEntityLook.encodedStrings[constants[16]];
        WrapperPlayServerEntityLook.linkSpecs[constants[20]] = WrapperPlayServerEntityLook.encodedStrings[constants[18]];
        WrapperPlayServerEntityLook.linkSpecs[constants[5]] = WrapperPlayServerEntityLook.encodedStrings[constants[19]];
        WrapperPlayServerEntityLook.linkSpecs[constants[17]] = WrapperPlayServerEntityLook.encodedStrings[constants[12]];
        WrapperPlayServerEntityLook.linkSpecs[constants[14]] = WrapperPlayServerEntityLook.encodedStrings[constants[13]];
        WrapperPlayServerEntityLook.linkSpecs[constants[21]] = WrapperPlayServerEntityLook.encodedStrings[constants[21]];
        WrapperPlayServerEntityLook.linkSpecs[constants[4]] = WrapperPlayServerEntityLook.encodedStrings[constants[6]];
        (classes = new Class[constants[2]])[constants[1]] = PacketContainer.class;
        classes[constants[3]] = Class.class;
        classes[constants[0]] = PacketType.class;
    }

    // Resolves a call site from an encoded spec: owner class, member name, access kind and descriptor or type index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException
    {
        try
        {
            // The name argument must be a decimal index into linkSpecs; the chosen spec is cut on
            // the separator from encodedStrings[0] into owner class, member name, a kind field and
            // a type field.
            final String[] split = WrapperPlayServerEntityLook.linkSpecs[Integer.parseInt(s)].split(encodedStrings[constants[0]]);
            final Class<?> classIn = Class.forName(split[constants[0]]);
            final String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind field matters, never its content: 0 or 1 means static
            // method, 2 virtual method, 3 getter, 4 static getter, 5 setter and 6 or more static
            // setter.
            final int length = split[constants[2]].length();
            if (length <= constants[3])
            {
                // For methods the fourth field is a JVM method descriptor, resolved with this
                // class's loader so the library types it names are found.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperPlayServerEntityLook.class.getClassLoader());
                if (length == constants[3])
                {
                    // A virtual handle takes the receiver as its first parameter, which fits
                    // helpers whose first parameter is the wrapper or a container.
                    methodHandle = lookup.findVirtual(classIn, name, fromMethodDescriptorString);
                }
                else
                {
                    methodHandle = lookup.findStatic(classIn, name, fromMethodDescriptorString);
                }
            }
            else
            {
                // For fields the fourth field is a decimal index into classes giving the field
                // type, e.g. 1 means PacketContainer.
                final Class typeLookup = WrapperPlayServerEntityLook.classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2])
                {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == constants[4])
                {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == constants[5])
                {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else
                {
                    // Reached for any kind length of 6 or more, not just 6.
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A constant call site never changes target, so the type check in Linkage.site covers
            // every later invocation.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex)
        {
            // Any lookup failure is printed and null returned; Linkage.site then rejects null as
            // not a CallSite and raises BootstrapMethodError, which the calling helper stores.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 1 holds a plain MethodHandle to the bootstrap-shaped static method of this class, not a
     * call site; every other helper fetches it here before linking.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(1));
        if (o == null)
        {
            try
            {
                // The requested type (Lookup, String, MethodType) returning CallSite is exactly
                // the shape of bootstrap, and Linkage.site later invokes the handle with those
                // three arguments.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityLook.class, "", MethodType.methodType(CallSite.class, (Class<?>[]) new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class })), null);
            }
            catch (ReflectiveOperationException ex)
            {
                // Reflective exceptions are turned into LinkageErrors so every cell stores
                // failures in the same form and get rethrows them.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // On a stored failure get throws the LinkageError here, so every helper linked after a
        // bootstrap failure fails the same way.
        return (MethodHandle) (linkage).get();
    }

    /**
     * Template for all helpers below: read the own cell, link once if empty, then invoke the
     * cached target with invokeExact.
     */
    private static int unboxInt(final Integer n)
    {
        Linkage linkage;
        // Cell 27 belongs to this method alone; a null cell means not linked yet, and once
        // anything is stored, success or failure, it is never linked again.
        final Object o = (Object) (linkage = Linkage.cells.get(27));
        if (o == null)
        {
            try
            {
                // The argument order lookup, name, type matters: Linkage.site reads index 2 as the
                // method type and compares it with the target's type.
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Integer.TYPE, (Class<?>[]) new Class[] { Integer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                // The failure is stored, so this call and every later one throws the same
                // LinkageError from get.
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try
        {
            // invokeExact demands that the call's static type match the target exactly; the (int)
            // cast is part of that type, and dropping it would raise WrongMethodTypeException.
            return (int) ((CallSite) (linkage).get()).getTarget().invokeExact(n);
        }
        catch (Throwable t)
        {
            // Rethrows the throwable unchanged, including a stored LinkageError, without wrapping
            // it in a checked exception.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24; links (StructureModifier, int) to Object and serves getPitch, which passes slot 1.
     */
    private static Object getPitchValue(final StructureModifier structureModifier, final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(24));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try
        {
            return (Object) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45; same shape as getPitchValue but its own cell, used by getYaw with slot 0.
     */
    private static Object getYawValue(final StructureModifier structureModifier, final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(45));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try
        {
            return (Object) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39; (StructureModifier, int) to Object, read by getOnGround at slot 0 and cast to
     * Boolean there.
     */
    private static Object getOnGroundValue(final StructureModifier structureModifier, final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(39));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try
        {
            return (Object) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28; the value read here is cast to Integer by getEntityID.
     */
    private static Object getEntityIdValue(final StructureModifier structureModifier, final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(28));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try
        {
            return (Object) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16; the value at slot 0 is cast to Entity by getEntity(World).
     */
    private static Object getEntityValue(final StructureModifier structureModifier, final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(16));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try
        {
            return (Object) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19; links (StructureModifier, int, Object) to StructureModifier; setPitch passes slot 1
     * and a boxed Byte.
     */
    private static StructureModifier writePitch(final StructureModifier structureModifier, final int n, final Object o)
    {
        Linkage linkage;
        final Object o2 = (Object) (linkage = Linkage.cells.get(19));
        if (o2 == null)
        {
            try
            {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE, Object.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31; write helper for setYaw at slot 0 with a boxed Byte.
     */
    private static StructureModifier writeYaw(final StructureModifier structureModifier, final int n, final Object o)
    {
        Linkage linkage;
        final Object o2 = (Object) (linkage = Linkage.cells.get(31));
        if (o2 == null)
        {
            try
            {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE, Object.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6; write helper for setOnGround at slot 0 with a boxed Boolean.
     */
    private static StructureModifier writeOnGround(final StructureModifier structureModifier, final int n, final Object o)
    {
        Linkage linkage;
        final Object o2 = (Object) (linkage = Linkage.cells.get(6));
        if (o2 == null)
        {
            try
            {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE, Object.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; the only modifier helper that also takes a World, passed straight through to the
     * linked target.
     */
    private static StructureModifier getEntityModifier(final PacketContainer packetContainer, final World world)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(17));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class, World.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer, world);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35; takes the wrapper itself plus a world and returns an Entity, so the target receives
     * the whole wrapper rather than its container.
     */
    private static Entity findEntity(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook, final World world)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(35));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Entity.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class, World.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try
        {
            return (Entity) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook, world);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8; wrapper to PacketContainer for the on-ground write path.
     */
    private static PacketContainer containerForOnGroundSet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(8));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7; (PacketContainer, Class) to StructureModifier, with the Class coming from
     * onGroundFieldClass.
     */
    private static StructureModifier getFieldModifier(final PacketContainer packetContainer, final Class clazz)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(7));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class, Class.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer, clazz);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10; boolean to Boolean; the boxed value is what writeOnGround stores, as its parameter
     * is Object.
     */
    private static Boolean boxBoolean(final boolean b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(10));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Boolean.class, (Class<?>[]) new Class[] { Boolean.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try
        {
            return (Boolean) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47; the last cell of the 48; wrapper to container for getYaw.
     */
    private static PacketContainer containerForYawGet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(47));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46; container to modifier on the yaw read path.
     */
    private static StructureModifier getYawModifierGet(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(46));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30; wrapper to container for getEntityID.
     */
    private static PacketContainer containerForEntityIdGet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(30));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29; container to modifier on the entity-id read path.
     */
    private static StructureModifier getEntityIdModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(29));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40; (PacketContainer, Class) to StructureModifier for the read side of the on-ground
     * flag.
     */
    private static StructureModifier getOnGroundModifier(final PacketContainer packetContainer, final Class clazz)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(40));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class, Class.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer, clazz);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 41; wrapper to container for getOnGround.
     */
    private static PacketContainer containerForOnGroundGet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(41));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42; zero-argument link returning the Class that getOnGround passes to
     * getOnGroundModifier.
     */
    private static Class onGroundFieldClassGet()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(42));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Class.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try
        {
            return (Class) ((CallSite) (linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18; wrapper to container for getEntity(World).
     */
    private static PacketContainer containerForEntity(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(18));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20; container to modifier on the pitch write path.
     */
    private static StructureModifier getPitchModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(20));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21; wrapper to container for setPitch.
     */
    private static PacketContainer containerForPitchSet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(21));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34; byte to Byte for setYaw, needed because writeYaw takes an Object.
     */
    private static Byte boxYaw(final byte b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(34));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Byte.class, (Class<?>[]) new Class[] { Byte.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try
        {
            return (Byte) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32; container to modifier on the yaw write path.
     */
    private static StructureModifier getYawModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(32));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36; Player to World, the middle step of getEntity(PacketEvent).
     */
    private static World getPlayerWorld(final Player player)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(36));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(World.class, (Class<?>[]) new Class[] { Player.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try
        {
            return (World) ((CallSite) (linkage).get()).getTarget().invokeExact(player);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15; wrapper to container, called by the no-argument constructor after super has stored
     * the container.
     */
    private static PacketContainer containerForConstructor(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(15));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9; zero-argument link returning the Class for the on-ground write path.
     */
    private static Class onGroundFieldClass()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(9));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Class.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try
        {
            return (Class) ((CallSite) (linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26; wrapper to container for getPitch.
     */
    private static PacketContainer containerForPitchGet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(26));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25; container to modifier on the pitch read path.
     */
    private static StructureModifier getPitchGetModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(25));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; byte to Byte for setPitch.
     */
    private static Byte boxPitch(final byte b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(22));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Byte.class, (Class<?>[]) new Class[] { Byte.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try
        {
            return (Byte) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11; zero-argument link returning the PacketType that the new container is built for.
     */
    private static PacketType containerType()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(11));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketType.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try
        {
            return (PacketType) ((CallSite) (linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38; Boolean to boolean, the last step of getOnGround.
     */
    private static boolean unboxOnGround(final Boolean b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(38));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[] { Boolean.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try
        {
            return (boolean) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    // DES with a key cut from the digest of the second argument.
    private static String decryptDes(final String s, final String s2)
    {
        try
        {
            final byte[] digest = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the first constants[8], i.e. 8, digest bytes, the length a DES
            // key needs; a digest shorter than 8 bytes would be zero-padded.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode constants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            instance.init(constants[3], keySpec);
            // The first argument is Base64 text; it is decoded, decrypted and read as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure, from a bad algorithm name to bad padding, is printed and yields null
            // instead of stopping class initialization.
            return null;
        }
    }

    /**
     * Cell 13; StructureModifier to StructureModifier, the last step of the no-argument
     * constructor.
     */
    private static StructureModifier getDefaultModifier(final StructureModifier structureModifier)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(13));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { StructureModifier.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12; zero-argument link returning the PacketType handed to AbstractPacket by the
     * no-argument constructor.
     */
    private static PacketType constructorType()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(12));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketType.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try
        {
            return (PacketType) ((CallSite) (linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 3; container to modifier for setEntityID.
     */
    private static StructureModifier getModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(3));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14; container to modifier, the first modifier step in the no-argument constructor.
     */
    private static StructureModifier getCtorModifier(final PacketContainer packetContainer)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(14));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { PacketContainer.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37; PacketEvent to Player, the first step of getEntity(PacketEvent).
     */
    private static Player getEventPlayer(final PacketEvent packetEvent)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(37));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Player.class, (Class<?>[]) new Class[] { PacketEvent.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try
        {
            return (Player) ((CallSite) (linkage).get()).getTarget().invokeExact(packetEvent);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    // Base64-decodes the first argument and XORs it with the repeating key.
    private static String decryptXor(String s, final String s2)
    {
        // Unlike the two cipher decoders this one catches nothing, so malformed Base64 throws
        // IllegalArgumentException out of the static initializer.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // i and j both start at 0 and rise together, so i always equals j and the key repeats
        // every key-length characters.
        int i = constants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        for (int j = constants[0]; j < length; ++j, ++i)
        {
            final char c = charArray2[j];
            // Example: 'A' (0x41) XOR 'B' (0x42) gives 0x03; XOR with the same key character again
            // restores 'A'.
            sb.append((char)(c ^ charArray[i % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Cell 2; writes the boxed entity id at the slot given by setEntityID.
     */
    private static StructureModifier writeEntityId(final StructureModifier structureModifier, final int n, final Object o)
    {
        Linkage linkage;
        final Object o2 = (Object) (linkage = Linkage.cells.get(2));
        if (o2 == null)
        {
            try
            {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StructureModifier.class, (Class<?>[]) new Class[] { StructureModifier.class, Integer.TYPE, Object.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try
        {
            return (StructureModifier) ((CallSite) (linkage).get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4; wrapper to container for setEntityID.
     */
    private static PacketContainer containerForEntityIdSet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(4));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5; int to Integer, so writeEntityId receives an Object.
     */
    private static Integer boxInt(final int n)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(5));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Integer.class, (Class<?>[]) new Class[] { Integer.TYPE })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try
        {
            return (Integer) ((CallSite) (linkage).get()).getTarget().invokeExact(n);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33; wrapper to container for setYaw.
     */
    private static PacketContainer containerForYawSet(final WrapperPlayServerEntityLook wrapperPlayServerEntityLook)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(33));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketContainer.class, (Class<?>[]) new Class[] { WrapperPlayServerEntityLook.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try
        {
            return (PacketContainer) ((CallSite) (linkage).get()).getTarget().invokeExact(wrapperPlayServerEntityLook);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43; zero-argument link returning the PacketType used when an existing container is
     * wrapped.
     */
    private static PacketType defaultType()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(43));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketType.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try
        {
            return (PacketType) ((CallSite) (linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23; Byte to byte, whose result getPitch scales to degrees.
     */
    private static byte unboxPitch(final Byte b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(23));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Byte.TYPE, (Class<?>[]) new Class[] { Byte.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try
        {
            return (byte) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44; Byte to byte for getYaw.
     */
    private static byte unboxYaw(final Byte b)
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(44));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Byte.TYPE, (Class<?>[]) new Class[] { Byte.class })), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try
        {
            return (byte) ((CallSite) (linkage).get()).getTarget().invokeExact(b);
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the whole digest as key, without truncation, and the same decrypt mode and Base64 input
     * as decryptDes; failures are printed and give null.
     */
    private static String decryptDefault(final String str, final String str2)
    {
        try
        {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(constants[3], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0; runs during class initialization to produce TYPE, so a link failure here surfaces as
     * the class failing to initialize.
     */
    private static PacketType createPacketType()
    {
        Linkage linkage;
        final Object o = (Object) (linkage = Linkage.cells.get(0));
        if (o == null)
        {
            try
            {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PacketType.class, (Class<?>[]) new Class[0])), null);
            }
            catch (LinkageError linkageError)
            {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try
        {
            return (PacketType)((CallSite)(linkage).get()).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass(t);
        }
    }

    // Caches one linked call site (or its linkage failure) per cell index.
    private static final class Linkage
    {
        /**
         * Sized 48 in the static block; cells 0 to 47 are each used by exactly one method of the
         * outer class, cell 1 by bootstrapHandle.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Every stored Linkage carries either a value or an error, with the other passed as null
         * by the callers.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet lets only the first writer store; a thread that lost the race gets the
         * winner's Linkage back, so all callers share one site per cell.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows a stored failure on each call, so a cell that failed to link fails every later
         * use the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * array[0] is the lookup, array[1] the name and array[2] the requested MethodType, as the
         * helpers pass them.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type differs from the requested one, so the later
                // invokeExact cannot fail on type.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors such as WrongMethodTypeException pass unchanged; other throwables,
                // including the ClassCastException above, become BootstrapMethodError, which
                // helpers catch as LinkageError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Checks the handle looks like a bootstrap method (at least two parameters, the first a
         * Lookup), invokes it, and passes the result through an identity handle for the class in
         * array[2], so invoke converts it to that type or throws.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as it is; otherwise the exception type picks the error
         * type, e.g. NoSuchMethodException becomes NoSuchMethodError with the same message, and
         * anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            // The cause is the original exception's cause if it has one, else the exception
            // itself, so the stack of the lookup failure is kept.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // T is inferred as RuntimeException at each call, so callers need no throws clause;
            // the method never returns, and callers write throw before it to end the flow for the
            // compiler.
            throw (T) t;
        }
        
        static {
            // 48 cells, one for each cell number used by the outer class.
            cells = new AtomicReferenceArray<Linkage>(48);
        }
    }
}
