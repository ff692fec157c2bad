/*
 * Decides whether the player in apiPlayer may jump to another service, and makes the jump if so.
 * perform runs three checks in turn and stops at the first that fails, sometimes sending the
 * player a message: isInParty must be true, isCoolingDown must be false for the player's delayed
 * task, and getRank must not equal getRequiredRank. If all three pass, the player and the
 * ICloudService that getService returns for getPartyLeader(party) go to jumpToService. Calls and
 * field reads in perform, equals, hashCode, toString and getApiPlayer all go through private
 * static helpers. Each helper resolves a handle on first use from member descriptions in static
 * tables and caches it in one slot of Linkage.cells. The static initializer must build ints, then
 * strings, then the bootstrap tables, because each later table is indexed or filled from the
 * earlier ones.
 */
package net.galrevik.modules.party.actions;

import eu.thesimplecloud.api.service.ICloudService;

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

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

/**
 * Overrides perform from ModuleAction. equals and hashCode use apiPlayer alone, and canEqual keeps
 * equals symmetric when a subclass narrows equality.
 */
public class PartyJumpAction extends ModuleAction {

    /**
     * Set once by the constructor. Every internal read still goes through a resolved getter
     * handle, not a direct field access, with one helper and cell per read site.
     */
    public final APIPlayer apiPlayer;

    @Override
    public void perform() {

        // Each step reads apiPlayer through its own helper, so each read links its own handle on
        // first use. This first check passes the player to isInParty and stops perform on false.
        if (!isInParty(readApiPlayerForParty(this))) {
            // The reply is the name from getPlayerName followed by strings[0] (ints[0] is 0). The
            // nesting runs appendName innermost, then appendText, then buildString, so the name
            // comes first.
            sendMessage(readApiPlayerForMessage(this),
                    buildString(appendText(appendName(new StringBuilder(), getPlayerName(readApiPlayerForName(this))),
                            strings[ints[0]])));
            // Returning here keeps a player for whom isInParty is false from reaching the delay
            // check and the party lookup below.
            return;
        }

        // The delayed task is fetched with key strings[1] (ints[1] is 1) and checked with a delay
        // of 30 as a long, which matches the (DelayedActionTask,long)boolean type of cell 12. A
        // true result ends perform without any message.
        if (isCoolingDown(getDelayedTask(readApiPlayerForDelay(this), strings[ints[1]]), 30L)) return;

        // The party is looked up only after both checks pass, so getParty is never reached for a
        // player who failed either one.
        Party party = getParty(readApiPlayerForPartyLookup(this));

        // Compares by reference with ==, so the rank from getRank must be the very instance
        // getRequiredRank returns. When they match, the jump is refused.
        if (getRank(party, readApiPlayerForRank(this)) == getRequiredRank()) {
            // The rejection text is the player name followed by strings[2] (ints[2] is 2). It is
            // built by the second set of append and build helpers, each with its own cell.
            sendRejection(readApiPlayerForRejection(this),
                    buildString2(appendText2(appendText3(new StringBuilder(),
                                    getPlayerName2(readApiPlayerForRejectionName(this))),
                            strings[ints[2]])));
            return;
        }

        // Arguments are evaluated left to right: first the player is read, then
        // getPartyLeader(party) feeds getService. The resulting service is handed to jumpToService
        // together with the player.
        jumpToService(readApiPlayerForJump(this), getService(getPartyLeader(party)));
    }

    /**
     * There is no null check here. hashCode and equals below handle a null player as a value of
     * its own.
     */
    public PartyJumpAction(APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public String toString() {
        // The result is strings[3], then the player appended as an Object, then strings[4]
        // (ints[5] is 3, ints[6] is 4). appendText5 is innermost, so its text comes first.
        return buildString3(appendText4(appendObject(appendText5(new StringBuilder(), strings[ints[5]]),
                readApiPlayerForToString(this)), strings[ints[6]]));
    }

    @Override
    public int hashCode() {
        // With ints[3] = 59, ints[1] = 1 and ints[4] = 43, a null player gives 1 * 59 + 43 = 102.
        // Otherwise the result is 59 plus the value hashOfPlayer returns, wrapping on int
        // overflow.
        final int PRIME = ints[3];
        int result = ints[1];
        // Read through cell 0 and typed as Object so that it fits the (Object)int handle that
        // hashOfPlayer invokes.
        final Object apiPlayerValue = readApiPlayer(this);
        result = (result * PRIME) + (apiPlayerValue == null ? ints[4] : hashOfPlayer(apiPlayerValue));
        return result;
    }

    /**
     * Describes (PartyJumpAction)APIPlayer, the exact type shared by every apiPlayer reader.
     * invokeExact in those helpers needs the cast and argument types to match it.
     */
    private static MethodType siteType1() {
        Class<?>[] ptypes = new Class<?>[]{PartyJumpAction.class};

        return MethodType.methodType(APIPlayer.class, ptypes);
    }

    /**
     * Builds the index table that every other table lookup here goes through, so it must run
     * before initStrings and initBootstrapTables. Most slots hold small indexes. ints[3] and
     * ints[4] are the hashCode multiplier and null term, and ints[8], ints[13] and ints[27] are
     * the bootstrapNames length, the DES key length and the strings length.
     */
    private static void initInts() {
        ints = new int[28];

        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 59;
        ints[4] = 43;
        ints[5] = 3;
        ints[6] = 4;
        ints[7] = 5;
        ints[8] = 19;
        ints[9] = 12;
        ints[10] = 6;
        ints[11] = 7;
        ints[12] = 18;
        ints[13] = 8;
        ints[14] = 9;
        ints[15] = 10;
        ints[16] = 11;
        ints[17] = 13;
        ints[18] = 14;
        ints[19] = 17;
        ints[20] = 15;
        ints[21] = 16;
        ints[22] = 20;
        ints[23] = 21;
        ints[24] = 22;
        ints[25] = 23;
        ints[26] = 24;
        ints[27] = 25;

    }

    /**
     * Fills all 19 slots of bootstrapNames (ints[8] is 19) by copying entries of strings, which is
     * why it must run after initStrings. The slot number is what bootstrap parses from its name
     * argument.
     */
    private static void initBootstrapTables() {
        bootstrapNames = new String[ints[8]];

        bootstrapNames[ints[9]] = strings[ints[10]];
        bootstrapNames[ints[0]] = strings[ints[11]];
        bootstrapNames[ints[12]] = strings[ints[13]];
        bootstrapNames[ints[6]] = strings[ints[14]];
        bootstrapNames[ints[5]] = strings[ints[15]];
        bootstrapNames[ints[7]] = strings[ints[16]];
        bootstrapNames[ints[15]] = strings[ints[9]];
        bootstrapNames[ints[10]] = strings[ints[17]];
        bootstrapNames[ints[18]] = strings[ints[18]];
        bootstrapNames[ints[19]] = strings[ints[20]];
        bootstrapNames[ints[14]] = strings[ints[21]];
        bootstrapNames[ints[1]] = strings[ints[19]];
        bootstrapNames[ints[16]] = strings[ints[12]];
        bootstrapNames[ints[20]] = strings[ints[8]];
        bootstrapNames[ints[11]] = strings[ints[22]];
        bootstrapNames[ints[2]] = strings[ints[23]];
        bootstrapNames[ints[17]] = strings[ints[24]];
        bootstrapNames[ints[21]] = strings[ints[25]];
        bootstrapNames[ints[13]] = strings[ints[26]];

        // Two slots (ints[2] is 2): index 0 is APIPlayer and index 1 is PartyRankType. bootstrap
        // looks these up as the field type when an entry describes a field.
        typeClasses = new Class[ints[2]];

        typeClasses[ints[1]] = PartyRankType.class;
        typeClasses[ints[0]] = APIPlayer.class;

    }

    /**
     * Fills all 25 slots of strings (ints[27] is 25), each through one of three decoders. A
     * decoder that fails leaves null in its slot instead of throwing, so the problem shows only
     * where that string is later used.
     */
    private static void initStrings() {
        strings = new String[ints[27]];

        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDesDigest("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptDesDigest("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptXor("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[9]] = decryptDesDigest("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptDesDigest("",
                "");
        strings[ints[19]] = decryptDes("",
                "");
        strings[ints[12]] = decryptDes("",
                "");
        strings[ints[8]] = decryptXor("",
                "");
        strings[ints[22]] = decryptDesDigest("", "");
        strings[ints[23]] = decryptDes("",
                "");
        strings[ints[24]] = decryptXor("",
                "");
        strings[ints[25]] = decryptDes("",
                "");
        strings[ints[26]] = decryptDesDigest("", "");

    }

    /**
     * Base64-decodes the input and reads it as UTF-8 text, then XORs each character with key[index
     * % keyLength], cycling through the key. For a key of length 3, characters 0, 3 and 6 all use
     * key[0].
     */
    private static String decryptXor(String encryptedStr, String key) {
        encryptedStr = new String(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder decryptedStr = new StringBuilder();
        int keyLength = key.length();
        int index = ints[0];

        for (char c : encryptedStr.toCharArray()) {
            decryptedStr.append((char) (c ^ key.toCharArray()[index % keyLength]));
            index++;
        }

        return String.valueOf(decryptedStr);
    }

    /**
     * Hashes the UTF-8 key bytes and cuts the digest to ints[13] = 8 bytes, the DES key length. It
     * then Base64-decodes the input, deciphers it and reads the bytes as UTF-8. Any exception is
     * printed and yields null.
     */
    private static String decryptDes(String encryptedStr, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            ints[13]),
                    "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            desCipher.init(ints[2], secretKey);

            return new String(desCipher.doFinal(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key with no cut to 8
     * bytes. Failures are likewise printed and return null.
     */
    private static String decryptDesDigest(String encryptedStr, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher desCipher = Cipher.getInstance("");
            desCipher.init(ints[2], secretKey);

            return new String(desCipher.doFinal(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Index table. It is read almost everywhere, so it has to be set first in static
     * initialization.
     */
    private static int[] ints;
    /**
     * Text table of 25 entries. Any slot may be null when its decoder failed.
     */
    private static String[] strings;
    /**
     * Member descriptions for bootstrap, indexed by the number passed as the call-site name. Each
     * entry splits on strings[5] into a class name, a member name, a descriptor or type index, and
     * a kind field.
     */
    private static String[] bootstrapNames;
    /**
     * Field types for getter and setter entries, chosen by the numeric third part of an entry.
     */
    private static Class<?>[] typeClasses;

    static {

        // The order matters: initStrings reads ints, and initBootstrapTables reads both ints and
        // strings.
        initInts();
        initStrings();
        initBootstrapTables();

    }

    /**
     * Goes through cell 31 instead of returning the field directly, so it shares the lazy linking
     * and cached errors of the other reads.
     */
    public APIPlayer getApiPlayer() {
        return readApiPlayerForGetter(this);
    }

    /**
     * True for any PartyJumpAction, subclasses included. equals calls it on the other object, so a
     * subclass that overrides it can refuse equality in both directions.
     */
    public boolean canEqual(Object other) {
        return other instanceof PartyJumpAction;
    }

    @Override
    public boolean equals(final Object o) {
        // ints[1] is 1 and ints[0] is 0, so these returns are true and false. Identity short-cuts
        // to true before any field is read.
        if (o == this)
            return ints[1] != 0;
        if (!(o instanceof PartyJumpAction))
            return ints[0] != 0;
        final PartyJumpAction other = (PartyJumpAction) o;
        // other is the receiver and this the argument, matching the
        // (PartyJumpAction,Object)boolean type of cell 37, so the other object's canEqual decides.
        if (!callCanEqual(other, this))
            return ints[0] != 0;
        final Object this$apiPlayer = readApiPlayerForEquals(this);
        final Object other$apiPlayer = readApiPlayerForEquals2(other);
        // Two null players count as equal, and a null player here against a non-null one there is
        // unequal. Otherwise valuesEqual decides, and it may receive a null as its second
        // argument.
        if (this$apiPlayer == null ? other$apiPlayer != null : !valuesEqual(this$apiPlayer, other$apiPlayer))
            return ints[0] != 0;
        return ints[1] != 0;
    }

    // Resolves an encoded "class, name, descriptor, kind" entry into a method or field handle.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {

        try {
            // The name argument is a decimal index into bootstrapNames. Part 0 is a class name
            // loaded with Class.forName, part 1 is the member name, and the length of part 3
            // selects the kind of handle.
            String bootstrapName = bootstrapNames[Integer.parseInt(name)];
            String[] bootstrapNameParts = bootstrapName.split(strings[ints[7]]);
            Class<?> cs = Class.forName(bootstrapNameParts[ints[0]]);
            String methodName = bootstrapNameParts[ints[1]];
            MethodHandle methodHandle = null;
            int methodType1 = bootstrapNameParts[ints[5]].length();
            // Kind lengths up to 2 mean a method, with part 2 read as a method descriptor through
            // this class's loader. Length 2 gives findVirtual and shorter lengths give findStatic.
            // For example, a two-character kind binds an instance method whose receiver becomes
            // the handle's first parameter.
            if (methodType1 <= ints[2]) {
                MethodType methodtype = MethodType.fromMethodDescriptorString(
                        bootstrapNameParts[ints[2]], PartyJumpAction.class.getClassLoader());

                if (methodType1 == ints[2]) {
                    methodHandle = lookup.findVirtual(cs, methodName, methodtype);
                } else
                    methodHandle = lookup.findStatic(cs, methodName, methodtype);

            } else {
                // Longer kinds describe a field whose type is typeClasses[part 2]. Length 3 gives
                // an instance getter, 4 a static getter, 5 an instance setter, and any other
                // length a static setter.
                Class<?> returnType = typeClasses[Integer.parseInt(bootstrapNameParts[ints[2]])];
                if (methodType1 == ints[5])
                    methodHandle = lookup.findGetter(cs, methodName, returnType);
                else if (methodType1 == ints[6])
                    methodHandle = lookup.findStaticGetter(cs, methodName, returnType);
                else if (methodType1 == ints[7])
                    methodHandle = lookup.findSetter(cs, methodName, returnType);
                else
                    methodHandle = lookup.findStaticSetter(cs, methodName, returnType);

            }

            // A ConstantCallSite never changes its target, which is what lets Linkage cache each
            // site once per slot.
            return new ConstantCallSite(methodHandle);

        } catch (Exception ex) {
            // Any failure here, such as a bad index or a member that cannot be found, is printed
            // and becomes a null return. Linkage.site then rejects the null as not being a
            // CallSite.
            ex.printStackTrace();
        }

        return null;
    }

    private static APIPlayer readApiPlayer(PartyJumpAction receiver) {
        // Cell 0 caches this site. If the slot is empty, a site is linked through bootstrapHandle
        // and stored with keep. A LinkageError from linking is stored instead, so later calls
        // rethrow it without trying again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes this lookup, the name and siteType1 to the bootstrap handle
                // as its three arguments, in that order.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the handle type exactly. The
            // (APIPlayer) cast and the PartyJumpAction argument form (PartyJumpAction)APIPlayer,
            // matching siteType1; any other cast throws WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            // pass rethrows t unchanged, checked or not, so a failure inside the target surfaces
            // as it is. The throw keyword only spares a return statement after it, since pass
            // never returns normally.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves, once, a static handle of type siteType0 on this class and caches it in cell 1.
     * Every helper passes it to Linkage.site as the bootstrap method. Reflective failures become
     * LinkageErrors through failure, so get rethrows them on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PartyJumpAction.class, "", siteType0()), null);
            } catch (ReflectiveOperationException t) {
                linked = Linkage.keep(1, null, Linkage.failure(t));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error instead of returning a value when this lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType)CallSite shape that bootstrap declares and Linkage.site
     * invokes.
     */
    private static MethodType siteType0() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class,
                        MethodType.class});
    }

    /**
     * Same linking pattern on cell 2. The (int) cast and the Object argument must match siteType2
     * exactly for invokeExact.
     */
    private static int hashOfPlayer(Object player) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType2() {
        return MethodType.methodType(int.class, new Class<?>[]{Object.class});
    }

    /**
     * Cell 3, type (APIPlayer)boolean. perform calls it first, with the stored player.
     */
    private static boolean isInParty(APIPlayer player) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType siteType3() {
        return MethodType.methodType(boolean.class, new Class<?>[]{APIPlayer.class});
    }

    /**
     * One of several apiPlayer readers that share siteType1 but each own a separate cell, so each
     * links on its own first use.
     */
    private static APIPlayer readApiPlayerForParty(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5, type (APIPlayer,String)void. The invokeExact call stands as a statement, which gives
     * it the void return type that siteType4 requires.
     */
    private static void sendMessage(APIPlayer self, String message) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType siteType4() {
        return MethodType.methodType(void.class, new Class<?>[]{APIPlayer.class, String.class});
    }

    /**
     * Cell 6. Reads the player who receives the reply sent when isInParty is false.
     */
    private static APIPlayer readApiPlayerForMessage(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7, type (StringBuilder)String. Turns the finished reply builder into the text passed to
     * sendMessage.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType5() {
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    /**
     * Cell 8, type (StringBuilder,String)StringBuilder. Returning a builder lets the calls nest,
     * and the innermost append runs first.
     */
    private static StringBuilder appendText(StringBuilder self, String str) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(self, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType6() {
        return MethodType.methodType(StringBuilder.class,
                new Class<?>[]{StringBuilder.class, String.class});
    }

    /**
     * Cell 9 shares siteType6 with appendText but links its own handle. In perform it appends the
     * name before appendText adds strings[0].
     */
    private static StringBuilder appendName(StringBuilder builder, String name) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10, type (APIPlayer)String. Supplies the name that opens the first reply in perform.
     */
    private static String getPlayerName(APIPlayer player) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType7() {
        return MethodType.methodType(String.class, new Class<?>[]{APIPlayer.class});
    }

    private static APIPlayer readApiPlayerForName(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12. The long parameter keeps the argument type at long, so the invokeExact type equals
     * siteType8.
     */
    private static boolean isCoolingDown(DelayedActionTask task, long delay) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(task, delay);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType8() {
        return MethodType.methodType(boolean.class, new Class<?>[]{DelayedActionTask.class,
                long.class});
    }

    /**
     * Cell 13, type (APIPlayer,String)DelayedActionTask. perform passes strings[1] as the second
     * argument.
     */
    private static DelayedActionTask getDelayedTask(APIPlayer player, String taskId) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, taskId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType siteType9() {
        return MethodType.methodType(DelayedActionTask.class,
                new Class<?>[]{APIPlayer.class, String.class});
    }

    private static APIPlayer readApiPlayerForDelay(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15, type (APIPlayer)Party. perform uses the returned party both for the rank check and
     * for getPartyLeader.
     */
    private static Party getParty(APIPlayer player) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Party) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType siteType10() {
        return MethodType.methodType(Party.class, new Class<?>[]{APIPlayer.class});
    }

    private static APIPlayer readApiPlayerForPartyLookup(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17. Takes the party first and the player second, the order that siteType11 fixes.
     */
    private static PartyRankType getRank(Party party, APIPlayer player) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (PartyRankType) ((CallSite) linked.get()).getTarget().invokeExact(party, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType11() {
        return MethodType.methodType(PartyRankType.class,
                new Class<?>[]{Party.class, APIPlayer.class});
    }

    private static APIPlayer readApiPlayerForRank(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19, type ()PartyRankType. It takes no arguments, so the empty invokeExact matches
     * siteType12.
     */
    private static PartyRankType getRequiredRank() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PartyRankType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType12() {
        return MethodType.methodType(PartyRankType.class, new Class<?>[]{});
    }

    /**
     * Cell 20 shares siteType4 with sendMessage but links separately. It sends the reply used when
     * the ranks match.
     */
    private static void sendRejection(APIPlayer self, String message) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static APIPlayer readApiPlayerForRejection(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22. Builds the rejection text that goes to sendRejection.
     */
    private static String buildString2(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendText2(StringBuilder self, String str) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(self, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24. Appends the name at the start of the rejection text, before appendText2 adds
     * strings[2].
     */
    private static StringBuilder appendText3(StringBuilder builder, String name) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25. Supplies the name used in the rejection text.
     */
    private static String getPlayerName2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static APIPlayer readApiPlayerForRejectionName(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27, type (APIPlayer,ICloudService)void. This is the last call in perform and is reached
     * only when all checks pass.
     */
    private static void jumpToService(APIPlayer player, ICloudService service) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, service);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType siteType13() {
        return MethodType.methodType(void.class,
                new Class<?>[]{APIPlayer.class, ICloudService.class});
    }

    private static APIPlayer readApiPlayerForJump(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29, type (APIPlayer,ICloudService). In perform it receives the APIPlayer from
     * getPartyLeader, not the acting player.
     */
    private static ICloudService getService(APIPlayer player) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType14() {
        return MethodType.methodType(ICloudService.class, new Class<?>[]{APIPlayer.class});
    }

    /**
     * Cell 30, type (Party)APIPlayer. Its result feeds getService in perform.
     */
    private static APIPlayer getPartyLeader(Party party) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(party);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType15() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{Party.class});
    }

    /**
     * Cell 31. Backs the public getApiPlayer.
     */
    private static APIPlayer readApiPlayerForGetter(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32. Finishes the builder that toString returns.
     */
    private static String buildString3(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendText4(StringBuilder self, String str) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(self, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34 takes an Object, so the APIPlayer from toString is widened to Object to match
     * siteType16.
     */
    private static StringBuilder appendObject(StringBuilder self, Object value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType16() {
        return MethodType.methodType(StringBuilder.class,
                new Class<?>[]{StringBuilder.class, Object.class});
    }

    private static StringBuilder appendText5(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static APIPlayer readApiPlayerForToString(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37. The receiver's canEqual handle receives the other object, as equals arranges.
     */
    private static boolean callCanEqual(PartyJumpAction receiver, Object other) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType17() {
        return MethodType.methodType(boolean.class,
                new Class<?>[]{PartyJumpAction.class, Object.class});
    }

    private static APIPlayer readApiPlayerForEquals(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 38 and 39 have the same type but read the field of this and of the other object at
     * separate sites, so each links on its own.
     */
    private static APIPlayer readApiPlayerForEquals2(PartyJumpAction receiver) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40, type (Object,Object)boolean. equals reaches it only when the first value is
     * non-null.
     */
    private static boolean valuesEqual(Object a, Object b) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType siteType18() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    // Lazily linked call sites, cached once per slot (either the linked value or the linkage error).
    private static final class Linkage {
        /**
         * 41 slots, one per helper, numbered 0 to 40, with cell 1 holding the bootstrap handle
         * itself. A new helper needs a fresh index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);

        /**
         * Each keep call here passes either a value with a null error, or a null value with an
         * error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot. When two threads link the same slot at
         * once, the first stored Linkage wins and both get it back; the other result, value or
         * error, is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call, so a slot that failed to link fails the same
         * way each time without being linked again.
         */
        Object get() {
            if (error != null) {
                //noinspection ProhibitedExceptionThrown
                throw error;
            }

            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite. Errors pass through unchanged and any other throwable is wrapped in
         * BootstrapMethodError, so callers need only catch LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    //noinspection ProhibitedExceptionThrown
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. This check is what lets the helpers call
                // invokeExact with fixed types; for example, a site with target type (Object)int
                // is rejected when siteType1 was asked for.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    //noinspection ProhibitedExceptionThrown
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    //noinspection ProhibitedExceptionThrown
                    throw new BootstrapMethodError();
                }
                MethodHandle invoker =
                        MethodHandles.identity((Class<?>) args[2]);

                return invoker.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError, and a LinkageError cause
         * is returned as it is. Otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return ((LinkageError) e.getCause());
            }
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                r = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                r = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                r = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the reflective details stay in the trace.
            r.initCause(e.getCause() != null ? e.getCause() : e);
            return r;
        }

        /**
         * Rethrows any Throwable without wrapping. The unchecked cast to T is erased, so checked
         * exceptions escape without being declared. It never returns, and the RuntimeException
         * return type only lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t)
                throws T {
            throw (T) t;
        }
    }
}
