/*
 * Handles a reaction added to a Discord message by running a chain of guard checks, then either
 * acting on a ticket or, in a second channel, fetching the reacted message to remove reactions or
 * create a ticket. Every call the handler makes goes through a private static wrapper. On first
 * use, each wrapper links a method handle described by an entry in specs and caches it in its own
 * Linkage cell. The static initializer must fill constants, then strings, then specs, because each
 * table is indexed through or copied from the one before it. A linked call site, or a linking
 * failure, stays in its cell for the life of the class.
 */
package net.galrevik.modules.discord.module.impl.ticket;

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

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.MessageReaction;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.requests.RestAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.serverapi.CloudBasedCore;

/**
 * Extends EventHandler and overrides one method, onMessageReactionAdd. The rest is static
 * machinery that supplies the targets that method calls through its wrappers.
 */
public class TicketEventHandler extends EventHandler {

    /**
     * Decoded text, filled by initStrings. Besides the spec sources, slot constants[2] is the
     * separator bootstrap splits specs on, and slots constants[0] and constants[1] are the names
     * the reacted emote is compared against.
     */
    private static String[] strings;
    /**
     * Link specs, each one string that bootstrap splits into an owner class, a member name, a
     * descriptor or field-type index, and a kind marker. initSpecs copies them out of strings,
     * slot by slot.
     */
    private static String[] specs;
    /**
     * Integer table that every other initializer and method indexes through, so it must be filled
     * before anything reads it. For example, constants[0] is 0, constants[1] is 1 and constants[2]
     * is 2.
     */
    private static int[] constants;
    /**
     * Field-type table that bootstrap indexes when a spec describes a field. initSpecs creates it
     * with constants[0] entries.
     */
    private static Class[] classes;

    static {
        // The order matters: initStrings indexes through constants, and initSpecs copies from
        // strings. Swapping either pair would hit a null array and fail class initialization with
        // a NullPointerException.
        initConstants();
        initStrings();
        initSpecs();
    }

    // Decodes a Base64 string with a cipher keyed by the digest of the given key
    private static String decryptCipher(String encoded, String key) {
        try {
            // The digest of the key's UTF-8 bytes is used whole as the raw key material.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, which is Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(constants[2], keySpec);
            // Base64 is undone first, then the cipher, and the plaintext bytes are read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from malformed Base64 to a padding error, prints the trace and yields
            // null. The slot in strings then holds null and only fails later, where it is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs once from the static initializer, after strings is complete, and builds the spec table
     * that bootstrap reads.
     */
    private static void initSpecs() {
        // specs gets constants[6] slots, which works out to 34, since 0x90 ^ 0xaa is 0x3a, 0xa1 ^
        // 0xb9 is 0x18, and 0x3a ^ 0x18 is 0x22.
        specs = new String[constants[6]];
        // Each line copies one decoded string into a spec slot. Both the slot and the source go
        // through constants, and the slot a spec lands in is the number bootstrap expects as a
        // call-site name.
        specs[constants[1]] = strings[constants[3]];
        specs[constants[7]] = strings[constants[4]];
        specs[constants[5]] = strings[constants[5]];
        specs[constants[8]] = strings[constants[9]];
        specs[constants[0]] = strings[constants[10]];
        specs[constants[4]] = strings[constants[11]];
        specs[constants[12]] = strings[constants[13]];
        specs[constants[3]] = strings[constants[7]];
        specs[constants[14]] = strings[constants[15]];
        specs[constants[16]] = strings[constants[17]];
        specs[constants[18]] = strings[constants[19]];
        specs[constants[20]] = strings[constants[21]];
        specs[constants[22]] = strings[constants[22]];
        specs[constants[23]] = strings[constants[24]];
        specs[constants[19]] = strings[constants[25]];
        specs[constants[26]] = strings[constants[23]];
        specs[constants[27]] = strings[constants[18]];
        specs[constants[15]] = strings[constants[26]];
        specs[constants[24]] = strings[constants[28]];
        specs[constants[28]] = strings[constants[29]];
        specs[constants[21]] = strings[constants[8]];
        specs[constants[30]] = strings[constants[31]];
        specs[constants[17]] = strings[constants[16]];
        specs[constants[32]] = strings[constants[12]];
        specs[constants[31]] = strings[constants[30]];
        specs[constants[10]] = strings[constants[27]];
        specs[constants[25]] = strings[constants[32]];
        specs[constants[33]] = strings[constants[20]];
        specs[constants[13]] = strings[constants[34]];
        specs[constants[9]] = strings[constants[14]];
        specs[constants[29]] = strings[constants[33]];
        specs[constants[11]] = strings[constants[6]];
        specs[constants[34]] = strings[constants[35]];
        specs[constants[2]] = strings[constants[36]];
        // classes is created here, after specs, so bootstrap sees both tables once class
        // initialization is done.
        classes = new Class[constants[0]];
    }

    // Resolves the method or field handle described by the spec at the given index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into specs, and that spec is split
            // on strings[constants[2]]. A non-numeric name or an index outside specs throws and
            // ends in the catch below.
            String[] parts = specs[Integer.parseInt(name)].split(strings[constants[2]]);
            // parts[0] names the owner class, loaded through Class.forName with this class's
            // defining loader.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle handle = null;
            // The kind comes from the length of parts[3], not its content. Length 3 reads an
            // instance field, 4 a static field, 5 writes an instance field, and above 5 writes a
            // static field. Length 2 calls a virtual method, and 0 or 1 a static method.
            int kind = parts[constants[3]].length();
            if (kind > constants[2]) {
                // For a field, parts[2] is a decimal index into classes that gives the field's
                // type.
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            } else {
                // For a method, parts[2] is a JVM descriptor such as (Ljava/lang/String;)Z,
                // resolved with this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], TicketEventHandler.class.getClassLoader());
                if (kind == constants[2]) {
                    // findVirtual puts the receiver first in the handle's type, so a wrapper bound
                    // to an instance method passes that object as its first argument.
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            }

            // A ConstantCallSite fixes the target for good. Linkage.site then checks its type
            // against the MethodType the wrapper asked for.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Failure returns null instead of throwing. Linkage.site turns that null into a
            // ClassCastException and then a BootstrapMethodError, which the calling wrapper stores
            // in its cell.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string with DES keyed by the truncated digest of the given key
    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to constants[11] bytes. That slot is
            // (158 + 33 - 159 + 174) ^ (98 + 190 - 189 + 99), which is 206 ^ 198, or 8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Decrypt mode again, through constants[2].
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptCipher, failure leaves null in the target slot rather than stopping
            // class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // strings is sized by constants[37], which is 0x10 ^ 0x35, or 37.
        strings = new String[constants[37]];
        // Each slot is decoded by decryptCipher, decryptXor or decryptDes with its own encoded
        // text and key. Each call reads only its own arguments and the constants table, so no slot
        // depends on another slot's result.
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[1]] = decryptCipher("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptCipher("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[17]] = decryptCipher("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[21]] = decryptXor("", "");
        strings[constants[22]] = decryptDes("", "");
        strings[constants[24]] = decryptXor("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[28]] = decryptCipher("", "");
        strings[constants[29]] = decryptCipher("", "");
        strings[constants[8]] = decryptXor("", "");
        strings[constants[31]] = decryptCipher("", "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[12]] = decryptXor("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[27]] = decryptXor("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[20]] = decryptXor("", "");
        strings[constants[34]] = decryptXor("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[33]] = decryptCipher("", "");
        strings[constants[6]] = decryptXor("", "");
        strings[constants[35]] = decryptCipher("", "");
        strings[constants[36]] = decryptCipher("", "");
    }

    // Decodes a Base64 string and XORs it with the repeating key
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are read as UTF-8 text before the XOR, so the key is applied per char,
        // not per byte.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        // The key is cycled over the input. With a 3-char key, input chars 0, 1, 2 and 3 use key
        // chars 0, 1, 2 and 0.
        char[] keyChars = key.toCharArray();
        // keyIndex starts at constants[0], which is 0, and advances once per loop pass alongside
        // i, so the two stay equal.
        int keyIndex = constants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;

        for(int i = constants[0]; i < length; ++i) {
            char c = chars[i];
            // XOR of two chars yields an int, so the result is cast back to char before appending.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    /**
     * Must run before anything else in the static initializer, since every other table and method
     * indexes through constants.
     */
    private static void initConstants() {
        // 38 slots, indexed 0 to 37. The sizes of strings and specs are read from slots 37 and 6.
        constants = new int[38];
        // 0x39 ^ 0x7d is 0x44, and 0x44 & ~0x44 is 0, so slot 0 holds 0.
        constants[0] = (0x44 ^ 0) & ~(0x39 ^ 0x7d);
        // String lengths give 1, 2 and 3 for slots 1 to 3.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        // 0x41 ^ 0x45 is 4.
        constants[4] = 0x41 ^ 0x45;
        // + and - bind tighter than ^, so this is (73 + 52 + 13 + 31) ^ (33 + 49 + 49 + 41). That
        // is 169 ^ 172, or 5.
        constants[5] = 73 + 52 - -13 + 31 ^ 33 + 49 - -49 + 41;
        constants[6] = 0x90 ^ 0xaa ^ (0xa1 ^ 0xb9);
        constants[7] = 0x2a ^ 0x18 ^ (0x36 ^ 0xe);
        constants[8] = 0x32 ^ 0x25;
        constants[9] = 0x4b ^ 0x4d;
        constants[10] = 0x3d ^ 0x2a ^ (0x73 ^ 0x63);
        // 206 ^ 198 is 8, the key length decryptDes cuts the digest to.
        constants[11] = 158 + 33 - 159 + 174 ^ 98 + 190 - 189 + 99;
        constants[12] = 74 + 109 - 37 + 3 ^ 16 + 9 - 5 + 123;
        constants[13] = 0x30 ^ 0x39;
        constants[14] = 23 + 26 - -7 + 120 ^ 56 + 41 - 3 + 50;
        constants[15] = 0xdd ^ 0x99 ^ (0xed ^ 0xa2);
        constants[16] = 0x6d ^ 0x74;
        constants[17] = 78 + 36 - -7 + 26 ^ 116 + 33 - 134 + 144;
        constants[18] = 16 + 50 - -138 + 11 ^ 164 + 115 - 173 + 90;
        constants[19] = 0x7d ^ 0x70;
        constants[20] = 0x95 ^ 0x8b;
        constants[21] = 0x3d ^ 0x46 ^ (0x76 ^ 3);
        constants[22] = 9 ^ 0x6a ^ (0x26 ^ 0x4a);
        constants[23] = 0x7a ^ 0x49 ^ (0x53 ^ 0x72);
        constants[24] = 0x52 ^ 0x42;
        constants[25] = 0xea ^ 0xad ^ (0x5b ^ 0xd);
        constants[26] = 30 + 127 - 28 + 15 ^ 76 + 43 - 25 + 38;
        constants[27] = 37 + 5 - -31 + 106 ^ 163 + 65 - 70 + 17;
        constants[28] = 0x26 ^ 0x33;
        constants[29] = 0x3b ^ 0x2d;
        // & binds tighter than ^. (0x73 ^ 0x40) and (0x48 ^ 0x7b) are both 0x33, and 0x33 & ~0x33
        // is 0, so this leaves 0x53 ^ 0x48, or 27.
        constants[30] = 0x53 ^ 0x48 ^ (0x73 ^ 0x40) & ~(0x48 ^ 0x7b);
        constants[31] = 0x1e ^ 0xf ^ (0xb3 ^ 0xba);
        constants[32] = 0x15 ^ 0x23 ^ (0x30 ^ 0x1b);
        constants[33] = 0xea ^ 0xbf ^ (0xc0 ^ 0xb4);
        constants[34] = 0x12 ^ 0x5c ^ (0x41 ^ 0x10);
        constants[35] = 0x30 ^ 0x13;
        // 0x4c ^ 0x69 is 0x25, and XOR with 1 gives 36.
        constants[36] = 0x4c ^ 0x69 ^ " ".length();
        // 0xb5 ^ 0xa5 is 0x10 and 0xae ^ 0x9b is 0x35, so the slot holds 37, the size of strings.
        constants[37] = 0xb5 ^ 0xa5 ^ (0xae ^ 0x9b);
    }

    @Override
    public boolean onMessageReactionAdd(MessageReactionAddEvent event) {
        // constants[0] is 0, so each early return yields false. The true returns below use
        // constants[1], which is 1.
        if (!isCoreEnabled(getCore()))
            return constants[0] != 0;
        // Every input to a guard, whether a module, settings object, manager or event part, is
        // fetched through its own wrapper call on each event rather than held in a field.
        if (!isModuleReady(getTicketModule()))
            return constants[0] != 0;
        // The event's guild must match the one obtained through getDiscordModule. isSameValue
        // takes two Objects, so the outcome is whatever its bound target decides for them.
        if (!isSameValue(getGuild(event), getDiscordGuild(getDiscordModule())))
            return constants[0] != 0;
        // A reaction from a user for whom isBot returns true is dropped with false.
        if (isBot(getUser(event)))
            return constants[0] != 0;
        // Two channel checks are tried in turn. A match on the first leads to the ticket branch at
        // the bottom, a match only on the second leads to the message branch, and no match returns
        // false.
        if (!ticketChannelEquals(getChannelId(getChannel(event)), getTicketChannelId(getSettings(getSettingsModule())))) {
            // The second check reads its channel, settings and module through cells 28 to 33,
            // apart from the first check's cells, though it uses the same method types.
            if (!createChannelEquals(getCreateChannelId(getCreateChannel(event)), getCreateChannelSetting(getCreateSettings(getCreateSettingsModule())))) {
                return constants[0] != 0;
            } else {
                // The message is fetched asynchronously and the callback runs later. This method
                // returns true at once, before any reaction is removed or ticket created.
                queueWithCallback(retrieveMessage(getMessageChannel(event), getMessageId(event)), (Consumer<Message>) message -> {
                    try {
                        // The reacted emote's name is compared with strings[constants[1]]. For any
                        // other emote, that reaction is removed for the reacting user and the
                        // callback ends.
                        if (!createEmoteEquals(getCreateEmoteName(getCreateEmote(event)), strings[constants[1]])) {
                            queueForeignRemoval(removeForeignReaction(message, getForeignEmoteName(getForeignEmote(event)), getForeignUser(event)));
                            return;
                        }
                        // For the matching emote, the reaction is removed before the ticket check,
                        // so it comes off whether or not a ticket is made.
                        queueCreateRemoval(removeCreateReaction(message, getCreateReactionName(getCreateReactionEmote(event)), getCreateUser(event)));
                        // A member for whom hasTicket returns true gets no second ticket.
                        if (hasTicket(getCheckManager(getCheckModule()), getCheckMember(event))) {
                            return;
                        }
                        // Reached only when the emote matched and hasTicket returned false.
                        createTicket(getCreateManager(getCreateModule()), getCreateMember(event));
                    } catch (IllegalStateException e) {
                        // An IllegalStateException from any step in the callback is handled by
                        // removing the reaction through the event's MessageReaction instead of the
                        // fetched message. Other exceptions leave the callback unhandled here.
                        queueFallbackRemoval(removeReaction(getReaction(event), getFallbackUser(event)));
                    }
                });
                // true reports the event as taken, even though the work is still queued.
                return constants[1] != 0;
            }
        } else {
            // In the ticket channel, only the emote named by strings[constants[0]] is acted on.
            // Any other emote returns false and the reaction is left in place.
            if (!ticketEmoteEquals(getEmoteName(getEmote(event)), strings[constants[0]])) {
                return constants[0] != 0;
            }

            // The manager and the ticket are fetched separately, and the ticket is looked up by
            // the event's text channel.
            TicketManager manager = getTicketManager(getManagerModule());
            Ticket ticket = getTicket(manager, getTicketChannel(event));
            // handleTicket receives the ticket found for this channel together with the reacting
            // member.
            handleTicket(getHandleManager(getHandleModule()), ticket, getMember(event));
            return constants[1] != 0;
        }
    }

    private static boolean isCoreEnabled(CloudBasedCore core) {
        // Cell 0 holds this site, and a null cell means it is not linked yet.
        Linkage linked = (Linkage)Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking passes the bootstrap handle, a fresh lookup of this class, a call-site
                // name and typeIsCoreEnabled. keep stores the result only if the cell is still
                // empty, so racing threads all go on with whichever Linkage landed first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsCoreEnabled()), (LinkageError)null);
            } catch (LinkageError error) {
                // A linking failure is stored too, so later calls rethrow that error from get
                // without trying to link again.
                linked = Linkage.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact needs the call's symbolic type to match the target exactly. The
            // (boolean) cast and the CloudBasedCore argument must agree with typeIsCoreEnabled.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            // Whatever the target throws leaves this wrapper unchanged through pass, whether or
            // not it is a checked exception.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle itself is cached in cell 1 and shared by every other wrapper.
        Linkage linked = (Linkage)Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic looks up a static method of this class whose type is (Lookup, String,
                // MethodType)CallSite, the shape bootstrap has.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TicketEventHandler.class, "", typeBootstrap()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors through failure, so every
                // cached error has one type.
                linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, (Object)null, error);
            }
        }

        // If cell 1 holds an error, get throws it here, inside the calling wrapper's try. It is
        // caught there as a LinkageError and stored in that wrapper's own cell as well.
        return (MethodHandle)linked.get();
    }

    private static MethodType typeBootstrap() {
        // Lookup, String and MethodType are the order Linkage.site passes its arguments in.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType typeIsCoreEnabled() {
        // Boolean.TYPE is the primitive boolean, matching the (boolean) cast in isCoreEnabled.
        Class[] parameters = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static CloudBasedCore getCore() {
        // Cell 2. The type takes no arguments, so the spec can only be a static method or a static
        // field read.
        Linkage linked = (Linkage)Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCore()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetCore() {
        Class[] parameters = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static boolean isModuleReady(TicketModule module) {
        // Cell 3. Its boolean is the second gate in the handler, after isCoreEnabled.
        Linkage linked = (Linkage)Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsModuleReady()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeIsModuleReady() {
        Class[] parameters = new Class[]{TicketModule.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static TicketModule getTicketModule() {
        // Cell 4. getSettingsModule, getManagerModule, getHandleModule, getCreateSettingsModule,
        // getCheckModule and getCreateModule link the same no-argument type in cells 16, 22, 26,
        // 33, 53 and 57.
        Linkage linked = (Linkage)Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetTicketModule() {
        Class[] parameters = new Class[]{};
        return MethodType.methodType(TicketModule.class, parameters);
    }

    private static boolean isSameValue(Object first, Object second) {
        // Cell 5. Both parameters are declared Object, so the symbolic type is (Object,
        // Object)boolean, and the Guild arguments are widened before invokeExact sees them.
        Linkage linked = (Linkage)Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsSameValue()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeIsSameValue() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static Guild getGuild(MessageReactionAddEvent event) {
        // Cell 6. Supplies the event side of the guild comparison.
        Linkage linked = (Linkage)Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGuild()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (Guild)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetGuild() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    private static Guild getDiscordGuild(DiscordModule module) {
        // Cell 7. Takes the DiscordModule from cell 8 and returns the Guild the event's guild is
        // compared with.
        Linkage linked = (Linkage)Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetDiscordGuild()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            return (Guild)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetDiscordGuild() {
        Class[] parameters = new Class[]{DiscordModule.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    private static DiscordModule getDiscordModule() {
        // Cell 8. A no-argument type, so the spec is a static method or a static field read.
        Linkage linked = (Linkage)Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetDiscordModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            return (DiscordModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetDiscordModule() {
        Class[] parameters = new Class[]{};
        return MethodType.methodType(DiscordModule.class, parameters);
    }

    private static boolean isBot(User user) {
        // Cell 9. The User comes from getUser in cell 10.
        Linkage linked = (Linkage)Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsBot()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeIsBot() {
        Class[] parameters = new Class[]{User.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static User getUser(MessageReactionAddEvent event) {
        // Cell 10. getForeignUser, getCreateUser and getFallbackUser link the same
        // (MessageReactionAddEvent)User type in cells 45, 50 and 62.
        Linkage linked = (Linkage)Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUser()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (User)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetUser() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(User.class, parameters);
    }

    private static boolean ticketChannelEquals(String value, Object other) {
        // Cell 11. typeStringEquals is (String, Object)boolean, shared with ticketEmoteEquals,
        // createChannelEquals and createEmoteEquals in cells 17, 28 and 38.
        Linkage linked = (Linkage)Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringEquals()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeStringEquals() {
        Class[] parameters = new Class[]{String.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static String getChannelId(TextChannel channel) {
        // Cell 12. getCreateChannelId links the same (TextChannel)String type in cell 29.
        Linkage linked = (Linkage)Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetChannelId()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetChannelId() {
        Class[] parameters = new Class[]{TextChannel.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static TextChannel getChannel(MessageReactionAddEvent event) {
        // Cell 13. getTicketChannel and getCreateChannel link the same type in cells 23 and 30.
        Linkage linked = (Linkage)Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetChannel()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, (Object)null, error);
            }
        }

        try {
            return (TextChannel)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetChannel() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(TextChannel.class, parameters);
    }

    private static String getTicketChannelId(TicketSettings settings) {
        // Cell 14. getCreateChannelSetting links the same (TicketSettings)String type in cell 31.
        Linkage linked = (Linkage)Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSettingsValue()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetSettingsValue() {
        Class[] parameters = new Class[]{TicketSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static TicketSettings getSettings(TicketModule module) {
        // Cell 15. getCreateSettings links the same type in cell 32.
        Linkage linked = (Linkage)Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSettings()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, (Object)null, error);
            }
        }

        try {
            return (TicketSettings)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetSettings() {
        Class[] parameters = new Class[]{TicketModule.class};
        return MethodType.methodType(TicketSettings.class, parameters);
    }

    private static TicketModule getSettingsModule() {
        // Cell 16. Supplies the module for the first channel check.
        Linkage linked = (Linkage)Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean ticketEmoteEquals(String value, Object other) {
        // Cell 17. Used only in the ticket branch, against strings[constants[0]].
        Linkage linked = (Linkage)Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringEquals()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getEmoteName(MessageReaction.ReactionEmote emote) {
        // Cell 18. typeGetEmoteName is reused by getCreateEmoteName, getForeignEmoteName and
        // getCreateReactionName in cells 39, 43 and 48.
        Linkage linked = (Linkage)Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmoteName()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(emote);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetEmoteName() {
        Class[] parameters = new Class[]{MessageReaction.ReactionEmote.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MessageReaction.ReactionEmote getEmote(MessageReactionAddEvent event) {
        // Cell 19. getCreateEmote, getForeignEmote and getCreateReactionEmote link the same type
        // in cells 40, 44 and 49.
        Linkage linked = (Linkage)Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmote()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, (Object)null, error);
            }
        }

        try {
            return (MessageReaction.ReactionEmote)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetEmote() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageReaction.ReactionEmote.class, parameters);
    }

    private static Ticket getTicket(TicketManager manager, TextChannel channel) {
        // Cell 20. The manager comes first and the channel second, the order typeGetTicket
        // declares.
        Linkage linked = (Linkage)Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicket()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, (Object)null, error);
            }
        }

        try {
            return (Ticket)((CallSite)linked.get()).getTarget().invokeExact(manager, channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetTicket() {
        Class[] parameters = new Class[]{TicketManager.class, TextChannel.class};
        return MethodType.methodType(Ticket.class, parameters);
    }

    private static TicketManager getTicketManager(TicketModule module) {
        // Cell 21. getHandleManager, getCheckManager and getCreateManager link the same
        // (TicketModule)TicketManager type in cells 25, 52 and 56.
        Linkage linked = (Linkage)Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketManager()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, (Object)null, error);
            }
        }

        try {
            return (TicketManager)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetTicketManager() {
        Class[] parameters = new Class[]{TicketModule.class};
        return MethodType.methodType(TicketManager.class, parameters);
    }

    private static TicketModule getManagerModule() {
        // Cell 22. Supplies the module the ticket branch reads its manager from.
        Linkage linked = (Linkage)Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TextChannel getTicketChannel(MessageReactionAddEvent event) {
        // Cell 23. A channel fetch for the ticket lookup, linked apart from cell 13, which serves
        // the channel check.
        Linkage linked = (Linkage)Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetChannel()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, (Object)null, error);
            }
        }

        try {
            return (TextChannel)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void handleTicket(TicketManager manager, Ticket ticket, Member member) {
        // Cell 24. The call below is a statement, so its symbolic type ends in void and the target
        // must return void.
        Linkage linked = (Linkage)Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHandleTicket()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(manager, ticket, member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeHandleTicket() {
        Class[] parameters = new Class[]{TicketManager.class, Ticket.class, Member.class};
        // Void.TYPE is primitive void. A target that returns a value would fail the type check in
        // Linkage.site.
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static TicketManager getHandleManager(TicketModule module) {
        // Cell 25. Supplies the manager that handleTicket works through.
        Linkage linked = (Linkage)Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketManager()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, (Object)null, error);
            }
        }

        try {
            return (TicketManager)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TicketModule getHandleModule() {
        // Cell 26. Supplies the module for getHandleManager.
        Linkage linked = (Linkage)Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Member getMember(MessageReactionAddEvent event) {
        // Cell 27. Supplies the member passed to handleTicket.
        Linkage linked = (Linkage)Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetMember()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, (Object)null, error);
            }
        }

        try {
            return (Member)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetMember() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(Member.class, parameters);
    }

    private static boolean createChannelEquals(String value, Object other) {
        // Cell 28. Decides whether the message branch runs.
        Linkage linked = (Linkage)Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringEquals()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getCreateChannelId(TextChannel channel) {
        // Cell 29. Reads the id compared in the second channel check.
        Linkage linked = (Linkage)Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetChannelId()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TextChannel getCreateChannel(MessageReactionAddEvent event) {
        // Cell 30. Supplies the channel for the second check.
        Linkage linked = (Linkage)Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetChannel()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, (Object)null, error);
            }
        }

        try {
            return (TextChannel)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getCreateChannelSetting(TicketSettings settings) {
        // Cell 31. Supplies the settings value compared in the second channel check.
        Linkage linked = (Linkage)Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSettingsValue()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TicketSettings getCreateSettings(TicketModule module) {
        // Cell 32. Supplies the settings object read through cell 31.
        Linkage linked = (Linkage)Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSettings()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, (Object)null, error);
            }
        }

        try {
            return (TicketSettings)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TicketModule getCreateSettingsModule() {
        // Cell 33. Supplies the module for the second check's settings.
        Linkage linked = (Linkage)Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void queueWithCallback(RestAction action, Consumer callback) {
        // Cell 34. Takes the RestAction from retrieveMessage and the Consumer built in
        // onMessageReactionAdd, in that order.
        Linkage linked = (Linkage)Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeQueueAction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeQueueAction() {
        // Raw RestAction and Consumer match the erased types at the call, where the lambda is cast
        // to Consumer<Message>.
        Class[] parameters = new Class[]{RestAction.class, Consumer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static RestAction retrieveMessage(MessageChannel channel, String messageId) {
        // Cell 35. Its RestAction is what queueWithCallback receives.
        Linkage linked = (Linkage)Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRetrieveMessage()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, (Object)null, error);
            }
        }

        try {
            return (RestAction)((CallSite)linked.get()).getTarget().invokeExact(channel, messageId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeRetrieveMessage() {
        Class[] parameters = new Class[]{MessageChannel.class, String.class};
        return MethodType.methodType(RestAction.class, parameters);
    }

    private static MessageChannel getMessageChannel(MessageReactionAddEvent event) {
        // Cell 36. Supplies the channel the message is fetched from.
        Linkage linked = (Linkage)Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetMessageChannel()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, (Object)null, error);
            }
        }

        try {
            return (MessageChannel)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetMessageChannel() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageChannel.class, parameters);
    }

    private static String getMessageId(MessageReactionAddEvent event) {
        // Cell 37. The id is a String, matching the String parameter of retrieveMessage.
        Linkage linked = (Linkage)Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetMessageId()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetMessageId() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean createEmoteEquals(String value, Object other) {
        // Cell 38. Runs inside the callback against strings[constants[1]].
        Linkage linked = (Linkage)Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringEquals()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getCreateEmoteName(MessageReaction.ReactionEmote emote) {
        // Cell 39. Reads the name compared in createEmoteEquals.
        Linkage linked = (Linkage)Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmoteName()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(emote);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageReaction.ReactionEmote getCreateEmote(MessageReactionAddEvent event) {
        // Cell 40. Supplies the emote for getCreateEmoteName.
        Linkage linked = (Linkage)Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmote()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, (Object)null, error);
            }
        }

        try {
            return (MessageReaction.ReactionEmote)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void queueForeignRemoval(RestAction action) {
        // Cell 41. typeQueueRestAction, (RestAction)void, is shared with queueCreateRemoval and
        // queueFallbackRemoval in cells 46 and 59.
        Linkage linked = (Linkage)Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeQueueRestAction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeQueueRestAction() {
        Class[] parameters = new Class[]{RestAction.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static RestAction removeForeignReaction(Message message, String emoji, User user) {
        // Cell 42. typeRemoveMessageReaction takes the message, an emoji name and a user, and
        // removeCreateReaction links it too, in cell 47.
        Linkage linked = (Linkage)Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRemoveMessageReaction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, (Object)null, error);
            }
        }

        try {
            return (RestAction)((CallSite)linked.get()).getTarget().invokeExact(message, emoji, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeRemoveMessageReaction() {
        Class[] parameters = new Class[]{Message.class, String.class, User.class};
        return MethodType.methodType(RestAction.class, parameters);
    }

    private static String getForeignEmoteName(MessageReaction.ReactionEmote emote) {
        // Cell 43. Reads the name of a non-matching emote so that reaction can be removed.
        Linkage linked = (Linkage)Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmoteName()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(emote);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageReaction.ReactionEmote getForeignEmote(MessageReactionAddEvent event) {
        // Cell 44. Supplies the emote for getForeignEmoteName.
        Linkage linked = (Linkage)Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmote()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, (Object)null, error);
            }
        }

        try {
            return (MessageReaction.ReactionEmote)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User getForeignUser(MessageReactionAddEvent event) {
        // Cell 45. Supplies the user whose non-matching reaction is removed.
        Linkage linked = (Linkage)Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUser()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, (Object)null, error);
            }
        }

        try {
            return (User)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void queueCreateRemoval(RestAction action) {
        // Cell 46. Queues removal of the matching reaction before the ticket check.
        Linkage linked = (Linkage)Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeQueueRestAction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static RestAction removeCreateReaction(Message message, String emoji, User user) {
        // Cell 47. Builds the removal of the matching reaction.
        Linkage linked = (Linkage)Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRemoveMessageReaction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, (Object)null, error);
            }
        }

        try {
            return (RestAction)((CallSite)linked.get()).getTarget().invokeExact(message, emoji, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getCreateReactionName(MessageReaction.ReactionEmote emote) {
        // Cell 48. Reads the matching emote's name for its removal.
        Linkage linked = (Linkage)Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmoteName()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(emote);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MessageReaction.ReactionEmote getCreateReactionEmote(MessageReactionAddEvent event) {
        // Cell 49. Supplies the emote for getCreateReactionName.
        Linkage linked = (Linkage)Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetEmote()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, (Object)null, error);
            }
        }

        try {
            return (MessageReaction.ReactionEmote)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static User getCreateUser(MessageReactionAddEvent event) {
        // Cell 50. Supplies the user whose matching reaction is removed.
        Linkage linked = (Linkage)Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUser()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, (Object)null, error);
            }
        }

        try {
            return (User)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean hasTicket(TicketManager manager, Member member) {
        // Cell 51. Its boolean decides whether createTicket runs.
        Linkage linked = (Linkage)Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHasTicket()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(manager, member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeHasTicket() {
        Class[] parameters = new Class[]{TicketManager.class, Member.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static TicketManager getCheckManager(TicketModule module) {
        // Cell 52. Supplies the manager asked by hasTicket.
        Linkage linked = (Linkage)Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketManager()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, (Object)null, error);
            }
        }

        try {
            return (TicketManager)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TicketModule getCheckModule() {
        // Cell 53. Supplies the module for getCheckManager.
        Linkage linked = (Linkage)Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Member getCheckMember(MessageReactionAddEvent event) {
        // Cell 54. Supplies the member checked by hasTicket.
        Linkage linked = (Linkage)Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetMember()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, (Object)null, error);
            }
        }

        try {
            return (Member)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void createTicket(TicketManager manager, Member member) {
        // Cell 55. The call below is a void statement, matching typeCreateTicket.
        Linkage linked = (Linkage)Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCreateTicket()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(manager, member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCreateTicket() {
        Class[] parameters = new Class[]{TicketManager.class, Member.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static TicketManager getCreateManager(TicketModule module) {
        // Cell 56. Supplies the manager that creates the ticket.
        Linkage linked = (Linkage)Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketManager()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, (Object)null, error);
            }
        }

        try {
            return (TicketManager)((CallSite)linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TicketModule getCreateModule() {
        // Cell 57. Supplies the module for getCreateManager.
        Linkage linked = (Linkage)Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetTicketModule()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, (Object)null, error);
            }
        }

        try {
            return (TicketModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Member getCreateMember(MessageReactionAddEvent event) {
        // Cell 58. Supplies the member the ticket is created for.
        Linkage linked = (Linkage)Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetMember()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, (Object)null, error);
            }
        }

        try {
            return (Member)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void queueFallbackRemoval(RestAction action) {
        // Cell 59. Runs only from the IllegalStateException handler in the callback.
        Linkage linked = (Linkage)Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeQueueRestAction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static RestAction removeReaction(MessageReaction reaction, User user) {
        // Cell 60. Works from the event's MessageReaction rather than the fetched Message.
        Linkage linked = (Linkage)Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRemoveReaction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, (Object)null, error);
            }
        }

        try {
            return (RestAction)((CallSite)linked.get()).getTarget().invokeExact(reaction, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeRemoveReaction() {
        Class[] parameters = new Class[]{MessageReaction.class, User.class};
        return MethodType.methodType(RestAction.class, parameters);
    }

    private static MessageReaction getReaction(MessageReactionAddEvent event) {
        // Cell 61. Supplies the reaction for the fallback removal.
        Linkage linked = (Linkage)Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetReaction()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, (Object)null, error);
            }
        }

        try {
            return (MessageReaction)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetReaction() {
        Class[] parameters = new Class[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageReaction.class, parameters);
    }

    private static User getFallbackUser(MessageReactionAddEvent event) {
        // Cell 62, the highest index, so cells needs at least 63 slots.
        Linkage linked = (Linkage)Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUser()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, (Object)null, error);
            }
        }

        try {
            return (User)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site
    private static final class Linkage {
        /**
         * One slot per wrapper, indexed 0 to 62. A slot goes from null to a Linkage once and is
         * never reset.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(63);
        /**
         * The linked object: a MethodHandle in cell 1, and a CallSite elsewhere when linking
         * succeeds.
         */
        final Object value;
        /**
         * When set, get throws this instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, so the first Linkage stored wins. The
            // one just built is dropped if another thread got there first, and reading the cell
            // back returns the winner.
            cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
            return (Linkage)cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, the name and the type, passed to bootstrap in that
                // order.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap also fails this test, so it becomes a ClassCastException
                // and then a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
         * Links a value rather than a call site, with the same wrapping of failures as site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only a bootstrap with at least two parameters whose first is a Lookup.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // The bootstrap result passes through an identity handle for the class in
                    // arguments[2]. That casts it to that class, or throws ClassCastException,
                    // which is wrapped below.
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    // Any other bootstrap shape is refused with a BootstrapMethodError.
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError, so it can be stored in
         * a Linkage like any link failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            Object error;
            // A cause that is already a LinkageError is returned as is, so its own type survives.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                // IncompatibleClassChangeError is the default. The three checks below replace it
                // for access, missing-method and missing-field failures, keeping the message.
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

                ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                // The cause was set just above: the exception's own cause when it has one,
                // otherwise the exception itself, so the trace still leads back to the lookup.
                return (LinkageError)error;
            }
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the throwable leaves unchanged even when
            // checked. Callers write throw Linkage.pass(...) so the compiler sees the method end
            // there.
            throw (T) thrown;
        }
    }
}
