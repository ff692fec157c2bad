/*
 * Builds JDA MessageEmbed objects through three public methods. Each one makes four side-effect
 * calls and then builds one embed through a nested chain of builder and StringBuilder calls. No
 * library method is called directly. Every step goes through a private static wrapper that takes a
 * CallSite from a numbered cache cell and calls its target with invokeExact, and the bootstrap
 * method resolves each CallSite from a text entry. Those entries and every string argument come
 * from tables that the static initializer fills by decoding stored text, so the tables must be
 * built in this order: integers, then strings, then call-site entries and class constants.
 */
package net.galrevik.modules.discord.utils;

import java.awt.Color;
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

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Emote;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.discord.DiscordModule;

import org.bson.Document;

/**
 * Holds only static state. Every table is filled once in the static block below, which runs before
 * any public method can be called.
 */
public class MessageUtils {
    /**
     * Each slot i holds the value i, so intConstants[k] reads as k. Every array index and numeric
     * argument in the class is read through this table, so it must be filled before any other
     * table.
     */
    private static int[] intConstants;
    /**
     * Holds 44 decoded strings. Slots 0 to 6 feed getMessageEmbed, 7 to 13 getColoredEmbed and 14
     * to 21 getNoPermsMessageEmbed. Slot 22 is the field separator that bootstrap splits on, and
     * slots 23 to 43 become the call-site entries.
     */
    private static String[] strings;

    static {
        // Order matters. initStrings indexes through intConstants and initCallSiteNames copies
        // from strings, so swapping any two of these calls would read a null array and fail class
        // initialisation.
        initIntConstants();
        initStrings();
        initCallSiteNames();
    }

    // Resolves a call site from an encoded "owner, name, descriptor/type, kind" entry of callSiteNames.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The method name passed to the bootstrap is parsed as a decimal index into
            // callSiteNames, whose slots run 0 to 20. The entry is split on the separator in
            // strings[22] into owner class, member name, type text and a kind marker.
            String[] parts = callSiteNames[Integer.parseInt(methodName)].split(strings[intConstants[22]]);
            // Single-argument Class.forName loads and initialises the owner through this class's
            // loader. A missing class throws here and is handled by the catch below.
            Class<?> ownerClass = Class.forName(parts[intConstants[0]]);
            String calledMethodName = parts[intConstants[1]];
            MethodHandle mh = null;
            // Only the length of the fourth field counts, not its characters. Length 0 or 1 means
            // static method, 2 means virtual method, 3 means instance getter, 4 means static
            // getter, 5 means instance setter, and anything longer means static setter.
            int invocationType = parts[intConstants[3]].length();
            // For kind lengths up to 2, the third field is a JVM method descriptor. For longer
            // kinds it is a decimal index into classConstants that gives the field type.
            if (invocationType <= intConstants[2]) {
                // The descriptor is parsed with this class's own loader, so class names inside it
                // resolve the same way they do for this class.
                MethodType mt = MethodType.fromMethodDescriptorString(parts[intConstants[2]], MessageUtils.class.getClassLoader());
                if (invocationType == intConstants[2]) {
                    mh = lookup.findVirtual(ownerClass, calledMethodName, mt);
                } else {
                    mh = lookup.findStatic(ownerClass, calledMethodName, mt);
                }
            } else {
                // For example, a third field of "1" selects String.class and "0" selects
                // Color.class. Any other number is outside the two-slot array and throws, which
                // ends in the catch below.
                Class<?> ft = classConstants[Integer.parseInt(parts[intConstants[2]])];
                // For example, a kind length of 3 gives findGetter and a length of 5 gives
                // findSetter. The final else also catches every length of 6 or more.
                if (invocationType == intConstants[3]) {
                    mh = lookup.findGetter(ownerClass, calledMethodName, ft);
                } else if (invocationType == intConstants[4]) {
                    mh = lookup.findStaticGetter(ownerClass, calledMethodName, ft);
                } else if (invocationType == intConstants[5]) {
                    mh = lookup.findSetter(ownerClass, calledMethodName, ft);
                } else {
                    mh = lookup.findStaticSetter(ownerClass, calledMethodName, ft);
                }
            }
            // ConstantCallSite fixes the target for good, which is what lets CallSiteLinkage cache
            // the site and never link it again.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // Any failure in parsing, class loading, indexing or lookup is printed and becomes a
            // null return. linkCallSite then rejects the null because it is not a CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * These two fields are declared after the static block but have no initialisers. Java runs
     * static initialisers in textual order, so adding one here would overwrite the value that
     * initCallSiteNames set.
     */
    private static Class[] classConstants;
    /**
     * Twenty-one records, each a separator-joined owner, name, type and kind. They are indexed by
     * the number the bootstrap receives as its method name.
     */
    private static String[] callSiteNames;

    /**
     * Calls nested as arguments run innermost first. The builder gets the caller's color, then the
     * content, then a title built from emote text, strings[12] and the title, then two strings
     * made from the header text, strings[13] and user-derived text. The result comes from
     * buildEmbed, and this method's wrappers use cells 0 and 2 to 38.
     */
    public static MessageEmbed getColoredEmbed(User user, String title, String content, Color color) {
        // The four leading statements pass strings from slots 7 to 10 along with objects reached
        // through the module getters. Their return values are not used, and all four finish before
        // any embed work starts.
        setValue(getModule(), strings[intConstants[7]]);
        setName(user, strings[intConstants[8]]);
        // Walks module getter, then settings, then Document, and passes that Document to a void
        // call with strings[9]. The same three-step walk appears several more times below.
        setDocumentValue(getSettingsDocument(getSettings(getModuleInstance())), strings[intConstants[9]]);
        // Arguments are evaluated left to right, so the guild is fetched from a module before the
        // settings Document is read under key strings[10].
        setGuildValue(getGuild(getModuleHandle()), getDocumentString(getConfigDocument(getModuleSettings(getModuleRef())), strings[intConstants[10]]));
        // The title emote is looked up in a module's guild by a name read from the settings
        // Document under key strings[11]. Its text is appended first, then strings[12], then the
        // caller's title.
        return buildEmbed(setFooter(setTitle(setDescription(setColor(new EmbedBuilder(), color), content),
                builderToString(appendText(appendValue(appendLabel(new StringBuilder(),
                emoteToText(findEmote(getGuildOf(getModuleOf()), getDocumentText(getSettingsBody(getSettingsOf(getModuleBase())), strings[intConstants[11]])))), strings[intConstants[12]]), title))),
                builderText(appendPart(appendSegment(appendField(new StringBuilder(), getHeaderText()), strings[intConstants[13]]), getUserName(user))), getUserAvatar(user)));
    }

    /**
     * Same shape as getColoredEmbed, but it uses string slots 14 to 21, cells 39 to 78, and no
     * caller-supplied title, content or color. The color comes from getDefaultColor and the
     * description is the fixed strings[18].
     */
    public static MessageEmbed getNoPermsMessageEmbed(User user) {
        // Four leading side-effect calls again, fed strings 14 to 17. They run before the builder
        // is created, so any exception they raise stops the embed from being built.
        setOwner(getModuleLocal(), strings[intConstants[14]]);
        setTag(user, strings[intConstants[15]]);
        setDocumentTitle(getSettingsRecord(getSettingsFor(getModuleCopy())), strings[intConstants[16]]);
        setGuildTag(getGuildRef(getModuleRoot()), getDocumentValue(getSettingsMap(getSettingsRef(getModuleMain())), strings[intConstants[17]]));
        // Innermost first: setAccent, setDescriptionText, setTitleText, setAuthor, then
        // buildEmbedCopy. The title is emote text, then strings[20], then getTitlePrefix.
        // setAuthor receives getTitleSuffix, strings[21] and getUserTag joined, followed by
        // getUserId.
        return buildEmbedCopy(setAuthor(setTitleText(setDescriptionText(setAccent(new EmbedBuilder(), getDefaultColor()), strings[intConstants[18]]),
                builderValue(appendBody(appendFooter(appendItem(new StringBuilder(),
                emoteToTag(findEmoteByName(getGuildCopy(getModuleEntry()), getDocumentField(getSettingsStore(getSettingsCopy(getModuleSource())), strings[intConstants[19]])))), strings[intConstants[20]]), getTitlePrefix()))),
                builderResult(appendEntry(appendKey(appendName(new StringBuilder(), getTitleSuffix()), strings[intConstants[21]]), getUserTag(user))), getUserId(user)));
    }

    /**
     * Same shape as getColoredEmbed, using string slots 0 to 6 and cells 79 to 117. The color
     * comes from getNoticeColor instead of a parameter.
     */
    public static MessageEmbed getMessageEmbed(User user, String title, String content) {
        // Side-effect calls fed strings 0 to 3. The user is passed to the second call as Object,
        // because that wrapper's declared parameter type is Object.
        setPrefix(getModuleStore(), strings[intConstants[0]]);
        setSuffix(user, strings[intConstants[1]]);
        setDocumentLabel(getSettingsData(getSettingsValue(getModuleSink())), strings[intConstants[2]]);
        setGuildValue2(getGuildMain(getModuleLink()), getDocumentEntry(getSettingsBase(getSettingsHandle(getModuleHost())), strings[intConstants[3]]));
        // Innermost first: setTint, setContent with the content, setUrl with the built title,
        // setImage with two strings, then buildEmbedFinal. The title is emote text, strings[5] and
        // the title. The two strings are getBodyText, strings[6] and getUserMention joined,
        // followed by getUserLabel.
        return buildEmbedFinal(setImage(setUrl(setContent(setTint(new EmbedBuilder(), getNoticeColor()), content),
                builderContent(appendSuffix(appendPrefix(appendGap(new StringBuilder(),
                emoteToMarkup(findEmoteByKey(getGuildEntry(getModuleSlot()), getDocumentKey(getSettingsSource(getSettingsEntry(getModuleCore())), strings[intConstants[4]])))), strings[intConstants[5]]), title))),
                builderOutput(appendWord(appendSpan(appendCode(new StringBuilder(), getBodyText()), strings[intConstants[6]]), getUserMention(user))), getUserLabel(user)));
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String input, String smallKey) {
        // The Base64 bytes are read back as UTF-8 text before the XOR step, so the XOR works on
        // chars, not bytes. Malformed UTF-8 sequences are replaced with U+FFFD at this point.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = smallKey.toCharArray();
        // The index starts at 0 and wraps by modulo. With a three-char key, the fifth input char
        // (index 4) is XORed with key char 1.
        int i = intConstants[0];
        for (char c : input.toCharArray()) {
            // XOR is its own inverse, so applying the same key to the output returns the decoded
            // text.
            decrypted.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Decrypts Base64 text with a key derived by hashing the key text. On any failure it returns
     * null instead of throwing.
     */
    private static String decryptDes(String text, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf cuts the digest to intConstants[8] = 8
            // bytes, or zero-pads it if the digest is shorter.
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            // Padding errors and bad key material both surface from doFinal as exceptions. The
            // plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // After printing, control falls through to return null, so a failed slot holds null in
            // the strings table.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like decryptDes, but the whole digest becomes the key instead of the first 8 bytes.
     */
    private static String decryptWithDigest(String text, String key) {
        try {
            byte[] digestBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(digestBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);

            byte[] decodedBytes = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));

            // doFinal applies the final block and removes padding. A mismatch throws and ends in
            // the null return below.
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills 45 slots (0 to 44) with their own index. initStrings sizes its array from slot 44, and
     * initCallSiteNames sizes its arrays from slots 21 and 2, so shrinking this table breaks both.
     */
    private static void initIntConstants() {
        intConstants = new int[45];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
        intConstants[26] = 26;
        intConstants[27] = 27;
        intConstants[28] = 28;
        intConstants[29] = 29;
        intConstants[30] = 30;
        intConstants[31] = 31;
        intConstants[32] = 32;
        intConstants[33] = 33;
        intConstants[34] = 34;
        intConstants[35] = 35;
        intConstants[36] = 36;
        intConstants[37] = 37;
        intConstants[38] = 38;
        intConstants[39] = 39;
        intConstants[40] = 40;
        intConstants[41] = 41;
        intConstants[42] = 42;
        intConstants[43] = 43;
        intConstants[44] = 44;
    }

    private static void initStrings() {
        // Slot 44 gives 44 entries, indices 0 to 43, each written once below. A failed decryptDes
        // or decryptWithDigest leaves null in its slot, while a failed decodeXor throws and aborts
        // class initialisation.
        strings = new String[intConstants[44]];
        // Which of the three decoders a slot uses must match how its stored text was made.
        // Swapping decoders changes the value the slot ends up holding.
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptWithDigest("", "");
        strings[intConstants[3]] = decryptWithDigest("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[6]] = decryptDes("", "");
        strings[intConstants[7]] = decodeXor("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[9]] = decryptDes("", "");
        strings[intConstants[10]] = decryptWithDigest("", "");
        strings[intConstants[11]] = decodeXor("", "");
        strings[intConstants[12]] = decryptWithDigest("", "");
        strings[intConstants[13]] = decryptDes("", "");
        strings[intConstants[14]] = decodeXor("", "");
        strings[intConstants[15]] = decryptWithDigest("", "");
        strings[intConstants[16]] = decryptDes("", "");
        strings[intConstants[17]] = decodeXor("", "");
        strings[intConstants[18]] = decodeXor("", "");
        strings[intConstants[19]] = decodeXor("", "");
        strings[intConstants[20]] = decryptWithDigest("", "");
        strings[intConstants[21]] = decryptWithDigest("", "");
        // Slot 22 is the separator that bootstrap splits each callSiteNames entry on.
        strings[intConstants[22]] = decryptDes("", "");
        // Slots 23 to 43 are not used directly. initCallSiteNames copies them into callSiteNames.
        strings[intConstants[23]] = decryptDes("", "");
        strings[intConstants[24]] = decryptWithDigest("", "");
        strings[intConstants[25]] = decodeXor("", "");
        strings[intConstants[26]] = decryptWithDigest("", "");
        strings[intConstants[27]] = decryptWithDigest("", "");
        strings[intConstants[28]] = decryptWithDigest("", "");
        strings[intConstants[29]] = decryptDes("", "");
        strings[intConstants[30]] = decryptDes("", "");
        strings[intConstants[31]] = decryptDes("", "");
        strings[intConstants[32]] = decodeXor("", "");
        strings[intConstants[33]] = decryptDes("", "");
        strings[intConstants[34]] = decodeXor("", "");
        strings[intConstants[35]] = decryptWithDigest("", "");
        strings[intConstants[36]] = decodeXor("", "");
        strings[intConstants[37]] = decryptWithDigest("", "");
        strings[intConstants[38]] = decryptWithDigest("", "");
        strings[intConstants[39]] = decryptDes("", "");
        strings[intConstants[40]] = decryptDes("", "");
        strings[intConstants[41]] = decryptDes("", "");
        strings[intConstants[42]] = decryptDes("", "");
        strings[intConstants[43]] = decryptDes("", "");
    }

    /**
     * Copies strings 23 to 43 into callSiteNames in a shuffled order. Target slots 0 to 20 each
     * appear exactly once, so moving a line changes which record an index resolves to.
     */
    private static void initCallSiteNames() {
        // Length 21 comes from intConstants[21]. The bootstrap reads its name argument as an index
        // into this array.
        callSiteNames = new String[intConstants[21]];
        // For example, callSiteNames[1] gets strings[23] and callSiteNames[0] gets strings[25].
        callSiteNames[intConstants[1]] = strings[intConstants[23]];
        callSiteNames[intConstants[5]] = strings[intConstants[24]];
        callSiteNames[intConstants[0]] = strings[intConstants[25]];
        callSiteNames[intConstants[11]] = strings[intConstants[26]];
        callSiteNames[intConstants[19]] = strings[intConstants[27]];
        callSiteNames[intConstants[3]] = strings[intConstants[28]];
        callSiteNames[intConstants[17]] = strings[intConstants[29]];
        callSiteNames[intConstants[2]] = strings[intConstants[30]];
        callSiteNames[intConstants[14]] = strings[intConstants[31]];
        callSiteNames[intConstants[9]] = strings[intConstants[32]];
        callSiteNames[intConstants[8]] = strings[intConstants[33]];
        callSiteNames[intConstants[12]] = strings[intConstants[34]];
        callSiteNames[intConstants[16]] = strings[intConstants[35]];
        callSiteNames[intConstants[13]] = strings[intConstants[36]];
        callSiteNames[intConstants[10]] = strings[intConstants[37]];
        callSiteNames[intConstants[7]] = strings[intConstants[38]];
        callSiteNames[intConstants[18]] = strings[intConstants[39]];
        callSiteNames[intConstants[15]] = strings[intConstants[40]];
        callSiteNames[intConstants[4]] = strings[intConstants[41]];
        callSiteNames[intConstants[20]] = strings[intConstants[42]];
        callSiteNames[intConstants[6]] = strings[intConstants[43]];
        // Two field types, chosen by the number in a getter or setter record's third field: 0
        // gives Color, 1 gives String.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[0]] = Color.class;
        classConstants[intConstants[1]] = String.class;
    }

    // Caches each linked call site (or its linkage error) in a numbered cell.
    private static final class CallSiteLinkage {

        /**
         * 118 cells, indices 0 to 117. Cell 1 holds the bootstrap MethodHandle, and every other
         * used index holds one wrapper's CallSite. A new wrapper needs its own free index below
         * 118.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(118);
        /**
         * On success this holds the CallSite or MethodHandle. It stays null when error is set.
         */
        private final Object value;
        /**
         * Non-null only for a failed link. get then throws it instead of returning value.
         */
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell. When two threads link the same cell at
         * once, the first result wins and both get that stored object back, and a later failure
         * never replaces a success.
         */
        private static CallSiteLinkage store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on every access. Once a cell fails, every later call through
         * it fails the same way and is never retried.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type in args[2]. That check is what lets the wrappers call
         * invokeExact with exactly that type.
         */
        private static Object linkCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals((args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) args[2];
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup exception into a LinkageError so that it can be cached in a
         * cell. A cause that is already a LinkageError is returned as it is.
         */
        private static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The three checks below test unrelated
            // exception classes, so at most one replaces it; for example, a NoSuchFieldException
            // becomes a NoSuchFieldError with the same message.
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
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself, so the stack trace still leads back to the failed lookup.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping it. The cast to T is erased at run time, so
         * checked exceptions escape undeclared. The RuntimeException return type is never
         * produced; it lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Returns the cell's cached linkage and links it on first use. The read and the store are not
     * one atomic step, so two threads may both link, but store keeps only the first result.
     */
    private static CallSiteLinkage link(int cell, MethodType type) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(cell);
        if (linkage == null) {
            try {
                // The bootstrap handle is fetched from cell 1 first. If it is missing, its stored
                // error is thrown here, caught below, and recorded for this cell too.
                linkage = CallSiteLinkage.store(cell, CallSiteLinkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError e) {
                // Only LinkageError is caught, which covers BootstrapMethodError from
                // linkCallSite. Other Errors propagate and leave the cell empty, so the next call
                // tries again.
                linkage = CallSiteLinkage.store(cell, null, e);
            }
        }
        return linkage;
    }

    /**
     * Cell 1 is reserved for the bootstrap method's handle. No wrapper passes index 1, so it never
     * clashes with a CallSite.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup matches the bootstrap signature: (Lookup, String, MethodType)
                // returning CallSite. A renamed or re-typed bootstrap method makes this lookup
                // fail.
                MethodHandle method = MethodHandles.lookup().findStatic(MessageUtils.class, "", bootstrapMethodType());
                linkage = CallSiteLinkage.store(1, method, null);
            } catch (ReflectiveOperationException e) {
                // The reflective exception is converted before storing, because cells hold only
                // LinkageError failures.
                linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.store(1, null, e);
            }
        }
        // Rethrows a stored failure each time. A missing bootstrap method therefore makes every
        // wrapper fail on its first call.
        return ((MethodHandle) linkage.get());
    }

    /**
     * Must match the parameter list of bootstrap above. Changing one without the other breaks the
     * lookup in bootstrapHandle.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * invokeExact matches on declared static types. Wrappers using this type must keep an Object
     * first parameter even though callers pass a module or a User.
     */
    private static MethodType objectStringVoidType() {
        Class<?>[] types = {Object.class, String.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * No arguments and a DiscordModule result. Every module getter wrapper shares this type, and
     * each casts its result to DiscordModule to match it.
     */
    private static MethodType moduleGetterType() {
        Class<?>[] types = {};
        return MethodType.methodType(DiscordModule.class, types);
    }

    /**
     * A Document and a String with a void result. Used by the third side-effect call of each
     * public method.
     */
    private static MethodType documentStringVoidType() {
        Class<?>[] types = {Document.class, String.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Settings in, Document out. This is the middle step of the module, settings, Document walk.
     */
    private static MethodType settingsDocumentType() {
        Class<?>[] types = {DiscordSettings.class};
        return MethodType.methodType(Document.class, types);
    }

    /**
     * Module in, settings out. The first step after each module getter.
     */
    private static MethodType moduleSettingsType() {
        Class<?>[] types = {DiscordModule.class};
        return MethodType.methodType(DiscordSettings.class, types);
    }

    /**
     * Guild and String with a void result. Used by each public method's fourth side-effect call.
     */
    private static MethodType guildStringVoidType() {
        Class<?>[] types = {Guild.class, String.class};
        return MethodType.methodType(void.class, types);
    }

    private static MethodType moduleGuildType() {
        Class<?>[] types = {DiscordModule.class};
        return MethodType.methodType(Guild.class, types);
    }

    /**
     * The key parameter is Object, not String, so the wrappers that use it declare their key as
     * Object to keep the invokeExact match.
     */
    private static MethodType documentObjectStringType() {
        Class<?>[] types = {Document.class, Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * The last step of each embed chain, turning the builder into a MessageEmbed.
     */
    private static MethodType embedBuildType() {
        Class<?>[] types = {EmbedBuilder.class};
        return MethodType.methodType(MessageEmbed.class, types);
    }

    /**
     * A builder plus two strings, returning the builder. Used by setFooter, setAuthor and
     * setImage.
     */
    private static MethodType embedThreeStringType() {
        Class<?>[] types = {EmbedBuilder.class, String.class, String.class};
        return MethodType.methodType(EmbedBuilder.class, types);
    }

    private static MethodType embedStringType() {
        Class<?>[] types = {EmbedBuilder.class, String.class};
        return MethodType.methodType(EmbedBuilder.class, types);
    }

    /**
     * CharSequence, not String. The wrappers that use it declare their argument as CharSequence,
     * so narrowing it to String would make invokeExact throw WrongMethodTypeException.
     */
    private static MethodType embedCharSequenceType() {
        Class<?>[] types = {EmbedBuilder.class, CharSequence.class};
        return MethodType.methodType(EmbedBuilder.class, types);
    }

    /**
     * A builder and a Color, returning the builder. Used by the first builder step in each chain.
     */
    private static MethodType embedColorType() {
        Class<?>[] types = {EmbedBuilder.class, Color.class};
        return MethodType.methodType(EmbedBuilder.class, types);
    }

    /**
     * StringBuilder in, String out. Used for the final step of each built string.
     */
    private static MethodType builderStringType() {
        Class<?>[] types = {StringBuilder.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Returns the StringBuilder so that appends can be nested, each result feeding the next.
     */
    private static MethodType builderAppendType() {
        Class<?>[] types = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Emote in, String out. The emote's text becomes the first part of each built title.
     */
    private static MethodType emoteStringType() {
        Class<?>[] types = {Emote.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Guild and name in, Emote out. The name is read from the settings Document.
     */
    private static MethodType guildEmoteType() {
        Class<?>[] types = {Guild.class, String.class};
        return MethodType.methodType(Emote.class, types);
    }

    /**
     * No-argument String result. Used for the fixed prefix and suffix text in the built strings.
     */
    private static MethodType stringGetterType() {
        Class<?>[] types = {};
        return MethodType.methodType(String.class, types);
    }

    /**
     * User in, String out. Each public method uses two of these for its two-string builder call.
     */
    private static MethodType userStringType() {
        Class<?>[] types = {User.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * No-argument Color result. Used by getDefaultColor and getNoticeColor.
     */
    private static MethodType colorGetterType() {
        Class<?>[] types = {};
        return MethodType.methodType(Color.class, types);
    }

    private static void setValue(Object arg0, String arg1) {
        // The invokeExact call has no cast, which gives it a void return type that matches
        // objectStringVoidType. Assigning or casting its result would change the call's type and
        // fail at run time.
        CallSiteLinkage linkage = link(0, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            // pass rethrows unchanged, so callers see the target's own exception rather than a
            // wrapped one. A linking failure arrives as a LinkageError from get.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModule() {
        // The (DiscordModule) cast below is part of the invokeExact call's type, not just a
        // conversion. It must match moduleGetterType's return type.
        CallSiteLinkage linkage = link(2, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setName(Object arg0, String arg1) {
        // Receives the public method's User, declared as Object. This is getColoredEmbed's second
        // side-effect call.
        CallSiteLinkage linkage = link(3, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setDocumentValue(Document arg0, String arg1) {
        // Called with the Document from the settings walk and strings[9]. This is
        // getColoredEmbed's third side-effect call.
        CallSiteLinkage linkage = link(4, documentStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsDocument(DiscordSettings arg0) {
        // Takes the settings from getSettings and yields the Document passed to setDocumentValue.
        CallSiteLinkage linkage = link(5, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettings(DiscordModule arg0) {
        CallSiteLinkage linkage = link(6, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleInstance() {
        CallSiteLinkage linkage = link(7, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setGuildValue(Guild arg0, String arg1) {
        // getColoredEmbed's fourth side-effect call, given a guild and a string read from the
        // settings Document.
        CallSiteLinkage linkage = link(8, guildStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuild(DiscordModule arg0) {
        CallSiteLinkage linkage = link(9, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleHandle() {
        CallSiteLinkage linkage = link(10, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentString(Document arg0, Object arg1) {
        // Reads the value for key strings[10]. Its Object parameter matches
        // documentObjectStringType.
        CallSiteLinkage linkage = link(11, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getConfigDocument(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(12, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getModuleSettings(DiscordModule arg0) {
        CallSiteLinkage linkage = link(13, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleRef() {
        CallSiteLinkage linkage = link(14, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MessageEmbed buildEmbed(EmbedBuilder arg0) {
        // The last call of getColoredEmbed. Its MessageEmbed result is returned to the caller.
        CallSiteLinkage linkage = link(15, embedBuildType());
        try {
            return (MessageEmbed) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setFooter(EmbedBuilder arg0, String arg1, String arg2) {
        // Receives the builder after the title is set. Its two strings are the joined header text
        // and a second user-derived string.
        CallSiteLinkage linkage = link(16, embedThreeStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setTitle(EmbedBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(17, embedStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setDescription(EmbedBuilder arg0, CharSequence arg1) {
        // Called with the caller's content, a String passed as CharSequence to match
        // embedCharSequenceType.
        CallSiteLinkage linkage = link(18, embedCharSequenceType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setColor(EmbedBuilder arg0, Color arg1) {
        // The first builder step, applied to a new EmbedBuilder before any other field is set.
        CallSiteLinkage linkage = link(19, embedColorType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderToString(StringBuilder arg0) {
        // Turns the title StringBuilder into the String passed to setTitle.
        CallSiteLinkage linkage = link(20, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendText(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(21, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendValue(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(22, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendLabel(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(23, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String emoteToText(Emote arg0) {
        // Turns the guild emote into the text that starts the title.
        CallSiteLinkage linkage = link(24, emoteStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Emote findEmote(Guild arg0, String arg1) {
        // The name comes from getDocumentText under key strings[11], and the guild comes from
        // getGuildOf.
        CallSiteLinkage linkage = link(25, guildEmoteType());
        try {
            return (Emote) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuildOf(DiscordModule arg0) {
        CallSiteLinkage linkage = link(26, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleOf() {
        CallSiteLinkage linkage = link(27, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentText(Document arg0, Object arg1) {
        CallSiteLinkage linkage = link(28, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsBody(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(29, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsOf(DiscordModule arg0) {
        CallSiteLinkage linkage = link(30, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleBase() {
        CallSiteLinkage linkage = link(31, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderText(StringBuilder arg0) {
        CallSiteLinkage linkage = link(32, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendPart(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(33, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendSegment(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(34, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendField(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(35, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getHeaderText() {
        // Its result is the first text appended to the StringBuilder for setFooter's first string.
        CallSiteLinkage linkage = link(36, stringGetterType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserName(User arg0) {
        // Its result ends setFooter's first string, after strings[13].
        CallSiteLinkage linkage = link(37, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserAvatar(User arg0) {
        // Its result is setFooter's second string argument.
        CallSiteLinkage linkage = link(38, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setOwner(Object arg0, String arg1) {
        // Cell 39 starts getNoPermsMessageEmbed's block. Its first side-effect call gets a module
        // and strings[14].
        CallSiteLinkage linkage = link(39, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleLocal() {
        CallSiteLinkage linkage = link(40, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setTag(Object arg0, String arg1) {
        // Receives the User as Object, with strings[15].
        CallSiteLinkage linkage = link(41, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setDocumentTitle(Document arg0, String arg1) {
        CallSiteLinkage linkage = link(42, documentStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsRecord(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(43, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsFor(DiscordModule arg0) {
        CallSiteLinkage linkage = link(44, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleCopy() {
        CallSiteLinkage linkage = link(45, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setGuildTag(Guild arg0, String arg1) {
        // The fourth side-effect call of getNoPermsMessageEmbed. Its string is read from the
        // settings Document under key strings[17].
        CallSiteLinkage linkage = link(46, guildStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuildRef(DiscordModule arg0) {
        CallSiteLinkage linkage = link(47, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleRoot() {
        CallSiteLinkage linkage = link(48, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentValue(Document arg0, Object arg1) {
        CallSiteLinkage linkage = link(49, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsMap(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(50, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsRef(DiscordModule arg0) {
        CallSiteLinkage linkage = link(51, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleMain() {
        CallSiteLinkage linkage = link(52, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MessageEmbed buildEmbedCopy(EmbedBuilder arg0) {
        // The last call of getNoPermsMessageEmbed. Its result is that method's return value.
        CallSiteLinkage linkage = link(53, embedBuildType());
        try {
            return (MessageEmbed) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setAuthor(EmbedBuilder arg0, String arg1, String arg2) {
        // Receives the builder after the title is set. Its strings are the joined suffix,
        // strings[21] and tag text, followed by the id text.
        CallSiteLinkage linkage = link(54, embedThreeStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setTitleText(EmbedBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(55, embedStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setDescriptionText(EmbedBuilder arg0, CharSequence arg1) {
        // Called with the fixed strings[18], not with caller text.
        CallSiteLinkage linkage = link(56, embedCharSequenceType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setAccent(EmbedBuilder arg0, Color arg1) {
        CallSiteLinkage linkage = link(57, embedColorType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Color getDefaultColor() {
        // Supplies the color for the first builder step of getNoPermsMessageEmbed.
        CallSiteLinkage linkage = link(58, colorGetterType());
        try {
            return (Color) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderValue(StringBuilder arg0) {
        CallSiteLinkage linkage = link(59, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendBody(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(60, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendFooter(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(61, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendItem(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(62, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String emoteToTag(Emote arg0) {
        CallSiteLinkage linkage = link(63, emoteStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Emote findEmoteByName(Guild arg0, String arg1) {
        // The name comes from getDocumentField under key strings[19].
        CallSiteLinkage linkage = link(64, guildEmoteType());
        try {
            return (Emote) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuildCopy(DiscordModule arg0) {
        CallSiteLinkage linkage = link(65, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleEntry() {
        CallSiteLinkage linkage = link(66, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentField(Document arg0, Object arg1) {
        CallSiteLinkage linkage = link(67, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsStore(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(68, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsCopy(DiscordModule arg0) {
        CallSiteLinkage linkage = link(69, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleSource() {
        CallSiteLinkage linkage = link(70, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getTitlePrefix() {
        // Its text is appended last to the title StringBuilder, after strings[20].
        CallSiteLinkage linkage = link(71, stringGetterType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderResult(StringBuilder arg0) {
        CallSiteLinkage linkage = link(72, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendEntry(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(73, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendKey(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(74, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendName(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(75, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getTitleSuffix() {
        // The first text in setAuthor's first string.
        CallSiteLinkage linkage = link(76, stringGetterType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserTag(User arg0) {
        CallSiteLinkage linkage = link(77, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserId(User arg0) {
        CallSiteLinkage linkage = link(78, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setPrefix(Object arg0, String arg1) {
        // Cell 79 starts getMessageEmbed's block. It receives a module and strings[0].
        CallSiteLinkage linkage = link(79, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleStore() {
        CallSiteLinkage linkage = link(80, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setSuffix(Object arg0, String arg1) {
        // Receives the User as Object, with strings[1].
        CallSiteLinkage linkage = link(81, objectStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setDocumentLabel(Document arg0, String arg1) {
        CallSiteLinkage linkage = link(82, documentStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsData(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(83, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsValue(DiscordModule arg0) {
        CallSiteLinkage linkage = link(84, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleSink() {
        CallSiteLinkage linkage = link(85, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static void setGuildValue2(Guild arg0, String arg1) {
        // The fourth side-effect call of getMessageEmbed. Its string is read under key strings[3].
        CallSiteLinkage linkage = link(86, guildStringVoidType());
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuildMain(DiscordModule arg0) {
        CallSiteLinkage linkage = link(87, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleLink() {
        CallSiteLinkage linkage = link(88, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentEntry(Document arg0, Object arg1) {
        CallSiteLinkage linkage = link(89, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsBase(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(90, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsHandle(DiscordModule arg0) {
        CallSiteLinkage linkage = link(91, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleHost() {
        CallSiteLinkage linkage = link(92, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MessageEmbed buildEmbedFinal(EmbedBuilder arg0) {
        // The last call of getMessageEmbed. Its result is that method's return value.
        CallSiteLinkage linkage = link(93, embedBuildType());
        try {
            return (MessageEmbed) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setImage(EmbedBuilder arg0, String arg1, String arg2) {
        // Receives the builder after setUrl. Its strings are the joined body text, strings[6] and
        // mention text, followed by the label text.
        CallSiteLinkage linkage = link(94, embedThreeStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setUrl(EmbedBuilder arg0, String arg1) {
        // Called with the built title string of emote text, strings[5] and the caller's title.
        CallSiteLinkage linkage = link(95, embedStringType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setContent(EmbedBuilder arg0, CharSequence arg1) {
        // Called with the caller's content, passed as CharSequence.
        CallSiteLinkage linkage = link(96, embedCharSequenceType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static EmbedBuilder setTint(EmbedBuilder arg0, Color arg1) {
        CallSiteLinkage linkage = link(97, embedColorType());
        try {
            return (EmbedBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Color getNoticeColor() {
        // Supplies the color for the first builder step of getMessageEmbed.
        CallSiteLinkage linkage = link(98, colorGetterType());
        try {
            return (Color) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderContent(StringBuilder arg0) {
        CallSiteLinkage linkage = link(99, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendSuffix(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(100, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendPrefix(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(101, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendGap(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(102, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String emoteToMarkup(Emote arg0) {
        CallSiteLinkage linkage = link(103, emoteStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Emote findEmoteByKey(Guild arg0, String arg1) {
        // The name comes from getDocumentKey under key strings[4].
        CallSiteLinkage linkage = link(104, guildEmoteType());
        try {
            return (Emote) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Guild getGuildEntry(DiscordModule arg0) {
        CallSiteLinkage linkage = link(105, moduleGuildType());
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleSlot() {
        CallSiteLinkage linkage = link(106, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getDocumentKey(Document arg0, Object arg1) {
        CallSiteLinkage linkage = link(107, documentObjectStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Document getSettingsSource(DiscordSettings arg0) {
        CallSiteLinkage linkage = link(108, settingsDocumentType());
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordSettings getSettingsEntry(DiscordModule arg0) {
        CallSiteLinkage linkage = link(109, moduleSettingsType());
        try {
            return (DiscordSettings) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static DiscordModule getModuleCore() {
        CallSiteLinkage linkage = link(110, moduleGetterType());
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String builderOutput(StringBuilder arg0) {
        CallSiteLinkage linkage = link(111, builderStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendWord(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(112, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendSpan(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(113, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static StringBuilder appendCode(StringBuilder arg0, String arg1) {
        CallSiteLinkage linkage = link(114, builderAppendType());
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getBodyText() {
        // The first text in setImage's first string.
        CallSiteLinkage linkage = link(115, stringGetterType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserMention(User arg0) {
        // Its result ends setImage's first string, after strings[6].
        CallSiteLinkage linkage = link(116, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String getUserLabel(User arg0) {
        // Cell 117 is the last valid index of the 118-cell array. Its result is setImage's second
        // string.
        CallSiteLinkage linkage = link(117, userStringType());
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
}
