/*
 * Wraps a Bukkit Entity and leaves invisibility, velocity and silence to version-specific
 * subclasses. getCraftEntity picks the subclass from a case number found at the current version's
 * ordinal. hashCode, equals, toString, getEntity and getCraftEntity reach an Entity and their
 * helper methods through call sites that bootstrap links from the specs in memberSpecs. Each call
 * site, or its linking error, is cached in its own Linkage slot. The static block must run
 * initInts, initStrings and initMemberSpecs in that order, because strings are placed by ints
 * indexes, specs copy strings, and bootstrap reads all three tables.
 */
package net.galrevik.xversions.nms.entity.craftentity;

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

import net.galrevik.xversions.XVersions;
import net.galrevik.xversions.nms.entity.craftentity.impl.CraftEntity_MC_1_16_R1;
import net.galrevik.xversions.nms.entity.craftentity.impl.CraftEntity_MC_1_17_R1;
import net.galrevik.xversions.nms.entity.craftentity.impl.CraftEntity_MC_1_8_R3;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public abstract class XCraftEntity {

    /**
     * Eleven link specs, indexed by the parsed call-site name. Each is split on strings[2] into
     * owner, member, descriptor or type index, and access kind.
     */
    private static String[] memberSpecs;
    /**
     * Field types selected by a spec's third part: 0 is int[], 1 is XVersions.Version and 2 is
     * Entity.
     */
    private static Class[] classes;
    private static int[] ints;
    /**
     * Fourteen decoded texts: entries 0 and 1 frame toString, entry 2 is the spec separator, and
     * entries 3 to 13 become the specs.
     */
    private static String[] strings;

    /**
     * Set once by the constructor. hashCode, equals, toString and getEntity get an Entity for this
     * wrapper through linked call sites rather than reading this field in their own code.
     */
    public final Entity entity;

    static {
        // Order matters: ints must exist before strings are placed, and strings must exist before
        // the specs copy them.
        initInts();
        initStrings();
        initMemberSpecs();
    }


    public XCraftEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Each subclass implements these three for one server version, and getCraftEntity chooses
     * which subclass to build.
     */
    public abstract void setInvisible(boolean invisible);

    public abstract void setVelocity(Vector vector);

    public abstract void setSilent(boolean silent);

    /**
     * Returns what the (XCraftEntity)Entity call site in slot 15 gives for this object.
     */
    public Entity getEntity() {
        return readEntityForGet(this);
    }

    @Override
    public int hashCode() {
        int PRIME = ints[2];

        int result = ints[0];

        Object $entity = readEntity(this);

        // result starts at ints[0] = 1 and becomes 1 * 59 + h, where 59 is ints[2]. h is ints[3] =
        // 43 when the entity is null, otherwise hashOf(entity). For example, an entity hashing to
        // 10 gives 69, and a null entity gives 102.
        result = result * ints[2] + ($entity == null ? ints[3] : hashOf($entity));

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // ints[0] is 1 and ints[1] works out to 0, so the returns in this method are true and
        // false.
        if (o == this) return ints[0] != 0;

        if (!(o instanceof XCraftEntity)) return ints[1] != 0;

        final XCraftEntity other = (XCraftEntity) o;

        // The arguments are (other, this), so the other object's answer from the slot 3 call site
        // decides.
        if (!canEqualOf(other, this)) return ints[1] != 0;

        final Object this$entity = readEntityOfThis(this);
        final Object other$entity = readEntityOfOther(other);
        // Two null entities count as equal. A null entity against a non-null one is unequal, and
        // two non-null entities are compared through objectsEqual in slot 6.
        if (this$entity == null ? other$entity != null : !objectsEqual(this$entity, other$entity))
            return ints[1] != 0;

        return ints[0] != 0;
    }

    public static XCraftEntity getCraftEntity(Entity entity) {
        // The table comes from slot 7, the version from slot 9 and its ordinal from slot 8. Case 1
        // builds the 1_8_R3 wrapper, 2 the 1_16_R1 one and 3 the 1_17_R1 one. Any other number,
        // such as 0 for an unmapped version, falls through to 1_8_R3.
        switch (caseMap()[versionOrdinal(currentVersion())]) {
            case 1:
                return new CraftEntity_MC_1_8_R3(entity);
            case 2:
                return new CraftEntity_MC_1_16_R1(entity);
            case 3:
                return new CraftEntity_MC_1_17_R1(entity);
        }
        return new CraftEntity_MC_1_8_R3(entity);
    }

    /**
     * The key is the digest of secretKey cut to ints[13] = 8 bytes, and ints[4] is 2, the value of
     * Cipher.DECRYPT_MODE. Any failure prints the stack trace and returns null.
     */
    private static String decryptDesTruncated(final String cipherText, final String secretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secretKey.getBytes(StandardCharsets.UTF_8)), ints[13]), "DES");

            final Cipher des = Cipher.getInstance("DES");
            des.init(ints[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills all 14 entries, 0 to 13, once each, using the three decoders; for example
     * strings[ints[12]], entry 6, comes from decodeXor. A decoder that fails stores null in its
     * entry.
     */
    private static void initStrings() {
        strings = new String[ints[16]];
        strings[ints[1]] = decryptDes("", "");
        strings[ints[0]] = decodeXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDesTruncated("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decryptDesTruncated("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[10]] = decryptDesTruncated("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[15]] = decryptDesTruncated("", "");
    }

    @Override
    public String toString() {
        // Appends strings[0], then the entity from slot 14, then strings[1], and turns the builder
        // into a String. Each append and the final conversion go through their own call sites, in
        // slots 13, 12, 11 and 10.
        return toStringOf(appendString(appendObject(appendStringTwo(new StringBuilder(), strings[ints[1]]),
                readEntityForToString(this)), strings[ints[0]]));
    }

    /**
     * XORs the Base64-decoded text with the key's chars in turn, starting at key index ints[1],
     * which is 0, and wrapping by the key length. With key "ab", chars 0, 1 and 2 use 'a', 'b' and
     * 'a'.
     */
    private static String decodeXor(final String encoded, final String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = ints[1];
        for (final char c : decoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[n++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * ints[1] = 0x25 & ~0x3D = 0 and ints[6] = 0x71 ^ 0x75 = 4. With the literals, the table reads
     * 1, 0, 59, 43, 2, 3, 4, 5, 11, 10, 7, 9, 6, 8, 12, 13, 14. 59 and 43 feed hashCode; the rest
     * serve as indexes, sizes, the cipher mode and the key length.
     */
    private static void initInts() {
        ints = new int[17];
        ints[0] = " ".length();
        ints[1] = (0x8C ^ 0xA9) & ~(0x11 ^ 0x2C);
        ints[2] = 59;
        ints[3] = 43;
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 0x71 ^ 0x75;
        ints[7] = 5;
        ints[8] = 11;
        ints[9] = 10;
        ints[10] = 7;
        ints[11] = 9;
        ints[12] = 6;
        ints[13] = 8;
        ints[14] = 12;
        ints[15] = 13;
        ints[16] = 14;
    }

    // Links a call site from its encoded spec: owner class, member name, descriptor or type index,
    // and the kind of access given by the length of the last part.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name indexes memberSpecs, and the spec is split on strings[2]. Part 0
            // names the owner class, part 1 the member, part 2 holds a descriptor or classes
            // index, and the length of part 3 gives the access kind.
            final String[] memberSpec = memberSpecs[Integer.parseInt(name)].split(strings[ints[4]]);
            final Class<?> owner = Class.forName(memberSpec[ints[1]]);
            final String member = memberSpec[ints[0]];
            MethodHandle mh = null;
            final int invocationType = memberSpec[ints[5]].length();
            // A part 3 of length ints[4] = 2 links a virtual method, and 0 or 1 a static one,
            // typed from the descriptor with this class's loader.
            if (invocationType <= ints[4]) {
                final MethodType mType = MethodType.fromMethodDescriptorString(memberSpec[ints[4]],
                        XCraftEntity.class.getClassLoader());
                if (invocationType == ints[4]) {
                    mh = caller.findVirtual(owner, member, mType);
                } else {
                    mh = caller.findStatic(owner, member, mType);
                }
            } else {
                // Length 3 links a getter, 4 a static getter, 5 a setter, and 6 or more a static
                // setter. A part 2 of "2" selects the Entity type.
                final Class fType = classes[Integer.parseInt(memberSpec[ints[4]])];
                if (invocationType == ints[5]) {
                    mh = caller.findGetter(owner, member, fType);
                } else if (invocationType == ints[6]) {
                    mh = caller.findStaticGetter(owner, member, fType);
                } else if (invocationType == ints[7]) {
                    mh = caller.findSetter(owner, member, fType);
                } else {
                    mh = caller.findStaticSetter(owner, member, fType);
                }
            }
            return new ConstantCallSite(mh);
        } catch (final Exception ex) {
            // Any exception is printed and null is returned. Linkage.site then rejects the null as
            // not a CallSite and throws BootstrapMethodError, which the calling slot keeps.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies strings 3 to 13 into the eleven spec slots in a shuffled order; for example
     * memberSpecs[ints[9]], slot 10, gets strings[3]. Every slot 0 to 10 is set once.
     */
    private static void initMemberSpecs() {
        memberSpecs = new String[ints[8]];
        memberSpecs[ints[9]] = strings[ints[5]];
        memberSpecs[ints[10]] = strings[ints[6]];
        memberSpecs[ints[1]] = strings[ints[7]];
        memberSpecs[ints[11]] = strings[ints[12]];
        memberSpecs[ints[0]] = strings[ints[10]];
        memberSpecs[ints[13]] = strings[ints[13]];
        memberSpecs[ints[5]] = strings[ints[11]];
        memberSpecs[ints[6]] = strings[ints[9]];
        memberSpecs[ints[12]] = strings[ints[8]];
        memberSpecs[ints[4]] = strings[ints[14]];
        memberSpecs[ints[7]] = strings[ints[15]];
        // Three field types: classes[2] is Entity, classes[0] is int[] and classes[1] is
        // XVersions.Version.
        classes = new Class[ints[5]];
        classes[ints[4]] = Entity.class;
        classes[ints[1]] = int[].class;
        classes[ints[0]] = XVersions.Version.class;
    }

    /**
     * Works like decryptDesTruncated, except that the whole digest is the key and the algorithm
     * names come from its own getInstance and SecretKeySpec arguments.
     */
    private static String decryptDes(final String cipherText, final String secretKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)),
                    "");
            final Cipher des = Cipher.getInstance("");
            des.init(ints[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Slot 0: an (XCraftEntity)Entity target used by hashCode. Like every accessor here, it links
     * on first use with this class's lookup and caches either the call site or the LinkageError,
     * which later calls rethrow.
     */
    private static Entity readEntity(XCraftEntity self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    entityType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            // The (Entity) cast and the XCraftEntity argument must match entityType exactly for
            // invokeExact. Linkage.site has already required that type of the target.
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged. The throw keyword only satisfies the
            // compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds this class's static method typed (Lookup, String, MethodType)CallSite, the shape
     * bootstrap has, and caches it in slot 1. A reflective failure is stored as the LinkageError
     * from Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
                    .findStatic(XCraftEntity.class, "", lookupType()), null);
        } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType lookupType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class,
                String.class, MethodType.class});
    }

    /**
     * Shared by the five Entity readers. Each reader still has its own slot, so each links from
     * its own spec and can fail on its own.
     */
    private static MethodType entityType() {
        return MethodType.methodType(Entity.class, new Class<?>[]{XCraftEntity.class});
    }

    /**
     * Slot 2: an (Object)int target whose result hashCode mixes in for a non-null entity.
     */
    private static int hashOf(Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    hashType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hashType() {
        return MethodType.methodType(int.class, new Class<?>[]{Object.class});
    }

    /**
     * True for any XCraftEntity and false for null.
     */
    public boolean canEqual(Object other) {
        return other instanceof XCraftEntity;
    }

    /**
     * Slot 3: a (XCraftEntity, Object)boolean target. equals calls it with the other object first.
     */
    private static boolean canEqualOf(XCraftEntity self, Object other) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    equalsType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType equalsType() {
        return MethodType.methodType(boolean.class,
                new Class<?>[]{XCraftEntity.class, Object.class});
    }

    /**
     * Slot 4: gives equals the entity of this object.
     */
    private static Entity readEntityOfThis(XCraftEntity self) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    entityType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5: gives equals the entity of the other object.
     */
    private static Entity readEntityOfOther(XCraftEntity self) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    entityType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6: a two-Object boolean target, reached only when the first entity is non-null.
     */
    private static boolean objectsEqual(Object first, Object second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    objectsEqualType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsEqualType() {
        return MethodType.methodType(boolean.class,
                new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 7: the int table getCraftEntity indexes to get its case number.
     */
    private static int[] caseMap() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    intArrayType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intArrayType() {
        return MethodType.methodType(int[].class, new Class<?>[]{});
    }

    /**
     * Slot 8: turns the version into the index used on the table from caseMap.
     */
    private static int versionOrdinal(XVersions.Version value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    versionOrdinalType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType versionOrdinalType() {
        return MethodType.methodType(int.class, new Class<?>[]{XVersions.Version.class});
    }

    /**
     * Slot 9: a no-argument target giving the version passed to versionOrdinal.
     */
    private static XVersions.Version currentVersion() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    versionType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
        }
        try {
            return (XVersions.Version) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType versionType() {
        return MethodType.methodType(XVersions.Version.class, new Class<?>[]{});
    }

    /**
     * Slot 10: turns the finished builder into the toString result.
     */
    private static String toStringOf(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    stringType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    /**
     * Slot 11: appends the closing text strings[1].
     */
    private static StringBuilder appendString(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    appendStringType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    /**
     * Slot 12: appends the entity as an Object, which admits a null entity.
     */
    private static StringBuilder appendObject(StringBuilder sb, Object arg) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    appendObjectType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, arg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendObjectType() {
        return MethodType.methodType(StringBuilder.class,
                new Class<?>[]{StringBuilder.class, Object.class});
    }

    /**
     * Slot 13: a separate link of the same type as appendString, which appends the opening text
     * strings[0].
     */
    private static StringBuilder appendStringTwo(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    appendStringType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14: gives toString the entity it appends.
     */
    private static Entity readEntityForToString(XCraftEntity self) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    entityType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15: gives getEntity its result.
     */
    private static Entity readEntityForGet(XCraftEntity self) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(), "",
                    entityType()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each linked call site (or its linkage error) once per slot.
    private static final class Linkage {
        /**
         * Sixteen slots, 0 to 15, one per linking method above. Each stays null until its first
         * attempt and is never replaced afterwards.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * Stores only while the slot is null, so the first of any racing threads wins and every
         * caller gets back the stored Linkage.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * Rethrows the stored error every time, so a failed link is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Accepts only a CallSite whose target type equals the requested args[2]. Errors pass
         * through, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap,
                           Object... args) {
            try {
                Object r = bootstrap.invokeWithArguments(args);
                if (!(r instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) r).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap,
                               Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause as is. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to IllegalAccessError, NoSuchMethodError
         * and NoSuchFieldError, maps anything else to IncompatibleClassChangeError, and attaches
         * the cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The cast to a type variable erases to Throwable, so any throwable leaves unchecked and
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
