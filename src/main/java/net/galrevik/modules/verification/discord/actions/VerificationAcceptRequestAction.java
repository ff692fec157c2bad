/*
 * Handles one verification request that arrives as a chat message. perform parses an int code from
 * the message and uses keys built from that code on a RedisConnection to find a player UUID. It
 * then checks that player's VerificationObject and does one of three things: replies with an
 * embed, records the requesting user on that object, or records the user, posts a confirmation and
 * queues a VerificationUpdateAction. Nearly every call goes through a site$ helper that links a
 * ConstantCallSite once via bootstrap and caches it, or its LinkageError, in a Linkage cell.
 * bootstrap reads the descriptors table, which the static initializer builds from the constants
 * and strings tables.
 */
package net.galrevik.modules.verification.discord.actions;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.database.redis.RedisPoolConnection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * An instance carries one user and one message and is run through perform. equals, hashCode and
 * toString look only at these two values, and they read them through call sites rather than
 * through the fields directly.
 */
public class VerificationAcceptRequestAction implements IModuleAction {

    /**
     * Index table filled by initConstants. Most slots i hold i, but some hold other values: 17
     * holds 59, 18 holds 43, 23 holds 46, 43 holds 18, 46 holds 23, 47 holds 17 and 59 holds 47.
     * An index must therefore be read from the table, never assumed from its position.
     */
    private static int[] constants;
    /**
     * Decoded text table with 67 slots, each referenced in exactly one place. Slots 0 to 16 are
     * used by perform, 19 to 21 by toString and 22 by bootstrap as its separator. The remaining 46
     * slots (17, 18 and 23 to 66) are copied into descriptors by initDescriptors.
     */
    private static String[] strings;
    /**
     * Set once by the constructor. Other methods of this class read the user through site$ helpers
     * that return a User for this action: descriptor 38 in equals, hashCode, toString and getUser,
     * and descriptor 8 in perform.
     */
    public final User user;
    /**
     * Field-type table for getter and setter entries, indexed by the number in a descriptor's
     * third part. It has four slots: 0 is Message, 1 is User, 2 is String and 3 is
     * VerificationType, because constants[0] to constants[3] equal 0 to 3.
     */
    private static Class[] classes;
    /**
     * Call-site table with 46 entries. Each site$ helper passes an entry index as a decimal
     * string, such as "38", which bootstrap parses to choose the entry it resolves.
     */
    private static String[] descriptors;
    /**
     * The message the request came from. perform takes the code text from it, replies in its
     * channel, and hands it to descriptors 5 and 6 on every path that replies.
     */
    public final Message message;

    static {
        // These three calls must run in this order. The table filled by initDescriptors is built
        // from entries of constants and strings, so both arrays must exist first or class
        // initialization fails with a NullPointerException.
        initConstants();
        initStrings();
        initDescriptors();
    }

    @Override
    public int hashCode() {
        // The multiplier is 59 (constants[17]), the start value is 1 and a null field contributes
        // 43 (constants[18]). With both fields null the result is (1*59 + 43)*59 + 43 = 102*59 +
        // 43 = 6061.
        int PRIME = constants[17];
        int result = constants[1];
        Object $user = site$0(this);
        // The running result is multiplied before each field's hash is added, so the final value
        // is (59 + userHash)*59 + messageHash. Swapping the two fields therefore changes the hash.
        int userPart = result * constants[17];
        int userHash;
        if ($user == null) {
            userHash = constants[18];
        } else {
            // site$1 links descriptor 41 with shape (Object)int. Only a non-null user reaches it;
            // null takes the fixed 43 instead.
            userHash = site$1($user);
        }
        result = userPart + userHash;
        // The message is read through descriptor 40, the same one equals uses, not descriptor 0 as
        // in getMessage and perform.
        Object $message = site$2(this);
        int messagePart = result * constants[17];
        int messageHash;
        if ($message == null) {
            messageHash = constants[18];
        } else {
            // site$3 has the same descriptor and shape as site$1 but its own Linkage cell, so the
            // two hash sites link independently.
            messageHash = site$3($message);
        }
        result = messagePart + messageHash;
        return result;
    }

    // Resolves a call site from the encoded "owner:name:descriptor:kind" table entry.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // s is the decimal index chosen by the calling helper; for example "38" selects
            // descriptors[38]. The entry is split on strings[22] into owner class name, member
            // name, a descriptor or class index, and a fourth part. Only the length of the fourth
            // part matters.
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[22]]);
            // Class.forName uses the loader of this class and initializes the owner, so the first
            // link to a member of a class runs that class's static initializer if it has not run
            // yet.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part picks the handle kind. Lengths 0 or 1 give findStatic,
            // 2 gives findVirtual, 3 an instance getter, 4 a static getter, 5 an instance setter,
            // and any longer value a static setter. For example, a two-character fourth part makes
            // a virtual method handle.
            int length = split[constants[3]].length();
            if (length <= constants[2]) {
                // The descriptor is parsed with this class's loader, so parameter and return types
                // must be visible to that loader or parsing throws and the catch below returns
                // null.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                        VerificationAcceptRequestAction.class.getClassLoader());
                if (length == constants[2]) {
                    // The lookup passed in is MethodHandles.lookup() of this class in every
                    // helper, so private members of this class resolve. A virtual handle takes the
                    // receiver as its first parameter, which is why the User and Message readers
                    // take the action as argument.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field handles the third part is not a descriptor but an index into
                // classes. It must parse as an integer and name a filled slot.
                Class typeLookup = classes[Integer.parseInt(split[constants[2]])];
                if (length == constants[3]) {
                    // The getter handle takes the owner instance and returns a value of
                    // typeLookup. The setter handles further down take a value of that type and
                    // return void.
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite cannot be retargeted. Linkage.site then requires its target type
            // to equal the MethodType the helper asked for exactly.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure prints a stack trace and returns null. Linkage.site turns a null result
            // into a ClassCastException, wraps it in BootstrapMethodError, and the calling helper
            // stores that error in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    public boolean canEqual(Object other) {
        // Returns true for this class and any subclass. equals calls it on the other object
        // through site$4, so a subclass that narrows it can refuse equality with a plain instance.
        return other instanceof VerificationAcceptRequestAction;
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String obj, String key) {
        // The whole input is Base64-decoded and read back as UTF-8 before the XOR. The key
        // therefore acts on UTF-16 chars, not raw bytes, and a multi-byte UTF-8 sequence becomes a
        // single char.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at constants[0], which is 0, and advance together, so keyIndex
        // always equals index.
        int keyIndex = constants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int index = constants[0];
        while (index < length) {
            char c = cs[index];
            // The key position wraps around. With a three-char key, the char at index 4 is XORed
            // with keyChars[1], since 4 % 3 = 1.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(sb);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            // constants[1] != 0 evaluates to true and constants[0] != 0 to false, so the returns
            // in this method are plain true and false.
            return constants[1] != 0;
        }
        if (!(o instanceof VerificationAcceptRequestAction)) {
            return constants[0] != 0;
        }
        VerificationAcceptRequestAction other = (VerificationAcceptRequestAction) o;
        // site$4 links descriptor 37 with shape (action, Object)boolean. The other object is
        // passed first and this second, so the other side decides whether it accepts this
        // instance.
        if (!site$4(other, this)) {
            return constants[0] != 0;
        }
        // Both users are read through descriptor 38, the same descriptor hashCode uses, using
        // separate cells 6 and 7.
        Object this$user = site$5(this);
        Object other$user = site$6(other);
        // Two null users count as equal and one null user as unequal. Otherwise site$7 (descriptor
        // 39) compares them, and it is only reached with a non-null left side.
        if (this$user == null) {
            if (other$user != null) {
                return constants[0] != 0;
            }
        } else if (!site$7(this$user, other$user)) {
            return constants[0] != 0;
        }
        // The message check mirrors the user check, reading through descriptor 40 in cells 9 and
        // 10 and comparing through site$10 (descriptor 39).
        Object this$message = site$8(this);
        Object other$message = site$9(other);
        if (this$message == null) {
            if (other$message != null) {
                return constants[0] != 0;
            }
        } else if (!site$10(this$message, other$message)) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    public VerificationAcceptRequestAction(User user, Message message) {
        // Both arguments are stored as given with no null check. equals and hashCode both treat a
        // null field as a fixed case.
        this.user = user;
        this.message = message;
    }

    public Message getMessage() {
        // getMessage reads through descriptor 0, the one perform uses for the message, and not
        // through descriptor 40 as equals, hashCode and toString do.
        return site$11(this);
    }

    // Fills the call site table and the field type table used by the bootstrap method.
    private static void initDescriptors() {
        // There are 46 slots (constants[23]). The 46 target indices below are distinct and cover 0
        // to 45, so each slot is filled exactly once. The sources are the strings slots not used
        // by perform, toString or bootstrap.
        descriptors = new String[constants[23]];
        descriptors[constants[11]] = strings[constants[24]];
        descriptors[constants[7]] = strings[constants[25]];
        descriptors[constants[26]] = strings[constants[27]];
        descriptors[constants[28]] = strings[constants[29]];
        descriptors[constants[2]] = strings[constants[28]];
        descriptors[constants[30]] = strings[constants[31]];
        descriptors[constants[6]] = strings[constants[32]];
        descriptors[constants[0]] = strings[constants[33]];
        descriptors[constants[34]] = strings[constants[35]];
        descriptors[constants[36]] = strings[constants[26]];
        descriptors[constants[37]] = strings[constants[38]];
        descriptors[constants[12]] = strings[constants[39]];
        descriptors[constants[21]] = strings[constants[40]];
        descriptors[constants[29]] = strings[constants[41]];
        descriptors[constants[1]] = strings[constants[42]];
        // constants[43] is 18, so this copies strings[18] into slot 33.
        descriptors[constants[33]] = strings[constants[43]];
        descriptors[constants[44]] = strings[constants[30]];
        descriptors[constants[5]] = strings[constants[45]];
        descriptors[constants[22]] = strings[constants[37]];
        descriptors[constants[39]] = strings[constants[46]];
        descriptors[constants[13]] = strings[constants[36]];
        descriptors[constants[18]] = strings[constants[47]];
        // constants[18] is 43, so slot 16 receives strings[43]. Together with the copy into slot
        // 33 above, this shows that strings slots 18 and 43 are both used here.
        descriptors[constants[16]] = strings[constants[18]];
        descriptors[constants[25]] = strings[constants[44]];
        descriptors[constants[43]] = strings[constants[34]];
        descriptors[constants[15]] = strings[constants[23]];
        descriptors[constants[42]] = strings[constants[48]];
        descriptors[constants[14]] = strings[constants[49]];
        descriptors[constants[4]] = strings[constants[50]];
        descriptors[constants[38]] = strings[constants[51]];
        descriptors[constants[47]] = strings[constants[52]];
        descriptors[constants[45]] = strings[constants[53]];
        descriptors[constants[24]] = strings[constants[54]];
        descriptors[constants[19]] = strings[constants[55]];
        descriptors[constants[40]] = strings[constants[56]];
        descriptors[constants[27]] = strings[constants[57]];
        descriptors[constants[31]] = strings[constants[58]];
        descriptors[constants[20]] = strings[constants[59]];
        descriptors[constants[9]] = strings[constants[17]];
        descriptors[constants[32]] = strings[constants[60]];
        descriptors[constants[41]] = strings[constants[61]];
        descriptors[constants[10]] = strings[constants[62]];
        descriptors[constants[3]] = strings[constants[63]];
        descriptors[constants[35]] = strings[constants[64]];
        descriptors[constants[46]] = strings[constants[65]];
        descriptors[constants[8]] = strings[constants[66]];
        // Four slots (constants[4]). Only getter and setter entries read this table, through the
        // integer in their third part. That integer must be 0 to 3, or the lookup fails inside
        // bootstrap's catch.
        classes = new Class[constants[4]];
        classes[constants[3]] = VerificationType.class;
        classes[constants[2]] = String.class;
        classes[constants[1]] = User.class;
        classes[constants[0]] = Message.class;
    }

    // Decrypts a Base64 string with Blowfish, keyed by the MD5 of the key.
    private static String decryptBlowfish(String obj, String key) {
        try {
            // The 16-byte MD5 digest of the key text becomes the Blowfish key, so a key text of
            // any length maps to a 128-bit key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher des = Cipher.getInstance("Blowfish");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE. The transformation "Blowfish"
            // names no mode or padding, so the provider's defaults apply.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure, such as bad Base64, a wrong key or bad padding, the stack trace is
            // printed and null is returned. initStrings stores that null in the slot.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Read inside-out: site$17 starts a new builder with strings[19], site$16 appends the user
        // (descriptor 38), site$15 appends strings[20], site$14 appends the message (descriptor
        // 40), site$13 appends strings[21], and site$12 (descriptor 11) produces the String.
        return site$12(site$13(site$14(site$15(site$16(site$17(new StringBuilder(), strings[constants[19]]),
                site$18(this)), strings[constants[20]]), site$19(this)), strings[constants[21]]));
    }

    @Override
    public void perform() {
        // site$21 (descriptor 0) gives the message, and site$20 (descriptor 1, shape
        // (Message)String) gives the String that must hold the code.
        String rawCode = site$20(site$21(this));
        // code starts at constants[0], which is 0. The catch below returns on failure, so code is
        // only used after a successful parse.
        int code = constants[0];
        try {
            // site$22 links descriptor 2 as (String)int. Only NumberFormatException is caught
            // here; any other exception from parsing leaves perform.
            code = site$22(rawCode);
        } catch (NumberFormatException e) {
            // The reply is sent only when site$23 on the core (descriptor 4) returns true, but
            // perform returns after a failed parse either way.
            if (site$23(site$24())) {
                // Descriptor 5 builds an AuditableRestAction from the original message and
                // descriptor 6 consumes it. Here this happens before the reply is built.
                site$25(site$26(site$27(this)));
                // Read inside-out: site$36 starts a builder with strings[0], site$35 appends the
                // String from site$37 (descriptor 10), and site$34 makes the text. site$32
                // (descriptor 12) builds an embed from the user, that text and strings[1]. site$29
                // (descriptor 13) pairs the embed with the message's channel and an empty
                // MessageEmbed array, and site$28 (descriptor 14) sends it with the callback.
                site$28(site$29(site$30(site$31(this)),
                        site$32(site$33(this),
                        site$34(site$35(site$36(new StringBuilder(), strings[constants[0]]), site$37())),
                        strings[constants[1]]), new MessageEmbed[constants[0]]), message -> {
                    // The callback receives the sent message. Through site$38 (descriptor 45) it
                    // passes the core a task with delay 100 that applies descriptors 5 and 6 to
                    // that message; the int the scheduling call returns is discarded.
                    site$38(site$39(), () -> site$40(site$41(message)), 100L);
                });
            }
            return;
        }
        // The core (descriptor 3), its RedisPoolConnection (descriptor 16) and a RedisConnection
        // from that pool (descriptor 15) are fetched fresh on each run of perform.
        RedisConnection connection = site$42(site$43(site$44()));
        // The key is strings[2] followed by the code, appended by site$47 (descriptor 17, shape
        // (StringBuilder,int)StringBuilder), and site$45 (descriptor 18) tests it on the
        // connection. The early return needs both a false test and a true core flag; with the flag
        // false, execution continues to the read below.
        if (!site$45(connection, site$46(site$47(site$48(new StringBuilder(), strings[constants[2]]), code)))
                && site$49(site$50())) {
            // As in the parse-failure branch, descriptors 5 and 6 act on the original message
            // before the reply embed is built.
            site$51(site$52(site$53(this)));
            // Same reply pattern as the parse-failure branch, but with strings[3] as the builder
            // start and strings[4] as the embed's second text. The callback again schedules
            // descriptors 5 and 6 on the sent message after 100.
            site$54(site$55(site$56(site$57(this)),
                    site$58(site$59(this),
                    site$60(site$61(site$62(new StringBuilder(), strings[constants[3]]), site$63())),
                    strings[constants[4]]), new MessageEmbed[constants[0]]), message -> {
                site$64(site$65(), () -> site$66(site$67(message)), 100L);
            });
            return;
        }
        // A second key, strings[5] plus the code, is read through site$69 (descriptor 19), and the
        // String result becomes a UUID through site$68 (descriptor 20). Both calls reuse the
        // connection from above.
        UUID uniqueId = site$68(site$69(connection,
                site$70(site$71(site$72(new StringBuilder(), strings[constants[5]]), code))));
        // site$73 (descriptor 21) asks the core for the APIPlayer with that UUID.
        APIPlayer apiPlayer = site$73(site$74(), uniqueId);
        // site$76 (descriptor 23) fetches the player's VerificationObject for the type from
        // site$77 (descriptor 22), and site$75 (descriptor 24) tests it. When the test is true
        // perform returns; the strings[6]/strings[7] reply and the message handling happen only if
        // the core flag is also true.
        if (site$75(site$76(apiPlayer, site$77()))) {
            if (site$78(site$79())) {
                site$80(site$81(site$82(site$83(this)),
                        site$84(site$85(this),
                        site$86(site$87(site$88(new StringBuilder(), strings[constants[6]]), site$89())),
                        strings[constants[7]]), new MessageEmbed[constants[0]]), infoMessage -> {
                    site$90(site$91(), () -> site$92(site$93(infoMessage)), 100L);
                });
                // Unlike the two earlier replies, this branch applies descriptors 5 and 6 to the
                // original message after the reply has been handed to site$80, not before.
                site$94(site$95(site$96(this)));
            }
            return;
        }
        // When site$97 (descriptor 25) is false and the core flag is true, the request is recorded
        // without a reply. Key strings[8] gets a String from the user (descriptor 26), key
        // strings[9] a boxed long from descriptors 28 and 29, and site$110 (descriptor 30) is then
        // applied to the object.
        if (!site$97(apiPlayer) && site$98(site$99())) {
            // The VerificationObject is fetched again through descriptor 23 for each of these
            // three calls rather than held in a local.
            site$100(site$101(apiPlayer, site$102()), strings[constants[8]], site$103(site$104(this)));
            // site$109 (descriptor 28) yields a long and site$108 (descriptor 29) boxes it into a
            // Long, which fits the Object value parameter of descriptor 27.
            site$105(site$106(apiPlayer, site$107()), strings[constants[9]], site$108(site$109()));
            site$110(site$111(apiPlayer, site$112()));
            return;
        }
        // site$113 (descriptor 31) is the last gate. A false result ends perform with no reply and
        // no change to the VerificationObject.
        if (!site$113(apiPlayer)) {
            return;
        }
        // The same two writes through descriptor 27 as in the branch above, but with keys
        // strings[10] and strings[11], followed by site$124 (descriptor 30) on the object.
        site$114(site$115(apiPlayer, site$116()), strings[constants[10]], site$117(site$118(this)));
        site$119(site$120(apiPlayer, site$121()), strings[constants[11]], site$122(site$123()));
        site$124(site$125(apiPlayer, site$126()));
        // Confirmation embed: its first text is strings[12] plus the String from site$136
        // (descriptor 10). Its second text is strings[13], a String from the player via site$141
        // (descriptor 32), and strings[14], joined by site$137.
        site$127(site$128(site$129(site$130(this)),
                site$131(site$132(this),
                site$133(site$134(site$135(new StringBuilder(), strings[constants[12]]), site$136())),
                site$137(site$138(site$139(site$140(new StringBuilder(), strings[constants[13]]),
                site$141(apiPlayer)), strings[constants[14]]))), new MessageEmbed[constants[0]]),
                acceptMessage -> {
            // As in the other replies, the sent confirmation gets descriptors 5 and 6 applied
            // after a delay of 100.
            site$142(site$143(), () -> site$144(site$145(acceptMessage)), 100L);
        });
        // The original message gets descriptors 5 and 6 right after the confirmation is handed
        // over, without waiting for it to be sent.
        site$146(site$147(site$148(this)));
        // site$149 (descriptor 33) hands the core a Runnable. Only when it runs is a
        // VerificationUpdateAction built from the player's UUID (descriptor 43), the user
        // (descriptor 8) and true (constants[1] != 0), then passed to site$151 (descriptor 44).
        site$149(site$150(),
                () -> site$151(new VerificationUpdateAction(site$152(apiPlayer), site$153(this), constants[1] != 0)));
        // Final step: site$154 (descriptor 36) gives the player a String made of site$160 of the
        // player (descriptor 34), strings[15], a String from the user (descriptor 35) and
        // strings[16].
        site$154(apiPlayer,
                site$155(site$156(site$157(site$158(site$159(new StringBuilder(), site$160(apiPlayer)),
                strings[constants[15]]), site$161(site$162(this))), strings[constants[16]])));
    }

    // Decrypts a Base64 string with DES, keyed by the first bytes of the MD5 of the key.
    private static String decryptDes(String obj, String key) {
        try {
            // MD5 gives 16 bytes and Arrays.copyOf keeps the first 8 (constants[8]), the DES key
            // size, so any key text maps to an 8-byte key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[2] is 2, Cipher.DECRYPT_MODE, as in decryptBlowfish. The transformation
            // "DES" leaves mode and padding to the provider.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Like decryptBlowfish, this returns null after printing the trace. decodeXor has no
            // catch, so a failure there propagates out of initStrings and class initialization
            // fails.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // There are 68 slots. Each slot is assigned a literal or an XOR expression of literals, so
        // the table's contents are fixed once initConstants returns.
        constants = new int[68];
        // This evaluates to 0. & binds tighter than ^, (6 ^ 1) is 7, and the right operand is 85 ^
        // 32 = 117, then 117 ^ 18 = 103, then 103 ^ -1 = -104. So 7 & -104 = 0, and 0 ^ 0 ^ 0 = 0.
        constants[0] = 0 ^ 0 ^ (6 ^ 1) & (85 ^ 32 ^ (122 ^ 104) ^ -" ".length());
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 16;
        // hashCode uses 59 as its multiplier, and the 43 on the next line as the hash for a null
        // field.
        constants[17] = 59;
        constants[18] = 43;
        constants[19] = 19;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
        // 46 is the size of descriptors. Slot 46 below holds 23, so these two slots swap.
        constants[23] = 46;
        constants[24] = 24;
        constants[25] = 25;
        constants[26] = 26;
        constants[27] = 27;
        constants[28] = 28;
        constants[29] = 29;
        constants[30] = 30;
        constants[31] = 31;
        constants[32] = 32;
        constants[33] = 33;
        constants[34] = 34;
        constants[35] = 35;
        constants[36] = 36;
        constants[37] = 37;
        constants[38] = 38;
        constants[39] = 39;
        constants[40] = 40;
        constants[41] = 41;
        constants[42] = 42;
        // Slot 43 holds 18 and slot 18 holds 43. Slots 17, 59 and 47 form a cycle holding 59, 47
        // and 17. These slots redirect several strings and descriptors indices.
        constants[43] = 18;
        constants[44] = 44;
        constants[45] = 45;
        constants[46] = 23;
        constants[47] = 17;
        constants[48] = 48;
        constants[49] = 49;
        constants[50] = 50;
        constants[51] = 51;
        constants[52] = 52;
        constants[53] = 53;
        constants[54] = 54;
        constants[55] = 55;
        constants[56] = 56;
        constants[57] = 57;
        constants[58] = 58;
        constants[59] = 47;
        constants[60] = 60;
        // This evaluates to 61: 90 ^ 39 = 125, 106 ^ 42 = 64, and 125 ^ 64 = 61. The expressions
        // below likewise give 62, 63, 64, 65, 66 and 67, matching their slots.
        constants[61] = 90 ^ 39 ^ (106 ^ 42);
        constants[62] = 165 ^ 155;
        constants[63] = 2 ^ 32 ^ (185 ^ 164);
        constants[64] = 72 ^ 8;
        constants[65] = 89 ^ 24;
        constants[66] = 11 ^ 73;
        // 67 is the size of strings, read by initStrings.
        constants[67] = 79 ^ 12;
    }



    // Fills the string table; each slot position is read from the index table.
    private static void initStrings() {
        // Slots are written in an order set by the index table, but the 67 targets are distinct
        // and cover 0 to 66, so each slot gets one value. Three decoders are mixed: decodeXor,
        // decryptDes and decryptBlowfish.
        strings = new String[constants[67]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decodeXor("", "");
        // decryptDes and decryptBlowfish catch their own failures and return null, which lands in
        // the slot. The code that later reads that slot then sees null.
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decodeXor("", "");
        strings[constants[7]] = decryptDes("",
                "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decryptBlowfish("", "");
        strings[constants[11]] = decodeXor("", "");
        strings[constants[12]] = decryptBlowfish("", "");
        strings[constants[13]] = decryptBlowfish("", "");
        strings[constants[14]] = decryptBlowfish("", "");
        strings[constants[15]] = decodeXor("", "");
        strings[constants[16]] = decodeXor("", "");
        // Slots 19 to 21 are the three pieces of text that toString places around the user and the
        // message.
        strings[constants[19]] = decodeXor("", "");
        strings[constants[20]] = decryptBlowfish("", "");
        strings[constants[21]] = decryptBlowfish("", "");
        // Slot 22 is the separator that bootstrap splits every descriptor entry on. If it were
        // null, each link would fail in bootstrap's catch.
        strings[constants[22]] = decodeXor("", "");
        strings[constants[24]] = decryptDes("",
                "");
        strings[constants[25]] = decodeXor("",
                "");
        strings[constants[27]] = decryptDes("",
                "");
        strings[constants[29]] = decryptDes("",
                "");
        strings[constants[28]] = decryptDes("",
                "");
        strings[constants[31]] = decryptBlowfish("",
                "");
        strings[constants[32]] = decodeXor("",
                "");
        strings[constants[33]] = decryptBlowfish("",
                "");
        strings[constants[35]] = decodeXor("",
                "");
        strings[constants[26]] = decryptBlowfish("",
                "");
        strings[constants[38]] = decryptDes("",
                "");
        strings[constants[39]] = decryptBlowfish("",
                "");
        strings[constants[40]] = decryptBlowfish("",
                "");
        strings[constants[41]] = decryptBlowfish("",
                "");
        strings[constants[42]] = decodeXor("",
                "");
        // constants[43] is 18, so this fills slot 18. The assignment through constants[18] further
        // down fills slot 43.
        strings[constants[43]] = decryptBlowfish("",
                "");
        strings[constants[30]] = decryptDes("",
                "");
        strings[constants[45]] = decryptDes("",
                "");
        strings[constants[37]] = decryptDes("",
                "");
        strings[constants[46]] = decryptDes("",
                "");
        strings[constants[36]] = decodeXor("",
                "");
        strings[constants[47]] = decodeXor("",
                "");
        strings[constants[18]] = decryptDes("",
                "");
        strings[constants[44]] = decryptDes("",
                "");
        strings[constants[34]] = decryptDes("",
                "");
        // constants[23] is 46, so this fills slot 46. The assignment through constants[46] earlier
        // fills slot 23.
        strings[constants[23]] = decryptDes("",
                "");
        strings[constants[48]] = decryptDes("",
                "");
        strings[constants[49]] = decryptDes("",
                "");
        strings[constants[50]] = decodeXor("",
                "");
        strings[constants[51]] = decodeXor("",
                "");
        strings[constants[52]] = decryptBlowfish("",
                "");
        strings[constants[53]] = decryptDes("",
                "");
        strings[constants[54]] = decodeXor("",
                "");
        strings[constants[55]] = decryptDes("",
                "");
        strings[constants[56]] = decodeXor("",
                "");
        strings[constants[57]] = decryptDes("",
                "");
        strings[constants[58]] = decryptDes("",
                "");
        // constants[59] is 47, so this fills slot 47. The assignment through constants[17] just
        // after fills slot 59.
        strings[constants[59]] = decodeXor("",
                "");
        strings[constants[17]] = decryptDes("",
                "");
        strings[constants[60]] = decodeXor("",
                "");
        strings[constants[61]] = decryptBlowfish("",
                "");
        strings[constants[62]] = decryptDes("",
                "");
        strings[constants[63]] = decodeXor("",
                "");
        strings[constants[64]] = decodeXor("",
                "");
        strings[constants[65]] = decryptDes("",
                "");
        strings[constants[66]] = decodeXor("",
                "");
    }

    public User getUser() {
        // getUser reads through site$18, which uses descriptor 38 like equals, hashCode and
        // toString, not descriptor 8 as perform does.
        return site$18(this);
    }


    // Each site$ method links its call site once through the bootstrap handle and caches it in a Linkage cell.
    private static User site$0(VerificationAcceptRequestAction action) {
        // Cell 0 belongs to this helper alone. A null cell means it has not been linked yet, and
        // any thread reaching this point may try.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Descriptor 38 with type$1, meaning an action in and a User out. The bootstrap's
                // target must have exactly this type or Linkage.site raises an error that is
                // cached here.
                linked = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static types to match the handle type exactly; here
            // the argument type and the User cast provide that. Changing either raises
            // WrongMethodTypeException when the method runs.
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            // invokeExact declares Throwable. Routing it through Linkage.pass and throwing the
            // result keeps the helpers free of a throws clause, and the explicit throw tells the
            // compiler the method cannot fall through.
            throw Linkage.pass(thrown);
        }
    }

    // Resolves the bootstrap method shared by all call sites of this class.
    private static MethodHandle handle$0() {
        // Cell 1 holds the bootstrap handle itself. Every site$ helper calls handle$0 while its
        // own cell is empty, so the reflective lookup runs once and a failure is kept and rethrown
        // to all of them.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The bootstrap must be a static method of this class named bootstrap with the
                // type$0 shape. A rename or a signature change makes every site fail to link.
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(VerificationAcceptRequestAction.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective lookup failures are checked exceptions, so Linkage.failure
                // converts them before they are kept. A LinkageError is kept as is.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a stored LinkageError on every call. A site$ helper catches it as a
        // LinkageError and stores it in its own cell too.
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        // Lookup, String and MethodType returning CallSite is the standard invokedynamic bootstrap
        // shape. It is the same triple that Linkage.site receives next to the handle.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        // Shape of the User-reading sites: one action argument and a User result. Descriptors 38
        // and 8 both use it.
        Class<?>[] parameters = {VerificationAcceptRequestAction.class};
        return MethodType.methodType(User.class, parameters);
    }

    private static int site$1(Object value) {
        // Cell 2, descriptor 41, shape (Object)int. hashCode passes it the user when that is not
        // null.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$2() {
        // (Object)int, shared by both hash sites so a User and a Message both fit.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static Message site$2(VerificationAcceptRequestAction action) {
        // Cell 3, descriptor 40: the Message reader used by hashCode.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$3() {
        // (action)Message, used with descriptors 40 and 0.
        Class<?>[] parameters = {VerificationAcceptRequestAction.class};
        return MethodType.methodType(Message.class, parameters);
    }

    private static int site$3(Object value) {
        // Cell 4 uses the same descriptor 41 as site$1 but its own cell, so the message hash links
        // separately from the user hash.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$4(VerificationAcceptRequestAction action, Object other) {
        // Cell 5, descriptor 37. equals passes the other object first, and that object has already
        // passed the instanceof check.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$4() {
        // The receiver is typed as this class and the argument as Object, so any object can be
        // offered for comparison.
        Class<?>[] parameters = {VerificationAcceptRequestAction.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static User site$5(VerificationAcceptRequestAction action) {
        // Cell 6, descriptor 38: this side's user in equals.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$6(VerificationAcceptRequestAction action) {
        // Cell 7, descriptor 38: the other side's user in equals, linked separately from cell 6.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$7(Object left, Object right) {
        // Cell 8, descriptor 39, shape (Object,Object)boolean. equals calls it only after checking
        // that the left value is not null.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$5() {
        // Two Object parameters, so the same shape serves both the User and the Message
        // comparisons.
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Message site$8(VerificationAcceptRequestAction action) {
        // Cell 9, descriptor 40: this side's message in equals.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$9(VerificationAcceptRequestAction action) {
        // Cell 10, descriptor 40: the other side's message in equals.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$10(Object left, Object right) {
        // Cell 11, descriptor 39: the message comparison, reached only with a non-null left value.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$11(VerificationAcceptRequestAction action) {
        // Cell 12, descriptor 0: the target behind getMessage.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$12(StringBuilder builder) {
        // Cell 13, descriptor 11, shape (StringBuilder)String: the last step of toString, which
        // turns the builder into the returned String.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$6() {
        // Shape of the builder-to-String steps, used with descriptor 11 in toString and in every
        // reply text.
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder site$13(StringBuilder builder, String text) {
        // Cell 14, descriptor 9: appends strings[21], the last piece of text in toString.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$7() {
        // (StringBuilder,String)StringBuilder returns the builder, which lets the appends nest
        // inside one another.
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder site$14(StringBuilder builder, Object value) {
        // Cell 15, descriptor 42, shape (StringBuilder,Object)StringBuilder: appends the message
        // in toString.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$8() {
        // The Object parameter lets User and Message values be appended through the same shape.
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder site$15(StringBuilder builder, String text) {
        // Cell 16, descriptor 9: appends strings[20], which sits between the user and the message.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$16(StringBuilder builder, Object value) {
        // Cell 17, descriptor 42: appends the user in toString.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$17(StringBuilder builder, String text) {
        // Cell 18, descriptor 9: the innermost step of toString, applied to the new builder with
        // strings[19].
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$18(VerificationAcceptRequestAction action) {
        // Cell 19, descriptor 38. toString and getUser both call this helper, so they share one
        // linked call site.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$19(VerificationAcceptRequestAction action) {
        // Cell 20, descriptor 40: the message appended in toString.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$20(Message message) {
        // Cell 21, descriptor 1, shape (Message)String: gives perform the text it parses.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$9() {
        // (Message)String shape of the code-text read.
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Message site$21(VerificationAcceptRequestAction action) {
        // Cell 22, descriptor 0: the message read at the start of perform.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int site$22(String text) {
        // Cell 23, descriptor 2, shape (String)int. A NumberFormatException thrown by its target
        // reaches perform's catch through Linkage.pass unchanged.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$10() {
        // (String)int shape of the code parse.
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static boolean site$23(CloudBasedCore core) {
        // Cell 24, descriptor 4, shape (core)boolean. Descriptor 4 is the flag tested at every
        // reply or record step in perform (cells 24, 50, 79 and 99).
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$11() {
        // (core)boolean shape of the flag test.
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static CloudBasedCore site$24() {
        // Cell 25, descriptor 3, no arguments. Each place in perform that needs the core has its
        // own helper and cell, and the core is fetched again each time.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$12() {
        // A no-argument shape, so descriptor 3 resolves to a static method or a static getter.
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void site$25(AuditableRestAction restAction) {
        // Cell 26, descriptor 6, shape (AuditableRestAction)void: consumes the action built from
        // the message in the parse-failure branch.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$13() {
        // The void result means the helper's invokeExact call has no cast and returns nothing.
        Class<?>[] parameters = {AuditableRestAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static AuditableRestAction site$26(Message message) {
        // Cell 27, descriptor 5, shape (Message)AuditableRestAction.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$14() {
        // (Message)AuditableRestAction shape shared by every use of descriptor 5.
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(AuditableRestAction.class, parameters);
    }

    private static Message site$27(VerificationAcceptRequestAction action) {
        // Cell 28, descriptor 0: the message handed to descriptor 5 in the parse-failure branch.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$28(MessageAction messageAction, Consumer<Message> callback) {
        // Cell 29, descriptor 14, shape (MessageAction, Consumer)void: sends the parse-failure
        // reply with its callback.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageAction, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$15() {
        // Consumer is the raw class here, so the lambda's Consumer<Message> static type still
        // matches exactly.
        Class<?>[] parameters = {MessageAction.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MessageAction site$29(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        // Cell 30, descriptor 13: pairs the channel with the embed and the empty MessageEmbed
        // array into a MessageAction.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$16() {
        // The trailing MessageEmbed[] is passed as an explicit array, since invokeExact does not
        // collect varargs.
        Class<?>[] parameters = {TextChannel.class, MessageEmbed.class, MessageEmbed[].class};
        return MethodType.methodType(MessageAction.class, parameters);
    }


    // Each call site is linked on first use and cached by its index; a linkage failure is cached too.
    private static int site$64(CloudBasedCore core, Runnable task, long delay) {
        // Cell 65, descriptor 45, shape (core, Runnable, long)int: schedules the delayed work in
        // the callback of the Redis-failure reply.
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            // Every failure of the call itself goes through Linkage.pass, checked or not. That is
            // why this method declares no checked exceptions even though invokeExact throws
            // Throwable.
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$65() {
        // Cell 66, descriptor 3: the core used by that delayed schedule.
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$66(AuditableRestAction action) {
        // Cell 67, descriptor 6: runs inside the scheduled task on the sent Redis-failure reply.
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$67(Message message) {
        // Cell 68, descriptor 5: builds the action for the sent reply inside that task.
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID site$68(String text) {
        // Cell 69, descriptor 20, shape (String)UUID: turns the value read by site$69 into the
        // player id.
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$25() {
        // (String)UUID shape of that conversion.
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static String site$69(RedisConnection connection, String key) {
        // Cell 70, descriptor 19, shape (RedisConnection, String)String: reads the second key.
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(connection, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$26() {
        // (RedisConnection, String)String shape of the key read.
        Class<?>[] parameters = {RedisConnection.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String site$70(StringBuilder builder) {
        // Cell 71, descriptor 11: finishes the second key text.
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$71(StringBuilder builder, int value) {
        // Cell 72, descriptor 17: appends the int code to strings[5] for the second key.
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$72(StringBuilder builder, String value) {
        // Cell 73, descriptor 9: starts the second key with strings[5].
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer site$73(CloudBasedCore core, UUID uniqueId) {
        // Cell 74, descriptor 21, shape (core, UUID)APIPlayer: the player lookup.
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$27() {
        // (core, UUID)APIPlayer shape of the player lookup.
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore site$74() {
        // Cell 75, descriptor 3: the core used for the player lookup.
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$75(VerificationObject verification) {
        // Cell 76, descriptor 24, shape (VerificationObject)boolean: the first check on the
        // player's object.
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(verification);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$28() {
        // (VerificationObject)boolean shape of that check.
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static VerificationObject site$76(APIPlayer player, VerificationType type) {
        // Cell 77, descriptor 23, shape (APIPlayer, VerificationType)VerificationObject. Cells
        // 102, 107, 112, 116, 121 and 126 link the same descriptor separately.
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$29() {
        // (APIPlayer, VerificationType)VerificationObject, shared by every read of the object.
        Class<?>[] parameters = {APIPlayer.class, VerificationType.class};
        return MethodType.methodType(VerificationObject.class, parameters);
    }

    private static VerificationType site$77() {
        // Cell 78, descriptor 22, no arguments: yields the VerificationType for the first check.
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$30() {
        // No-argument shape, so descriptor 22 resolves to a static method or a static getter.
        Class<?>[] parameters = {};
        return MethodType.methodType(VerificationType.class, parameters);
    }

    private static boolean site$78(CloudBasedCore core) {
        // Cell 79, descriptor 4: the flag that decides whether the strings[6]/strings[7] reply is
        // sent.
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$79() {
        // Cell 80, descriptor 3: the core for that flag.
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$80(MessageAction action, Consumer<Message> callback) {
        // Cell 81, descriptor 14: sends the strings[6]/strings[7] reply together with its
        // callback.
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageAction site$81(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        // Cell 82, descriptor 13: builds that reply's MessageAction from the channel, the embed
        // and the empty array.
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TextChannel site$82(Message message) {
        // Cell 83, descriptor 7, shape (Message)TextChannel: the channel the reply goes to.
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$83(VerificationAcceptRequestAction requestAction) {
        // Cell 84, descriptor 0: the message whose channel receives the reply.
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageEmbed site$84(User user, String first, String second) {
        // Cell 85, descriptor 12, shape (User, String, String)MessageEmbed: builds the reply embed
        // with strings[7] as its second text.
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(user, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$85(VerificationAcceptRequestAction requestAction) {
        // Cell 86, descriptor 8: the user passed to the embed. perform reads the user through
        // descriptor 8, not 38.
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$86(StringBuilder builder) {
        // Cell 87, descriptor 11: the reply's first text.
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$87(StringBuilder builder, String value) {
        // Cell 88, descriptor 9: appends the String from site$89 after strings[6].
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$88(StringBuilder builder, String value) {
        // Cell 89, descriptor 9: starts the reply's first text with strings[6].
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$89() {
        // Cell 90, descriptor 10, no arguments, returns a String. Each reply text appends this
        // value after its opening string.
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int site$90(CloudBasedCore core, Runnable task, long delay) {
        // Cell 91, descriptor 45: schedules the delayed work on the strings[6]/strings[7] reply.
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$91() {
        // Cell 92, descriptor 3: the core for that schedule.
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$92(AuditableRestAction action) {
        // Cell 93, descriptor 6: runs inside the scheduled task on the sent reply.
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$93(Message message) {
        // Cell 94, descriptor 5: builds the action for the sent reply inside that task.
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$94(AuditableRestAction action) {
        // Cell 95, descriptor 6: consumes the action for the original message after the reply is
        // handed over.
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$95(Message message) {
        // Cell 96, descriptor 5: builds that action from the original message.
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$96(VerificationAcceptRequestAction requestAction) {
        // Cell 97, descriptor 0: the original message for that step.
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$97(APIPlayer player) {
        // Cell 98, descriptor 25, shape (APIPlayer)boolean. A false result, together with the core
        // flag, sends perform into the record-without-reply branch.
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$31() {
        // (APIPlayer)boolean, shared by descriptors 25 and 31.
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }


    // Each site method links its call site on first use and caches it (or the linkage error) in Linkage.cells.
    private static boolean site$98(CloudBasedCore core) {
        // Cell 99, descriptor 4: the core flag of the record-without-reply branch.
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                // Only LinkageError is turned into a stored failure. Any other exception from
                // Linkage.site leaves this method before keep runs, so the cell stays empty and
                // the next call tries to link again.
                linked = Linkage.keep(99, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$99() {
        // Cell 100, descriptor 3: the core for that flag.
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$100(VerificationObject object, String key, Object value) {
        // Cell 101, descriptor 27, shape (VerificationObject, String, Object)void: stores the
        // strings[8] entry.
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$32() {
        // Value typed as Object, so both the user's String and the boxed Long pass through the
        // same shape.
        Class<?>[] parameters = {VerificationObject.class, String.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static VerificationObject site$101(APIPlayer player, VerificationType type) {
        // Cell 102, descriptor 23: the object written by the strings[8] store.
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$102() {
        // Cell 103, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$103(User user) {
        // Cell 104, descriptor 26, shape (User)String: the value stored under strings[8].
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$33() {
        // (User)String, shared by descriptors 26 and 35.
        Class<?>[] parameters = {User.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static User site$104(VerificationAcceptRequestAction action) {
        // Cell 105, descriptor 8: the user whose String is stored.
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$105(VerificationObject object, String key, Object value) {
        // Cell 106, descriptor 27: stores the strings[9] entry.
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationObject site$106(APIPlayer player, VerificationType type) {
        // Cell 107, descriptor 23: the object for the strings[9] store, read again rather than
        // reused.
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$107() {
        // Cell 108, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Long site$108(long value) {
        // Cell 109, descriptor 29, shape (long)Long: boxes the long for the Object parameter of
        // descriptor 27.
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$34() {
        // (long)Long shape of that boxing step.
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    private static long site$109() {
        // Cell 110, descriptor 28, no arguments: the long stored under strings[9].
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$35() {
        // No-argument shape returning a primitive long, so the helper casts to long.
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    private static void site$110(VerificationObject object) {
        // Cell 111, descriptor 30, shape (VerificationObject)void: the step that follows the two
        // stores.
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$36() {
        // (VerificationObject)void, used by both calls to descriptor 30.
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static VerificationObject site$111(APIPlayer player, VerificationType type) {
        // Cell 112, descriptor 23: the object passed to descriptor 30.
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$112() {
        // Cell 113, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$113(APIPlayer player) {
        // Cell 114, descriptor 31: the final gate before the confirmation path. Its shape matches
        // descriptor 25.
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$114(VerificationObject object, String key, Object value) {
        // Cell 115, descriptor 27: stores the strings[10] entry on the confirmation path.
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationObject site$115(APIPlayer player, VerificationType type) {
        // Cell 116, descriptor 23: the object for the strings[10] store.
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$116() {
        // Cell 117, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$117(User user) {
        // Cell 118, descriptor 26: the user String stored under strings[10].
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$118(VerificationAcceptRequestAction action) {
        // Cell 119, descriptor 8: the user for that String.
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$119(VerificationObject object, String key, Object value) {
        // Cell 120, descriptor 27: stores the strings[11] entry.
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationObject site$120(APIPlayer player, VerificationType type) {
        // Cell 121, descriptor 23: the object for the strings[11] store.
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$121() {
        // Cell 122, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Long site$122(long value) {
        // Cell 123, descriptor 29: boxes the long stored under strings[11].
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long site$123() {
        // Cell 124, descriptor 28: the long for that store.
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$124(VerificationObject object) {
        // Cell 125, descriptor 30: the step that follows the two confirmation-path stores.
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationObject site$125(APIPlayer player, VerificationType type) {
        // Cell 126, descriptor 23: the object for that step.
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static VerificationType site$126() {
        // Cell 127, descriptor 22: the type for that read.
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$127(MessageAction messageAction, Consumer<Message> callback) {
        // Cell 128, descriptor 14: sends the confirmation embed with the callback that handles
        // acceptMessage.
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(messageAction, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageAction site$128(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        // Cell 129, descriptor 13: builds the confirmation's MessageAction.
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TextChannel site$129(Message message) {
        // Cell 130, descriptor 7: the channel the confirmation goes to.
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$130(VerificationAcceptRequestAction action) {
        // Cell 131, descriptor 0: the message whose channel is used for the confirmation.
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageEmbed site$131(User user, String first, String second) {
        // Cell 132, descriptor 12: builds the confirmation embed from the user and two built
        // texts, unlike the other replies, which use a fixed second text.
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(user, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$132(VerificationAcceptRequestAction action) {
        // Cell 133, descriptor 8: the user passed to the confirmation embed.
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static String site$133(StringBuilder builder) {
        // Cell 134, descriptor 11: finishes the confirmation's first text.
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$134(StringBuilder builder, String text) {
        // Cell 135, descriptor 9: appends the String from site$136 after strings[12].
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$135(StringBuilder builder, String text) {
        // Cell 136, descriptor 9: starts the first text with strings[12].
        Linkage linked = Linkage.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(136, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$136() {
        // Cell 137, descriptor 10: the String appended to the first text.
        Linkage linked = Linkage.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(137, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$137(StringBuilder builder) {
        // Cell 138, descriptor 11: finishes the second text.
        Linkage linked = Linkage.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(138, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$138(StringBuilder builder, String text) {
        // Cell 139, descriptor 9: appends strings[14], closing the second text.
        Linkage linked = Linkage.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(139, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$139(StringBuilder builder, String text) {
        // Cell 140, descriptor 9: appends the player's String after strings[13].
        Linkage linked = Linkage.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(140, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$140(StringBuilder builder, String text) {
        // Cell 141, descriptor 9: starts the second text with strings[13].
        Linkage linked = Linkage.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(141, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$141(APIPlayer player) {
        // Cell 142, descriptor 32, shape (APIPlayer)String: the player's text in the confirmation.
        Linkage linked = Linkage.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(142, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$37() {
        // (APIPlayer)String, shared by descriptors 32 and 34.
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static int site$142(CloudBasedCore core, Runnable task, long delay) {
        // Cell 143, descriptor 45: schedules the delayed work on the sent confirmation.
        Linkage linked = Linkage.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(143, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$143() {
        // Cell 144, descriptor 3: the core for that schedule.
        Linkage linked = Linkage.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(144, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$144(AuditableRestAction action) {
        // Cell 145, descriptor 6: runs inside the scheduled task on acceptMessage.
        Linkage linked = Linkage.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(145, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$145(Message message) {
        // Cell 146, descriptor 5: builds the action for acceptMessage.
        Linkage linked = Linkage.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(146, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$146(AuditableRestAction action) {
        // Cell 147, descriptor 6: consumes the action for the original message on the confirmation
        // path.
        Linkage linked = Linkage.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(147, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$147(Message message) {
        // Cell 148, descriptor 5: builds that action.
        Linkage linked = Linkage.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(148, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$148(VerificationAcceptRequestAction action) {
        // Cell 149, descriptor 0: the original message for that step.
        Linkage linked = Linkage.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(149, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$149(CloudBasedCore core, Runnable task) {
        // Cell 150, descriptor 33, shape (core, Runnable)void. Unlike descriptor 45, it takes no
        // delay and returns nothing.
        Linkage linked = Linkage.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(150, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$38() {
        // (core, Runnable)void shape of the hand-off that queues the update.
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static CloudBasedCore site$150() {
        // Cell 151, descriptor 3: the core that receives the Runnable.
        Linkage linked = Linkage.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(151, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$151(VerificationUpdateAction updateAction) {
        // Cell 152, descriptor 44, shape (VerificationUpdateAction)void. The Runnable calls it
        // each time the core runs that Runnable.
        Linkage linked = Linkage.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(152, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(updateAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$39() {
        // (VerificationUpdateAction)void shape of the update call.
        Class<?>[] parameters = {VerificationUpdateAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static UUID site$152(APIPlayer player) {
        // Cell 153, descriptor 43, shape (APIPlayer)UUID: read inside the Runnable, not when
        // perform queues it.
        Linkage linked = Linkage.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(153, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$40() {
        // (APIPlayer)UUID shape of the id read.
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static User site$153(VerificationAcceptRequestAction action) {
        // Cell 154, descriptor 8: the user passed to the VerificationUpdateAction, also read
        // inside the Runnable.
        Linkage linked = Linkage.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(154, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$154(APIPlayer player, String value) {
        // Cell 155, descriptor 36, shape (APIPlayer, String)void: the last call of perform on the
        // confirmation path.
        Linkage linked = Linkage.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(155, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$41() {
        // (APIPlayer, String)void shape of that call.
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String site$155(StringBuilder builder) {
        // Cell 156, descriptor 11: finishes the String passed to descriptor 36.
        Linkage linked = Linkage.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(156, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$156(StringBuilder builder, String text) {
        // Cell 157, descriptor 9: appends strings[16], closing that String.
        Linkage linked = Linkage.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(157, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$157(StringBuilder builder, String text) {
        // Cell 158, descriptor 9: appends the user's String from site$161.
        Linkage linked = Linkage.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(158, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$158(StringBuilder builder, String text) {
        // Cell 159, descriptor 9: appends strings[15] after the player's text.
        Linkage linked = Linkage.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(159, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$159(StringBuilder builder, String text) {
        // Cell 160, descriptor 9: starts that String with the player's text from site$160.
        Linkage linked = Linkage.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(160, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$160(APIPlayer player) {
        // Cell 161, descriptor 34: the player's text that opens the final String.
        Linkage linked = Linkage.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(161, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$161(User user) {
        // Cell 162, descriptor 35, shape (User)String: the user's text in the final String.
        Linkage linked = Linkage.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(162, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$162(VerificationAcceptRequestAction action) {
        // Cell 163, descriptor 8: the user for that text.
        Linkage linked = Linkage.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(163, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$163(VerificationAcceptRequestAction action) {
        // Cell 164, the last of the 165 cells, descriptor 8, the same shape as site$162.
        Linkage linked = Linkage.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(164, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each bootstrapped call site (or its linkage failure) once per slot.
    private static TextChannel site$30(Message p0) {
        // Cell 31, descriptor 7: the channel for the parse-failure reply.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$31(VerificationAcceptRequestAction p0) {
        // Cell 32, descriptor 0: the message whose channel receives the parse-failure reply.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageEmbed site$32(User p0, String p1, String p2) {
        // Cell 33, descriptor 12: builds the parse-failure embed with strings[1] as its second
        // text.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$33(VerificationAcceptRequestAction p0) {
        // Cell 34, descriptor 8: the user shown in the parse-failure embed.
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$34(StringBuilder p0) {
        // Cell 35, descriptor 11: finishes the parse-failure first text.
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$35(StringBuilder p0, String p1) {
        // Cell 36, descriptor 9: appends the descriptor 10 String after strings[0].
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$36(StringBuilder p0, String p1) {
        // Cell 37, descriptor 9: starts the parse-failure text with strings[0].
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$37() {
        // Cell 38, descriptor 10: the String appended to the parse-failure text.
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int site$38(CloudBasedCore p0, Runnable p1, long p2) {
        // Cell 39, descriptor 45: schedules the delayed work on the sent parse-failure reply.
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$39() {
        // Cell 40, descriptor 3: the core for that schedule.
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$40(AuditableRestAction p0) {
        // Cell 41, descriptor 6: runs inside the scheduled task on the sent reply.
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$41(Message p0) {
        // Cell 42, descriptor 5: builds the action for the sent reply.
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static RedisConnection site$42(RedisPoolConnection p0) {
        // Cell 43, descriptor 15, shape (RedisPoolConnection)RedisConnection: gets the connection
        // used for both key operations.
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (RedisConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static RedisPoolConnection site$43(CloudBasedCore p0) {
        // Cell 44, descriptor 16, shape (core)RedisPoolConnection: the pool behind that
        // connection.
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (RedisPoolConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$44() {
        // Cell 45, descriptor 3: the core that owns the pool.
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$45(RedisConnection p0, String p1) {
        // Cell 46, descriptor 18, shape (RedisConnection, String)boolean: the test on the first
        // key.
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$46(StringBuilder p0) {
        // Cell 47, descriptor 11: finishes the first key text.
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$47(StringBuilder p0, int p1) {
        // Cell 48, descriptor 17: appends the int code after strings[2].
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$48(StringBuilder p0, String p1) {
        // Cell 49, descriptor 9: starts the first key with strings[2].
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean site$49(CloudBasedCore p0) {
        // Cell 50, descriptor 4: the flag checked when the first-key test is false.
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore site$50() {
        // Cell 51, descriptor 3: the core for that flag.
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$51(AuditableRestAction p0) {
        // Cell 52, descriptor 6: consumes the action for the original message in the Redis-failure
        // branch.
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AuditableRestAction site$52(Message p0) {
        // Cell 53, descriptor 5: builds that action.
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$53(VerificationAcceptRequestAction p0) {
        // Cell 54, descriptor 0: the original message for that step.
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void site$54(MessageAction p0, Consumer<Message> p1) {
        // Cell 55, descriptor 14: sends the Redis-failure reply with its callback.
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageAction site$55(TextChannel p0, MessageEmbed p1, MessageEmbed[] p2) {
        // Cell 56, descriptor 13: builds the Redis-failure MessageAction.
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TextChannel site$56(Message p0) {
        // Cell 57, descriptor 7: the channel for the Redis-failure reply.
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Message site$57(VerificationAcceptRequestAction p0) {
        // Cell 58, descriptor 0: the message whose channel receives it.
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageEmbed site$58(User p0, String p1, String p2) {
        // Cell 59, descriptor 12: builds the Redis-failure embed with strings[4] as its second
        // text.
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User site$59(VerificationAcceptRequestAction p0) {
        // Cell 60, descriptor 8: the user in that embed.
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$60(StringBuilder p0) {
        // Cell 61, descriptor 11: finishes the Redis-failure first text.
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$61(StringBuilder p0, String p1) {
        // Cell 62, descriptor 9: appends the descriptor 10 String after strings[3].
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder site$62(StringBuilder p0, String p1) {
        // Cell 63, descriptor 9: starts the Redis-failure text with strings[3].
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$63() {
        // Cell 64, descriptor 10: the String appended to that text.
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$17() {
        // (Message)TextChannel shape, used by every channel read through descriptor 7.
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(TextChannel.class, parameters);
    }

    private static MethodType type$18() {
        // (User, String, String)MessageEmbed shape, used by every embed built through descriptor
        // 12.
        Class<?>[] parameters = {User.class, String.class, String.class};
        return MethodType.methodType(MessageEmbed.class, parameters);
    }

    private static MethodType type$19() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType type$20() {
        // The long parameter carries the delay of 100 given in each reply callback; the int result
        // is ignored by every caller.
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class, long.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType type$21() {
        Class<?>[] parameters = {RedisPoolConnection.class};
        return MethodType.methodType(RedisConnection.class, parameters);
    }

    private static MethodType type$22() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(RedisPoolConnection.class, parameters);
    }

    private static MethodType type$23() {
        Class<?>[] parameters = {RedisConnection.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType type$24() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link. Once a cell holds an
     * instance it is not replaced.
     */
    private static final class Linkage {
        /**
         * 165 cells: cell 0 for site$0, cell 1 for the bootstrap handle, and cell k+1 for site$k
         * up to site$163 in cell 164.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(165);
        final Object value;
        final LinkageError error;

        /**
         * Callers pass either a value with a null error or a null value with an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first thread to finish linking wins. A thread that
            // lost the race reads the winner back on the next line, so all callers share one
            // CallSite even if several were built.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every call, so a helper whose linking failed keeps
            // failing the same way without retrying.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, the decimal index string and the wanted MethodType, in
                // the order type$0 declares.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the helper asked for. Exact equality is required
                // because the helper calls invokeExact, which does no adaptation.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, with a Lookup first. Its result
                // is passed through the identity handle of the class in arguments[2], which adapts
                // it to that type.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is, so the original error reaches the caller.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced by a narrower error where one
            // matches. For example, a NoSuchMethodException with message "x" becomes a
            // NoSuchMethodError with message "x".
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is set to the reflective exception's own cause, or to the exception itself
            // when it has none, so the chain back to the lookup failure is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so nothing is checked at run time. Callers
            // infer T as RuntimeException, which lets checked exceptions through without a throws
            // clause. The method never returns; the return type only makes "throw
            // Linkage.pass(...)" compile.
            throw (T) thrown;
        }
    }
}
