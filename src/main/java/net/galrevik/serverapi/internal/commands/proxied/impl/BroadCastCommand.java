/*
 * Implements a chat broadcast command that joins the sender's arguments into one line and sends a
 * block of five messages to every player the cloud player manager lists. Apart from the plain Java
 * loop and builder, each call the command makes goes through a private static helper. The helper
 * links a call site on first use and caches it in a shared Linkage slot. The call site's target is
 * resolved from a spec string in bootstrapSpecs. The static initializer must fill intConstants,
 * then stringConstants, then bootstrapSpecs, because each table is indexed through the one before
 * it. The Base64 decoders fill stringConstants, and it supplies both the message parts and the
 * specs.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.ICloudPlayerManager;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The annotations register the command with the Aikar command framework under three pipe-separated
 * aliases, and require the named permission before any handler runs.
 */
@CommandAlias("broadcast|bc|alert")
@CommandPermission("system.broadcast")
public class BroadCastCommand extends BaseCommand {

    /**
     * The framework calls this when help is requested. It forwards the CommandHelp through
     * call-site slot 0, so what it actually does is set by that slot's resolved target.
     */
    @HelpCommand
    public static void onHelp(CommandHelp commandHelp) {
        invokeHelp(commandHelp);
    }

    /**
     * Default handler: it builds the broadcast text from every argument, wraps it in a fixed
     * five-entry message list, then sends that same list to each listed player. An empty args
     * array leaves the builder empty, so the middle line is built from empty text.
     */
    @Default
    @Description("Sende einen Rundfunk")
    @Syntax("<Nachricht>")
    public static void onBroadCast(CommandSender commandSender, String[] args) {
        // This lookup runs first, so if it throws, the command stops before any message is built
        // or sent.
        toApiPlayer(getCloudCore(), commandSender);
        StringBuilder msgBuilder = new StringBuilder();

        for (String word : args) {
            // A separator (stringConstants[0]) is added only when the text built so far is not
            // reported blank, so the first word gets none. For args {a, b}, the steps are: append
            // a, blank check fails, append separator, append b.
            if (!isBlank(builderToString(msgBuilder)))
                appendSeparator(msgBuilder, BroadCastCommand.stringConstants[BroadCastCommand.intConstants[0]]);
            appendWord(msgBuilder, word);
        }

        // The list is filled strictly in this order. Each add goes through its own slot (8, 9, 10,
        // 16, 17), and every receiver gets the entries in that order.
        List<String> msgs = new ArrayList<>();
        addFirst(msgs, BroadCastCommand.stringConstants[BroadCastCommand.intConstants[1]]);
        addSecond(msgs, BroadCastCommand.stringConstants[BroadCastCommand.intConstants[2]]);
        // The third entry is composed from a fresh builder: the head string stringConstants[3]
        // comes first, then the joined text after it passes through formatMessage with
        // stringConstants[4] and [5] as the other two arguments.
        addThird(msgs, builderToStringFinal(appendTail(
                appendHead(new StringBuilder(), BroadCastCommand.stringConstants[BroadCastCommand.intConstants[3]]),
                formatMessage(messageText(msgBuilder), BroadCastCommand.stringConstants[BroadCastCommand.intConstants[4]], BroadCastCommand.stringConstants[BroadCastCommand.intConstants[5]]))));
        addFourth(msgs, BroadCastCommand.stringConstants[BroadCastCommand.intConstants[6]]);
        addFifth(msgs, BroadCastCommand.stringConstants[BroadCastCommand.intConstants[7]]);

        // The loop walks the player list returned by the manager, which is fetched once per
        // command run. Each element is cast to ICloudPlayer, so the list must only hold that type.
        Iterator iterator = listIterator(getPlayers(getPlayerManager(getApi())));
        while (hasNext(iterator)) {
            ICloudPlayer target = (ICloudPlayer) next(iterator);
            // Each listed player is mapped by UUID to an APIPlayer, using the core fetched again
            // through slot 25 on every pass. The same message list object is then sent to each
            // player.
            APIPlayer apiTarget = getApiPlayer(getCloudCoreAgain(), getUniqueId(target));
            sendMessages(apiTarget, msgs);
        }

    }

    /**
     * Sized from intConstants[0], which is 0, so this table has no entries. Only the field-kind
     * branches of the resolver read it.
     */
    private static Class[] classConstants;
    /**
     * Small integers used as indices and sizes throughout the class. They are filled first because
     * every other table reads them.
     */
    private static int[] intConstants;
    /**
     * Decoded strings. Slots 0 to 8 are message parts and the spec delimiter; slots 9 to 25 are
     * copied into bootstrapSpecs.
     */
    private static String[] stringConstants;
    /**
     * One spec string per resolvable call site. The resolver selects an entry by parsing the call
     * site name as an int.
     */
    private static String[] bootstrapSpecs;

    // The tables depend on each other, so they are filled in this order.
    static {
        // Reordering these calls would index null arrays. initStringConstants reads intConstants
        // for its slots, and initBootstrapSpecs reads both.
        initIntConstants();
        initStringConstants();
        initBootstrapSpecs();
    }

    /**
     * Creates 17 slots (intConstants[9] = 17) and fills each of 0 to 16 exactly once from
     * stringConstants 9 to 25, but in a permuted order. For example, intConstants[10] = 16 and
     * intConstants[11] = 9, so bootstrapSpecs[16] receives stringConstants[9].
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[intConstants[9]];
        bootstrapSpecs[intConstants[10]] = stringConstants[intConstants[11]];
        bootstrapSpecs[intConstants[12]] = stringConstants[intConstants[13]];
        bootstrapSpecs[intConstants[3]] = stringConstants[intConstants[12]];
        bootstrapSpecs[intConstants[14]] = stringConstants[intConstants[15]];
        bootstrapSpecs[intConstants[5]] = stringConstants[intConstants[16]];
        bootstrapSpecs[intConstants[7]] = stringConstants[intConstants[17]];
        bootstrapSpecs[intConstants[17]] = stringConstants[intConstants[14]];
        bootstrapSpecs[intConstants[13]] = stringConstants[intConstants[10]];
        bootstrapSpecs[intConstants[16]] = stringConstants[intConstants[9]];
        bootstrapSpecs[intConstants[2]] = stringConstants[intConstants[18]];
        bootstrapSpecs[intConstants[11]] = stringConstants[intConstants[19]];
        bootstrapSpecs[intConstants[4]] = stringConstants[intConstants[20]];
        bootstrapSpecs[intConstants[1]] = stringConstants[intConstants[21]];
        bootstrapSpecs[intConstants[0]] = stringConstants[intConstants[22]];
        bootstrapSpecs[intConstants[15]] = stringConstants[intConstants[23]];
        bootstrapSpecs[intConstants[8]] = stringConstants[intConstants[24]];
        bootstrapSpecs[intConstants[6]] = stringConstants[intConstants[25]];
        // This is set last and does not depend on the spec tables.
        classConstants = new Class[intConstants[0]];
    }

    /**
     * Every invoking helper below uses the same pattern. It reads its slot, links it on a miss,
     * and stores either the CallSite or the LinkageError. Linkage.get then returns the site or
     * re-throws the stored error, so a failed link is never retried.
     */
    private static void invokeHelp(CommandHelp commandHelp) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, the site name and the exact
                // MethodType the invocation below uses. Linkage.site rejects any site whose target
                // type differs from that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the argument and result types at this call to match helpType exactly.
        // Changing a parameter type or a cast here without changing the MethodType makes the call
        // throw WrongMethodTypeException.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable throwable) {
            // Any throwable from the target, checked ones included, is rethrown unchanged; it is
            // not wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finds a static method in this class with the (Lookup, String, MethodType) to CallSite shape
     * and caches its handle in slot 1. All other slots share this one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(BroadCastCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures become the matching LinkageError, so Linkage.get
                // re-throws them the same way as other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter order must match the three arguments Linkage.site passes: lookup, name and
     * type. This is also the shape of the resolver method below.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        });
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or type index, and a kind marker.
    private static CallSite lIIIIIIIIlIlIl(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as an index into bootstrapSpecs. The spec is then split on
            // stringConstants[8], which gives owner (part 0), member name (part 1), descriptor or
            // class index (part 2) and marker (part 3).
            String[] parts = bootstrapSpecs[Integer.parseInt(siteIndex)].split(stringConstants[intConstants[8]]);
            // The owner is loaded by name through Class.forName, so a class that is missing
            // surfaces as an exception caught below.
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the marker selects the kind of member handle.
            int kind = parts[intConstants[3]].length();
            // With intConstants[2] = 2, a marker of length 0 or 1 links a static method, length 2
            // links a virtual method, length 3 a getter, 4 a static getter, 5 a setter, and any
            // longer marker a static setter.
            if (kind <= intConstants[2]) {
                // Method kinds read part 2 as a JVM descriptor, resolved with this class's loader.
                // Field kinds instead read part 2 as an index into classConstants.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]],
                        BroadCastCommand.class.getClassLoader());
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, so each slot runs the same member on
            // every later call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and null is returned. Linkage.site then throws
            // ClassCastException on the null, which it wraps in BootstrapMethodError, so the
            // stored error comes from that wrapping.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Exact type for slot 0: one CommandHelp argument and no result.
     */
    private static MethodType helpType() {
        return MethodType.methodType(void.class, new Class<?>[]{
                CommandHelp.class
        });
    }

    /**
     * Slot 20. The returned manager is used once per command run to list players.
     */
    private static ICloudPlayerManager getPlayerManager(ICloudAPI api) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", managerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ICloudPlayerManager) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType managerType() {
        return MethodType.methodType(ICloudPlayerManager.class, new Class<?>[]{
                ICloudAPI.class
        });
    }

    /**
     * Slot 21. The site takes no arguments and returns the ICloudAPI instance the player manager
     * is read from.
     */
    private static ICloudAPI getApi() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType apiType() {
        return MethodType.methodType(ICloudAPI.class, new Class<?>[]{});
    }

    /**
     * Slot 22. It drives the player loop, which ends as soon as this returns false.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{
                Iterator.class
        });
    }

    /**
     * Slot 23. The result is typed Object to fit nextType exactly, and the caller casts it to
     * ICloudPlayer.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class<?>[]{
                Iterator.class
        });
    }

    /**
     * Slot 24. It maps a cloud player's UUID to an APIPlayer using the given core.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerByUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType apiPlayerByUuidType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{
                CloudBasedCore.class,
                UUID.class
        });
    }

    /**
     * Holds 27 values. Slots 1 to 3 come from the lengths of one, two and three spaces, so they
     * are 1, 2 and 3. From slot 9 to 17 the values are out of order, and that order is what
     * scatters the specs in initBootstrapSpecs.
     */
    private static void initIntConstants() {
        intConstants = new int[27];
        intConstants[0] = 0;
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 17;
        intConstants[10] = 16;
        intConstants[11] = 9;
        intConstants[12] = 11;
        intConstants[13] = 10;
        intConstants[14] = 15;
        intConstants[15] = 12;
        intConstants[16] = 13;
        intConstants[17] = 14;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
        intConstants[26] = 26;
    }

    /**
     * Fills all 26 slots (intConstants[26] = 26), each through one of three decoders. The two
     * cipher decoders return null on any failure, so a slot can end up null instead of stopping
     * class loading.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[26]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decodeXor("", "");
        stringConstants[intConstants[3]] = decryptDes("",
                "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decryptDigestCipher("", "");
        stringConstants[intConstants[7]] = decryptDigestCipher("", "");
        stringConstants[intConstants[8]] = decryptDigestCipher("", "");
        stringConstants[intConstants[11]] = decodeXor("", "");
        stringConstants[intConstants[13]] = decodeXor("", "");
        stringConstants[intConstants[12]] = decryptDigestCipher("", "");
        stringConstants[intConstants[15]] = decryptDes("",
                "");
        stringConstants[intConstants[16]] = decodeXor("", "");
        stringConstants[intConstants[17]] = decryptDigestCipher("", "");
        stringConstants[intConstants[14]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decodeXor("", "");
        stringConstants[intConstants[9]] = decryptDes("",
                "");
        stringConstants[intConstants[18]] = decryptDes("",
                "");
        stringConstants[intConstants[19]] = decodeXor("", "");
        stringConstants[intConstants[20]] = decryptDes("",
                "");
        stringConstants[intConstants[21]] = decryptDigestCipher("", "");
        stringConstants[intConstants[22]] = decryptDigestCipher("", "");
        stringConstants[intConstants[23]] = decryptDes("",
                "");
        stringConstants[intConstants[24]] = decodeXor("", "");
        stringConstants[intConstants[25]] = decryptDes("",
                "");
    }

    /**
     * Slot 3. It returns the core that the sender lookup at the start of the command uses.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 26. It reads the UUID used to look up each target player.
     */
    private static UUID getUniqueId(ICloudPlayer player) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType uuidType() {
        return MethodType.methodType(UUID.class, new Class<?>[]{ICloudPlayer.class});
    }

    /**
     * Slot 18. It turns the manager's player list into the Iterator the loop consumes.
     */
    private static Iterator listIterator(List list) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType listIteratorType() {
        return MethodType.methodType(Iterator.class, new Class<?>[]{List.class});
    }

    /**
     * Slot 10. It adds the composed broadcast line as the third message.
     */
    private static boolean addThird(List destination, Object content) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(destination, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17. It adds the last fixed message, stringConstants[7].
     */
    private static boolean addFifth(List destination, Object content) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(destination, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5. It is used only for the blank check while words are joined, and runs once per
     * argument.
     */
    private static String builderToString(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringFromBuilderType() {
        return MethodType.methodType(String.class, new Class<?>[]{
                StringBuilder.class
        });
    }

    /**
     * Slot 27. It hands the full message list to one APIPlayer; it is called once per listed
     * player.
     */
    private static void sendMessages(APIPlayer target, List messages) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, messages);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType sendType() {
        return MethodType.methodType(void.class, new Class<?>[]{
                APIPlayer.class,
                List.class
        });
    }

    /**
     * Slot 2. The sender is typed Object to match apiPlayerType exactly, even though the caller
     * passes a CommandSender.
     */
    private static APIPlayer toApiPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType apiPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{
                CloudBasedCore.class,
                Object.class
        });
    }

    /**
     * Slot 25. It has the same type as getCloudCore but a separate slot, so each is linked and
     * cached on its own.
     */
    private static CloudBasedCore getCloudCoreAgain() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 3 and 25: no arguments, CloudBasedCore result.
     */
    private static MethodType cloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[]{});
    }

    /**
     * Slot 19. The raw List return matches playersType exactly.
     */
    private static List getPlayers(ICloudPlayerManager manager) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType playersType() {
        return MethodType.methodType(List.class, new Class<?>[]{
                ICloudPlayerManager.class
        });
    }

    /**
     * Slot 8. It adds the first fixed message, stringConstants[1].
     */
    private static boolean addFirst(List messages, Object message) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(messages, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Hashes the password, uses the whole digest as the key, Base64-decodes the text and decrypts
     * it in mode intConstants[2] = 2, which is Cipher.DECRYPT_MODE. It returns the plaintext as
     * UTF-8, or prints the error and returns null.
     */
    private static String decryptDigestCipher(String encryptedText, String password) {
        try {
            byte[] digestKey = MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(digestKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(BroadCastCommand.intConstants[2], keySpec);
            byte[] encrypted = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 4. Its result decides whether a separator goes in before the next word.
     */
    private static boolean isBlank(String value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanStringType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{
                String.class
        });
    }

    /**
     * Slot 12. It appends the formatted text after the head and returns the builder, so the calls
     * can chain.
     */
    private static StringBuilder appendTail(StringBuilder sb, String segment) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, segment);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by every append helper (slots 6, 7, 12 and 13): builder and string in, builder out.
     */
    private static MethodType builderAppendType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{
                StringBuilder.class,
                String.class
        });
    }

    /**
     * The input is Base64-decoded to UTF-8 text first. Each char is then XORed with the key char
     * at index keyIndex mod key length, so the key repeats; with a 3-char key, the fourth char
     * uses key char 0 again. The result has as many chars as the decoded text.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = BroadCastCommand.intConstants[0];
        for (char encodedChar : encoded.toCharArray()) {
            result.append((char) (encodedChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * The key bytes are the key text's digest cut to 8 bytes (intConstants[8]), the length a DES
     * key needs. The text is Base64-decoded and decrypted in mode 2, and any failure prints and
     * returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), BroadCastCommand.intConstants[8]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes,
                    "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(BroadCastCommand.intConstants[2], keySpec);

            byte[] decoded = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 9. It adds the second fixed message, stringConstants[2].
     */
    private static boolean addSecond(List messages, Object message) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(messages, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Exact type for the five add helpers: List and Object in, boolean out. Each helper still has
     * its own slot.
     */
    private static MethodType listAddType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{
                List.class,
                Object.class
        });
    }

    /**
     * Slot 13. It writes the head string into the fresh builder before the formatted text is
     * added.
     */
    private static StringBuilder appendHead(StringBuilder sb, String segment) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, segment);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16. It adds the fourth fixed message, stringConstants[6].
     */
    private static boolean addFourth(List messages, Object message) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(messages, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6. It inserts stringConstants[0] between words, never before the first.
     */
    private static StringBuilder appendSeparator(StringBuilder sb, String segment) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, segment);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14. It takes the joined text plus two more strings and returns the String that becomes
     * the body of the third message.
     */
    private static String formatMessage(String text, String target, String replacement) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringTripleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringTripleType() {
        return MethodType.methodType(String.class, new Class<?>[]{
                String.class,
                String.class,
                String.class
        });
    }

    /**
     * Slot 7. It appends each argument word as is, in argument order.
     */
    private static StringBuilder appendWord(StringBuilder sb, String segment) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, segment);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 11. It turns the finished head-plus-body builder into the third message.
     */
    private static String builderToStringFinal(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15. It turns the joined argument text into the String given to formatMessage.
     */
    private static String messageText(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * There are 28 slots, and the helpers use indices 0 to 27. Each slot is written at most
         * once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of value and error is meant to be set. get checks error first, so a non-null
         * error always wins.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot. Re-reading the slot afterwards means
         * concurrent first callers all end up with whichever Linkage was stored first.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * args must be (Lookup, name, MethodType): args[2] is compared with the target's type.
         * Errors pass through as is, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // A site of the wrong type fails here at link time, not later inside invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first. It calls the
         * bootstrap with args, then passes the result through an identity handle for the class in
         * args[2], which checks it against that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned directly. Otherwise the exception
         * maps to IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
         * IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The error's cause is the original cause when there is one, otherwise the exception
            // itself, so the stack of the failed lookup is kept.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets checked throwables escape without a throws clause. The
         * RuntimeException return type exists only so callers can write throw pass(t), and the
         * method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
