/*
 * Models one player in a capture-the-flag game: it keeps the list of flags the player carries,
 * hands a flag to the player, drops one or all of them at a location, and fills an inventory slot
 * for the fight phase. The public methods do not call game or library code directly; each goes
 * through a private static helper that links a CallSite on first use, caches it in a CallLinkage
 * cell and then calls its target with invokeExact. Each site is resolved from a table of
 * descriptor strings that the static initializer decodes once at class load, so the three init
 * methods must finish before any helper runs. Link failures are cached like successes and rethrown
 * on every later call.
 */
package net.galrevik.games.ctf;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.games.ctf.flag.DroppedFlag;
import net.galrevik.games.ctf.flag.Flag;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CTFPlayer extends TeamGamePlayer<CTFTeam> {

    /**
     * Decoded strings, 23 slots (constants[23] is 23). Slot 0 is the delimiter that bootstrap
     * splits descriptors on; slots 1 to 22 are copied into siteStrings in a permuted order.
     */
    private static String[] stringClass;
    /**
     * Call site descriptors, indexed by the number bootstrap parses from its name argument;
     * initSiteStrings fills all 22 slots from stringClass.
     */
    private static String[] siteStrings;
    /**
     * Flags this player holds. The constructor passes a new empty ArrayList to setFlags; giveFlag
     * adds to the list and dropFlag removes from it, each reading it through its own linked
     * helper.
     */
    public List<Flag> flags;
    /**
     * Index table used almost everywhere in place of literals; it must be filled before any other
     * static code runs, since initStrings sizes its array from constants[23].
     */
    private static int[] constants;
    /**
     * Field types for getter and setter descriptors, chosen by bootstrap with the number in a
     * descriptor's type part: 0 is List, 1 is Flag.FlagState and 2 is XMaterial.
     */
    private static Class[] classClass;

    static {
        // Order matters: initStrings reads constants to size and index its array, and
        // initSiteStrings copies from stringClass, so each step needs the one before it.
        initConstants();
        initStrings();
        initSiteStrings();
    }

    /**
     * Decodes var0 from Base64 and runs it through a Cipher keyed with the full digest of var1's
     * UTF-8 bytes, then reads the output back as UTF-8. Any failure is printed and yields null,
     * which is then stored in stringClass.
     */
    private static String decryptCipher(String var0, String var1) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(var1.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(var0.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setScoreBoard(PhaseType phaseType) {

    }

    // Builds the call site descriptors from the decrypted strings
    private static void initSiteStrings() {
        // The size is constants[6], which is 22: one slot per descriptor.
        siteStrings = new String[constants[6]];
        // Each line copies one decoded string into its descriptor slot; here slot constants[7] = 6
        // takes stringClass[constants[1]] = stringClass[1]. Together the assignments fill slots 0
        // to 21 once each and never read stringClass[0], which is kept as the delimiter.
        siteStrings[constants[7]] = stringClass[constants[1]];
        siteStrings[constants[0]] = stringClass[constants[3]];
        siteStrings[constants[8]] = stringClass[constants[2]];
        siteStrings[constants[9]] = stringClass[constants[4]];
        siteStrings[constants[10]] = stringClass[constants[5]];
        siteStrings[constants[11]] = stringClass[constants[7]];
        siteStrings[constants[12]] = stringClass[constants[13]];
        siteStrings[constants[13]] = stringClass[constants[14]];
        siteStrings[constants[15]] = stringClass[constants[16]];
        siteStrings[constants[17]] = stringClass[constants[11]];
        siteStrings[constants[18]] = stringClass[constants[19]];
        siteStrings[constants[20]] = stringClass[constants[20]];
        siteStrings[constants[2]] = stringClass[constants[9]];
        siteStrings[constants[1]] = stringClass[constants[17]];
        siteStrings[constants[14]] = stringClass[constants[21]];
        siteStrings[constants[19]] = stringClass[constants[8]];
        siteStrings[constants[5]] = stringClass[constants[15]];
        siteStrings[constants[3]] = stringClass[constants[18]];
        siteStrings[constants[4]] = stringClass[constants[10]];
        siteStrings[constants[16]] = stringClass[constants[12]];
        siteStrings[constants[21]] = stringClass[constants[22]];
        siteStrings[constants[22]] = stringClass[constants[6]];
        // Three slots, since constants[2] is 3; the indices below resolve to 0, 2 and 1.
        classClass = new Class[constants[2]];
        classClass[constants[0]] = List.class;
        classClass[constants[3]] = XMaterial.class;
        classClass[constants[1]] = Flag.FlagState.class;
    }

    public void giveLobbyItems(boolean mapVoting) {

    }

    public void setFightInventory() {
        // Slot constants[0] is 0. The item comes from converting the XMaterial returned by
        // fightMaterial, and the inventory belongs to the Bukkit Player that getPlayer returns for
        // this object; each of the four helpers links its own site on first use.
        setInventorySlot(getInventory(getPlayer(this)), constants[0], toItemStack(fightMaterial()));
    }

    // Index table used by the string and class lookups
    private static void initConstants() {
        // 24 entries whose values are a permutation of 0 to 23, so no two indices repeat and every
        // table slot built from them is distinct.
        constants = new int[24];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 22;
        constants[7] = 6;
        constants[8] = 16;
        constants[9] = 13;
        constants[10] = 19;
        constants[11] = 10;
        constants[12] = 20;
        constants[13] = 7;
        constants[14] = 8;
        constants[15] = 17;
        constants[16] = 9;
        constants[17] = 14;
        constants[18] = 18;
        constants[19] = 11;
        constants[20] = 12;
        constants[21] = 15;
        constants[22] = 21;
        constants[23] = 23;
    }

    public void dropFlags(Location location) {
        // The list comes from getFlags, and the loop uses the linked hasNext and next helpers
        // instead of calling Iterator directly; each flag is passed to dropFlagOf with this player
        // and the same location. If the list is empty, the loop body never runs.
        Iterator iterator = getIterator(getFlags(this));

        while (hasNext(iterator)) {
            // next returns Object, so this cast is where an element that is not a Flag would fail
            // with ClassCastException.
            Flag flag = (Flag) next(iterator);
            dropFlagOf(this, flag, location);
        }

    }

    public void dropFlag(Flag flag, Location location) {
        // flagDrop runs first with the flag, this player and the location; only then is the flag
        // removed from the list fetched by getFlagsForRemoval. The removal's boolean result is
        // ignored, so a flag that is not in the list passes without error.
        flagDrop(flag, this, location);
        removeFromList(getFlagsForRemoval(this), flag);
    }

    // Resolves a call site from its descriptor: owner class, member name, kind and type
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // name must be a decimal index into siteStrings. The descriptor is split on
            // stringClass[0], which String.split treats as a regular expression, into owner class
            // name, member name, a type part and a kind marker.
            String[] split = siteStrings[Integer.parseInt(name)].split(stringClass[constants[0]]);
            // Class.forName here uses the loader that defined this class, so the owner must be
            // visible to it.
            Class<?> owner = Class.forName(split[constants[0]]);
            String memberName = split[constants[1]];
            MethodHandle target = null;
            // Only the length of the fourth part (index 3) matters. A length of 2 gives
            // findVirtual and 0 or 1 gives findStatic; 3 gives a getter, 4 a static getter, 5 a
            // setter and anything longer a static setter.
            int invocationType = split[constants[2]].length();
            if (invocationType <= constants[3]) {
                // For methods, the type part (index 2) is a JVM method descriptor string, parsed
                // with this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[3]], CTFPlayer.class.getClassLoader());
                if (invocationType == constants[3]) {
                    target = lookup.findVirtual(owner, memberName, methodType);
                } else {
                    target = lookup.findStatic(owner, memberName, methodType);
                }
            } else {
                // For fields, the type part is an index into classClass that gives the field's
                // type.
                Class clazz = classClass[Integer.parseInt(split[constants[3]])];
                if (invocationType == constants[2]) {
                    target = lookup.findGetter(owner, memberName, clazz);
                } else if (invocationType == constants[4]) {
                    target = lookup.findStaticGetter(owner, memberName, clazz);
                } else if (invocationType == constants[5]) {
                    target = lookup.findSetter(owner, memberName, clazz);
                } else {
                    target = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }
            // A ConstantCallSite never changes its target, so the handle resolved here stays fixed
            // for as long as its cell holds it.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // On failure this prints and returns null; CallLinkage.site then rejects the null as
            // not a CallSite and wraps that in a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String var0, String var1) {
        try {
            // Same steps as decryptCipher, but Arrays.copyOf cuts the digest to constants[14] = 8
            // bytes, the key length DES takes, or zero-pads it if shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(var1.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(var0.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void giveFlag(Flag flag) {
        // A DroppedFlag still on record for this flag is cleared first: the value fetched by a
        // second lookup helper goes to removeDroppedFlag, and the flag's reference is then set to
        // null, so no dropped record remains once the flag is held.
        if (getDroppedFlag(flag) != null) {
            removeDroppedFlag(getDroppedFlagForRemoval(flag));
            setDroppedFlag(flag, null);
        }

        // No check here for a flag already in the list, and the add helper's boolean result is
        // ignored.
        addToList(getFlagsForAdd(this), flag);

        getFlagItem(flag);

        // The state comes from the no-argument defaultFlagState helper and is set before the
        // inventory is updated.
        setFlagState(flag, defaultFlagState());
        // The slot number comes from the flag itself via getSlot, and the item placed there from
        // getFlagDisplayItem; the player and inventory are fetched through helpers separate from
        // the ones setFightInventory uses.
        setFlagSlot(getInventoryForFlag(getPlayerForFlag(this)), getSlot(flag), getFlagDisplayItem(flag));
    }

    /**
     * Base64-decodes encoded, reads the bytes as UTF-8 and XORs each char with the key char at the
     * same position modulo the key length. Example: with a 3-char key, chars 0, 1, 2, 3 and 4 use
     * key chars 0, 1, 2, 0 and 1. Unlike the other two decoders, it catches no exception.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = constants[0]; i < length; ++i) {
            char c = chars[i];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            // keyIndex advances in step with i, so it always equals the char's position.
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    public CTFPlayer(UUID uniqueId) {
        super(uniqueId);
        // Runs right after the superclass constructor, so a new player hands an empty ArrayList to
        // setFlags before any flag method can be called.
        setFlags(this, new ArrayList<>());
    }

    private static void initStrings() {
        // 23 slots, from constants[23]. Each slot from 0 to 22 is filled once below by one of the
        // three decoders; a decoder that fails leaves null in its slot.
        stringClass = new String[constants[23]];
        stringClass[constants[0]] = decryptDes("", "");
        stringClass[constants[1]] = decryptDes("", "");
        stringClass[constants[3]] = decryptXor("", "");
        stringClass[constants[2]] = decryptCipher("", "");
        stringClass[constants[4]] = decryptXor("", "");
        stringClass[constants[5]] = decryptCipher("", "");
        stringClass[constants[7]] = decryptCipher("", "");
        stringClass[constants[13]] = decryptDes("", "");
        stringClass[constants[14]] = decryptDes("", "");
        stringClass[constants[16]] = decryptCipher("", "");
        stringClass[constants[11]] = decryptXor("", "");
        stringClass[constants[19]] = decryptCipher("", "");
        stringClass[constants[20]] = decryptCipher("", "");
        stringClass[constants[9]] = decryptXor("", "");
        stringClass[constants[17]] = decryptCipher("", "");
        stringClass[constants[21]] = decryptXor("", "");
        stringClass[constants[8]] = decryptXor("", "");
        stringClass[constants[15]] = decryptCipher("", "");
        stringClass[constants[18]] = decryptCipher("", "");
        stringClass[constants[10]] = decryptCipher("", "");
        stringClass[constants[12]] = decryptCipher("", "");
        stringClass[constants[22]] = decryptDes("", "");
        stringClass[constants[6]] = decryptXor("", "");
    }

    /**
     * Every helper below follows this pattern: read its own cell; if it is empty, link a site
     * through bootstrapHandle using this class's MethodHandles.lookup() and the helper's exact
     * MethodType, and store it with keep; then call the target with invokeExact. A LinkageError
     * from linking is stored in place of the site, so later calls rethrow it instead of retrying.
     */
    private static void setInventorySlot(PlayerInventory arg0, int arg1, ItemStack arg2) {
        // Cell 0 belongs to this helper alone; setFlagSlot has the same type but links separately
        // in cell 23.
        CallLinkage site = CallLinkage.cells.get(0);
        if (site == null) {
            try {
                site = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(0, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            // Whatever the target throws, checked or not, propagates unchanged through pass; the
            // throw keyword here only tells the compiler that this path ends.
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Resolves, once, a static method of this class of type (Lookup, String, MethodType) returning
     * CallSite, the same shape bootstrap has, and keeps it in cell 1, which no other helper uses.
     * failure turns reflective errors into the matching LinkageError before they are cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage site = CallLinkage.cells.get(1);
        if (site == null) {
            try {
                site = CallLinkage.keep(1, MethodHandles.lookup().findStatic(CTFPlayer.class, "", descriptor0()), null);
            } catch (ReflectiveOperationException e) {
                site = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                site = CallLinkage.keep(1, null, e);
            }
        }
        // get throws the cached error if resolution failed.
        return (MethodHandle) site.get();
    }

    /**
     * findStatic matches this type exactly.
     */
    private static MethodType descriptor0() {
        Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Shared by setInventorySlot and setFlagSlot; invokeExact in both requires the call arguments
     * to be exactly PlayerInventory, int and ItemStack.
     */
    private static MethodType descriptor1() {
        Class<?>[] args = new Class<?>[]{PlayerInventory.class, int.class, ItemStack.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 2, type (Player)PlayerInventory; getInventoryForFlag has the same type in cell 24.
     */
    private static PlayerInventory getInventory(Player arg0) {
        CallLinkage site = CallLinkage.cells.get(2);
        if (site == null) {
            try {
                site = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(2, null, e);
            }
        }
        try {
            // The cast to PlayerInventory is part of the exact type invokeExact checks; changing
            // it to a supertype would make the call fail with WrongMethodTypeException.
            return (PlayerInventory) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor2() {
        Class<?>[] args = new Class<?>[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, args);
    }

    /**
     * Cell 3, type (CTFPlayer)Player; getPlayerForFlag repeats this type in cell 25.
     */
    private static Player getPlayer(CTFPlayer arg0) {
        CallLinkage site = CallLinkage.cells.get(3);
        if (site == null) {
            try {
                site = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return (Player) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor3() {
        Class<?>[] args = new Class<?>[]{CTFPlayer.class};
        return MethodType.methodType(Player.class, args);
    }

    /**
     * Cell 4, which turns an XMaterial into an ItemStack for setFightInventory.
     */
    private static ItemStack toItemStack(XMaterial arg0) {
        CallLinkage site = CallLinkage.cells.get(4);
        if (site == null) {
            try {
                site = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (ItemStack) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor4() {
        Class<?>[] args = new Class<?>[]{XMaterial.class};
        return MethodType.methodType(ItemStack.class, args);
    }

    /**
     * Cell 5: invokeExact is called with no arguments, and the result is cast to XMaterial to
     * match descriptor5.
     */
    private static XMaterial fightMaterial() {
        CallLinkage site = CallLinkage.cells.get(5);
        if (site == null) {
            try {
                site = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(5, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor5() {
        Class<?>[] args = new Class<?>[]{};
        return MethodType.methodType(XMaterial.class, args);
    }

    /**
     * Cell 6. Raw List and Iterator types are used because a MethodType carries only erased
     * classes.
     */
    private static Iterator getIterator(List arg0) {
        CallLinkage site = CallLinkage.cells.get(6);
        if (site == null) {
            try {
                site = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return (Iterator) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor6() {
        Class<?>[] args = new Class<?>[]{List.class};
        return MethodType.methodType(Iterator.class, args);
    }

    /**
     * Cell 7, type (CTFPlayer)List; getFlagsForRemoval and getFlagsForAdd share this descriptor
     * but use cells 13 and 19.
     */
    private static List getFlags(CTFPlayer arg0) {
        CallLinkage site = CallLinkage.cells.get(7);
        if (site == null) {
            try {
                site = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(7, null, e);
            }
        }
        try {
            return (List) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor7() {
        Class<?>[] args = new Class<?>[]{CTFPlayer.class};
        return MethodType.methodType(List.class, args);
    }

    private static boolean hasNext(Iterator arg0) {
        CallLinkage site = CallLinkage.cells.get(8);
        if (site == null) {
            try {
                site = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(8, null, e);
            }
        }
        try {
            // The (boolean) cast is what makes the call match descriptor8's primitive return type
            // under invokeExact.
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor8() {
        Class<?>[] args = new Class<?>[]{Iterator.class};
        return MethodType.methodType(boolean.class, args);
    }

    /**
     * Cell 9; the result is declared Object, so callers cast it themselves.
     */
    private static Object next(Iterator arg0) {
        CallLinkage site = CallLinkage.cells.get(9);
        if (site == null) {
            try {
                site = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(9, null, e);
            }
        }
        try {
            return (Object) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor9() {
        Class<?>[] args = new Class<?>[]{Iterator.class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Cell 10, called by dropFlags once for each flag.
     */
    private static void dropFlagOf(CTFPlayer arg0, Flag arg1, Location arg2) {
        CallLinkage site = CallLinkage.cells.get(10);
        if (site == null) {
            try {
                site = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(10, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor10() {
        Class<?>[] args = new Class<?>[]{CTFPlayer.class, Flag.class, Location.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 11. The parameter order is Flag, CTFPlayer, Location, unlike dropFlagOf's CTFPlayer,
     * Flag, Location; each matches its own descriptor.
     */
    private static void flagDrop(Flag arg0, CTFPlayer arg1, Location arg2) {
        CallLinkage site = CallLinkage.cells.get(11);
        if (site == null) {
            try {
                site = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor11()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(11, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor11() {
        Class<?>[] args = new Class<?>[]{Flag.class, CTFPlayer.class, Location.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 12, type (List, Object)boolean, which addToList also uses in cell 18.
     */
    private static boolean removeFromList(List arg0, Object arg1) {
        CallLinkage site = CallLinkage.cells.get(12);
        if (site == null) {
            try {
                site = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(12, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor12() {
        Class<?>[] args = new Class<?>[]{List.class, Object.class};
        return MethodType.methodType(boolean.class, args);
    }

    /**
     * Cell 13; reads the flag list for dropFlag.
     */
    private static List getFlagsForRemoval(CTFPlayer arg0) {
        CallLinkage site = CallLinkage.cells.get(13);
        if (site == null) {
            try {
                site = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(13, null, e);
            }
        }
        try {
            return (List) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 14, type (Flag)DroppedFlag; giveFlag calls it only for the null check, and calls
     * getDroppedFlagForRemoval, with the same type in cell 16, for the value it then removes.
     */
    private static DroppedFlag getDroppedFlag(Flag arg0) {
        CallLinkage site = CallLinkage.cells.get(14);
        if (site == null) {
            try {
                site = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(14, null, e);
            }
        }
        try {
            return (DroppedFlag) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor13() {
        Class<?>[] args = new Class<?>[]{Flag.class};
        return MethodType.methodType(DroppedFlag.class, args);
    }

    /**
     * Cell 15, which takes the DroppedFlag that giveFlag clears.
     */
    private static void removeDroppedFlag(DroppedFlag arg0) {
        CallLinkage site = CallLinkage.cells.get(15);
        if (site == null) {
            try {
                site = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor14()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(15, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor14() {
        Class<?>[] args = new Class<?>[]{DroppedFlag.class};
        return MethodType.methodType(void.class, args);
    }

    private static DroppedFlag getDroppedFlagForRemoval(Flag arg0) {
        CallLinkage site = CallLinkage.cells.get(16);
        if (site == null) {
            try {
                site = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(16, null, e);
            }
        }
        try {
            return (DroppedFlag) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 17; giveFlag passes null as the DroppedFlag, which invokeExact accepts for a reference
     * parameter.
     */
    private static void setDroppedFlag(Flag arg0, DroppedFlag arg1) {
        CallLinkage site = CallLinkage.cells.get(17);
        if (site == null) {
            try {
                site = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(17, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor15() {
        Class<?>[] args = new Class<?>[]{Flag.class, DroppedFlag.class};
        return MethodType.methodType(void.class, args);
    }

    private static boolean addToList(List arg0, Object arg1) {
        CallLinkage site = CallLinkage.cells.get(18);
        if (site == null) {
            try {
                site = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(18, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 19; reads the flag list for giveFlag.
     */
    private static List getFlagsForAdd(CTFPlayer arg0) {
        CallLinkage site = CallLinkage.cells.get(19);
        if (site == null) {
            try {
                site = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(19, null, e);
            }
        }
        try {
            return (List) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 20, type (Flag)ItemStack, shared with getFlagDisplayItem in cell 27.
     */
    private static ItemStack getFlagItem(Flag arg0) {
        CallLinkage site = CallLinkage.cells.get(20);
        if (site == null) {
            try {
                site = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(20, null, e);
            }
        }
        try {
            return (ItemStack) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor16() {
        Class<?>[] args = new Class<?>[]{Flag.class};
        return MethodType.methodType(ItemStack.class, args);
    }

    /**
     * Cell 21, which takes the value that defaultFlagState returns.
     */
    private static void setFlagState(Flag arg0, Flag.FlagState arg1) {
        CallLinkage site = CallLinkage.cells.get(21);
        if (site == null) {
            try {
                site = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(21, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor17() {
        Class<?>[] args = new Class<?>[]{Flag.class, Flag.FlagState.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 22: no arguments, returning a Flag.FlagState.
     */
    private static Flag.FlagState defaultFlagState() {
        CallLinkage site = CallLinkage.cells.get(22);
        if (site == null) {
            try {
                site = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor18()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(22, null, e);
            }
        }
        try {
            return (Flag.FlagState) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor18() {
        Class<?>[] args = new Class<?>[]{};
        return MethodType.methodType(Flag.FlagState.class, args);
    }

    /**
     * Cell 23; giveFlag uses it to put the flag's item in the flag's slot.
     */
    private static void setFlagSlot(PlayerInventory arg0, int arg1, ItemStack arg2) {
        CallLinkage site = CallLinkage.cells.get(23);
        if (site == null) {
            try {
                site = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(23, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static PlayerInventory getInventoryForFlag(Player arg0) {
        CallLinkage site = CallLinkage.cells.get(24);
        if (site == null) {
            try {
                site = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(24, null, e);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static Player getPlayerForFlag(CTFPlayer arg0) {
        CallLinkage site = CallLinkage.cells.get(25);
        if (site == null) {
            try {
                site = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(25, null, e);
            }
        }
        try {
            return (Player) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 26; in giveFlag the int result becomes the inventory slot.
     */
    private static int getSlot(Flag arg0) {
        CallLinkage site = CallLinkage.cells.get(26);
        if (site == null) {
            try {
                site = CallLinkage.keep(26, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor19()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(26, null, e);
            }
        }
        try {
            return (int) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor19() {
        Class<?>[] args = new Class<?>[]{Flag.class};
        return MethodType.methodType(int.class, args);
    }

    private static ItemStack getFlagDisplayItem(Flag arg0) {
        CallLinkage site = CallLinkage.cells.get(27);
        if (site == null) {
            try {
                site = CallLinkage.keep(27, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(27, null, e);
            }
        }
        try {
            return (ItemStack) ((CallSite) site.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 28, the last of the 29 cells; only the constructor calls it.
     */
    private static void setFlags(CTFPlayer arg0, List arg1) {
        CallLinkage site = CallLinkage.cells.get(28);
        if (site == null) {
            try {
                site = CallLinkage.keep(28, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
            } catch (LinkageError e) {
                site = CallLinkage.keep(28, null, e);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType descriptor20() {
        Class<?>[] args = new Class<?>[]{CTFPlayer.class, List.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Holds, for each helper index, either a linked value or the LinkageError that stopped it.
     * Index 1 holds the bootstrap handle and the other indices hold call sites; once a cell is
     * set, it is never replaced.
     */
    private static final class CallLinkage {

        /**
         * Fixed size of 29: indices 0 to 28 are exactly the ones the helpers use.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(29);
        final Object value;
        final LinkageError error;

        CallLinkage(Object arg0, LinkageError arg1) {
            this.value = arg0;
            this.error = arg1;
        }

        static CallLinkage keep(int arg0, Object arg1, LinkageError arg2) {
            // compareAndSet writes only while the cell is still empty. If two threads link at
            // once, both may build a value, but the first one stored wins and both return it by
            // re-reading the cell.
            cells.compareAndSet(arg0, null, new CallLinkage(arg1, arg2));
            return cells.get(arg0);
        }

        Object get() {
            // The same cached error instance is thrown each time, so a failed link is never
            // retried.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals the requested type in arg1[2]. Checking here
         * turns a type mismatch into an error at link time instead of at the first invokeExact.
         * Errors pass through; anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle arg0, Object... arg1) {
            try {
                Object made;
                if (!((made = arg0.invokeWithArguments(arg1)) instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arg1[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
         * it and passes the result through an identity handle for the class in arg1[2]; invoke
         * converts the result to that class or fails.
         */
        static Object constant(MethodHandle arg0, Object... arg1) {
            try {
                MethodHandle bootstrap;
                if ((bootstrap = arg0).type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                } else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arg1[2]).invoke(arg0.invokeWithArguments(arg1));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. A LinkageError cause
         * is reused as it is; otherwise the exception type picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError as the
         * fallback.
         */
        static LinkageError failure(ReflectiveOperationException arg0) {
            LinkageError error;
            if (arg0.getCause() instanceof LinkageError) {
                error = (LinkageError) arg0.getCause();
            } else {
                error = new IncompatibleClassChangeError(arg0.getMessage());
                if (arg0 instanceof IllegalAccessException) {
                    error = new IllegalAccessError(arg0.getMessage());
                }

                if (arg0 instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(arg0.getMessage());
                }

                if (arg0 instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(arg0.getMessage());
                }

                // The new error's cause is the exception's own cause when it has one, or else the
                // exception itself, so the original stack trace is kept.
                error.initCause(arg0.getCause() == null ? arg0 : arg0.getCause());
            }

            return error;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable arg0) throws T {
            // The cast to T is erased, so the throwable leaves as itself; the RuntimeException
            // return type is there only so that callers can write throw pass(t).
            throw (T) arg0;
        }
    }
}
