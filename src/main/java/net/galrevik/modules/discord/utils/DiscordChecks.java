/*
 * Checks that a Discord guild or an emote in a guild can be found, throwing a NullPointerException
 * with a built message when it cannot. The two public checks never call the library directly: each
 * step goes through a private helper that links a method handle on first use, keeps it in a shared
 * slot table and then calls it with invokeExact. The handles are resolved by a bootstrap method
 * from member descriptors held in bootstrapData. Those descriptors and all message texts come from
 * strings decoded once in the static initializer. The static setup must run in a fixed order,
 * because every later step indexes through the int table.
 */
package net.galrevik.modules.discord.utils;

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

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Emote;
import net.dv8tion.jda.api.entities.Guild;
import net.galrevik.modules.discord.DiscordModule;

/**
 * Every helper below follows one pattern: read its own slot in Linkage.cells, link a call site
 * only when the slot is empty, then call the site's target with the exact static types the slot
 * was linked for.
 */
public class DiscordChecks {
    static {
        // The int table is filled first because string decoding and bootstrap data both use it as
        // indices; strings come second because initBootstrapData copies entries out of the string
        // table. The four static fields are declared below this block without initializers, so
        // nothing resets them after this block runs; adding "= null" to them would wipe the
        // values.
        initInts();
        initStrings();
        initBootstrapData();
    }

    /**
     * Passes silently when the emote lookup returns non-null, and throws NullPointerException
     * otherwise; a null guild is rejected before any lookup so the message names the real cause.
     */
    public static void emote(final Guild guild, final String id) {
        if (guild == null) {
            throw new NullPointerException(DiscordChecks.strings[DiscordChecks.ints[0]]);
        }
        // The lookup runs through the linked call site in slot ints[0], not through a direct call
        // on the guild.
        if (getEmote(guild, id) == null) {
            // The appends run from the innermost call outward, so the message reads:
            // strings[ints[1]], the id, strings[ints[2]], the guild's name, then strings[ints[3]].
            // Each append uses its own call slot, so the five appends are linked separately on
            // first failure.
            throw new NullPointerException(builderToString(appendText(appendText2(appendText3(appendText4(appendText5(new StringBuilder(), DiscordChecks.strings[DiscordChecks.ints[1]]), id), DiscordChecks.strings[DiscordChecks.ints[2]]), guildName(guild)), DiscordChecks.strings[DiscordChecks.ints[3]])));
        }
    }

    /**
     * Checks in three stages (module present, its JDA present, guild found by id) and stops at the
     * first that fails, so each message points to the first missing link.
     */
    public static void guild(final String id) {
        // The module is fetched again in each stage through a different slot (getModule,
        // getModule2, getModule3) rather than kept in a local, so each stage sees the module as it
        // is at that moment.
        if (getModule() == null) {
            throw new NullPointerException(DiscordChecks.strings[DiscordChecks.ints[4]]);
        }
        if (getJda(getModule2()) == null) {
            throw new NullPointerException(DiscordChecks.strings[DiscordChecks.ints[5]]);
        }
        if (getGuild(getJda2(getModule3()), id) == null) {
            // The message is strings[ints[6]] followed by the id, built through two append slots
            // and a separate toString slot from the one emote() uses.
            throw new NullPointerException(builderToString2(appendText6(appendText7(new StringBuilder(), DiscordChecks.strings[DiscordChecks.ints[6]]), id)));
        }
    }

    /**
     * Decodes the Base64 input and decrypts it with a DES key derived from the key text: the text
     * is hashed and the digest cut to ints[8] bytes by Arrays.copyOf. Any failure prints the stack
     * trace and yields null, so a failed entry leaves a null in the string table instead of
     * stopping class setup.
     */
    private static String decryptDes(final String input, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DiscordChecks.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // ints[2] is the length of a two-space string, which matches Cipher.DECRYPT_MODE.
            instance.init(DiscordChecks.ints[2], secretKeySpec);
            // The decrypted bytes are read as UTF-8, the same charset used to turn the input into
            // bytes before Base64 decoding.
            return new String(instance.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes except that the whole digest is used as key material without
     * truncation, and the algorithm names are given separately; failures also print and return
     * null.
     */
    private static String decryptDesRaw(final String input, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(DiscordChecks.ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with the key's chars in turn,
     * wrapping around the key. With a three-char key and counter values k, k+1, k+2, k+3, the key
     * positions are k%3, (k+1)%3, (k+2)%3 and then the first again. Unlike the DES variants it has
     * no catch, so bad Base64 throws out of the static initializer.
     */
    private static String decryptXor(final String input, final String key) {
        final String s = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = DiscordChecks.ints[0];
        for (final char c : s.toCharArray()) {
            // The cast back to char keeps each result in the 16-bit char range; the XOR of two
            // chars is computed as an int first.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Resolves one member handle for a call slot: the name argument is parsed as an index into
     * bootstrapData, and the entry is split by the separator in strings[ints[7]]. Part 0 is the
     * owner class name, part 1 the member name, part 2 either a method descriptor or an index into
     * classes, and part 3's length picks the handle kind. The handle is wrapped in a
     * ConstantCallSite, so its target never changes after linking.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = DiscordChecks.bootstrapData[Integer.parseInt(s)].split(DiscordChecks.strings[DiscordChecks.ints[7]]);
            // Class.forName loads the owner by name through this class's loader chain; a missing
            // class falls into the catch below.
            final Class<?> owner = Class.forName(split[DiscordChecks.ints[0]]);
            final String name = split[DiscordChecks.ints[1]];
            MethodHandle methodHandle = null;
            // the length of the fourth part selects the kind of handle
            final int kind = split[DiscordChecks.ints[3]].length();
            // Lengths up to ints[2] mean a method, so part 2 is parsed as a method descriptor with
            // this class's loader; larger lengths mean a field, so part 2 is a number.
            if (kind <= DiscordChecks.ints[2]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[DiscordChecks.ints[2]], DiscordChecks.class.getClassLoader());
                // Length exactly ints[2] gives a virtual method, where the receiver becomes the
                // first parameter; shorter lengths give a static method.
                if (kind == DiscordChecks.ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // The field type is looked up by index in classes; the index must fall inside that
                // array or the lookup throws and the catch below returns null.
                final Class fieldType = DiscordChecks.classes[Integer.parseInt(split[DiscordChecks.ints[2]])];
                // Length ints[3] gives an instance getter, ints[4] a static getter, ints[5] an
                // instance setter, and any other larger length a static setter.
                if (kind == DiscordChecks.ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == DiscordChecks.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == DiscordChecks.ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills bootstrapData, whose size is ints[7], with decoded descriptor strings, one per index
     * the bootstrap can be asked for; the entries are taken from strings[ints[8]] through
     * strings[ints[14]].
     */
    private static void initBootstrapData() {
        (DiscordChecks.bootstrapData = new String[DiscordChecks.ints[7]])[DiscordChecks.ints[2]] = DiscordChecks.strings[DiscordChecks.ints[8]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[5]] = DiscordChecks.strings[DiscordChecks.ints[9]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[6]] = DiscordChecks.strings[DiscordChecks.ints[10]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[4]] = DiscordChecks.strings[DiscordChecks.ints[11]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[1]] = DiscordChecks.strings[DiscordChecks.ints[12]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[3]] = DiscordChecks.strings[DiscordChecks.ints[13]];
        DiscordChecks.bootstrapData[DiscordChecks.ints[0]] = DiscordChecks.strings[DiscordChecks.ints[14]];
        // classes is allocated with ints[0] slots and nothing fills it here, so a field-kind
        // descriptor can only resolve if its index fits that size.
        DiscordChecks.classes = new Class[DiscordChecks.ints[0]];
    }

    /**
     * Builds the sixteen-entry int table that every other index in the class goes through; entries
     * 1, 2 and 3 are the lengths of one, two and three space strings.
     */
    private static void initInts() {
        (DiscordChecks.ints = new int[16])[0] = (((0x28 ^ 0xD) ^ (0x26 ^ 0x2A)) & (0xB1 ^ 0x8A ^ (0x8C ^ 0x9E) ^ -" ".length()));
        DiscordChecks.ints[1] = " ".length();
        DiscordChecks.ints[2] = "  ".length();
        DiscordChecks.ints[3] = "   ".length();
        DiscordChecks.ints[4] = (0x12 ^ 0x66 ^ (0xD7 ^ 0xA7));
        DiscordChecks.ints[5] = (135 + 107 - 156 + 100 ^ 75 + 173 - 82 + 25);
        DiscordChecks.ints[6] = (0x8D ^ 0x8B);
        DiscordChecks.ints[7] = (165 + 100 - 195 + 129 ^ 56 + 35 - 24 + 125);
        DiscordChecks.ints[8] = (0x42 ^ 0x60 ^ (0x48 ^ 0x62));
        DiscordChecks.ints[9] = (0xBA ^ 0x85 ^ (0x76 ^ 0x40));
        DiscordChecks.ints[10] = (50 + 80 - 19 + 19 ^ 91 + 23 - 46 + 68);
        DiscordChecks.ints[11] = (0xC8 ^ 0xC3);
        DiscordChecks.ints[12] = (0x4B ^ 0x47);
        DiscordChecks.ints[13] = (0x7C ^ 0x39 ^ (0x32 ^ 0x7A));
        DiscordChecks.ints[14] = (0x38 ^ 0x36);
        DiscordChecks.ints[15] = (0x8C ^ 0xA3 ^ (0x79 ^ 0x59));
    }

    /**
     * Decodes each message and descriptor string once, choosing the DES, raw-digest or XOR decoder
     * per entry; the table's size comes from ints[15]. Entries whose decoding fails are left null.
     */
    private static void initStrings() {
        (DiscordChecks.strings = new String[DiscordChecks.ints[15]])[DiscordChecks.ints[0]] = decryptDes("", "");
        DiscordChecks.strings[DiscordChecks.ints[1]] = decryptDes("", "");
        DiscordChecks.strings[DiscordChecks.ints[2]] = decryptDes("", "");
        DiscordChecks.strings[DiscordChecks.ints[3]] = decryptDes("", "");
        DiscordChecks.strings[DiscordChecks.ints[4]] = decryptXor("", "");
        DiscordChecks.strings[DiscordChecks.ints[5]] = decryptXor("", "");
        DiscordChecks.strings[DiscordChecks.ints[6]] = decryptDes("", "");
        DiscordChecks.strings[DiscordChecks.ints[7]] = decryptDesRaw("", "");
        DiscordChecks.strings[DiscordChecks.ints[8]] = decryptXor("", "");
        DiscordChecks.strings[DiscordChecks.ints[9]] = decryptDesRaw("", "");
        DiscordChecks.strings[DiscordChecks.ints[10]] = decryptDesRaw("", "");
        DiscordChecks.strings[DiscordChecks.ints[11]] = decryptDesRaw("", "");
        DiscordChecks.strings[DiscordChecks.ints[12]] = decryptXor("", "");
        DiscordChecks.strings[DiscordChecks.ints[13]] = decryptDesRaw("", "");
        DiscordChecks.strings[DiscordChecks.ints[14]] = decryptDesRaw("", "");
    }

    /**
     * Returns the emote that the linked handle finds in the guild for the given id, or null when
     * none is found; the id is passed through as the second argument.
     */
    private static Emote getEmote(final Guild guild, final String s) {
        // A non-null cell means linking has already run, successfully or not, so it is never
        // retried.
        Object value = Linkage.cells.get(DiscordChecks.ints[0]);
        if (value == null) {
            try {
                // The requested type (Guild, String) returning Emote must equal the linked
                // target's type or Linkage.site throws WrongMethodTypeException.
                value = Linkage.keep(DiscordChecks.ints[0], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEmoteType()), null);
            }
            catch (LinkageError linkageError) {
                // A failed link is stored too, so every later call rethrows the same error instead
                // of trying again.
                value = Linkage.keep(DiscordChecks.ints[0], null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, which is why
            // the arguments keep their declared types and the result is cast to Emote.
            return (Emote)((CallSite)((Linkage)value).get()).getTarget().invokeExact(guild, s);
        }
        catch (Throwable t) {
            // pass rethrows the original throwable unchanged, including checked ones, so callers
            // see the real exception rather than a wrapper.
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns the handle of this class's bootstrap method, cached in slot ints[1]; every other
     * slot calls this before linking, so a failure here shows up as the linking failure of
     * whichever helper ran first.
     */
    private static MethodHandle bootstrapHandle() {
        Object value = Linkage.cells.get(DiscordChecks.ints[1]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[1], MethodHandles.lookup().findStatic(DiscordChecks.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be stored and rethrown like any other linking failure.
                value = Linkage.keep(DiscordChecks.ints[1], null, Linkage.failure(cause));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[1], null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }

    /**
     * Describes the bootstrap signature (Lookup, String, MethodType) returning CallSite, which
     * must match the bootstrap method declared above for the lookup to succeed.
     */
    private static MethodType bootstrapType() {
        final Class[] array = new Class[DiscordChecks.ints[3]];
        array[DiscordChecks.ints[0]] = MethodHandles.Lookup.class;
        array[DiscordChecks.ints[1]] = String.class;
        array[DiscordChecks.ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * The target type for the emote lookup: (Guild, String) returning Emote.
     */
    private static MethodType getEmoteType() {
        final Class[] array = new Class[DiscordChecks.ints[2]];
        array[DiscordChecks.ints[0]] = Guild.class;
        array[DiscordChecks.ints[1]] = String.class;
        return MethodType.methodType(Emote.class, array);
    }

    /**
     * Turns the builder into a String through the call site in slot ints[2]; the emote message
     * uses this slot, while the guild message uses builderToString2.
     */
    private static String builderToString(final StringBuilder sb) {
        Object value = Linkage.cells.get(DiscordChecks.ints[2]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[2], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[2], null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type (StringBuilder) returning String, shared by both toString slots.
     */
    private static MethodType toStringType() {
        final Class[] array = new Class[DiscordChecks.ints[1]];
        array[DiscordChecks.ints[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Appends through slot ints[3]; all seven append helpers use the same type but separate slots,
     * so each may be linked to a different descriptor.
     */
    private static StringBuilder appendText(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[3]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[3], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[3], null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type (StringBuilder, String) returning StringBuilder, so appends can be chained by feeding
     * one helper's result to the next.
     */
    private static MethodType appendType() {
        final Class[] array = new Class[DiscordChecks.ints[2]];
        array[DiscordChecks.ints[0]] = StringBuilder.class;
        array[DiscordChecks.ints[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Appends through slot ints[4], used for the guild name in the emote message.
     */
    private static StringBuilder appendText2(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[4]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[4], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[4], null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Appends through slot ints[5].
     */
    private static StringBuilder appendText3(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[5]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[5], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[5], null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Appends through slot ints[6], used for the id in the emote message.
     */
    private static StringBuilder appendText4(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[6]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[6], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[6], null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Appends through slot ints[7], the first text appended to the emote message.
     */
    private static StringBuilder appendText5(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[7]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[7], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[7], null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns the guild's name for the message through slot ints[8], typed (Guild) returning
     * String.
     */
    private static String guildName(final Guild guild) {
        Object value = Linkage.cells.get(DiscordChecks.ints[8]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[8], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guildNameType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[8], null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)value).get()).getTarget().invokeExact(guild);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType guildNameType() {
        final Class[] array = new Class[DiscordChecks.ints[1]];
        array[DiscordChecks.ints[0]] = Guild.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Fetches the module with no arguments through slot ints[9]; the target type has no
     * parameters, so the resolved member must be static.
     */
    private static DiscordModule getModule() {
        Object value = Linkage.cells.get(DiscordChecks.ints[9]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[9], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[9], null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)((Linkage)value).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType moduleType() {
        return MethodType.methodType(DiscordModule.class);
    }

    /**
     * Returns the JDA of the given module through slot ints[10]; a null result is what guild()
     * treats as a missing JDA.
     */
    private static JDA getJda(final DiscordModule discordModule) {
        Object value = Linkage.cells.get(DiscordChecks.ints[10]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[10], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jdaType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[10], null, linkageError);
            }
        }
        try {
            return (JDA)((CallSite)((Linkage)value).get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType jdaType() {
        final Class[] array = new Class[DiscordChecks.ints[1]];
        array[DiscordChecks.ints[0]] = DiscordModule.class;
        return MethodType.methodType(JDA.class, array);
    }

    /**
     * Same as getModule but through slot ints[11], used to fetch the module for the JDA check.
     */
    private static DiscordModule getModule2() {
        Object value = Linkage.cells.get(DiscordChecks.ints[11]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[11], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[11], null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)((Linkage)value).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Looks up the guild by id on the given JDA through slot ints[12]; a null result makes guild()
     * throw.
     */
    private static Guild getGuild(final JDA jda, final String s) {
        Object value = Linkage.cells.get(DiscordChecks.ints[12]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[12], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guildType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[12], null, linkageError);
            }
        }
        try {
            return (Guild)((CallSite)((Linkage)value).get()).getTarget().invokeExact(jda, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType guildType() {
        final Class[] array = new Class[DiscordChecks.ints[2]];
        array[DiscordChecks.ints[0]] = JDA.class;
        array[DiscordChecks.ints[1]] = String.class;
        return MethodType.methodType(Guild.class, array);
    }

    /**
     * Same as getJda but through slot ints[13], feeding the guild lookup.
     */
    private static JDA getJda2(final DiscordModule discordModule) {
        Object value = Linkage.cells.get(DiscordChecks.ints[13]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[13], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jdaType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[13], null, linkageError);
            }
        }
        try {
            return (JDA)((CallSite)((Linkage)value).get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same as getModule but through slot ints[14], used for the final guild lookup.
     */
    private static DiscordModule getModule3() {
        Object value = Linkage.cells.get(DiscordChecks.ints[14]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[14], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[14], null, linkageError);
            }
        }
        try {
            return (DiscordModule)((CallSite)((Linkage)value).get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Builds the guild message text through slot ints[15].
     */
    private static String builderToString2(final StringBuilder sb) {
        Object value = Linkage.cells.get(DiscordChecks.ints[15]);
        if (value == null) {
            try {
                value = Linkage.keep(DiscordChecks.ints[15], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(DiscordChecks.ints[15], null, linkageError);
            }
        }
        try {
            return (String)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendText6(final StringBuilder sb, final String s) {
        // Slots 16 and 17 are written as literal numbers because the int table has only sixteen
        // entries; both still fit the eighteen-slot cell array.
        Object value = Linkage.cells.get(16);
        if (value == null) {
            try {
                value = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Appends through slot 17, the first text appended to the guild message.
     */
    private static StringBuilder appendText7(final StringBuilder sb, final String s) {
        Object value = Linkage.cells.get(17);
        if (value == null) {
            try {
                value = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)((Linkage)value).get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Decoded texts used as messages, the split separator and bootstrap descriptors; null entries
     * mark failed decoding.
     */
    private static String[] strings;

    /**
     * Field types that field-kind descriptors refer to by index.
     */
    private static Class[] classes;

    /**
     * Indices and small constants that every table access goes through; it must be filled before
     * any other static step.
     */
    private static int[] ints;

    /**
     * Member descriptors that bootstrap reads, indexed by the number parsed from its name
     * argument.
     */
    private static String[] bootstrapData;

    /**
     * A write-once cell holding either a linked value or the error from linking it, shared by all
     * call slots through one static array.
     */
    private static final class Linkage
    {
        /**
         * One slot per call helper, eighteen in all; atomic access lets threads race to link a
         * slot without a lock.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        /**
         * Non-null only when linking failed; value is then null.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a result only if the slot is still empty and returns whatever the slot holds, so
         * when two threads link at once both use the first stored result and the other is dropped.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Rethrows the stored linking error on every call, so a slot that failed once fails the
         * same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks the result: it must be a
         * CallSite whose target type equals array[2], the requested type. Errors pass through as
         * they are; any other throwable, including the two thrown here, is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // invokeWithArguments adapts the argument array to the handle's parameters, so the
                // three values are spread over the bootstrap's three parameters.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < DiscordChecks.ints[2] || methodHandle.type().parameterType(DiscordChecks.ints[0]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a cause that is already a
         * LinkageError is returned as it is; otherwise the error kind follows the exception type.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // method and field failures, and only one of them can match a given exception.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The original exception, or its cause when it has one, becomes the cause so the stack
            // trace shows where lookup failed.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Rethrows any throwable without wrapping: the cast to T is unchecked at run time, so
         * checked exceptions escape too. The declared return type lets callers write "throw
         * pass(t)" so the compiler knows the path ends.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Sized to cover slots 0 to 17, the highest slot a helper above uses.
            cells = new AtomicReferenceArray<Linkage>(18);
        }
    }

}
