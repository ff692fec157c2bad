/*
 * Handles a BungeeCord lobby command under the aliases lobby, l and hub. It resolves the sender to
 * an APIPlayer, stops early when a punishment check says so, and otherwise calls requestConnect
 * when no id is given, or looks up an ICloudService whose name is a stored text followed by the
 * parsed id. Apart from creating StringBuilders and reading the strings array, every step the two
 * command methods take runs through a helper that owns one cell of Linkage.cells. On first use the
 * helper links a call site through bootstrap, which reads an encoded descriptor to find the target
 * method or field, and after that it only calls invokeExact. The static initializer must fill
 * ints, then strings, then descriptors, because each step indexes the arrays filled before it.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * ACF registers this command under each alias separated by the bar, so lobby, l and hub all reach
 * the same handlers.
 */
@CommandAlias("lobby|l|hub")
public class LobbyCommand extends BaseCommand {
    /**
     * Encoded call-site descriptors, indexed by the number that bootstrap parses from its
     * identifier argument; each entry is split into class, member name, type and a kind marker.
     */
    private static String[] descriptors;
    /**
     * Small integer constants used throughout as array indices, as the cipher mode and as the DES
     * key length, so initInts must run before anything else reads them.
     */
    private static int[]    ints;
    /**
     * Decoded text shared by the command messages, the service-name prefix, the descriptor
     * separator and the descriptor sources copied by initDescriptors.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter descriptors, looked up by the number in a descriptor's
     * third part.
     */
    private static Class[]  classes;

    static {
        // The order of these three calls matters: initStrings sizes and indexes its array from
        // ints, and initDescriptors copies from strings, so swapping them would fail with a
        // NullPointerException inside the static initializer.
        initInts();
        initStrings();
        initDescriptors();
    }

    // Resolves a call site from its encoded descriptor (owner, name, type); the length of the
    // fourth part selects virtual/static method or getter/setter access
    private static CallSite bootstrap(MethodHandles.Lookup lookup,
                                      String             identifier,
                                      MethodType         methodType)
        throws NoSuchMethodException, IllegalAccessException {
        try {
            // The identifier is parsed as a decimal index into descriptors, and the entry is split
            // on strings[ints[3]]. String.split reads that separator as a regular expression, so
            // any regex metacharacter in it changes how the entry is cut.
            String[] callSite = descriptors[Integer.parseInt(identifier)].split(strings[ints[3]]);
            // Class.forName without a loader argument uses the loader that defined LobbyCommand,
            // so the owner class must be visible from this plugin.
            Class<?> callSiteClass =
                Class.forName(callSite[ints[0]]);
            String callSiteName = callSite[ints[1]];
            MethodHandle methodHandle = null;
            // Worked cases: since ints[2] is 2 and ints[3] is 3, a fourth part of two characters
            // gives a virtual lookup, one or zero characters give a static lookup, and three
            // characters give an instance getter.
            int length = callSite[ints[3]].length();
            if (length <= ints[2]) {
                // The descriptor text is parsed with this class's loader, so types from the cloud
                // and punishment libraries named in it resolve as they do for the rest of the
                // plugin.
                MethodType methodDesc = MethodType
                    .fromMethodDescriptorString(callSite[ints[2]], LobbyCommand.class.getClassLoader());
                // A handle from findVirtual takes the receiver as its first parameter, so the
                // requested MethodType must list the owner type first. siteType4, for example,
                // shows one APIPlayer parameter, which would fit an instance method on APIPlayer
                // taking no arguments.
                if (length == ints[2]) methodHandle = lookup.findVirtual(callSiteClass, callSiteName, methodDesc);
                else methodHandle = lookup.findStatic(callSiteClass, callSiteName, methodDesc);
            } else {
                // The third part is an index into classes rather than a descriptor string; classes
                // holds a single entry, so only index 0 resolves and any other number throws,
                // which the catch below turns into a null return.
                Class typeLookup = classes[Integer.parseInt(callSite[ints[2]])];
                if (length == ints[3])
                    methodHandle = lookup.findGetter(callSiteClass, callSiteName, typeLookup);
                else if (length == ints[4])
                    methodHandle = lookup.findStaticGetter(callSiteClass, callSiteName, typeLookup);
                else if (length == ints[5])
                    methodHandle = lookup.findSetter(callSiteClass, callSiteName, typeLookup);
                else methodHandle = lookup.findStaticSetter(callSiteClass, callSiteName, typeLookup);
            }
            // A ConstantCallSite keeps its target fixed, so once Linkage.site has checked the
            // handle's type, the cell's cached site never changes.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any lookup or parsing failure is printed and turned into a null result; Linkage.site
            // then rejects the null as not being a CallSite and wraps the resulting
            // ClassCastException in a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Default makes this the handler when no subcommand matches, and Optional lets ACF pass null
     * for a missing id. The flow is: build the player, check the punishment, then either call
     * requestConnect directly or resolve a numbered service and call connect on it.
     */
    @Description("Gelange in die Lobby")
    @Default
    @Syntax("<Lobby-Id>")
    public static void onLobby(final CommandSender commandSender, @Optional final String LOBBY_ID) {
        // getApiPlayer's call site has the parameter types CloudBasedCore and Object, so the
        // sender is passed as a plain Object to match invokeExact exactly.
        final APIPlayer PLAYER = getApiPlayer(getCloudBasedCore(), commandSender);
        // A true result from isPunished ends the command after handlePunished, so no lookup or
        // connection is attempted for that player.
        if (isPunished(getPunishmentPlayer(PLAYER), getPunishmentType())) {
            handlePunished(getPunishmentModule(), PLAYER);
            return;
        }

        // With no id given, requestConnect receives the player's ICloudPlayer and its
        // ICommunicationPromise is dropped; the command does not wait on it.
        if (LOBBY_ID == null) {
            requestConnect(getCloudPlayer(PLAYER));
            return;
        }

        try {
            // Linkage.pass rethrows a target's exception unchanged, so a NumberFormatException
            // raised inside parseId reaches the catch below as itself, not wrapped.
            final int id = parseId(LOBBY_ID);
            // The service name is strings[ints[0]] followed by the decimal id. For input "3" the
            // builder gets that text, then 3, and buildText turns it into the name passed to
            // getService together with the manager from getCloudAPI.
            final ICloudService lobby = getService(getServiceManager(getCloudAPI()), buildText(appendInt(appendText(new StringBuilder(), strings[ints[0]]), id)));
            // A null service means no service matched the built name; the player gets a message
            // instead of a connection attempt.
            if (lobby == null) {
                // The builder receives getPlayerName's result first and strings[ints[1]] second,
                // whatever the helper names suggest, and buildMessage produces the final text for
                // sendMessage.
                sendMessage(PLAYER, buildMessage(appendPrefix(appendSuffix(new StringBuilder(), getPlayerName(PLAYER)), strings[ints[1]])));
                return;
            }

            // getPlayerCloud has the same call-site type as getCloudPlayer but its own cell, so
            // the two link separately.
            connect(getPlayerCloud(PLAYER), lobby);
        } catch (NumberFormatException ignored) {
            // Only NumberFormatException is caught here; any other failure from getService,
            // connect or the message helpers propagates to ACF. The reply puts getPlayerNameAlt's
            // result before strings[ints[2]].
            sendError(PLAYER, buildName(appendSegment(appendPart(new StringBuilder(), getPlayerNameAlt(PLAYER)), strings[ints[2]])));
        }
    }

    /**
     * ACF routes the help subcommand here with a CommandHelp built for this command, and the
     * optional page argument is read by ACF.
     */
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(final CommandHelp help) {
        // showHelp owns cell 29 and has a void call-site type, so its result is not read.
        showHelp(help);
    }

    /**
     * Fills strings with one of three decoders per slot, in an order that does not follow the
     * indices, so a missing assignment leaves that slot null. The array length comes from
     * ints[24], so initInts must already have run.
     */
    private static void initStrings() {
        strings = new String[ints[24]];
        strings[ints[0]]  = decodeXor("", "");
        strings[ints[1]]  = decrypt("", "");
        strings[ints[2]]  = decryptDes("", "");
        strings[ints[3]]  = decodeXor("", "");
        strings[ints[4]]  = decrypt("", "");
        strings[ints[5]]  = decrypt("", "");
        strings[ints[9]]  = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decrypt("", "");
        strings[ints[15]] = decrypt("", "");
        strings[ints[17]] = decrypt("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[16]] = decrypt("", "");
        strings[ints[8]]  = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[19]] = decodeXor("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[7]]  = decodeXor("", "");
        strings[ints[6]]  = decrypt("", "");
        strings[ints[21]] = decodeXor("", "");
        strings[ints[22]] = decrypt("", "");
        strings[ints[23]] = decryptDes("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes, keeps the first ints[12] bytes as a DES key, decrypts the
     * Base64 input and reads the result as UTF-8. Arrays.copyOf pads with zeros if the digest is
     * shorter than that length.
     */
    private static String decryptDes(final String encodedMessage, final String encryptionKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // ints[2] is the length of a two-space string, 2, which Cipher.init reads as
            // DECRYPT_MODE.
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            // Every failure, from a bad Base64 input to a wrong key, is printed and becomes null,
            // so a strings slot can hold null, and a later split in bootstrap then fails into that
            // method's catch.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 25 constants. ints[1] to ints[3] are 1, 2 and 3 from string lengths, and the rest
     * come from constant XOR expressions evaluated when the class initializes.
     */
    private static void initInts() {
        ints  = new int[25];
        ints[0]  = (0x31 ^ 0x74) & ~(0x5d ^ 0x18);
        ints[1]  =  " ".length();
        ints[2]  = "  ".length();
        ints[3]  = "   ".length();
        ints[4]  = 0x8e ^ 0xc0 ^ (0xf5 ^ 0xbf);
        ints[5]  = 0x1b ^ 0x1e;
        ints[6]  = 0x75 ^ 0x61;
        ints[7]  = 0xdd ^ 0xc1 ^ (0x9a ^ 0x95);
        ints[8]  = 0xab ^ 0xa4;
        ints[9]  = 0xd ^ 0x5c ^ (0xda ^ 0x8d);
        ints[10] = 0x24 ^ 0x34;
        ints[11] = 0xb ^ 0x59 ^ (0x5d ^ 8);
        ints[12] = 0x67 ^ 6 ^ (0xe ^ 0x67);
        ints[13] = 0xb8 ^ 0xb1;
        ints[14] = 0x97 ^ 0x9a;
        ints[15] = 0x61 ^ 0x6b;
        ints[16] = 0x67 ^ 0x69;
        ints[17] = 5 ^ 0xe;
        ints[18] = 0xe0 ^ 0xb3 ^ (0xe ^ 0x51);
        ints[19] =  141+ 14- 69+ 89 ^  182+168-252+ 92;
        ints[20] = 0x33 ^ 0x1e ^ (0x6e ^ 0x51);
        ints[21] = 0x7c ^ 0x69;
        ints[22] = 0x67 ^ 0x34 ^ (0x49 ^ 0xc);
        ints[23] = 0x57 ^ 0x40;
        ints[24] = 0xef ^ 0xc5 ^ (0x2c ^ 0x1e);
    }

    /**
     * Works like decryptDes but passes the full digest as the key, so the key length equals the
     * digest length; algorithm and cipher names come from the literals given here, and on any
     * failure it also prints and returns null.
     */
    private static String decrypt(final String encodedMessage, final String encryptionKey) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Copies decoded strings into descriptor slots in a mapping that is not the identity, sized by
     * ints[6], and then registers PunishmentType as the only field type bootstrap can look up.
     */
    private static void initDescriptors() {
        descriptors = new String[ints[6]];
        descriptors[ints[5]] = strings[ints[4]];
        descriptors[ints[7]] = strings[ints[5]];
        descriptors[ints[8]] = strings[ints[9]];
        descriptors[ints[10]] = strings[ints[11]];
        descriptors[ints[9]] = strings[ints[12]];
        descriptors[ints[0]] = strings[ints[13]];
        descriptors[ints[14]] = strings[ints[15]];
        descriptors[ints[16]] = strings[ints[17]];
        descriptors[ints[1]] = strings[ints[18]];
        descriptors[ints[19]] = strings[ints[14]];
        descriptors[ints[15]] = strings[ints[16]];
        descriptors[ints[4]] = strings[ints[8]];
        descriptors[ints[17]] = strings[ints[10]];
        descriptors[ints[12]] = strings[ints[19]];
        descriptors[ints[18]] = strings[ints[20]];
        descriptors[ints[11]] = strings[ints[7]];
        descriptors[ints[13]] = strings[ints[6]];
        descriptors[ints[3]] = strings[ints[21]];
        descriptors[ints[2]] = strings[ints[22]];
        descriptors[ints[20]] = strings[ints[23]];
        // classes has ints[1], that is one, entry, so a getter or setter descriptor can only refer
        // to index 0.
        classes = new Class[ints[1]];
        classes[ints[0]] = PunishmentType.class;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * position count modulo the key length. Unlike the two cipher decoders it has no catch, so any
     * error escapes the static initializer and the class fails to load.
     */
    private static String decodeXor(final String encodedMessage, final String encryptionKey) {
        String message = new String(Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keyArray = encryptionKey.toCharArray();
        // The key position starts at ints[0] instead of a literal, so the first character used
        // depends on that constant.
        int count = ints[0];
        for (final char character : message.toCharArray()) {
            stringBuilder.append((char) (character ^ keyArray[count % keyArray.length]));
            ++count;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Every helper follows this pattern: read its own cell; if the cell is empty, link a call site
     * once and store it; then invoke the site's target with invokeExact. This one uses cell 0 and
     * siteType1, turning a core and a sender into an APIPlayer.
     */
    private static APIPlayer getApiPlayer(final CloudBasedCore basedCore, final Object sender) {
        // A non-null cell holds either a linked site or a stored LinkageError, so later calls skip
        // linking entirely.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes this lookup, an identifier and siteType1 to bootstrap. keep
                // stores the result only if the cell is still empty, so when threads race, each of
                // them uses the first stored result.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                // A LinkageError, including one from bootstrapHandle or a BootstrapMethodError
                // from Linkage.site, is stored in the cell, so linking is never retried and every
                // later call rethrows the same error.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the site type
            // exactly; the cast to APIPlayer and the Object argument are what make this call match
            // siteType1.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(basedCore, sender);
        } catch (Throwable linkageFailure) {
            // pass rethrows any throwable, checked or not, without wrapping; the throw at the call
            // only ends the method for flow analysis, since pass never returns.
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 2, no arguments; siteType2 declares a CloudBasedCore result, which onLobby passes
     * straight into getApiPlayer.
     */
    private static CloudBasedCore getCloudBasedCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 3; the invokeExact result is cast to primitive boolean to match siteType3's boolean
     * return type, since a Boolean cast would not match.
     */
    private static boolean isPunished(final PunishmentPlayer punishmentPlayer, final PunishmentType punishmentType) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(punishmentPlayer, punishmentType);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 4; turns the APIPlayer into the PunishmentPlayer that isPunished receives.
     */
    private static PunishmentPlayer getPunishmentPlayer(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PunishmentPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 5, no arguments; supplies the PunishmentType compared in onLobby's punishment check.
     */
    private static PunishmentType getPunishmentType() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PunishmentType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 6; the call site returns void, so invokeExact is used as a statement with no cast,
     * which is what matches a void type.
     */
    private static void handlePunished(final PunishmentModule punishmentModule, final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(punishmentModule, apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 7, no arguments; supplies the PunishmentModule that handlePunished receives.
     */
    private static PunishmentModule getPunishmentModule() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PunishmentModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 8; the returned promise is passed back but onLobby ignores it.
     */
    private static ICommunicationPromise requestConnect(final ICloudPlayer cloudPlayer) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(cloudPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 9; shares siteType9 with getPlayerCloud, yet each keeps its own cell and linking.
     */
    private static ICloudPlayer getCloudPlayer(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ICloudPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 10; casts to primitive int to match siteType10, and a NumberFormatException from the
     * target passes through pass unchanged to onLobby's catch.
     */
    private static int parseId(final String s) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 11; a null result is a normal outcome here, and onLobby reports it to the player.
     */
    private static ICloudService getService(final ICloudServiceManager serverServiceManager, final String name) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(serverServiceManager, name);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 12; converts the ICloudAPI into the service manager that getService searches.
     */
    private static ICloudServiceManager getServiceManager(final ICloudAPI cloudApi) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) linked.get()).getTarget().invokeExact(cloudApi);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 13, no arguments; the first link in onLobby's chain toward the service lookup.
     */
    private static ICloudAPI getCloudAPI() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 14; siteType14 takes a StringBuilder and returns a String, and buildMessage and
     * buildName reuse that type in their own cells.
     */
    private static String buildText(final StringBuilder text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 15; the int is passed as a primitive to match siteType15, so no boxing takes place.
     */
    private static StringBuilder appendInt(final StringBuilder text, final int value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 17; shares siteType17 with sendError but links separately. Cells 16 and 17 are owned by
     * appendText and sendMessage, so the cell numbers do not follow the order of the methods.
     */
    private static void sendMessage(final APIPlayer apiPlayer, final String message) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }
    
    /**
     * Cell 16; one of five helpers with the shape StringBuilder plus String returning
     * StringBuilder, each linked in its own cell.
     */
    private static StringBuilder appendText(final StringBuilder text, final String value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 18; finishes the builder used in onLobby's missing-service message.
     */
    private static String buildMessage(final StringBuilder message) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 19; in onLobby it receives strings[ints[1]] after appendSuffix has already run.
     */
    private static StringBuilder appendPrefix(final StringBuilder message, final String prefix) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(message, prefix);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 20; runs first on the fresh builder in onLobby, with the player name as its argument.
     */
    private static StringBuilder appendSuffix(final StringBuilder message, final String name) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(message, name);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 21; siteType18 maps an APIPlayer to a String, and getPlayerNameAlt reuses that type in
     * cell 28.
     */
    private static String getPlayerName(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 22; called after the null check, so service is never null when onLobby reaches this
     * call.
     */
    private static ICommunicationPromise connect(final ICloudPlayer cloudPlayer, final ICloudService service) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(cloudPlayer, service);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 23; used for the connect path, while getCloudPlayer serves the no-id path.
     */
    private static ICloudPlayer getPlayerCloud(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (ICloudPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 24; used only for the reply to an id that fails to parse.
     */
    private static void sendError(final APIPlayer apiPlayer, final String message) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 25; finishes the builder for sendError.
     */
    private static String buildName(final StringBuilder text) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 26; in onLobby it appends strings[ints[2]] after appendPart has added the name.
     */
    private static StringBuilder appendSegment(final StringBuilder text, final String value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 27; runs first on the error builder, with getPlayerNameAlt's result.
     */
    private static StringBuilder appendPart(final StringBuilder text, final String value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 28; same call-site type as getPlayerName but linked independently.
     */
    private static String getPlayerNameAlt(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 29, the last of the 30 cells; every index from 0 to 29 has exactly one owner, so a new
     * helper would need a larger cells array.
     */
    private static void showHelp(final CommandHelp help) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(help);
        } catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 1 caches the MethodHandle for this class's static bootstrap method, typed by siteType0,
     * so the reflective lookup runs once and every helper shares the result.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LobbyCommand.class, "", siteType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // A ReflectiveOperationException is not a LinkageError, so failure converts it
                // before it is stored; afterwards every helper that calls this method gets the
                // same error.
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error, so a helper calling this from inside its try catches the
        // LinkageError and stores it in its own cell as well.
        return (MethodHandle) linked.get();
    }

    /**
     * Has the same shape as bootstrap, Lookup, String and MethodType returning CallSite, which
     * findStatic needs to match exactly.
     */
    private static MethodType siteType0() {
        Class<?>[] parameterArray = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    /**
     * Object as the second parameter is why getApiPlayer declares its sender as Object and not as
     * CommandSender.
     */
    private static MethodType siteType1() {
        Class<?>[] parameterArray = new Class<?>[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameterArray);
    }

    private static MethodType siteType2() {
        Class<?>[] parameterArray = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, parameterArray);
    }

    private static MethodType siteType3() {
        Class<?>[] parameterArray = new Class<?>[]{PunishmentPlayer.class, PunishmentType.class};
        return MethodType.methodType(boolean.class, parameterArray);
    }

    private static MethodType siteType4() {
        Class<?>[] parameterArray = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(PunishmentPlayer.class, parameterArray);
    }

    private static MethodType siteType5() {
        Class<?>[] parameterArray = new Class<?>[]{};
        return MethodType.methodType(PunishmentType.class, parameterArray);
    }

    /**
     * Void.TYPE marks a void target; helpers with this type or with siteType17 or siteType20 call
     * invokeExact without a cast.
     */
    private static MethodType siteType6() {
        Class<?>[] parameterArray = new Class<?>[]{PunishmentModule.class, APIPlayer.class};
        return MethodType.methodType(Void.TYPE, parameterArray);
    }

    private static MethodType siteType7() {
        Class<?>[] parameterArray = new Class<?>[]{};
        return MethodType.methodType(PunishmentModule.class, parameterArray);
    }

    private static MethodType siteType8() {
        Class<?>[] parameterArray = new Class<?>[]{ICloudPlayer.class};
        return MethodType.methodType(ICommunicationPromise.class, parameterArray);
    }

    private static MethodType siteType9() {
        Class<?>[] parameterArray = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(ICloudPlayer.class, parameterArray);
    }

    private static MethodType siteType10() {
        Class<?>[] parameterArray = new Class<?>[]{String.class};
        return MethodType.methodType(Integer.TYPE, parameterArray);
    }

    private static MethodType siteType11() {
        Class<?>[] parameterArray = new Class<?>[]{ICloudServiceManager.class, String.class};
        return MethodType.methodType(ICloudService.class, parameterArray);
    }

    private static MethodType siteType12() {
        Class<?>[] parameterArray = new Class<?>[]{ICloudAPI.class};
        return MethodType.methodType(ICloudServiceManager.class, parameterArray);
    }

    private static MethodType siteType13() {
        Class<?>[] parameterArray = new Class<?>[]{};
        return MethodType.methodType(ICloudAPI.class, parameterArray);
    }

    private static MethodType siteType14() {
        Class<?>[] parameterArray = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    private static MethodType siteType15() {
        Class<?>[] parameterArray = new Class<?>[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameterArray);
    }

    /**
     * Shared by appendText, appendPrefix, appendSuffix, appendSegment and appendPart; each still
     * links its own site from its own descriptor.
     */
    private static MethodType siteType16() {
        Class<?>[] parameterArray = new Class<?>[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameterArray);
    }

    private static MethodType siteType17() {
        Class<?>[] parameterArray = new Class<?>[]{APIPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameterArray);
    }

    private static MethodType siteType18() {
        Class<?>[] parameterArray = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    private static MethodType siteType19() {
        Class<?>[] parameterArray = new Class<?>[]{ICloudPlayer.class, ICloudService.class};
        return MethodType.methodType(ICommunicationPromise.class, parameterArray);
    }

    private static MethodType siteType20() {
        Class<?>[] parameterArray = new Class<?>[]{CommandHelp.class};
        return MethodType.methodType(Void.TYPE, parameterArray);
    }

    // Holds each resolved call site, or the error from resolving it, once per cell
    private static final class Linkage {
        /**
         * Thirty slots, one per helper plus the bootstrap handle; the atomic array lets threads
         * publish links without locks.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        /**
         * A CallSite for helper cells, or a MethodHandle for cell 1; null whenever error is set.
         */
        final Object value;

        /**
         * When set, it replaces the value and is thrown from every get.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only into an empty cell, and the read that follows
         * returns whichever entry won, so a losing thread drops its own result.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * An entry holds either an error or a value; an error always takes precedence.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes the bootstrap handle with (lookup, identifier, type) and checks that a CallSite
         * came back whose target type equals args[2], the requested MethodType, before any helper
         * calls invokeExact on it.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                // A null from bootstrap also fails this check, so a failed lookup surfaces here as
                // a ClassCastException.
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // Catching a type mismatch here gives a stored BootstrapMethodError at link time,
                // instead of a WrongMethodTypeException thrown at each call.
                if (!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: a cause that is already a
         * LinkageError is returned as is, otherwise IllegalAccessException, NoSuchMethodException
         * and NoSuchFieldException map to their Error forms, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError)exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            // The checks run in sequence with later ones overwriting, but the three exception
            // types are unrelated, so at most one of them matches.
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the original cause if there is one, else the exception
            // itself, so the reflective detail is kept.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * T is inferred as an unchecked type at each call, so this throws checked exceptions too;
         * the unchecked cast has no effect at run time.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
