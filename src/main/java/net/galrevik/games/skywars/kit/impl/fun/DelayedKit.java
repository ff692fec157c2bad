/*
 * Keeps a per-player Long in a HashMap held by the kit and turns it into cooldown text for the
 * action bar. The public methods do not touch fields directly. Each step goes through a private
 * static helper that links a call site on first use by running this class's bootstrap method on a
 * spec string. The helper caches the linked target, or the linking error, in a Linkage cell and
 * then calls the target with invokeExact. The static initializer must fill ints, then strings,
 * then bootstrapSpecs, because each table is indexed by or copied from the one before it.
 */
package net.galrevik.games.skywars.kit.impl.fun;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.xversions.XMaterial;

public abstract class DelayedKit extends FunKit {

    /**
     * Keyed by player, one boxed Long per entry; HashMap does no locking of its own and keeps
     * entries until something removes them.
     */
    public final HashMap<SkyWarsPlayer, Long> delayed = new HashMap<>();
    /**
     * Set once by whichever constructor runs.
     */
    public final long delay;

    public DelayedKit(String name, XMaterial material, String description, int delaySeconds)
    {
        super(name, material, description);
        // The product is computed in int and only then widened to long, so a very large
        // delaySeconds wraps before it is stored; a negative value is kept as it is.
        this.delay = delaySeconds * ints[0];
    }

    /**
     * Fetches a HashMap from this kit through one linked site, then passes that map and the player
     * to a second linked site that produces the boolean.
     */
    public boolean isDelayed(SkyWarsPlayer player)
    {
        return mapCheckSite(kitMapSite(this), player);
    }

    public DelayedKit(String name, XMaterial material, List<String> description, int delaySeconds)
    {
        super(name, material, description);
        // Same scaling as the other constructor; only the type of the description differs.
        this.delay = delaySeconds * ints[0];
    }

    /**
     * Reads a long from a no-argument site, boxes it through another site, and hands map, player
     * and Long to a three-argument site; that site's Object result is discarded.
     */
    public void delay(SkyWarsPlayer player)
    {
        mapUpdateSite(kitMapSite2(this), player, boxSite(longSite()));
    }

    /**
     * Returns super's action bar unless the linked kit/player check passes; otherwise builds a
     * prefix followed by a bar whose segment counts come from elapsed time measured against a long
     * read from the kit.
     */
    public String getState(SkyWarsPlayer player)
    {
        if(!kitPlayerCheckSite2(this, player)) return super.getActionbar(player);
        // Elapsed time is a fresh long from a no-argument site minus the player's stored Long; if
        // the lookup yields null, whatever the unboxing target throws escapes through
        // Linkage.pass.
        long subsistTime = longSite2() - unboxSite((Long) mapLookupSite(kitMapSite3(this), player));
        // Scales elapsed time to a percentage of the kit's long: with 2000 and 500 elapsed it
        // gives (100/2000)*500 = 25.0; the double literal keeps 100/2000 from truncating to zero.
        double percentage = (100D / kitLongSite(this)) * subsistTime;
        // At 100 or above the wait counts as over: a further two-argument map site runs with the
        // player, its result is ignored, and the plain action bar is returned instead of a bar.
        if(percentage >= 100) {
            mapLookupSite2(kitMapSite4(this), player);
            return super.getActionbar(player);
        }
        int filled = 0;
        // Counts whole segments of one twentieth of the kit's long using strict greater-than. With
        // 2000 each segment is 100, so 350 elapsed gives filled 3 and 50 left. Exactly 200 gives
        // filled 1 and 100 left, because the loop stops once the remainder equals a segment.
        while(subsistTime > kitLongSite2(this) / 20L) {
            filled++;
            subsistTime -= kitLongSite3(this) / 20L;
        }
        StringBuilder builder = new StringBuilder();
        // A positive remainder adds one marker ahead of the filled run; a zero or negative
        // remainder adds nothing, so a stored value later than the current reading yields no
        // marker and no filled segments.
        if(subsistTime > 0) {
            builderTextSite(builder, strings[ints[1]]);
        }
        for (int i = 0; i < filled; i++) {
            builderTextSite2(builder, strings[ints[2]]);
        }
        // The empty count is ints[3] minus the filled count; if filled reaches or passes ints[3],
        // both the empty marker and the empty run are skipped, since a loop with a non-positive
        // bound never runs.
        int emptyUntil = ints[3] - filled;
        if(emptyUntil > 0) {
            builderTextSite3(builder, strings[ints[4]]);
        }
        for (int i = 0; i < emptyUntil; i++) {
            builderTextSite4(builder, strings[ints[5]]);
        }
        // Assembles the result in a second builder: the text at strings[ints[6]] goes in first,
        // then the bar builder's string, and the combined builder becomes the returned String,
        // each step through its own linked site.
        return builderResultSite(builderTextSite5(builderTextSite6(new StringBuilder(), strings[ints[6]]), builderResultSite2(builder)));
    }

    @Override
    public String getActionbar(SkyWarsPlayer player)
    {
        // A player-only check comes first and, when true, returns the fixed text at
        // strings[ints[7]] without consulting the kit; otherwise a kit/player check picks between
        // a linked text site and the inherited action bar.
        if(playerCheckSite(player)) return strings[ints[7]];
        return kitPlayerCheckSite(this, player) ? kitPlayerTextSite(this, player) : super.getActionbar(player);
    }

    /**
     * Small integer constants used as array sizes, indices and a cipher mode; nearly every other
     * table and helper reads from it, so it must be filled first.
     */
    private static int[] ints;
    /**
     * Text table indexed through ints; filled once by initStrings, and a slot stays null when its
     * decryption helper fails.
     */
    private static String[] strings;
    /**
     * One spec per call-site index, each a separator-joined record read by bootstrap.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, selected by a numeric part of the spec.
     */
    private static Class[] types;
    static {
        // Reordering these calls would make initStrings, decodeXor or initBootstrapSpecs
        // dereference a table that is still null, failing class initialization.
        initInts();
        initStrings();
        initBootstrapSpecs();
    }
    private static void initInts() {
        // 23 slots, each computed once from constant expressions during class initialization.
        ints = new int[23];
        ints[0] = ~0x2416 & 0x27fe;
        ints[1] = (0xa0 ^ 0xa8) & ~(0xbd ^ 0xb5);
        ints[2] = " ".length();
        ints[3] = 0x56 ^ 0x1c ^ (0x53 ^ 0xd);
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 0xb1 ^ 0xaf ^ (0x79 ^ 0x63);
        ints[7] = 0xe6 ^ 0x88 ^ (0xc7 ^ 0xac);
        ints[8] = 0x2c ^ 0x2a;
        ints[9] = 0xa ^ 0x7b ^ 30 + 14 - -8 + 75;
        ints[10] = 0x44 ^ 0x43;
        ints[11] = 0xaa ^ 0xa2 ^ ( 0x3c ^ 1 ) & ~( 0xa9 ^ 0x94 );
        ints[12] = 0x3e ^ 0x37;
        ints[13] = 0x40 ^ 0x4a;
        ints[14] = 0x2f ^ 0x23;
        ints[15] = 0xae ^ 0xa5;
        ints[16] = 0x8c ^ 0x81;
        ints[17] = 0x88 ^ 0x81 ^ (0x68 ^ 0x6e);
        ints[18] = 0x78 ^ 0x68;
        ints[19] = 0x7e ^ 0x6f;
        ints[20] = 0x95 ^ 0xab ^ (0x80 ^ 0xac);
        ints[21] = 0xe4 ^ 0x89 ^ (0xe1 ^ 0x9f);
        ints[22] = 0xa6 ^ 0xb3;
    }
    private static void initStrings() {
        // The length comes from ints[22]; initBootstrapSpecs reads entries by index, so every slot
        // it copies must be assigned here first.
        strings = new String[ints[22]];
        // Each entry uses one of three decoders; decodeXor throws on bad input instead of
        // returning null, which would abort class initialization.
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[10]] = decodeXor( "", "" );
        strings[ints[11]] = decodeXor( "", "" );
        strings[ints[12]] = decryptDes( "", "" );
        strings[ints[13]] = decryptDes( "", "" );
        strings[ints[15]] = decryptCipher( "", "" );
        strings[ints[14]] = decodeXor( "", "" );
        strings[ints[16]] = decodeXor( "", "" );
        strings[ints[9]] = decodeXor( "", "" );
        strings[ints[17]] = decryptCipher( "", "" );
        strings[ints[18]] = decodeXor( "", "" );
        strings[ints[19]] = decryptDes( "", "" );
        strings[ints[20]] = decryptDes( "", "" );
        strings[ints[21]] = decryptDes( "", "" );
        strings[ints[3]] = decryptCipher( "", "" );
    }
    // Decrypts a Base64 string with a key derived from the digest of the given text.
    private static String decryptCipher(String string, String text) {
        try {
            // The digest of text becomes the raw key bytes, so the key length equals the digest
            // length.
            SecretKeySpec specification = new SecretKeySpec(MessageDigest.getInstance("").digest(text.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[4] is two, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[4], specification);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On any failure the trace is printed and null is returned, so the matching strings
            // slot is null and fails only where it is later read.
            ex.printStackTrace();
        }
        return null;
    }
    private static void initBootstrapSpecs() {
        // Sized by ints[9]; each slot number is the index that bootstrap receives as text and
        // parses back to an int.
        bootstrapSpecs = new String[ints[9]];
        bootstrapSpecs[ints[10]] = strings[ints[10]];
        bootstrapSpecs[ints[7]] = strings[ints[11]];
        bootstrapSpecs[ints[8]] = strings[ints[12]];
        bootstrapSpecs[ints[6]] = strings[ints[13]];
        bootstrapSpecs[ints[14]] = strings[ints[15]];
        bootstrapSpecs[ints[12]] = strings[ints[14]];
        bootstrapSpecs[ints[4]] = strings[ints[16]];
        bootstrapSpecs[ints[1]] = strings[ints[9]];
        bootstrapSpecs[ints[11]] = strings[ints[17]];
        bootstrapSpecs[ints[2]] = strings[ints[18]];
        bootstrapSpecs[ints[13]] = strings[ints[19]];
        bootstrapSpecs[ints[15]] = strings[ints[20]];
        bootstrapSpecs[ints[5]] = strings[ints[21]];
        bootstrapSpecs[ints[16]] = strings[ints[3]];
        // Two entries; a field spec's numeric part selects Long.TYPE or HashMap.class from here.
        types = new Class[ints[4]];
        types[ints[2]] = Long.TYPE;
        types[ints[1]] = HashMap.class;
    }

    // Links a call site from a spec entry: owner class, member name, method descriptor or field type index,
    // and a marker whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // Class.forName here resolves through the caller's defining loader; a bad index or
            // missing part throws and lands in the catch below.
            String[] split = bootstrapSpecs[Integer.parseInt(index)].split(strings[ints[8]]);
            Class<?> owner = Class.forName(split[ints[1]]);
            String name = split[ints[2]];
            MethodHandle methodHandle = null;
            // Marker lengths: 2 means a virtual method and 0 or 1 a static method; 3 means an
            // instance getter, and ints[6], ints[7] or any other length choose a static getter, a
            // setter or a static setter. A method descriptor is resolved with this class's loader
            // so it can name game types.
            int kind = split[ints[5]].length();
            if (kind <= ints[4]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[4]],
                        DelayedKit.class.getClassLoader());
                if (kind == ints[4]) {
                    // A virtual handle takes the receiver as its first parameter, which is why the
                    // kit helpers pass the kit first.
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                Class<?> fieldType = types[Integer.parseInt(split[ints[4]])];
                if (kind == ints[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[7]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so once a cell has linked, its target
            // does not change.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null here is rejected by Linkage.site with a ClassCastException wrapped in
            // BootstrapMethodError. That error is cached in the cell, so every later call through
            // that helper throws it again.
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes Base64 and XORs each char with the repeating key.
    private static String decodeXor(final String encoded, final String key) {
        // Bad Base64 throws IllegalArgumentException, and unlike the two cipher helpers this
        // method does not catch it.
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = DelayedKit.ints[1];
        // The key index starts at ints[1] and wraps with the modulo, so a shorter key repeats;
        // decoded text is XORed per UTF-16 char, not per UTF-8 byte.
        for (final char c : decoded.toCharArray()) sb.append((char)(c ^ keyChars[index++ % keyChars.length]));
        return sb.toString();
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the key digest.
    private static String decryptDes(final String encoded, final String key) {
        try {
            // Arrays.copyOf cuts the digest to ints[11] bytes, or would pad with zeros if it were
            // shorter, giving the fixed-size key DES needs.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Like decryptCipher, any failure prints and yields null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 holds this site: the first call links it, and later calls reuse the cached CallSite
     * or rethrow the cached LinkageError from get. Every helper below follows this pattern; only
     * the cell number and the MethodType differ.
     */
    private static boolean mapCheckSite(final HashMap map, final Object key) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The expected type (HashMap, Object) -> boolean must equal the linked target's
                // type exactly, because Linkage.site rejects a mismatch.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapCheckType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (boolean) cast sets the return type invokeExact checks; changing it to Boolean
            // or dropping it throws WrongMethodTypeException.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable t) {
            // Checked exceptions from the target reach the caller as their own type even though
            // this method declares none.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves this class's static bootstrap method once and caches it in cell 1, which every
     * other helper calls before linking its own cell. A reflective failure is converted by
     * Linkage.failure and cached, so a missing bootstrap makes every helper fail the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DelayedKit.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType) -> CallSite, the shape bootstrap declares; ints[4] + 1
     * gives the three slots.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] ptypes = new Class[ints[4] + 1];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[ints[2]] = String.class;
        ptypes[ints[4]] = MethodType.class;
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * (HashMap, Object) -> boolean, built in a two-slot array.
     */
    private static MethodType mapCheckType() {
        final Class<?>[] ptypes = new Class[ints[2] + 1];
        ptypes[0] = HashMap.class;
        ptypes[ints[2]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 2; takes the kit as the only argument and returns a HashMap. kitMapSite2, 3 and 4 share
     * this type but own cells 4, 14 and 17, so each one links separately.
     */
    private static HashMap kitMapSite(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * One parameter, the kit, returning HashMap.
     */
    private static MethodType kitMapType() {
        final Class<?>[] ptypes = new Class[ints[2]];
        ptypes[0] = DelayedKit.class;
        return MethodType.methodType(HashMap.class, ptypes);
    }

    /**
     * Cell 3; delay discards the Object this returns.
     */
    private static Object mapUpdateSite(final HashMap map, final Object key, final Object value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapUpdateType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(map, key, value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (HashMap, Object, Object) -> Object.
     */
    private static MethodType mapUpdateType() {
        final Class<?>[] ptypes = new Class[] { HashMap.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Cell 4; used by delay only.
     */
    private static HashMap kitMapSite2(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5; turns a primitive long into the Long that delay passes on.
     */
    private static Long boxSite(final long value) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Long)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * long -> Long.
     */
    private static MethodType boxType() {
        return MethodType.methodType(Long.class, new Class[] { Long.TYPE });
    }

    /**
     * Cell 6; the no-argument long that delay reads, separate from longSite2 in cell 11, which
     * getState uses.
     */
    private static long longSite() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * () -> long.
     */
    private static MethodType noArgLongType() {
        return MethodType.methodType(Long.TYPE, new Class[0]);
    }

    /**
     * Cell 7; the first test in getActionbar, given only the player.
     */
    private static boolean playerCheckSite(final SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerCheckType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * SkyWarsPlayer -> boolean.
     */
    private static MethodType playerCheckType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { SkyWarsPlayer.class });
    }

    /**
     * Cell 8; the kit/player test in getActionbar, with the same type as kitPlayerCheckSite2 in
     * cell 10.
     */
    private static boolean kitPlayerCheckSite(final DelayedKit kit, final SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitPlayerCheckType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(kit, player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (DelayedKit, SkyWarsPlayer) -> boolean.
     */
    private static MethodType kitPlayerCheckType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { DelayedKit.class, SkyWarsPlayer.class });
    }

    /**
     * Cell 9; produces the action-bar text when kitPlayerCheckSite passes.
     */
    private static String kitPlayerTextSite(final DelayedKit kit, final SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitPlayerTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(kit, player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (DelayedKit, SkyWarsPlayer) -> String.
     */
    private static MethodType kitPlayerTextType() {
        return MethodType.methodType(String.class, new Class[] { DelayedKit.class, SkyWarsPlayer.class });
    }

    /**
     * Cell 10; when it returns false, getState returns super's action bar at once.
     */
    private static boolean kitPlayerCheckSite2(final DelayedKit kit, final SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitPlayerCheckType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(kit, player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11; the current reading that getState subtracts the stored value from.
     */
    private static long longSite2() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12; converts the looked-up Long back to long.
     */
    private static long unboxSite(final Long value) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Long -> long.
     */
    private static MethodType unboxType() {
        return MethodType.methodType(Long.TYPE, new Class[] { Long.class });
    }

    /**
     * Cell 13; reads the player's entry as Object, which getState casts to Long before unboxing.
     */
    private static Object mapLookupSite(final HashMap map, final Object key) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapLookupType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (HashMap, Object) -> Object, shared with mapLookupSite2.
     */
    private static MethodType mapLookupType() {
        final Class<?>[] ptypes = new Class[] { HashMap.class, Object.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Cell 14; supplies the map for getState's lookup.
     */
    private static HashMap kitMapSite3(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15; the long the percentage is measured against.
     */
    private static long kitLongSite(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * DelayedKit -> long.
     */
    private static MethodType kitLongType() {
        return MethodType.methodType(Long.TYPE, new Class[] { DelayedKit.class });
    }

    /**
     * Cell 16; runs once the percentage reaches 100, and its result is ignored.
     */
    private static Object mapLookupSite2(final HashMap map, final Object key) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapLookupType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; the map passed to mapLookupSite2.
     */
    private static HashMap kitMapSite4(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18; the while condition divides this value by 20 to get the segment size.
     */
    private static long kitLongSite2(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19; the same division by 20 gives the amount taken off per segment, read again on every
     * pass.
     */
    private static long kitLongSite3(final DelayedKit kit) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact(kit);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20; receives the remainder marker.
     */
    private static StringBuilder builderTextSite(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder, String) -> StringBuilder, shared by all six builder text sites.
     */
    private static MethodType builderTextType() {
        final Class<?>[] ptypes = new Class[ints[2] + 1];
        ptypes[0] = StringBuilder.class;
        ptypes[ints[2]] = String.class;
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 21; called once per filled segment.
     */
    private static StringBuilder builderTextSite2(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; receives the single marker placed before the empty run.
     */
    private static StringBuilder builderTextSite3(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23; called once per empty segment.
     */
    private static StringBuilder builderTextSite4(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24; turns the prefix-plus-bar builder into the returned String.
     */
    private static String builderResultSite(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderResultType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * StringBuilder -> String.
     */
    private static MethodType builderResultType() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }

    /**
     * Cell 25; adds the bar's text after the prefix.
     */
    private static StringBuilder builderTextSite5(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26; puts the prefix into the fresh builder.
     */
    private static StringBuilder builderTextSite6(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderTextType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27, the last cell; turns the bar builder into text before it is joined to the prefix.
     */
    private static String builderResultSite2(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderResultType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches, per call site, either the linked target or the error raised while linking it.
    private static final class Linkage
    {
        /**
         * One slot per helper, indexed 0 to 27; a slot stays null until its first link attempt
         * finishes.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result be stored, so threads linking the same cell at
         * once all continue with that stored value and any later result is dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * A failed link is never retried: each get on an error cell throws the same LinkageError
         * instance.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type); arguments[ints[4]] is the expected
         * MethodType, so a target of a different type is rejected here rather than at invokeExact.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite callSite = (CallSite)made;
                if (!callSite.getTarget().type().equals(arguments[ints[4]])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, LinkageError included, pass through unchanged; anything else becomes a
                // BootstrapMethodError, so the helpers' catch of LinkageError records it.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires at least ints[4] parameters with a Lookup first, then passes the
                // bootstrap's result through an identity handle of the class at
                // arguments[ints[4]], which converts it to that type or throws.
                if (bootstrap.type().parameterCount() < ints[4] || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[ints[4]]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is. Otherwise
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
            // IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else
            // becomes IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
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
            // The new error's cause is the original's cause when there is one, otherwise the
            // exception itself.
            linkageError.initCause(((ex.getCause() != null) ? ex.getCause() : ex));
            return linkageError;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Because of erasure the cast to T is never checked, so checked throwables leave
            // undeclared; the RuntimeException return type only lets callers write throw, and the
            // method never returns normally.
            throw (T) t;
        }

        static {
            // 28 cells, matching helper indices 0 to 27.
            cells = new AtomicReferenceArray<Linkage>(28);
        }
    }
}
