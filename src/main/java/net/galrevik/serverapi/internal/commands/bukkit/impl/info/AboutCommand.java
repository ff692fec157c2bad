/*
 * Serves the "about" command. The default handler normalizes its argument, hashes it and confirms
 * a match against candidate names in strings slots 2 to 12, which gives a group number from 0 to
 * 10. That group decides where the reported name, version and author list come from, and a hit
 * sends three reply lines while a miss sends one. The handlers' player, plugin, text and list
 * calls go through private helpers. Each helper links its call site through bootstrap once, caches
 * it in its own CallSiteLink cell and then invokes it exactly. The static initializer must build
 * ints, then strings, then linkSpecs, which bootstrap parses.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.info;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

@CommandAlias("about")
public class AboutCommand extends BaseCommand {
    /**
     * Field types for link specs that describe field access. bootstrap picks the entry whose index
     * is written in the third part of such a spec.
     */
    private static Class[] classes;
    /**
     * Text table of ints[61] = 60 slots, filled once by initStrings. It holds candidate names,
     * message pieces, the link-spec separator (slot 32) and the link specs (slots 33 to 59). Code
     * reads it through ints, so strings[ints[k]] is slot k - 1 for k of 3 or more.
     */
    private static String[] strings;
    /**
     * Link specs, indexed by the call-site number that bootstrap parses from its name argument.
     * Each spec splits into an owner class, a member name, a type part and a kind part.
     */
    private static String[] linkSpecs;
    /**
     * Index table built by initInts: ints[0] = 0, ints[1] = 1, ints[2] = -1, and ints[k] = k - 1
     * for every k from 3 to 61.
     */
    private static int[] ints;
    
    /**
     * Base64-decodes obj and decrypts it with DES under a key taken from a digest of s, then reads
     * the plain bytes as UTF-8. Any failure in algorithm lookup, key setup, padding or Base64
     * prints the stack trace and yields null. That null then sits in the strings slot it was meant
     * to fill.
     */
    private static String decryptDigestDes(final String obj, final String s) {
        try {
            // ints[9] is 8, the byte length of a DES key. Arrays.copyOf keeps only the first 8
            // digest bytes, so a 32-byte digest is cut to 8 and a shorter one would be
            // zero-padded.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), AboutCommand.ints[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
            instance.init(AboutCommand.ints[3], key);
            // Base64 decoding happens before decryption. doFinal then checks the padding, and a
            // wrong key or damaged input surfaces here as an exception caught below.
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Help subcommand for ACF. The CommandHelp it receives is passed unchanged to sendHelp0, which
     * runs it through call-site cell 0, typed (CommandHelp) -> void.
     */
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    @HelpCommand
    public static void onHelp(final CommandHelp commandHelp) {
        sendHelp0(commandHelp);
    }
    
    /**
     * Base64-decodes obj into UTF-8 text and XORs each character with the key character at the
     * same position modulo the key length, repeating the key as needed. With key "ab", characters
     * 0, 1 and 2 are XORed with 'a', 'b' and 'a'. Unlike the DES decoders, this method catches
     * nothing, so a failure propagates to its caller.
     */
    private static String decryptXor(final String obj, final String key) {
        final String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // n walks the key and i walks the text. Both start at ints[0] = 0 and step together, so n
        // always equals i.
        int n = AboutCommand.ints[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = AboutCommand.ints[0];
        while (i < length) {
            // Both XOR operands are 16-bit chars, so casting the int result back to char loses no
            // bits.
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }
    
    // Resolves the invokedynamic site whose spec is stored in linkSpecs at the given index
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is the decimal index of a link spec. The spec is cut at the
            // separator held in strings slot 32 (strings[ints[33]]). A bad index or a non-numeric
            // name ends up in the catch below.
            final String[] split = AboutCommand.linkSpecs[Integer.parseInt(s)].split(AboutCommand.strings[AboutCommand.ints[33]]);
            // Part 0 names the owner class, loaded by Class.forName through the loader that
            // defined this class.
            final Class<?> clazz = Class.forName(split[AboutCommand.ints[0]]);
            final String name = split[AboutCommand.ints[1]];
            MethodHandle o = null;
            // The length of part 3, not its content, chooses the kind of handle: 0 to 2 characters
            // mean a method, 3 or more mean a field accessor.
            final int length = split[AboutCommand.ints[4]].length();
            // ints[3] is 2. In this branch part 2 is a JVM method descriptor, resolved against
            // this class's loader.
            if (length <= AboutCommand.ints[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[AboutCommand.ints[3]], AboutCommand.class.getClassLoader());
                // Exactly two characters in part 3 select an instance method, so the site's first
                // parameter is the receiver. Shorter parts select a static method.
                if (length == AboutCommand.ints[3]) {
                    o = lookup.findVirtual((Class)clazz, name, fromMethodDescriptorString);
                }
                else {
                    o = lookup.findStatic((Class)clazz, name, fromMethodDescriptorString);
                }
            }
            else {
                // For field access, part 2 is instead a decimal index into classes that gives the
                // field's type.
                final Class clazz2 = AboutCommand.classes[Integer.parseInt(split[AboutCommand.ints[3]])];
                // ints[4] is 3, ints[5] is 4 and ints[6] is 5. Part-3 lengths 3, 4 and 5 select an
                // instance getter, a static getter and an instance setter, and any longer part
                // selects a static setter. For example, a four-character part links a static
                // getter of the named field.
                if (length == AboutCommand.ints[4]) {
                    o = lookup.findGetter((Class)clazz, name, clazz2);
                }
                else if (length == AboutCommand.ints[5]) {
                    o = lookup.findStaticGetter((Class)clazz, name, clazz2);
                }
                else if (length == AboutCommand.ints[6]) {
                    o = lookup.findSetter((Class)clazz, name, clazz2);
                }
                else {
                    o = lookup.findStaticSetter((Class)clazz, name, clazz2);
                }
            }
            // The handle is wrapped in a ConstantCallSite, so the linked target never changes.
            // CallSiteLink.site then checks the site's type against the requested one.
            return new ConstantCallSite(o);
        }
        catch (Exception ex) {
            // On any failure the trace is printed and null is returned. CallSiteLink.site turns
            // that null into a ClassCastException wrapped in BootstrapMethodError, which the
            // calling helper caches as a linkage failure.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reports one plugin's name, version and authors to the sender. The argument is normalized,
     * hashed and matched to a group number. Each group fills the name, version and author list
     * from its own source, and then three reply lines are built and sent together. With no match
     * the sender gets one line and the method returns early.
     */
    @Description("Erhalte Infos über ein Plugin")
    @Default
    @Syntax("<Plugin>")
    @CommandCompletion("@plugins")
    public static void onDefault(final CommandSender commandSender, final String s) {
        // The sender is turned into an APIPlayer once, through the core returned by getCore2.
        // Every reply below, matched or not, goes to this object and takes its name from the
        // getPlayerName helpers.
        final APIPlayer apiPlayer = toApiPlayer1(getCore2(), commandSender);
        String name = AboutCommand.strings[AboutCommand.ints[0]];
        String s2 = AboutCommand.strings[AboutCommand.ints[1]];
        List<String> list = null;
        // Matching uses normalizeName3's result rather than the raw argument, so any change to
        // that helper changes which inputs hit a group.
        final String s3 = normalizeName3(s);
        // ints[2] is -1. If no case below confirms, n stays -1 and the second switch falls to its
        // default.
        int n = AboutCommand.ints[2];
        // The switch compares nameHash4's result with fixed case labels, then confirms with a
        // matchesName helper against one candidate string, since different strings can share a
        // hash. A hit on strings slot k (k from 2 to 12) sets n to k - 2. For example, the label
        // paired with strings[ints[3]], slot 2, gives n = 0.
        switch (nameHash4(s3)) {
            case -805260311: {
                // Each confirming helper has its own cell but they all share siteType6, so every
                // one takes (String, Object) and returns boolean.
                if (matchesName8(s3, AboutCommand.strings[AboutCommand.ints[3]])) {
                    n = AboutCommand.ints[0];
                }
                break;
            }
            case -905826493: {
                if (matchesName7(s3, AboutCommand.strings[AboutCommand.ints[4]])) {
                    n = AboutCommand.ints[1];
                }
                break;
            }
            // Cases are not in slot order: this one checks slot 10 (strings[ints[11]]) and sets n
            // = ints[9] = 8.
            case 159881680: {
                if (matchesName15(s3, AboutCommand.strings[AboutCommand.ints[11]])) {
                    n = AboutCommand.ints[9];
                }
                break;
            }
            case 3059615: {
                if (matchesName13(s3, AboutCommand.strings[AboutCommand.ints[5]])) {
                    n = AboutCommand.ints[3];
                }
                break;
            }
            case 94756405: {
                if (matchesName14(s3, AboutCommand.strings[AboutCommand.ints[7]])) {
                    n = AboutCommand.ints[5];
                }
                break;
            }
            case -361853897: {
                if (matchesName12(s3, AboutCommand.strings[AboutCommand.ints[8]])) {
                    n = AboutCommand.ints[6];
                }
                break;
            }
            case -410424083: {
                if (matchesName11(s3, AboutCommand.strings[AboutCommand.ints[10]])) {
                    n = AboutCommand.ints[8];
                }
                break;
            }
            case -1751012274: {
                if (matchesName6(s3, AboutCommand.strings[AboutCommand.ints[13]])) {
                    n = AboutCommand.ints[11];
                }
                break;
            }
            // This case checks slot 5 (strings[ints[6]]) and gives n = ints[4] = 3, the highest
            // value in the first group.
            case -1825471134: {
                if (matchesName5(s3, AboutCommand.strings[AboutCommand.ints[6]])) {
                    n = AboutCommand.ints[4];
                }
                break;
            }
            case -425694380: {
                if (matchesName10(s3, AboutCommand.strings[AboutCommand.ints[9]])) {
                    n = AboutCommand.ints[7];
                }
                break;
            }
            case -488141045: {
                if (matchesName9(s3, AboutCommand.strings[AboutCommand.ints[12]])) {
                    n = AboutCommand.ints[10];
                }
                break;
            }
            default:
                break;
        }
        // The second switch groups n into 0 to 3, 4 to 6, 7 to 8 and 9 to 10, and each group reads
        // a different source. -1, or any other value, reaches the default reply.
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3: {
                asPlugin16(asBukkitCore17(getCore18()));
                // Group 0 to 3 takes the name from slot 13. It reads version and authors from the
                // description reached through the getCore, asBukkitCore, asPlugin and
                // getDescription helpers, and each step of those chains is linked in its own cell.
                name = AboutCommand.strings[AboutCommand.ints[14]];
                s2 = getVersion19(getDescription20(asPlugin21(asBukkitCore22(getCore23()))));
                list = getAuthors24(getDescription25(asPlugin26(asBukkitCore27(getCore28()))));
                break;
            }
            case 4:
            case 5:
            case 6: {
                // Group 4 to 6 asks the plugin manager for the plugin named in slot 14. Its
                // displayed name is slot 15 and its version comes from that plugin's description.
                final Plugin plugin = findPlugin29(getPluginManager30(), AboutCommand.strings[AboutCommand.ints[15]]);
                name = AboutCommand.strings[AboutCommand.ints[16]];
                s2 = getVersion31(getDescription32(plugin));
                // Authors for this group come from asList33 applied to the fixed text in slot 16,
                // not from the plugin's description.
                list = asList33(AboutCommand.strings[AboutCommand.ints[17]]);
                break;
            }
            case 7:
            case 8: {
                // Group 7 to 8 looks up the plugin named in slot 17 and reads both version and
                // authors from its description. The displayed name is slot 18.
                final Plugin plugin2 = findPlugin34(getPluginManager35(), AboutCommand.strings[AboutCommand.ints[18]]);
                name = AboutCommand.strings[AboutCommand.ints[19]];
                s2 = getVersion36(getDescription37(plugin2));
                list = getAuthors38(getDescription39(plugin2));
                break;
            }
            case 9:
            case 10: {
                // Group 9 to 10 follows the same pattern with the plugin named in slot 19 and the
                // displayed name in slot 20.
                final Plugin plugin3 = findPlugin40(getPluginManager41(), AboutCommand.strings[AboutCommand.ints[20]]);
                name = AboutCommand.strings[AboutCommand.ints[21]];
                s2 = getVersion42(getDescription43(plugin3));
                list = getAuthors44(getDescription45(plugin3));
                break;
            }
            default: {
                // Unmatched input sends one line, the player name followed by slot 21. The return
                // then skips building the three-line reply.
                sendMessage46(apiPlayer, toText47(append48(append49(new StringBuilder(), getPlayerName50(apiPlayer)), AboutCommand.strings[AboutCommand.ints[22]])));
                return;
            }
        }
        // If the version text contains the slot-22 text, the whole version is replaced by slot 23
        // before it is shown.
        if (containsText51(s2, AboutCommand.strings[AboutCommand.ints[23]])) {
            s2 = AboutCommand.strings[AboutCommand.ints[24]];
        }
        // list2 collects the reply lines in display order. sendMessages84 sends them together at
        // the end.
        final List<String> list2 = new ArrayList<String>();
        // Line one: the nested appends run innermost first, so the pieces arrive as slot 24,
        // player name, slot 25 and then the plugin name.
        addItem52(list2, toText53(append54(append55(append56(append57(new StringBuilder(), AboutCommand.strings[AboutCommand.ints[25]]), getPlayerName58(apiPlayer)), AboutCommand.strings[AboutCommand.ints[26]]), name)));
        // Line two has the same shape, with slots 26 and 27 around the player name, and ends with
        // the version text s2.
        addItem59(list2, toText60(append61(append62(append63(append64(new StringBuilder(), AboutCommand.strings[AboutCommand.ints[27]]), getPlayerName65(apiPlayer)), AboutCommand.strings[AboutCommand.ints[28]]), s2)));
        // sb joins the author entries. It starts empty, so the first entry gets no separator.
        final StringBuilder sb = new StringBuilder();
        // The author list comes from the matched group's branch, and its entries are cast to
        // String as they are read.
        final Iterator iterator = iterator66(list);
        while (hasNext67(iterator)) {
            final String s4 = (String)next68(iterator);
            // The slot-28 separator goes before an entry only when sb's text is already non-empty.
            // For authors ["A", "B"], sb ends as slot 29 + A + slot 28 + slot 29 + B.
            if (!isEmpty69(toText70(sb))) {
                append71(sb, AboutCommand.strings[AboutCommand.ints[29]]);
            }
            // Each entry is built in a fresh builder as slot 29 followed by the author text, then
            // appended to sb.
            append72(sb, toText73(append74(append75(new StringBuilder(), AboutCommand.strings[AboutCommand.ints[30]]), s4)));
        }
        // Line three wraps the joined authors with slot 30, the player name and slot 31. An empty
        // author list leaves the end of the line empty.
        addItem76(list2, toText77(append78(append79(append80(append81(new StringBuilder(), AboutCommand.strings[AboutCommand.ints[31]]), getPlayerName82(apiPlayer)), AboutCommand.strings[AboutCommand.ints[32]]), toText83(sb))));
        // The three lines are handed over in one call, only after all of them are built.
        sendMessages84(apiPlayer, list2);
    }
    
    /**
     * Builds the 62-entry index table that every other method reads. It must run before anything
     * touches ints, which is why the static block calls it first.
     */
    private static void initInts() {
        AboutCommand.ints = new int[62];
        AboutCommand.ints[0] = 0;
        AboutCommand.ints[1] = 1;
        // This -1 is the no-match value of onDefault's group number. initStrings leaves this index
        // out, since -1 is not a valid slot.
        AboutCommand.ints[2] = -1;
        // From here on ints[k] = k - 1; for example ints[3] = 2, and ints[61] = 60 is the size of
        // the strings table.
        AboutCommand.ints[3] = 2;
        AboutCommand.ints[4] = 3;
        AboutCommand.ints[5] = 4;
        AboutCommand.ints[6] = 5;
        AboutCommand.ints[7] = 6;
        AboutCommand.ints[8] = 7;
        AboutCommand.ints[9] = 8;
        AboutCommand.ints[10] = 9;
        AboutCommand.ints[11] = 10;
        AboutCommand.ints[12] = 11;
        AboutCommand.ints[13] = 12;
        AboutCommand.ints[14] = 13;
        AboutCommand.ints[15] = 14;
        AboutCommand.ints[16] = 15;
        AboutCommand.ints[17] = 16;
        AboutCommand.ints[18] = 17;
        AboutCommand.ints[19] = 18;
        AboutCommand.ints[20] = 19;
        AboutCommand.ints[21] = 20;
        AboutCommand.ints[22] = 21;
        AboutCommand.ints[23] = 22;
        AboutCommand.ints[24] = 23;
        AboutCommand.ints[25] = 24;
        AboutCommand.ints[26] = 25;
        AboutCommand.ints[27] = 26;
        AboutCommand.ints[28] = 27;
        AboutCommand.ints[29] = 28;
        AboutCommand.ints[30] = 29;
        AboutCommand.ints[31] = 30;
        AboutCommand.ints[32] = 31;
        AboutCommand.ints[33] = 32;
        AboutCommand.ints[34] = 33;
        AboutCommand.ints[35] = 34;
        AboutCommand.ints[36] = 35;
        AboutCommand.ints[37] = 36;
        AboutCommand.ints[38] = 37;
        AboutCommand.ints[39] = 38;
        AboutCommand.ints[40] = 39;
        AboutCommand.ints[41] = 40;
        AboutCommand.ints[42] = 41;
        AboutCommand.ints[43] = 42;
        AboutCommand.ints[44] = 43;
        AboutCommand.ints[45] = 44;
        AboutCommand.ints[46] = 45;
        AboutCommand.ints[47] = 46;
        AboutCommand.ints[48] = 47;
        AboutCommand.ints[49] = 48;
        AboutCommand.ints[50] = 49;
        AboutCommand.ints[51] = 50;
        AboutCommand.ints[52] = 51;
        AboutCommand.ints[53] = 52;
        AboutCommand.ints[54] = 53;
        AboutCommand.ints[55] = 54;
        AboutCommand.ints[56] = 55;
        AboutCommand.ints[57] = 56;
        AboutCommand.ints[58] = 57;
        AboutCommand.ints[59] = 58;
        AboutCommand.ints[60] = 59;
        AboutCommand.ints[61] = 60;
    }
    
    /**
     * Same Base64-then-decrypt flow as decryptDigestDes, but the whole digest of s becomes the
     * key, with no truncation. The digest length must therefore be one the chosen cipher accepts.
     * Failures print the trace and return null, as in the other DES decoder.
     */
    private static String decryptDes(final String obj, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode 2 again, so this cipher only decrypts.
            instance.init(AboutCommand.ints[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Pattern shared by every call helper below, using cell 0 here. On first use it links a call
     * site by running the bootstrap handle with this class's lookup, a name and the site type,
     * then stores the result. Later calls reuse the stored site. The target is invoked with
     * invokeExact, which requires the argument and return types to equal siteType1 exactly.
     */
    private static void sendHelp0(final CommandHelp p0) {
        // A null cell means nothing has yet been linked or recorded for index 0.
        CallSiteLink link = CallSiteLink.cells.get(0);
        if (link == null) {
            try {
                // bootstrapHandle is fetched first (cell 1). CallSiteLink.site then invokes it and
                // checks the returned site's type against siteType1. Racing threads may both link,
                // but keep retains only the first result.
                link = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            }
            catch (LinkageError error) {
                // A linkage failure is stored in the cell in place of a site, so every later call
                // rethrows the same error from get() without retrying.
                link = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            ((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            // pass rethrows the target's exception unchanged, checked or not, so callers see the
            // original exception rather than a wrapper.
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Resolves, once, a static method of this class whose type is bootstrapType, the (Lookup,
     * String, MethodType) -> CallSite shape that bootstrap has, and caches the handle in cell 1.
     * Reflective exceptions are turned into the matching LinkageError by failure and cached as
     * well. Every later helper that needs linking then gets that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink link = CallSiteLink.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(AboutCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                link = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(1, null, error);
            }
        }
        // get() either returns the handle or throws the cached error. The cast relies on cell 1
        // holding only a MethodHandle, which the keep calls above ensure.
        return (MethodHandle)link.get();
    }
    
    /**
     * Bootstrap signature, used to find the bootstrap handle. It also matches the three arguments
     * CallSiteLink.site passes: lookup, name and site type.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }
    
    /**
     * Site type for sendHelp0: one CommandHelp argument and no result.
     */
    private static MethodType siteType1() {
        final Class<?>[] ptypes = { CommandHelp.class };
        return MethodType.methodType(Void.TYPE, ptypes);
    }
    
    /**
     * Cell 2, typed by siteType2 as (CloudBasedCore, Object) -> APIPlayer. onDefault passes the
     * core and the raw sender and keeps the result as the reply target.
     */
    private static APIPlayer toApiPlayer1(final CloudBasedCore cloudBasedCore, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            // The (APIPlayer) cast is part of the exact call type. Without it invokeExact would be
            // called as returning Object and fail with WrongMethodTypeException.
            return (APIPlayer)((CallSite)link.get()).getTarget().invokeExact(cloudBasedCore, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Two parameters, CloudBasedCore then Object, returning APIPlayer. Their order must match the
     * call in toApiPlayer1.
     */
    private static MethodType siteType2() {
        final Class<?>[] ptypes = { CloudBasedCore.class, Object.class };
        return MethodType.methodType(APIPlayer.class, ptypes);
    }
    
    /**
     * Cell 3, no arguments, returns the core used to convert the sender. getCore18, getCore23 and
     * getCore28 share siteType3 but link separately, in cells 19, 24 and 29.
     */
    private static CloudBasedCore getCore2() {
        CallSiteLink link = CallSiteLink.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * No-argument site returning CloudBasedCore, shared by the four getCore helpers.
     */
    private static MethodType siteType3() {
        final Class<?>[] ptypes = new Class<?>[0];
        return MethodType.methodType(CloudBasedCore.class, ptypes);
    }
    
    /**
     * Cell 4, (String) -> String. onDefault feeds it the raw argument and matches only on what it
     * returns.
     */
    private static String normalizeName3(final String p0) {
        CallSiteLink link = CallSiteLink.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * String to String, used only by normalizeName3.
     */
    private static MethodType siteType4() {
        final Class<?>[] ptypes = { String.class };
        return MethodType.methodType(String.class, ptypes);
    }
    
    /**
     * Cell 5, (String) -> int. Its result picks the case in onDefault's first switch.
     */
    private static int nameHash4(final String p0) {
        CallSiteLink link = CallSiteLink.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(5, null, error);
            }
        }
        try {
            // The (int) cast makes the exact return type primitive int, matching Integer.TYPE in
            // siteType5. A boxed Integer cast would not match.
            return (int)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Primitive int result, written as Integer.TYPE.
     */
    private static MethodType siteType5() {
        final Class<?>[] ptypes = { String.class };
        return MethodType.methodType(Integer.TYPE, ptypes);
    }
    
    /**
     * Cell 6. It confirms the case paired with slot 5, which yields group value 3.
     */
    private static boolean matchesName5(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(6, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * (String, Object) -> boolean, shared by all eleven matchesName helpers. The Object parameter
     * receives a strings slot.
     */
    private static MethodType siteType6() {
        final Class<?>[] ptypes = { String.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    
    /**
     * Cell 7. It confirms the case paired with slot 12, which yields group value 10.
     */
    private static boolean matchesName6(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(7, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 8. It confirms the case paired with slot 3, which yields group value 1.
     */
    private static boolean matchesName7(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(8, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 9. It confirms the case paired with slot 2, which yields group value 0.
     */
    private static boolean matchesName8(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(9, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 10. It confirms the case paired with slot 11, which yields group value 9.
     */
    private static boolean matchesName9(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(10, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 11. It confirms the case paired with slot 8, which yields group value 6.
     */
    private static boolean matchesName10(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLink.keep(11, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(11, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 12. It confirms the case paired with slot 9, which yields group value 7.
     */
    private static boolean matchesName11(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLink.keep(12, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(12, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 13. It confirms the case paired with slot 7, which yields group value 5.
     */
    private static boolean matchesName12(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(13);
        if (link == null) {
            try {
                link = CallSiteLink.keep(13, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(13, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 14. It confirms the case paired with slot 4, which yields group value 2.
     */
    private static boolean matchesName13(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(14);
        if (link == null) {
            try {
                link = CallSiteLink.keep(14, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(14, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 15. It confirms the case paired with slot 6, which yields group value 4.
     */
    private static boolean matchesName14(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(15);
        if (link == null) {
            try {
                link = CallSiteLink.keep(15, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(15, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 16. It confirms the case paired with slot 10, which yields group value 8.
     */
    private static boolean matchesName15(final String p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(16);
        if (link == null) {
            try {
                link = CallSiteLink.keep(16, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(16, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 17, (BukkitCore) -> JavaPlugin via siteType7. It is called at the start of the first
     * group.
     */
    private static JavaPlugin asPlugin16(final BukkitCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(17);
        if (link == null) {
            try {
                link = CallSiteLink.keep(17, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(17, null, error);
            }
        }
        try {
            return (JavaPlugin)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * BukkitCore to JavaPlugin, shared by asPlugin16, asPlugin21 and asPlugin26.
     */
    private static MethodType siteType7() {
        final Class<?>[] ptypes = { BukkitCore.class };
        return MethodType.methodType(JavaPlugin.class, ptypes);
    }
    
    /**
     * Cell 18, (CloudBasedCore) -> BukkitCore via siteType8.
     */
    private static BukkitCore asBukkitCore17(final CloudBasedCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(18);
        if (link == null) {
            try {
                link = CallSiteLink.keep(18, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(18, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * CloudBasedCore to BukkitCore, shared by asBukkitCore17, asBukkitCore22 and asBukkitCore27.
     */
    private static MethodType siteType8() {
        final Class<?>[] ptypes = { CloudBasedCore.class };
        return MethodType.methodType(BukkitCore.class, ptypes);
    }
    
    /**
     * Cell 19, the getCore step of the first group's opening call chain.
     */
    private static CloudBasedCore getCore18() {
        CallSiteLink link = CallSiteLink.cells.get(19);
        if (link == null) {
            try {
                link = CallSiteLink.keep(19, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(19, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 20, (PluginDescriptionFile) -> String. Its result becomes the version text s2 in the
     * first group.
     */
    private static String getVersion19(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(20);
        if (link == null) {
            try {
                link = CallSiteLink.keep(20, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * PluginDescriptionFile to String, shared by getVersion19, getVersion31, getVersion36 and
     * getVersion42.
     */
    private static MethodType siteType9() {
        final Class<?>[] ptypes = { PluginDescriptionFile.class };
        return MethodType.methodType(String.class, ptypes);
    }
    
    /**
     * Cell 21, (JavaPlugin) -> PluginDescriptionFile. It feeds getVersion19 in the first group.
     */
    private static PluginDescriptionFile getDescription20(final JavaPlugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(21);
        if (link == null) {
            try {
                link = CallSiteLink.keep(21, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(21, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * The parameter is JavaPlugin, not Plugin, so this type cannot replace siteType14. Exact
     * invocation needs the declared parameter class to match.
     */
    private static MethodType siteType10() {
        final Class<?>[] ptypes = { JavaPlugin.class };
        return MethodType.methodType(PluginDescriptionFile.class, ptypes);
    }
    
    /**
     * Cell 22, the asPlugin step of the first group's version chain.
     */
    private static JavaPlugin asPlugin21(final BukkitCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(22);
        if (link == null) {
            try {
                link = CallSiteLink.keep(22, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(22, null, error);
            }
        }
        try {
            return (JavaPlugin)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 23, the asBukkitCore step of the first group's version chain.
     */
    private static BukkitCore asBukkitCore22(final CloudBasedCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(23);
        if (link == null) {
            try {
                link = CallSiteLink.keep(23, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(23, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 24, the getCore step of the first group's version chain.
     */
    private static CloudBasedCore getCore23() {
        CallSiteLink link = CallSiteLink.cells.get(24);
        if (link == null) {
            try {
                link = CallSiteLink.keep(24, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(24, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 25, (PluginDescriptionFile) -> List. Its result is the first group's author list.
     */
    private static List getAuthors24(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(25);
        if (link == null) {
            try {
                link = CallSiteLink.keep(25, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(25, null, error);
            }
        }
        try {
            return (List)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * PluginDescriptionFile to List, shared by getAuthors24, getAuthors38 and getAuthors44.
     */
    private static MethodType siteType11() {
        final Class<?>[] ptypes = { PluginDescriptionFile.class };
        return MethodType.methodType(List.class, ptypes);
    }
    
    /**
     * Cell 26, the getDescription step of the first group's author chain.
     */
    private static PluginDescriptionFile getDescription25(final JavaPlugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(26);
        if (link == null) {
            try {
                link = CallSiteLink.keep(26, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(26, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 27, the asPlugin step of the first group's author chain.
     */
    private static JavaPlugin asPlugin26(final BukkitCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(27);
        if (link == null) {
            try {
                link = CallSiteLink.keep(27, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(27, null, error);
            }
        }
        try {
            return (JavaPlugin)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 28, the asBukkitCore step of the first group's author chain.
     */
    private static BukkitCore asBukkitCore27(final CloudBasedCore p0) {
        CallSiteLink link = CallSiteLink.cells.get(28);
        if (link == null) {
            try {
                link = CallSiteLink.keep(28, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(28, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 29, the getCore step of the first group's author chain.
     */
    private static CloudBasedCore getCore28() {
        CallSiteLink link = CallSiteLink.cells.get(29);
        if (link == null) {
            try {
                link = CallSiteLink.keep(29, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(29, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 30, (PluginManager, String) -> Plugin. The second group calls it with the manager and
     * the name in slot 14.
     */
    private static Plugin findPlugin29(final PluginManager p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(30);
        if (link == null) {
            try {
                link = CallSiteLink.keep(30, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(30, null, error);
            }
        }
        try {
            return (Plugin)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * PluginManager plus String to Plugin, shared by findPlugin29, findPlugin34 and findPlugin40.
     */
    private static MethodType siteType12() {
        final Class<?>[] ptypes = { PluginManager.class, String.class };
        return MethodType.methodType(Plugin.class, ptypes);
    }
    
    /**
     * Cell 31, no arguments, returns the PluginManager used by findPlugin29.
     */
    private static PluginManager getPluginManager30() {
        CallSiteLink link = CallSiteLink.cells.get(31);
        if (link == null) {
            try {
                link = CallSiteLink.keep(31, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(31, null, error);
            }
        }
        try {
            return (PluginManager)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * No-argument site returning PluginManager, shared by the three getPluginManager helpers.
     */
    private static MethodType siteType13() {
        final Class<?>[] ptypes = new Class<?>[0];
        return MethodType.methodType(PluginManager.class, ptypes);
    }
    
    /**
     * Cell 32. Its result is the second group's version text.
     */
    private static String getVersion31(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(32);
        if (link == null) {
            try {
                link = CallSiteLink.keep(32, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 33, (Plugin) -> PluginDescriptionFile, applied to the plugin found in the second group.
     */
    private static PluginDescriptionFile getDescription32(final Plugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(33);
        if (link == null) {
            try {
                link = CallSiteLink.keep(33, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(33, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Plugin to PluginDescriptionFile, shared by getDescription32, 37, 39, 43 and 45.
     */
    private static MethodType siteType14() {
        final Class<?>[] ptypes = { Plugin.class };
        return MethodType.methodType(PluginDescriptionFile.class, ptypes);
    }
    
    /**
     * Cell 34, (Object) -> List. It turns the slot-16 text into the second group's author list.
     */
    private static List asList33(final Object p0) {
        CallSiteLink link = CallSiteLink.cells.get(34);
        if (link == null) {
            try {
                link = CallSiteLink.keep(34, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(34, null, error);
            }
        }
        try {
            return (List)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Object to List, used only by asList33.
     */
    private static MethodType siteType15() {
        final Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(List.class, ptypes);
    }
    
    /**
     * Cell 35. The third group calls it with the name in slot 17.
     */
    private static Plugin findPlugin34(final PluginManager p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(35);
        if (link == null) {
            try {
                link = CallSiteLink.keep(35, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(35, null, error);
            }
        }
        try {
            return (Plugin)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 36, the plugin manager used by findPlugin34.
     */
    private static PluginManager getPluginManager35() {
        CallSiteLink link = CallSiteLink.cells.get(36);
        if (link == null) {
            try {
                link = CallSiteLink.keep(36, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(36, null, error);
            }
        }
        try {
            return (PluginManager)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 37. Its result is the third group's version text.
     */
    private static String getVersion36(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(37);
        if (link == null) {
            try {
                link = CallSiteLink.keep(37, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 38, the third group's description for the version.
     */
    private static PluginDescriptionFile getDescription37(final Plugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(38);
        if (link == null) {
            try {
                link = CallSiteLink.keep(38, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(38, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 39. Its result is the third group's author list.
     */
    private static List getAuthors38(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(39);
        if (link == null) {
            try {
                link = CallSiteLink.keep(39, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(39, null, error);
            }
        }
        try {
            return (List)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 40. The third group reads its plugin's description a second time through this separate
     * cell, this time for the authors.
     */
    private static PluginDescriptionFile getDescription39(final Plugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(40);
        if (link == null) {
            try {
                link = CallSiteLink.keep(40, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(40, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 41. The fourth group calls it with the name in slot 19.
     */
    private static Plugin findPlugin40(final PluginManager p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(41);
        if (link == null) {
            try {
                link = CallSiteLink.keep(41, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(41, null, error);
            }
        }
        try {
            return (Plugin)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 42, the plugin manager used by findPlugin40.
     */
    private static PluginManager getPluginManager41() {
        CallSiteLink link = CallSiteLink.cells.get(42);
        if (link == null) {
            try {
                link = CallSiteLink.keep(42, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(42, null, error);
            }
        }
        try {
            return (PluginManager)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 43. Its result is the fourth group's version text.
     */
    private static String getVersion42(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(43);
        if (link == null) {
            try {
                link = CallSiteLink.keep(43, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 44, the fourth group's description for the version.
     */
    private static PluginDescriptionFile getDescription43(final Plugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(44);
        if (link == null) {
            try {
                link = CallSiteLink.keep(44, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(44, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 45. Its result is the fourth group's author list.
     */
    private static List getAuthors44(final PluginDescriptionFile p0) {
        CallSiteLink link = CallSiteLink.cells.get(45);
        if (link == null) {
            try {
                link = CallSiteLink.keep(45, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(45, null, error);
            }
        }
        try {
            return (List)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 46, the fourth group's description for the authors.
     */
    private static PluginDescriptionFile getDescription45(final Plugin p0) {
        CallSiteLink link = CallSiteLink.cells.get(46);
        if (link == null) {
            try {
                link = CallSiteLink.keep(46, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(46, null, error);
            }
        }
        try {
            return (PluginDescriptionFile)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 47, (APIPlayer, String) -> void. It carries the single line sent when no group matched.
     */
    private static void sendMessage46(final APIPlayer p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(47);
        if (link == null) {
            try {
                link = CallSiteLink.keep(47, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(47, null, error);
            }
        }
        try {
            ((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * APIPlayer plus String with no result, used only by sendMessage46.
     */
    private static MethodType siteType16() {
        final Class<?>[] ptypes = { APIPlayer.class, String.class };
        return MethodType.methodType(Void.TYPE, ptypes);
    }
    
    /**
     * Cell 48, (StringBuilder) -> String. It turns the no-match builder into the text that is
     * sent.
     */
    private static String toText47(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(48);
        if (link == null) {
            try {
                link = CallSiteLink.keep(48, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(48, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * StringBuilder to String, shared by all seven toText helpers.
     */
    private static MethodType siteType17() {
        final Class<?>[] ptypes = { StringBuilder.class };
        return MethodType.methodType(String.class, ptypes);
    }
    
    /**
     * Cell 49, the outer append of the no-match line, adding slot 21 after the player name.
     */
    private static StringBuilder append48(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(49);
        if (link == null) {
            try {
                link = CallSiteLink.keep(49, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * (StringBuilder, String) -> StringBuilder, shared by every append helper. Returning the
     * builder is what lets onDefault nest these calls.
     */
    private static MethodType siteType18() {
        final Class<?>[] ptypes = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, ptypes);
    }
    
    /**
     * Cell 50, the inner append of the no-match line. It puts the player name on the fresh
     * builder.
     */
    private static StringBuilder append49(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(50);
        if (link == null) {
            try {
                link = CallSiteLink.keep(50, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 51, (APIPlayer) -> String. It supplies the player name for the no-match line.
     */
    private static String getPlayerName50(final APIPlayer p0) {
        CallSiteLink link = CallSiteLink.cells.get(51);
        if (link == null) {
            try {
                link = CallSiteLink.keep(51, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(51, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * APIPlayer to String, shared by the four getPlayerName helpers.
     */
    private static MethodType siteType19() {
        final Class<?>[] ptypes = { APIPlayer.class };
        return MethodType.methodType(String.class, ptypes);
    }
    
    /**
     * Cell 52, (String, CharSequence) -> boolean. The slot-22 argument is passed as a
     * CharSequence, and that declared type, not String, is what the exact call uses.
     */
    private static boolean containsText51(final String p0, final CharSequence p1) {
        CallSiteLink link = CallSiteLink.cells.get(52);
        if (link == null) {
            try {
                link = CallSiteLink.keep(52, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(52, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * The second parameter is CharSequence, matching containsText51's declaration.
     */
    private static MethodType siteType20() {
        final Class<?>[] ptypes = { String.class, CharSequence.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    
    /**
     * Cell 53, (List, Object) -> boolean. It adds line one to list2, and onDefault ignores the
     * boolean result.
     */
    private static boolean addItem52(final List p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(53);
        if (link == null) {
            try {
                link = CallSiteLink.keep(53, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(53, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * List plus Object to boolean, shared by addItem52, addItem59 and addItem76.
     */
    private static MethodType siteType21() {
        final Class<?>[] ptypes = { List.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    
    /**
     * Cell 54, which turns line one's builder into text.
     */
    private static String toText53(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(54);
        if (link == null) {
            try {
                link = CallSiteLink.keep(54, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(54, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 55, the outermost append of line one, adding the plugin name.
     */
    private static StringBuilder append54(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(55);
        if (link == null) {
            try {
                link = CallSiteLink.keep(55, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 56, which adds slot 25 to line one.
     */
    private static StringBuilder append55(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(56);
        if (link == null) {
            try {
                link = CallSiteLink.keep(56, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 57, which adds the player name to line one.
     */
    private static StringBuilder append56(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(57);
        if (link == null) {
            try {
                link = CallSiteLink.keep(57, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 58, the innermost append of line one, putting slot 24 on the fresh builder.
     */
    private static StringBuilder append57(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(58);
        if (link == null) {
            try {
                link = CallSiteLink.keep(58, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 59, the player name for line one.
     */
    private static String getPlayerName58(final APIPlayer p0) {
        CallSiteLink link = CallSiteLink.cells.get(59);
        if (link == null) {
            try {
                link = CallSiteLink.keep(59, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(59, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 60, which adds line two to list2.
     */
    private static boolean addItem59(final List p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(60);
        if (link == null) {
            try {
                link = CallSiteLink.keep(60, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(60, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 61, which turns line two's builder into text.
     */
    private static String toText60(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(61);
        if (link == null) {
            try {
                link = CallSiteLink.keep(61, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(61, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 62, the outermost append of line two, adding the version text s2.
     */
    private static StringBuilder append61(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(62);
        if (link == null) {
            try {
                link = CallSiteLink.keep(62, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(62, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 63, which adds slot 27 to line two.
     */
    private static StringBuilder append62(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(63);
        if (link == null) {
            try {
                link = CallSiteLink.keep(63, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(63, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 64, which adds the player name to line two.
     */
    private static StringBuilder append63(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(64);
        if (link == null) {
            try {
                link = CallSiteLink.keep(64, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(64, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 65, the innermost append of line two, putting slot 26 on the fresh builder.
     */
    private static StringBuilder append64(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(65);
        if (link == null) {
            try {
                link = CallSiteLink.keep(65, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 66, the player name for line two.
     */
    private static String getPlayerName65(final APIPlayer p0) {
        CallSiteLink link = CallSiteLink.cells.get(66);
        if (link == null) {
            try {
                link = CallSiteLink.keep(66, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(66, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 67, (List) -> Iterator, over the matched group's author list.
     */
    private static Iterator iterator66(final List p0) {
        CallSiteLink link = CallSiteLink.cells.get(67);
        if (link == null) {
            try {
                link = CallSiteLink.keep(67, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(67, null, error);
            }
        }
        try {
            return (Iterator)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * List to Iterator, used only by iterator66.
     */
    private static MethodType siteType22() {
        final Class<?>[] ptypes = { List.class };
        return MethodType.methodType(Iterator.class, ptypes);
    }
    
    /**
     * Cell 68, (Iterator) -> boolean. It is the author loop's condition.
     */
    private static boolean hasNext67(final Iterator p0) {
        CallSiteLink link = CallSiteLink.cells.get(68);
        if (link == null) {
            try {
                link = CallSiteLink.keep(68, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(68, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Iterator to boolean, used only by hasNext67.
     */
    private static MethodType siteType23() {
        final Class<?>[] ptypes = { Iterator.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    
    /**
     * Cell 69, (Iterator) -> Object. onDefault casts each result to String, so a non-String entry
     * would throw ClassCastException there.
     */
    private static Object next68(final Iterator p0) {
        CallSiteLink link = CallSiteLink.cells.get(69);
        if (link == null) {
            try {
                link = CallSiteLink.keep(69, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(69, null, error);
            }
        }
        try {
            return (Object)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Iterator to Object. The return is Object, so the exact call needs the plain (Object) cast in
     * next68.
     */
    private static MethodType siteType24() {
        final Class<?>[] ptypes = { Iterator.class };
        return MethodType.methodType(Object.class, ptypes);
    }
    
    /**
     * Cell 70, (String) -> boolean. Its result on sb's text decides whether a separator goes
     * first.
     */
    private static boolean isEmpty69(final String p0) {
        CallSiteLink link = CallSiteLink.cells.get(70);
        if (link == null) {
            try {
                link = CallSiteLink.keep(70, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(70, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * String to boolean, used only by isEmpty69.
     */
    private static MethodType siteType25() {
        final Class<?>[] ptypes = { String.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    
    /**
     * Cell 71. It takes sb's current text for the emptiness test and runs once per author.
     */
    private static String toText70(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(71);
        if (link == null) {
            try {
                link = CallSiteLink.keep(71, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(71, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 72, which appends the slot-28 separator to sb.
     */
    private static StringBuilder append71(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(72);
        if (link == null) {
            try {
                link = CallSiteLink.keep(72, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(72, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 73, which appends one finished author entry to sb.
     */
    private static StringBuilder append72(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(73);
        if (link == null) {
            try {
                link = CallSiteLink.keep(73, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 74, which turns one author entry's builder into text.
     */
    private static String toText73(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(74);
        if (link == null) {
            try {
                link = CallSiteLink.keep(74, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(74, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 75, the outer append of an author entry, adding the author text.
     */
    private static StringBuilder append74(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(75);
        if (link == null) {
            try {
                link = CallSiteLink.keep(75, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(75, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 76, the inner append of an author entry, putting slot 29 on the fresh builder.
     */
    private static StringBuilder append75(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(76);
        if (link == null) {
            try {
                link = CallSiteLink.keep(76, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(76, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 77, which adds line three to list2.
     */
    private static boolean addItem76(final List p0, final Object p1) {
        CallSiteLink link = CallSiteLink.cells.get(77);
        if (link == null) {
            try {
                link = CallSiteLink.keep(77, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(77, null, error);
            }
        }
        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 78, which turns line three's builder into text.
     */
    private static String toText77(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(78);
        if (link == null) {
            try {
                link = CallSiteLink.keep(78, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(78, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 79, the outermost append of line three, adding the joined author text.
     */
    private static StringBuilder append78(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(79);
        if (link == null) {
            try {
                link = CallSiteLink.keep(79, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(79, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 80, which adds slot 31 to line three.
     */
    private static StringBuilder append79(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(80);
        if (link == null) {
            try {
                link = CallSiteLink.keep(80, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(80, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 81, which adds the player name to line three.
     */
    private static StringBuilder append80(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(81);
        if (link == null) {
            try {
                link = CallSiteLink.keep(81, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(81, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 82, the innermost append of line three, putting slot 30 on the fresh builder.
     */
    private static StringBuilder append81(final StringBuilder p0, final String p1) {
        CallSiteLink link = CallSiteLink.cells.get(82);
        if (link == null) {
            try {
                link = CallSiteLink.keep(82, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(82, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 83, the player name for line three.
     */
    private static String getPlayerName82(final APIPlayer p0) {
        CallSiteLink link = CallSiteLink.cells.get(83);
        if (link == null) {
            try {
                link = CallSiteLink.keep(83, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(83, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 84, which turns sb, the joined authors, into text for line three.
     */
    private static String toText83(final StringBuilder p0) {
        CallSiteLink link = CallSiteLink.cells.get(84);
        if (link == null) {
            try {
                link = CallSiteLink.keep(84, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(84, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * Cell 85, the last of the 86 cells, (APIPlayer, List) -> void. It sends the three built
     * lines.
     */
    private static void sendMessages84(final APIPlayer p0, final List p1) {
        CallSiteLink link = CallSiteLink.cells.get(85);
        if (link == null) {
            try {
                link = CallSiteLink.keep(85, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLink.keep(85, null, error);
            }
        }
        try {
            ((CallSite)link.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    /**
     * APIPlayer plus List with no result, used only by sendMessages84.
     */
    private static MethodType siteType26() {
        final Class<?>[] ptypes = { APIPlayer.class, List.class };
        return MethodType.methodType(Void.TYPE, ptypes);
    }
    
    /**
     * Fills all 60 slots. ints[0] and ints[1] give slots 0 and 1, then ints[3] through ints[60]
     * give slots 2 to 59, and ints[2] = -1 is left out since it is no slot. Each slot comes from
     * one of three decoders. A failing DES decoder leaves null in its slot, while a decryptXor
     * exception is not caught here and would abort class initialization.
     */
    private static void initStrings() {
        AboutCommand.strings = new String[AboutCommand.ints[61]];
        AboutCommand.strings[AboutCommand.ints[0]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[1]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[3]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[4]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[5]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[6]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[7]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[8]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[9]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[10]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[11]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[12]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[13]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[14]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[15]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[16]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[17]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[18]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[19]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[20]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[21]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[22]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[23]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[24]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[25]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[26]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[27]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[28]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[29]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[30]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[31]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[32]] = decryptDes("", "");
        // Slot 32 is the separator that bootstrap splits link specs on.
        AboutCommand.strings[AboutCommand.ints[33]] = decryptXor("", "");
        // Slots 33 to 59 hold the 27 link specs that initLinkSpecs copies into linkSpecs.
        AboutCommand.strings[AboutCommand.ints[34]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[35]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[36]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[37]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[38]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[39]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[40]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[41]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[42]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[43]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[44]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[45]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[46]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[47]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[48]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[49]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[50]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[51]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[52]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[53]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[54]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[55]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[56]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[57]] = decryptXor("", "");
        AboutCommand.strings[AboutCommand.ints[58]] = decryptDigestDes("", "");
        AboutCommand.strings[AboutCommand.ints[59]] = decryptDes("", "");
        AboutCommand.strings[AboutCommand.ints[60]] = decryptDigestDes("", "");
    }
    
    static {
        // Order matters: initStrings reads ints for its size, its indices and the decoders'
        // constants, and initLinkSpecs reads both tables. Running them in another order would hit
        // a null array during class initialization.
        initInts();
        initStrings();
        initLinkSpecs();
    }
    
    /**
     * Builds linkSpecs with ints[28] = 27 entries from strings slots 33 to 59. The assignments run
     * in shuffled order but fill each index from 0 to 26 exactly once; for example, slot 33 goes
     * to index 6 and slot 59 to index 7.
     */
    private static void initLinkSpecs() {
        (AboutCommand.linkSpecs = new String[ints[28]])[ints[7]] = strings[ints[34]];
        AboutCommand.linkSpecs[ints[17]] = strings[ints[35]];
        AboutCommand.linkSpecs[ints[22]] = strings[ints[36]];
        AboutCommand.linkSpecs[ints[9]] = strings[ints[37]];
        AboutCommand.linkSpecs[ints[18]] = strings[ints[38]];
        AboutCommand.linkSpecs[ints[16]] = strings[ints[39]];
        AboutCommand.linkSpecs[ints[13]] = strings[ints[40]];
        AboutCommand.linkSpecs[ints[11]] = strings[ints[41]];
        AboutCommand.linkSpecs[ints[20]] = strings[ints[42]];
        AboutCommand.linkSpecs[ints[21]] = strings[ints[43]];
        AboutCommand.linkSpecs[ints[19]] = strings[ints[44]];
        AboutCommand.linkSpecs[ints[27]] = strings[ints[45]];
        AboutCommand.linkSpecs[ints[6]] = strings[ints[46]];
        AboutCommand.linkSpecs[ints[24]] = strings[ints[47]];
        AboutCommand.linkSpecs[ints[25]] = strings[ints[48]];
        AboutCommand.linkSpecs[ints[3]] = strings[ints[49]];
        AboutCommand.linkSpecs[ints[26]] = strings[ints[50]];
        AboutCommand.linkSpecs[ints[1]] = strings[ints[51]];
        AboutCommand.linkSpecs[ints[23]] = strings[ints[52]];
        AboutCommand.linkSpecs[ints[12]] = strings[ints[53]];
        AboutCommand.linkSpecs[ints[14]] = strings[ints[54]];
        AboutCommand.linkSpecs[ints[5]] = strings[ints[55]];
        AboutCommand.linkSpecs[ints[15]] = strings[ints[56]];
        // Slot 56 (strings[ints[57]]) lands at index 0.
        AboutCommand.linkSpecs[ints[0]] = strings[ints[57]];
        AboutCommand.linkSpecs[ints[10]] = strings[ints[58]];
        AboutCommand.linkSpecs[ints[4]] = strings[ints[59]];
        AboutCommand.linkSpecs[ints[8]] = strings[ints[60]];
        classes = new Class[ints[0]];
    }
    
    // Caches each linked call site (or the error raised while linking it) per cell index
    private static final class CallSiteLink
    {
        /**
         * One slot per call-site number, 86 in all. Slots 0 and 2 to 85 hold the helpers'
         * CallSites, and slot 1 holds the bootstrap MethodHandle.
         */
        static final AtomicReferenceArray<CallSiteLink> cells;
        /**
         * The linked result, either a CallSite or, in cell 1, the bootstrap handle. It is null
         * when error is set.
         */
        final Object value;
        /**
         * The failure recorded in place of a result; get() rethrows it.
         */
        final LinkageError error;
        
        static {
            // The size is fixed, so every helper's cell index must stay below 86.
            cells = new AtomicReferenceArray<CallSiteLink>(86);
        }
        
        CallSiteLink(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Stores a new link only if the cell is still empty, then returns whatever the cell holds.
         * When two threads race, the first stored link wins and both callers use it, even if the
         * other thread got a different site or an error.
         */
        static CallSiteLink keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLink.cells.compareAndSet(n, null, new CallSiteLink(o, linkageError));
            return CallSiteLink.cells.get(n);
        }
        
        /**
         * Throws the same recorded error object on every call, so a failed cell fails the same way
         * each time without relinking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with (lookup, name, type) and requires a CallSite whose target
         * type equals array[2], the requested site type. A wrong result kind or type raises
         * ClassCastException or WrongMethodTypeException. Those, like any other non-Error
         * throwable, are wrapped in BootstrapMethodError, while Errors pass through unchanged.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This exact-type check is what lets the helpers call invokeExact with no type
                // adapter.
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
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Translates a reflective exception into a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            // The new error's cause is the original cause, or the exception itself when it has
            // none. For example, a NoSuchMethodException with no cause gives a NoSuchMethodError
            // caused by that exception.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Throws t unchanged while the compiler treats it as unchecked. The RuntimeException
         * return type lets callers write throw pass(t), although the method never returns
         * normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
