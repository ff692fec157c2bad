/*
 * Sends a player a chat listing of their friends. If the list is empty, the player gets a single
 * message. Otherwise the player gets a header, one line per friend found online and one per friend
 * found offline, and any entries whose offline line could not be sent are deleted before the
 * friend data is saved. Apart from the ArrayList and PlayerText constructors, every call in
 * perform goes through a private static wrapper. On first use, each wrapper has a bootstrap method
 * resolve a call site from a spec in bootstrapSpecs, then caches it in its own Linkage cell.
 * Static setup must run in order: constants first, then strings decoded from encoded text, then
 * the specs copied out of strings. All text and spec parts are read from strings through indices
 * held in constants.
 */
package net.galrevik.modules.friend.actions.impl;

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
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderContext;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * A FriendAction whose whole behaviour is in perform, with every helper below it being static and
 * private to this class.
 */
public class FriendListAction extends FriendAction {

    /**
     * Page number given to the constructor; public and final, so it stays fixed for the life of
     * this action object.
     */
    public final int page;
    /**
     * Decoded text table filled by initStrings and sized constants[59]; it is read only through
     * constants entries, both for chat text in perform and for the parts of bootstrap specs and
     * the split separator.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter specs, picked by the numeric third part of a spec;
     * initBootstrapSpecs makes it one slot long holding the primitive int type.
     */
    private static Class[] classes;
    /**
     * Call site specs, one string per slot, that lIlIllIIIl splits into owner class, member name,
     * descriptor or type index, and a kind part whose length picks the lookup method.
     */
    private static String[] bootstrapSpecs;
    /**
     * Integer table built before anything else; its entries act as array indices, array sizes, a
     * cipher mode and a key length throughout the class, so no static code may read it before
     * initConstants runs.
     */
    private static int[] constants;

    static {
        // Must come first, because initStrings and all three decoders index through constants.
        FriendListAction.initConstants();
        // Second, because initBootstrapSpecs copies entries out of strings and would copy nulls if
        // run earlier.
        FriendListAction.initStrings();
        // Last; it also creates classes, which lIlIllIIIl reads when it resolves a field spec.
        FriendListAction.initBootstrapSpecs();
    }

    /**
     * Static setup finishes before any instance can be built, so strings is already filled when
     * the constructor reads from it.
     */
    public FriendListAction(APIPlayer apiPlayer, int page) {
        // Passes the player, one decoded text and null up to FriendAction.
        super(apiPlayer, strings[constants[0]], null);
        this.page = page;
    }

    /**
     * Runs the whole listing in one call; every step below reads the player again through a
     * separate playerOf wrapper rather than keeping one local reference.
     */
    @Override
    public void perform() {
        // Empty check: the player's Friends is fetched via playerOf and friendsOf, its List via
        // friendEntries, and countOf returns its size as an int; with zero entries only one
        // message goes out.
        if (countOf(friendEntries(friendsOf(playerOf(this)))) == 0) {
            // The send gets a LanguagePerformer lambda whose body builds the key: a chat message
            // builder from strings[constants[19]], given a PlayerText with strings[constants[20]]
            // appended, turned into a PlaceholderProvider, given this action as
            // PlaceholderCollection, bound to the player, then built.
            send(playerOf2(this), () -> buildKey(withPlayer(withCollection(toProvider(withText(newMessage(strings[constants[19]]),
                    appendText(plainText(new PlayerText()), strings[constants[20]]))), this), playerOf3(this))));
            // Returning here skips the header, both friend passes and any save.
            return;
        }
        // UUIDs whose offline line failed with NullPointerException; removal is deferred until
        // both passes finish, and the list is then applied in one batch followed by a single save.
        List<UUID> toRemove = new ArrayList<>();
        // Header line, built in the same chain shape as the empty-list message but from
        // strings[constants[17]] and strings[constants[18]].
        send2(playerOf4(this), () -> buildKey2(withPlayer2(withCollection2(toProvider2(withText2(newMessage2(strings[constants[17]]),
                appendText2(plainText2(new PlayerText()), strings[constants[18]]))), this), playerOf5(this))));

        // friends that are online
        Iterator onlineIterator = iterator((List) collect(filter(stream(friendEntries2(friendsOf2(playerOf6(this)))),
                uuid -> isOnline(lookupPlayer(core(), (UUID) uuid))), collector()));
        // Loops over a list made by streaming the friend entries and keeping each UUID whose
        // looked-up player isOnline reports true. That list is gathered by the Collector from
        // collector(), and the raw List cast is required because iterator links with the exact
        // type (List)Iterator.
        while (hasNext(onlineIterator)) {
            // The raw iterator yields Object; the UUID cast matches the cast the filter lambda
            // applies to the same entries.
            UUID uniqueId = (UUID) next(onlineIterator);
            // The player is looked up again here, because the filter lambda's lookup result is not
            // kept; this lookup's result is what the name lambdas capture.
            APIPlayer friend = lookupPlayer2(core2(), uniqueId);
            // One online friend's line: text from strings[constants[7]], a PlayerText with six
            // appended strings (constants 8 to 13) between five plainText steps, and three
            // placeholders keyed by strings[constants[14]], [15] and [16], each a
            // PlaceholderContext lambda calling a nameOf wrapper on this friend.
            send3(playerOf7(this), () -> buildKey3(withPlayer3(withPlaceholder(withPlaceholder2(withPlaceholder3(toProvider3(withText3(newMessage3(strings[constants[7]]),
                    appendText3(appendText4(plainText3(plainText4(plainText5(appendText5(plainText6(appendText6(appendText7(appendText8(plainText7(new PlayerText()),
                    strings[constants[8]]), strings[constants[9]]), strings[constants[10]])), strings[constants[11]])))), strings[constants[12]]), strings[constants[13]]))),
                    strings[constants[14]], () -> nameOf(friend)), strings[constants[15]], () -> nameOf2(friend)),
                    strings[constants[16]], () -> nameOf3(friend)), playerOf8(this))));
        }

        // friends that are offline; entries that cannot be shown are dropped afterwards
        Iterator offlineIterator = iterator2((List) collect2(filter2(stream2(friendEntries3(friendsOf3(playerOf9(this)))),
                uuid -> !isOnline2(lookupPlayer3(core3(), (UUID) uuid))), collector2()));
        // Same list building as the online pass with the isOnline result negated; each pass does
        // its own lookups, so a friend whose state changes between the two filter runs can appear
        // in both passes or in neither.
        while (hasNext2(offlineIterator)) {
            // Cast from the raw iterator's Object, as in the online pass.
            UUID uniqueId = (UUID) next2(offlineIterator);
            // Captured by the two name lambdas below, so it must be effectively final, which
            // holding it in a local per iteration provides.
            APIPlayer friend = lookupPlayer4(core4(), uniqueId);
            // Only NullPointerException is caught here; any other throwable from the send chain
            // leaves perform at once, and the UUIDs already in toRemove are then never removed.
            try {
                // One offline friend's line: text from strings[constants[1]], a PlayerText with
                // three appended strings (constants 2, 3 and 4) after one plainText step, and two
                // name placeholders keyed by strings[constants[5]] and strings[constants[6]].
                send4(playerOf10(this), () -> buildKey4(withPlayer4(withPlaceholder4(withPlaceholder5(toProvider4(withText4(newMessage4(strings[constants[1]]),
                        appendText9(appendText10(appendText11(plainText8(new PlayerText()), strings[constants[2]]),
                        strings[constants[3]]), strings[constants[4]]))), strings[constants[5]],
                        () -> nameOf4(friend)), strings[constants[6]], () -> nameOf5(friend)),
                        playerOf11(this))));
            } catch (final NullPointerException e) {
                // Marks the entry for deletion and lets the loop go on to the next UUID, so a
                // single failing friend does not stop the listing.
                addToList(toRemove, uniqueId);
            }
        }

        // The save is skipped when nothing was marked, so a listing with no failed offline line
        // writes no friend data.
        if (!isEmpty(toRemove)) {
            // Iterates the local toRemove list, which is separate from the friend entries being
            // changed, so removing from those entries does not disturb this loop.
            Iterator removeIterator = iterator3(toRemove);
            while (hasNext3(removeIterator)) {
                // Cast back from the raw iterator's Object; only UUIDs are ever added to toRemove.
                UUID uniqueId = (UUID) next3(removeIterator);
                // Removes the UUID from the list returned by friendEntries4 for the player;
                // removeFromList links as (List,Object)boolean and its result is not checked, so a
                // UUID already gone is skipped silently.
                removeFromList(friendEntries4(friendsOf4(playerOf12(this))), uniqueId);
            }
            // One save after all removals, on the RedisFriends value that redisFriendsOf returns
            // for the player; if a removal throws, this save does not run.
            save(redisFriendsOf(playerOf13(this)));
        }
    }

    /**
     * Decode data by base64 / xor transformation.
     *
     * @param data Input encoded text.
     * @param key  Transformation key.
     * @return Decoded string.
     */
    private static String decodeXor(String data, String key) {
        // Base64 decoding comes first, and the bytes are then read as UTF-8 text, so the XOR below
        // works on chars rather than on raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        // Key characters are reused in a cycle, so the key can be shorter than the data.
        final char[] keyChars = key.toCharArray();

        // Starting offset into the key comes from constants[0]; if it is k, data character n is
        // XORed with key character (k + n) mod key length. For example, with a three-character key
        // and k + n = 4, key character 1 is used.
        int i = constants[0];
        for (final char c : data.toCharArray()) {
            // Both operands are 16-bit chars, so the int result of the XOR fits back into a char
            // without losing bits.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }

        // Unlike the two cipher decoders, this one has no catch, so a bad Base64 input throws
        // straight out of initStrings and the class fails to initialize.
        return String.valueOf(sb);
    }

    /**
     * Decrypts data with DES.
     *
     * @param data Input encoded text.
     * @param key  Encryption key.
     * @return Decrypted string.
     */
    private static String decryptDes(String data, String key) {
        // Used by initStrings for part of the table; all work happens inside one try, so any
        // failure ends in the catch below.
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            // Key material is the digest of the key text, cut or zero-padded by Arrays.copyOf to
            // constants[8] bytes before being wrapped as a DES key; a longer digest keeps only its
            // leading bytes.
            final SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            // constants[2] is the length of a two-space literal, 2, which is the value of
            // Cipher.DECRYPT_MODE, so the cipher below is set up to decrypt.
            final Cipher cipher;
            (cipher = Cipher.getInstance("DES")).init(constants[2], sks);
            // Input is Base64 text decoded to bytes before decryption; the plaintext bytes are
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Every failure, from algorithm lookup to bad padding, is printed here instead of
            // being thrown.
            e.printStackTrace();
            // The null goes into the strings slot unchecked, and surfaces only where that text is
            // later used, such as in a chat message or a spec copy.
            return null;
        }
    }

    /**
     * Decrypts data with a cipher keyed by the digest of the key.
     *
     * @param data Input encoded text.
     * @param key  Encryption key.
     * @return Decrypted string.
     */
    private static String decryptCipher(String data, String key) {
        // Same steps as decryptDes, except that the whole digest becomes the key, with no
        // Arrays.copyOf truncation.
        try {
            // The digest length decides the key length here, so the cipher algorithm must accept a
            // key of that size or init fails into the catch.
            final SecretKeySpec sks = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher;
            (cipher = Cipher.getInstance("")).init(constants[2], sks);
            // Same mode constants[2] and the same Base64-in, UTF-8-out handling as decryptDes.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Failures are printed and give null, exactly as in decryptDes.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills bootstrapSpecs from strings and then creates classes; it relies on initStrings having
     * run, since it only copies references.
     */
    private static void initBootstrapSpecs() {
        // Sized constants[22]; each line below copies one decoded string into one slot, with both
        // slot and source chosen through constants, so line order does not matter but each
        // slot-and-source pairing does.
        bootstrapSpecs = new String[constants[22]];
        // A slot left unassigned stays null, and a wrapper whose spec index points there fails
        // when lIlIllIIIl calls split on null.
        bootstrapSpecs[constants[23]] = strings[constants[24]];
        bootstrapSpecs[constants[19]] = strings[constants[25]];
        bootstrapSpecs[constants[26]] = strings[constants[27]];
        bootstrapSpecs[constants[27]] = strings[constants[28]];
        bootstrapSpecs[constants[28]] = strings[constants[29]];
        bootstrapSpecs[constants[11]] = strings[constants[30]];
        bootstrapSpecs[constants[3]] = strings[constants[23]];
        bootstrapSpecs[constants[14]] = strings[constants[31]];
        bootstrapSpecs[constants[21]] = strings[constants[26]];
        bootstrapSpecs[constants[32]] = strings[constants[33]];
        bootstrapSpecs[constants[31]] = strings[constants[34]];
        bootstrapSpecs[constants[6]] = strings[constants[35]];
        bootstrapSpecs[constants[29]] = strings[constants[36]];
        bootstrapSpecs[constants[4]] = strings[constants[32]];
        bootstrapSpecs[constants[34]] = strings[constants[37]];
        bootstrapSpecs[constants[37]] = strings[constants[22]];
        bootstrapSpecs[constants[18]] = strings[constants[38]];
        bootstrapSpecs[constants[30]] = strings[constants[39]];
        bootstrapSpecs[constants[24]] = strings[constants[40]];
        bootstrapSpecs[constants[33]] = strings[constants[41]];
        bootstrapSpecs[constants[8]] = strings[constants[42]];
        bootstrapSpecs[constants[1]] = strings[constants[43]];
        bootstrapSpecs[constants[9]] = strings[constants[44]];
        bootstrapSpecs[constants[2]] = strings[constants[45]];
        bootstrapSpecs[constants[35]] = strings[constants[46]];
        bootstrapSpecs[constants[5]] = strings[constants[47]];
        bootstrapSpecs[constants[25]] = strings[constants[48]];
        bootstrapSpecs[constants[17]] = strings[constants[49]];
        bootstrapSpecs[constants[13]] = strings[constants[50]];
        bootstrapSpecs[constants[36]] = strings[constants[51]];
        bootstrapSpecs[constants[7]] = strings[constants[52]];
        bootstrapSpecs[constants[12]] = strings[constants[53]];
        bootstrapSpecs[constants[15]] = strings[constants[54]];
        bootstrapSpecs[constants[20]] = strings[constants[55]];
        // Slot constants[0] is filled near the end; order is free because no line reads
        // bootstrapSpecs back.
        bootstrapSpecs[constants[0]] = strings[constants[56]];
        bootstrapSpecs[constants[10]] = strings[constants[57]];
        bootstrapSpecs[constants[16]] = strings[constants[58]];
        // classes gets constants[1] slots, which is one, because constants[1] is the length of a
        // one-space literal.
        FriendListAction.classes = new Class[constants[1]];
        // The only field type a field spec can name is the primitive int.
        FriendListAction.classes[constants[0]] = Integer.TYPE;
    }

    /**
     * Resolves a call site from the encoded spec "owner, name, descriptor or type index, kind".
     */
    private static CallSite lIlIllIIIl(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // Bootstrap for the wrappers' call sites. The lookup comes from this class, so access
        // checks are made as if from FriendListAction. Its result is checked again by
        // Linkage.createCallSite.
        try {
            // The index argument is parsed as a decimal int into bootstrapSpecs, and the spec is
            // split on strings[constants[21]]; a non-number throws NumberFormatException, which
            // the catch below turns into null.
            final String[] parts = bootstrapSpecs[Integer.parseInt(index)].split(strings[constants[21]]);
            // The one-argument Class.forName uses this class's defining loader and initializes the
            // owner class if needed.
            final Class<?> owner = Class.forName(parts[constants[0]]);
            final String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the fourth part, not its content: for example, a
            // two-character fourth part gives kind 2.
            final int kind = parts[constants[3]].length();
            // Kinds up to 2 name methods; anything longer names a field.
            if (kind <= constants[2]) {
                // The third part is a JVM method descriptor resolved against this class's loader,
                // so all types it mentions must be visible there.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        FriendListAction.class.getClassLoader());
                if (kind == constants[2]) {
                    // findVirtual puts the owner as the first parameter type, so the resulting
                    // handle type must equal the wrapper's expected type with the receiver
                    // included, or createCallSite throws WrongMethodTypeException.
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    // Kinds 0 and 1 both land here as static methods.
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, the third part is a decimal index into classes, and with one slot,
                // any index other than that slot's throws ArrayIndexOutOfBoundsException and ends
                // in the catch.
                final Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    // kind 3 (constants[3] is the length of a three-space literal): instance
                    // getter, type (owner)fieldType.
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    // kind constants[4]: static getter, type ()fieldType.
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    // kind constants[5]: instance setter, type (owner,fieldType)void.
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    // Any other kind above 2 becomes a static setter, type (fieldType)void.
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite's target never changes, so once a wrapper's cell holds it, that
            // wrapper calls the same handle for the rest of the run.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception ex) {
            // Exceptions are printed here; Errors such as a NoClassDefFoundError from the lookups
            // are not caught and reach createCallSite, which passes them on.
            ex.printStackTrace();
            // A null result fails the CallSite instanceof check in createCallSite, which then
            // throws a BootstrapMethodError that the calling wrapper caches.
            return null;
        }
    }

    /**
     * Runs first in static setup; every later step indexes through this table.
     */
    private static void initConstants() {
        // Sixty slots, of which initStrings reads slot 59 as the size of strings.
        FriendListAction.constants = new int[60];
        // & binds looser than ^, so each parenthesized XOR group is evaluated first; the unary
        // minus applies to the string length, giving -1 inside the second group.
        FriendListAction.constants[0] = (0xff ^ 0x8d ^ (0x95 ^ 0x84)) & (2 ^ 0x37 ^ (6 ^ 0x50) ^ -" ".length());
        // Slots 1, 2 and 3 come from the lengths of one-, two- and three-space literals, so they
        // hold 1, 2 and 3.
        FriendListAction.constants[1] = " ".length();
        FriendListAction.constants[2] = "  ".length();
        FriendListAction.constants[3] = "   ".length();
        FriendListAction.constants[4] = 0x2f ^ 0x2b;
        FriendListAction.constants[5] = 0x38 ^ 0x26 ^ (0x2c ^ 0x37);
        FriendListAction.constants[6] = 0xb3 ^ 0xb5;
        FriendListAction.constants[7] = 0x6d ^ 0x6a;
        // + and - bind tighter than ^, so each arithmetic sum on either side is computed before
        // the two sums are XORed.
        FriendListAction.constants[8] = 98 + 113 - 206 + 145 ^ 74 + 142 - 99 + 41;
        FriendListAction.constants[9] = 0x3c ^ 0x35;
        FriendListAction.constants[10] = 0x8d ^ 0x87;
        FriendListAction.constants[11] = 0x3b ^ 0x30;
        FriendListAction.constants[12] = 0x2f ^ 0x23;
        FriendListAction.constants[13] = 0x22 ^ 0x2f;
        FriendListAction.constants[14] = 33 + 122 - 28 + 43 ^ 9 + 11 - -114 + 30;
        FriendListAction.constants[15] = 0x7c ^ 0x19 ^ (0xe9 ^ 0x83);
        FriendListAction.constants[16] = 75 + 150 - 218 + 151 ^ 106 + 29 - 65 + 72;
        FriendListAction.constants[17] = 0xb2 ^ 0xa3;
        FriendListAction.constants[18] = 61 + 5 - -50 + 72 ^ 130 + 125 - 195 + 114;
        FriendListAction.constants[19] = 2 + 31 - -114 + 36 ^ 100 + 109 - 74 + 29;
        FriendListAction.constants[20] = 0x76 ^ 0x1c ^ (0x5a ^ 0x24);
        FriendListAction.constants[21] = 0x52 ^ 0x6d ^ (0x1a ^ 0x30);
        // & binds tighter than ^, so the parenthesized XOR is ANDed with the complemented group
        // before the outer XOR with the other two terms.
        FriendListAction.constants[22] = 0x44 ^ 0x61 ^ (9 ^ 0x1e) & ~(0x87 ^ 0x90);
        FriendListAction.constants[23] = 0x67 ^ 0x7b;
        FriendListAction.constants[24] = 0x30 ^ 0x68 ^ (0x2d ^ 0x63);
        FriendListAction.constants[25] = 46 + 14 - 12 + 135 ^ 144 + 51 - 61 + 26;
        FriendListAction.constants[26] = 0x97 ^ 0x89;
        FriendListAction.constants[27] = 0x31 ^ 0 ^ (0x96 ^ 0xbf);
        FriendListAction.constants[28] = 81 + 77 - 92 + 100 ^ 36 + 167 - 144 + 132;
        FriendListAction.constants[29] = 0x46 ^ 0x71 ^ (0x80 ^ 0xad);
        FriendListAction.constants[30] = 0xbd ^ 0xa6;
        FriendListAction.constants[31] = 0xb4 ^ 0xa9;
        FriendListAction.constants[32] = 0x8e ^ 0xad;
        FriendListAction.constants[33] = 0x6e ^ 0x71;
        FriendListAction.constants[34] = 0 ^ 0x20;
        FriendListAction.constants[35] = 14 + 156 - 59 + 66 ^ 19 + 61 - 44 + 108;
        FriendListAction.constants[36] = 0xd9 ^ 0xb6 ^ (0x24 ^ 0x69);
        FriendListAction.constants[37] = 0x1a ^ 0x2b ^ (0x9d ^ 0x88);
        FriendListAction.constants[38] = 0xaf ^ 0x89;
        FriendListAction.constants[39] = 0x22 ^ 5;
        FriendListAction.constants[40] = 0x6c ^ 0x44;
        FriendListAction.constants[41] = 0xb1 ^ 0x98;
        FriendListAction.constants[42] = 0x48 ^ 0x62;
        FriendListAction.constants[43] = 0xbc ^ 0x97;
        FriendListAction.constants[44] = 0x19 ^ 0x35;
        FriendListAction.constants[45] = 0x1c ^ 0x31;
        FriendListAction.constants[46] = 0x5e ^ 0x70;
        FriendListAction.constants[47] = 78 + 4 - 5 + 158 ^ 188 + 189 - 224 + 43;
        FriendListAction.constants[48] = 0xbd ^ 0x8d;
        FriendListAction.constants[49] = 0x49 ^ 0x78;
        FriendListAction.constants[50] = 0x3c ^ 0xe;
        FriendListAction.constants[51] = 0xf0 ^ 0x95 ^ (7 ^ 0x51);
        FriendListAction.constants[52] = 0x65 ^ 0x51;
        FriendListAction.constants[53] = 159 + 120 - 159 + 123 ^ 125 + 78 - 73 + 68;
        FriendListAction.constants[54] = 0xa4 ^ 0xc7 ^ (0xc9 ^ 0x9c);
        FriendListAction.constants[55] = 0x68 ^ 0x5f;
        FriendListAction.constants[56] = 156 + 107 - 86 + 5 ^ 60 + 139 - 111 + 54;
        FriendListAction.constants[57] = 0x8c ^ 0xb5;
        FriendListAction.constants[58] = 0x40 ^ 0x7a;
        FriendListAction.constants[59] = 0x72 ^ 0x49;
    }

    /**
     * Fills strings by index through constants, each slot by one of three decoders with its own
     * input text and key; every decoder reads constants, so this must run after initConstants.
     */
    private static void initStrings() {
        // Sized constants[59]; any slot not assigned below stays null.
        FriendListAction.strings = new String[constants[59]];
        // decryptDes and decryptCipher return null on failure, so a slot can end up null without
        // any exception reaching the static initializer.
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptCipher("", "");
        strings[constants[7]] = decryptCipher("", "");
        strings[constants[8]] = decryptCipher("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[11]] = decryptCipher("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[18]] = decryptCipher("", "");
        // decodeXor has no catch, so a failure in any of its calls here aborts the static
        // initializer and leaves the class unusable.
        strings[constants[19]] = decodeXor("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[21]] = decryptCipher("", "");
        // Slots are not filled in ascending index order; only the pairing of each slot with its
        // encoded text matters.
        strings[constants[24]] = decryptCipher("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[27]] = decryptCipher("", "");
        strings[constants[28]] = decryptCipher("", "");
        strings[constants[29]] = decryptDes("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[31]] = decodeXor("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[33]] = decryptCipher("", "");
        strings[constants[34]] = decryptCipher("", "");
        strings[constants[35]] = decodeXor("", "");
        strings[constants[36]] = decryptCipher("", "");
        strings[constants[32]] = decryptCipher("", "");
        strings[constants[37]] = decryptDes("", "");
        strings[constants[22]] = decryptCipher("", "");
        strings[constants[38]] = decryptDes("", "");
        strings[constants[39]] = decodeXor("", "");
        strings[constants[40]] = decodeXor("", "");
        strings[constants[41]] = decryptDes("", "");
        strings[constants[42]] = decryptDes("", "");
        strings[constants[43]] = decodeXor("", "");
        strings[constants[44]] = decodeXor("", "");
        strings[constants[45]] = decryptDes("", "");
        strings[constants[46]] = decryptCipher("", "");
        strings[constants[47]] = decryptDes("", "");
        strings[constants[48]] = decodeXor("", "");
        strings[constants[49]] = decryptCipher("", "");
        strings[constants[50]] = decryptCipher("", "");
        strings[constants[51]] = decryptCipher("", "");
        strings[constants[52]] = decodeXor("", "");
        strings[constants[53]] = decryptCipher("", "");
        strings[constants[54]] = decodeXor("", "");
        strings[constants[55]] = decryptDes("", "");
        strings[constants[56]] = decodeXor("", "");
        strings[constants[57]] = decryptCipher("", "");
        strings[constants[58]] = decryptCipher("", "");
    }

    /**
     * Wrapper pattern used by every method through playerOf13. It reads its fixed cell and, on
     * first use, links a call site through bootstrapHandle and caches either the site or the
     * LinkageError. It then invokes the target with invokeExact, passing any throwable out
     * unchanged. Cell 0; expected type (List)int from bootstrapType2. perform uses the result as
     * the friend count for the empty check.
     */
    private static int countOf(List p0) {
        // A null cell means this wrapper has never linked; once filled, the cell is never cleared.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking passes the bootstrap handle, this class's Lookup, a name and the
                // expected MethodType, which createCallSite then checks the target against.
                linked = Linkage.store(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (final LinkageError error) {
                // Caching the error means later calls throw the same LinkageError from get without
                // trying to link again.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's symbolic type to match exactly: the (int) cast and
            // the List argument give (List)int, matching bootstrapType2, and a different cast
            // would throw WrongMethodTypeException.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            // rethrow throws the original throwable, checked or not, without wrapping, so callers
            // of perform see the target's own exception.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle itself rather than a call site; every other wrapper
     * calls this while linking, so a failure here blocks all sites not yet linked.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose type is bootstrapType's
                // (Lookup,String,MethodType)CallSite, the same shape as lIlIllIIIl.
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(FriendListAction.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                // Reflective failures are converted by toLinkageError, so both failure paths cache
                // a LinkageError.
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (final LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // If linking failed, get throws the cached error on each call, and the calling wrapper
        // catches it as a LinkageError and caches it in its own cell as well.
        return (MethodHandle) linked.get();
    }

    /**
     * The signature the JVM expects of an invokedynamic bootstrap: Lookup, name, MethodType,
     * returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Expected type for countOf's site only.
     */
    private static MethodType bootstrapType2() {
        final Class<?>[] array = new Class[1];
        array[0] = List.class;
        return MethodType.methodType(Integer.TYPE, array);
    }

    /**
     * Cell 2, type (Friends)List from friendEntriesType; perform passes its result straight to
     * countOf for the empty check.
     */
    private static List friendEntries(Friends p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendEntriesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by friendEntries through friendEntries4, so all four sites must resolve to a target
     * of type (Friends)List.
     */
    private static MethodType friendEntriesType() {
        final Class<?>[] array = new Class[1];
        array[0] = Friends.class;
        return MethodType.methodType(List.class, array);
    }

    /**
     * Cell 3, type (APIPlayer)Friends; feeds friendEntries in the empty check.
     */
    private static Friends friendsOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendsOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by friendsOf through friendsOf4.
     */
    private static MethodType friendsOfType() {
        final Class<?>[] array = new Class[1];
        array[0] = APIPlayer.class;
        return MethodType.methodType(Friends.class, array);
    }

    /**
     * Cell 4, type (FriendListAction)APIPlayer from playerOfType; gives the player whose friends
     * are counted.
     */
    private static APIPlayer playerOf(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by all thirteen playerOf wrappers; each has its own cell and so links its own call
     * site, even though they share one type.
     */
    private static MethodType playerOfType() {
        final Class<?>[] array = new Class[1];
        array[0] = FriendListAction.class;
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Cell 5, type (APIPlayer,LanguagePerformer)void; the invokeExact call has no cast and its
     * result is unused, which matches the void return in sendType. Sends the empty-list message.
     */
    private static void send(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by send through send4; Void.TYPE is the return, so a non-void target fails the type
     * check in createCallSite.
     */
    private static MethodType sendType() {
        final Class<?>[] array = new Class[2];
        array[0] = APIPlayer.class;
        array[1] = LanguagePerformer.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 6; gives the recipient of the empty-list message.
     */
    private static APIPlayer playerOf2(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7, type (LanguageBuilder)LanguageKey; last step inside the empty-list performer lambda,
     * producing the value the lambda returns.
     */
    private static LanguageKey buildKey(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by buildKey through buildKey4.
     */
    private static MethodType buildKeyType() {
        final Class<?>[] array = new Class[1];
        array[0] = LanguageBuilder.class;
        return MethodType.methodType(LanguageKey.class, array);
    }

    /**
     * Cell 8, type (PlaceholderProvider,APIPlayer)LanguageBuilder; turns the provider chain into a
     * builder for the given player.
     */
    private static LanguageBuilder withPlayer(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by withPlayer through withPlayer4.
     */
    private static MethodType withPlayerType() {
        final Class<?>[] array = new Class[2];
        array[0] = PlaceholderProvider.class;
        array[1] = APIPlayer.class;
        return MethodType.methodType(LanguageBuilder.class, array);
    }

    /**
     * Cell 9, type (PlaceholderProvider,PlaceholderCollection)PlaceholderProvider; perform passes
     * this action as the collection.
     */
    private static PlaceholderProvider withCollection(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withCollectionType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by withCollection and withCollection2.
     */
    private static MethodType withCollectionType() {
        final Class<?>[] array = new Class[2];
        array[0] = PlaceholderProvider.class;
        array[1] = PlaceholderCollection.class;
        return MethodType.methodType(PlaceholderProvider.class, array);
    }

    /**
     * Cell 10, type (LanguageChatMessage.Builder)PlaceholderProvider; moves the chain from the
     * message builder to a placeholder provider.
     */
    private static PlaceholderProvider toProvider(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toProviderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by toProvider through toProvider4.
     */
    private static MethodType toProviderType() {
        final Class<?>[] array = new Class[1];
        array[0] = LanguageChatMessage.Builder.class;
        return MethodType.methodType(PlaceholderProvider.class, array);
    }

    /**
     * Cell 11, type (LanguageChatMessage.Builder,PlayerText)LanguageChatMessage.Builder; attaches
     * the assembled PlayerText to the empty-list message.
     */
    private static LanguageChatMessage.Builder withText(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by withText through withText4.
     */
    private static MethodType withTextType() {
        final Class<?>[] array = new Class[2];
        array[0] = LanguageChatMessage.Builder.class;
        array[1] = PlayerText.class;
        return MethodType.methodType(LanguageChatMessage.Builder.class, array);
    }

    /**
     * Cell 12, type (String)LanguageChatMessage.Builder; starts the empty-list message from
     * strings[constants[19]].
     */
    private static LanguageChatMessage.Builder newMessage(String p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by newMessage through newMessage4.
     */
    private static MethodType newMessageType() {
        final Class<?>[] array = new Class[1];
        array[0] = String.class;
        return MethodType.methodType(LanguageChatMessage.Builder.class, array);
    }

    /**
     * Cell 13, type (PlayerText,String)PlayerText; adds strings[constants[20]] to the empty-list
     * text.
     */
    private static PlayerText appendText(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by all eleven appendText wrappers.
     */
    private static MethodType appendTextType() {
        final Class<?>[] array = new Class[2];
        array[0] = PlayerText.class;
        array[1] = String.class;
        return MethodType.methodType(PlayerText.class, array);
    }

    /**
     * Cell 14, type (PlayerText)PlayerText; first step on the new PlayerText in the empty-list
     * message.
     */
    private static PlayerText plainText(PlayerText p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by all eight plainText wrappers.
     */
    private static MethodType plainTextType() {
        final Class<?>[] array = new Class[1];
        array[0] = PlayerText.class;
        return MethodType.methodType(PlayerText.class, array);
    }

    /**
     * Cell 15; the player bound by withPlayer in the empty-list message.
     */
    private static APIPlayer playerOf3(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 16; sends the header line that comes before both friend passes.
     */
    private static void send2(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 17; recipient of the header line.
     */
    private static APIPlayer playerOf4(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 18; builds the header's LanguageKey inside its performer lambda.
     */
    private static LanguageKey buildKey2(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19; binds the header's provider to the player from playerOf5.
     */
    private static LanguageBuilder withPlayer2(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20; adds this action as the header's placeholder collection.
     */
    private static PlaceholderProvider withCollection2(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withCollectionType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 21; converts the header's message builder into a provider.
     */
    private static PlaceholderProvider toProvider2(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toProviderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22; attaches the header PlayerText to its message builder.
     */
    private static LanguageChatMessage.Builder withText2(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23; starts the header message from strings[constants[17]].
     */
    private static LanguageChatMessage.Builder newMessage2(String p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24; appends strings[constants[18]] to the header text.
     */
    private static PlayerText appendText2(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25; the plain step applied to the header's new PlayerText.
     */
    private static PlayerText plainText2(PlayerText p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26; the player bound into the header message.
     */
    private static APIPlayer playerOf5(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 27, type (List)Iterator; iterates the collected online list, which is why perform casts
     * the collect result to List.
     */
    private static Iterator iterator(List p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by iterator, iterator2 and iterator3.
     */
    private static MethodType iteratorType() {
        final Class<?>[] array = new Class[1];
        array[0] = List.class;
        return MethodType.methodType(Iterator.class, array);
    }

    /**
     * Cell 28, type (Stream,Collector)Object; the result is Object at the call site, and perform
     * casts it to List before iterator.
     */
    private static Object collect(Stream p0, Collector p1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by collect and collect2.
     */
    private static MethodType collectType() {
        final Class<?>[] array = new Class[2];
        array[0] = Stream.class;
        array[1] = Collector.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Cell 29, type (Stream,Predicate)Stream; applies the online test lambda to each streamed
     * entry.
     */
    private static Stream filter(Stream p0, Predicate p1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by filter and filter2.
     */
    private static MethodType filterType() {
        final Class<?>[] array = new Class[2];
        array[0] = Stream.class;
        array[1] = Predicate.class;
        return MethodType.methodType(Stream.class, array);
    }

    /**
     * Cell 30, type (List)Stream; streams the friend entries for the online pass.
     */
    private static Stream stream(List p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by stream and stream2.
     */
    private static MethodType streamType() {
        final Class<?>[] array = new Class[1];
        array[0] = List.class;
        return MethodType.methodType(Stream.class, array);
    }

    /**
     * Cell 31; friend entries that are streamed for the online pass.
     */
    private static List friendEntries2(Friends p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendEntriesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 32; Friends for the online pass.
     */
    private static Friends friendsOf2(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendsOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 33; the player whose friends the online pass reads.
     */
    private static APIPlayer playerOf6(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 34, type (APIPlayer)boolean; called by the online filter lambda once per streamed
     * entry.
     */
    private static boolean isOnline(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by isOnline and isOnline2; the boolean cast at their call sites gives the required
     * primitive return.
     */
    private static MethodType isOnlineType() {
        final Class<?>[] array = new Class[1];
        array[0] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 35, type (CloudBasedCore,UUID)APIPlayer; the lookup inside the online filter, run once
     * per entry.
     */
    private static APIPlayer lookupPlayer(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by lookupPlayer through lookupPlayer4.
     */
    private static MethodType lookupPlayerType() {
        final Class<?>[] array = new Class[2];
        array[0] = CloudBasedCore.class;
        array[1] = UUID.class;
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Cell 36, type ()CloudBasedCore; the empty invokeExact() matches a site with no parameters,
     * so it can link to a static getter or a no-argument static method.
     */
    private static CloudBasedCore core() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by core through core4; the empty parameter array gives a no-argument type.
     */
    private static MethodType coreType() {
        final Class<?>[] array = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, array);
    }

    /**
     * Cell 37, type ()Collector; supplies the Collector for the online list.
     */
    private static Collector collector() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectorType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by collector and collector2.
     */
    private static MethodType collectorType() {
        final Class<?>[] array = new Class[0];
        return MethodType.methodType(Collector.class, array);
    }

    /**
     * Cell 38, type (Iterator)boolean; controls the online loop.
     */
    private static boolean hasNext(Iterator p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by hasNext, hasNext2 and hasNext3.
     */
    private static MethodType hasNextType() {
        final Class<?>[] array = new Class[1];
        array[0] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 39, type (Iterator)Object; the Object return is why perform casts each element to UUID.
     */
    private static Object next(Iterator p0) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by next, next2 and next3.
     */
    private static MethodType nextType() {
        final Class<?>[] array = new Class[1];
        array[0] = Iterator.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Cell 40; second lookup of an online friend, whose result the name lambdas use.
     */
    private static APIPlayer lookupPlayer2(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 41; core for that second lookup.
     */
    private static CloudBasedCore core2() {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(41, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 42; sends one online friend's line per loop iteration.
     */
    private static void send3(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(42, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 43; recipient of each online friend's line.
     */
    private static APIPlayer playerOf7(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(43, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 44; builds each online line's key inside its performer lambda.
     */
    private static LanguageKey buildKey3(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(44, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 45; binds each online line's provider to the player.
     */
    private static LanguageBuilder withPlayer3(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(45, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 46, type (PlaceholderProvider,String,PlaceholderContext)PlaceholderProvider; registers
     * the placeholder keyed by strings[constants[16]], applied last of the three online name
     * placeholders.
     */
    private static PlaceholderProvider withPlaceholder(PlaceholderProvider p0, String p1, PlaceholderContext p2) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlaceholderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(46, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by withPlaceholder through withPlaceholder5; the context argument is the lambda
     * perform passes.
     */
    private static MethodType withPlaceholderType() {
        final Class<?>[] array = new Class[3];
        array[0] = PlaceholderProvider.class;
        array[1] = String.class;
        array[2] = PlaceholderContext.class;
        return MethodType.methodType(PlaceholderProvider.class, array);
    }

    /**
     * Cell 47; registers the online placeholder keyed by strings[constants[15]].
     */
    private static PlaceholderProvider withPlaceholder2(PlaceholderProvider p0, String p1, PlaceholderContext p2) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlaceholderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(47, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 48; registers the online placeholder keyed by strings[constants[14]], the first applied
     * to the provider.
     */
    private static PlaceholderProvider withPlaceholder3(PlaceholderProvider p0, String p1, PlaceholderContext p2) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlaceholderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(48, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 49; turns the online line's message builder into the provider the placeholders are
     * added to.
     */
    private static PlaceholderProvider toProvider3(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toProviderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(49, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 50; attaches the online line's assembled PlayerText.
     */
    private static LanguageChatMessage.Builder withText3(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(50, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 51; starts each online line from strings[constants[7]].
     */
    private static LanguageChatMessage.Builder newMessage3(String p0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(51, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 52; outermost append on the online text, adding strings[constants[13]].
     */
    private static PlayerText appendText3(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(52, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 53; appends strings[constants[12]] to the online text.
     */
    private static PlayerText appendText4(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(53, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 54; outermost of the three plain steps that come right after strings[constants[11]] in
     * the online text.
     */
    private static PlayerText plainText3(PlayerText p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(54, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 55; middle plain step in that run of three.
     */
    private static PlayerText plainText4(PlayerText p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(55, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 56; innermost plain step in that run, applied right after strings[constants[11]] is
     * appended.
     */
    private static PlayerText plainText5(PlayerText p0) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(56, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 57; appends strings[constants[11]] to the online text.
     */
    private static PlayerText appendText5(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(57, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 58; the plain step between strings[constants[10]] and strings[constants[11]].
     */
    private static PlayerText plainText6(PlayerText p0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(58, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 59; appends strings[constants[10]] to the online text.
     */
    private static PlayerText appendText6(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(59, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 60; appends strings[constants[9]] to the online text.
     */
    private static PlayerText appendText7(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(60, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 61; appends strings[constants[8]], the first string added to the online text.
     */
    private static PlayerText appendText8(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(61, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 62; first step on the new PlayerText of each online line.
     */
    private static PlayerText plainText7(PlayerText p0) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.store(62, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(62, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 63, type (APIPlayer)String; run by the placeholder lambda keyed by
     * strings[constants[14]] whenever that placeholder is resolved.
     */
    private static String nameOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.store(63, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by nameOf through nameOf5.
     */
    private static MethodType nameOfType() {
        final Class<?>[] array = new Class[1];
        array[0] = APIPlayer.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 64; value for the online placeholder keyed by strings[constants[15]].
     */
    private static String nameOf2(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.store(64, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 65; value for the online placeholder keyed by strings[constants[16]].
     */
    private static String nameOf3(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.store(65, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 66; the player bound into each online line.
     */
    private static APIPlayer playerOf8(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.store(66, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(66, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 67; iterates the collected offline list.
     */
    private static Iterator iterator2(List p0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.store(67, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(67, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 68; collects the offline stream, whose Object result perform casts to List.
     */
    private static Object collect2(Stream p0, Collector p1) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.store(68, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(68, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 69; applies the negated online test for the offline pass.
     */
    private static Stream filter2(Stream p0, Predicate p1) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.store(69, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(69, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 70; streams the friend entries for the offline pass.
     */
    private static Stream stream2(List p0) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.store(70, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(70, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 71; friend entries that are streamed for the offline pass.
     */
    private static List friendEntries3(Friends p0) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.store(71, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendEntriesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(71, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 72; Friends for the offline pass.
     */
    private static Friends friendsOf3(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.store(72, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendsOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(72, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 73; the player whose friends the offline pass reads.
     */
    private static APIPlayer playerOf9(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.store(73, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(73, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 74; online test inside the offline filter, whose result the lambda negates.
     */
    private static boolean isOnline2(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.store(74, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(74, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 75; the lookup inside the offline filter.
     */
    private static APIPlayer lookupPlayer3(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.store(75, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(75, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 76; core for the offline filter's lookup.
     */
    private static CloudBasedCore core3() {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.store(76, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(76, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 77; Collector for the offline list.
     */
    private static Collector collector2() {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.store(77, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectorType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(77, null, error);
            }
        }
        try {
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 78; controls the offline loop.
     */
    private static boolean hasNext2(Iterator p0) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.store(78, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(78, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 79; next UUID of the offline list, cast by perform.
     */
    private static Object next2(Iterator p0) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.store(79, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(79, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 80; second lookup of an offline friend, whose result the name lambdas capture.
     */
    private static APIPlayer lookupPlayer4(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.store(80, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(80, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 81; core for that second offline lookup.
     */
    private static CloudBasedCore core4() {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.store(81, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(81, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 82; sends one offline line, and it is from this call that a NullPointerException leads
     * perform to mark the UUID for removal.
     */
    private static void send4(APIPlayer p0, LanguagePerformer p1) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.store(82, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(82, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 83; recipient of each offline line.
     */
    private static APIPlayer playerOf10(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.store(83, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(83, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 84; builds each offline line's key inside its performer lambda.
     */
    private static LanguageKey buildKey4(LanguageBuilder p0) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.store(84, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(84, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 85; binds each offline line's provider to the player.
     */
    private static LanguageBuilder withPlayer4(PlaceholderProvider p0, APIPlayer p1) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.store(85, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlayerType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(85, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 86; registers the offline placeholder keyed by strings[constants[6]], the second of the
     * two.
     */
    private static PlaceholderProvider withPlaceholder4(PlaceholderProvider p0, String p1, PlaceholderContext p2) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.store(86, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlaceholderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(86, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 87; registers the offline placeholder keyed by strings[constants[5]], the first
     * applied.
     */
    private static PlaceholderProvider withPlaceholder5(PlaceholderProvider p0, String p1, PlaceholderContext p2) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.store(87, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withPlaceholderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(87, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 88; turns the offline message builder into the provider the placeholders are added to.
     */
    private static PlaceholderProvider toProvider4(LanguageChatMessage.Builder p0) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.store(88, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toProviderType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(88, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 89; attaches the offline line's assembled PlayerText.
     */
    private static LanguageChatMessage.Builder withText4(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.store(89, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", withTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(89, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 90; starts each offline line from strings[constants[1]].
     */
    private static LanguageChatMessage.Builder newMessage4(String p0) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.store(90, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", newMessageType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(90, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 91; outermost append on the offline text, adding strings[constants[4]].
     */
    private static PlayerText appendText9(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.store(91, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(91, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 92; appends strings[constants[3]] to the offline text.
     */
    private static PlayerText appendText10(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.store(92, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(92, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 93; appends strings[constants[2]], the first string added to the offline text.
     */
    private static PlayerText appendText11(PlayerText p0, String p1) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.store(93, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(93, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 94; first step on the new PlayerText of each offline line.
     */
    private static PlayerText plainText8(PlayerText p0) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.store(94, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", plainTextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(94, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 95; value for the offline placeholder keyed by strings[constants[5]].
     */
    private static String nameOf4(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.store(95, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(95, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 96; value for the offline placeholder keyed by strings[constants[6]].
     */
    private static String nameOf5(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.store(96, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(96, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 97; the player bound into each offline line.
     */
    private static APIPlayer playerOf11(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.store(97, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(97, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 98, type (List,Object)boolean from listElementType; adds a failed UUID to toRemove, and
     * perform does not read the result.
     */
    private static boolean addToList(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.store(98, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", listElementType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(98, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by addToList and removeFromList, so both sites must link to targets taking a List and
     * an Object and returning boolean.
     */
    private static MethodType listElementType() {
        final Class<?>[] array = new Class[2];
        array[0] = List.class;
        array[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 99, type (List)boolean; its result decides whether removal and save run at all.
     */
    private static boolean isEmpty(List p0) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.store(99, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(99, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Used by isEmpty only.
     */
    private static MethodType isEmptyType() {
        final Class<?>[] array = new Class[1];
        array[0] = List.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 100; iterates toRemove during the removal step.
     */
    private static Iterator iterator3(List p0) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.store(100, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(100, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 101; controls the removal loop.
     */
    private static boolean hasNext3(Iterator p0) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.store(101, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(101, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 102; next UUID to remove.
     */
    private static Object next3(Iterator p0) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.store(102, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(102, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 103; removes one UUID from the friend entries, and its boolean result is not read.
     */
    private static boolean removeFromList(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.store(103, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", listElementType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(103, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 104; the entries list that removals are applied to, fetched fresh for each UUID.
     */
    private static List friendEntries4(Friends p0) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.store(104, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendEntriesType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(104, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 105; Friends for each removal.
     */
    private static Friends friendsOf4(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.store(105, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", friendsOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(105, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 106; the player whose friend entries are changed.
     */
    private static APIPlayer playerOf12(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.store(106, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(106, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 107, type (RedisFriends)void; run once after all removals.
     */
    private static void save(RedisFriends p0) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.store(107, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", saveType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(107, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Used by save only; the void return matches the call site's lack of a cast.
     */
    private static MethodType saveType() {
        final Class<?>[] array = new Class[1];
        array[0] = RedisFriends.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 108, type (APIPlayer)RedisFriends; gives the value that save persists.
     */
    private static RedisFriends redisFriendsOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.store(108, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", redisFriendsOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(108, null, error);
            }
        }
        try {
            return (RedisFriends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Used by redisFriendsOf only.
     */
    private static MethodType redisFriendsOfType() {
        final Class<?>[] array = new Class[1];
        array[0] = APIPlayer.class;
        return MethodType.methodType(RedisFriends.class, array);
    }

    /**
     * Cell 109, the last index in cells; the player whose RedisFriends is saved.
     */
    private static APIPlayer playerOf13(FriendListAction p0) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.store(109, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
            } catch (final LinkageError error) {
                linked = Linkage.store(109, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Lazily linked call sites, one cell per site; a failed link is cached and rethrown.
     */
    private static final class Linkage {
        /**
         * One slot per wrapper, 110 in all (indices 0 to 109), created in the static block below;
         * a new wrapper needs an unused index and a larger array, since get past the end throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<FriendListAction.Linkage> cells;
        /**
         * Holds either a CallSite or the bootstrap MethodHandle, depending on the cell.
         */
        final Object value;
        /**
         * Every store in this class passes either a value with a null error or a null value with
         * an error.
         */
        final LinkageError error;

        /**
         * Instances are only created in store, one per winning compareAndSet.
         */
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null lets the first store win and keeps the cell fixed afterwards.
         * For example, if threads A and B both find cell 5 empty and A stores first, B's
         * compareAndSet fails and B returns A's Linkage, so both use one site.
         */
        static FriendListAction.Linkage store(final int cell, final Object value, final LinkageError error) {
            FriendListAction.Linkage.cells.compareAndSet(cell, null, new FriendListAction.Linkage(value, error));
            return FriendListAction.Linkage.cells.get(cell);
        }

        /**
         * A cached error is thrown again on each call, so a wrapper that failed to link fails the
         * same way every time it is called.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Arguments are expected in the order Lookup, name, MethodType, the same order the
         * wrappers pass them and the bootstrap type declares.
         */
        static Object createCallSite(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // invokeWithArguments adapts the arguments to the bootstrap handle's type, so the
                // varargs Object array can feed a typed bootstrap.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the wrapper's expected MethodType; a target whose type differs
                // in any parameter or return, for example (List)Object instead of (List)int, is
                // rejected here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                // Anything else, including the ClassCastException and WrongMethodTypeException
                // above, becomes a BootstrapMethodError, itself a LinkageError, so wrappers cache
                // these too.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that has at least two parameters and takes a Lookup first, then passes
         * its result through an identity handle for the class in args[2], which checks or converts
         * the value to that type when invoked.
         */
        static Object createConstant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    final Object constant;
                    constant = MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                    return constant;
                }
                // A bootstrap of any other shape gets a BootstrapMethodError without being run.
                throw new BootstrapMethodError();
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError that bytecode linking would
         * raise, so bootstrapHandle can cache it like any other link error.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException thrown) {
            LinkageError error;
            // A cause that is already a LinkageError is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
            } else {
                // Default for exception types not matched by the checks below; each later check
                // replaces it.
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }
                // The cause is the exception's own cause when present, else the exception itself;
                // for example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
                // whose cause is that exception.
                error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            }
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // 110 empty cells; a null cell is the only signal that its wrapper has not linked yet.
            cells = new AtomicReferenceArray<FriendListAction.Linkage>(110);
        }
    }
}
