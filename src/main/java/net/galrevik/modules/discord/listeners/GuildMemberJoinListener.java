/*
 * Reacts to members joining a Discord guild. When the join happens in the guild held by the
 * DiscordModule and both the core check and the welcome setting pass, it posts a welcome embed to
 * a channel named in the settings, sends the new user a direct message, and queues a role named
 * after a Rank. It then hands every join to the rules module's event handler. Almost every call
 * goes through a private static wrapper that links a CallSite on first use via bootstrap, which
 * resolves member references kept in linkStrings. The static block must fill intConstants, then
 * encodedStrings, then the link tables, before any wrapper runs.
 */
package net.galrevik.modules.discord.listeners;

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

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.rules.RulesModule;
import net.galrevik.modules.discord.utils.DiscordSettings;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.RankAdapter;
import net.galrevik.serverapi.adapter.database.model.Rank;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance state. Every table and every cached call site is static, so all instances
 * share them, and per-event work reads only those tables and the event.
 */
public class GuildMemberJoinListener extends ListenerAdapter {

    /**
     * Assigned once in the static block. If any of the three call sites it needs fails to link, or
     * the lookup throws, class initialization fails and the listener cannot be loaded at all.
     */
    public static final DiscordModule discordModule;

    static {
        // Must run first: the decoders, initLinkTable and bootstrap all index through
        // intConstants, so calling anything else earlier would read a null array.
        initIntConstants();
        // Fills encodedStrings. initLinkTable copies from it, and bootstrap splits link strings on
        // encodedStrings[0x04], so this has to finish before the link table is built.
        initEncodedStrings();
        // Builds linkStrings and linkClasses, which bootstrap reads on every first link. A site
        // linked before this point makes bootstrap throw inside its own catch and return null, and
        // the resulting BootstrapMethodError stays cached in that site's Linkage cell for good.
        initLinkTable();
        // Three chained call sites: getCloudBasedCore supplies the core, getModuleHandler takes it
        // to a ModuleHandler, and getModuleFromHandler looks up DiscordModule.class there. The
        // Object result is cast, so a target returning another type raises ClassCastException
        // while the class initializes.
        discordModule = (DiscordModule) getModuleFromHandler(getModuleHandler(getCloudBasedCore()), DiscordModule.class);
    }

    /**
     * JDA's ListenerAdapter dispatch calls this for each member join. The welcome block and the
     * rules handoff are independent, so the rules module's handler runs even when the welcome
     * conditions are false.
     */
    @Override
    public void onGuildMemberJoin(@NotNull GuildMemberJoinEvent event) {
        // The operands are evaluated left to right with short-circuit &&. When isSameGuild returns
        // false, neither the core site nor the settings sites are linked or invoked. isSameGuild
        // receives both guilds as Object, so the comparison is whatever its linked target does
        // with two Objects.
        if (isSameGuild(getEventGuild(event), getDiscordModuleGuild(getDiscordModule())) && isCoreEnabled(getCloudCoreForSettings()) && isWelcomeEnabled(getModuleSettings(getDiscordModuleForEmbed()))) {
            // The title is encodedStrings[0x00] followed by getTitleSuffix(). The description is
            // the name from getMemberDisplayName followed by encodedStrings[0x01]. Java evaluates
            // arguments left to right, so getEventUser runs before either builder. Each append
            // wrapper returns its builder, which lets the chains nest inside out.
            final MessageEmbed logEmbed = buildJoinEmbed(getEventUser(event), builderToTitle(appendTitleText(appendTitlePrefix(new StringBuilder(), encodedStrings[0x00]), getTitleSuffix())), builderToDescription(appendDescriptionText(appendDescriptionName(new StringBuilder(), getMemberDisplayName(getEventMember(event))), encodedStrings[0x01])));
            // The channel is found by the name getWelcomeChannelName returns from the module's
            // settings. A zero-length MessageEmbed array is passed as the extra embeds, so
            // logEmbed is the only embed handed over. queueMessage then submits the returned
            // MessageAction; JDA actions do nothing until queued.
            queueMessage(sendEmbeds(getTextChannel(getEventGuildForChannel(event), getWelcomeChannelName(getSettingsOfModule(getDiscordModuleForChannel()))), logEmbed, new MessageEmbed[0x00]));
            // The direct message receives two strings: encodedStrings[0x02] followed by
            // getRoleNameSuffix(), and the member's name followed by encodedStrings[0x03].
            // sendDirectMessage is a void site, so any queuing of the message happens inside its
            // linked target.
            sendDirectMessage(getEventUserForDm(event), builderToRoleString(appendRoleName(appendRoleHeader(new StringBuilder(), encodedStrings[0x02]), getRoleNameSuffix())), builderToFieldText(appendFieldSuffix(appendAuthorName(new StringBuilder(), getMemberDisplayNameForField(getEventMemberForField(event))), encodedStrings[0x03])));
            // The role name comes from a Rank reached through the core's AdapterHandler and its
            // RankAdapter. getRank receives only the adapter, so which rank is used is decided by
            // its target.
            final String defaultRole = getRankName(getRank(getRankAdapter(getAdapterHandler(getCloudCoreForRank()))));
            // getRoleByName resolves defaultRole in the joined guild. addRole receives that guild,
            // the new member and the role, and queueAuditable submits the returned action. The
            // guild and member are fetched again through separate cells, each linked on its own.
            queueAuditable(addRole(getEventGuildForRole(event), getEventMemberForRole(event), getRoleByName(getEventGuildForRoleLookup(event), defaultRole)));
        }
        // Runs for every join, whatever the welcome conditions. The RulesModule instance is
        // obtained through getModuleForListener with this listener and the class, and its
        // EventHandler receives the event. The boolean result only decides an early return.
        if (handleEvent(getEventHandler(getModuleForListener(this, RulesModule.class)), event)) {
            return;
        }
    }

    /**
     * Looks up a module by class through the DiscordModuleHandler of the DiscordModule returned by
     * getDiscordModuleForHandler. The untyped result is cast to the module type: a result of
     * another type raises ClassCastException, and null passes through the cast unchanged.
     */
    public net.galrevik.modules.discord.module.DiscordModule getModule(final Class<? extends net.galrevik.modules.discord.module.DiscordModule> clazz) {
        return (net.galrevik.modules.discord.module.DiscordModule) getModuleByClass(getModuleHandlerOf(getDiscordModuleForHandler()), clazz);
    }

    /**
     * Decoded strings, filled once by initEncodedStrings and sized by intConstants[0x28]. Slots
     * are addressed through intConstants. A slot whose decryption failed holds null, because
     * decryptDes and decryptDesPlain return null on error.
     */
    private static String[] encodedStrings;
    /**
     * Integer table filled first by initIntConstants. Almost every array index and size in the
     * class is read from here rather than written literally, so changing one entry moves data
     * between slots everywhere that entry is used.
     */
    private static int[] intConstants;
    /**
     * Member references that bootstrap splits into owner class name, member name, descriptor or
     * type index, and kind marker. initLinkTable copies them from encodedStrings, and they are
     * indexed by the call-site name that bootstrap parses.
     */
    private static String[] linkStrings;
    /**
     * Field types for field-kind link strings. bootstrap picks one by parsing the third split
     * field as an index, and initLinkTable stores DiscordModule and String here.
     */
    private static Class[] linkClasses;

    // Resolves an encoded member reference ("class, name, descriptor, kind") into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must be a decimal index into linkStrings. Integer.parseInt throws
            // NumberFormatException otherwise, and the catch below turns that into a null return.
            final String[] split = GuildMemberJoinListener.linkStrings[Integer.parseInt(name)].split(GuildMemberJoinListener.encodedStrings[0x04]);
            // Class.forName(String) loads the owner class with the caller's class loader. A
            // missing class throws ClassNotFoundException, which also ends in the catch.
            final Class<?> classIn = Class.forName(split[GuildMemberJoinListener.intConstants[0x00]]);
            final String name2 = split[GuildMemberJoinListener.intConstants[0x01]];
            // Only the length of the kind field matters, not its characters. intConstants[0x02] is
            // 2 and intConstants[0x03] is 3, being lengths of space literals. So length 2 means
            // virtual method, below 2 static method, 3 instance getter, and the lengths in
            // intConstants[0x04] and [0x05] pick static getter and setter; any other length means
            // static setter.
            final int length = split[GuildMemberJoinListener.intConstants[0x03]].length();
            MethodHandle methodHandle = null;
            if (length <= GuildMemberJoinListener.intConstants[0x02]) {
                // For methods, the third field is a JVM descriptor. It is resolved against this
                // class's loader so that project types named in it can be found.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[GuildMemberJoinListener.intConstants[0x02]], GuildMemberJoinListener.class.getClassLoader());
                if (length == GuildMemberJoinListener.intConstants[0x02]) {
                    // findVirtual puts the owner class in front as the receiver parameter, so the
                    // resulting type is (owner, params...) and must equal the site type exactly.
                    methodHandle = lookup.findVirtual(classIn, name2, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name2, methodDesc);
                }
            }
            else {
                // For fields, the third field is instead an index into linkClasses giving the
                // field's type. An index outside that two-entry table throws and ends in the
                // catch.
                final Class typeLookup = GuildMemberJoinListener.linkClasses[Integer.parseInt(split[GuildMemberJoinListener.intConstants[0x02]])];
                if (length == GuildMemberJoinListener.intConstants[0x03]) {
                    methodHandle = lookup.findGetter(classIn, name2, typeLookup);
                }
                else if (length == GuildMemberJoinListener.intConstants[0x04]) {
                    methodHandle = lookup.findStaticGetter(classIn, name2, typeLookup);
                }
                else if (length == GuildMemberJoinListener.intConstants[0x05]) {
                    methodHandle = lookup.findSetter(classIn, name2, typeLookup);
                }
                else {
                    // Any kind length not matched above falls through to a static setter.
                    methodHandle = lookup.findStaticSetter(classIn, name2, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently, which is why a Linkage cell can keep
            // the site and call getTarget on every use.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Failures are printed and reported as null rather than thrown. Linkage.createCallSite
            // then rejects the null with ClassCastException, so the wrapper's cell caches a
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses a repeating-key XOR. It Base64-decodes the payload, reads the bytes as UTF-8 text,
     * and XORs each char with the key char at the running position modulo the key length. With a
     * three-char key, text char 3 reuses the key char used for text char 0, char 4 the one for
     * char 1, and so on.
     */
    private static String decodeXor(final String base64Payload, final String key) {
        // Decoding to a String first means the XOR works on UTF-16 chars, not raw bytes. A payload
        // that is not valid Base64 throws IllegalArgumentException, which this method does not
        // catch, so class initialization would fail.
        final String s = new String(Base64.getDecoder().decode(base64Payload.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // n drives the key position and i the text position. Both start from the same table value
        // and advance together, so the key offset stays fixed relative to the text.
        int n = GuildMemberJoinListener.intConstants[0x00];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = GuildMemberJoinListener.intConstants[0x00];
        while (i < length) {
            final char c = charArray2[i];
            // The XOR result is cast back to char, so every appended value stays within 16 bits.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts a Base64 DES payload. The key is derived by hashing the UTF-8 key text and keeping
     * the first intConstants[0x0c] bytes of the digest; Arrays.copyOf would zero-pad if the digest
     * were shorter.
     */
    private static String decryptDes(final String base64Payload, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), GuildMemberJoinListener.intConstants[0x0c]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[0x02] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up
            // to decrypt.
            instance.init(GuildMemberJoinListener.intConstants[0x02], keySpec);
            // The payload is Base64-decoded before doFinal, and the resulting plaintext bytes are
            // read as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(base64Payload.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Every failure, from an unknown algorithm to a bad key or bad padding, is printed and
            // turned into null. The affected encodedStrings slot then holds null instead of
            // stopping class initialization.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDes, but uses the whole digest as the key with no
     * truncation, and takes the algorithm from the names given to SecretKeySpec and Cipher here.
     */
    private static String decryptDesPlain(final String base64Payload, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode 2 again selects decryption, as in decryptDes.
            instance.init(GuildMemberJoinListener.intConstants[0x02], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(base64Payload.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Like decryptDes, it reports failure as null, so callers cannot tell a failed slot
            // from one never written.
            return null;
        }
    }

    /**
     * Fills the 0x29-entry table that every index in this class goes through. Entries 0x01 to 0x03
     * are the lengths of one, two and three spaces, so 1, 2 and 3. The rest are constant
     * expressions of XOR, sum and difference, evaluated once here.
     */
    private static void initIntConstants() {
        intConstants = new int[0x29];
        // Additive operators bind tighter than ^, so each sum is computed before the XOR, and the
        // & only combines the two parenthesized halves. The trailing unary minus applies to the
        // length call.
        intConstants[0x00] = ((104 + 18 - 63 + 81 ^ 19 + 56 - 51 + 112) & (0xca ^ 0x8a ^ (0x63 ^ 0x27) ^ -" ".length()));
        intConstants[0x01] = " ".length();
        intConstants[0x02] = "  ".length();
        intConstants[0x03] = "   ".length();
        intConstants[0x04] = (0xdc ^ 0x82 ^ (0x2e ^ 0x74));
        intConstants[0x05] = (0x83 ^ 0x86);
        intConstants[0x06] = (0x75 ^ 0x56);
        intConstants[0x07] = (0x6f ^ 0x16 ^ (0x4c ^ 0x24));
        intConstants[0x08] = (0x72 ^ 0x2a ^ (0x7b ^ 0x25));
        intConstants[0x09] = (0x50 ^ 0x46);
        intConstants[0x0a] = (0x98 ^ 0x9f);
        intConstants[0x0b] = (0x11 ^ 0x31);
        intConstants[0x0c] = (0x6f ^ 0x67);
        intConstants[0x0d] = (0x37 ^ 0x6a ^ (0x1c ^ 0x48));
        intConstants[0x0e] = (0xb5 ^ 0xbf ^ (0x82 ^ 0x85));
        intConstants[0x0f] = (0xb2 ^ 0xb8);
        intConstants[0x10] = (0x62 ^ 0x69);
        intConstants[0x11] = (0xaa ^ 0x84 ^ (0xe1 ^ 0xc3));
        intConstants[0x12] = (0xa2 ^ 0xb6);
        intConstants[0x13] = (0x46 ^ 0x48);
        intConstants[0x14] = (0xb7 ^ 0xa4);
        intConstants[0x15] = (141 + 69 - 93 + 89 ^ 87 + 90 - 8 + 24);
        intConstants[0x16] = (0x95 ^ 0x85);
        intConstants[0x17] = (0xb8 ^ 0xad);
        intConstants[0x18] = (0x27 ^ 0x1e ^ (0x92 ^ 0xb9));
        intConstants[0x19] = (0xe9 ^ 0xb4 ^ (5 ^ 0x44));
        intConstants[0x1a] = (0x51 ^ 0x4c);
        intConstants[0x1b] = (0x92 ^ 0x85);
        intConstants[0x1c] = (0x73 ^ 0x6b);
        intConstants[0x1d] = (0x4e ^ 0x54);
        intConstants[0x1e] = (0xf0 ^ 0x92 ^ (0xf9 ^ 0x82));
        intConstants[0x1f] = (0xb7 ^ 0x93 ^ (0x7f ^ 0x40));
        intConstants[0x20] = (12 + 125 - 59 + 81 ^ 187 + 14 - 129 + 118);
        intConstants[0x21] = (0x5a ^ 0x63 ^ (0x12 ^ 0x35));
        intConstants[0x22] = (0x3c ^ 0x23);
        intConstants[0x23] = (0xfe ^ 0xaf ^ (0x62 ^ 0x11));
        intConstants[0x24] = (0x34 ^ 0xb ^ (0x7a ^ 0x61));
        intConstants[0x25] = (0xfa ^ 0xb2 ^ (0xf4 ^ 0x99));
        intConstants[0x26] = (0xbb ^ 0x9d);
        intConstants[0x27] = (0x5a ^ 0x7d);
        intConstants[0x28] = (0xa2 ^ 0x8a);
    }

    /**
     * Decodes each string slot once at class load, choosing per slot among decryptDesPlain,
     * decryptDes and decodeXor. Slots are addressed through intConstants, so the write order
     * differs from slot order. Each of intConstants[0x00] through [0x27] is used once as a slot
     * index.
     */
    private static void initEncodedStrings() {
        (encodedStrings = new String[GuildMemberJoinListener.intConstants[0x28]])[GuildMemberJoinListener.intConstants[0x00]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x01]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x02]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x03]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x04]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x05]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x08]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0a]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0c]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0d]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0f]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x10]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x11]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0e]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x13]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x15]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x16]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x07]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x18]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x14]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x12]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x17]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x09]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1b]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1c]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1e]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1d]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1f]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x19]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1a]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x21]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x22]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0b]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x20]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x23]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x06]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x24]] = decryptDesPlain("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x25]] = decodeXor("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x26]] = decryptDes("", "");
        GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x27]] = decryptDesPlain("", "");
    }

    /**
     * Copies decoded member references from encodedStrings into linkStrings under a second
     * permutation of intConstants indices, then records the field types bootstrap may need.
     * linkStrings holds intConstants[0x06] entries.
     */
    private static void initLinkTable() {
        // Indices must stay below intConstants[0x06]; a larger one throws
        // ArrayIndexOutOfBoundsException during class initialization.
        linkStrings = new String[GuildMemberJoinListener.intConstants[0x06]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x01]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x05]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x07]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x08]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x09]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0a]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0b]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0c]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x03]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0d]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0e]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0f]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x04]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x10]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0d]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x11]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0c]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0e]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x12]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x13]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x14]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x15]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0f]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x16]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x17]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x07]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x18]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x18]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x19]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x14]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1a]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x12]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x10]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x17]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x00]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x09]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x05]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1b]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x13]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1c]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1d]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1e]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x16]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1d]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1e]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1f]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1c]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x19]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x20]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x1a]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x0a]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x21]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x08]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x22]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x23]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x0b]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x02]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x20]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1b]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x23]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x1f]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x06]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x15]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x24]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x21]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x25]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x11]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x26]];
        GuildMemberJoinListener.linkStrings[GuildMemberJoinListener.intConstants[0x22]] = GuildMemberJoinListener.encodedStrings[GuildMemberJoinListener.intConstants[0x27]];
        // linkClasses has intConstants[0x02] entries, that is 2. String sits at index 1 and
        // DiscordModule at intConstants[0x00].
        linkClasses = new Class[GuildMemberJoinListener.intConstants[0x02]];
        GuildMemberJoinListener.linkClasses[GuildMemberJoinListener.intConstants[0x00]] = DiscordModule.class;
        GuildMemberJoinListener.linkClasses[GuildMemberJoinListener.intConstants[0x01]] = String.class;
    }
    
    /**
     * Every wrapper below has this shape. It reads its own cell, and on first use links a call
     * site through bootstrapHandle with a lookup made here and the site's MethodType. It stores
     * either the site or the LinkageError, then calls the target with invokeExact. Cell numbers
     * 0x00 to 0x3a must stay distinct and below the cells array's length of 59.
     */
    private static Object getModuleFromHandler(final ModuleHandler o, final Class clazz) {
        // A null cell means the site is not linked yet. Two threads may both link, but store keeps
        // only the first result and both continue with it.
        Linkage linkage = Linkage.cells.get(0x00);
        if (linkage == null) {
            try {
                // The lookup is created inside this class, so bootstrap resolves members with this
                // class's access rights.
                linkage = Linkage.store(0x00, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            }
            catch (LinkageError linkageError) {
                // A link failure is cached, so later calls rethrow the same error instead of
                // retrying the link.
                linkage = Linkage.store(0x00, null, linkageError);
            }
        }
        try {
            // invokeExact requires the call's symbolic type, (ModuleHandler, Class)Object, to
            // equal siteType1 exactly. That is why the result is returned as Object with no cast
            // here; adding one would throw WrongMethodTypeException.
            return ((CallSite)linkage.get()).getTarget().invokeExact(o, clazz);
        }
        catch (Throwable t) {
            // rethrow passes the throwable up unchanged, checked or unchecked, with no wrapping.
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Caches in cell 0x01 a handle to the static method of this class whose type is bootstrapType.
     * Every other wrapper calls this on its first link, so a failure cached here makes every later
     * link fail as well.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(0x01);
        if (linkage == null) {
            try {
                // Looked up with this class's own lookup, so a private static method can be found.
                linkage = Linkage.store(0x01, MethodHandles.lookup().findStatic(GuildMemberJoinListener.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are converted to the matching LinkageError, so they can be
                // cached and rethrown like any other link failure.
                linkage = Linkage.store(0x01, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x01, null, linkageError);
            }
        }
        // get rethrows a cached error here, inside the calling wrapper's try, whose LinkageError
        // catch then stores it in that wrapper's own cell.
        return (MethodHandle)linkage.get();
    }
    
    /**
     * Builds (Lookup, String, MethodType)CallSite. This matches bootstrap's signature and the
     * three arguments createCallSite passes.
     */
    private static MethodType bootstrapType() {
        final Class[] array = new Class[0x03];
        array[0x00] = MethodHandles.Lookup.class;
        array[0x01] = String.class;
        array[0x02] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * MethodType equality is by value, so building the type fresh on each first link still passes
     * createCallSite's comparison with the target's type.
     */
    private static MethodType siteType1() {
        final Class[] array = new Class[0x02];
        array[0x00] = ModuleHandler.class;
        array[0x01] = Class.class;
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Reaches the ModuleHandler from the given core through cell 0x02. In this class it is called
     * only while initializing discordModule.
     */
    private static ModuleHandler getModuleHandler(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(0x02);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x02, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x02, null, linkageError);
            }
        }
        try {
            return (ModuleHandler)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType2() {
        final Class[] array = new Class[0x01];
        array[0x00] = CloudBasedCore.class;
        return MethodType.methodType(ModuleHandler.class, array);
    }
    
    /**
     * Takes no arguments, so its linked target must be a static method or a static getter. Cell
     * 0x03 is separate from cells 0x09 and 0x2e even though all three share siteType3.
     */
    private static CloudBasedCore getCloudBasedCore() {
        Linkage linkage = Linkage.cells.get(0x03);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x03, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x03, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Shared by cells 0x03, 0x09 and 0x2e, which all produce a CloudBasedCore from no arguments.
     */
    private static MethodType siteType3() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0x00]);
    }
    
    /**
     * Linked with two Object parameters and a primitive boolean result. The (boolean) cast on
     * invokeExact matches Boolean.TYPE in siteType4, so no boxing is involved.
     */
    private static boolean isSameGuild(final Object o, final Object o2) {
        Linkage linkage = Linkage.cells.get(0x04);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x04, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x04, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType4() {
        final Class[] array = new Class[0x02];
        array[0x00] = Object.class;
        array[0x01] = Object.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * One of four cells, 0x05, 0x1b, 0x31 and 0x34, with the type (GuildMemberJoinEvent)Guild.
     * onGuildMemberJoin uses a different one each time it needs the guild.
     */
    private static Guild getEventGuild(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x05);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x05, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x05, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType5() {
        final Class[] array = new Class[0x01];
        array[0x00] = GuildMemberJoinEvent.class;
        return MethodType.methodType(Guild.class, array);
    }
    
    /**
     * Supplies the guild held by the DiscordModule for the comparison in isSameGuild. Its argument
     * comes from getDiscordModule, not from the discordModule field.
     */
    private static Guild getDiscordModuleGuild(final DiscordModule obj) {
        Linkage linkage = Linkage.cells.get(0x06);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x06, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x06, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType6() {
        final Class[] array = new Class[0x01];
        array[0x00] = DiscordModule.class;
        return MethodType.methodType(Guild.class, array);
    }
    
    /**
     * Shares its no-argument type with cells 0x0c, 0x1e and 0x3a. onGuildMemberJoin and getModule
     * each use their own cells, so a failed link in one leaves the others unaffected.
     */
    private static DiscordModule getDiscordModule() {
        Linkage linkage = Linkage.cells.get(0x07);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x07, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x07, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType7() {
        return MethodType.methodType(DiscordModule.class, new Class[0x00]);
    }
    
    /**
     * Invoked only after isSameGuild has returned true, because of the && chain in
     * onGuildMemberJoin.
     */
    private static boolean isCoreEnabled(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(0x08);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x08, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x08, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType8() {
        final Class[] array = new Class[0x01];
        array[0x00] = CloudBasedCore.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * Reuses siteType3 under cell 0x09, and its result feeds isCoreEnabled.
     */
    private static CloudBasedCore getCloudCoreForSettings() {
        Linkage linkage = Linkage.cells.get(0x09);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x09, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x09, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * The last gate of the welcome block. It receives the settings from getModuleSettings and is
     * reached only when the two earlier checks passed.
     */
    private static boolean isWelcomeEnabled(final DiscordSettings obj) {
        Linkage linkage = Linkage.cells.get(0x0a);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0a, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0a, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType9() {
        final Class[] array = new Class[0x01];
        array[0x00] = DiscordSettings.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * Returns the DiscordSettings used for the welcome check. getSettingsOfModule (cell 0x1d) has
     * the same type but feeds the channel name, so settings are fetched twice per welcomed join.
     */
    private static DiscordSettings getModuleSettings(final DiscordModule obj) {
        Linkage linkage = Linkage.cells.get(0x0b);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0b, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0b, null, linkageError);
            }
        }
        try {
            return (DiscordSettings)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType10() {
        final Class[] array = new Class[0x01];
        array[0x00] = DiscordModule.class;
        return MethodType.methodType(DiscordSettings.class, array);
    }
    
    private static DiscordModule getDiscordModuleForEmbed() {
        Linkage linkage = Linkage.cells.get(0x0c);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0c, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0c, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Takes the joining user plus the finished title and description strings, and returns a
     * MessageEmbed. Argument order must stay User, title, description to match siteType11.
     */
    private static MessageEmbed buildJoinEmbed(final User o, final String s, final String s2) {
        Linkage linkage = Linkage.cells.get(0x0d);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0d, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0d, null, linkageError);
            }
        }
        try {
            return (MessageEmbed)((CallSite)linkage.get()).getTarget().invokeExact(o, s, s2);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType11() {
        final Class[] array = new Class[0x03];
        array[0x00] = User.class;
        array[0x01] = String.class;
        array[0x02] = String.class;
        return MethodType.methodType(MessageEmbed.class, array);
    }
    
    /**
     * Cells 0x0e and 0x20 share this type; this one feeds buildJoinEmbed and the other the direct
     * message.
     */
    private static User getEventUser(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x0e);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0e, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0e, null, linkageError);
            }
        }
        try {
            return (User)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType12() {
        final Class[] array = new Class[0x01];
        array[0x00] = GuildMemberJoinEvent.class;
        return MethodType.methodType(User.class, array);
    }
    
    /**
     * One of four StringBuilder-to-String sites (cells 0x0f, 0x13, 0x21, 0x25), each ending a
     * different builder chain in onGuildMemberJoin.
     */
    private static String builderToTitle(final StringBuilder obj) {
        Linkage linkage = Linkage.cells.get(0x0f);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x0f, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x0f, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType13() {
        final Class[] array = new Class[0x01];
        array[0x00] = StringBuilder.class;
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * Append-style sites all use siteType14, (StringBuilder, String)StringBuilder. They must
     * return the builder, because onGuildMemberJoin passes each result straight into the next
     * call.
     */
    private static StringBuilder appendTitleText(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x10, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x10, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType14() {
        final Class[] array = new Class[0x02];
        array[0x00] = StringBuilder.class;
        array[0x01] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }
    
    private static StringBuilder appendTitlePrefix(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x11, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x11, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * A no-argument String source whose result is appended after encodedStrings[0x00] in the
     * title.
     */
    private static String getTitleSuffix() {
        Linkage linkage = Linkage.cells.get(0x12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x12, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType15() {
        return MethodType.methodType(String.class, new Class[0x00]);
    }
    
    private static String builderToDescription(final StringBuilder obj) {
        Linkage linkage = Linkage.cells.get(0x13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x13, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendDescriptionText(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x14, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x14, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendDescriptionName(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x15, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x15, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Cells 0x16 and 0x28 share this type. One feeds the embed description, the other the
     * direct-message text.
     */
    private static String getMemberDisplayName(final Member obj) {
        Linkage linkage = Linkage.cells.get(0x16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x16, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType16() {
        final Class[] array = new Class[0x01];
        array[0x00] = Member.class;
        return MethodType.methodType(String.class, array);
    }
    
    private static Member getEventMember(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x17, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x17, null, linkageError);
            }
        }
        try {
            return (Member)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType17() {
        final Class[] array = new Class[0x01];
        array[0x00] = GuildMemberJoinEvent.class;
        return MethodType.methodType(Member.class, array);
    }
    
    /**
     * A void site: the invokeExact call stands as a plain statement with no cast, which gives it
     * the void type siteType18 declares. Adding a cast or assignment would change the symbolic
     * type and throw WrongMethodTypeException.
     */
    private static void queueMessage(final MessageAction obj) {
        Linkage linkage = Linkage.cells.get(0x18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x18, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x18, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType18() {
        final Class[] array = new Class[0x01];
        array[0x00] = MessageAction.class;
        return MethodType.methodType(Void.TYPE, array);
    }
    
    /**
     * The third parameter is typed MessageEmbed[], and the caller builds the array itself, because
     * invokeExact performs no varargs collection.
     */
    private static MessageAction sendEmbeds(final TextChannel obj, final MessageEmbed obj2, final MessageEmbed[] array) {
        Linkage linkage = Linkage.cells.get(0x19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x19, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x19, null, linkageError);
            }
        }
        try {
            return (MessageAction)((CallSite)linkage.get()).getTarget().invokeExact(obj, obj2, array);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType19() {
        final Class[] array = new Class[0x03];
        array[0x00] = TextChannel.class;
        array[0x01] = MessageEmbed.class;
        array[0x02] = MessageEmbed[].class;
        return MethodType.methodType(MessageAction.class, array);
    }
    
    /**
     * Takes the guild and a channel name and returns a TextChannel. The result goes straight into
     * sendEmbeds.
     */
    private static TextChannel getTextChannel(final Guild obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x1a);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1a, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1a, null, linkageError);
            }
        }
        try {
            return (TextChannel)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType20() {
        final Class[] array = new Class[0x02];
        array[0x00] = Guild.class;
        array[0x01] = String.class;
        return MethodType.methodType(TextChannel.class, array);
    }
    
    private static Guild getEventGuildForChannel(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x1b);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1b, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1b, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Reads the channel name from the settings that getSettingsOfModule returns.
     */
    private static String getWelcomeChannelName(final DiscordSettings discordSettings) {
        Linkage linkage = Linkage.cells.get(0x1c);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1c, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1c, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(discordSettings);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType21() {
        final Class[] array = new Class[0x01];
        array[0x00] = DiscordSettings.class;
        return MethodType.methodType(String.class, array);
    }
    
    private static DiscordSettings getSettingsOfModule(final DiscordModule obj) {
        Linkage linkage = Linkage.cells.get(0x1d);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1d, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1d, null, linkageError);
            }
        }
        try {
            return (DiscordSettings)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static DiscordModule getDiscordModuleForChannel() {
        Linkage linkage = Linkage.cells.get(0x1e);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1e, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1e, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Void site taking the user and two strings. As with queueMessage, the call must not be cast
     * or assigned.
     */
    private static void sendDirectMessage(final User obj, final String s, final String s2) {
        Linkage linkage = Linkage.cells.get(0x1f);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x1f, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x1f, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, s, s2);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType22() {
        final Class[] array = new Class[0x03];
        array[0x00] = User.class;
        array[0x01] = String.class;
        array[0x02] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }
    
    private static User getEventUserForDm(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x20, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x20, null, linkageError);
            }
        }
        try {
            return (User)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Ends the chain started with encodedStrings[0x02]; the resulting string is the second
     * argument to sendDirectMessage.
     */
    private static String builderToRoleString(final StringBuilder obj) {
        Linkage linkage = Linkage.cells.get(0x21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x21, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendRoleName(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x22, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x22, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendRoleHeader(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x23, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x23, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static String getRoleNameSuffix() {
        Linkage linkage = Linkage.cells.get(0x24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x24, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Ends the chain that appends encodedStrings[0x03] after the member's name; the result is the
     * third argument to sendDirectMessage.
     */
    private static String builderToFieldText(final StringBuilder obj) {
        Linkage linkage = Linkage.cells.get(0x25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x25, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x25, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendFieldSuffix(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x26);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x26, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x26, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static StringBuilder appendAuthorName(final StringBuilder obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x27);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x27, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x27, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static String getMemberDisplayNameForField(final Member obj) {
        Linkage linkage = Linkage.cells.get(0x28);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x28, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x28, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static Member getEventMemberForField(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x29);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x29, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x29, null, linkageError);
            }
        }
        try {
            return (Member)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Last step of the rank chain in onGuildMemberJoin: core, then AdapterHandler, then
     * RankAdapter, then Rank, then its name.
     */
    private static String getRankName(final Rank obj) {
        Linkage linkage = Linkage.cells.get(0x2a);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2a, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2a, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType23() {
        final Class[] array = new Class[0x01];
        array[0x00] = Rank.class;
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * Receives only the RankAdapter, so the Rank it yields is chosen entirely by the linked
     * target.
     */
    private static Rank getRank(final RankAdapter rankAdapter) {
        Linkage linkage = Linkage.cells.get(0x2b);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2b, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2b, null, linkageError);
            }
        }
        try {
            return (Rank)((CallSite)linkage.get()).getTarget().invokeExact(rankAdapter);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType24() {
        final Class[] array = new Class[0x01];
        array[0x00] = RankAdapter.class;
        return MethodType.methodType(Rank.class, array);
    }
    
    private static RankAdapter getRankAdapter(final AdapterHandler adapterHandler) {
        Linkage linkage = Linkage.cells.get(0x2c);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2c, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2c, null, linkageError);
            }
        }
        try {
            return (RankAdapter)((CallSite)linkage.get()).getTarget().invokeExact(adapterHandler);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType25() {
        final Class[] array = new Class[0x01];
        array[0x00] = AdapterHandler.class;
        return MethodType.methodType(RankAdapter.class, array);
    }
    
    private static AdapterHandler getAdapterHandler(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(0x2d);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2d, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2d, null, linkageError);
            }
        }
        try {
            return (AdapterHandler)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType26() {
        final Class[] array = new Class[0x01];
        array[0x00] = CloudBasedCore.class;
        return MethodType.methodType(AdapterHandler.class, array);
    }
    
    /**
     * A third copy of the no-argument core site, in cell 0x2e, used only for the rank chain.
     */
    private static CloudBasedCore getCloudCoreForRank() {
        Linkage linkage = Linkage.cells.get(0x2e);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2e, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2e, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Void site that submits the AuditableRestAction from addRole. Without this call the role
     * change would only be built, never sent.
     */
    private static void queueAuditable(final AuditableRestAction obj) {
        Linkage linkage = Linkage.cells.get(0x2f);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x2f, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType27()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x2f, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType27() {
        final Class[] array = new Class[0x01];
        array[0x00] = AuditableRestAction.class;
        return MethodType.methodType(Void.TYPE, array);
    }
    
    /**
     * Takes guild, member and role in that order, matching siteType28. The role comes from
     * getRoleByName and may be whatever that target returns when no role matches.
     */
    private static AuditableRestAction addRole(final Guild obj, final Member obj2, final Role obj3) {
        Linkage linkage = Linkage.cells.get(0x30);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x30, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType28()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x30, null, linkageError);
            }
        }
        try {
            return (AuditableRestAction)((CallSite)linkage.get()).getTarget().invokeExact(obj, obj2, obj3);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType28() {
        final Class[] array = new Class[0x03];
        array[0x00] = Guild.class;
        array[0x01] = Member.class;
        array[0x02] = Role.class;
        return MethodType.methodType(AuditableRestAction.class, array);
    }
    
    private static Guild getEventGuildForRole(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x31);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x31, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x31, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static Member getEventMemberForRole(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x32);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x32, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x32, null, linkageError);
            }
        }
        try {
            return (Member)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Looks up a Role in the given guild by the rank name passed from onGuildMemberJoin.
     */
    private static Role getRoleByName(final Guild obj, final String s) {
        Linkage linkage = Linkage.cells.get(0x33);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x33, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x33, null, linkageError);
            }
        }
        try {
            return (Role)((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType29() {
        final Class[] array = new Class[0x02];
        array[0x00] = Guild.class;
        array[0x01] = String.class;
        return MethodType.methodType(Role.class, array);
    }
    
    private static Guild getEventGuildForRoleLookup(final GuildMemberJoinEvent obj) {
        Linkage linkage = Linkage.cells.get(0x34);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x34, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x34, null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    /**
     * Returns a primitive boolean. onGuildMemberJoin uses it only to return early, and the linked
     * target decides what the event handler does with the join.
     */
    private static boolean handleEvent(final EventHandler eventHandler, final GuildMemberJoinEvent guildMemberJoinEvent) {
        Linkage linkage = Linkage.cells.get(0x35);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x35, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x35, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(eventHandler, guildMemberJoinEvent);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType30() {
        final Class[] array = new Class[0x02];
        array[0x00] = EventHandler.class;
        array[0x01] = GuildMemberJoinEvent.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * The parameter is the DiscordModule from net.galrevik.modules.discord.module, not the
     * imported DiscordModule used elsewhere. siteType31 must keep that distinction or the exact
     * type check fails.
     */
    private static EventHandler getEventHandler(final net.galrevik.modules.discord.module.DiscordModule obj) {
        Linkage linkage = Linkage.cells.get(0x36);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x36, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType31()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x36, null, linkageError);
            }
        }
        try {
            return (EventHandler)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType31() {
        final Class[] array = new Class[0x01];
        array[0x00] = net.galrevik.modules.discord.module.DiscordModule.class;
        return MethodType.methodType(EventHandler.class, array);
    }
    
    /**
     * The site type's first parameter is GuildMemberJoinListener, and createCallSite demands an
     * exact type match. A virtual target must therefore be looked up on this class itself, not on
     * ListenerAdapter.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getModuleForListener(final GuildMemberJoinListener obj, final Class obj2) {
        Linkage linkage = Linkage.cells.get(0x37);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x37, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType32()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x37, null, linkageError);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact(obj, obj2);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType32() {
        final Class[] array = new Class[0x02];
        array[0x00] = GuildMemberJoinListener.class;
        array[0x01] = Class.class;
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModule.class, array);
    }
    
    /**
     * Returns Object, like getModuleFromHandler, and leaves the cast to getModule.
     */
    private static Object getModuleByClass(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Linkage linkage = Linkage.cells.get(0x38);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x38, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType33()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x38, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType33() {
        final Class[] array = new Class[0x02];
        array[0x00] = DiscordModuleHandler.class;
        array[0x01] = Class.class;
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Takes the imported DiscordModule and returns its DiscordModuleHandler for getModule.
     */
    private static DiscordModuleHandler getModuleHandlerOf(final DiscordModule obj) {
        Linkage linkage = Linkage.cells.get(0x39);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x39, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType34()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x39, null, linkageError);
            }
        }
        try {
            return (DiscordModuleHandler)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    private static MethodType siteType34() {
        final Class[] array = new Class[0x01];
        array[0x00] = DiscordModule.class;
        return MethodType.methodType(DiscordModuleHandler.class, array);
    }
    
    /**
     * Cell 0x3a is the highest index in use, so it occupies the last of the 59 cells.
     */
    private static DiscordModule getDiscordModuleForHandler() {
        Linkage linkage = Linkage.cells.get(0x3a);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0x3a, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0x3a, null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }
    
    // Lazily linked call sites, one cell per site; a failed link is cached and rethrown on every use
    private static final class Linkage
    {
        /**
         * One slot per wrapper cell. Each slot is written only through compareAndSet from null, so
         * once set it never changes.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or for cell 0x01 the bootstrap MethodHandle. It is null whenever
         * error is set.
         */
        final Object value;
        /**
         * The cached link failure; get throws it on every call.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * First writer wins. compareAndSet succeeds only on an empty cell, and the value read back
         * is whichever Linkage won, so racing threads use the same site. An index of 59 or more
         * throws IndexOutOfBoundsException.
         */
        static Linkage store(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        /**
         * Rethrows the cached error on every call, so a site that failed to link fails the same
         * way each time it is used.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks two things bootstrap does
         * not: that the result is a CallSite, and that its target's type equals the requested
         * MethodType in args[2].
         */
        static Object createCallSite(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A virtual lookup on a supertype, for example, yields a receiver type different
                // from the site type. It is rejected here at link time rather than at the first
                // invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[0x02])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors thrown by the bootstrap run pass through unchanged.
                throw error;
            }
            catch (Throwable source) {
                // Everything else, including the ClassCastException and WrongMethodTypeException
                // thrown above, becomes a BootstrapMethodError. That is a LinkageError, which the
                // wrappers catch and cache.
                throw new BootstrapMethodError(source);
            }
        }
        
        static Object createConstant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[0x02]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable source) {
                throw new BootstrapMethodError(source);
            }
        }
        
        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as is; otherwise a new error of the matching kind is built with the same
         * message.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The checks below run in sequence, but IllegalAccessException, NoSuchMethodException
            // and NoSuchFieldException are unrelated types, so at most one replaces the default
            // IncompatibleClassChangeError.
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the original cause when there is one, otherwise the reflective exception
            // itself, so the trace still shows where resolution failed.
            incompatibleClassChangeError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return incompatibleClassChangeError;
        }
        
        /**
         * The unchecked cast to T is erased, so t is thrown exactly as it is, checked or not. The
         * RuntimeException return type lets callers write throw Linkage.rethrow(t) with no return
         * statement after it.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 59 cells cover wrapper indices 0x00 through 0x3a. A new wrapper needs both an unused
            // index and a larger array.
            cells = new AtomicReferenceArray<>(59);
        }
    }
}
