/*
 * Runs a clan action for one wrapped APIPlayer. It makes two checks that can end the run early
 * with a message, then announces to the clan, removes an entry keyed by the player's UUID from the
 * clan's member Document, resets and clears values on the player's DatabasePlayer, publishes an
 * update and messages the player. Each call into another class goes through a private static
 * accessor: it lazily links a CallSite via the bootstrap method, caches it in one CallLinkage
 * cell, and invokes the target with invokeExact. The bootstrap reads its targets from linkInfo,
 * linkInfo is copied from strings, and strings is filled by three decoding helpers whose indexes
 * come from ints, so those arrays must be built in that order before any accessor runs.
 */
package net.galrevik.modules.clan.actions.impl;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Holds a single APIPlayer and overrides perform from its supertype, plus Lombok-style equals,
 * canEqual, hashCode and toString. Every method here reaches other code only through the numbered
 * call-site accessors further down.
 */
public class ClanLeaveAction extends ClanAction {

    /**
     * Field types for call sites that read or write a field, indexed by the decimal number stored
     * in a link entry; two slots, filled at the end of initLinkInfo.
     */
    private static Class[] classes;
    /**
     * Decoded text used for messages, link entries and the split separator in bootstrap; sized by
     * ints[38] and written only by initStrings, with null in any slot whose decoder caught an
     * exception.
     */
    private static String[] strings;
    /**
     * One entry per call-site number, which bootstrap parses from its name argument; each entry is
     * split into owner class, member name, descriptor or class index, and a kind marker whose
     * length matters.
     */
    private static String[] linkInfo;
    /**
     * Index table behind every array subscript in this class and some call arguments; it has to
     * exist before strings and linkInfo, since both are sized and indexed from it.
     */
    private static int[] ints;

    /**
     * The only instance state. No method reads this field directly; each obtains an APIPlayer from
     * the instance through a call site of shape (ClanLeaveAction)APIPlayer.
     */
    public final APIPlayer apiPlayer;

    /**
     * Stores the reference without a null check; a null player later makes hashCode fall back to
     * 43 and makes equals match only another action whose player is also null.
     */
    public ClanLeaveAction(APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public void perform() {
        // The player comes through cell 2 and is tested through cell 0. On false the player gets a
        // message built from their name followed by strings[ints[0]], and none of the later steps
        // run.
        if (!hasClan(clanCheckPlayer(this))) {
            sendNoClanMessage(noClanReceiver(this),
                    noClanMessage(appendNoClanText(appendNoClanName(new StringBuilder(), noClanName(noClanNamePlayer(this))), strings[ints[0]])));
            return;
        }
        // Compares a UUID read from the player's Clan (cells 12 and 11) with the player's own UUID
        // (cell 14); on a match the player gets the owner text and perform returns, so the leave
        // steps below never run in that case.
        if (isClanOwner(ownerIdOf(ownerCheckClan(ownerCheckClanPlayer(this))), ownerCheckPlayerId(ownerCheckIdPlayer(this)))) {
            sendOwnerMessage(ownerReceiver(this),
                    ownerMessage(appendOwnerText(appendOwnerName(new StringBuilder(), ownerName(ownerNamePlayer(this))), strings[ints[1]])));
            return;
        }

        // The Clan is fetched again rather than reused from the check above, and kept in a local
        // because the announcement, the database edit and the update all need the same object.
        Clan clan = clanOf(leavingClanPlayer(this));
        // The announcement runs before the member removal, so the member Document still holds the
        // player while it is sent; the message is prefix strings[ints[2]], name, suffix
        // strings[ints[3]], and the third argument is a List built from the player's UUID.
        announceToClan(clan,
                announceMessage(appendAnnounceSuffix(appendAnnounceName(appendAnnouncePrefix(new StringBuilder(), strings[ints[2]]),
                        announceName(announceNamePlayer(this))), strings[ints[3]])),
                announceExcluded(excludedId(excludedPlayer(this))));
        // Removes from the DatabaseClan's member Document the key made by turning the player's
        // UUID into a String; the previous value the call returns is discarded.
        removeMember(membersOf(databaseClanOf(clan)), memberKeyOf(memberId(memberPlayer(this))));
        // The int passed for the player's DatabasePlayer is ints[0], the same slot that indexes
        // the no-clan text.
        resetClanValue(resetDatabasePlayer(resetPlayer(this)), ints[0]);
        // A second, separate DatabasePlayer lookup feeds the field clearing, whose array names
        // exactly one field, strings[ints[4]].
        DatabasePlayer player = databasePlayerOf(databasePlayerOwner(this));
        clearFields(player, new String[]{strings[ints[4]]});
        // Publishes only after the stored data has changed, passing this action, the clan captured
        // above and the UpdateType from the no-argument site in cell 48.
        publishUpdate(this, clan, leaveUpdateType());
        // Final confirmation to the player, built as name then strings[ints[5]] in a fresh
        // builder.
        sendLeftMessage(leftReceiver(this),
                leftMessage(appendLeftText(appendLeftName(new StringBuilder(), leftName(leftNamePlayer(this))), strings[ints[5]])));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ClanLeaveAction)) {
            return false;
        }
        ClanLeaveAction other = (ClanLeaveAction) o;
        // Passes the other instance first and this as the Object argument; a false result ends the
        // comparison before either player is fetched.
        if (!canEqualOther(other, this)) {
            return false;
        }
        Object this$apiPlayer = ownApiPlayer(this);
        Object other$apiPlayer = otherApiPlayer(other);
        // Two null players count as equal and a null against a non-null does not; only when this
        // side is non-null does the pair reach the two-Object boolean site in cell 59.
        if (this$apiPlayer == null) {
            if (other$apiPlayer != null) {
                return false;
            }
        } else if (!objectsEqual(this$apiPlayer, other$apiPlayer)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for this class and any subclass; equals reaches the type test through cell 56
     * rather than calling this method directly.
     */
    public boolean canEqual(final Object other) {
        return other instanceof ClanLeaveAction;
    }

    @Override
    public String toString() {
        // Builds prefix strings[ints[8]], then the player appended as an Object, then suffix
        // strings[ints[9]]; a null player still goes through the Object append site.
        return stringOf(appendStringSuffix(appendStringPlayer(appendStringPrefix(new StringBuilder(), strings[ints[8]]), stringPlayer(this)), strings[ints[9]]));
    }

    public APIPlayer getApiPlayer() {
        // Returns the player through cell 65 instead of reading the field.
        return getterPlayer(this);
    }

    @Override
    public int hashCode() {
        // Lombok-style hash over the one field: with a null player the result is 1 * 59 + 43 =
        // 102, otherwise 59 plus the value from the (Object)int site in cell 67.
        int PRIME = 59;
        int result = 1;
        Object $apiPlayer = hashPlayer(this);
        result = result * PRIME + ($apiPlayer == null ? 43 : hashOf($apiPlayer));
        return result;
    }

    /**
     * Fills all 39 slots with constant expressions. ints[1], ints[2] and ints[3] are the lengths
     * of one, two and three spaces, so 1, 2 and 3; the other slots are folded from XOR and
     * addition of literals.
     */
    private static void initInts() {
        ints = new int[39];
        ints[0] = (0x33 ^ 0x40 ^ (0xf0 ^ 0x9e)) & (0xa6 ^ 0x8a ^ (0x96 ^ 0xa7) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x6b ^ 0x6f;
        ints[5] = 0x70 ^ 0x11 ^ (6 ^ 0x62);
        ints[6] = 0x8c ^ 0x9b ^ (0x71 ^ 0x5d);
        ints[7] = 0x43 ^ 0x68;
        ints[8] = 0x9f ^ 0x99;
        ints[9] = 0xaa ^ 0xad;
        ints[10] = 0xcf ^ 0x87 ^ (0x38 ^ 0x78);
        ints[11] = 140 + 158 - 222 + 84 ^ 74 + 95 - 156 + 174;
        ints[12] = 0xa3 ^ 0xaa;
        ints[13] = 30 + 116 - 125 + 107 ^ 51 + 7 - -14 + 68;
        ints[14] = 20 + 79 - 45 + 102 ^ 107 + 138 - 241 + 146;
        ints[15] = 0x42 ^ 0x61 ^ (0x20 ^ 0x14);
        ints[16] = 3 ^ 0x10 ^ (0x78 ^ 0x60);
        ints[17] = 0xb1 ^ 0x8f ^ (0x7c ^ 0x4f);
        ints[18] = 0xcd ^ 0x8a ^ (0x46 ^ 0xf);
        ints[19] = 1 ^ 0xc ^ (0x68 ^ 0x7f);
        ints[20] = 0x5a ^ 0x55;
        ints[21] = 7 ^ 0x2a ^ (0x89 ^ 0xb7);
        ints[22] = 0xe ^ 0x6d ^ (0xf0 ^ 0x83);
        ints[23] = 18 + 115 - 7 + 52 ^ 141 + 123 - 203 + 102;
        ints[24] = 127 + 57 - 155 + 128 ^ 125 + 100 - 90 + 1;
        ints[25] = 0x55 ^ 0x47;
        ints[26] = 0xf5 ^ 0x87 ^ (0x29 ^ 0x4f);
        ints[27] = 174 + 105 - 217 + 118 ^ 117 + 81 - 106 + 70;
        ints[28] = 0xdb ^ 0xc3;
        ints[29] = 0x36 ^ 0x2f;
        ints[30] = 0x2a ^ 0x1c ^ (0xaf ^ 0x85);
        ints[31] = 175 + 50 - 123 + 75 ^ 59 + 29 - 77 + 161;
        ints[32] = 0x4c ^ 0x58 ^ (0x15 ^ 0x1f);
        ints[33] = 0x4c ^ 0x53;
        ints[34] = 110 + 48 - 76 + 46 ^ 108 + 148 - 98 + 2;
        ints[35] = 0x85 ^ 0x82 ^ (0xa9 ^ 0x8f);
        ints[36] = 0x86 ^ 0xa4;
        ints[37] = 0x6b ^ 0x48;
        ints[38] = 57 + 89 - 33 + 30 ^ 9 + 76 - -79 + 7;
    }

    private static void initStrings() {
        // The array length comes from ints[38]. Each line writes one slot and no slot reads
        // another, so the order of these lines does not change the result.
        strings = new String[ints[38]];
        // Each slot uses one of three decoders. decryptCipher and decryptDes print any exception
        // and store null, while decryptXor has no handler, so an exception there would abort the
        // class's static initialization.
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[12]] = decryptCipher("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[17]] = decryptXor("", "");
        strings[ints[18]] = decryptCipher("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[22]] = decryptCipher("", "");
        strings[ints[23]] = decryptCipher("", "");
        strings[ints[25]] = decryptCipher("", "");
        strings[ints[21]] = decryptXor("", "");
        strings[ints[26]] = decryptXor("", "");
        strings[ints[24]] = decryptCipher("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[15]] = decryptXor("", "");
        strings[ints[28]] = decryptCipher("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[30]] = decryptDes("", "");
        strings[ints[31]] = decryptDes("", "");
        strings[ints[32]] = decryptXor("", "");
        strings[ints[33]] = decryptCipher("", "");
        strings[ints[34]] = decryptCipher("", "");
        strings[ints[35]] = decryptCipher("", "");
        strings[ints[36]] = decryptXor("", "");
        strings[ints[37]] = decryptCipher("", "");
    }

    private static void initLinkInfo() {
        // Sized by ints[11]. Each entry copies an already decoded string, which is why initStrings
        // has to finish before this runs.
        linkInfo = new String[ints[11]];
        linkInfo[ints[3]] = strings[ints[12]];
        linkInfo[ints[13]] = strings[ints[14]];
        linkInfo[ints[15]] = strings[ints[16]];
        linkInfo[ints[1]] = strings[ints[13]];
        linkInfo[ints[17]] = strings[ints[17]];
        linkInfo[ints[10]] = strings[ints[18]];
        linkInfo[ints[19]] = strings[ints[20]];
        linkInfo[ints[21]] = strings[ints[22]];
        linkInfo[ints[5]] = strings[ints[23]];
        linkInfo[ints[24]] = strings[ints[25]];
        linkInfo[ints[9]] = strings[ints[21]];
        linkInfo[ints[22]] = strings[ints[26]];
        linkInfo[ints[25]] = strings[ints[24]];
        linkInfo[ints[4]] = strings[ints[27]];
        linkInfo[ints[27]] = strings[ints[15]];
        linkInfo[ints[2]] = strings[ints[28]];
        linkInfo[ints[0]] = strings[ints[29]];
        linkInfo[ints[26]] = strings[ints[19]];
        linkInfo[ints[20]] = strings[ints[11]];
        linkInfo[ints[29]] = strings[ints[30]];
        linkInfo[ints[12]] = strings[ints[31]];
        linkInfo[ints[8]] = strings[ints[32]];
        linkInfo[ints[18]] = strings[ints[33]];
        linkInfo[ints[14]] = strings[ints[34]];
        linkInfo[ints[28]] = strings[ints[35]];
        linkInfo[ints[16]] = strings[ints[36]];
        linkInfo[ints[23]] = strings[ints[37]];
        // Two field types, picked by index in bootstrap when a link entry describes field access
        // instead of a method call.
        classes = new Class[ints[2]];
        classes[ints[1]] = ClanUpdatePacket.UpdateType.class;
        classes[ints[0]] = APIPlayer.class;
    }

    static {
        // Order matters: strings is sized and indexed by ints, and linkInfo copies from strings,
        // so swapping these calls would index into a null array.
        initInts();
        initStrings();
        initLinkInfo();
    }

    // Resolves a call site from its link entry: owner, member name, descriptor or type index, and a kind marker whose length selects the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType callType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into linkInfo; a non-numeric name raises
            // NumberFormatException, which the catch below turns into a null return.
            final String infoString = linkInfo[Integer.parseInt(name)];
            // The separator is strings[ints[10]], and String.split treats it as a regular
            // expression.
            final String[] infoArray = infoString.split(strings[ints[10]]);
            final Class<?> owner = Class.forName(infoArray[ints[0]]);
            final String targetName = infoArray[ints[1]];
            // Only the length of the marker part matters, not its characters; for example a marker
            // of length 2 links a virtual method and a length of 1 links a static one.
            final int descriptor = infoArray[ints[3]].length();

            MethodHandle target = null;

            if (descriptor <= ints[2]) {
                // Method descriptors are parsed with this class's loader, so every type named in a
                // descriptor must be visible to it.
                final MethodType type = MethodType.fromMethodDescriptorString(infoArray[ints[2]], ClanLeaveAction.class.getClassLoader());
                target = descriptor >= ints[2] ? lookup.findVirtual(owner, targetName, type) : lookup.findStatic(owner, targetName, type);
            } else {
                // For field access the third part is a decimal index into classes instead of a
                // descriptor, and gives the field's type.
                final Class<?> clazz = classes[Integer.parseInt(infoArray[ints[2]])];
                // A marker of length ints[3], which is 3, selects an instance getter, ints[4] a
                // static getter and ints[5] an instance setter; any other length above 2 falls
                // through to a static setter.
                target = descriptor == ints[3] ? lookup.findGetter(owner, targetName, clazz) : (descriptor == ints[4] ? lookup.findStaticGetter(owner, targetName, clazz) : (descriptor == ints[5] ? lookup.findSetter(owner, targetName, clazz) : lookup.findStaticSetter(owner, targetName, clazz)));
            }

            // A ConstantCallSite keeps its target for good, which fits the one-link-per-cell
            // caching in CallLinkage.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any failure is printed and null is returned; CallLinkage.link then rejects the null
            // because it is not a CallSite, and the accessor caches the resulting error.
            e.printStackTrace();
        }

        return null;
    }

    // Decodes a Base64 ciphertext with a key derived from the digest of the second argument.
    private static String decryptCipher(String string, String string2) {
        try {
            // The whole digest of string2's UTF-8 bytes becomes the key, so the key length equals
            // the digest length.
            final SecretKeySpec secret_key = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // The cipher mode comes from ints[2], which is 2; decryptDes uses the same slot.
            cipher.init(ints[2], secret_key);
            // The input is Base64-decoded before the cipher runs, and the output bytes are read
            // back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // The stack trace is printed and null returned, so the strings slot that was being
            // filled ends up null.
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 DES ciphertext; the key is the first bytes of the digest of the second argument.
    private static String decryptDes(String string, String string2) {
        try {
            final String trim = "";
            final byte[] digestOfTrim = MessageDigest.getInstance(trim).digest(string2.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the first ints[10] digest bytes and would pad with zero bytes
            // only if the digest were shorter.
            final byte[] arrayOfDigest = Arrays.copyOf(digestOfTrim, ints[10]);
            // The truncated digest is wrapped as a DES key and used with a DES cipher in the same
            // ints[2] mode as decryptCipher.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(arrayOfDigest, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes Base64 text and XORs it with the repeating key characters.
    private static String decryptXor(String name, String secondName) {
        // The text is replaced by its Base64-decoded form read as UTF-8; the XOR below then works
        // on chars, not bytes.
        name = new String(Base64.getDecoder().decode(name.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] charArray = secondName.toCharArray();
        // index and first both start at ints[0] and each rises by one per character, so the key
        // position stays tied to the text position.
        int index = ints[0];
        final char[] charArray2 = name.toCharArray();
        final int size = charArray2.length;
        int first = ints[0];
        while (first < size) {
            final char charName = charArray2[first];
            // Key chars repeat by modulo: with a three-char key, an index of 4 uses key char 4 % 3
            // = 1 and an index of 5 uses key char 2.
            stringBuilder.append((char) (charName ^ charArray[index % charArray.length]));
            final int n = index + ints[1];
            ++first;
            index = n;
        }
        return String.valueOf(stringBuilder);
    }

    // Lazily linked call site or handle, stored once per cell together with any linkage failure.
    private static final class CallLinkage {

        /**
         * Sixty-eight cells, numbered 0 to 67, one per accessor below; each accessor always uses
         * its own fixed cell number.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(68);
        /**
         * Either value holds the linked CallSite or MethodHandle, or error holds the failure; a
         * cell with an error replays it on every get.
         */
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only while the cell is still empty, and the method returns
         * whatever the cell holds afterwards, so threads that link the same site at once all end
         * up using the first stored result.
         */
        static CallLinkage store(int location, Object value, LinkageError possibleError) {
            cells.compareAndSet(location, null, new CallLinkage(value, possibleError));
            return cells.get(location);
        }

        /**
         * A cached linkage error is rethrown instead of retried, so a site that failed to link
         * once fails the same way on every later call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the name and the requested MethodType, the order
                // the bootstrap handle's type expects.
                final Object callObject = bootstrap.invokeWithArguments(arguments);
                if (!(callObject instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite call = (CallSite) callObject;
                // The target type must equal the requested MethodType exactly; the accessors call
                // invokeExact, which would otherwise throw WrongMethodTypeException at each call
                // instead of once at linking.
                if (!call.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callObject;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Variant for bootstraps that yield a value instead of a call site: the handle must take a
         * Lookup first and at least two parameters, and its result passes through an identity
         * handle for the class in arguments[2], so a value of the wrong type fails there.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps reflective failures to a LinkageError: an existing LinkageError cause is reused,
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
         * IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original exception's cause when there is one, otherwise
            // the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws any Throwable without wrapping by casting it to an inferred type parameter; the
         * RuntimeException return type lets callers write throw rethrow(e), so the compiler sees
         * the path end even though this method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Cell 0, shape (APIPlayer)boolean. On first use it links through the bootstrap handle; a
     * LinkageError during linking is cached in the cell so later calls rethrow it without
     * retrying. perform stops early when this returns false.
     */
    private static boolean hasClan(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(0, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(0, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            // invokeExact requires the argument and cast types to match the linked type exactly,
            // so the boolean cast here is part of the call's signature.
            return (boolean) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            // Anything the target throws, checked or not, leaves this method unchanged through
            // rethrow.
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 1 caches a MethodHandle to a static method of this class whose type is bootstrapType.
     * Every other accessor calls this while linking, so a failure here, stored as a LinkageError,
     * makes every later link attempt fail too.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(1, MethodHandles.lookup().findStatic(ClanLeaveAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Unlike the other accessors, this one can hit checked reflective exceptions from
                // findStatic, so it converts them with toLinkageError before caching.
                linkage = CallLinkage.store(1, null, CallLinkage.toLinkageError(e));
            } catch (LinkageError e) {
                linkage = CallLinkage.store(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, matching both bootstrap's parameters and the three
     * arguments that link passes on.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of the membership check in cell 0: one player in, a boolean out.
     */
    private static MethodType siteType1() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2, supplying the player for the membership check at the start of perform.
     */
    private static APIPlayer clanCheckPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(2, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(2, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * The most used shape, an action in and an APIPlayer out; twenty accessors link against it,
     * each in its own cell.
     */
    private static MethodType siteType2() {
        final Class<?>[] parameters = {ClanLeaveAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 3, shape (APIPlayer, String)void; delivers the no-clan text built in perform.
     */
    private static void sendNoClanMessage(final APIPlayer player, final String message) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(3, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(3, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(player, message);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Shared by the three message senders in cells 3, 16 and 49.
     */
    private static MethodType siteType3() {
        final Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4, the receiver of the no-clan message; a separate site from cell 2 even though the
     * shape is the same.
     */
    private static APIPlayer noClanReceiver(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(4, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(4, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 5, shape (StringBuilder)String; turns the assembled no-clan builder into the message
     * text.
     */
    private static String noClanMessage(final StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(5, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(5, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Builder in, String out; used by cells 5, 18, 26, 51 and 60 to finish each assembled text.
     */
    private static MethodType siteType4() {
        final Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 6; appends the fixed text after the name, so it runs second in the nested call in
     * perform.
     */
    private static StringBuilder appendNoClanText(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(6, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(6, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder; returning the builder is what lets perform nest the
     * appends, with the innermost call running first.
     */
    private static MethodType siteType5() {
        final Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 7; appends the player's name to the still empty builder.
     */
    private static StringBuilder appendNoClanName(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(7, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(7, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 8, shape (APIPlayer)String; the name text for the no-clan message.
     */
    private static String noClanName(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(8, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(8, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Player in, String out; used by the four name lookups in cells 8, 21, 30 and 54.
     */
    private static MethodType siteType6() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 9; the player whose name opens the no-clan message.
     */
    private static APIPlayer noClanNamePlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(9, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(9, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 10, shape (UUID, Object)boolean; the second parameter is typed Object, so the player's
     * UUID is passed widened. A true result sends the owner text and stops perform.
     */
    private static boolean isClanOwner(final UUID ownerId, final Object playerId) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(10, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(10, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (boolean) site.getTarget().invokeExact(ownerId, playerId);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType7() {
        final Class<?>[] parameters = {UUID.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 11; reads the UUID from the Clan for the comparison in cell 10.
     */
    private static UUID ownerIdOf(final Clan clan) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(11, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(11, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (UUID) site.getTarget().invokeExact(clan);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType8() {
        final Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 12, shape (APIPlayer)Clan; this Clan is used only for the ownership comparison.
     */
    private static Clan ownerCheckClan(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(12, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(12, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (Clan) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Used by cells 12 and 23, the two places perform fetches a Clan from the player.
     */
    private static MethodType siteType9() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(Clan.class, parameters);
    }

    /**
     * Cell 13; the player whose Clan is checked for ownership.
     */
    private static APIPlayer ownerCheckClanPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(13, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(13, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 14, shape (APIPlayer)UUID; the player's own id for the ownership comparison.
     */
    private static UUID ownerCheckPlayerId(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(14, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(14, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (UUID) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Used by cells 14, 33 and 39, each turning the player into a UUID.
     */
    private static MethodType siteType10() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 15; the player whose id goes into the ownership comparison.
     */
    private static APIPlayer ownerCheckIdPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(15, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(15, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 16; sends the owner text to the player before perform returns.
     */
    private static void sendOwnerMessage(final APIPlayer player, final String message) {
        CallLinkage linkage = CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(16, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(16, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(player, message);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 17; the receiver of the owner message.
     */
    private static APIPlayer ownerReceiver(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(17, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(17, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 18; turns the owner builder into its final string.
     */
    private static String ownerMessage(final StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(18, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(18, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 19; appends strings[ints[1]] after the name.
     */
    private static StringBuilder appendOwnerText(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(19, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(19, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 20; appends the name to the empty builder, the first of the two owner appends.
     */
    private static StringBuilder appendOwnerName(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(20, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(20, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 21; the name text for the owner message.
     */
    private static String ownerName(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(21, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(21, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 22; the player whose name opens the owner message.
     */
    private static APIPlayer ownerNamePlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(22, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(22, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 23; fetches the Clan that perform keeps in a local for all the remaining steps.
     */
    private static Clan clanOf(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(23, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(23, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (Clan) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 24; the player whose Clan is fetched for the leave steps.
     */
    private static APIPlayer leavingClanPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(24, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(24, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 25, shape (Clan, String, List)void; the raw List parameter matches the site type
     * exactly, as invokeExact requires.
     */
    private static void announceToClan(final Clan clan, final String message, final List excluded) {
        CallLinkage linkage = CallLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(25, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(25, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(clan, message, excluded);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType11() {
        final Class<?>[] parameters = {Clan.class, String.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 26; finishes the announcement builder into the text handed to cell 25.
     */
    private static String announceMessage(final StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(26, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(26, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 27; appends strings[ints[3]], the last part of the announcement.
     */
    private static StringBuilder appendAnnounceSuffix(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(27, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(27, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 28; appends the name between the announcement's prefix and suffix.
     */
    private static StringBuilder appendAnnounceName(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(28, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(28, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 29; appends strings[ints[2]] to the empty builder as the innermost call, so it runs
     * first.
     */
    private static StringBuilder appendAnnouncePrefix(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(29, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(29, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 30; the name placed in the announcement.
     */
    private static String announceName(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(30, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(30, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 31; the player whose name goes into the announcement.
     */
    private static APIPlayer announceNamePlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(31, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(31, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 32, shape (Object)List; builds the List given to cell 25 from the player's UUID, which
     * reaches it as an Object.
     */
    private static List announceExcluded(final Object value) {
        CallLinkage linkage = CallLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(32, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(32, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (List) site.getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType12() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 33; the UUID placed in that List.
     */
    private static UUID excludedId(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(33, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(33, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (UUID) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 34; the player whose UUID goes into that List.
     */
    private static APIPlayer excludedPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(34, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(34, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 35, shape (Document, Object)Object; the key arrives as a String but the site type
     * declares Object, and perform ignores the returned value.
     */
    private static Object removeMember(final Document members, final Object key) {
        CallLinkage linkage = CallLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(35, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(35, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (Object) site.getTarget().invokeExact(members, key);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType13() {
        final Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 36, shape (DatabaseClan)Document; the member Document that cell 35 edits.
     */
    private static Document membersOf(final DatabaseClan databaseClan) {
        CallLinkage linkage = CallLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(36, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(36, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (Document) site.getTarget().invokeExact(databaseClan);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType14() {
        final Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 37, shape (Clan)DatabaseClan; maps the Clan held in perform to its DatabaseClan.
     */
    private static DatabaseClan databaseClanOf(final Clan clan) {
        CallLinkage linkage = CallLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(37, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(37, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (DatabaseClan) site.getTarget().invokeExact(clan);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType15() {
        final Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(DatabaseClan.class, parameters);
    }

    /**
     * Cell 38, shape (UUID)String; the String form of the player's id used as the Document key.
     */
    private static String memberKeyOf(final UUID id) {
        CallLinkage linkage = CallLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(38, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(38, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(id);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType16() {
        final Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 39; the player's UUID that becomes that key.
     */
    private static UUID memberId(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(39, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(39, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (UUID) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 40; the player whose id is removed from the member Document.
     */
    private static APIPlayer memberPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(40, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(40, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 41, shape (DatabasePlayer, int)void; perform passes ints[0] as the int.
     */
    private static void resetClanValue(final DatabasePlayer databasePlayer, final int value) {
        CallLinkage linkage = CallLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(41, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(41, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(databasePlayer, value);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * The int stays primitive in the site type, so the value is not boxed at the call.
     */
    private static MethodType siteType17() {
        final Class<?>[] parameters = {DatabasePlayer.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 42, shape (APIPlayer)DatabasePlayer; the record that receives the int value.
     */
    private static DatabasePlayer resetDatabasePlayer(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(42, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(42, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (DatabasePlayer) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Used by cells 42 and 44; the DatabasePlayer is fetched separately for each of the two
     * updates.
     */
    private static MethodType siteType18() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(DatabasePlayer.class, parameters);
    }

    /**
     * Cell 43; the player whose DatabasePlayer receives the int value.
     */
    private static APIPlayer resetPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(43, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(43, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 44; the DatabasePlayer given to the field clearing.
     */
    private static DatabasePlayer databasePlayerOf(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(44, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(44, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (DatabasePlayer) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 45; the player whose DatabasePlayer has its field cleared.
     */
    private static APIPlayer databasePlayerOwner(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(45, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(45, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 46, shape (DatabasePlayer, String[])void; it takes an array, so perform wraps its
     * single field name in a new one-element array.
     */
    private static void clearFields(final DatabasePlayer databasePlayer, final String[] fields) {
        CallLinkage linkage = CallLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(46, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(46, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(databasePlayer, fields);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType19() {
        final Class<?>[] parameters = {DatabasePlayer.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 47, shape (ClanLeaveAction, Clan, UpdateType)void; this action itself is passed as the
     * first argument.
     */
    private static void publishUpdate(final ClanLeaveAction action, final Clan clan, final ClanUpdatePacket.UpdateType updateType) {
        CallLinkage linkage = CallLinkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(47, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(47, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(action, clan, updateType);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType20() {
        final Class<?>[] parameters = {ClanLeaveAction.class, Clan.class, ClanUpdatePacket.UpdateType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 48, no arguments; returns the UpdateType that perform passes to cell 47.
     */
    private static ClanUpdatePacket.UpdateType leaveUpdateType() {
        CallLinkage linkage = CallLinkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(48, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(48, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (ClanUpdatePacket.UpdateType) site.getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType21() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(ClanUpdatePacket.UpdateType.class, parameters);
    }

    /**
     * Cell 49; the last step of perform, sending the confirmation text.
     */
    private static void sendLeftMessage(final APIPlayer player, final String message) {
        CallLinkage linkage = CallLinkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(49, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(49, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(player, message);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 50; the receiver of the confirmation.
     */
    private static APIPlayer leftReceiver(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(50, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(50, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 51; turns the confirmation builder into its final string.
     */
    private static String leftMessage(final StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(51, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(51, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 52; appends strings[ints[5]] after the name.
     */
    private static StringBuilder appendLeftText(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(52, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(52, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 53; appends the name to the empty confirmation builder.
     */
    private static StringBuilder appendLeftName(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(53, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(53, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 54; the name text for the confirmation.
     */
    private static String leftName(final APIPlayer player) {
        CallLinkage linkage = CallLinkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(54, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(54, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 55; the player whose name opens the confirmation.
     */
    private static APIPlayer leftNamePlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(55, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(55, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 56, shape (ClanLeaveAction, Object)boolean; the type gate in equals that runs before
     * the players are compared.
     */
    private static boolean canEqualOther(final ClanLeaveAction action, final Object other) {
        CallLinkage linkage = CallLinkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(56, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(56, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (boolean) site.getTarget().invokeExact(action, other);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType22() {
        final Class<?>[] parameters = {ClanLeaveAction.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 57; this instance's player in equals.
     */
    private static APIPlayer ownApiPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(57, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(57, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 58; the other instance's player, a separate site from cell 57 although the shape is the
     * same.
     */
    private static APIPlayer otherApiPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(58, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(58, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 59, shape (Object, Object)boolean; equals reaches it only with a non-null first
     * argument, since it handles that null case itself.
     */
    private static boolean objectsEqual(final Object first, final Object second) {
        CallLinkage linkage = CallLinkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(59, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(59, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (boolean) site.getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType23() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 60; ends toString by turning the builder into a String.
     */
    private static String stringOf(final StringBuilder builder) {
        CallLinkage linkage = CallLinkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(60, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(60, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 61; appends strings[ints[9]] to close toString.
     */
    private static StringBuilder appendStringSuffix(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(61, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(61, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 62, shape (StringBuilder, Object)StringBuilder; the player goes in as an Object, so
     * this is the one append site that does not use siteType5.
     */
    private static StringBuilder appendStringPlayer(final StringBuilder builder, final Object value) {
        CallLinkage linkage = CallLinkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(62, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(62, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, value);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType24() {
        final Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 63; starts toString by appending strings[ints[8]] to the empty builder.
     */
    private static StringBuilder appendStringPrefix(final StringBuilder builder, final String text) {
        CallLinkage linkage = CallLinkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(63, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(63, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 64; the player shown by toString.
     */
    private static APIPlayer stringPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(64, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(64, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 65; backs getApiPlayer.
     */
    private static APIPlayer getterPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(65, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(65, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 66; the player read by hashCode.
     */
    private static APIPlayer hashPlayer(final ClanLeaveAction action) {
        CallLinkage linkage = CallLinkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(66, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(66, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (APIPlayer) site.getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    /**
     * Cell 67, shape (Object)int; hashCode calls it only with a non-null value and uses 43 for
     * null itself.
     */
    private static int hashOf(final Object value) {
        CallLinkage linkage = CallLinkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = CallLinkage.store(67, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
            } catch (LinkageError e) {
                linkage = CallLinkage.store(67, null, e);
            }
        }
        try {
            final CallSite site = (CallSite) linkage.get();
            return (int) site.getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw CallLinkage.rethrow(e);
        }
    }

    private static MethodType siteType25() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

}
