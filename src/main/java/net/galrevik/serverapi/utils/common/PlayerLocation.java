/*
 * Keeps three double fields (x, y, z) and two float fields (yaw, pitch) and converts them to and
 * from an org.bson Document. Every field read, write, boxing step and Document put goes through a
 * method handle rather than direct code. Each helper owns one slot in Linkage.cells: on first use
 * it links a ConstantCallSite through the bootstrap method, caches the site or the LinkageError,
 * and then calls the target with invokeExact. The static initializer must build constants, then
 * encodedStrings, then callSpecs, because each step indexes the arrays built before it.
 */
package net.galrevik.serverapi.utils.common;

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

/**
 * The public accessors never touch the fields in their own bodies; each delegates to a static
 * helper that invokes its own lazily linked call site, so changing a field type means changing the
 * matching MethodType helper too.
 */
public class PlayerLocation extends DocumentCommon<Document> {
    public double z;
    public float yaw;
    public double x;
    public float pitch;
    public double y;

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return invokeReadFromDocument(this, document);
    }

    public void setX(double x) {
        // The double argument stays primitive so the exact call matches the (PlayerLocation,
        // double)void type that cell 2 is linked with.
        invokeSetX(this, x);
    }

    public float getYaw() {
        // Reads through cell 6; a linking failure cached there is rethrown on every later call.
        return invokeGetYaw(this);
    }

    public double getZ() {
        return invokeGetZ(this);
    }

    public void setZ(double z) {
        // Goes through cell 35, separate from the cells used by setX and setY, so each setter
        // links and fails independently.
        invokeSetZ(this, z);
    }

    public void setYaw(float yaw) {
        // The float argument is not widened to double, because invokeExact needs the exact
        // (PlayerLocation, float)void type of cell 8.
        invokeSetYaw(this, yaw);
    }

    public float getPitch() {
        return invokeGetPitch(this);
    }

    public void setPitch(float pitch) {
        invokeSetPitch(this, pitch);
    }

    public double getY() {
        return invokeGetY(this);
    }

    @Override
    public Document createDocument() {
        // Arguments are evaluated innermost first, so values are fetched and put in the order x,
        // y, z, yaw, pitch. Each put returns a Document that becomes the first argument of the
        // next put, and the outermost putPitch result is what this method returns. Keys come from
        // encodedStrings slots constants[5] to constants[9], and every value is boxed before it is
        // passed as an Object.
        return putPitch(putYaw(putZ(putY(putX(new Document(), encodedStrings[constants[5]], boxX(fetchX(this))), encodedStrings[constants[6]], boxY(fetchY(this))), encodedStrings[constants[7]], boxZ(fetchZ(this))), encodedStrings[constants[8]], boxYaw(fetchYaw(this))), encodedStrings[constants[9]], boxPitch(fetchPitch(this)));
    }

    public double getX() {
        return invokeGetX(this);
    }

    public void setY(double y) {
        invokeSetY(this, y);
    }

    /**
     * Loads and assigns one field at a time in the order x, y, z, yaw, pitch. If a load throws,
     * the fields already assigned keep their new values and the rest keep their old ones. Returns
     * this so calls can be chained.
     */
    public PlayerLocation readFromDocument(Document document) {
        // The key from encodedStrings and the document are passed to loadX, and its primitive
        // result is handed straight to assignX without boxing.
        assignX(this, loadX(encodedStrings[constants[0]], document));
        assignY(this, loadY(encodedStrings[constants[1]], document));
        assignZ(this, loadZ(encodedStrings[constants[2]], document));
        assignYaw(this, loadYaw(encodedStrings[constants[3]], document));
        assignPitch(this, loadPitch(encodedStrings[constants[4]], document));
        return this;
    }

    /**
     * Index table that sizes and indexes every other static array, so it must exist before any of
     * them is built.
     */
    private static int[] constants;
    /**
     * Field types that bootstrap selects by index for getter and setter specs; only the two slots
     * filled in initCallSpecs are set.
     */
    private static Class[] primitiveTypes;
    /**
     * Separator-joined link specs; bootstrap parses its name argument as a decimal index into this
     * array.
     */
    private static String[] callSpecs;
    /**
     * Decoded once in initStrings; used as Document keys, as the separator that bootstrap splits
     * specs on, and as the source of every callSpecs entry.
     */
    private static String[] encodedStrings;

    /**
     * Copies decoded strings from encodedStrings into callSpecs slots and fills primitiveTypes. It
     * reads both constants and encodedStrings, so it has to run after both initializers.
     */
    private static void initCallSpecs() {
        // The array length comes from constants[11], and every spec index that bootstrap parses
        // must fall inside it.
        PlayerLocation.callSpecs = new String[constants[11]];
        PlayerLocation.callSpecs[constants[7]] = encodedStrings[constants[12]];
        PlayerLocation.callSpecs[constants[0]] = encodedStrings[constants[13]];
        PlayerLocation.callSpecs[constants[8]] = encodedStrings[constants[14]];
        PlayerLocation.callSpecs[constants[2]] = encodedStrings[constants[15]];
        PlayerLocation.callSpecs[constants[16]] = encodedStrings[constants[16]];
        PlayerLocation.callSpecs[constants[1]] = encodedStrings[constants[11]];
        PlayerLocation.callSpecs[constants[5]] = encodedStrings[constants[17]];
        PlayerLocation.callSpecs[constants[14]] = encodedStrings[constants[18]];
        PlayerLocation.callSpecs[constants[4]] = encodedStrings[constants[19]];
        PlayerLocation.callSpecs[constants[13]] = encodedStrings[constants[20]];
        PlayerLocation.callSpecs[constants[9]] = encodedStrings[constants[21]];
        PlayerLocation.callSpecs[constants[15]] = encodedStrings[constants[22]];
        PlayerLocation.callSpecs[constants[12]] = encodedStrings[constants[23]];
        PlayerLocation.callSpecs[constants[6]] = encodedStrings[constants[24]];
        PlayerLocation.callSpecs[constants[3]] = encodedStrings[constants[25]];
        PlayerLocation.callSpecs[constants[10]] = encodedStrings[constants[26]];
        // Sized by constants[2]; Double.TYPE and Float.TYPE go into the slots named by
        // constants[0] and constants[1].
        PlayerLocation.primitiveTypes = new Class[constants[2]];
        PlayerLocation.primitiveTypes[constants[1]] = Float.TYPE;
        PlayerLocation.primitiveTypes[constants[0]] = Double.TYPE;
    }

    /**
     * Builds the index table from self-contained arithmetic and string lengths; it depends on no
     * other static state, which is why the static block calls it first.
     */
    private static void initConstants() {
        // Fixed at 28 entries; constants[27] in turn sets the length of encodedStrings.
        PlayerLocation.constants = new int[28];
        PlayerLocation.constants[0] = (0xB0 ^ 0xA8) & ~(0xF ^ 0x17);
        PlayerLocation.constants[1] = " ".length();
        PlayerLocation.constants[2] = "  ".length();
        PlayerLocation.constants[3] = "   ".length();
        PlayerLocation.constants[4] = 38 + 134 - 33 + 4 ^ 120 + 91 - 171 + 99;
        PlayerLocation.constants[5] = 10 + 93 - 36 + 71 ^ 120 + 55 - 147 + 115;
        PlayerLocation.constants[6] = 0x36 ^ 0x30;
        PlayerLocation.constants[7] = 0x3F ^ 0x38;
        PlayerLocation.constants[8] = 0x2C ^ 0x24;
        PlayerLocation.constants[9] = 0x89 ^ 0x80;
        PlayerLocation.constants[10] = 59 + 85 - -35 + 26 ^ 41 + 195 - 131 + 94;
        PlayerLocation.constants[11] = 0x4C ^ 0x5C;
        PlayerLocation.constants[12] = " ".length() ^ (0x27 ^ 0x2D);
        PlayerLocation.constants[13] = 13 + 101 - -45 + 31 ^ 83 + 30 - -64 + 1;
        PlayerLocation.constants[14] = 0x79 ^ 0x74;
        PlayerLocation.constants[15] = 0x50 ^ 0x5E;
        PlayerLocation.constants[16] = 0xBA ^ 0xB5;
        PlayerLocation.constants[17] = 0xA2 ^ 0xB5 ^ (0x11 ^ 0x17);
        PlayerLocation.constants[18] = 70 + 21 - -47 + 32 ^ 59 + 10 - -67 + 48;
        PlayerLocation.constants[19] = 47 + 67 - 31 + 60 ^ 97 + 85 - 101 + 75;
        PlayerLocation.constants[20] = 157 + 96 - 236 + 165 ^ 36 + 109 - 119 + 136;
        PlayerLocation.constants[21] = 0x88 ^ 0x91 ^ (0xBC ^ 0xB0);
        PlayerLocation.constants[22] = "  ".length() ^ (0x8F ^ 0x9B);
        PlayerLocation.constants[23] = 0x33 ^ 0xD ^ (0x19 ^ 0x30);
        PlayerLocation.constants[24] = 0x82 ^ 0xB1 ^ (0x86 ^ 0xAD);
        PlayerLocation.constants[25] = 0x30 ^ 0x2B ^ "  ".length();
        PlayerLocation.constants[26] = 0xB7 ^ 0xAD;
        PlayerLocation.constants[27] = 0x55 ^ 0x4E;
    }

    /**
     * Fills each slot with one of three decoders. decryptCipher and decryptDesTrimmed print any
     * exception and leave null in the slot, while decryptXor has no catch, so a Base64 error there
     * escapes the static initializer as ExceptionInInitializerError.
     */
    private static void initStrings() {
        PlayerLocation.encodedStrings = new String[constants[27]];
        PlayerLocation.encodedStrings[constants[0]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[1]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[2]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[3]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[4]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[5]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[6]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[7]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[8]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[9]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[10]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[12]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[13]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[14]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[15]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[16]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[11]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[17]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[18]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[19]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[20]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[21]] = decryptCipher("", "");
        PlayerLocation.encodedStrings[constants[22]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[23]] = decryptDesTrimmed("", "");
        PlayerLocation.encodedStrings[constants[24]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[25]] = decryptXor("", "");
        PlayerLocation.encodedStrings[constants[26]] = decryptCipher("", "");
    }

    /**
     * Same lazy-link pattern as every helper below, on cell 0. Read the cell; if it is empty, link
     * a site and store it or the LinkageError with keep. Then unwrap the site and call its target
     * exactly.
     */
    private static float invokeGetPitch(final PlayerLocation playerLocation) {
        // Returns null until some thread has stored a Linkage in slot 0; after that the cell never
        // changes.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // site calls the bootstrap handle with this class's lookup, a name and the float
                // getter type, and rejects any result whose target type differs from that type.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatGetterType()), null);
            }
            catch (LinkageError linkageError) {
                // Caching the failure means later calls rethrow the same error instead of trying
                // to link again. Errors that are not LinkageErrors are not caught here, so nothing
                // is stored and the next call tries again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // The (float) cast fixes the return type that invokeExact expects. site has already
            // checked that the target type equals floatGetterType, so the exact call matches.
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            // pass rethrows t unchanged, including checked exceptions from the target and a cached
            // LinkageError thrown by get.
            throw Linkage.pass(t);
        }
    }

    /**
     * Hashes the key string's UTF-8 bytes with MessageDigest and uses the digest as the
     * SecretKeySpec bytes. It then Base64-decodes the input, runs the cipher, and reads the output
     * as UTF-8. Any failure is printed and null is returned instead of thrown.
     */
    private static String decryptCipher(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(PlayerLocation.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Double getter through cell 4; the (double) cast at the call must match doubleGetterType
     * exactly.
     */
    private static double invokeGetX(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Base64-decodes the input, then XORs each char with a key char chosen by i % key length. With
     * a three-char key the key index cycles through three positions and repeats every third
     * character. Because XOR undoes itself, applying the same key twice gives back the original
     * text.
     */
    private static String decryptXor(String s, final String s2) {
        // The decoded bytes are read as UTF-8 before the XOR, so the XOR works on UTF-16 chars,
        // not on raw bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // i starts from the same constant as j and both advance once per character, so the key
        // position stays in step with the text position.
        int i = PlayerLocation.constants[0];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, j = PlayerLocation.constants[0]; j < length; ++j) {
            final char c = charArray2[j];
            sb.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    // Resolves a call site from a spec: owner class, member name, descriptor or type index, and kind marker.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The spec is chosen by parsing the call-site name as a decimal index. String.split
            // treats the separator as a regular expression, so separator characters with regex
            // meaning act as a pattern.
            final String[] split = PlayerLocation.callSpecs[Integer.parseInt(s)].split(PlayerLocation.encodedStrings[PlayerLocation.constants[10]]);
            // The owner class is resolved by name. A missing class throws ClassNotFoundException,
            // which the catch below turns into a null return.
            final Class<?> forName = Class.forName(split[PlayerLocation.constants[0]]);
            // The second spec part is the member name used by every lookup kind below.
            final String s2 = split[PlayerLocation.constants[1]];
            final int length;
            // The length of the fourth spec part picks the lookup kind. A length below
            // constants[2] gives findStatic and a length equal to it gives findVirtual, both
            // parsing the third part as a descriptor with this class's loader. Longer lengths
            // equal to constants[3], constants[4] or constants[5] give findGetter,
            // findStaticGetter or findSetter, and any other length gives findStaticSetter. For
            // field kinds the third part is an index into primitiveTypes.
            final MethodHandle methodHandle = ((length = split[PlayerLocation.constants[3]].length()) <= PlayerLocation.constants[2]) ? ((length == PlayerLocation.constants[2]) ? lookup.findVirtual(forName, s2, MethodType.fromMethodDescriptorString(split[PlayerLocation.constants[2]], PlayerLocation.class.getClassLoader())) : lookup.findStatic(forName, s2, MethodType.fromMethodDescriptorString(split[PlayerLocation.constants[2]], PlayerLocation.class.getClassLoader()))) : ((length == PlayerLocation.constants[3]) ? lookup.findGetter(forName, s2, PlayerLocation.primitiveTypes[Integer.parseInt(split[PlayerLocation.constants[2]])]) : ((length == PlayerLocation.constants[4]) ? lookup.findStaticGetter(forName, s2, PlayerLocation.primitiveTypes[Integer.parseInt(split[PlayerLocation.constants[2]])]) : ((length == PlayerLocation.constants[5]) ? lookup.findSetter(forName, s2, PlayerLocation.primitiveTypes[Integer.parseInt(split[PlayerLocation.constants[2]])]) : lookup.findStaticSetter(forName, s2, PlayerLocation.primitiveTypes[Integer.parseInt(split[PlayerLocation.constants[2]])]))));
            // A ConstantCallSite's target can never change, so caching the site in a cell keeps
            // the handle fixed for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure (bad index, missing class or member, access denied) is printed and null
            // is returned. site then rejects null as not a CallSite and raises a
            // BootstrapMethodError, which the calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a static method of this class whose type is bootstrapType and caches it in cell 1.
     * Every helper calls this before linking its own cell, so a failure here is cached in cell 1
     * and also in the helper's cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerLocation.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective exceptions are checked, so failure maps them to a LinkageError that
                // can be cached and rethrown from get.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // get throws a cached error. Helpers call this inside their try that catches LinkageError,
        // so the same error is stored in their slot as well.
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, which matches bootstrap's parameter list; any
     * other type would make findStatic fail with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        final Class<MethodHandles.Lookup> clazz = MethodHandles.Lookup.class;
        final Class<String> clazz2 = String.class;
        final Class<MethodType> clazz3 = MethodType.class;
        return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { clazz, clazz2, clazz3 });
    }

    /**
     * (PlayerLocation)float, used by getPitch, getYaw, fetchYaw and fetchPitch.
     */
    private static MethodType floatGetterType() {
        final Class<PlayerLocation> clazz = PlayerLocation.class;
        return MethodType.methodType(Float.TYPE, (Class<?>[])new Class[] { clazz });
    }

    /**
     * Double setter through cell 2. The target is invoked as a statement, so invokeExact expects a
     * void return, which matches voidSetterType.
     */
    private static void invokeSetX(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (PlayerLocation, double)void, used by the double writers in cells 2, 5, 10, 12, 14 and 35.
     */
    private static MethodType voidSetterType() {
        final Class<PlayerLocation> clazz = PlayerLocation.class;
        final Class<Double> type = Double.TYPE;
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { clazz, type });
    }

    /**
     * Cell 3; the (PlayerLocation) cast sets the exact return type to match readType.
     */
    private static PlayerLocation invokeReadFromDocument(final PlayerLocation playerLocation, final Document document) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (PlayerLocation) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (PlayerLocation, Document)PlayerLocation, shared only with invokeReadFromDocument.
     */
    private static MethodType readType() {
        final Class<PlayerLocation> clazz = PlayerLocation.class;
        final Class<Document> clazz2 = Document.class;
        return MethodType.methodType(PlayerLocation.class, (Class<?>[])new Class[] { clazz, clazz2 });
    }

    /**
     * (PlayerLocation)double, used by the double readers in cells 4, 7, 9, 26, 28 and 30.
     */
    private static MethodType doubleGetterType() {
        final Class<PlayerLocation> clazz = PlayerLocation.class;
        return MethodType.methodType(Double.TYPE, (Class<?>[])new Class[] { clazz });
    }

    /**
     * Cell 5; the same void-setter shape as invokeSetX but linked separately.
     */
    private static void invokeSetY(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6; float reader behind getYaw.
     */
    private static float invokeGetYaw(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7; double reader behind getZ.
     */
    private static double invokeGetZ(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8. The float parameter must stay float: passing a double would make the exact call fail
     * with WrongMethodTypeException.
     */
    private static void invokeSetYaw(final PlayerLocation playerLocation, final float n) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (PlayerLocation, float)void, used by cells 8, 16, 18 and 36.
     */
    private static MethodType floatSetterType() {
        final Class<PlayerLocation> clazz = PlayerLocation.class;
        final Class<Float> type = Float.TYPE;
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { clazz, type });
    }

    /**
     * Cell 9; double reader behind getY.
     */
    private static double invokeGetY(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10, used only by readFromDocument, so it links independently of the public setX in cell
     * 2.
     */
    private static void assignX(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11. The type puts the key first and the document second with no PlayerLocation
     * receiver, and site rejects any target whose type differs.
     */
    private static double loadX(final String s, final Document document) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", docDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String, Document)double, used by loadX, loadY and loadZ.
     */
    private static MethodType docDoubleType() {
        final Class<String> clazz = String.class;
        final Class<Document> clazz2 = Document.class;
        return MethodType.methodType(Double.TYPE, (Class<?>[])new Class[] { clazz, clazz2 });
    }

    /**
     * Cell 12; writes the y value that readFromDocument obtained from loadY.
     */
    private static void assignY(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13; returns a primitive double, so the linked target must produce a double of exactly
     * that type.
     */
    private static double loadY(final String s, final Document document) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", docDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14; the third assignment in readFromDocument's fixed order.
     */
    private static void assignZ(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15; reads with the key from encodedStrings slot constants[2].
     */
    private static double loadZ(final String s, final Document document) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", docDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16; float writer for the value from loadYaw.
     */
    private static void assignYaw(final PlayerLocation playerLocation, final float n) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; float reader typed by docFloatType.
     */
    private static float loadYaw(final String s, final Document document) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", docFloatType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String, Document)float, used by loadYaw and loadPitch.
     */
    private static MethodType docFloatType() {
        final Class<String> clazz = String.class;
        final Class<Document> clazz2 = Document.class;
        return MethodType.methodType(Float.TYPE, (Class<?>[])new Class[] { clazz, clazz2 });
    }

    /**
     * Cell 18; the last assignment in readFromDocument.
     */
    private static void assignPitch(final PlayerLocation playerLocation, final float n) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19; reads with the key from encodedStrings slot constants[4].
     */
    private static float loadPitch(final String s, final Document document) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", docFloatType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Like decryptCipher, but Arrays.copyOf cuts or zero-pads the digest to constants[8] bytes
     * before it becomes a DES key. The transformation names only the algorithm, so mode and
     * padding are the provider's defaults. Failures are printed and null is returned.
     */
    private static String decryptDesTrimmed(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), PlayerLocation.constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(PlayerLocation.constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 20. This is the outermost put in createDocument, so its return value is the Document
     * the caller receives.
     */
    private static Document putPitch(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Document, String, Object)Document. Returning a Document is what lets the five puts nest.
     */
    private static MethodType putType() {
        final Class<Document> clazz = Document.class;
        final Class<String> clazz2 = String.class;
        final Class<Object> clazz3 = Object.class;
        return MethodType.methodType(Document.class, (Class<?>[])new Class[] { clazz, clazz2, clazz3 });
    }

    /**
     * Cell 21; receives the Document returned by putZ.
     */
    private static Document putYaw(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; receives the Document returned by putY.
     */
    private static Document putZ(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23; receives the Document returned by putX.
     */
    private static Document putY(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24; the innermost put, called first on the freshly created Document.
     */
    private static Document putX(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25. Boxing goes through a (double)Double handle, and the result is passed on as an
     * Object to the put helpers.
     */
    private static Double boxX(final double n) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (double)Double, used by boxX, boxY and boxZ.
     */
    private static MethodType boxDoubleType() {
        final Class<Double> type = Double.TYPE;
        return MethodType.methodType(Double.class, (Class<?>[])new Class[] { type });
    }

    /**
     * Cell 26, used only by createDocument; it is separate from getX's cell 4, so each links and
     * fails on its own.
     */
    private static double fetchX(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27; boxes the y value read by fetchY.
     */
    private static Double boxY(final double n) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28; the second read in createDocument.
     */
    private static double fetchY(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29; boxes the z value read by fetchZ.
     */
    private static Double boxZ(final double n) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30; the third read in createDocument.
     */
    private static double fetchZ(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31. The result is a Float, not a Double, so the yaw value keeps float precision when it
     * is put into the Document.
     */
    private static Float boxYaw(final float n) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (Float) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (float)Float, used by boxYaw and boxPitch.
     */
    private static MethodType boxFloatType() {
        final Class<Float> type = Float.TYPE;
        return MethodType.methodType(Float.class, (Class<?>[])new Class[] { type });
    }

    /**
     * Cell 32; the yaw read in createDocument.
     */
    private static float fetchYaw(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33; boxes the last value put into the Document.
     */
    private static Float boxPitch(final float n) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (Float) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34; the last read in createDocument.
     */
    private static float fetchPitch(final PlayerLocation playerLocation) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatGetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    static {
        // Order matters: initStrings indexes with constants, and initCallSpecs reads both
        // constants and encodedStrings.
        initConstants();
        initStrings();
        initCallSpecs();
    }

    /**
     * Cell 35; double writer behind setZ.
     */
    private static void invokeSetZ(final PlayerLocation playerLocation, final double n) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36; float writer behind setPitch and the highest index in cells.
     */
    private static void invokeSetPitch(final PlayerLocation playerLocation, final float n) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatSetterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerLocation, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // One cell per call site: holds the linked value or the error that prevented linking.
    private static final class Linkage
    {
        /**
         * Non-null means linking failed, and get throws this error instead of returning value.
         */
        final LinkageError error;
        /**
         * A CallSite for the helper cells and a MethodHandle for cell 1, which is why it is typed
         * as Object.
         */
        final Object value;
        /**
         * 37 slots, indices 0 to 36, each used by exactly one method of the outer class.
         */
        static final AtomicReferenceArray<Linkage> cells;
        
        static {
            cells = new AtomicReferenceArray<Linkage>(37);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet only replaces null, so the first Linkage stored in a slot is never
         * replaced. Reading the slot back returns the stored one. If two threads link slot 4 at
         * once, both build a Linkage, one store wins, and both threads return the winner.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows the cached error on every call, so a failed slot keeps failing without
         * relinking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * arguments are (lookup, name, type), spread by invokeWithArguments into the bootstrap
         * handle's three parameters.
         */
        static Object site(final MethodHandle obj, final Object... arguments) {
            try {
                final Object invokeWithArguments = obj.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. Requiring the target type to equal it
                // is what lets the helpers call invokeExact safely.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged, so a LinkageError from the bootstrap reaches the
                // caller's catch as it is.
                throw error;
            }
            catch (Throwable t) {
                // Everything else, including the ClassCastException and WrongMethodTypeException
                // thrown above, becomes a BootstrapMethodError. That is a LinkageError, so the
                // caller caches it.
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to a LinkageError. If the cause is already one it is
         * returned as it is; otherwise the last matching check sets the type, with
         * IncompatibleClassChangeError as the default. Example: a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError with the same message and the exception itself as its
         * cause.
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
            Throwable cause = ex.getCause();
            if (cause == null) {
                cause = ex;
            }
            // The error was just built with only a message, so its cause is unset and initCause
            // can set it.
            error.initCause(cause);
            return error;
        }
        
        /**
         * Because of erasure the cast does nothing, so the original throwable is rethrown as it
         * is, even if it is checked. The RuntimeException return type lets callers write throw
         * Linkage.pass(t) as a statement that ends the method.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
