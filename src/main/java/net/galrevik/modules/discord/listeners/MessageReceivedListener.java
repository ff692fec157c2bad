/*
 * Routes each incoming chat message to feature handlers and then to chat filters, without calling
 * most members directly. Nearly every call goes through a private static accessor. On first use,
 * the accessor asks the bootstrap handle for a call site, caches the result in Linkage.cells, and
 * then invokes its target with invokeExact. The static initializer must run before any of this. It
 * fills intConstants, then decodedStrings from it, then bootstrapSpecs from the decoded strings.
 * The bootstrap method reads those specs to find the class and member behind each call site.
 * onMessageReceived tries four module handlers in turn and stops at the first that reports the
 * message handled.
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
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.bugreport.BugReportModule;
import net.galrevik.modules.discord.module.impl.filter.actions.ChatFilterAction;
import net.galrevik.modules.discord.module.impl.filter.actions.ChatSymbolFilterAction;
import net.galrevik.modules.discord.module.impl.suggestions.SuggestionsModule;
import net.galrevik.modules.discord.module.impl.ticket.TicketModule;
import net.galrevik.modules.discord.module.impl.ticket.TicketSettings;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;
import net.galrevik.serverapi.CloudBasedCore;

import org.jetbrains.annotations.NotNull;

/**
 * Listener that receives message events. It also exposes getModule so callers can fetch a module
 * instance by its class.
 */
public class MessageReceivedListener extends ListenerAdapter {

    private static int[] intConstants; // init by initIntConstants
    private static String[] bootstrapSpecs; // init by initBootstrapSpecs
    private static String[] decodedStrings; // init by initDecodedStrings
    /**
     * Set once in the static initializer, through the call sites reached by getCloudCore,
     * getModuleHandler and resolveModule. Those sites need bootstrapSpecs, so this assignment must
     * stay after the three init calls.
     */
    public static final DiscordModule discordModule;
    private static Class[] bootstrapClasses; // init by initBootstrapSpecs

    static {

        // Order matters here. The decoders and array sizes below index intConstants, so it must be
        // filled first. The specs are copied out of decodedStrings, so that array must exist
        // before initBootstrapSpecs runs.
        initIntConstants();
        initDecodedStrings();
        initBootstrapSpecs();

        // This is the first point where call sites are linked. If a spec cannot be resolved, the
        // LinkageError stored for that site is thrown from the initializer.
        discordModule = (DiscordModule) resolveModule(getModuleHandler(getCloudCore()), DiscordModule.class);

    }

    /**
     * Chains three call sites. The first yields a DiscordModule, the second gets a handler from
     * it, and the third looks the requested class up in that handler. The plain Object result is
     * then cast to the module base type. An unresolvable site surfaces as its stored LinkageError.
     */
    public net.galrevik.modules.discord.module.DiscordModule getModule(Class<? extends net.galrevik.modules.discord.module.DiscordModule> moduleClass) {
        return (net.galrevik.modules.discord.module.DiscordModule) resolveModuleFromHandler(getDiscordModuleHandler(getDiscordModule()), moduleClass);
    }

    /**
     * Decrypts a Base64 text under DES. The key is the digest of s2 in UTF-8, cut or padded by
     * Arrays.copyOf to intConstants[15] bytes. Any exception along the way is printed, and null is
     * returned in place of the text.
     */
    private static String decryptDes(String s, String s2) {
        try {

            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), intConstants[15]), "DES");
            final Cipher decipher = Cipher.getInstance("DES");
            // intConstants[3] is the length of a two-space string, so this passes 2, the value of
            // Cipher.DECRYPT_MODE.
            decipher.init(intConstants[3], keySpec);
            s = new String(decipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;

    }

    /**
     * Same shape as decryptDes, with one difference: the full digest of s2 becomes the key bytes
     * without being resized. The key algorithm and the cipher are named by string arguments rather
     * than fixed to DES. Failures are printed and yield null.
     */
    private static String decryptDesBlank(String s, String s2) {
        try {

            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher decipher = Cipher.getInstance("");
            decipher.init(intConstants[3], keySpec);
            s = new String(decipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;

    }

    /**
     * Base64-decodes s to text, then XORs each character with a character of s2, cycling through
     * s2. Both counters start at intConstants[0] and advance together, so the key index repeats
     * every key-length characters. For example, with a three-character key, message characters 0,
     * 3 and 6 all use the key character at position intConstants[0] % 3. An empty key would make
     * the modulo divide by zero.
     */
    private static String decryptXor(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        for (int i = intConstants[0], length = s.toCharArray().length, j = intConstants[0]; j < length; ++j) {
            // i % charArray.length wraps the key index. This lets a short key cover a message of
            // any length.
            sb.append((char) (s.toCharArray()[j] ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);

    }

    // Resolves the member described by the spec at index s (class, name, kind, descriptor) into a call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType mt)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] array = bootstrapSpecs[Integer
                    .parseInt(s)].split(decodedStrings[intConstants[1]]);
            final Class<?> clazz = Class.forName(array[intConstants[0]]);
            final String s2 = array[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind marker matters, not its characters. intConstants[3] is 2
            // and intConstants[2] is 3, taken from string lengths. So a marker of length 2 selects
            // a virtual method, and a shorter one selects a static method.
            final int length = array[intConstants[2]].length();
            if (length <= intConstants[3]) {
                final MethodType fromMethodDescriptorString = MethodType
                        .fromMethodDescriptorString(array[intConstants[3]], MessageReceivedListener.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(clazz, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(clazz, s2, fromMethodDescriptorString);
                }
            } else {
                // Markers longer than two characters name fields. The fourth part is then an index
                // into bootstrapClasses, which holds a single entry, DiscordModule.class, so any
                // other index throws and the bootstrap returns null.
                final Class clazz2 = bootstrapClasses[Integer.parseInt(array[intConstants[3]])];
                // Length 3 selects an instance getter. Two other constants select a static getter
                // or a setter. Any remaining length falls through to a static setter.
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(clazz, s2, clazz2);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, s2, clazz2);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(clazz, s2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, s2, clazz2);
                }
            }
            // A ConstantCallSite is used, so the target is fixed once linked. Together with the
            // caching in Linkage.cells, each spec is resolved at most once per cell.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public void onMessageReceived(@NotNull final MessageReceivedEvent event) {
        // Messages whose author the first site reports as true are ignored before any module sees
        // them.
        if (isBotUser(getAuthor(event))) return;

        // Each of the four module stages follows the same pattern. It fetches a module by class
        // through a site that takes this listener, takes that module's EventHandler, and passes it
        // the event. A true result ends processing, so the order verification, bug report,
        // suggestions, ticket decides which handler wins.
        EventHandler verificationEventHandler = getVerificationEventHandler(getVerificationModule(this, VerificationModule.class));
        boolean didHandleVerification = handleVerification(verificationEventHandler, event);
        if (didHandleVerification) return;

        EventHandler bugReportEventHandler = getBugReportEventHandler(getBugReportModule(this, BugReportModule.class));
        boolean didHandleBugReport = handleBugReport(bugReportEventHandler, event);
        if (didHandleBugReport) return;

        EventHandler suggestionsEventHandler = getSuggestionsEventHandler(getSuggestionsModule(this, SuggestionsModule.class));
        boolean didHandleSuggestions = handleSuggestions(suggestionsEventHandler, event);
        if (didHandleSuggestions) return;

        EventHandler ticketEventHandler = getTicketEventHandler(getTicketModuleOf(this, TicketModule.class));
        boolean didHandleTicket = handleTicket(ticketEventHandler, event);
        if (didHandleTicket) return;

        // Filters run only if all four conditions hold. The event's guild must equal the
        // configured module guild, and the core must report enabled. The channel name must not
        // match the ticket setting's string, and it must not match
        // decodedStrings[intConstants[0]]. The && chain short-circuits, so later sites may never
        // be linked if an earlier check fails.
        if (isSameGuild(getGuild(event), getDiscordGuild(getDiscordModuleForGuild())) && isCoreEnabled(getCloudCoreForCheck())
                && !channelNameMatches(getChannelName(getChannel(event)), getTicketString(getTicketSettings(getTicketModule())))
                && !channelNameMatchesExcluded(getExcludedChannelName(getExcludedChannel(event)), decodedStrings[intConstants[0]])) {
            // The plain chat filter action is executed before the symbol filter action. Each is
            // built from an author and a message fetched through its own pair of call sites.
            ChatFilterAction chatFilterAction = new ChatFilterAction(getFilterAuthor(event), getFilterMessage(event));
            executeChatFilter(chatFilterAction);
            ChatSymbolFilterAction chatSymbolFilterAction = new ChatSymbolFilterAction(getSymbolFilterAuthor(event), getSymbolFilterMessage(event));
            executeChatSymbolFilter(chatSymbolFilterAction);
        }
    }

    /**
     * Fills decodedStrings, sized by intConstants[28], by calling one of the three decoders for
     * each slot. The slot order is not sequential, and a decoder that fails leaves null in its
     * slot. bootstrap uses slot intConstants[1] as the spec separator, and onMessageReceived uses
     * slot intConstants[0] as the excluded channel name.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[28]];
        decodedStrings[intConstants[0]] = decryptDesBlank("", "");
        decodedStrings[intConstants[1]] = decryptXor("", "");
        decodedStrings[intConstants[3]] = decryptDes("", "");
        decodedStrings[intConstants[2]] = decryptDesBlank("", "");
        decodedStrings[intConstants[4]] = decryptDesBlank("", "");
        decodedStrings[intConstants[5]] = decryptXor("", "");
        decodedStrings[intConstants[12]] = decryptXor("", "");
        decodedStrings[intConstants[14]] = decryptDesBlank("", "");
        decodedStrings[intConstants[15]] = decryptXor("", "");
        decodedStrings[intConstants[7]] = decryptXor("", "");
        decodedStrings[intConstants[18]] = decryptDes("", "");
        decodedStrings[intConstants[19]] = decryptXor("", "");
        decodedStrings[intConstants[20]] = decryptDesBlank("", "");
        decodedStrings[intConstants[17]] = decryptXor("", "");
        decodedStrings[intConstants[21]] = decryptDes("", "");
        decodedStrings[intConstants[13]] = decryptDes("", "");
        decodedStrings[intConstants[22]] = decryptXor("", "");
        decodedStrings[intConstants[11]] = decryptXor("", "");
        decodedStrings[intConstants[23]] = decryptDesBlank("", "");
        decodedStrings[intConstants[16]] = decryptDesBlank("", "");
        decodedStrings[intConstants[8]] = decryptDesBlank("", "");
        decodedStrings[intConstants[24]] = decryptDesBlank("", "");
        decodedStrings[intConstants[26]] = decryptDes("", "");
        decodedStrings[intConstants[25]] = decryptXor("", "");
        decodedStrings[intConstants[10]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptXor("", "");
        decodedStrings[intConstants[6]] = decryptDes("", "");
        decodedStrings[intConstants[27]] = decryptDesBlank("", "");

    }

    /**
     * Builds the integer table that every index and size in this class reads. Entries 1, 2 and 3
     * come from the lengths of one-, three- and two-space strings, giving 1, 3 and 2. The rest are
     * constant bit expressions. Nothing here depends on runtime state, so the values are the same
     * on every load.
     */
    private static void initIntConstants() {
        intConstants = new int[29];
        intConstants[0] = ((0x72 ^ 0x32) & ~(0xCF ^ 0x8F));
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = (0x11 ^ 0x15);
        intConstants[5] = 160 + 88 - 235 + 178 ^ 105 + 27 - 85 + 139;
        intConstants[6] = 19 + 86 - 7 + 30 ^ 81 + 117 - 71 + 27;
        intConstants[7] = 0x69 ^ 0x58 ^ (0xB8 ^ 0x80);
        intConstants[8] = 123 + 97 - 212 + 160 ^ 59 + 185 - 57 + 1;
        intConstants[9] = 139 + 147 - 131 + 4 ^ 39 + 64 - -31 + 0;
        intConstants[10] = (0x87 ^ 0x9F);
        intConstants[11] = (0xB9 ^ 0xA8);
        intConstants[12] = (0x4C ^ 0x4A);
        intConstants[13] = 0x53 ^ 0x58 ^ (0x1A ^ 0x1E);
        intConstants[14] = 0x3B ^ 0x6A ^ (0x25 ^ 0x73);
        intConstants[15] = 0x26 ^ 0x37 ^ (0x52 ^ 0x4B);
        intConstants[16] = (0x8E ^ 0x9D);
        intConstants[17] = (0x68 ^ 0x65);
        intConstants[18] = 0x1B ^ 0x2 ^ (0x7D ^ 0x6E);
        intConstants[19] = (0x64 ^ 0x6F);
        intConstants[20] = (0x65 ^ 0x69);
        intConstants[21] = (0xCA ^ 0xC4);
        intConstants[22] = 0x38 ^ 0x2E ^ (0x30 ^ 0x36);
        intConstants[23] = (0x7C ^ 0x6E);
        intConstants[24] = (0xBC ^ 0xA9);
        intConstants[25] = 0xF ^ 0x17 ^ (0x8 ^ 0x7);
        intConstants[26] = (0x64 ^ 0x72);
        intConstants[27] = (0xDD ^ 0xC6);
        intConstants[28] = (0x16 ^ 0xA);

    }

    /**
     * Copies decoded strings into bootstrapSpecs, sized by intConstants[6]. The slot a spec lands
     * in is the number that bootstrap later receives as its name argument and parses.
     * bootstrapClasses gets its single DiscordModule.class entry at the end, for field-type
     * lookups.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[intConstants[6]];
        bootstrapSpecs[intConstants[7]] = decodedStrings[intConstants[3]];
        bootstrapSpecs[intConstants[8]] = decodedStrings[intConstants[2]];
        bootstrapSpecs[intConstants[9]] = decodedStrings[intConstants[4]];
        bootstrapSpecs[intConstants[10]] = decodedStrings[intConstants[5]];
        bootstrapSpecs[intConstants[11]] = decodedStrings[intConstants[12]];
        bootstrapSpecs[intConstants[13]] = decodedStrings[intConstants[14]];
        bootstrapSpecs[intConstants[3]] = decodedStrings[intConstants[15]];
        bootstrapSpecs[intConstants[16]] = decodedStrings[intConstants[7]];
        bootstrapSpecs[intConstants[17]] = decodedStrings[intConstants[18]];
        bootstrapSpecs[intConstants[15]] = decodedStrings[intConstants[19]];
        bootstrapSpecs[intConstants[20]] = decodedStrings[intConstants[20]];
        bootstrapSpecs[intConstants[12]] = decodedStrings[intConstants[17]];
        bootstrapSpecs[intConstants[14]] = decodedStrings[intConstants[21]];
        bootstrapSpecs[intConstants[1]] = decodedStrings[intConstants[13]];
        bootstrapSpecs[intConstants[0]] = decodedStrings[intConstants[22]];
        bootstrapSpecs[intConstants[4]] = decodedStrings[intConstants[11]];
        bootstrapSpecs[intConstants[19]] = decodedStrings[intConstants[23]];
        bootstrapSpecs[intConstants[5]] = decodedStrings[intConstants[16]];
        bootstrapSpecs[intConstants[21]] = decodedStrings[intConstants[8]];
        bootstrapSpecs[intConstants[23]] = decodedStrings[intConstants[24]];
        bootstrapSpecs[intConstants[25]] = decodedStrings[intConstants[26]];
        bootstrapSpecs[intConstants[2]] = decodedStrings[intConstants[25]];
        bootstrapSpecs[intConstants[18]] = decodedStrings[intConstants[10]];
        bootstrapSpecs[intConstants[24]] = decodedStrings[intConstants[9]];
        bootstrapSpecs[intConstants[26]] = decodedStrings[intConstants[6]];
        bootstrapSpecs[intConstants[22]] = decodedStrings[intConstants[27]];
        bootstrapClasses = new Class[intConstants[1]];
        bootstrapClasses[intConstants[0]] = DiscordModule.class;
    }

    /**
     * Cell 0, with site type (ModuleHandler, Class)Object. It links on first call and invokes the
     * cached target on later calls. A linkage failure is stored in the cell, so every later call
     * rethrows the same error instead of retrying.
     */
    private static Object resolveModule(ModuleHandler moduleHandler, Class moduleClass) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.keep uses compareAndSet. If two threads link at once, both continue with
                // whichever Linkage was stored first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument and return types to match the site type exactly. That
            // is why the result is cast to Object and the parameters keep their declared types.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(moduleHandler, moduleClass);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the original throwable, checked or not, without wrapping it.
            // Its RuntimeException return type only lets this line be written as a throw.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle itself, not a CallSite. It is a static of this class
     * with the siteType0 shape, which is the signature of bootstrap. The other accessors share
     * this one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(MessageReceivedListener.class, "", siteType0()), null);
            } catch (ReflectiveOperationException error) {
                // Lookup failures are reflective exceptions, so Linkage.failure turns them into
                // the matching LinkageError subclass before storing them. After that, get()
                // rethrows the error like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The call-site-returning signature (Lookup, String, MethodType) that the bootstrap handle
     * must have.
     */
    private static MethodType siteType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each siteTypeN builds the exact MethodType an accessor's target must have. Linkage.site
     * rejects any call site whose target type differs.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {ModuleHandler.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 2. It takes the cloud core and returns the ModuleHandler that resolveModule searches
     * during static initialization.
     */
    private static ModuleHandler getModuleHandler(CloudBasedCore cloudCore) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    /**
     * Cell 3, a site with no arguments returning a CloudBasedCore. Static initialization uses it
     * to start the module chain. Cell 26, used by getCloudCoreForCheck, has the same type but is
     * linked separately.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 4 uses the same (handler, Class)Object shape as cell 0, but over a
     * DiscordModuleHandler. getModule uses it for per-class lookup.
     */
    private static Object resolveModuleFromHandler(DiscordModuleHandler handler, Class moduleClass) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handler, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {DiscordModuleHandler.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 5 maps a DiscordModule to the handler searched by resolveModuleFromHandler.
     */
    private static DiscordModuleHandler getDiscordModuleHandler(DiscordModule module) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(DiscordModuleHandler.class, parameters);
    }

    /**
     * Cell 6, a site with no arguments returning a DiscordModule, used by getModule.
     * getDiscordModuleForGuild links the same type separately in cell 24.
     */
    private static DiscordModule getDiscordModule() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] parameters = {};
        return MethodType.methodType(DiscordModule.class, parameters);
    }

    /**
     * Cell 7, with type (User)boolean. A true result makes onMessageReceived return before any
     * module runs.
     */
    private static boolean isBotUser(User user) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] parameters = {User.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 8 takes the author from the event. getFilterAuthor and getSymbolFilterAuthor use the
     * same type in cells 36 and 39.
     */
    private static User getAuthor(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType8() {
        Class<?>[] parameters = {MessageReceivedEvent.class};
        return MethodType.methodType(User.class, parameters);
    }

    /**
     * Cell 9. Passes the event to an EventHandler and returns whether it was handled. The bug
     * report, suggestions and ticket stages reuse siteType9 in cells 12, 15 and 18.
     */
    private static boolean handleVerification(EventHandler eventHandler, MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType9() {
        Class<?>[] parameters = {EventHandler.class, MessageReceivedEvent.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 10 gets the EventHandler from a module. The later stages use cells 13, 16 and 19 with
     * the same siteType10.
     */
    private static EventHandler getVerificationEventHandler(net.galrevik.modules.discord.module.DiscordModule module) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType10() {
        Class<?>[] parameters = {net.galrevik.modules.discord.module.DiscordModule.class};
        return MethodType.methodType(EventHandler.class, parameters);
    }

    /**
     * Cell 11 takes this listener and a module class. It is the first step of the verification
     * stage. The other stages link the same shape in cells 14, 17 and 20.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getVerificationModule(MessageReceivedListener listener, Class moduleClass) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linked.get()).getTarget()
                    .invokeExact(listener, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType11() {
        Class<?>[] parameters = {MessageReceivedListener.class, Class.class};
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModule.class, parameters);
    }

    /**
     * Bug report stage. It is reached only when the verification handler returned false.
     */
    private static boolean handleBugReport(EventHandler eventHandler, MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the EventHandler that handleBugReport receives.
     */
    private static EventHandler getBugReportEventHandler(net.galrevik.modules.discord.module.DiscordModule module) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Module lookup for the bug report stage, called with BugReportModule.class.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getBugReportModule(MessageReceivedListener listener, Class moduleClass) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linked.get()).getTarget()
                    .invokeExact(listener, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Suggestions stage. It runs only after both verification and bug report declined the message.
     */
    private static boolean handleSuggestions(EventHandler eventHandler, MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the EventHandler passed to handleSuggestions.
     */
    private static EventHandler getSuggestionsEventHandler(net.galrevik.modules.discord.module.DiscordModule module) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Module lookup for the suggestions stage, called with SuggestionsModule.class.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getSuggestionsModule(MessageReceivedListener listener, Class moduleClass) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linked.get()).getTarget()
                    .invokeExact(listener, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Ticket stage, the last handler before the filter checks. A true result skips the filters
     * entirely.
     */
    private static boolean handleTicket(EventHandler eventHandler, MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the EventHandler passed to handleTicket.
     */
    private static EventHandler getTicketEventHandler(net.galrevik.modules.discord.module.DiscordModule module) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Module lookup for the ticket stage, called with TicketModule.class.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getTicketModuleOf(MessageReceivedListener listener, Class moduleClass) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linked.get()).getTarget()
                    .invokeExact(listener, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, typed (Object, Object)boolean so any two references fit. onMessageReceived passes
     * the event's guild and the configured guild.
     */
    private static boolean isSameGuild(Object target1, Object target2) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target1, target2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType12() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 22 reads the guild from the event. It is the first input to the guild comparison.
     */
    private static Guild getGuild(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType13() {
        Class<?>[] parameters = {MessageReceivedEvent.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    /**
     * Cell 23 reads the configured guild from a DiscordModule, which getDiscordModuleForGuild
     * supplies.
     */
    private static Guild getDiscordGuild(DiscordModule module) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType14() {
        Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    /**
     * Cell 24, which links the same no-argument DiscordModule type as cell 6, but independently. A
     * failure in one of the two cells does not mark the other.
     */
    private static DiscordModule getDiscordModuleForGuild() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. A false result from this core check stops the filters from running.
     */
    private static boolean isCoreEnabled(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType15() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Gives the core that isCoreEnabled checks, through its own cell 26.
     */
    private static CloudBasedCore getCloudCoreForCheck() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, typed (String, Object)boolean. A true result means the channel name matched the
     * ticket setting, and the filters are skipped.
     */
    private static boolean channelNameMatches(String channelName, Object ticketString) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(channelName, ticketString);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType16() {
        Class<?>[] parameters = {String.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 28 maps a TextChannel to its name string for the ticket comparison. Cell 34 links the
     * same type for the excluded-name comparison.
     */
    private static String getChannelName(TextChannel channel) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType17() {
        Class<?>[] parameters = {TextChannel.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 29 gets the TextChannel from the event. Cell 35 links the same type again for the
     * second name check.
     */
    private static TextChannel getChannel(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType18() {
        Class<?>[] parameters = {MessageReceivedEvent.class};
        return MethodType.methodType(TextChannel.class, parameters);
    }

    /**
     * Cell 30 reads the comparison string from TicketSettings.
     */
    private static String getTicketString(TicketSettings settings) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType19() {
        Class<?>[] parameters = {TicketSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 31 gets the TicketSettings from the module returned by getTicketModule.
     */
    private static TicketSettings getTicketSettings(TicketModule module) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (TicketSettings) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType20() {
        Class<?>[] parameters = {TicketModule.class};
        return MethodType.methodType(TicketSettings.class, parameters);
    }

    /**
     * Cell 32, with no arguments, returns the TicketModule. It does not go through the per-class
     * module lookup used by the ticket handler stage.
     */
    private static TicketModule getTicketModule() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (TicketModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType21() {
        Class<?>[] parameters = {};
        return MethodType.methodType(TicketModule.class, parameters);
    }

    /**
     * Cell 33 uses the same siteType16 as cell 27. Here the second argument is
     * decodedStrings[intConstants[0]], and a match skips the filters.
     */
    private static boolean channelNameMatchesExcluded(String channelName, Object excludedName) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(channelName, excludedName);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the channel name compared against the excluded name.
     */
    private static String getExcludedChannelName(TextChannel channel) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the channel whose name is compared against the excluded name.
     */
    private static TextChannel getExcludedChannel(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Author used to build the ChatFilterAction.
     */
    private static User getFilterAuthor(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37 reads the Message from the event for the chat filter. Cell 40 links the same type
     * for the symbol filter.
     */
    private static Message getFilterMessage(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType22() {
        Class<?>[] parameters = {MessageReceivedEvent.class};
        return MethodType.methodType(Message.class, parameters);
    }

    /**
     * Cell 38 runs the ChatFilterAction through a void site. Any exception from the target reaches
     * onMessageReceived unwrapped, and the symbol filter then does not run.
     */
    private static void executeChatFilter(ChatFilterAction action) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType23() {
        Class<?>[] parameters = {ChatFilterAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Author used to build the ChatSymbolFilterAction.
     */
    private static User getSymbolFilterAuthor(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Message used to build the ChatSymbolFilterAction.
     */
    private static Message getSymbolFilterMessage(MessageReceivedEvent event) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41, the last of the 42 cells, runs the symbol filter action through a void site.
     */
    private static void executeChatSymbolFilter(final ChatSymbolFilterAction action) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType24() {
        Class<?>[] parameters = {ChatSymbolFilterAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Per-site cache of linked call sites or linkage failures.
    private static final class Linkage {

        /**
         * One slot per accessor, indexed 0 to 41. A null slot means not yet linked. Once set, a
         * slot is never replaced, because keep only writes over null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(42);

        /**
         * Stores a new Linkage only if the slot is still empty, then returns whatever the slot
         * holds. A losing thread therefore gets the winner's value or error, not its own.
         */
        static final Linkage keep(int n, Object oCallSite, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(oCallSite, linkageError));
            return cells.get(n);
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks the result is a
         * CallSite. It also checks that the target's type equals object[2], the requested
         * MethodType. Errors pass through as they are. Anything else is wrapped in
         * BootstrapMethodError, a LinkageError, so the accessors' catch blocks store it. For
         * example, a null from bootstrap fails the instanceof test and becomes a
         * BootstrapMethodError around a ClassCastException.
         */
        static final Object site(MethodHandle methodHandle, Object... object) {
            try {
                Object oCallSite;
                if (!((oCallSite = methodHandle.invokeWithArguments(object)) instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite;
                if (!(callSite = (CallSite)oCallSite).getTarget().type().equals(object[2])) {
                    throw new WrongMethodTypeException();
                }
                return oCallSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle, then passes the result through an identity handle for the class in object[2], so
         * a value of the wrong type fails there. Failures are reported as BootstrapMethodError.
         */
        static final Object constant(MethodHandle methodHandle, Object... object) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) object[2]).invoke(methodHandle.invokeWithArguments(object));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError that normal linking would throw. A cause
         * that is already a LinkageError is returned as it is. Otherwise IllegalAccess,
         * NoSuchMethod and NoSuchField map to their Error forms, and anything else maps to
         * IncompatibleClassChangeError. The cause, or the exception itself, is attached for the
         * stack trace.
         */
        static final LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause((reflectiveOperationException.getCause() == null) ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static final <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * The linked CallSite, or the MethodHandle in cell 1. It is null when error is set.
         */
        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the stored error on every call when linking failed. A failed site therefore fails
         * the same way each time and is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
    }
}
