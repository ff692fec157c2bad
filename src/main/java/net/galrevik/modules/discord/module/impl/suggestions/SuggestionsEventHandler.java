/*
 * Handles two Discord events for a configured suggestions channel, sending its library and module
 * calls through method handles linked at run time. On a received message it runs two guards,
 * builds an embed from the author, member name and content, queues an action on the original
 * message, then posts the embed and adds two emotes to it. On an added reaction it runs three
 * guards, fetches the message and, when the emote matches neither of two configured names and the
 * member lacks a permission, queues one more action. The static initializer fills four tables that
 * later linking reads, so their fill order matters.
 */
package net.galrevik.modules.discord.module.impl.suggestions;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Emote;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.MessageReaction;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.requests.RestAction;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.utils.DiscordSettings;
import net.galrevik.serverapi.CloudBasedCore;

import org.bson.Document;

public class SuggestionsEventHandler extends EventHandler {

    /**
     * Assigned once by the constructor. The public getter does not read it directly; it goes
     * through a linked call on this handler.
     */
    public final SuggestionsModule suggestionsModule;

    /**
     * Gets its result from the call site linked in slot 91, invoked with this handler, rather than
     * by returning the field.
     */
    public SuggestionsModule getSuggestionsModule() {
        return getHandlerModuleLast(this);
    }

    /**
     * Field types for getter and setter lookups in bootstrap, chosen by the decimal index in the
     * third part of a strings entry. It holds three entries, filled last in the static
     * initializer.
     */
    private static Class[] lookupClasses;
    /**
     * Sixty-three ints computed in initConstants. Nearly every array index, array length and
     * boolean result in the class comes from this table, so it must be filled before any other
     * table.
     */
    private static int[] constants;
    /**
     * Fifty-two link descriptors read by bootstrap. Each one splits into a class name, a member
     * name, a method descriptor or a field-type index, and a kind marker. It is filled by copying
     * encodedStrings entries into permuted slots.
     */
    private static String[] strings;
    /**
     * Sixty-two texts decoded at class initialization. They supply the separator for descriptor
     * entries, the embed and toString text parts, the settings Document keys, and the sources that
     * initStrings copies into strings.
     */
    private static String[] encodedStrings;

    // Resolves the method or field handle described by an entry of the strings table;
    // the length of the entry's last part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into strings. String.split treats
            // the separator taken from encodedStrings[constants[11]] as a regular expression, so
            // any regex metacharacters in it take effect.
            String[] split = strings[Integer.parseInt(index)].split(encodedStrings[constants[11]]);

            // The first part is a binary class name, loaded through Class.forName. The second part
            // is the method or field name to find in that class.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;

            // constants[5] is the length of a three-space string, so it is 3, and the marker is
            // the fourth part of the entry; only its length is used, never its content.
            int length = split[constants[5]].length();

            // constants[2] is 2. A marker of length 2 selects findVirtual; length 0 or 1 selects
            // findStatic. Both parse the third part as a JVM method descriptor; for example a
            // marker "ab" with descriptor "(Ljava/lang/String;)Z" finds an instance method taking
            // a String and returning boolean.
            if (length <= constants[2]) {
                // This class's loader resolves the descriptor, so descriptors may name JDA, BSON
                // and module classes visible to this class.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                        SuggestionsEventHandler.class.getClassLoader());
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the third part is an index into lookupClasses rather than a
                // descriptor; "1" selects String.class, "2" Permission.class and "0"
                // SuggestionsModule.class.
                Class typeLookup = lookupClasses[Integer.parseInt(split[constants[2]])];
                // A marker of length 3 gives an instance getter. constants[6] is (135+134-147+24)
                // ^ (4+95-48+99) = 146 ^ 150 = 4, giving a static getter, and constants[7] works
                // out to 5, giving an instance setter. Any other length above 2 falls through to a
                // static setter.
                if (length == constants[5]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[7]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes target, so the wrapper that caches it keeps one
            // fixed handle for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, including a bad index, a missing class or a missing member, is printed
            // and null is returned. makeCallSite then finds the null is not a CallSite, throws
            // ClassCastException and wraps it in BootstrapMethodError, which the calling wrapper
            // stores for its slot.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onMessageReactionAdd(MessageReactionAddEvent event) {
        // The first guard passes the CloudBasedCore from slot 2 to the boolean check in slot 0.
        // Each failed guard returns constants[0] != 0, which is false, because constants[0] is
        // 0x2A & ~0x2A = 0.
        if (!isCoreAvailable(getCore())) {
            return constants[0] != 0;
        }
        // The second guard passes the SuggestionsModule from slot 4 to the boolean check in slot
        // 3.
        if (!isModuleEnabled(fetchSuggestionsModule())) {
            return constants[0] != 0;
        }
        // The third guard compares the channel String from this handler's SuggestionsSettings with
        // the String taken from the event's TextChannel, through slot 5. The settings value is
        // passed first here, which is the reverse of the message path.
        if (!isSameChannel(getSettingsChannelId(getSettings(getHandlerModule(this))), getChannelId(getReactionChannel(event)))) {
            return constants[0] != 0;
        }
        // The RestAction comes from the event's MessageChannel and message-id String. It is handed
        // with the lambda to the two-argument call in slot 11, and the lambda's single argument is
        // cast to Message, so whatever that call passes in must be a Message.
        queueAction(sendMessage(getEventChannel(event), getMessageId(event)), message -> {
            // The lambda captures the event and reads the reaction from it again, through slot 15.
            // No result of the earlier guards is carried in.
            MessageReaction reaction = getReaction(event);
            // Reactions other than the two configured emotes are removed unless the member has the permission
            if (!isSameEmote(getEmoteName(getReactionEmote(reaction)),
                    getDocumentString(getSettingsDocument(getModuleSettings(getDiscordModule())), encodedStrings[constants[9]]))
                    && !isSameReactionEmote(getReactionEmoteName(getReactionEmoteCopy(reaction)),
                    getDocumentValue(getSettingsDocumentCopy(getModuleSettingsCopy(getDiscordModuleCopy())), encodedStrings[constants[10]]))) {
                // The member is fetched only when the && condition holds, that is when the emote
                // name equals neither document value. Both values are read again on every
                // reaction.
                Member member = getReactionMember(event);
                // The permission list always has exactly one element, supplied by the no-argument
                // call in slot 31.
                if (!hasPermission(member, new Permission[]{requiredPermission()})) {
                    // The action built in slot 34 takes the fetched message, the emote name of the
                    // event's reaction emote (slots 36 and 35), and the reacting user (slot 37).
                    // It is queued through slot 33 with no callback, so its outcome is not
                    // observed here.
                    queueActionCopy(createReply((Message) message, getEmoteNameOf(getReactionEmoteOf(event)), getReactionUser(event)));
                }
            }
        });
        // Returns constants[1] != 0, which is true, because constants[1] is the length of a
        // one-space string. This happens once the action is handed to slot 11, whatever the lambda
        // decides later.
        return constants[1] != 0;
    }

    /**
     * The only instance state is this module reference; every other field is static and shared by
     * all handler instances.
     */
    public SuggestionsEventHandler(SuggestionsModule suggestionsModule) {
        this.suggestionsModule = suggestionsModule;
    }

    @Override
    public boolean onMessageReceived(MessageReceivedEvent event) {
        // Only two guards run on this path; the CloudBasedCore check used on the reaction path is
        // not made here. Each failure returns false.
        if (!isModuleEnabledCopy(fetchSuggestionsModuleCopy())) {
            return constants[0] != 0;
        }
        // The event's channel String comes first here and the settings String second, which is the
        // opposite order to the reaction path. Both go to a (String, Object) boolean call, slot
        // 47.
        if (!isSameChannelCopy(getMessageChannelId(getEventChannelCopy(event)),
                getSettingsChannelIdCopy(getSettingsCopy(getHandlerModuleOther(this))))) {
            return constants[0] != 0;
        }
        // This message supplies both the content written into the embed and the auditable action
        // that is queued first.
        Message message = getEventMessage(event);
        // The title is encodedStrings[constants[0]] followed by the no-argument String from slot
        // 59. The description is encodedStrings[constants[1]], the member name,
        // encodedStrings[constants[2]] and the message content. The innermost append runs first,
        // so the text reads in that order.
        MessageEmbed embed = buildEmbed(getEventAuthor(event),
                toStringValueCopy(appendStringTwo(appendStringThree(new StringBuilder(), encodedStrings[constants[0]]), getLabel())),
                toStringValueFinal(appendStringFour(appendStringFive(appendStringSix(appendStringSeven(new StringBuilder(), encodedStrings[constants[1]]),
                        getMemberName(getEventMember(event))), encodedStrings[constants[2]]), getMessageContent(message))));
        // The steps are nested. The embed is sent to the event's channel only inside the Consumer
        // given with the auditable action, and the reactions are added only inside the Consumer
        // given with the send. The extra-embed array has length constants[0], which is 0, so
        // exactly one embed is passed.
        queueAuditable(getAuditableAction(message), success -> queueMessageAction(sendEmbed(getEventChannelCopy2(event), embed, new MessageEmbed[constants[0]]), sent -> {
            // The first emote is looked up by name in the Guild from the DiscordModule. The name
            // is the settings Document value under key encodedStrings[constants[7]].
            queueRest(addReaction((Message) sent,
                    getEmoteByName(getModuleGuild(getDiscordModuleFinal()),
                            getDocumentStringCopy(getSettingsDocumentFinal(getModuleSettingsFinal(getDiscordModuleAgain())), encodedStrings[constants[7]]))));
            // The second emote comes from the key encodedStrings[constants[8]]. The two reaction
            // actions are queued one after the other with no callbacks, so this code does not fix
            // the order in which they complete.
            queueRestCopy(addReactionCopy((Message) sent,
                    getEmoteByNameCopy(getModuleGuildCopy(getDiscordModuleMore()),
                            getDocumentStringMore(getSettingsDocumentMore(getModuleSettingsMore(getDiscordModuleLast())), encodedStrings[constants[8]]))));
        }));
        // Returns true as soon as the outer action is queued; failures inside the nested callbacks
        // do not change this result.
        return constants[1] != 0;
    }

    @Override
    public String toString() {
        // The text is encodedStrings[constants[5]], then the module from slot 42 appended as an
        // Object, then encodedStrings[constants[6]]. The builder is finished by slot 38.
        return toStringValue(appendString(appendObject(appendStringCopy(new StringBuilder(), encodedStrings[constants[5]]),
                getHandlerModuleCopy(this)), encodedStrings[constants[6]]));
    }

    // Base64 text XOR-ed with the characters of the key
    private static String decryptXor(String s, String key) {
        // The Base64 bytes are turned back into UTF-8 text before the XOR, so the key is applied
        // per char, not per byte.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex starts at constants[0], which is 0, and grows by one per char, so the key
        // repeats. With a three-char key, the fourth char, at index 3, is XOR-ed with key char 3 %
        // 3 = 0.
        int keyIndex = constants[0];
        final char[] chars = s.toCharArray();
        for (int length = chars.length, i = constants[0]; i < length; ++i) {
            final char c = chars[i];
            // XOR with the same key char undoes itself, so one routine both encodes and decodes.
            // The result char is cast back from int, keeping the low 16 bits.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    // DES with a key taken from the digest of the password
    private static String decryptDes(String s, String password) {
        try {
            // Arrays.copyOf cuts the digest to, or pads it with zeros up to, constants[10] bytes.
            // 0xB6 ^ 0xBE is 8, the key length DES requires.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
            instance.init(constants[2], key);
            // The input is Base64 text of the ciphertext, and the decrypted bytes are read as
            // UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure prints the stack trace and yields null, which is then stored as that
            // encodedStrings entry.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // constants[12] is 0x38 ^ 0x0C = 52 slots. Each assignment copies one encodedStrings entry
        // into a permuted slot, so strings[i] usually holds a different text from
        // encodedStrings[i]. The call-site name picks the slot in bootstrap.
        strings = new String[constants[12]];
        // Every index on both sides comes from constants, so this method only works after
        // initConstants and initEncodedStrings have run.
        strings[constants[13]] = encodedStrings[constants[14]];
        strings[constants[15]] = encodedStrings[constants[16]];
        strings[constants[17]] = encodedStrings[constants[15]];
        strings[constants[18]] = encodedStrings[constants[19]];
        strings[constants[20]] = encodedStrings[constants[21]];
        strings[constants[22]] = encodedStrings[constants[23]];
        strings[constants[6]] = encodedStrings[constants[24]];
        strings[constants[25]] = encodedStrings[constants[26]];
        strings[constants[27]] = encodedStrings[constants[28]];
        strings[constants[29]] = encodedStrings[constants[30]];
        strings[constants[31]] = encodedStrings[constants[25]];
        strings[constants[21]] = encodedStrings[constants[32]];
        strings[constants[33]] = encodedStrings[constants[13]];
        strings[constants[8]] = encodedStrings[constants[34]];
        strings[constants[14]] = encodedStrings[constants[35]];
        strings[constants[11]] = encodedStrings[constants[36]];
        strings[constants[4]] = encodedStrings[constants[31]];
        strings[constants[23]] = encodedStrings[constants[37]];
        strings[constants[38]] = encodedStrings[constants[39]];
        strings[constants[1]] = encodedStrings[constants[40]];
        strings[constants[41]] = encodedStrings[constants[42]];
        strings[constants[43]] = encodedStrings[constants[41]];
        strings[constants[39]] = encodedStrings[constants[44]];
        strings[constants[32]] = encodedStrings[constants[17]];
        strings[constants[45]] = encodedStrings[constants[20]];
        strings[constants[46]] = encodedStrings[constants[47]];
        strings[constants[30]] = encodedStrings[constants[29]];
        strings[constants[24]] = encodedStrings[constants[45]];
        strings[constants[48]] = encodedStrings[constants[49]];
        strings[constants[0]] = encodedStrings[constants[46]];
        strings[constants[19]] = encodedStrings[constants[22]];
        strings[constants[26]] = encodedStrings[constants[48]];
        strings[constants[10]] = encodedStrings[constants[50]];
        strings[constants[35]] = encodedStrings[constants[4]];
        strings[constants[37]] = encodedStrings[constants[51]];
        strings[constants[50]] = encodedStrings[constants[27]];
        strings[constants[34]] = encodedStrings[constants[52]];
        strings[constants[7]] = encodedStrings[constants[43]];
        strings[constants[52]] = encodedStrings[constants[18]];
        strings[constants[47]] = encodedStrings[constants[38]];
        strings[constants[42]] = encodedStrings[constants[53]];
        strings[constants[36]] = encodedStrings[constants[33]];
        strings[constants[44]] = encodedStrings[constants[12]];
        strings[constants[40]] = encodedStrings[constants[54]];
        strings[constants[28]] = encodedStrings[constants[55]];
        strings[constants[51]] = encodedStrings[constants[56]];
        strings[constants[2]] = encodedStrings[constants[57]];
        strings[constants[9]] = encodedStrings[constants[58]];
        strings[constants[16]] = encodedStrings[constants[59]];
        strings[constants[5]] = encodedStrings[constants[3]];
        strings[constants[53]] = encodedStrings[constants[60]];
        strings[constants[49]] = encodedStrings[constants[61]];
    }

    private static String decryptDesRaw(String data, String password) {
        try {
            // Unlike decryptDes, the whole digest becomes the key with no copyOf to a fixed
            // length, so the key size is the digest's output size.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // constants[2], which is 2, again selects decrypt mode.
            instance.init(constants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On failure it prints the stack trace and returns null, the same as decryptDes.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Sixty-three slots; the last one, index 62, holds the length of encodedStrings.
        constants = new int[63];
        // Both XOR pairs give 0x2A, and x & ~x is 0 for any x. This 0 is the value behind every
        // false result and every first array index.
        SuggestionsEventHandler.constants[0] = (0x77 ^ 0x5D) & ~(0x56 ^ 0x7C);
        // A one-space string has length 1. This 1 is the value behind every true result and every
        // single-element array length.
        SuggestionsEventHandler.constants[1] = " ".length();
        SuggestionsEventHandler.constants[2] = "  ".length();
        // 0x48 ^ 0x73 is 0x3B, that is 59, the multiplier used in hashCode.
        SuggestionsEventHandler.constants[3] = 0x48 ^ 0x73;
        // 0xA5 ^ 0x8E is 0x2B, that is 43, the hash used when the module is null.
        SuggestionsEventHandler.constants[4] = 0xA5 ^ 0x8E;
        // Three spaces give 3. This is both the length of lookupClasses and the index of the
        // marker part in bootstrap.
        SuggestionsEventHandler.constants[5] = "   ".length();
        // + binds tighter than ^, so each side is summed first: 146 ^ 150 = 4. The other mixed
        // lines follow the same rule.
        SuggestionsEventHandler.constants[6] = 135 + 134 - 147 + 24 ^ 4 + 95 - 48 + 99;
        SuggestionsEventHandler.constants[7] = 0xBA ^ 0x9F ^ (0xE6 ^ 0xC6);
        SuggestionsEventHandler.constants[8] = 0x6C ^ 0x6A;
        SuggestionsEventHandler.constants[9] = 2 ^ 5;
        // 0xB6 ^ 0xBE is 8, the number of digest bytes kept for a DES key.
        SuggestionsEventHandler.constants[10] = 0xB6 ^ 0xBE;
        // 0x81 ^ 0x88 is 9, the encodedStrings index of the separator that bootstrap splits on.
        SuggestionsEventHandler.constants[11] = 0x81 ^ 0x88;
        // 0x38 ^ 0x0C is 0x34, that is 52, the length of strings.
        SuggestionsEventHandler.constants[12] = 0x38 ^ 0xC;
        SuggestionsEventHandler.constants[13] = 0xE7 ^ 0xBB ^ (0xC1 ^ 0x8B);
        SuggestionsEventHandler.constants[14] = 0x80 ^ 0x8A;
        SuggestionsEventHandler.constants[15] = 129 + 57 - 181 + 126 ^ 118 + 7 - 58 + 76;
        SuggestionsEventHandler.constants[16] = 36 + 167 - 125 + 106 ^ 81 + 164 - 174 + 108;
        SuggestionsEventHandler.constants[17] = 0x1F ^ 0x3E;
        SuggestionsEventHandler.constants[18] = 0x2E ^ 0x10 ^ (0x47 ^ 0x49);
        SuggestionsEventHandler.constants[19] = 0x59 ^ 0x6C ^ (0x4D ^ 0x75);
        SuggestionsEventHandler.constants[20] = 0x84 ^ 0xA6;
        SuggestionsEventHandler.constants[21] = 0xB9 ^ 0xB7;
        SuggestionsEventHandler.constants[22] = 0x6A ^ 0x19 ^ (0xDC ^ 0x87);
        SuggestionsEventHandler.constants[23] = 0x61 ^ 0x6E;
        SuggestionsEventHandler.constants[24] = 0x91 ^ 0x81;
        SuggestionsEventHandler.constants[25] = 0xD ^ 0x19;
        SuggestionsEventHandler.constants[26] = 0x92 ^ 0xBC ^ (0x1D ^ 0x22);
        SuggestionsEventHandler.constants[27] = 40 + 181 - 90 + 101 ^ 186 + 35 - 180 + 156;
        SuggestionsEventHandler.constants[28] = 0x10 ^ 0x31 ^ (0x17 ^ 0x24);
        SuggestionsEventHandler.constants[29] = 0x97 ^ 0xAB ^ (0xD ^ 0x15);
        SuggestionsEventHandler.constants[30] = 0x73 ^ 0x60;
        SuggestionsEventHandler.constants[31] = 0xF ^ 0x15;
        SuggestionsEventHandler.constants[32] = 0xD2 ^ 0xC7;
        SuggestionsEventHandler.constants[33] = 0xD4 ^ 0x8D ^ (0x1D ^ 0x77);
        SuggestionsEventHandler.constants[34] = 0xB4 ^ 0xA3;
        SuggestionsEventHandler.constants[35] = 0xBF ^ 0xA7;
        SuggestionsEventHandler.constants[36] = 0x21 ^ 0x29 ^ (0xD6 ^ 0xC7);
        SuggestionsEventHandler.constants[37] = 0x5C ^ 0x47;
        SuggestionsEventHandler.constants[38] = 0x72 ^ 0x43;
        SuggestionsEventHandler.constants[39] = 0x7F ^ 0x63;
        SuggestionsEventHandler.constants[40] = 0x87 ^ 0x9A;
        SuggestionsEventHandler.constants[41] = 0x6E ^ 0x19 ^ (0xA ^ 0x62);
        SuggestionsEventHandler.constants[42] = 125 + 181 - 244 + 161 ^ 5 + 145 - 23 + 66;
        SuggestionsEventHandler.constants[43] = 0xB2 ^ 0xB4 ^ (0xA3 ^ 0x8A);
        SuggestionsEventHandler.constants[44] = 0x4E ^ 0x6E;
        SuggestionsEventHandler.constants[45] = 0xA5 ^ 0x97 ^ (0x9F ^ 0x88);
        SuggestionsEventHandler.constants[46] = 0x23 ^ 0x4;
        SuggestionsEventHandler.constants[47] = 0x36 ^ 0x55 ^ (0x4B ^ 0xB);
        SuggestionsEventHandler.constants[48] = " ".length() ^ (0x9C ^ 0xB4);
        SuggestionsEventHandler.constants[49] = 0x45 ^ 0x48 ^ (0x76 ^ 0x5D);
        SuggestionsEventHandler.constants[50] = 55 + 161 - 147 + 165 ^ 35 + 68 - -21 + 68;
        SuggestionsEventHandler.constants[51] = 188 + 160 - 145 + 30 ^ 117 + 104 - 103 + 79;
        SuggestionsEventHandler.constants[52] = 0x50 ^ 0x24 ^ (0x4B ^ 0x11);
        SuggestionsEventHandler.constants[53] = 0x96 ^ 0xA4;
        SuggestionsEventHandler.constants[54] = 0xC7 ^ 0xB4 ^ (0xE0 ^ 0xA6);
        SuggestionsEventHandler.constants[55] = 0xC4 ^ 0x89 ^ (0xC7 ^ 0xBC);
        SuggestionsEventHandler.constants[56] = 0x49 ^ 0x7E;
        SuggestionsEventHandler.constants[57] = 44 + 208 - 200 + 199 ^ 4 + 184 - 173 + 180;
        SuggestionsEventHandler.constants[58] = 0xCF ^ 0xB2 ^ (0x2E ^ 0x6A);
        SuggestionsEventHandler.constants[59] = 0x8C ^ 0xB6;
        SuggestionsEventHandler.constants[60] = 0x5F ^ 0x63;
        SuggestionsEventHandler.constants[61] = 8 + 0 - -106 + 25 ^ 9 + 9 - 11 + 175;
        // 0x84 ^ 0xBA is 0x3E, that is 62, the length of encodedStrings.
        SuggestionsEventHandler.constants[62] = 0x84 ^ 0xBA;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is always equal, returning constants[1] != 0, which is true.
        if (o == this) {
            return constants[1] != 0;
        }
        // instanceof is false for null, so a null argument returns false here.
        if (!(o instanceof SuggestionsEventHandler)) {
            return constants[0] != 0;
        }
        final SuggestionsEventHandler other = (SuggestionsEventHandler) o;
        // The check in slot 92 takes the other handler first and this one second. Any false result
        // ends equals with false before the modules are compared.
        if (!isEqualHandler(other, this)) {
            return constants[0] != 0;
        }
        final Object thisModule = getHandlerModuleThird(this);
        final Object otherModule = getHandlerModuleFourth(other);
        // Two null modules count as equal and exactly one null counts as unequal. When neither is
        // null, the (Object, Object) boolean call in slot 95 decides.
        if (thisModule == null) {
            if (otherModule != null) {
                return constants[0] != 0;
            }
        } else if (!isSameValue(thisModule, otherModule)) {
            return constants[0] != 0;
        }
        return SuggestionsEventHandler.constants[1] != 0;
    }

    /**
     * Plain type test, true for this class and any subclass.
     */
    public boolean canEqual(Object other) {
        return other instanceof SuggestionsEventHandler;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in one module hash with multiplier 59. A null module gives 1 * 59
        // + 43 = 102.
        final int PRIME = constants[3];
        int result = constants[1];
        final Object handlerModuleForHash = getHandlerModuleForHash(this);
        int moduleHash;
        if (handlerModuleForHash == null) {
            moduleHash = constants[4];
        } else {
            moduleHash = hashCodeOf(handlerModuleForHash);
        }
        // There is only one round because the module is the only value folded in. Large module
        // hashes wrap silently under int overflow.
        result = result * PRIME + moduleHash;
        return result;
    }

    private static void initLookupClasses() {
        // Three slots set out of index order, 0 then 2 then 1; all three are filled before any
        // call site can link.
        lookupClasses = new Class[constants[5]];
        SuggestionsEventHandler.lookupClasses[constants[0]] = SuggestionsModule.class;
        SuggestionsEventHandler.lookupClasses[constants[2]] = Permission.class;
        SuggestionsEventHandler.lookupClasses[constants[1]] = String.class;
    }

    static {
        // This order is required. constants indexes everything, encodedStrings must exist before
        // initStrings copies from it, and bootstrap reads strings and lookupClasses once linking
        // starts.
        initConstants();
        initEncodedStrings();
        initStrings();
        initLookupClasses();
    }

    // Links each call site once and keeps the result, or the linkage error, per slot
    private static final class Linkage {
        /**
         * Ninety-six slots, one per index used by the wrappers. Slot 1 caches the bootstrap handle
         * and every other slot caches one call site. An empty slot means that index has not been
         * linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(96);
        /**
         * Holds the linked CallSite, or for slot 1 the bootstrap MethodHandle. It is null when
         * error is set.
         */
        final Object value;
        /**
         * Set when linking failed; get rethrows it on every call.
         */
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * compareAndSet only stores into an empty slot. When two threads link the same index at
         * once, the first record wins and both return it, so all callers share one call site or
         * one error.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * A stored error is thrown again on each call, so a failed link is never retried during
         * the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The args are the Lookup, the call-site name and the requested MethodType, passed to the
         * bootstrap handle in that order.
         */
        static Object makeCallSite(MethodHandle boot, Object... args) {
            try {
                Object res = boot.invokeWithArguments(args);
                if (!(res instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite cs = (CallSite) res;
                // invokeExact in the wrappers needs a target of exactly the requested type.
                // Checking against args[2] here makes a mismatch surface as a link error, which is
                // then stored, instead of failing on every call.
                if (!cs.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return res;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object makeConstant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 ||
                        boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as it is. Otherwise the checks run
         * in order and a later match replaces an earlier one; for example, a NoSuchMethodException
         * becomes a NoSuchMethodError with that exception as its cause.
         */
        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                le = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's own cause when it has one, otherwise the
            // exception itself, so the reflective detail stays reachable.
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }

        /**
         * T is inferred as an unchecked type at each call, so checked throwables from invokeExact
         * escape without being declared or wrapped. The RuntimeException return type lets callers
         * write throw, so the compiler sees the catch branch end.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
            throw (T) ex;
        }
    }

    /**
     * Pattern shared by every wrapper below. Read the slot; if it is empty, link through the
     * bootstrap handle and makeCallSite and keep the result; if linking fails, keep the
     * LinkageError instead. Then invoke the cached target. This one uses slot 33 with type
     * (RestAction)void, and it queues the extra action on the reaction path.
     */
    private static void queueActionCopy(RestAction action) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueRestType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(33, null, err);
            }
        }
        // invokeExact needs the static argument and return types at the call to match the site's
        // type exactly; a void call with one RestAction matches queueRestType. Anything the target
        // throws is rethrown unchanged.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Fills all 62 entries, each with one of the three decoders. An entry whose decoder fails
     * holds null, which surfaces later only when that entry is read.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[constants[62]];
        encodedStrings[constants[0]] = decryptDes(
                "",
                "");
        encodedStrings[constants[1]] = decryptXor(
                "",
                "");
        encodedStrings[constants[2]] = decryptDes(
                "",
                "");
        encodedStrings[constants[5]] = decryptXor(
                "",
                "");
        encodedStrings[constants[6]] = decryptXor(
                "",
                "");
        encodedStrings[constants[7]] = decryptXor(
                "",
                "");
        encodedStrings[constants[8]] = decryptDes(
                "",
                "");
        encodedStrings[constants[9]] = decryptDes(
                "",
                "");
        encodedStrings[constants[10]] = decryptDes(
                "",
                "");
        encodedStrings[constants[11]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[14]] = decryptXor(
                "",
                "");
        encodedStrings[constants[16]] = decryptXor(
                "",
                "");
        encodedStrings[constants[15]] = decryptDes(
                "",
                "");
        encodedStrings[constants[19]] = decryptDes(
                "",
                "");
        encodedStrings[constants[21]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[23]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[24]] = decryptDes(
                "",
                "");
        encodedStrings[constants[26]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[28]] = decryptXor(
                "",
                "");
        encodedStrings[constants[30]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[25]] = decryptDes(
                "",
                "");
        encodedStrings[constants[32]] = decryptXor(
                "",
                "");
        encodedStrings[constants[13]] = decryptXor(
                "",
                "");
        encodedStrings[constants[34]] = decryptDes(
                "",
                "");
        encodedStrings[constants[35]] = decryptDes(
                "",
                "");
        encodedStrings[constants[36]] = decryptXor(
                "",
                "");
        encodedStrings[constants[31]] = decryptDes(
                "",
                "");
        encodedStrings[constants[37]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[39]] = decryptDes(
                "",
                "");
        encodedStrings[constants[40]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[42]] = decryptXor(
                "",
                "");
        encodedStrings[constants[41]] = decryptDes(
                "",
                "");
        encodedStrings[constants[44]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[17]] = decryptXor(
                "",
                "");
        encodedStrings[constants[20]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[47]] = decryptDes(
                "",
                "");
        encodedStrings[constants[29]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[45]] = decryptXor(
                "",
                "");
        encodedStrings[constants[49]] = decryptDes(
                "",
                "");
        encodedStrings[constants[46]] = decryptDes(
                "",
                "");
        encodedStrings[constants[22]] = decryptXor(
                "",
                "");
        encodedStrings[constants[48]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[50]] = decryptDes(
                "",
                "");
        encodedStrings[constants[4]] = decryptDes(
                "",
                "");
        encodedStrings[constants[51]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[27]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[52]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[43]] = decryptDes(
                "",
                "");
        encodedStrings[constants[18]] = decryptDes(
                "",
                "");
        encodedStrings[constants[38]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[53]] = decryptDes(
                "",
                "");
        encodedStrings[constants[33]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[12]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[54]] = decryptDes(
                "",
                "");
        encodedStrings[constants[55]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[56]] = decryptXor(
                "",
                "");
        encodedStrings[constants[57]] = decryptXor(
                "",
                "");
        encodedStrings[constants[58]] = decryptXor(
                "",
                "");
        encodedStrings[constants[59]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[3]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[60]] = decryptDesRaw(
                "",
                "");
        encodedStrings[constants[61]] = decryptDes(
                "",
                "");
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the bootstrap signature. A
     * reflective failure is turned into a LinkageError by toLinkageError, stored, and thrown by
     * get on this call and every later one.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage holder = Linkage.cells.get(1);
        if (holder == null) {
            try {
                holder = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SuggestionsEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException rex) {
                holder = Linkage.keep(1, null, Linkage.toLinkageError(rex));
            } catch (LinkageError err) {
                holder = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) holder.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters exactly: a Lookup, a String name and a MethodType,
        // returning a CallSite.
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class,
                params);
    }

    /**
     * Slot 0, type (CloudBasedCore)boolean. Its result is the first guard on the reaction path.
     */
    private static boolean isCoreAvailable(CloudBasedCore core) {
        Linkage trap = Linkage.cells.get(0);
        if (trap == null) {
            try {
                trap = Linkage.keep(0,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isCoreAvailableType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(0, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType isCoreAvailableType() {
        Class<?>[] params = new Class<?>[]{CloudBasedCore.class};
        return MethodType.methodType(boolean.class,
                params);
    }

    /**
     * Slot 2, with no arguments, returns the CloudBasedCore passed to slot 0.
     */
    private static CloudBasedCore getCore() {
        Linkage trap = Linkage.cells.get(2);
        if (trap == null) {
            try {
                trap = Linkage.keep(2,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(2, null, err);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] params = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class,
                params);
    }

    /**
     * Slot 3, type (SuggestionsModule)boolean, is the module guard on the reaction path. Slot 45
     * shares this type but links separately.
     */
    private static boolean isModuleEnabled(SuggestionsModule module) {
        Linkage trap = Linkage.cells.get(3);
        if (trap == null) {
            try {
                trap = Linkage.keep(3,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isModuleEnabledType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(3, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType isModuleEnabledType() {
        Class<?>[] params = new Class<?>[]{SuggestionsModule.class};
        return MethodType.methodType(boolean.class,
                params);
    }

    /**
     * Slot 4, with no arguments, returns the SuggestionsModule checked by slot 3. Slot 46 shares
     * its type.
     */
    private static SuggestionsModule fetchSuggestionsModule() {
        Linkage trap = Linkage.cells.get(4);
        if (trap == null) {
            try {
                trap = Linkage.keep(4,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", fetchSuggestionsModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(4, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType fetchSuggestionsModuleType() {
        // An array of constants[0] elements, that is 0, gives a no-argument type, the same as an
        // empty literal.
        final Class<?>[] parameterTypes = new Class<?>[constants[0]];
        return MethodType.methodType(SuggestionsModule.class, parameterTypes);
    }

    /**
     * Slot 5, type (String, Object)boolean, is the channel guard on the reaction path. Slots 16,
     * 23 and 47 share this type, but each links on its own.
     */
    private static boolean isSameChannel(String value, Object other) {
        Linkage trap = Linkage.cells.get(5);
        if (trap == null) {
            try {
                trap = Linkage.keep(5,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(5, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(value, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType equalsValueType() {
        Class<?>[] params = new Class<?>[]{String.class, Object.class};
        return MethodType.methodType(boolean.class,
                params);
    }

    /**
     * Slot 6 maps SuggestionsSettings to the String used in the reaction path's channel
     * comparison; slot 50 serves the message path.
     */
    private static String getSettingsChannelId(SuggestionsSettings settings) {
        Linkage trap = Linkage.cells.get(6);
        if (trap == null) {
            try {
                trap = Linkage.keep(6,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsChannelIdType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getSettingsChannelIdType() {
        Class<?>[] params = new Class<?>[]{SuggestionsSettings.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 7 maps the handler's SuggestionsModule to SuggestionsSettings; slot 51 is its twin on
     * the message path.
     */
    private static SuggestionsSettings getSettings(SuggestionsModule module) {
        Linkage trap = Linkage.cells.get(7);
        if (trap == null) {
            try {
                trap = Linkage.keep(7,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(7, null, err);
            }
        }
        try {
            return (SuggestionsSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getSettingsType() {
        Class<?>[] params = new Class<?>[]{SuggestionsModule.class};
        return MethodType.methodType(SuggestionsSettings.class,
                params);
    }

    /**
     * Slot 8 maps a handler to a SuggestionsModule. Seven slots share this type: 8, 42, 43, 52,
     * 91, 93 and 94.
     */
    private static SuggestionsModule getHandlerModule(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(8);
        if (trap == null) {
            try {
                trap = Linkage.keep(8,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(8, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getHandlerModuleType() {
        Class<?>[] params = new Class<?>[]{SuggestionsEventHandler.class};
        return MethodType.methodType(SuggestionsModule.class,
                params);
    }

    /**
     * Slot 9 maps the reaction event's TextChannel to a String. Slot 48 does the same for a
     * MessageChannel on the message path.
     */
    private static String getChannelId(TextChannel channel) {
        Linkage trap = Linkage.cells.get(9);
        if (trap == null) {
            try {
                trap = Linkage.keep(9,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getChannelIdType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(channel);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getChannelIdType() {
        // A one-element array, with length constants[1] and index constants[0], holding
        // TextChannel as the only parameter.
        final Class<?>[] parameterTypes = new Class<?>[constants[1]];
        parameterTypes[constants[0]] = TextChannel.class;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Slot 10 maps the reaction event to the TextChannel whose String feeds the channel guard.
     */
    private static TextChannel getReactionChannel(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(10);
        if (trap == null) {
            try {
                trap = Linkage.keep(10,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionChannelType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(10, null, err);
            }
        }
        try {
            return (TextChannel) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionChannelType() {
        final Class<?>[] parameterTypes = new Class<?>[constants[1]];
        parameterTypes[constants[0]] = MessageReactionAddEvent.class;
        return MethodType.methodType(TextChannel.class, parameterTypes);
    }

    /**
     * Slot 11, type (RestAction, Consumer)void, receives the fetch action and the lambda on the
     * reaction path. Raw types are used because a MethodType holds erased classes.
     */
    private static void queueAction(RestAction action, Consumer callback) {
        Linkage trap = Linkage.cells.get(11);
        if (trap == null) {
            try {
                trap = Linkage.keep(11,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueActionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(11, null, err);
            }
        }
        try {
            ((CallSite) trap.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType queueActionType() {
        Class<?>[] params = new Class<?>[]{RestAction.class, Consumer.class};
        return MethodType.methodType(Void.TYPE,
                params);
    }

    /**
     * Slot 12 turns a MessageChannel and a message-id String into the RestAction handed to slot
     * 11.
     */
    private static RestAction sendMessage(MessageChannel channel, String messageId) {
        Linkage trap = Linkage.cells.get(12);
        if (trap == null) {
            try {
                trap = Linkage.keep(12,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(12, null, err);
            }
        }
        try {
            return (RestAction) ((CallSite) trap.get()).getTarget().invokeExact(channel, messageId);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] params = new Class<?>[]{MessageChannel.class, String.class};
        return MethodType.methodType(RestAction.class,
                params);
    }

    /**
     * Slot 13 gives the reaction event's MessageChannel. It is a separate slot from slot 10 and
     * returns a different type.
     */
    private static MessageChannel getEventChannel(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(13);
        if (trap == null) {
            try {
                trap = Linkage.keep(13,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionEventChannelType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(13, null, err);
            }
        }
        try {
            return (MessageChannel) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionEventChannelType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageChannel.class,
                params);
    }

    /**
     * Slot 14 gives the String paired with the channel in slot 12.
     */
    private static String getMessageId(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(14);
        if (trap == null) {
            try {
                trap = Linkage.keep(14,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionMessageIdType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(14, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionMessageIdType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 15 gives the MessageReaction read inside the lambda. The same reaction feeds both emote
     * lookups, in slots 18 and 25.
     */
    private static MessageReaction getReaction(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(15);
        if (trap == null) {
            try {
                trap = Linkage.keep(15,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionOfType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(15, null, err);
            }
        }
        try {
            return (MessageReaction) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionOfType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageReaction.class,
                params);
    }

    /**
     * Slot 16 is the first emote test, comparing the reaction emote's name with the document value
     * under key encodedStrings[constants[9]].
     */
    private static boolean isSameEmote(String value, Object other) {
        Linkage trap = Linkage.cells.get(16);
        if (trap == null) {
            try {
                trap = Linkage.keep(16,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(16, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(value, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 17 maps a ReactionEmote to its String name. Slots 24 and 35 share this type.
     */
    private static String getEmoteName(MessageReaction.ReactionEmote emote) {
        Linkage trap = Linkage.cells.get(17);
        if (trap == null) {
            try {
                trap = Linkage.keep(17,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(17, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(emote);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEmoteNameType() {
        Class<?>[] params = new Class<?>[]{MessageReaction.ReactionEmote.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 18 maps a MessageReaction to its ReactionEmote for the first test; slot 25 does the
     * same for the second test.
     */
    private static MessageReaction.ReactionEmote getReactionEmote(MessageReaction reaction) {
        Linkage trap = Linkage.cells.get(18);
        if (trap == null) {
            try {
                trap = Linkage.keep(18,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionEmoteType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(18, null, err);
            }
        }
        try {
            return (MessageReaction.ReactionEmote) ((CallSite) trap.get()).getTarget().invokeExact(reaction);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionEmoteType() {
        Class<?>[] params = new Class<?>[]{MessageReaction.class};
        return MethodType.methodType(MessageReaction.ReactionEmote.class,
                params);
    }

    /**
     * Slot 19, type (Document, Object)String, reads a settings value by key. Slots 26, 78 and 87
     * share this type for the other keys.
     */
    private static String getDocumentString(Document document, Object key) {
        Linkage trap = Linkage.cells.get(19);
        if (trap == null) {
            try {
                trap = Linkage.keep(19,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(19, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getDocumentStringType() {
        Class<?>[] params = new Class<?>[]{Document.class, Object.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 20 maps DiscordSettings to the BSON Document read by slot 19. Slots 27, 79 and 88 share
     * this type.
     */
    private static Document getSettingsDocument(DiscordSettings settings) {
        Linkage trap = Linkage.cells.get(20);
        if (trap == null) {
            try {
                trap = Linkage.keep(20,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsDocumentType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(20, null, err);
            }
        }
        try {
            return (Document) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getSettingsDocumentType() {
        Class<?>[] params = new Class<?>[]{DiscordSettings.class};
        return MethodType.methodType(Document.class,
                params);
    }

    /**
     * Slot 21 maps a DiscordModule to its DiscordSettings. Slots 28, 80 and 89 share this type.
     */
    private static DiscordSettings getModuleSettings(DiscordModule module) {
        Linkage trap = Linkage.cells.get(21);
        if (trap == null) {
            try {
                trap = Linkage.keep(21,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(21, null, err);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getModuleSettingsType() {
        Class<?>[] params = new Class<?>[]{DiscordModule.class};
        return MethodType.methodType(DiscordSettings.class,
                params);
    }

    /**
     * Slot 22, with no arguments, returns a DiscordModule. Six slots share this type (22, 29, 77,
     * 81, 86 and 90), and each lookup of settings calls its own.
     */
    private static DiscordModule getDiscordModule() {
        Linkage trap = Linkage.cells.get(22);
        if (trap == null) {
            try {
                trap = Linkage.keep(22,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(22, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getDiscordModuleType() {
        Class<?>[] params = new Class<?>[]{};
        return MethodType.methodType(DiscordModule.class,
                params);
    }

    /**
     * Slot 23 is the second emote test. Because of &&, it runs only when slot 16 returned true.
     */
    private static boolean isSameReactionEmote(String value, Object other) {
        Linkage trap = Linkage.cells.get(23);
        if (trap == null) {
            try {
                trap = Linkage.keep(23,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(23, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(value, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 24 gives the emote name compared in the second test; it is linked apart from slot 17.
     */
    private static String getReactionEmoteName(MessageReaction.ReactionEmote emote) {
        Linkage trap = Linkage.cells.get(24);
        if (trap == null) {
            try {
                trap = Linkage.keep(24,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(24, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(emote);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 25 gives the reaction emote for the second test, read again from the same
     * MessageReaction.
     */
    private static MessageReaction.ReactionEmote getReactionEmoteCopy(MessageReaction reaction) {
        Linkage trap = Linkage.cells.get(25);
        if (trap == null) {
            try {
                trap = Linkage.keep(25,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionEmoteType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(25, null, err);
            }
        }
        try {
            return (MessageReaction.ReactionEmote) ((CallSite) trap.get()).getTarget().invokeExact(reaction);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 26 reads the document value under key encodedStrings[constants[10]] for the second
     * test.
     */
    private static String getDocumentValue(Document document, Object key) {
        Linkage trap = Linkage.cells.get(26);
        if (trap == null) {
            try {
                trap = Linkage.keep(26,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(26, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 27 gives the Document for the second test. It is fetched again, not reused from slot
     * 20.
     */
    private static Document getSettingsDocumentCopy(DiscordSettings settings) {
        Linkage trap = Linkage.cells.get(27);
        if (trap == null) {
            try {
                trap = Linkage.keep(27,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsDocumentType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(27, null, err);
            }
        }
        try {
            return (Document) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 28 gives the DiscordSettings holding the second test's Document.
     */
    private static DiscordSettings getModuleSettingsCopy(DiscordModule module) {
        Linkage trap = Linkage.cells.get(28);
        if (trap == null) {
            try {
                trap = Linkage.keep(28,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(28, null, err);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 29 gives the DiscordModule at the start of the second test's lookup chain.
     */
    private static DiscordModule getDiscordModuleCopy() {
        Linkage trap = Linkage.cells.get(29);
        if (trap == null) {
            try {
                trap = Linkage.keep(29,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(29, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 30 gives the Member tested in slot 32. It is fetched only after both emote tests have
     * returned true.
     */
    private static Member getReactionMember(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(30);
        if (trap == null) {
            try {
                trap = Linkage.keep(30,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionMemberType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(30, null, err);
            }
        }
        try {
            return (Member) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionMemberType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(Member.class,
                params);
    }

    /**
     * Slot 31, with no arguments, returns the single Permission checked on the reaction path.
     */
    private static Permission requiredPermission() {
        Linkage trap = Linkage.cells.get(31);
        if (trap == null) {
            try {
                trap = Linkage.keep(31,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", requiredPermissionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(31, null, err);
            }
        }
        try {
            return (Permission) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType requiredPermissionType() {
        Class<?>[] params = new Class<?>[]{};
        return MethodType.methodType(Permission.class,
                params);
    }

    /**
     * Slot 32, type (Member, Permission[])boolean. The extra action is queued only when this
     * returns false.
     */
    private static boolean hasPermission(Member member, Permission[] permissions) {
        Linkage trap = Linkage.cells.get(32);
        if (trap == null) {
            try {
                trap = Linkage.keep(32,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", hasPermissionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(32, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(member, permissions);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType hasPermissionType() {
        // A two-element array, of length constants[2], with Member at index 0 and Permission[] at
        // index 1.
        final Class<?>[] parameterTypes = new Class<?>[constants[2]];
        parameterTypes[constants[0]] = Member.class;
        parameterTypes[constants[1]] = Permission[].class;
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }

    /**
     * Slot 34 builds the extra action from the fetched Message, an emote name and the reacting
     * User; slot 33 queues it.
     */
    private static RestAction createReply(Message message, String emoji, User user) {
        Linkage trap = Linkage.cells.get(34);
        if (trap == null) {
            try {
                trap = Linkage.keep(34,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", createReplyType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(34, null, err);
            }
        }
        try {
            return (RestAction) ((CallSite) trap.get()).getTarget().invokeExact(message, emoji, user);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType createReplyType() {
        Class<?>[] params = new Class<?>[]{Message.class, String.class, User.class};
        return MethodType.methodType(RestAction.class,
                params);
    }

    /**
     * Slot 35 gives the emote name passed to slot 34, taken from the emote from slot 36.
     */
    private static String getEmoteNameOf(MessageReaction.ReactionEmote emote) {
        Linkage trap = Linkage.cells.get(35);
        if (trap == null) {
            try {
                trap = Linkage.keep(35,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(35, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(emote);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 36 reads the ReactionEmote straight from the event, unlike slots 18 and 25, which go
     * through the MessageReaction.
     */
    private static MessageReaction.ReactionEmote getReactionEmoteOf(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(36);
        if (trap == null) {
            try {
                trap = Linkage.keep(36,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionEmoteOfType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(36, null, err);
            }
        }
        try {
            return (MessageReaction.ReactionEmote) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionEmoteOfType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageReaction.ReactionEmote.class,
                params);
    }

    /**
     * Slot 37 gives the User passed as the last argument to slot 34.
     */
    private static User getReactionUser(MessageReactionAddEvent event) {
        Linkage trap = Linkage.cells.get(37);
        if (trap == null) {
            try {
                trap = Linkage.keep(37,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getReactionUserType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(37, null, err);
            }
        }
        try {
            return (User) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getReactionUserType() {
        Class<?>[] params = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(User.class,
                params);
    }

    /**
     * Slot 38, type (StringBuilder)String, finishes toString. Slots 56 and 60 share this type for
     * the embed texts.
     */
    private static String toStringValue(StringBuilder builder) {
        Linkage trap = Linkage.cells.get(38);
        if (trap == null) {
            try {
                trap = Linkage.keep(38,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(38, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType toStringValueType() {
        Class<?>[] params = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 39 appends the closing text in toString. Eight slots share this (StringBuilder,
     * String)StringBuilder type: 39, 41, 57, 58 and 61 to 64.
     */
    private static StringBuilder appendString(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(39);
        if (trap == null) {
            try {
                trap = Linkage.keep(39,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(39, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType appendStringType() {
        Class<?>[] params = new Class<?>[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class,
                params);
    }

    /**
     * Slot 40 takes an Object, not a String, so the module is appended under the Object signature.
     */
    private static StringBuilder appendObject(StringBuilder builder, Object value) {
        Linkage trap = Linkage.cells.get(40);
        if (trap == null) {
            try {
                trap = Linkage.keep(40,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(40, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType appendObjectType() {
        // A two-element array with StringBuilder at index 0 and Object at index 1.
        final Class<?>[] parameterTypes = new Class<?>[constants[2]];
        parameterTypes[constants[0]] = StringBuilder.class;
        parameterTypes[constants[1]] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Slot 41 appends the opening text of toString; it runs first because it is the innermost
     * call.
     */
    private static StringBuilder appendStringCopy(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(41);
        if (trap == null) {
            try {
                trap = Linkage.keep(41,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(41, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 42 gives the module appended in toString.
     */
    private static SuggestionsModule getHandlerModuleCopy(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(42);
        if (trap == null) {
            try {
                trap = Linkage.keep(42,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(42, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 43 gives the module folded into hashCode. When it returns null, hashCode uses 43
     * instead of calling slot 44.
     */
    private static SuggestionsModule getHandlerModuleForHash(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(43);
        if (trap == null) {
            try {
                trap = Linkage.keep(43,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(43, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 44, type (Object)int, hashes a non-null module.
     */
    private static int hashCodeOf(Object value) {
        Linkage trap = Linkage.cells.get(44);
        if (trap == null) {
            try {
                trap = Linkage.keep(44,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", hashCodeOfType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(44, null, err);
            }
        }
        try {
            return (int) ((CallSite) trap.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType hashCodeOfType() {
        Class<?>[] params = new Class<?>[]{Object.class};
        return MethodType.methodType(Integer.TYPE,
                params);
    }

    /**
     * Slot 45 is the module guard on the message path, linked separately from slot 3.
     */
    private static boolean isModuleEnabledCopy(SuggestionsModule module) {
        Linkage trap = Linkage.cells.get(45);
        if (trap == null) {
            try {
                trap = Linkage.keep(45,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isModuleEnabledType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(45, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 46, with no arguments, returns the module checked by slot 45.
     */
    private static SuggestionsModule fetchSuggestionsModuleCopy() {
        Linkage trap = Linkage.cells.get(46);
        if (trap == null) {
            try {
                trap = Linkage.keep(46,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", fetchSuggestionsModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(46, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 47 compares the channel Strings on the message path, with the event's String as the
     * first argument.
     */
    private static boolean isSameChannelCopy(String value, Object other) {
        Linkage trap = Linkage.cells.get(47);
        if (trap == null) {
            try {
                trap = Linkage.keep(47,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(47, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(value, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 48 maps a MessageChannel to a String, where the reaction path's slot 9 takes a
     * TextChannel.
     */
    private static String getMessageChannelId(MessageChannel channel) {
        Linkage trap = Linkage.cells.get(48);
        if (trap == null) {
            try {
                trap = Linkage.keep(48,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getMessageChannelIdType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(48, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(channel);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getMessageChannelIdType() {
        Class<?>[] params = new Class<?>[]{MessageChannel.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 49 gives the message event's MessageChannel for the channel guard; slot 72 gives it
     * again for sending.
     */
    private static MessageChannel getEventChannelCopy(MessageReceivedEvent event) {
        Linkage trap = Linkage.cells.get(49);
        if (trap == null) {
            try {
                trap = Linkage.keep(49,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventChannelType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(49, null, err);
            }
        }
        try {
            return (MessageChannel) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEventChannelType() {
        Class<?>[] params = new Class<?>[]{MessageReceivedEvent.class};
        return MethodType.methodType(MessageChannel.class,
                params);
    }

    /**
     * Slot 50 gives the settings String for the message path's channel comparison.
     */
    private static String getSettingsChannelIdCopy(SuggestionsSettings settings) {
        Linkage trap = Linkage.cells.get(50);
        if (trap == null) {
            try {
                trap = Linkage.keep(50,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsChannelIdType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(50, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 51 gives the SuggestionsSettings of the handler's module on the message path.
     */
    private static SuggestionsSettings getSettingsCopy(SuggestionsModule module) {
        Linkage trap = Linkage.cells.get(51);
        if (trap == null) {
            try {
                trap = Linkage.keep(51,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(51, null, err);
            }
        }
        try {
            return (SuggestionsSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 52 gives this handler's module for the message path's settings lookup.
     */
    private static SuggestionsModule getHandlerModuleOther(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(52);
        if (trap == null) {
            try {
                trap = Linkage.keep(52,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(52, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 53 gives the received Message, which supplies both the content and the auditable
     * action.
     */
    private static Message getEventMessage(MessageReceivedEvent event) {
        Linkage trap = Linkage.cells.get(53);
        if (trap == null) {
            try {
                trap = Linkage.keep(53,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventMessageType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(53, null, err);
            }
        }
        try {
            return (Message) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEventMessageType() {
        Class<?>[] params = new Class<?>[]{MessageReceivedEvent.class};
        return MethodType.methodType(Message.class,
                params);
    }

    /**
     * Slot 54, type (User, String, String)MessageEmbed, receives the author, the title text and
     * the description text, in that order.
     */
    private static MessageEmbed buildEmbed(User author, String title, String description) {
        Linkage trap = Linkage.cells.get(54);
        if (trap == null) {
            try {
                trap = Linkage.keep(54,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", buildEmbedType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(54, null, err);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) trap.get()).getTarget().invokeExact(author, title, description);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType buildEmbedType() {
        Class<?>[] params = new Class<?>[]{User.class, String.class, String.class};
        return MethodType.methodType(MessageEmbed.class,
                params);
    }

    /**
     * Slot 55 gives the User passed first to slot 54.
     */
    private static User getEventAuthor(MessageReceivedEvent event) {
        Linkage trap = Linkage.cells.get(55);
        if (trap == null) {
            try {
                trap = Linkage.keep(55,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventAuthorType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(55, null, err);
            }
        }
        try {
            return (User) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEventAuthorType() {
        Class<?>[] params = new Class<?>[]{MessageReceivedEvent.class};
        return MethodType.methodType(User.class,
                params);
    }

    /**
     * Slot 56 finishes the title builder.
     */
    private static String toStringValueCopy(StringBuilder builder) {
        Linkage trap = Linkage.cells.get(56);
        if (trap == null) {
            try {
                trap = Linkage.keep(56,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(56, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 57 appends the String from slot 59 after the first title part.
     */
    private static StringBuilder appendStringTwo(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(57);
        if (trap == null) {
            try {
                trap = Linkage.keep(57,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(57, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 58 appends encodedStrings[constants[0]] to the empty builder; as the innermost call it
     * runs first.
     */
    private static StringBuilder appendStringThree(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(58);
        if (trap == null) {
            try {
                trap = Linkage.keep(58,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(58, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 59, with no arguments, returns the String that ends the title.
     */
    private static String getLabel() {
        Linkage trap = Linkage.cells.get(59);
        if (trap == null) {
            try {
                trap = Linkage.keep(59,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getLabelType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(59, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getLabelType() {
        Class<?>[] params = new Class<?>[]{};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 60 finishes the description builder.
     */
    private static String toStringValueFinal(StringBuilder builder) {
        Linkage trap = Linkage.cells.get(60);
        if (trap == null) {
            try {
                trap = Linkage.keep(60,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(60, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 61 appends the message content, the last part of the description.
     */
    private static StringBuilder appendStringFour(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(61);
        if (trap == null) {
            try {
                trap = Linkage.keep(61,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(61, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 62 appends encodedStrings[constants[2]] between the member name and the content.
     */
    private static StringBuilder appendStringFive(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(62);
        if (trap == null) {
            try {
                trap = Linkage.keep(62,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(62, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 63 appends the member name from slot 65.
     */
    private static StringBuilder appendStringSix(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(63);
        if (trap == null) {
            try {
                trap = Linkage.keep(63,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(63, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 64 appends encodedStrings[constants[1]] to the empty builder, starting the description.
     */
    private static StringBuilder appendStringSeven(StringBuilder builder, String text) {
        Linkage trap = Linkage.cells.get(64);
        if (trap == null) {
            try {
                trap = Linkage.keep(64,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(64, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) trap.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 65 maps a Member to the String written into the description.
     */
    private static String getMemberName(Member member) {
        Linkage trap = Linkage.cells.get(65);
        if (trap == null) {
            try {
                trap = Linkage.keep(65,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getMemberNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(65, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(member);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getMemberNameType() {
        Class<?>[] params = new Class<?>[]{Member.class};
        return MethodType.methodType(String.class,
                params);
    }

    /**
     * Slot 66 gives the message event's Member, which is passed to slot 65.
     */
    private static Member getEventMember(MessageReceivedEvent event) {
        Linkage trap = Linkage.cells.get(66);
        if (trap == null) {
            try {
                trap = Linkage.keep(66,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventMemberType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(66, null, err);
            }
        }
        try {
            return (Member) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEventMemberType() {
        Class<?>[] params = new Class<?>[]{MessageReceivedEvent.class};
        return MethodType.methodType(Member.class,
                params);
    }

    /**
     * Slot 67 gives the Message's content String for the description.
     */
    private static String getMessageContent(Message message) {
        Linkage trap = Linkage.cells.get(67);
        if (trap == null) {
            try {
                trap = Linkage.keep(67,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getMessageContentType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(67, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(message);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getMessageContentType() {
        // The length constants[0] + constants[1] is 0 + 1 = 1, a single Message parameter.
        final Class<?>[] parameterTypes = new Class<?>[constants[0] + constants[1]];
        parameterTypes[constants[0]] = Message.class;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Slot 68, type (AuditableRestAction, Consumer)void, is the outermost queue on the message
     * path; everything else runs inside its Consumer.
     */
    private static void queueAuditable(AuditableRestAction action, Consumer callback) {
        Linkage trap = Linkage.cells.get(68);
        if (trap == null) {
            try {
                trap = Linkage.keep(68,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueAuditableType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(68, null, err);
            }
        }
        try {
            ((CallSite) trap.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType queueAuditableType() {
        Class<?>[] params = new Class<?>[]{AuditableRestAction.class, Consumer.class};
        return MethodType.methodType(Void.TYPE,
                params);
    }

    /**
     * Slot 69 turns the received Message into the AuditableRestAction queued by slot 68.
     */
    private static AuditableRestAction getAuditableAction(Message message) {
        Linkage trap = Linkage.cells.get(69);
        if (trap == null) {
            try {
                trap = Linkage.keep(69,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getAuditableActionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(69, null, err);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) trap.get()).getTarget().invokeExact(message);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getAuditableActionType() {
        Class<?>[] params = new Class<?>[]{Message.class};
        return MethodType.methodType(AuditableRestAction.class,
                params);
    }

    /**
     * Slot 70 queues the send with a Consumer whose argument is cast to Message before the
     * reactions are added.
     */
    private static void queueMessageAction(MessageAction action, Consumer callback) {
        Linkage trap = Linkage.cells.get(70);
        if (trap == null) {
            try {
                trap = Linkage.keep(70,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueMessageActionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(70, null, err);
            }
        }
        try {
            ((CallSite) trap.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType queueMessageActionType() {
        Class<?>[] params = new Class<?>[]{MessageAction.class, Consumer.class};
        return MethodType.methodType(Void.TYPE,
                params);
    }

    /**
     * Slot 71 sends one embed plus the extras array, which onMessageReceived always passes empty.
     */
    private static MessageAction sendEmbed(MessageChannel channel, MessageEmbed embed, MessageEmbed[] others) {
        Linkage trap = Linkage.cells.get(71);
        if (trap == null) {
            try {
                trap = Linkage.keep(71,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendEmbedType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(71, null, err);
            }
        }
        try {
            return (MessageAction) ((CallSite) trap.get()).getTarget().invokeExact(channel, embed, others);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType sendEmbedType() {
        Class<?>[] params = new Class<?>[]{MessageChannel.class, MessageEmbed.class, MessageEmbed[].class};
        return MethodType.methodType(MessageAction.class,
                params);
    }

    /**
     * Slot 72 reads the channel again inside the callback, linked apart from slot 49.
     */
    private static MessageChannel getEventChannelCopy2(MessageReceivedEvent event) {
        Linkage trap = Linkage.cells.get(72);
        if (trap == null) {
            try {
                trap = Linkage.keep(72,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventChannelType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(72, null, err);
            }
        }
        try {
            return (MessageChannel) ((CallSite) trap.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 73 queues the first reaction with no callback.
     */
    private static void queueRest(RestAction action) {
        Linkage trap = Linkage.cells.get(73);
        if (trap == null) {
            try {
                trap = Linkage.keep(73,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueRestType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(73, null, err);
            }
        }
        try {
            ((CallSite) trap.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType queueRestType() {
        Class<?>[] params = new Class<?>[]{RestAction.class};
        return MethodType.methodType(Void.TYPE,
                params);
    }

    /**
     * Slot 74 turns the sent Message and an Emote into a RestAction.
     */
    private static RestAction addReaction(Message message, Emote emote) {
        Linkage trap = Linkage.cells.get(74);
        if (trap == null) {
            try {
                trap = Linkage.keep(74,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addReactionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(74, null, err);
            }
        }
        try {
            return (RestAction) ((CallSite) trap.get()).getTarget().invokeExact(message, emote);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType addReactionType() {
        Class<?>[] params = new Class<?>[]{Message.class, Emote.class};
        return MethodType.methodType(RestAction.class,
                params);
    }

    /**
     * Slot 75, type (Guild, String)Emote, looks up the first emote by its configured name.
     */
    private static Emote getEmoteByName(Guild guild, String name) {
        Linkage trap = Linkage.cells.get(75);
        if (trap == null) {
            try {
                trap = Linkage.keep(75,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteByNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(75, null, err);
            }
        }
        try {
            return (Emote) ((CallSite) trap.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEmoteByNameType() {
        Class<?>[] params = new Class<?>[]{Guild.class, String.class};
        return MethodType.methodType(Emote.class,
                params);
    }

    /**
     * Slot 76 gives the Guild from the DiscordModule returned by slot 77.
     */
    private static Guild getModuleGuild(DiscordModule module) {
        Linkage trap = Linkage.cells.get(76);
        if (trap == null) {
            try {
                trap = Linkage.keep(76,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleGuildType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(76, null, err);
            }
        }
        try {
            return (Guild) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getModuleGuildType() {
        Class<?>[] params = new Class<?>[]{DiscordModule.class};
        return MethodType.methodType(Guild.class,
                params);
    }

    /**
     * Slot 77 gives the DiscordModule whose Guild is searched for the first emote.
     */
    private static DiscordModule getDiscordModuleFinal() {
        Linkage trap = Linkage.cells.get(77);
        if (trap == null) {
            try {
                trap = Linkage.keep(77,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(77, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 78 reads the first emote name under key encodedStrings[constants[7]].
     */
    private static String getDocumentStringCopy(Document document, Object key) {
        Linkage trap = Linkage.cells.get(78);
        if (trap == null) {
            try {
                trap = Linkage.keep(78,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(78, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 79 gives the Document that slot 78 reads.
     */
    private static Document getSettingsDocumentFinal(DiscordSettings settings) {
        Linkage trap = Linkage.cells.get(79);
        if (trap == null) {
            try {
                trap = Linkage.keep(79,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsDocumentType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(79, null, err);
            }
        }
        try {
            return (Document) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 80 gives the DiscordSettings of the module from slot 81.
     */
    private static DiscordSettings getModuleSettingsFinal(DiscordModule module) {
        Linkage trap = Linkage.cells.get(80);
        if (trap == null) {
            try {
                trap = Linkage.keep(80,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(80, null, err);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 81 gives a DiscordModule again, separate from slot 77, for the settings lookup.
     */
    private static DiscordModule getDiscordModuleAgain() {
        Linkage trap = Linkage.cells.get(81);
        if (trap == null) {
            try {
                trap = Linkage.keep(81,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(81, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 82 queues the second reaction, with no callback and no link to the first reaction's
     * result.
     */
    private static void queueRestCopy(RestAction action) {
        Linkage trap = Linkage.cells.get(82);
        if (trap == null) {
            try {
                trap = Linkage.keep(82,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueRestType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(82, null, err);
            }
        }
        try {
            ((CallSite) trap.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 83 builds the second reaction action on the same sent Message.
     */
    private static RestAction addReactionCopy(Message message, Emote emote) {
        Linkage trap = Linkage.cells.get(83);
        if (trap == null) {
            try {
                trap = Linkage.keep(83,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addReactionType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(83, null, err);
            }
        }
        try {
            return (RestAction) ((CallSite) trap.get()).getTarget().invokeExact(message, emote);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 84 looks up the second emote by name in the Guild from slot 85.
     */
    private static Emote getEmoteByNameCopy(Guild guild, String name) {
        Linkage trap = Linkage.cells.get(84);
        if (trap == null) {
            try {
                trap = Linkage.keep(84,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteByNameType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(84, null, err);
            }
        }
        try {
            return (Emote) ((CallSite) trap.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 85 gives the Guild for the second lookup.
     */
    private static Guild getModuleGuildCopy(DiscordModule module) {
        Linkage trap = Linkage.cells.get(85);
        if (trap == null) {
            try {
                trap = Linkage.keep(85,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleGuildType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(85, null, err);
            }
        }
        try {
            return (Guild) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 86 gives the DiscordModule whose Guild is searched for the second emote.
     */
    private static DiscordModule getDiscordModuleMore() {
        Linkage trap = Linkage.cells.get(86);
        if (trap == null) {
            try {
                trap = Linkage.keep(86,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(86, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 87 reads the second emote name under key encodedStrings[constants[8]].
     */
    private static String getDocumentStringMore(Document document, Object key) {
        Linkage trap = Linkage.cells.get(87);
        if (trap == null) {
            try {
                trap = Linkage.keep(87,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentStringType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(87, null, err);
            }
        }
        try {
            return (String) ((CallSite) trap.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 88 gives the Document that slot 87 reads.
     */
    private static Document getSettingsDocumentMore(DiscordSettings settings) {
        Linkage trap = Linkage.cells.get(88);
        if (trap == null) {
            try {
                trap = Linkage.keep(88,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getSettingsDocumentType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(88, null, err);
            }
        }
        try {
            return (Document) ((CallSite) trap.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 89 gives the DiscordSettings of the module from slot 90.
     */
    private static DiscordSettings getModuleSettingsMore(DiscordModule module) {
        Linkage trap = Linkage.cells.get(89);
        if (trap == null) {
            try {
                trap = Linkage.keep(89,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleSettingsType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(89, null, err);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) trap.get()).getTarget().invokeExact(module);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 90 gives the DiscordModule for the second settings lookup.
     */
    private static DiscordModule getDiscordModuleLast() {
        Linkage trap = Linkage.cells.get(90);
        if (trap == null) {
            try {
                trap = Linkage.keep(90,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(90, null, err);
            }
        }
        try {
            return (DiscordModule) ((CallSite) trap.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 91 backs the public getter, invoked with this handler.
     */
    private static SuggestionsModule getHandlerModuleLast(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(91);
        if (trap == null) {
            try {
                trap = Linkage.keep(91,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(91, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 92, type (SuggestionsEventHandler, Object)boolean, is the first test in equals, called
     * with the other handler and then this one.
     */
    private static boolean isEqualHandler(SuggestionsEventHandler handler, Object other) {
        Linkage trap = Linkage.cells.get(92);
        if (trap == null) {
            try {
                trap = Linkage.keep(92,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isEqualHandlerType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(92, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(handler, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * The first parameter is typed as this class, so the target must accept a
     * SuggestionsEventHandler as its receiver or first argument.
     */
    private static MethodType isEqualHandlerType() {
        Class<?>[] params = new Class<?>[]{SuggestionsEventHandler.class, Object.class};
        return MethodType.methodType(boolean.class,
                params);
    }

    /**
     * Slot 93 gives this handler's module in equals.
     */
    private static SuggestionsModule getHandlerModuleThird(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(93);
        if (trap == null) {
            try {
                trap = Linkage.keep(93,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(93, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 94 gives the other handler's module in equals; it is a separate slot with the same type
     * as slot 93.
     */
    private static SuggestionsModule getHandlerModuleFourth(SuggestionsEventHandler handler) {
        Linkage trap = Linkage.cells.get(94);
        if (trap == null) {
            try {
                trap = Linkage.keep(94,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandlerModuleType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(94, null, err);
            }
        }
        try {
            return (SuggestionsModule) ((CallSite) trap.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 95, type (Object, Object)boolean, compares the two modules. equals calls it only when
     * this handler's module is not null.
     */
    private static boolean isSameValue(Object value, Object other) {
        Linkage trap = Linkage.cells.get(95);
        if (trap == null) {
            try {
                trap = Linkage.keep(95,
                        Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isSameValueType()), null);
            } catch (LinkageError err) {
                trap = Linkage.keep(95, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) trap.get()).getTarget().invokeExact(value, other);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType isSameValueType() {
        // Both parameters are Object, so any two module references can be passed without a cast.
        Class<?>[] params = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(boolean.class,
                params);
    }
}
