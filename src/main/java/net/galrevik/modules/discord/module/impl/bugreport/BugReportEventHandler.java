/*
 * Turns messages posted in the configured bug-report text channel into embeds and guards reactions
 * in that channel. When a member posts there, the handler reposts the text as an embed that names
 * the author, then deletes the original. When anyone reacts, it fetches the message and removes
 * the reaction unless the reacting member has MESSAGE_MANAGE. The class first builds static tables
 * of numbers, strings, member descriptors and field types, in a fixed order, and bootstrap later
 * reads them to resolve call sites.
 */
package net.galrevik.modules.discord.module.impl.bugreport;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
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
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class BugReportEventHandler extends EventHandler {

    /**
     * Descriptor table that bootstrap reads by numeric index. initNames fills it by copying
     * entries out of strings.
     */
    private static String[] names;
    /**
     * Field types that bootstrap looks up when an entry describes a field rather than a method.
     * Index 0 is BugReportModule, 1 is String and 2 is Permission.
     */
    private static Class[] classes;
    /**
     * Integer table that almost every index, array size, boolean result and mode in this class
     * reads, so it must be filled before anything else runs.
     */
    private static int[] constants;
    /**
     * Texts decoded once at class load. They supply the embed title and description prefixes, the
     * toString pieces, the bootstrap separator and the source of the names table.
     */
    private static String[] strings;

    static {
        // The order matters: both later initializers index through constants, and initNames copies
        // from strings, so swapping these calls would read empty tables.
        initConstants();
        initStrings();
        initNames();
    }

    /**
     * The module whose settings supply the target channel id. It is also the only state that
     * equals, hashCode and toString use.
     */
    public final BugReportModule bugReportModule;

    /**
     * Keeps the given module as is, and a null module is accepted. The event methods still reach
     * into it through getModule, so a null here would fail on the first event that reaches the
     * channel check.
     */
    public BugReportEventHandler(BugReportModule bugReportModule) {
        this.bugReportModule = bugReportModule;
    }

    /**
     * Fills all 51 slots by evaluating constant expressions. Entries 1, 2 and 3 come from the
     * lengths of one-, two- and three-space strings, which is why they can be read as 1, 2 and 3
     * elsewhere.
     */
    private static void initConstants() {
        constants = new int[51];
        constants[0] = (0xff ^ 0xb8) & ~(0xe ^ 0x49);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 0x56 ^ 0x74 ^ (0x43 ^ 0x5a);
        constants[4] = 0x7f ^ 9 ^ (0x29 ^ 0x74);
        constants[5] = "   ".length();
        constants[6] = 35 + 51 - -66 + 41 ^ 183 + 151 - 290 + 153;
        constants[7] = 0x66 ^ 0x63;
        constants[8] = 131 + 201 - 162 + 34 ^ 92 + 88 - -1 + 11;
        constants[9] = 0x2d ^ 0x2b;
        constants[10] = 0x73 ^ 0x4d ^ (0x67 ^ 0x5e);
        constants[11] = 0x42 ^ 0x5a;
        constants[12] = 0x37 ^ 0x3f;
        constants[13] = 0x95 ^ 0xa9 ^ (0x31 ^ 0x24);
        constants[14] = 0x3a ^ 0x51 ^ (0x3c ^ 0x5e);
        constants[15] = 0xfa ^ 0x9a ^ (0x52 ^ 0x11);
        constants[16] = 24 + 1 - 10 + 168 ^ 29 + 70 - 0 + 90;
        constants[17] = 0x4b ^ 0x50;
        constants[18] = 0xb5 ^ 0xbe;
        constants[19] = 0x14 ^ 5 ^ (0x2e ^ 0x15);
        constants[20] = 0x37 ^ 0x6c ^ (0xe7 ^ 0x9e);
        constants[21] = 0x16 ^ 0x1b;
        constants[22] = 0x91 ^ 0x9f;
        constants[23] = 10 + 60 - -33 + 79 ^ 23 + 131 - 19 + 50;
        constants[24] = 0xc0 ^ 0x8d ^ (0x2c ^ 0x47);
        constants[25] = 0x4a ^ 0x5a;
        constants[26] = 0x3c ^ 0x59 ^ (0xee ^ 0x9a);
        constants[27] = 76 + 94 - 45 + 57 ^ 13 + 94 - -7 + 50;
        constants[28] = 0xc ^ 0x1a;
        constants[29] = 25 + 47 - 27 + 127 ^ 99 + 91 - 60 + 61;
        constants[30] = 0xb6 ^ 0x80 ^ (0x2b ^ 1);
        constants[31] = 0x4c ^ 0x58;
        constants[32] = 0x8a ^ 0x9f;
        constants[33] = 0x23 ^ 7;
        constants[34] = 0x2e ^ 6;
        constants[35] = 0x5c ^ 0x56 ^ (0x16 ^ 0xb);
        constants[36] = 0x1a ^ 0x66 ^ (0xe2 ^ 0x81);
        constants[37] = 41 + 55 - 51 + 175 ^ 26 + 170 - 54 + 55;
        constants[38] = 0x6e ^ 0x74 ^ (0xc9 ^ 0x81) & ~(0x48 ^ 0);
        constants[39] = 0xb0 ^ 0xad;
        constants[40] = 0x76 ^ 0x51;
        constants[41] = 0x94 ^ 0x8a;
        constants[42] = 31 + 13 - 38 + 137 ^ 122 + 128 - 234 + 159;
        constants[43] = 30 + 24 - -1 + 74 ^ 49 + 86 - 56 + 81;
        constants[44] = 4 + 65 - 5 + 71 ^ 95 + 127 - 161 + 101;
        constants[45] = 0x4d ^ 0x5f ^ (0xa5 ^ 0x9b);
        constants[46] = 0x84 ^ 0xa9;
        constants[47] = 0x4a ^ 0x64;
        constants[48] = 0xaf ^ 0x80;
        constants[49] = 0x4d ^ 0x7d;
        constants[50] = 0x15 ^ 0x24;
    }

    /**
     * Handles a new message through a chain of guards, each of which returns the same constants[0]
     * test and does nothing else. The guards require a live core, a text channel, a loaded module,
     * the configured channel id and a non-bot author. When all of them pass, the message is
     * reposted as an embed, the original is deleted and the method returns true.
     */
    @Override
    public boolean onMessageReceived(MessageReceivedEvent event) {
        // The core counts as present only when CloudBasedCore.getInstance() is non-null, so this
        // blocks work before the platform has started.
        if (!isCoreEnabled(currentCore())) {
            return constants[0] != 0;
        }
        // This check runs before getTextChannel below is called, so the id lookup only happens for
        // messages that come from a text channel.
        if (!(getChannel(event) instanceof TextChannel)) {
            return constants[0] != 0;
        }
        if (!isReportEnabled(currentBugReportModule())) {
            return constants[0] != 0;
        }
        // The configured id is the receiver of equals, so the settings must hold a non-null
        // channel id, and a message from any other channel is ignored.
        if (!isSameChannel(getChannelId(getSettings(getModule(this))), getTextChannelId(getTextChannel(event)))) {
            return constants[0] != 0;
        }
        // Skips bots, including this bot's own embed reposts, which land in the same channel and
        // would otherwise be reposted over and over.
        if (isBot(getAuthor(event))) {
            return constants[0] != 0;
        }
        // The title is strings[0] followed by the network name. The description is strings[1], the
        // author's mention, strings[2] and the raw message text, so markdown and mentions in the
        // text carry over unchanged.
        MessageEmbed embed = buildEmbed(getAuthor(event),
                new StringBuilder().append(strings[constants[0]]).append(getHeader()).toString(),
                new StringBuilder().append(strings[constants[1]]).append(getMemberName(getMember(event)))
                        .append(strings[constants[2]]).append(getContent(getMessage(event))).toString());
        // The extra-embeds array is built with length constants[0] and holds nulls if that value
        // is above zero. The send is only queued, so this method returns before Discord confirms
        // it.
        queueMessage(sendEmbed(getChannel(event), embed, new MessageEmbed[constants[0]]));
        // The delete is queued after the send is queued, but both run asynchronously, and a
        // failure in one does not stop the other.
        queueAction(deleteMessage(getMessage(event)));
        // constants[1] is 1, so a handled message reports true.
        return constants[1] != 0;
    }

    /**
     * Handles a reaction through the same core, module and channel guards as messages, but it does
     * not check that the channel is a text channel. The reaction itself is judged later, after the
     * message has been fetched.
     */
    @Override
    public boolean onMessageReactionAdd(MessageReactionAddEvent event) {
        if (!isCoreEnabled(currentCore())) {
            return constants[0] != 0;
        }
        if (!isReportEnabled(currentBugReportModule())) {
            return constants[0] != 0;
        }
        if (!isSameChannel(getChannelId(getSettings(getModule(this))),
                getTextChannelId(getReactionTextChannel(event)))) {
            return constants[0] != 0;
        }
        // The message is fetched by id so that removeReaction has a Message to act on. Everything
        // inside the callback runs only if the fetch succeeds, and a failed fetch leaves the
        // reaction in place.
        queueWithCallback(retrieveMessage(getReactionMessageChannel(event), getReactionMessageId(event)),
                message -> {
                    if (!isBot(getReactionUser(event))) {
                        Member member = getReactionMember(event);
                        // A one-element array, because constants[1] is 1, filled at index
                        // constants[0] with MESSAGE_MANAGE. Reactions from bots are never removed,
                        // and a human reaction stays only if the member holds this permission.
                        Permission[] permissions = new Permission[constants[1]];
                        permissions[constants[0]] = getRequiredPermission();
                        // When the check fails, only this user's reaction with this emote is
                        // removed, identified by its reaction code. Other users' reactions stay as
                        // they are.
                        if (!hasPermission(member, permissions)) {
                            queueRestAction(removeReaction(message, getReactionCode(getReactionEmote(event)),
                                    getReactionUser(event)));
                        }
                    }
                });
        // Returns true as soon as the fetch is queued, before the callback decides anything, so
        // the result does not show whether a reaction was removed.
        return constants[1] != 0;
    }

    private static CloudBasedCore currentCore() {
        return CloudBasedCore.getInstance();
    }

    /**
     * The core counts as enabled only when the singleton exists, and no other state is checked.
     */
    private static boolean isCoreEnabled(CloudBasedCore cloudBasedCore) {
        return cloudBasedCore != null;
    }

    private static BugReportModule currentBugReportModule() {
        return BugReportModule.getInstance();
    }

    /**
     * Calls isLoaded on the singleton, so BugReportModule.getInstance() must not return null by
     * the time events arrive.
     */
    private static boolean isReportEnabled(BugReportModule bugReportModule) {
        return bugReportModule.isLoaded();
    }

    private static BugReportModule getModule(BugReportEventHandler handler) {
        return handler.getBugReportModule();
    }

    private static BugReportSettings getSettings(BugReportModule module) {
        return module.getSettings();
    }

    private static String getChannelId(BugReportSettings bugReportSettings) {
        return bugReportSettings.getChannelId();
    }

    /**
     * Throws NullPointerException when target is null. When source is null, it returns false.
     */
    private static boolean isSameChannel(String target, Object source) {
        return target.equals(source);
    }

    private static MessageChannel getChannel(MessageReceivedEvent event) {
        return event.getChannel();
    }

    private static TextChannel getTextChannel(MessageReceivedEvent event) {
        return event.getTextChannel();
    }

    private static String getTextChannelId(TextChannel textChannel) {
        return textChannel.getId();
    }

    private static User getAuthor(MessageReceivedEvent event) {
        return event.getAuthor();
    }

    private static String getHeader() {
        return DefaultConstants.NETWORK_NAME;
    }

    private static Member getMember(MessageReceivedEvent event) {
        return event.getMember();
    }

    private static String getMemberName(Member member) {
        return member.getAsMention();
    }

    private static Message getMessage(MessageReceivedEvent event) {
        return event.getMessage();
    }

    private static String getContent(Message message) {
        return message.getContentRaw();
    }

    /**
     * Builds the author line from the user's tag and effective avatar, which falls back to a
     * default avatar when none is set, with no link URL.
     */
    private static MessageEmbed buildEmbed(User author, String title, String description) {
        return new EmbedBuilder()
                .setAuthor(author.getAsTag(), null, author.getEffectiveAvatarUrl())
                .setTitle(title)
                .setDescription(description)
                .build();
    }

    /**
     * Returns the unsent action; nothing reaches Discord until a caller queues it.
     */
    private static MessageAction sendEmbed(MessageChannel channel, MessageEmbed embed, MessageEmbed[] other) {
        return channel.sendMessageEmbeds(embed, other);
    }

    private static void queueMessage(MessageAction action) {
        action.queue();
    }

    private static AuditableRestAction<Void> deleteMessage(Message message) {
        return message.delete();
    }

    private static void queueAction(AuditableRestAction<Void> action) {
        action.queue();
    }

    private static TextChannel getReactionTextChannel(MessageReactionAddEvent event) {
        return event.getTextChannel();
    }

    private static MessageChannel getReactionMessageChannel(MessageReactionAddEvent event) {
        return event.getChannel();
    }

    private static String getReactionMessageId(MessageReactionAddEvent event) {
        return event.getMessageId();
    }

    private static RestAction<Message> retrieveMessage(MessageChannel channel, String messageId) {
        return channel.retrieveMessageById(messageId);
    }

    /**
     * Runs successCallback on JDA's callback thread once the action succeeds, and passes no
     * failure handler.
     */
    private static void queueWithCallback(RestAction<Message> action, Consumer<Message> successCallback) {
        action.queue(successCallback);
    }

    private static boolean isBot(User user) {
        return user.isBot();
    }

    private static User getReactionUser(MessageReactionAddEvent event) {
        return event.getUser();
    }

    private static Member getReactionMember(MessageReactionAddEvent event) {
        return event.getMember();
    }

    private static Permission getRequiredPermission() {
        return Permission.MESSAGE_MANAGE;
    }

    /**
     * Returns true only if the member holds every permission in the array.
     */
    private static boolean hasPermission(Member member, Permission[] permissions) {
        return member.hasPermission(permissions);
    }

    private static MessageReaction.ReactionEmote getReactionEmote(MessageReactionAddEvent event) {
        return event.getReactionEmote();
    }

    private static String getReactionCode(MessageReaction.ReactionEmote emote) {
        return emote.getAsReactionCode();
    }

    private static RestAction<Void> removeReaction(Message message, String reactionCode, User user) {
        return message.removeReaction(reactionCode, user);
    }

    private static void queueRestAction(RestAction<?> action) {
        action.queue();
    }

    /**
     * Turns the key's UTF-8 bytes into a digest and keeps the first constants[12] bytes as a DES
     * key. The value is Base64-decoded, DES-decrypted and read as UTF-8 text. Any exception is
     * printed and null is returned, so the caller stores null in that slot.
     */
    private static String decryptDes(String value, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, except that the whole digest becomes the key and the algorithm comes
     * from the literal arguments. It has the same print-and-return-null handling on failure.
     */
    private static String decryptAlgorithm(String value, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the value, then XORs each character with the key character picked cyclically
     * by a running index. For example, with a one-character key of 0x01, the character 'A' (0x41)
     * becomes '@' (0x40). An empty key throws ArithmeticException from the modulo.
     */
    private static String decodeXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        // The start offset decides which key character pairs with the first character, so it must
        // match the offset used when the text was encoded.
        int index = constants[0];
        char[] keyChars = key.toCharArray();
        for (char c : value.toCharArray()) {
            builder.append((char) (c ^ keyChars[(index++) % keyChars.length]));
        }
        return String.valueOf(builder);
    }

    /**
     * Follows a symmetric-equality pattern: the other object's canEqual must also accept this one,
     * so a subclass that narrows canEqual never equals a plain handler.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return constants[1] != 0;
        }
        if (!(o instanceof BugReportEventHandler)) {
            return constants[0] != 0;
        }
        BugReportEventHandler other = (BugReportEventHandler) o;
        if (!other.canEqual(this)) {
            return constants[0] != 0;
        }
        Object this$bugReportModule = this.getBugReportModule();
        Object other$bugReportModule = other.getBugReportModule();
        // Two handlers with null modules are equal. Otherwise the modules are compared with
        // equals.
        if (this$bugReportModule == null) {
            if (other$bugReportModule != null) {
                return constants[0] != 0;
            }
        } else if (!this$bugReportModule.equals(other$bugReportModule)) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    /**
     * Accepts any BugReportEventHandler, including subclasses. A subclass can override this to
     * refuse equality with its parent type.
     */
    public boolean canEqual(Object other) {
        return other instanceof BugReportEventHandler;
    }

    /**
     * Derives the hash from the module alone, so it agrees with equals. With module hash h, the
     * result is 1 * PRIME + h. A null module contributes constants[4] in place of h.
     */
    @Override
    public int hashCode() {
        int PRIME = constants[3];
        int result = constants[1];
        Object $bugReportModule = this.getBugReportModule();
        result = result * PRIME + ($bugReportModule == null ? constants[4] : $bugReportModule.hashCode());
        return result;
    }

    /**
     * Wraps the module's own toString between two decoded pieces, so the output depends on
     * BugReportModule.toString.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[constants[5]]).append(this.getBugReportModule())
                .append(strings[constants[6]]).toString();
    }

    /**
     * Used by equals, hashCode, toString and getModule in place of reading the field directly.
     */
    public BugReportModule getBugReportModule() {
        return this.bugReportModule;
    }

    // Resolves a call site from an encoded entry of the name table.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // methodName is a decimal index into names. The entry is split on the decoded
            // separator into owner class, member name, descriptor or class index, and kind marker.
            String[] parts = names[Integer.parseInt(methodName)].split(strings[constants[7]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle target = null;
            // Only the length of the fourth part matters. Lengths up to 2 mean a method, and
            // longer lengths mean a field accessor.
            int kind = parts[constants[5]].length();
            if (kind <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        BugReportEventHandler.class.getClassLoader());
                // Length 2 selects a virtual method and any shorter length selects a static one.
                // Both use a descriptor string resolved through this class's loader.
                if (kind == constants[2]) {
                    target = lookup.findVirtual(owner, name, descriptor);
                } else {
                    target = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, the third part is a decimal index into classes, so it must be 0, 1
                // or 2.
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[5]) {
                    target = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[6]) {
                    target = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[7]) {
                    target = lookup.findSetter(owner, name, fieldType);
                } else {
                    target = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite binds its target permanently, so each resolved call site keeps
            // its first target.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any lookup or parse failure is printed, and null is returned in place of a call
            // site.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Must run after initConstants, because both the array size and every slot index come from
     * constants. Each slot is filled by one of the three decoders.
     */
    private static void initStrings() {
        strings = new String[constants[50]];
        strings[constants[0]] = decryptAlgorithm("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decryptAlgorithm("", "");
        strings[constants[12]] = decodeXor("", "");
        strings[constants[14]] = decodeXor("", "");
        strings[constants[16]] = decodeXor("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[21]] = decodeXor("", "");
        strings[constants[22]] = decryptAlgorithm("", "");
        strings[constants[23]] = decryptAlgorithm("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[27]] = decryptDes("", "");
        strings[constants[29]] = decodeXor("", "");
        strings[constants[31]] = decodeXor("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[28]] = decryptDes("", "");
        strings[constants[35]] = decodeXor("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[37]] = decryptDes("", "");
        strings[constants[38]] = decryptAlgorithm("", "");
        strings[constants[17]] = decodeXor("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[39]] = decryptDes("", "");
        strings[constants[41]] = decryptAlgorithm("", "");
        strings[constants[36]] = decodeXor("", "");
        strings[constants[42]] = decryptAlgorithm("", "");
        strings[constants[43]] = decryptAlgorithm("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[33]] = decryptDes("", "");
        strings[constants[44]] = decryptAlgorithm("", "");
        strings[constants[24]] = decodeXor("", "");
        strings[constants[40]] = decodeXor("", "");
        strings[constants[34]] = decodeXor("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[4]] = decryptAlgorithm("", "");
        strings[constants[45]] = decryptAlgorithm("", "");
        strings[constants[46]] = decryptAlgorithm("", "");
        strings[constants[47]] = decodeXor("", "");
        strings[constants[48]] = decodeXor("", "");
        strings[constants[49]] = decodeXor("", "");
    }

    private static void initNames() {
        // The table's size and its slot positions both come from constants. Each slot takes a
        // string already decoded by initStrings, so this must run afterwards.
        names = new String[constants[4]];
        names[constants[8]] = strings[constants[9]];
        names[constants[10]] = strings[constants[10]];
        names[constants[11]] = strings[constants[12]];
        names[constants[13]] = strings[constants[14]];
        names[constants[15]] = strings[constants[16]];
        names[constants[17]] = strings[constants[18]];
        names[constants[19]] = strings[constants[8]];
        names[constants[20]] = strings[constants[21]];
        names[constants[22]] = strings[constants[22]];
        names[constants[21]] = strings[constants[23]];
        names[constants[24]] = strings[constants[25]];
        names[constants[18]] = strings[constants[26]];
        names[constants[5]] = strings[constants[27]];
        names[constants[28]] = strings[constants[29]];
        names[constants[30]] = strings[constants[31]];
        names[constants[14]] = strings[constants[32]];
        names[constants[33]] = strings[constants[28]];
        names[constants[34]] = strings[constants[35]];
        names[constants[36]] = strings[constants[11]];
        names[constants[12]] = strings[constants[37]];
        names[constants[25]] = strings[constants[38]];
        names[constants[32]] = strings[constants[17]];
        names[constants[6]] = strings[constants[30]];
        names[constants[2]] = strings[constants[39]];
        names[constants[40]] = strings[constants[41]];
        names[constants[38]] = strings[constants[36]];
        names[constants[35]] = strings[constants[42]];
        names[constants[23]] = strings[constants[43]];
        names[constants[9]] = strings[constants[20]];
        names[constants[43]] = strings[constants[15]];
        names[constants[42]] = strings[constants[33]];
        names[constants[7]] = strings[constants[44]];
        names[constants[39]] = strings[constants[24]];
        names[constants[29]] = strings[constants[40]];
        names[constants[44]] = strings[constants[34]];
        names[constants[16]] = strings[constants[13]];
        names[constants[27]] = strings[constants[19]];
        names[constants[37]] = strings[constants[4]];
        names[constants[31]] = strings[constants[45]];
        names[constants[1]] = strings[constants[46]];
        names[constants[26]] = strings[constants[47]];
        names[constants[41]] = strings[constants[48]];
        names[constants[0]] = strings[constants[49]];
        // Sized to 3, because constants[5] is the length of a three-space string, which fixes the
        // class indices that bootstrap can accept.
        classes = new Class[constants[5]];
        classes[constants[2]] = Permission.class;
        classes[constants[0]] = BugReportModule.class;
        classes[constants[1]] = String.class;
    }
}
