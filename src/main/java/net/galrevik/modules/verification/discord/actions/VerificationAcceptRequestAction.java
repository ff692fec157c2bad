package net.galrevik.modules.verification.discord.actions;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class VerificationAcceptRequestAction implements IModuleAction {
    private static int[] lIlllIlIIIll;
    private static String[] lIlllIIIIlII;
    public final User user;
    private static Class[] lIlllIIIIIlI;
    private static String[] lIlllIIIIIIl;
    public final Message message;

    static {
        // These three calls must run in this order. The table filled by lIIllIllIlIlI is built
        // from entries of lIlllIlIIIll and lIlllIIIIlII, so both arrays must exist first or class
        // initialization fails with a NullPointerException.
        lIIlllIlIIIIl();
        lIIlllIIIIIlI();
        lIIllIllIlIlI();
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * PRIME + fieldHash, with a fixed constant standing in
        // for a null field. Equals compares the same two fields, so a field added to one method
        // must be added to the other.
        int PRIME = lIlllIlIIIll[17];
        int result = lIlllIlIIIll[1];
        Object $user = site$0(this);
        int userPart = result * lIlllIlIIIll[17];
        int userHash;
        if ($user == null) {
            userHash = lIlllIlIIIll[18];
            "".length();
        } else {
            userHash = site$1($user);
        }
        result = userPart + userHash;
        Object $message = site$2(this);
        int messagePart = result * lIlllIlIIIll[17];
        int messageHash;
        if ($message == null) {
            messageHash = lIlllIlIIIll[18];
            "".length();
        } else {
            messageHash = site$3($message);
        }
        result = messagePart + messageHash;
        return result;
    }

    // Resolves a call site from the encoded "owner:name:descriptor:kind" table entry.
    private static CallSite lIIllIllIIlII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] split = lIlllIIIIIIl[Integer.parseInt(s)].split(lIlllIIIIlII[lIlllIlIIIll[22]]);
            Class<?> classIn = Class.forName(split[lIlllIlIIIll[0]]);
            String name = split[lIlllIlIIIll[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part picks the handle kind. Up to the value at index 2 it
            // is a method: an equal length means a virtual method and a shorter one means a static
            // method. Longer lengths select a field getter or setter by their exact value.
            int length = split[lIlllIlIIIll[3]].length();
            if (length <= lIlllIlIIIll[2]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[lIlllIlIIIll[2]],
                        VerificationAcceptRequestAction.class.getClassLoader());
                if (length == lIlllIlIIIll[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                    "".length();
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
                "".length();
            } else {
                // For field handles the third part is not a descriptor but an index into
                // lIlllIIIIIlI. It must parse as an integer and name a filled slot.
                Class typeLookup = lIlllIIIIIlI[Integer.parseInt(split[lIlllIlIIIll[2]])];
                if (length == lIlllIlIIIll[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                    "".length();
                } else if (length == lIlllIlIIIll[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                    "".length();
                } else if (length == lIlllIlIIIll[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                    "".length();
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Equals consults this method on the other object, so overriding it changes which objects can
     * compare equal.
     */
    public boolean canEqual(Object other) {
        return other instanceof VerificationAcceptRequestAction;
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String lIIllIllIlIll(String obj, String key) {
        // The input is Base64-decoded first and then read as UTF-8. The XOR therefore runs over
        // Java chars of the decoded text, not over raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = lIlllIlIIIll[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int index = lIlllIlIIIll[0];
        while (index < length) {
            char c = cs[index];
            // The key repeats by index modulo its length. An empty key throws ArithmeticException
            // as soon as the decoded text has a character.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            keyIndex++;
            index++;
            "".length();
        }
        return String.valueOf(sb);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return lIlllIlIIIll[1] != 0;
        }
        if (!(o instanceof VerificationAcceptRequestAction)) {
            return lIlllIlIIIll[0] != 0;
        }
        VerificationAcceptRequestAction other = (VerificationAcceptRequestAction) o;
        // The other object's check runs before any field is compared. This keeps equality
        // symmetric when a subclass narrows what it accepts.
        if (!site$4(other, this)) {
            return lIlllIlIIIll[0] != 0;
        }
        Object this$user = site$5(this);
        Object other$user = site$6(other);
        // A null field matches only a null field. Otherwise the field's own equality decides.
        if (this$user == null) {
            if (other$user != null) {
                "".length();
                return lIlllIlIIIll[0] != 0;
            }
        } else if (!site$7(this$user, other$user)) {
            return lIlllIlIIIll[0] != 0;
        }
        Object this$message = site$8(this);
        Object other$message = site$9(other);
        if (this$message == null) {
            if (other$message != null) {
                "".length();
                return lIlllIlIIIll[0] != 0;
            }
        } else if (!site$10(this$message, other$message)) {
            return lIlllIlIIIll[0] != 0;
        }
        return lIlllIlIIIll[1] != 0;
    }

    /**
     * Neither argument is checked. A null user or message is stored as given, and equals and
     * hashCode allow for it.
     */
    public VerificationAcceptRequestAction(User user, Message message) {
        this.user = user;
        this.message = message;
    }

    public Message getMessage() {
        return site$11(this);
    }

    // Fills the call site table and the field type table used by the bootstrap method.
    private static void lIIllIllIlIlI() {
        // Every index taken from the int table must fall inside this array and appear once. A
        // repeated index would leave some slot null, and the call site using that slot could not
        // be resolved.
        lIlllIIIIIIl = new String[lIlllIlIIIll[23]];
        lIlllIIIIIIl[lIlllIlIIIll[11]] = lIlllIIIIlII[lIlllIlIIIll[24]];
        lIlllIIIIIIl[lIlllIlIIIll[7]] = lIlllIIIIlII[lIlllIlIIIll[25]];
        lIlllIIIIIIl[lIlllIlIIIll[26]] = lIlllIIIIlII[lIlllIlIIIll[27]];
        lIlllIIIIIIl[lIlllIlIIIll[28]] = lIlllIIIIlII[lIlllIlIIIll[29]];
        lIlllIIIIIIl[lIlllIlIIIll[2]] = lIlllIIIIlII[lIlllIlIIIll[28]];
        lIlllIIIIIIl[lIlllIlIIIll[30]] = lIlllIIIIlII[lIlllIlIIIll[31]];
        lIlllIIIIIIl[lIlllIlIIIll[6]] = lIlllIIIIlII[lIlllIlIIIll[32]];
        lIlllIIIIIIl[lIlllIlIIIll[0]] = lIlllIIIIlII[lIlllIlIIIll[33]];
        lIlllIIIIIIl[lIlllIlIIIll[34]] = lIlllIIIIlII[lIlllIlIIIll[35]];
        lIlllIIIIIIl[lIlllIlIIIll[36]] = lIlllIIIIlII[lIlllIlIIIll[26]];
        lIlllIIIIIIl[lIlllIlIIIll[37]] = lIlllIIIIlII[lIlllIlIIIll[38]];
        lIlllIIIIIIl[lIlllIlIIIll[12]] = lIlllIIIIlII[lIlllIlIIIll[39]];
        lIlllIIIIIIl[lIlllIlIIIll[21]] = lIlllIIIIlII[lIlllIlIIIll[40]];
        lIlllIIIIIIl[lIlllIlIIIll[29]] = lIlllIIIIlII[lIlllIlIIIll[41]];
        lIlllIIIIIIl[lIlllIlIIIll[1]] = lIlllIIIIlII[lIlllIlIIIll[42]];
        lIlllIIIIIIl[lIlllIlIIIll[33]] = lIlllIIIIlII[lIlllIlIIIll[43]];
        lIlllIIIIIIl[lIlllIlIIIll[44]] = lIlllIIIIlII[lIlllIlIIIll[30]];
        lIlllIIIIIIl[lIlllIlIIIll[5]] = lIlllIIIIlII[lIlllIlIIIll[45]];
        lIlllIIIIIIl[lIlllIlIIIll[22]] = lIlllIIIIlII[lIlllIlIIIll[37]];
        lIlllIIIIIIl[lIlllIlIIIll[39]] = lIlllIIIIlII[lIlllIlIIIll[46]];
        lIlllIIIIIIl[lIlllIlIIIll[13]] = lIlllIIIIlII[lIlllIlIIIll[36]];
        lIlllIIIIIIl[lIlllIlIIIll[18]] = lIlllIIIIlII[lIlllIlIIIll[47]];
        lIlllIIIIIIl[lIlllIlIIIll[16]] = lIlllIIIIlII[lIlllIlIIIll[18]];
        lIlllIIIIIIl[lIlllIlIIIll[25]] = lIlllIIIIlII[lIlllIlIIIll[44]];
        lIlllIIIIIIl[lIlllIlIIIll[43]] = lIlllIIIIlII[lIlllIlIIIll[34]];
        lIlllIIIIIIl[lIlllIlIIIll[15]] = lIlllIIIIlII[lIlllIlIIIll[23]];
        lIlllIIIIIIl[lIlllIlIIIll[42]] = lIlllIIIIlII[lIlllIlIIIll[48]];
        lIlllIIIIIIl[lIlllIlIIIll[14]] = lIlllIIIIlII[lIlllIlIIIll[49]];
        lIlllIIIIIIl[lIlllIlIIIll[4]] = lIlllIIIIlII[lIlllIlIIIll[50]];
        lIlllIIIIIIl[lIlllIlIIIll[38]] = lIlllIIIIlII[lIlllIlIIIll[51]];
        lIlllIIIIIIl[lIlllIlIIIll[47]] = lIlllIIIIlII[lIlllIlIIIll[52]];
        lIlllIIIIIIl[lIlllIlIIIll[45]] = lIlllIIIIlII[lIlllIlIIIll[53]];
        lIlllIIIIIIl[lIlllIlIIIll[24]] = lIlllIIIIlII[lIlllIlIIIll[54]];
        lIlllIIIIIIl[lIlllIlIIIll[19]] = lIlllIIIIlII[lIlllIlIIIll[55]];
        lIlllIIIIIIl[lIlllIlIIIll[40]] = lIlllIIIIlII[lIlllIlIIIll[56]];
        lIlllIIIIIIl[lIlllIlIIIll[27]] = lIlllIIIIlII[lIlllIlIIIll[57]];
        lIlllIIIIIIl[lIlllIlIIIll[31]] = lIlllIIIIlII[lIlllIlIIIll[58]];
        lIlllIIIIIIl[lIlllIlIIIll[20]] = lIlllIIIIlII[lIlllIlIIIll[59]];
        lIlllIIIIIIl[lIlllIlIIIll[9]] = lIlllIIIIlII[lIlllIlIIIll[17]];
        lIlllIIIIIIl[lIlllIlIIIll[32]] = lIlllIIIIlII[lIlllIlIIIll[60]];
        lIlllIIIIIIl[lIlllIlIIIll[41]] = lIlllIIIIlII[lIlllIlIIIll[61]];
        lIlllIIIIIIl[lIlllIlIIIll[10]] = lIlllIIIIlII[lIlllIlIIIll[62]];
        lIlllIIIIIIl[lIlllIlIIIll[3]] = lIlllIIIIlII[lIlllIlIIIll[63]];
        lIlllIIIIIIl[lIlllIlIIIll[35]] = lIlllIIIIlII[lIlllIlIIIll[64]];
        lIlllIIIIIIl[lIlllIlIIIll[46]] = lIlllIIIIlII[lIlllIlIIIll[65]];
        lIlllIIIIIIl[lIlllIlIIIll[8]] = lIlllIIIIlII[lIlllIlIIIll[66]];
        // The field type index in a bootstrap entry refers to these slots, so their positions must
        // stay in step with the string table.
        lIlllIIIIIlI = new Class[lIlllIlIIIll[4]];
        lIlllIIIIIlI[lIlllIlIIIll[3]] = VerificationType.class;
        lIlllIIIIIlI[lIlllIlIIIll[2]] = String.class;
        lIlllIIIIIlI[lIlllIlIIIll[1]] = User.class;
        lIlllIIIIIlI[lIlllIlIIIll[0]] = Message.class;
    }

    // Decrypts a Base64 string with Blowfish, keyed by the MD5 of the key.
    private static String lIIllIllIllll(String obj, String key) {
        try {
            // MD5 always yields 16 bytes, which Blowfish accepts as a key length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher des = Cipher.getInstance("Blowfish");
            // The mode comes from the shared int table, so that entry must hold a valid Cipher
            // mode constant.
            des.init(lIlllIlIIIll[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return site$12(site$13(site$14(site$15(site$16(site$17(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[19]]),
                site$18(this)), lIlllIIIIlII[lIlllIlIIIll[20]]), site$19(this)), lIlllIIIIlII[lIlllIlIIIll[21]]));
    }

    @Override
    public void perform() {
        String rawCode = site$20(site$21(this));
        // This default is never used after a failed parse, because that branch always returns.
        int code = lIlllIlIIIll[0];
        try {
            code = site$22(rawCode);
        } catch (NumberFormatException e) {
            if (site$23(site$24())) {
                site$25(site$26(site$27(this)));
                site$28(site$29(site$30(site$31(this)),
                        site$32(site$33(this),
                        site$34(site$35(site$36(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[0]]), site$37())),
                        lIlllIIIIlII[lIlllIlIIIll[1]]), new MessageEmbed[lIlllIlIIIll[0]]), message -> {
                    // The follow-up on the sent reply is scheduled with a delay of 100 rather than
                    // run at once.
                    site$38(site$39(), () -> site$40(site$41(message)), 100L);
                    "".length();
                });
            }
            // This returns whether or not the inner condition held, so an unparseable code never
            // reaches the Redis lookup.
            return;
        }
        "".length();
        RedisConnection connection = site$42(site$43(site$44()));
        if (!site$45(connection, site$46(site$47(site$48(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[2]]), code)))
                && site$49(site$50())) {
            site$51(site$52(site$53(this)));
            site$54(site$55(site$56(site$57(this)),
                    site$58(site$59(this),
                    site$60(site$61(site$62(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[3]]), site$63())),
                    lIlllIIIIlII[lIlllIlIIIll[4]]), new MessageEmbed[lIlllIlIIIll[0]]), message -> {
                site$64(site$65(), () -> site$66(site$67(message)), 100L);
                "".length();
            });
        }
        // The key for this lookup is built from the same parsed code, appended to a prefix from
        // the string table.
        UUID uniqueId = site$68(site$69(connection,
                site$70(site$71(site$72(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[5]]), code))));
        APIPlayer apiPlayer = site$73(site$74(), uniqueId);
        if (site$75(site$76(apiPlayer, site$77()))) {
            if (site$78(site$79())) {
                site$80(site$81(site$82(site$83(this)),
                        site$84(site$85(this),
                        site$86(site$87(site$88(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[6]]), site$89())),
                        lIlllIIIIlII[lIlllIlIIIll[7]]), new MessageEmbed[lIlllIlIIIll[0]]), infoMessage -> {
                    site$90(site$91(), () -> site$92(site$93(infoMessage)), 100L);
                    "".length();
                });
                site$94(site$95(site$96(this)));
            }
            // This returns even when the inner condition is false, so such a player never reaches
            // the saving steps below.
            return;
        }
        if (!site$97(apiPlayer) && site$98(site$99())) {
            site$100(site$101(apiPlayer, site$102()), lIlllIIIIlII[lIlllIlIIIll[8]], site$103(site$104(this)));
            site$105(site$106(apiPlayer, site$107()), lIlllIIIIlII[lIlllIlIIIll[9]], site$108(site$109()));
            site$110(site$111(apiPlayer, site$112()));
            // Only a player that fails the first check and passes the one below continues to the
            // accept reply and update.
            return;
        }
        if (!site$113(apiPlayer)) {
            return;
        }
        site$114(site$115(apiPlayer, site$116()), lIlllIIIIlII[lIlllIlIIIll[10]], site$117(site$118(this)));
        site$119(site$120(apiPlayer, site$121()), lIlllIIIIlII[lIlllIlIIIll[11]], site$122(site$123()));
        site$124(site$125(apiPlayer, site$126()));
        site$127(site$128(site$129(site$130(this)),
                site$131(site$132(this),
                site$133(site$134(site$135(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[12]]), site$136())),
                site$137(site$138(site$139(site$140(new StringBuilder(), lIlllIIIIlII[lIlllIlIIIll[13]]),
                site$141(apiPlayer)), lIlllIIIIlII[lIlllIlIIIll[14]]))), new MessageEmbed[lIlllIlIIIll[0]]),
                acceptMessage -> {
            site$142(site$143(), () -> site$144(site$145(acceptMessage)), 100L);
            "".length();
        });
        site$146(site$147(site$148(this)));
        // The update is handed off as a task rather than run inline, after the player data has
        // been saved and the reply sent.
        site$149(site$150(),
                () -> site$151(new VerificationUpdateAction(site$152(apiPlayer), site$153(this), lIlllIlIIIll[1] != 0)));
        site$154(apiPlayer,
                site$155(site$156(site$157(site$158(site$159(new StringBuilder(), site$160(apiPlayer)),
                lIlllIIIIlII[lIlllIlIIIll[15]]), site$161(site$162(this))), lIlllIIIIlII[lIlllIlIIIll[16]])));
    }

    // Decrypts a Base64 string with DES, keyed by the first bytes of the MD5 of the key.
    private static String lIIllIllIllII(String obj, String key) {
        try {
            // DES needs 8 key bytes. Arrays.copyOf truncates the 16-byte digest to the given
            // length, or zero-pads it if the length is larger. A length under 8 makes init throw,
            // and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), lIlllIlIIIll[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(lIlllIlIIIll[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures here never propagate, so callers receive null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }
}
