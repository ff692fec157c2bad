/*
 * Turns each friend or friends subcommand into a friend action object and hands it to the server
 * core, or opens the friend GUI. Most handlers resolve the sending player, build an action from
 * that player and an optional target name, and pass a Runnable that calls perform() to the core
 * through a runAction helper. Calls to the core, the player and boxing go through private static
 * helpers. Each helper links a call site once through the bootstrap method, stores it in its own
 * cell of Linkage.cells and then calls it with invokeExact. The static initializer must fill
 * intConstants, then encodedStrings, then strings, because each table reads the one before it, and
 * bootstrap reads strings and classTable whenever a site is linked.
 */
package net.galrevik.modules.friend.proxied.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.friend.actions.impl.FriendAcceptAction;
import net.galrevik.modules.friend.actions.impl.FriendAcceptAllAction;
import net.galrevik.modules.friend.actions.impl.FriendAddAction;
import net.galrevik.modules.friend.actions.impl.FriendDenyAction;
import net.galrevik.modules.friend.actions.impl.FriendDenyAllAction;
import net.galrevik.modules.friend.actions.impl.FriendInfoAction;
import net.galrevik.modules.friend.actions.impl.FriendListAction;
import net.galrevik.modules.friend.actions.impl.FriendListRequestsAction;
import net.galrevik.modules.friend.actions.impl.FriendRemoveAction;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

@CommandAlias(value="friend|friends")
public class FriendCommand
extends CoreCommand {
    /**
     * Decoded text table filled by initEncodedStrings with intConstants[12] slots; slot
     * intConstants[0] is the title passed to openGui, and slot intConstants[1] is the separator
     * that bootstrap splits descriptors on.
     */
    private static String[] encodedStrings;
    /**
     * Field types for getter and setter call sites, allocated in initStrings with length
     * intConstants[0]; bootstrap indexes it with the number parsed from the fourth part of a
     * descriptor when it links a field access.
     */
    private static Class[] classTable;
    /**
     * Small integers used as every array size, array index and mode code in this class, so
     * initIntConstants must run before any other static table is built.
     */
    private static int[] intConstants;
    /**
     * Call-site descriptors indexed by the call-site name parsed as an integer; each entry is
     * copied from encodedStrings by initStrings.
     */
    private static String[] strings;

    // Resolves a call site from the descriptor stored at the given index: owner, member name, access kind and type.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callSiteName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The call-site name is read as an index into strings, and that entry is split on the
        // separator in encodedStrings[intConstants[1]] into the owner class name, the member name,
        // a kind marker and either a method descriptor or a classTable index.
        try {
            String[] info = strings[Integer.parseInt(callSiteName)].split(encodedStrings[intConstants[1]]);
            Class<?> callerClass = Class.forName(info[intConstants[0]]);
            String targetName = info[intConstants[1]];
            // Only the length of the kind marker matters, never its characters; a length up to
            // intConstants[3] selects a method lookup, and a longer one selects a field accessor.
            int invokeCode = info[intConstants[2]].length();
            MethodHandle targetMethod = null;
            if (invokeCode <= intConstants[3]) {
                // The descriptor is parsed with this class's own loader, so parameter and return
                // types from the plugin's classes resolve the same way they do for this class.
                MethodType invokeType = MethodType.fromMethodDescriptorString(info[intConstants[3]], FriendCommand.class.getClassLoader());
                // A marker length exactly equal to intConstants[3] links a virtual method, so the
                // receiver becomes the first argument of the handle; a shorter marker links a
                // static method.
                if (invokeCode == intConstants[3]) {
                    targetMethod = lookup.findVirtual(callerClass, targetName, invokeType);
                } else {
                    targetMethod = lookup.findStatic(callerClass, targetName, invokeType);
                }
            } else {
                // In the field branch the fourth descriptor part is not a descriptor but a number
                // that picks the field type out of classTable.
                Class<?> fieldType = classTable[Integer.parseInt(info[intConstants[3]])];
                // The four field kinds are told apart by marker length: intConstants[2] gives an
                // instance getter, intConstants[4] a static getter, intConstants[5] an instance
                // setter, and any other length above intConstants[3] a static setter.
                if (invokeCode == intConstants[2]) {
                    targetMethod = lookup.findGetter(callerClass, targetName, fieldType);
                } else if (invokeCode == intConstants[4]) {
                    targetMethod = lookup.findStaticGetter(callerClass, targetName, fieldType);
                } else if (invokeCode == intConstants[5]) {
                    targetMethod = lookup.findSetter(callerClass, targetName, fieldType);
                } else {
                    targetMethod = lookup.findStaticSetter(callerClass, targetName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the handle linked here is the one
            // every later call through the same Linkage cell uses.
            return new ConstantCallSite(targetMethod);
        }
        catch (Exception e) {
            // Any lookup or parse failure is printed and null is returned; Linkage.site then
            // throws ClassCastException because null is not a CallSite, and it wraps that in a
            // BootstrapMethodError, which the calling helper caches in its cell.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the key text as UTF-8, keeps the first intConstants[7] bytes of the digest as a DES
     * key, Base64-decodes the input and runs it through the cipher initialised with the mode in
     * intConstants[3], reading the output as UTF-8.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf truncates a longer digest to the requested length and pads a shorter
            // one with zero bytes, so the key length is fixed by intConstants[7] and not by the
            // digest size.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and null is returned, and that null is
            // stored in encodedStrings and later copied into strings by initStrings.
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, and then XORs each resulting char with
     * the key char at position keyIndex modulo the key length, so the XOR runs over chars and not
     * raw bytes.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and i start from the same value and rise together, so the key cycles in step
        // with the input; with a three-char key, input char 3 uses key char 0 again (3 % 3 = 0),
        // input char 4 uses key char 1, and so on.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = intConstants[0];
        while (i < length) {
            char c = chars[i];
            // The XOR result is cast back to char, so every output char stays within the 16-bit
            // range no matter what values the input and key chars hold.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(builder);
    }

    /**
     * Resolves the sender to an API player and opens the GUI with the title stored in
     * encodedStrings[intConstants[0]]; unlike the other handlers it builds no action object and
     * schedules nothing through the core.
     */
    @Subcommand(value="gui")
    @Default
    @Description(value="\u00d6ffne das GUI")
    public void onGui(CommandSender sender) {
        // The core is fetched through its own linked site on every call and passed straight into
        // the player lookup, so the sender is resolved against whichever core that site returns at
        // that moment.
        APIPlayer player = FriendCommand.resolvePlayer0(FriendCommand.getCore0(), sender);
        FriendCommand.openGui(player, encodedStrings[intConstants[0]]);
    }

    /**
     * Builds an accept-all action for the sender and hands a Runnable that calls its perform() to
     * the core through runAction0.
     */
    @Description(value="Alle Anfragen annehmen")
    @Subcommand(value="acceptall")
    public void onAcceptAll(CommandSender sender) {
        // Each handler uses its own numbered resolvePlayer, getCore, getActionClass and runAction
        // helpers, and every helper owns a separate Linkage cell, so a new subcommand needs new
        // helpers with new cell indices and a larger cells array.
        APIPlayer player = FriendCommand.resolvePlayer1(FriendCommand.getCore1(), sender);
        FriendAcceptAllAction action = new FriendAcceptAllAction(player);
        CloudBasedCore core = FriendCommand.getCore2();
        FriendCommand.getActionClass0(action);
        // The lambda captures the action built above, so perform() runs only when the core invokes
        // the Runnable, not inside this method.
        FriendCommand.runAction0(core, () -> {
            action.perform();
        });
    }

    /**
     * Same flow as onAcceptAll, but with a deny-all action, and through the helpers that use cells
     * 9 to 13.
     */
    @Subcommand(value="denyall")
    @Description(value="Alle Anfragen ablehnen")
    public void onDenyAll(CommandSender sender) {
        APIPlayer player = FriendCommand.resolvePlayer2(FriendCommand.getCore3(), sender);
        FriendDenyAllAction action = new FriendDenyAllAction(player);
        CloudBasedCore core = FriendCommand.getCore4();
        FriendCommand.getActionClass1(action);
        FriendCommand.runAction1(core, () -> {
            action.perform();
        });
    }

    /**
     * ACF fills name from the first argument after the subcommand; the accept action gets the
     * player, that name and null as its third argument, and it is then queued through runAction2.
     */
    @Subcommand(value="accept")
    @CommandCompletion(value="@friendAcceptPlayers")
    @Syntax(value="<Spieler>")
    @Description(value="Nehme eine Anfrage an")
    public void onAccept(CommandSender sender, String name) {
        // The sender is resolved before the action is built, so the action always receives the
        // looked-up player and not the raw CommandSender.
        APIPlayer player = FriendCommand.resolvePlayer3(FriendCommand.getCore5(), sender);
        FriendAcceptAction action = new FriendAcceptAction(player, name, null);
        CloudBasedCore core = FriendCommand.getCore6();
        FriendCommand.getActionClass2(action);
        FriendCommand.runAction2(core, () -> {
            action.perform();
        });
    }

    @Description(value="Freunde auflisten")
    @Syntax(value="[Seite]")
    @Subcommand(value="list|ls")
    public void onList(CommandSender sender, @Optional @Default(value="1") Integer page) {
        APIPlayer player = FriendCommand.resolvePlayer4(FriendCommand.getCore7(), sender);
        // When page is null, intConstants[1] is boxed through boxPage; either way, the Integer is
        // unboxed to an int through unboxPage before it reaches the FriendListAction constructor.
        FriendListAction action = new FriendListAction(player, FriendCommand.unboxPage(page == null ? FriendCommand.boxPage(intConstants[1]) : page));
        CloudBasedCore core = FriendCommand.getCore8();
        FriendCommand.getActionClass3(action);
        FriendCommand.runAction3(core, () -> {
            action.perform();
        });
    }

    /**
     * Fills each of the intConstants[12] slots by running one of the three decoders; the slots are
     * written out of numeric order, and each index comes from intConstants, so this must run after
     * initIntConstants.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[intConstants[12]];
        encodedStrings[intConstants[0]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[1]] = FriendCommand.decryptCipher("", "");
        encodedStrings[intConstants[3]] = FriendCommand.decryptXor("", "");
        encodedStrings[intConstants[2]] = FriendCommand.decryptCipher("", "");
        encodedStrings[intConstants[4]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[5]] = FriendCommand.decryptCipher("", "");
        encodedStrings[intConstants[8]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[9]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[7]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[10]] = FriendCommand.decryptDes("", "");
        encodedStrings[intConstants[6]] = FriendCommand.decryptCipher("", "");
        encodedStrings[intConstants[11]] = FriendCommand.decryptXor("", "");
    }

    /**
     * Denies one incoming request by name; it follows the same pattern as onAccept, passing the
     * player, the name and a null third argument, but it has no completion handler of its own.
     */
    @Syntax(value="<Spieler>")
    @Description(value="Lehne eine Anfrage ab")
    @Subcommand(value="deny")
    public void onDeny(CommandSender sender, String name) {
        // Uses cells 26 to 30 through resolvePlayer5, getCore9, getCore10, getActionClass4 and
        // runAction4.
        APIPlayer player = FriendCommand.resolvePlayer5(FriendCommand.getCore9(), sender);
        FriendDenyAction action = new FriendDenyAction(player, name, null);
        CloudBasedCore core = FriendCommand.getCore10();
        FriendCommand.getActionClass4(action);
        FriendCommand.runAction4(core, () -> {
            action.perform();
        });
    }

    /**
     * Builds the 13 integer constants from string lengths and bit expressions; every other table,
     * array size and mode code in this class reads these values, so the static initializer calls
     * this first.
     */
    private static void initIntConstants() {
        intConstants = new int[13];
        // The parentheses force both XORs to be evaluated before the AND with the complement of
        // the second result.
        FriendCommand.intConstants[0] = (0x2A ^ 0x6A) & ~(0xEB ^ 0xAB);
        // A string literal's length is a compile-time-known int, so the constants written this way
        // are fixed values.
        FriendCommand.intConstants[1] = " ".length();
        FriendCommand.intConstants[2] = "   ".length();
        FriendCommand.intConstants[3] = "  ".length();
        FriendCommand.intConstants[4] = 0x45 ^ 0x41;
        FriendCommand.intConstants[5] = 0x9A ^ 0x9F;
        FriendCommand.intConstants[6] = 0x59 ^ 0x53;
        FriendCommand.intConstants[7] = 0xCE ^ 0xC6;
        FriendCommand.intConstants[8] = 0x40 ^ 0x46;
        // XOR is associative, so the grouping in this expression does not change its result.
        FriendCommand.intConstants[9] = 0x72 ^ 0x6B ^ (0x51 ^ 0x4F);
        FriendCommand.intConstants[10] = 0x9E ^ 0x97;
        // Addition and subtraction bind more tightly than ^, so this evaluates as (0x7B + 0x89 -
        // 257 + 139) ^ (0x57 + 97 - 70 + 19), and each sum is computed left to right.
        FriendCommand.intConstants[11] = 0x7B + 0x89 - 257 + 139 ^ 0x57 + 97 - 70 + 19;
        FriendCommand.intConstants[12] = 0xB1 ^ 0xBD;
    }

    @Description(value="Freund entfernen")
    @CommandCompletion(value="@friendRemovePlayers")
    @Subcommand(value="remove")
    @Syntax(value="<Spieler>")
    public void onRemove(CommandSender sender, String name) {
        // The sender is resolved through cell 31 and the core through cell 32, which keeps this
        // handler's linked sites apart from those of onAdd and onDeny.
        APIPlayer player = FriendCommand.resolvePlayer6(FriendCommand.getCore11(), sender);
        FriendRemoveAction action = new FriendRemoveAction(player, name, null);
        CloudBasedCore core = FriendCommand.getCore12();
        FriendCommand.getActionClass5(action);
        FriendCommand.runAction5(core, () -> {
            action.perform();
        });
    }

    /**
     * Copies the decoded entries into strings at shuffled indices, so that the entry at strings[n]
     * is the descriptor bootstrap reads for a call site named n; it must run after
     * initEncodedStrings.
     */
    private static void initStrings() {
        // The strings table has intConstants[6] slots, and every index written below must stay
        // below that size.
        strings = new String[intConstants[6]];
        strings[intConstants[1]] = encodedStrings[intConstants[3]];
        strings[intConstants[0]] = encodedStrings[intConstants[2]];
        strings[intConstants[3]] = encodedStrings[intConstants[4]];
        strings[intConstants[5]] = encodedStrings[intConstants[5]];
        strings[intConstants[7]] = encodedStrings[intConstants[8]];
        strings[intConstants[2]] = encodedStrings[intConstants[9]];
        strings[intConstants[10]] = encodedStrings[intConstants[7]];
        strings[intConstants[4]] = encodedStrings[intConstants[10]];
        strings[intConstants[8]] = encodedStrings[intConstants[6]];
        strings[intConstants[9]] = encodedStrings[intConstants[11]];
        // classTable is only allocated here, with length intConstants[0]; bootstrap indexes it
        // when it links field accessors.
        classTable = new Class[intConstants[0]];
    }

    /**
     * Lists pending requests; unlike the other handlers, it builds its action from a
     * ProxiedAPIPlayer looked up on the BungeeCore by the sender's UUID rather than from the
     * resolved APIPlayer itself.
     */
    @Subcommand(value="listrequests|lr")
    @Description(value="Alle Anfragen anzeigen")
    public void onListRequests(CommandSender sender) {
        APIPlayer player = FriendCommand.resolvePlayer7(FriendCommand.getCore13(), sender);
        // Reading inside out: getCore14 fetches the core, toBungeeCore turns it into a BungeeCore
        // through its own linked site, getUniqueId reads the resolved player's UUID, and
        // getProxiedPlayer looks the player up by that UUID.
        FriendListRequestsAction action = new FriendListRequestsAction(FriendCommand.getProxiedPlayer(FriendCommand.toBungeeCore(FriendCommand.getCore14()), FriendCommand.getUniqueId(player)));
        CloudBasedCore core = FriendCommand.getCore15();
        FriendCommand.getActionClass6(action);
        FriendCommand.runAction6(core, () -> {
            action.perform();
        });
    }

    /**
     * Works like decryptDes, but uses the full digest as the key without truncating it, and takes
     * the key algorithm and cipher transformation from its own arguments rather than fixing DES.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The mode number in intConstants[3] is the same one decryptDes uses, so both decoders
            // run their cipher in the same mode.
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows information about a named player; unlike the other handlers, it calls
     * Core.getInstance() directly, once to resolve the sender and once to schedule the work.
     */
    @Subcommand(value="info")
    @Syntax(value="<Spieler>")
    public void onInfo(CommandSender sender, String name) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        FriendInfoAction action = new FriendInfoAction(player, name, null);
        // The method reference binds to the action built above, so the async task calls perform()
        // on that same instance.
        Core.getInstance().runTaskAsync(action::perform);
    }

    /**
     * Sends a friend request to the named player through a FriendAddAction with a null third
     * argument, queued on the core by runAction7.
     */
    @Syntax(value="<Spieler>")
    @Description(value="Anfrage versenden")
    @Subcommand(value="add")
    @CommandCompletion(value="@friendAddPlayers")
    public void onAdd(CommandSender sender, String name) {
        // The helpers for this handler are the last ones and use cells 45 to 49, the top of the
        // 50-cell array.
        APIPlayer player = FriendCommand.resolvePlayer8(FriendCommand.getCore16(), sender);
        FriendAddAction action = new FriendAddAction(player, name, null);
        CloudBasedCore core = FriendCommand.getCore17();
        FriendCommand.getActionClass7(action);
        FriendCommand.runAction7(core, () -> {
            action.perform();
        });
    }

    /**
     * On first use it links a site of type (CloudBasedCore, Object) to APIPlayer in cell 0 and
     * caches it; later calls reuse the cached site, and a cached linkage error is rethrown by
     * get() on every call.
     */
    private static APIPlayer resolvePlayer0(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                // A LinkageError raised while linking is stored instead of a site, so every later
                // call fails the same way without running the bootstrap again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands that the static call type match the site type exactly: sender is
            // declared as Object and the result is cast to APIPlayer, so the call type is
            // (CloudBasedCore, Object) to APIPlayer, matching methodType1.
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            // Linkage.pass rethrows the exception from the target unchanged, checked exceptions
            // included; the throw keyword is there only because pass is declared to return a
            // value.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class with the bootstrap signature from methodType0 and
     * caches its handle in cell 1; every linking helper calls this first, so if this lookup fails,
     * no call site in the class can link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FriendCommand.class, "", FriendCommand.methodType0()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError by
                // Linkage.failure, so they can be stored in a cell and rethrown like linkage
                // errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return, which
     * findStatic needs in order to resolve that method.
     */
    private static MethodType methodType0() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Site type shared by all nine resolvePlayer helpers: a core and a sender typed as Object,
     * returning an APIPlayer.
     */
    private static MethodType methodType1() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Links a site with no arguments that returns a CloudBasedCore, cached in cell 2; the eighteen
     * getCore helpers each own a separate cell and link separately.
     */
    private static CloudBasedCore getCore0() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The invocation has no arguments, and the cast to CloudBasedCore makes the call type
            // match methodType2 exactly.
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty parameter array gives a type that takes no arguments and returns a CloudBasedCore.
     */
    private static MethodType methodType2() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Links a void site taking an APIPlayer and a String in cell 3, and runs it with the player
     * and title passed in by onGui.
     */
    private static void openGui(APIPlayer player, String title) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(player, title);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Void.TYPE marks the return as void, matching the statement-form invokeExact calls in
     * openGui.
     */
    private static MethodType methodType3() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Same linking pattern and site type as resolvePlayer0, but it uses cell 4 and serves
     * onAcceptAll.
     */
    private static APIPlayer resolvePlayer1(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onAcceptAll's player resolution, cached in cell 5.
     */
    private static CloudBasedCore getCore1() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Second core lookup in onAcceptAll, cached in cell 6; its result is the core that runAction0
     * schedules on.
     */
    private static CloudBasedCore getCore2() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links a site of type (Object) to Class in cell 7 and runs it on the action object.
     */
    private static Class getActionClass0(Object action) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The cast to Class together with the Object parameter gives exactly the type from
            // methodType4.
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One Object parameter and a Class return value, shared by all eight getActionClass helpers.
     */
    private static MethodType methodType4() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Links a void site in cell 8 that takes the core and the Runnable, and hands the Runnable to
     * the core when called.
     */
    private static void runAction0(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A core and a Runnable, with no return value; all eight runAction helpers link against this
     * type.
     */
    private static MethodType methodType5() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Player resolution for onDenyAll, cached in cell 9.
     */
    private static APIPlayer resolvePlayer2(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onDenyAll's player resolution, cached in cell 10.
     */
    private static CloudBasedCore getCore3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core for scheduling the deny-all action, cached in cell 11.
     */
    private static CloudBasedCore getCore4() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as getActionClass0, but it uses cell 12 for the deny-all action.
     */
    private static Class getActionClass1(Object action) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the deny-all Runnable to the core through the site in cell 13.
     */
    private static void runAction1(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onAccept, cached in cell 14.
     */
    private static APIPlayer resolvePlayer3(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onAccept's player resolution, cached in cell 15.
     */
    private static CloudBasedCore getCore5() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core for scheduling the accept action, cached in cell 16.
     */
    private static CloudBasedCore getCore6() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the accept action through the site in cell 17.
     */
    private static Class getActionClass2(Object action) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the accept Runnable to the core through cell 18.
     */
    private static void runAction2(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onList, cached in cell 19.
     */
    private static APIPlayer resolvePlayer4(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onList's player resolution, cached in cell 20.
     */
    private static CloudBasedCore getCore7() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links a site of type int to Integer in cell 21; onList calls it only when the page argument
     * arrives as null.
     */
    private static Integer boxPage(int page) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            // The parameter is the primitive int and the cast is to Integer, so the call type
            // matches methodType6 without any adaptation.
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(page);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, so this type takes an int and returns a boxed
     * Integer.
     */
    private static MethodType methodType6() {
        Class<?>[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Links a site of type Integer to int in cell 22, which turns the chosen page into the
     * primitive the list action takes.
     */
    private static int unboxPage(Integer page) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType7()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            // The (int) cast makes invokeExact see a primitive int return; casting to Integer
            // instead would not match methodType7 and would throw WrongMethodTypeException.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(page);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a boxed Integer and returns the primitive int class, the reverse of methodType6.
     */
    private static MethodType methodType7() {
        Class<?>[] parameters = new Class[]{Integer.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Core for scheduling the list action, cached in cell 23.
     */
    private static CloudBasedCore getCore8() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the list action through the site in cell 24.
     */
    private static Class getActionClass3(Object action) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the list Runnable to the core through cell 25.
     */
    private static void runAction3(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onDeny, cached in cell 26.
     */
    private static APIPlayer resolvePlayer5(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onDeny's player resolution, cached in cell 27.
     */
    private static CloudBasedCore getCore9() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core for scheduling the deny action, cached in cell 28.
     */
    private static CloudBasedCore getCore10() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the deny action through the site in cell 29.
     */
    private static Class getActionClass4(Object action) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the deny Runnable to the core through cell 30.
     */
    private static void runAction4(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onRemove, cached in cell 31.
     */
    private static APIPlayer resolvePlayer6(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onRemove's player resolution, cached in cell 32.
     */
    private static CloudBasedCore getCore11() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core for scheduling the remove action, cached in cell 33.
     */
    private static CloudBasedCore getCore12() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the remove action through the site in cell 34.
     */
    private static Class getActionClass5(Object action) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the remove Runnable to the core through cell 35.
     */
    private static void runAction5(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onListRequests, cached in cell 36; its result is used only to read the
     * UUID.
     */
    private static APIPlayer resolvePlayer7(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onListRequests' player resolution, cached in cell 37.
     */
    private static CloudBasedCore getCore13() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links a site of type (BungeeCore, UUID) to ProxiedAPIPlayer in cell 38, which onListRequests
     * uses to find the proxied player for the sender.
     */
    private static ProxiedAPIPlayer getProxiedPlayer(BungeeCore bungee, UUID uuid) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType8()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (ProxiedAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(bungee, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Site type for the proxied-player lookup: a BungeeCore and a UUID, returning a
     * ProxiedAPIPlayer.
     */
    private static MethodType methodType8() {
        Class<?>[] parameters = new Class[]{BungeeCore.class, UUID.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameters);
    }

    /**
     * Links a site in cell 39 that takes the generic core and returns it typed as a BungeeCore, so
     * the proxied-player lookup receives the type its site requires.
     */
    private static BungeeCore toBungeeCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType9()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (BungeeCore)((CallSite)linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One CloudBasedCore parameter and a BungeeCore return value, used only by toBungeeCore.
     */
    private static MethodType methodType9() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }

    /**
     * Core passed into toBungeeCore by onListRequests, cached in cell 40.
     */
    private static CloudBasedCore getCore14() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links a site of type APIPlayer to UUID in cell 41, which reads the sender's id for the
     * proxied-player lookup.
     */
    private static UUID getUniqueId(APIPlayer player) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One APIPlayer parameter and a UUID return value, used only by getUniqueId.
     */
    private static MethodType methodType10() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Core for scheduling the list-requests action, cached in cell 42.
     */
    private static CloudBasedCore getCore15() {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the list-requests action through the site in cell 43.
     */
    private static Class getActionClass6(Object action) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the list-requests Runnable to the core through cell 44.
     */
    private static void runAction6(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Player resolution for onAdd, cached in cell 45.
     */
    private static APIPlayer resolvePlayer8(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for onAdd's player resolution, cached in cell 46.
     */
    private static CloudBasedCore getCore16() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core for scheduling the add action, cached in cell 47.
     */
    private static CloudBasedCore getCore17() {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Run on the add action through the site in cell 48.
     */
    private static Class getActionClass7(Object action) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hands the add Runnable to the core through cell 49, the last cell in the array.
     */
    private static void runAction7(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(FriendCommand.bootstrapHandle(), MethodHandles.lookup(), "", FriendCommand.methodType5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
            return;
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    static {
        // The order is required: initEncodedStrings indexes with intConstants, initStrings copies
        // from encodedStrings, and bootstrap later reads strings, so changing the order would hit
        // null arrays.
        FriendCommand.initIntConstants();
        FriendCommand.initEncodedStrings();
        FriendCommand.initStrings();
    }

    // Caches each linked call site (or its linkage error) in a fixed cell.
    private static final class Linkage {
        /**
         * Holds one entry for each of the 50 indices 0 to 49, and each index is used by exactly
         * one helper; an AtomicReferenceArray lets threads that link concurrently agree on a
         * single cached entry.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(50);
        /**
         * The cached CallSite, or the bootstrap MethodHandle for cell 1; it is null whenever error
         * is set.
         */
        final Object value;
        /**
         * The linkage failure to rethrow on every get(), or null when linking succeeded.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty cell, so when two threads link the same site at
         * once, the first entry stored wins and both callers go on with the entry read back from
         * the cell.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on every call, so a site that failed to link keeps failing in
         * the same way and the bootstrap is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), requires a CallSite back, and requires
         * its target type to equal the requested type in args[2]; for example, a null result
         * throws ClassCastException here, which is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite)value).getTarget().type().equals(args[2])) {
                    return value;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through unwrapped, so the calling helper
                // can catch them as LinkageError and cache them.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, calls it,
         * and passes the result through the identity handle for the class in args[2], so a result
         * of the wrong type fails at that step.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and any other becomes
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError)reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            // The cause is set to the underlying cause when there is one, otherwise to the
            // reflective exception itself, so the original trace stays attached.
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            // At each call site T is inferred as RuntimeException, and the cast is unchecked and
            // erased at run time, so any Throwable, checked ones included, is thrown here without
            // being declared by the calling helper.
            throw (T) value;
        }
    }

}
