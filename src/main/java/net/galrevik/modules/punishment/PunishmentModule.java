/*
 * Loads a module whose load() asks the core for its Environment and, by that value, either fills a
 * template map from a server-setting Document and registers BukkitEventHandler with twelve command
 * objects, or registers ProxiedEventHandler with four others; the remaining public methods look up
 * server settings and cloud services and move a player to a service. Nearly every call runs
 * through a private static wrapper that, on first use, has bootstrap resolve a member from the
 * stringRefs table. The wrapper keeps the resulting call site, or the LinkageError from linking
 * it, in a numbered LinkageCache slot and then invokes its target exactly. The static initializer
 * must build intConstants, then strings, then stringRefs and classRefs, since each table is sized
 * or filled from the one before. Text comes from three decoders: Base64 with a repeating XOR key,
 * and two javax.crypto decryptors.
 */
package net.galrevik.modules.punishment;

import co.aikar.commands.BaseCommand;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.modules.Module;
import net.galrevik.modules.punishment.bukkit.commands.CheckCommand;
import net.galrevik.modules.punishment.bukkit.commands.PunishmentCommand;
import net.galrevik.modules.punishment.bukkit.commands.ban.BanCommand;
import net.galrevik.modules.punishment.bukkit.commands.ban.TempBanCommand;
import net.galrevik.modules.punishment.bukkit.commands.ban.UnbanCommand;
import net.galrevik.modules.punishment.bukkit.commands.mute.MuteCommand;
import net.galrevik.modules.punishment.bukkit.commands.mute.TempMuteCommand;
import net.galrevik.modules.punishment.bukkit.commands.mute.UnMuteCommand;
import net.galrevik.modules.punishment.bukkit.commands.note.NoteCommand;
import net.galrevik.modules.punishment.bukkit.commands.note.NotesCommand;
import net.galrevik.modules.punishment.bukkit.commands.warn.WarnCommand;
import net.galrevik.modules.punishment.bukkit.commands.warn.WarnsCommand;
import net.galrevik.modules.punishment.bukkit.listener.BukkitEventHandler;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.proxied.commands.NetworkKickCommand;
import net.galrevik.modules.punishment.proxied.commands.ServerKickCommand;
import net.galrevik.modules.punishment.proxied.commands.TCPShieldCommand;
import net.galrevik.modules.punishment.proxied.commands.TeamChatCommand;
import net.galrevik.modules.punishment.proxied.listeners.ProxiedEventHandler;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

/**
 * Public methods stay short because each step is handed to a wrapper bound to a fixed slot in
 * LinkageCache.cells. Adding a call needs three things: an unused slot below 78, a stringRefs
 * entry for bootstrap to resolve, and a MethodType helper whose type equals the resolved member's
 * handle type exactly. Without that exact match, link rejects the site.
 */
public class PunishmentModule extends Module {

    /**
     * Public static reference that the shown methods never read by name; getInstance goes through
     * slot 40 instead, whose ()PunishmentModule shape fits either a static getter entry naming
     * PunishmentModule from classRefs or a static no-argument method.
     */
    public static PunishmentModule instance;

    /**
     * Integer-keyed map of PunishmentTemplate values; getTemplates and load reach a HashMap only
     * through call sites of type (PunishmentModule)HashMap, never by naming this field in code.
     */
    public HashMap<Integer, PunishmentTemplate> templates;

    /**
     * Returns whatever the slot 0 site yields for this module. The raw HashMap becomes
     * HashMap<Integer, PunishmentTemplate> with no check of its contents, so a wrong key or value
     * type surfaces only when a caller reads an entry. If slot 0 cached a LinkageError on its
     * first link, every call rethrows that same error instead of retrying.
     */
    public HashMap<Integer, PunishmentTemplate> getTemplates() {
        return templatesOf(this);
    }

    /**
     * Decoded text table, sized by intConstants[54]; its entries serve as message arguments and
     * lookup keys and, through initRefs, become the stringRefs entries that bootstrap parses.
     */
    private static String[] strings;
    /**
     * Index table computed once from constant expressions; almost every array size, slot index and
     * mode value in this class is read from it, so it has to be filled before any other static
     * work runs.
     */
    private static int[] intConstants;
    /**
     * Per-call-site member references copied from strings; bootstrap splits an entry into class
     * name, member name, descriptor or classRefs index, and a fourth part whose length selects the
     * kind of lookup.
     */
    private static String[] stringRefs;
    /**
     * Field types for getter and setter entries, indexed by the number in an entry's third part;
     * sized by intConstants[4].
     */
    private static Class[] classRefs;

    static {
        // The order is required: initStrings sizes and indexes its array from intConstants, and
        // its decoders read intConstants[0], [2] and [8]; initRefs then copies from strings and
        // sizes from intConstants. Swapping any two calls makes one of them read a null array, and
        // the resulting NullPointerException fails class initialization, leaving the class
        // unusable.
        initIntConstants();
        initStrings();
        initRefs();
    }

    /**
     * Builds the result in three hops: the core from slot 5, its AdapterHandler from slot 4, then
     * its ServerSettingAdapter from slot 3. That adapter is asked for a ServerSetting with a
     * Finder made from the strings at intConstants[6] and [7]. The method keeps no copy, so each
     * call reruns the whole chain, and a LinkageError cached in any of slots 2 to 6 is thrown
     * again on every call.
     */
    public ServerSetting getServerSettings() {
        return findServerSetting(serverSettingAdapterOf(adapterHandlerOf(cloudBasedCore())), createFinder(strings[intConstants[6]], strings[intConstants[7]]));
    }

    /**
     * Fills strings by running each encoded pair through one of three decoders. decryptDesPadded
     * and decryptCipher print a stack trace and return null on failure, so a bad pair leaves a
     * null slot without stopping class initialization. decodeXor instead throws on malformed
     * Base64, and that does stop initialization.
     */
    private static void initStrings()
    {
        // Every index expression below must be smaller than intConstants[54]. Otherwise
        // ArrayIndexOutOfBoundsException aborts class initialization, and every later use of the
        // class fails.
        strings = new String[intConstants[54]];
        strings[intConstants[0]] = decodeXor("", "");
        strings[intConstants[1]] = decryptDesPadded("", "");
        strings[intConstants[2]] = decodeXor("", "");
        strings[intConstants[3]] = decryptCipher("", "");
        strings[intConstants[4]] = decryptDesPadded("", "");
        strings[intConstants[5]] = decryptDesPadded("", "");
        strings[intConstants[6]] = decodeXor("", "");
        strings[intConstants[7]] = decryptDesPadded("", "");
        strings[intConstants[8]] = decryptDesPadded("", "");
        strings[intConstants[9]] = decryptDesPadded("", "");
        strings[intConstants[10]] = decryptDesPadded("", "");
        strings[intConstants[13]] = decryptCipher("", "");
        strings[intConstants[15]] = decryptCipher("", "");
        strings[intConstants[16]] = decodeXor("", "");
        strings[intConstants[18]] = decryptCipher("", "");
        strings[intConstants[20]] = decodeXor("", "");
        strings[intConstants[21]] = decryptDesPadded("", "");
        strings[intConstants[23]] = decodeXor("", "");
        strings[intConstants[25]] = decryptDesPadded("", "");
        // Slots are assigned out of numeric order, this one after intConstants[25]'s. Each decoder
        // reads only its arguments and intConstants, so only the pairing of index, decoder and
        // arguments matters, not the order of these lines.
        strings[intConstants[22]] = decryptDesPadded("", "");
        strings[intConstants[28]] = decryptCipher("", "");
        strings[intConstants[30]] = decryptCipher("", "");
        strings[intConstants[32]] = decryptCipher("", "");
        strings[intConstants[34]] = decodeXor("", "");
        strings[intConstants[33]] = decodeXor("", "");
        strings[intConstants[35]] = decryptCipher("", "");
        strings[intConstants[31]] = decodeXor("", "");
        strings[intConstants[36]] = decodeXor("", "");
        strings[intConstants[17]] = decodeXor("", "");
        strings[intConstants[37]] = decryptCipher("", "");
        strings[intConstants[38]] = decryptCipher("", "");
        strings[intConstants[24]] = decryptCipher("", "");
        strings[intConstants[19]] = decryptCipher("", "");
        strings[intConstants[14]] = decodeXor("", "");
        strings[intConstants[12]] = decryptDesPadded("", "");
        strings[intConstants[39]] = decryptCipher("", "");
        strings[intConstants[29]] = decodeXor("", "");
        strings[intConstants[40]] = decryptCipher("", "");
        strings[intConstants[42]] = decryptCipher("", "");
        strings[intConstants[43]] = decryptCipher("", "");
        strings[intConstants[41]] = decodeXor("", "");
        strings[intConstants[26]] = decryptCipher("", "");
        strings[intConstants[27]] = decodeXor("", "");
        strings[intConstants[11]] = decodeXor("", "");
        strings[intConstants[44]] = decryptDesPadded("", "");
        strings[intConstants[45]] = decryptDesPadded("", "");
        strings[intConstants[46]] = decryptDesPadded("", "");
        strings[intConstants[47]] = decryptCipher("", "");
        strings[intConstants[48]] = decryptDesPadded("", "");
        strings[intConstants[49]] = decryptDesPadded("", "");
        strings[intConstants[50]] = decryptCipher("", "");
        strings[intConstants[51]] = decryptDesPadded("", "");
        strings[intConstants[52]] = decryptDesPadded("", "");
        strings[intConstants[53]] = decryptCipher("", "");
    }

    /**
     * Fills the 55 entries from self-contained constant expressions. No entry reads another, so
     * their order within this method is free, but the whole method must finish before initStrings
     * and the decoders read the table.
     */
    private static void initIntConstants()
    {
        intConstants = new int[55];
        intConstants[0] = (0x19 ^ 0x28) & ~(0x8b ^ 0xba);
        // The three string lengths give 1, 2 and 3. Entry 2 is reused widely: as the Cipher.init
        // mode, as bootstrap's boundary between method and field kinds, and as the index of the
        // MethodType in link's arguments.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // Java binds + and - tighter than ^, so each side of the ^ is summed left to right first
        // and only the two sums are XORed. Regrouping with parentheses changes the value and moves
        // every array slot that uses this index.
        intConstants[4] = 142 + 128 - 106 + 17 ^ 71 + 84 - 107 + 129;
        intConstants[5] = 0xda ^ 0xb8 ^ 0x5b ^ 0x3c;
        intConstants[6] = 0x4b ^ 0x7a ^ (0x3f ^ 8);
        intConstants[7] = 0xe6 ^ 0x80 ^ 0xcf ^ 0xae;
        intConstants[8] = 0x56 ^ 0x5e;
        intConstants[9] = 0x4a ^ 0x43;
        intConstants[10] = 0x1d ^ 0x17;
        intConstants[11] = 0x28 ^ 3;
        intConstants[12] = " ".length() ^ (0x68 ^ 0x4b);
        intConstants[13] = 0xe9 ^ 0xb2 ^ 0x41 ^ 0x11;
        intConstants[14] = 4 ^ 0x25;
        intConstants[15] = 86 + 157 - 158 + 103 ^ 140 + 132 - 152 + 56;
        intConstants[16] = 0x5a ^ 0x57;
        intConstants[17] = 0xec ^ 0xad ^ 0xec ^ 0xb1;
        intConstants[18] = 0x7a ^ 0xd ^ 0xda ^ 0xa3;
        intConstants[19] = 19 + 20 - -90 + 42 ^ 38 + 72 - 63 + 92;
        intConstants[20] = 0xb6 ^ 0xa5 ^ 0xde ^ 0xc2;
        intConstants[21] = 0x18 ^ 0x72 ^ 0xfc ^ 0x86;
        intConstants[22] = 31 + 49 - -26 + 29 ^ 8 + 139 - 132 + 133;
        // & binds tighter than ^, so this reads as (a & ~b) ^ c, with the unary ~ applied to b
        // before the AND.
        intConstants[23] = (0x82 ^ 0xb3) & ~(0xf0 ^ 0xc1) ^ (0x53 ^ 0x42);
        intConstants[24] = 0x4d ^ 0x42 ^ 0xb2 ^ 0xa2;
        intConstants[25] = 0x94 ^ 0x86;
        intConstants[26] = 0xe9 ^ 0xc0;
        intConstants[27] = 127 + 52 - 69 + 23 ^ 80 + 92 - 41 + 44;
        intConstants[28] = 0x87 ^ 0x93;
        intConstants[29] = 0xca ^ 0xb9 ^ 0xe1 ^ 0xb6;
        intConstants[30] = 0xb8 ^ 0xa5 ^ 0x8a ^ 0x82;
        intConstants[31] = 9 ^ 0x3d ^ (0x77 ^ 0x59);
        intConstants[32] = 0x5a ^ 0x4c;
        intConstants[33] = 0x4a ^ 0x1c ^ (0x6c ^ 0x22);
        intConstants[34] = 0x27 ^ 0x30;
        intConstants[35] = 0xcf ^ 0x8c ^ 0x98 ^ 0xc2;
        intConstants[36] = 0x14 ^ 0xf;
        intConstants[37] = 0x72 ^ 0x6f;
        intConstants[38] = 0xc9 ^ 0x91 ^ 0x25 ^ 0x63;
        intConstants[39] = 0x95 ^ 0xb6;
        intConstants[40] = 0x61 ^ 0x44;
        intConstants[41] = 152 + 11 - 41 + 50 ^ 71 + 58 - 56 + 59;
        intConstants[42] = 0x21 ^ 4 ^ "   ".length();
        intConstants[43] = 0x80 ^ 0xa7;
        intConstants[44] = 6 ^ 0x2a;
        intConstants[45] = (0xa5 ^ 0x8a) & ~(0x6d ^ 0x42) ^ (0x15 ^ 0x38);
        intConstants[46] = 0 ^ 75 ^ 0xd2 ^ 0xb7;
        intConstants[47] = 0x9d ^ 0xb2;
        intConstants[48] = 22 + 154 - 25 + 91 ^ 72 + 81 - 78 + 119;
        intConstants[49] = 0xd6 ^ 0x9a ^ 0xf2 ^ 0x8f;
        intConstants[50] = 0x72 ^ 0x40;
        intConstants[51] = 0xd9 ^ 0x9c ^ 0xb1 ^ 0xc7;
        intConstants[52] = 0x11 ^ 0x25;
        intConstants[53] = 0x12 ^ 0x27;
        // This last entry sizes strings in initStrings, so it must exceed every intConstants value
        // used there as a slot index.
        intConstants[54] = 41 + 230 - 192 + 166 ^ 112 + 12 - 65 + 136;
    }

    /**
     * Reverses a repeating-key XOR over Base64 text. The input is Base64-decoded and the bytes
     * read as UTF-8, then each resulting char is XORed with the key char at the running counter
     * modulo the key length. The XOR works on chars after UTF-8 decoding, so a multi-byte sequence
     * for one BMP character counts as one char and advances the key by only one position.
     */
    private static String decodeXor(String toDecode, String key) {
        toDecode = new String(Base64.getDecoder().decode(toDecode.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The counter starts from intConstants[0] and grows by one per char. With a key of length
        // 3, the key position therefore repeats every three chars: the fourth char is XORed with
        // the same key char as the first.
        int counter = intConstants[0];
        for (char encrypted : toDecode.toCharArray()) {
            // XOR undoes itself: 0x41 XOR 0x03 is 0x42, and 0x42 XOR 0x03 is 0x41 again. An output
            // char is the original text only if the same key char lines up with it as when the
            // stored value was produced.
            decrypted.append((char) (encrypted ^ keyChars[counter % keyChars.length]));
            counter++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Decrypts Base64 ciphertext with a DES key. The key is derived by hashing the key string's
     * UTF-8 bytes and keeping intConstants[8] bytes of the digest, and the decrypted bytes are
     * read as UTF-8. Any exception, such as an unknown algorithm, a wrong key or bad padding, is
     * printed and turned into a null return.
     */
    private static String decryptDesPadded(String toDecrypt, String key) {
        try {
            // Arrays.copyOf truncates a longer digest and zero-fills a shorter one, so the key
            // always has exactly intConstants[8] bytes, whatever the digest length.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            // With only the algorithm named, the provider's default mode and padding apply; for
            // the standard SunJCE provider that is ECB with PKCS5 padding. A ciphertext whose
            // length is not a whole number of blocks therefore fails in doFinal.
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE, so this cipher only decrypts; any other mode constant
            // would use the same key for a different operation.
            cipher.init(intConstants[2], spec);

            // Base64 decoding runs before doFinal, so malformed Base64 throws
            // IllegalArgumentException, which the catch below absorbs like any other failure.
            return new String(cipher.doFinal(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Failures are only printed. The caller stores the null result, so later readers of
            // that strings slot see null rather than an exception.
            exception.printStackTrace();
        }
        return null;
    }


    /**
     * Follows the same flow as decryptDesPadded with two differences: the full digest,
     * untruncated, becomes the key, and the key and cipher algorithms are named separately instead
     * of fixed to DES. If the chosen cipher cannot take a key of the digest's length, init throws
     * and null is returned.
     */
    private static String decryptCipher(String toDecrypt, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], spec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on module load. It passes this module to the slot 7 site, hands a fresh HashMap to
     * setTemplates, branches on the environment, and finally delegates to Module.load. An
     * environment whose table entry is neither 1 nor 2 registers nothing here but still reaches
     * super.load().
     */
    @Override
    public void load() {
        // Runs before the switch, so it takes effect for every environment, including one that
        // matches no case.
        initializeModule(this);

        // A new empty HashMap is created and handed to setTemplates on every load, whichever
        // branch follows.
        setTemplates(this, new HashMap<>());

        // The selector is an int table from slot 9, indexed by the Environment's ordinal, and the
        // entry found picks the case. So 1 and 2 are values stored in that table, not ordinals: if
        // the table holds 2 at the current environment's ordinal, control goes to the proxied
        // branch.
        switch (linkEnvironmentSwitch()[environmentOrdinal(environmentOf(currentCloudBasedCore()))]) {
            case 1:
                // Reads a Document from the server setting under the key strings[intConstants[0]]
                // and visits each of its entries. Each visit builds one PunishmentTemplate from
                // the entry's value and stores it under the Integer produced from the entry's key.
                forEachTemplate(documentOf(serverSettingOf(this), strings[intConstants[0]]), (key, value) -> {
                    // The raw BiConsumer hands over plain Objects, so the key is cast to String
                    // and the value to Document; an entry of any other type throws
                    // ClassCastException out of the visitor. The target map is fetched again
                    // through templatesForLoad on each visit.
                    PunishmentTemplate put = (PunishmentTemplate) putTemplate(templatesForLoad(this), integerOf((String) key), templateFrom(new PunishmentTemplate(), (Document) value));
                });

                // A new BukkitEventHandler goes into the list from listOf; case 2 adds a
                // ProxiedEventHandler to the list from listenerList instead, so each branch adds
                // exactly one handler.
                addToList(listOf(this), new BukkitEventHandler());

                // Twelve command objects are registered in this branch, each through its own slot
                // from 22 to 33, although all share the (PunishmentModule, BaseCommand)void type.
                // A LinkageError in any one slot throws out of load at that command, so the later
                // commands are never passed on and super.load() is not reached.
                registerBanCommand(this, new BanCommand());
                registerTempBan(this, new TempBanCommand());
                registerUnban(this, new UnbanCommand());
                registerMute(this, new MuteCommand());
                registerTempMute(this, new TempMuteCommand());
                registerUnMute(this, new UnMuteCommand());
                registerNote(this, new NoteCommand());
                registerNotes(this, new NotesCommand());
                registerWarn(this, new WarnCommand());
                registerWarns(this, new WarnsCommand());
                registerCheck(this, new CheckCommand());
                registerPunishment(this, new PunishmentCommand());
                break;
            case 2:
                // The proxied branch adds one listener and passes four command objects through
                // slots 36 to 39; no Document is read in this branch.
                addListener(listenerList(this), new ProxiedEventHandler());
                registerServerKick(this, new ServerKickCommand());
                registerNetworkKick(this, new NetworkKickCommand());
                registerTeamChat(this, new TeamChatCommand());
                registerTCPShield(this, new TCPShieldCommand());
                break;
        }

        // Reached after either branch and when no case matches, so the superclass load runs last
        // unless a wrapper above has thrown.
        super.load();
    }

    /**
     * Reads the module through the ()PunishmentModule site in slot 40 rather than the public
     * field, so the result is whatever that linked member returns, and any LinkageError cached for
     * slot 40 is rethrown here.
     */
    public static PunishmentModule getInstance()
    {
        return moduleInstance();
    }

    /**
     * Sends the player toward the service that bannedServiceOf yields; if there is none, it
     * messages the player with strings[intConstants[5]] and stops. After connecting, it schedules
     * a later task. That task messages the player with strings[intConstants[9]] only if all three
     * hold: the player is online, is on no service in serviceList, and hasPunishment is true for
     * them with the type from punishmentTypeDefault.
     */
    public void switchToBannedService(APIPlayer apiPlayer) {
        ICloudService cloudService = bannedServiceOf(this);
        // A null service is the only early exit; the connect call and the scheduling below run for
        // every non-null service.
        if (cloudService == null) {
            sendMessage(cloudPlayerOf(apiPlayer), strings[intConstants[5]]);
            return;
        }
        // Nothing here waits for the connection; only the delayed task below looks at where the
        // player ended up.
        connectToService(apiPlayer, cloudService);
        // re-check after 100 ticks whether the player actually arrived on a banned service
        schedule(coreInstance(), () -> {
            // The task runs later, so the player may have left by then; an offline player is
            // skipped without a message.
            if (!isOnline(apiPlayer)) {
                return;
            }
            // contains is evaluated first; when the player is on one of serviceList's services, &&
            // short-circuits and hasPunishment is never called.
            if (!contains(serviceList(this), currentServiceOf(apiPlayer)) && hasPunishment(punishmentPlayerOf(apiPlayer), punishmentTypeDefault())) {
                // Uses slots 54 and 55, separate from the earlier message path's slots 42 and 43
                // even though their types match, so each message site links and fails on its own.
                sendMessage2(cloudPlayerOf2(apiPlayer), strings[intConstants[9]]);
            }
        }, 100L);
    }

    /**
     * Lets Module.unload run first, then passes null to the slot 56 site, which shares its
     * (PunishmentModule)void type with the slot 7 site that load passes this to.
     */
    @Override
    public void unload() {
        super.unload();
        clearInstance(null);
    }

    /**
     * Runs Module.reload first, then works on the server-setting adapter twice, fetching the core,
     * handler and adapter again through fresh slots each time. First, a Finder from the strings at
     * intConstants[1] and [2] goes with the adapter's AdapterCache to setFinderCache. Then a
     * Finder from intConstants[3] and [4] goes with the adapter to serverSettingFromAdapter.
     */
    @Override
    public void reload() {
        super.reload();
        // Arguments are evaluated left to right: slots 61, 60, 59 and 58 produce the AdapterCache,
        // then slot 62 builds the Finder, and slot 57 is called last.
        setFinderCache(adapterCacheOf(serverSettingAdapterOf2(adapterHandlerOf2(reloadCore()))), createFinder2(strings[intConstants[1]], strings[intConstants[2]]));
        // Starts only after setFinderCache has returned, so whatever that call changed is already
        // in place for this lookup through slots 66, 65, 64, 67 and 63.
        serverSettingFromAdapter(serverSettingAdapterOf3(adapterHandlerOf3(reloadCoreAgain())), createFinder3(strings[intConstants[3]], strings[intConstants[4]]));
    }

    /**
     * Returns null when the list is empty; otherwise returns the element at index intConstants[0],
     * cast to ICloudService. The list is fetched twice, through slot 69 for the check and slot 71
     * for the read, so the check and the read act on separately fetched lists.
     */
    public ICloudService getBannedService() {
        if (isEmpty(serviceList2(this))) {
            return null;
        }
        // The cast throws ClassCastException if the list holds anything other than an
        // ICloudService at that index.
        return (ICloudService) getAt(serviceList3(this), intConstants[0]);
    }

    /**
     * Reads a String from the server setting under strings[intConstants[8]], uses it to pick a
     * service group from the cloud API's group manager, and returns that group's services. Java
     * evaluates arguments left to right, so the slots run in this order: 75 (cloudApi), 74, 77,
     * 76, 73, then 72.
     */
    public List<ICloudService> getBannedServices() {
        return getGroupServices(serviceGroup(groupManagerOf(cloudApi()), stringSetting(serverSettingOf2(this), strings[intConstants[8]])));
    }

    /**
     * Copies decoded strings into stringRefs under a second set of indices and fills classRefs.
     * The two tables are permuted against each other: for example, stringRefs[intConstants[2]]
     * receives strings[intConstants[16]]. bootstrap finds an entry by parsing a call-site name as
     * the stringRefs index.
     */
    private static void initRefs()
    {
        // Every slot index below must be under intConstants[11], and every strings slot read here
        // must already be decoded, which is why initRefs runs after initStrings.
        stringRefs = new String[intConstants[11]];
        stringRefs[intConstants[12]] = strings[intConstants[13]];
        stringRefs[intConstants[14]] = strings[intConstants[15]];
        stringRefs[intConstants[2]] = strings[intConstants[16]];
        stringRefs[intConstants[17]] = strings[intConstants[18]];
        stringRefs[intConstants[19]] = strings[intConstants[20]];
        stringRefs[intConstants[7]] = strings[intConstants[21]];
        stringRefs[intConstants[22]] = strings[intConstants[23]];
        stringRefs[intConstants[24]] = strings[intConstants[25]];
        stringRefs[intConstants[26]] = strings[intConstants[22]];
        stringRefs[intConstants[27]] = strings[intConstants[28]];
        stringRefs[intConstants[29]] = strings[intConstants[30]];
        stringRefs[intConstants[31]] = strings[intConstants[32]];
        stringRefs[intConstants[33]] = strings[intConstants[34]];
        stringRefs[intConstants[8]] = strings[intConstants[33]];
        stringRefs[intConstants[28]] = strings[intConstants[35]];
        stringRefs[intConstants[20]] = strings[intConstants[31]];
        stringRefs[intConstants[4]] = strings[intConstants[36]];
        stringRefs[intConstants[6]] = strings[intConstants[17]];
        stringRefs[intConstants[0]] = strings[intConstants[37]];
        stringRefs[intConstants[3]] = strings[intConstants[38]];
        stringRefs[intConstants[34]] = strings[intConstants[24]];
        stringRefs[intConstants[5]] = strings[intConstants[19]];
        stringRefs[intConstants[13]] = strings[intConstants[14]];
        stringRefs[intConstants[30]] = strings[intConstants[12]];
        stringRefs[intConstants[37]] = strings[intConstants[39]];
        stringRefs[intConstants[23]] = strings[intConstants[29]];
        stringRefs[intConstants[38]] = strings[intConstants[40]];
        stringRefs[intConstants[41]] = strings[intConstants[42]];
        stringRefs[intConstants[18]] = strings[intConstants[43]];
        stringRefs[intConstants[35]] = strings[intConstants[41]];
        stringRefs[intConstants[21]] = strings[intConstants[26]];
        stringRefs[intConstants[36]] = strings[intConstants[27]];
        stringRefs[intConstants[16]] = strings[intConstants[11]];
        stringRefs[intConstants[39]] = strings[intConstants[44]];
        stringRefs[intConstants[9]] = strings[intConstants[45]];
        stringRefs[intConstants[15]] = strings[intConstants[46]];
        stringRefs[intConstants[42]] = strings[intConstants[47]];
        stringRefs[intConstants[32]] = strings[intConstants[48]];
        stringRefs[intConstants[43]] = strings[intConstants[49]];
        stringRefs[intConstants[1]] = strings[intConstants[50]];
        stringRefs[intConstants[25]] = strings[intConstants[51]];
        stringRefs[intConstants[10]] = strings[intConstants[52]];
        stringRefs[intConstants[40]] = strings[intConstants[53]];
        // classRefs is sized by intConstants[4], the same entry bootstrap also compares against as
        // a kind code.
        classRefs = new Class[intConstants[4]];
        // Four field types are stored. bootstrap passes the one an entry names to a getter or
        // setter lookup, and the resulting handle type must match the wrapper's: a static getter
        // for an int[] field has type ()int[], the shape linkEnvironmentSwitch requests.
        classRefs[intConstants[1]] = HashMap.class;
        classRefs[intConstants[2]] = int[].class;
        classRefs[intConstants[0]] = PunishmentModule.class;
        classRefs[intConstants[3]] = PunishmentType.class;
    }

    // resolves a call site from the encoded reference table: owner, member name, descriptor or type index, kind
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException
    {
        try {
            // The call-site name is parsed as an int index into stringRefs, and the entry is split
            // on strings[intConstants[10]]. split takes a regular expression, so a delimiter
            // containing regex metacharacters does not split on its literal text. A non-numeric
            // name or an out-of-range index throws, is printed below, and yields null.
            String[] ref = stringRefs[Integer.parseInt(name)].split(strings[intConstants[10]]);

            // Class.forName with one argument uses this class's defining loader and initializes
            // the named class. An ExceptionInInitializerError from that class is an Error, not an
            // Exception, so it escapes the catch below, and the wrapper caches it as a
            // LinkageError.
            Class<?> clazz = Class.forName(ref[intConstants[0]]);
            String field = ref[intConstants[1]];
            // The kind is the length of the fourth part, not its text. A two-character part gives
            // 2 and selects findVirtual, a part of zero or one characters selects findStatic, and
            // longer parts select the field lookups. A missing fourth part throws
            // ArrayIndexOutOfBoundsException, which is caught below.
            int desc = ref[intConstants[3]].length();

            MethodHandle h = null;

            if (desc <= intConstants[2]) {
                // For method kinds, the third part is a JVM method descriptor resolved with this
                // class's loader. findVirtual adds the receiver as a leading parameter, so a
                // descriptor (Ljava/lang/Object;)Z on a List owner yields (List, Object)boolean,
                // the shape containsType requests.
                MethodType t = MethodType.fromMethodDescriptorString(ref[intConstants[2]], PunishmentModule.class.getClassLoader());

                // Each wrapper passes MethodHandles.lookup() taken inside PunishmentModule, so
                // access checks are this class's: its own private members are reachable, and
                // private members of other classes are not.
                if (desc == intConstants[2])
                    h = caller.findVirtual(clazz, field, t);
                else
                    h = caller.findStatic(clazz, field, t);
            } else {
                // For field kinds, the third part is instead a decimal index into classRefs naming
                // the field's type; an empty classRefs slot or an index past its end makes the
                // lookup fail.
                Class<?> rClass = classRefs[Integer.parseInt(ref[intConstants[2]])];

                // A length of 3 gives findGetter, the lengths held in intConstants[4] and
                // intConstants[5] give findStaticGetter and findSetter, and every other length
                // above 2 falls through to findStaticSetter.
                if (desc == intConstants[3])
                    h = caller.findGetter(clazz, field, rClass);
                else if (desc == intConstants[4])
                    h = caller.findStaticGetter(clazz, field, rClass);
                else if (desc == intConstants[5])
                    h = caller.findSetter(clazz, field, rClass);
                else
                    h = caller.findStaticSetter(clazz, field, rClass);
            }
            // A ConstantCallSite never changes its target after linking. bootstrap itself does not
            // compare the handle with the requested type; link makes that check afterwards.
            return new ConstantCallSite(h);
        }
        catch (Exception e) {
            // On any Exception the trace is printed and null returned; link sees that null is not
            // a CallSite and raises a BootstrapMethodError, which the calling wrapper caches for
            // its slot.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every wrapper below follows this shape. It reads its slot; if the slot is empty, link runs
     * the bootstrap handle with this class's lookup, the site name and the helper's MethodType,
     * and keep stores the CallSite. A LinkageError is stored instead, so later calls rethrow it
     * without retrying. The target is then called with invokeExact, whose symbolic type comes from
     * the cast and the wrapper's parameters and must equal the helper's type exactly. Slot 0
     * requests (PunishmentModule)HashMap.
     */
    private static HashMap templatesOf(PunishmentModule punishmentModule)
    {
        // cells.get is a volatile read, so a site stored by another thread is seen here. Two
        // threads that both find null each link, and keep makes both use whichever entry was
        // stored first.
        LinkageCache<?> cache0 = LinkageCache.cells.get(0);
        if (cache0 == null)
        {
            try
            {
                // Only LinkageError is caught here. link wraps non-Error throwables in
                // BootstrapMethodError, itself a LinkageError, so those are stored. Other Errors
                // such as OutOfMemoryError escape without being stored, and the next call links
                // again.
                cache0 = LinkageCache.keep(0, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", templatesType()), null);
            }
            catch (LinkageError linkageError0)
            {
                cache0 = LinkageCache.keep(0, null, linkageError0);
            }
        }

        try
        {
            // The (HashMap) cast sets the return part of the invokeExact type; dropping it or
            // casting to another type makes invokeExact throw WrongMethodTypeException even when
            // the target is correct.
            return (HashMap) ((CallSite)cache0.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable0)
        {
            // get() rethrows a cached LinkageError inside this try, so that error passes through
            // here too. pass rethrows every throwable as it is, checked ones included, without
            // wrapping.
            throw LinkageCache.pass(throwable0);
        }
    }

    /**
     * Resolves, once, a static method of this class with bootstrap's shape (Lookup, String,
     * MethodType)CallSite and keeps it in slot 1, which every other wrapper calls first. A failure
     * stored here makes the first link in every other slot fail with that same error, which each
     * slot then caches.
     */
    private static MethodHandle bootstrapHandle()
    {
        LinkageCache<?> cache1 = LinkageCache.cells.get(1);
        if (cache1 == null)
        {
            try
            {
                // findStatic reports failure with a ReflectiveOperationException, which failure
                // converts into the matching LinkageError before storing, so get() can throw it
                // unchecked.
                cache1 = LinkageCache.keep(1, MethodHandles.lookup().findStatic(PunishmentModule.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException0)
            {
                cache1 = LinkageCache.keep(1, null, LinkageCache.failure(reflectiveOperationException0));
            }
            catch (LinkageError linkageError1)
            {
                cache1 = LinkageCache.keep(1, null, linkageError1);
            }
        }
        // Slot 1 is the only slot that holds a MethodHandle; every other slot holds a CallSite or
        // an error.
        return (MethodHandle) cache1.get();
    }

    /**
     * Must match bootstrap's parameter list and return type. If bootstrap's signature changes
     * without this, slot 1 cannot resolve and every wrapper fails.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] paramTypes0 = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramTypes0);
    }

    /**
     * Shared by slots 0 and 17: a PunishmentModule receiver returning HashMap, which is the shape
     * of an instance getter for a HashMap field or of a no-argument instance method.
     */
    private static MethodType templatesType()
    {
        Class<?>[] paramTypes1 = {PunishmentModule.class};
        return MethodType.methodType(HashMap.class, paramTypes1);
    }

    /**
     * Slot 2 hands the adapter and Finder built in getServerSettings to the linked
     * (ServerSettingAdapter, Finder)ServerSetting member and returns its result unchanged.
     */
    private static ServerSetting findServerSetting(ServerSettingAdapter serverSettingAdapter, Finder finder)
    {
        LinkageCache<?> cache2 = LinkageCache.cells.get(2);
        if (cache2 == null)
        {
            try
            {
                cache2 = LinkageCache.keep(2, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", findServerSettingType()), null);
            }
            catch (LinkageError linkageError2)
            {
                cache2 = LinkageCache.keep(2, null, linkageError2);
            }
        }

        try
        {
            return (ServerSetting) ((CallSite)cache2.get()).getTarget().invokeExact(serverSettingAdapter, finder);
        }
        catch (Throwable throwable1)
        {
            throw LinkageCache.pass(throwable1);
        }
    }

    /**
     * Also used by slot 63 in reload, so both lookups must resolve to members with exactly this
     * type.
     */
    private static MethodType findServerSettingType()
    {
        Class<?>[] paramTypes2 = {ServerSettingAdapter.class, Finder.class};
        return MethodType.methodType(ServerSetting.class, paramTypes2);
    }

    /**
     * Slot 3, the middle hop of getServerSettings from AdapterHandler to ServerSettingAdapter.
     * reload uses the same type in slots 59 and 64, but each slot links separately, so one can
     * fail while the others work.
     */
    private static ServerSettingAdapter serverSettingAdapterOf(AdapterHandler adapterHandler)
    {
        LinkageCache<?> cache3 = LinkageCache.cells.get(3);
        if (cache3 == null)
        {
            try
            {
                cache3 = LinkageCache.keep(3, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingAdapterType()), null);
            }
            catch (LinkageError linkageError3)
            {
                cache3 = LinkageCache.keep(3, null, linkageError3);
            }
        }

        try
        {
            return (ServerSettingAdapter) ((CallSite)cache3.get()).getTarget().invokeExact(adapterHandler);
        }
        catch (Throwable throwable2)
        {
            throw LinkageCache.pass(throwable2);
        }
    }

    private static MethodType serverSettingAdapterType()
    {
        Class<?>[] paramTypes3 = {AdapterHandler.class};
        return MethodType.methodType(ServerSettingAdapter.class, paramTypes3);
    }

    /**
     * Slot 4 maps the core to its AdapterHandler for getServerSettings; slots 60 and 65 play the
     * same part in reload.
     */
    private static AdapterHandler adapterHandlerOf(CloudBasedCore cloudBasedCore)
    {
        LinkageCache<?> cache4 = LinkageCache.cells.get(4);
        if (cache4 == null)
        {
            try
            {
                cache4 = LinkageCache.keep(4, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", adapterHandlerType()), null);
            }
            catch (LinkageError linkageError4)
            {
                cache4 = LinkageCache.keep(4, null, linkageError4);
            }
        }

        try
        {
            return (AdapterHandler) ((CallSite)cache4.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable3)
        {
            throw LinkageCache.pass(throwable3);
        }
    }

    private static MethodType adapterHandlerType()
    {
        Class<?>[] paramTypes4 = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, paramTypes4);
    }

    /**
     * Slot 5 takes no arguments and returns the CloudBasedCore that starts the getServerSettings
     * chain; its static no-argument type fits a static method or a static getter entry.
     */
    private static CloudBasedCore cloudBasedCore()
    {
        LinkageCache<?> cache5 = LinkageCache.cells.get(5);
        if (cache5 == null)
        {
            try
            {
                cache5 = LinkageCache.keep(5, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudBasedCoreType()), null);
            }
            catch (LinkageError linkageError5)
            {
                cache5 = LinkageCache.keep(5, null, linkageError5);
            }
        }

        try
        {
            return (CloudBasedCore) ((CallSite)cache5.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable4)
        {
            throw LinkageCache.pass(throwable4);
        }
    }

    /**
     * Shared by slots 5, 12, 61 and 66; each of those slots links and caches on its own.
     */
    private static MethodType cloudBasedCoreType()
    {
        Class<?>[] paramTypes5 = {};
        return MethodType.methodType(CloudBasedCore.class, paramTypes5);
    }

    /**
     * Slot 6 turns two strings into a Finder. getServerSettings passes the strings at
     * intConstants[6] and [7], so a null left in either slot during decoding reaches this member
     * as null.
     */
    private static Finder createFinder(String string4, String string5)
    {
        LinkageCache<?> cache6 = LinkageCache.cells.get(6);
        if (cache6 == null)
        {
            try
            {
                cache6 = LinkageCache.keep(6, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
            }
            catch (LinkageError linkageError6)
            {
                cache6 = LinkageCache.keep(6, null, linkageError6);
            }
        }

        try
        {
            return (Finder) ((CallSite)cache6.get()).getTarget().invokeExact(string4, string5);
        }
        catch (Throwable throwable5)
        {
            throw LinkageCache.pass(throwable5);
        }
    }

    /**
     * Shared by slots 6, 62 and 67.
     */
    private static MethodType createFinderType()
    {
        Class<?>[] paramTypes6 = {String.class, String.class};
        return MethodType.methodType(Finder.class, paramTypes6);
    }

    /**
     * Slot 7 is void and takes this module as its only argument; load calls it first. A static
     * setter for a PunishmentModule field has this exact type, and classRefs lists
     * PunishmentModule for such entries.
     */
    private static void initializeModule(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache7 = LinkageCache.cells.get(7);
        if (cache7 == null)
        {
            try
            {
                cache7 = LinkageCache.keep(7, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", initType()), null);
            }
            catch (LinkageError linkageError7)
            {
                cache7 = LinkageCache.keep(7, null, linkageError7);
            }
        }

        try
        {
            ((CallSite)cache7.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable6)
        {
            throw LinkageCache.pass(throwable6);
        }
    }

    /**
     * The void return is written as Void.TYPE. A wrapper using this type must call invokeExact as
     * a bare statement, because any cast would change the return part of the type.
     */
    private static MethodType initType()
    {
        Class<?>[] paramTypes7 = {PunishmentModule.class};
        return MethodType.methodType(Void.TYPE, paramTypes7);
    }

    /**
     * Slot 8 receives the module and the new map from load; its type matches an instance setter
     * for a HashMap field, one of the field types in classRefs.
     */
    private static void setTemplates(PunishmentModule punishmentModule, HashMap hashMap0)
    {
        LinkageCache<?> cache8 = LinkageCache.cells.get(8);
        if (cache8 == null)
        {
            try
            {
                cache8 = LinkageCache.keep(8, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", setTemplatesType()), null);
            }
            catch (LinkageError linkageError8)
            {
                cache8 = LinkageCache.keep(8, null, linkageError8);
            }
        }

        try
        {
            ((CallSite)cache8.get()).getTarget().invokeExact(punishmentModule, hashMap0);
        }
        catch (Throwable throwable7)
        {
            throw LinkageCache.pass(throwable7);
        }
    }

    private static MethodType setTemplatesType()
    {
        Class<?>[] paramTypes8 = {PunishmentModule.class, HashMap.class};
        return MethodType.methodType(Void.TYPE, paramTypes8);
    }

    /**
     * Slot 9 returns the int table load switches on. The table is indexed by an Environment
     * ordinal, so an ordinal at or past its length throws ArrayIndexOutOfBoundsException in load
     * before any branch runs.
     */
    private static int[] linkEnvironmentSwitch()
    {
        LinkageCache<?> cache9 = LinkageCache.cells.get(9);
        if (cache9 == null)
        {
            try
            {
                cache9 = LinkageCache.keep(9, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", environmentSwitchType()), null);
            }
            catch (LinkageError linkageError9)
            {
                cache9 = LinkageCache.keep(9, null, linkageError9);
            }
        }

        try
        {
            return (int[]) ((CallSite)cache9.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable8)
        {
            throw LinkageCache.pass(throwable8);
        }
    }

    private static MethodType environmentSwitchType()
    {
        Class<?>[] paramTypes9 = {};
        return MethodType.methodType(int[].class, paramTypes9);
    }

    /**
     * Slot 10 turns an Environment into the int index used for that table. The (int) cast declares
     * a primitive return for invokeExact; casting to Integer would request a different type and
     * fail.
     */
    private static int environmentOrdinal(Environment environment)
    {
        LinkageCache<?> cache10 = LinkageCache.cells.get(10);
        if (cache10 == null)
        {
            try
            {
                cache10 = LinkageCache.keep(10, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", environmentOrdinalType()), null);
            }
            catch (LinkageError linkageError10)
            {
                cache10 = LinkageCache.keep(10, null, linkageError10);
            }
        }

        try
        {
            return (int) ((CallSite)cache10.get()).getTarget().invokeExact(environment);
        }
        catch (Throwable throwable9)
        {
            throw LinkageCache.pass(throwable9);
        }
    }

    private static MethodType environmentOrdinalType()
    {
        Class<?>[] paramTypes10 = {Environment.class};
        return MethodType.methodType(Integer.TYPE, paramTypes10);
    }

    /**
     * Slot 11 reads the Environment from the core that slot 12 supplies, which gives load its
     * branch key.
     */
    private static Environment environmentOf(CloudBasedCore cloudBasedCore)
    {
        LinkageCache<?> cache11 = LinkageCache.cells.get(11);
        if (cache11 == null)
        {
            try
            {
                cache11 = LinkageCache.keep(11, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            }
            catch (LinkageError linkageError11)
            {
                cache11 = LinkageCache.keep(11, null, linkageError11);
            }
        }

        try
        {
            return (Environment) ((CallSite)cache11.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable10)
        {
            throw LinkageCache.pass(throwable10);
        }
    }

    private static MethodType environmentType()
    {
        Class<?>[] paramTypes11 = {CloudBasedCore.class};
        return MethodType.methodType(Environment.class, paramTypes11);
    }

    /**
     * Slot 12 supplies the core for load's environment test; it has the same type as slots 5, 61
     * and 66 but is cached separately.
     */
    private static CloudBasedCore currentCloudBasedCore()
    {
        LinkageCache<?> cache12 = LinkageCache.cells.get(12);
        if (cache12 == null)
        {
            try
            {
                cache12 = LinkageCache.keep(12, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudBasedCoreType()), null);
            }
            catch (LinkageError linkageError12)
            {
                cache12 = LinkageCache.keep(12, null, linkageError12);
            }
        }

        try
        {
            return (CloudBasedCore) ((CallSite)cache12.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable11)
        {
            throw LinkageCache.pass(throwable11);
        }
    }

    /**
     * Slot 13 hands load's Document and visitor lambda to the linked member. The raw BiConsumer
     * parameter keeps the type (Document, BiConsumer)void whatever the lambda's generic types are.
     */
    private static void forEachTemplate(Document document0, BiConsumer biConsumer0)
    {
        LinkageCache<?> cache13 = LinkageCache.cells.get(13);
        if (cache13 == null)
        {
            try
            {
                cache13 = LinkageCache.keep(13, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", forEachTemplateType()), null);
            }
            catch (LinkageError linkageError13)
            {
                cache13 = LinkageCache.keep(13, null, linkageError13);
            }
        }

        try
        {
            ((CallSite)cache13.get()).getTarget().invokeExact(document0, biConsumer0);
        }
        catch (Throwable throwable12)
        {
            throw LinkageCache.pass(throwable12);
        }
    }

    private static MethodType forEachTemplateType()
    {
        Class<?>[] paramTypes12 = {Document.class, BiConsumer.class};
        return MethodType.methodType(Void.TYPE, paramTypes12);
    }

    /**
     * Slot 14 takes a Document out of a ServerSetting by a String key; load passes
     * strings[intConstants[0]].
     */
    private static Document documentOf(ServerSetting serverSetting0, String string6)
    {
        LinkageCache<?> cache14 = LinkageCache.cells.get(14);
        if (cache14 == null)
        {
            try
            {
                cache14 = LinkageCache.keep(14, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", documentType()), null);
            }
            catch (LinkageError linkageError14)
            {
                cache14 = LinkageCache.keep(14, null, linkageError14);
            }
        }

        try
        {
            return (Document) ((CallSite)cache14.get()).getTarget().invokeExact(serverSetting0, string6);
        }
        catch (Throwable throwable13)
        {
            throw LinkageCache.pass(throwable13);
        }
    }

    private static MethodType documentType()
    {
        Class<?>[] paramTypes13 = {ServerSetting.class, String.class};
        return MethodType.methodType(Document.class, paramTypes13);
    }

    /**
     * Slot 15 gives load the ServerSetting to read from; getBannedServices uses slot 77, which has
     * the same type.
     */
    private static ServerSetting serverSettingOf(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache15 = LinkageCache.cells.get(15);
        if (cache15 == null)
        {
            try
            {
                cache15 = LinkageCache.keep(15, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingType()), null);
            }
            catch (LinkageError linkageError15)
            {
                cache15 = LinkageCache.keep(15, null, linkageError15);
            }
        }

        try
        {
            return (ServerSetting) ((CallSite)cache15.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable14)
        {
            throw LinkageCache.pass(throwable14);
        }
    }

    private static MethodType serverSettingType()
    {
        Class<?>[] paramTypes14 = {PunishmentModule.class};
        return MethodType.methodType(ServerSetting.class, paramTypes14);
    }

    /**
     * Slot 16 is called once per visited entry. Its (HashMap, Object, Object)Object type is the
     * handle type findVirtual gives for HashMap.put. load casts the returned Object to
     * PunishmentTemplate, so a non-null return of another type throws there.
     */
    private static Object putTemplate(HashMap hashMap1, Object object0, Object object1)
    {
        LinkageCache<?> cache16 = LinkageCache.cells.get(16);
        if (cache16 == null)
        {
            try
            {
                cache16 = LinkageCache.keep(16, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", putTemplateType()), null);
            }
            catch (LinkageError linkageError16)
            {
                cache16 = LinkageCache.keep(16, null, linkageError16);
            }
        }

        try
        {
            return (Object) ((CallSite)cache16.get()).getTarget().invokeExact(hashMap1, object0, object1);
        }
        catch (Throwable throwable15)
        {
            throw LinkageCache.pass(throwable15);
        }
    }

    private static MethodType putTemplateType()
    {
        Class<?>[] paramTypes15 = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, paramTypes15);
    }

    /**
     * Slot 17 has the same type as slot 0 but is linked and cached on its own. load calls it anew
     * on every visit and inserts into whatever map it returns.
     */
    private static HashMap templatesForLoad(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache17 = LinkageCache.cells.get(17);
        if (cache17 == null)
        {
            try
            {
                cache17 = LinkageCache.keep(17, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", templatesType()), null);
            }
            catch (LinkageError linkageError17)
            {
                cache17 = LinkageCache.keep(17, null, linkageError17);
            }
        }

        try
        {
            return (HashMap) ((CallSite)cache17.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable16)
        {
            throw LinkageCache.pass(throwable16);
        }
    }

    /**
     * Slot 18 turns the document's String key into the Integer key; if the linked member rejects
     * the text, its exception passes out unchanged and propagates out of the visitor.
     */
    private static Integer integerOf(String string7)
    {
        LinkageCache<?> cache18 = LinkageCache.cells.get(18);
        if (cache18 == null)
        {
            try
            {
                cache18 = LinkageCache.keep(18, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", integerType()), null);
            }
            catch (LinkageError linkageError18)
            {
                cache18 = LinkageCache.keep(18, null, linkageError18);
            }
        }

        try
        {
            return (Integer) ((CallSite)cache18.get()).getTarget().invokeExact(string7);
        }
        catch (Throwable throwable17)
        {
            throw LinkageCache.pass(throwable17);
        }
    }

    private static MethodType integerType()
    {
        Class<?>[] paramTypes16 = {String.class};
        return MethodType.methodType(Integer.class, paramTypes16);
    }

    /**
     * Slot 19 receives a fresh PunishmentTemplate and the entry's Document; its PunishmentTemplate
     * result is what gets stored, whether that is the argument it was given or another instance.
     */
    private static PunishmentTemplate templateFrom(PunishmentTemplate punishmentTemplate, Document document1)
    {
        LinkageCache<?> cache19 = LinkageCache.cells.get(19);
        if (cache19 == null)
        {
            try
            {
                cache19 = LinkageCache.keep(19, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", templateFromType()), null);
            }
            catch (LinkageError linkageError19)
            {
                cache19 = LinkageCache.keep(19, null, linkageError19);
            }
        }

        try
        {
            return (PunishmentTemplate) ((CallSite)cache19.get()).getTarget().invokeExact(punishmentTemplate, document1);
        }
        catch (Throwable throwable18)
        {
            throw LinkageCache.pass(throwable18);
        }
    }

    private static MethodType templateFromType()
    {
        Class<?>[] paramTypes17 = {PunishmentTemplate.class, Document.class};
        return MethodType.methodType(PunishmentTemplate.class, paramTypes17);
    }

    /**
     * Slot 20 adds load's BukkitEventHandler to the list from slot 21; load ignores the boolean it
     * returns.
     */
    private static boolean addToList(List list0, Object object2)
    {
        LinkageCache<?> cache20 = LinkageCache.cells.get(20);
        if (cache20 == null)
        {
            try
            {
                cache20 = LinkageCache.keep(20, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            }
            catch (LinkageError linkageError20)
            {
                cache20 = LinkageCache.keep(20, null, linkageError20);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache20.get()).getTarget().invokeExact(list0, object2);
        }
        catch (Throwable throwable19)
        {
            throw LinkageCache.pass(throwable19);
        }
    }

    /**
     * The (List, Object)boolean shape used by slots 20, 34 and 48; one shape serves both the
     * adding calls in load and the membership test in switchToBannedService's delayed task.
     */
    private static MethodType containsType()
    {
        Class<?>[] paramTypes18 = {List.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, paramTypes18);
    }

    /**
     * Slot 21 yields the list that load adds its handler to; slots 35, 49, 69 and 71 share this
     * (PunishmentModule)List type.
     */
    private static List listOf(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache21 = LinkageCache.cells.get(21);
        if (cache21 == null)
        {
            try
            {
                cache21 = LinkageCache.keep(21, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            }
            catch (LinkageError linkageError21)
            {
                cache21 = LinkageCache.keep(21, null, linkageError21);
            }
        }

        try
        {
            return (List) ((CallSite)cache21.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable20)
        {
            throw LinkageCache.pass(throwable20);
        }
    }

    private static MethodType listType()
    {
        Class<?>[] paramTypes19 = {PunishmentModule.class};
        return MethodType.methodType(List.class, paramTypes19);
    }

    /**
     * Slot 22, the first of the twelve register calls in load's case 1. The BaseCommand parameter
     * fixes the symbolic type, so any BaseCommand subclass can be passed without changing what
     * invokeExact sees.
     */
    private static void registerBanCommand(PunishmentModule punishmentModule, BaseCommand baseCommand0)
    {
        LinkageCache<?> cache22 = LinkageCache.cells.get(22);
        if (cache22 == null)
        {
            try
            {
                cache22 = LinkageCache.keep(22, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError22)
            {
                cache22 = LinkageCache.keep(22, null, linkageError22);
            }
        }

        try
        {
            ((CallSite)cache22.get()).getTarget().invokeExact(punishmentModule, baseCommand0);
        }
        catch (Throwable throwable21)
        {
            throw LinkageCache.pass(throwable21);
        }
    }

    /**
     * Shared by the sixteen register wrappers: slots 22 to 33 and 36 to 39.
     */
    private static MethodType registerCommandType()
    {
        Class<?>[] paramTypes20 = {PunishmentModule.class, BaseCommand.class};
        return MethodType.methodType(Void.TYPE, paramTypes20);
    }

    /**
     * Slot 23 takes the TempBanCommand object; it runs only if slot 22 returned normally, since
     * load makes these calls in sequence.
     */
    private static void registerTempBan(PunishmentModule punishmentModule, BaseCommand baseCommand1)
    {
        LinkageCache<?> cache23 = LinkageCache.cells.get(23);
        if (cache23 == null)
        {
            try
            {
                cache23 = LinkageCache.keep(23, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError23)
            {
                cache23 = LinkageCache.keep(23, null, linkageError23);
            }
        }

        try
        {
            ((CallSite)cache23.get()).getTarget().invokeExact(punishmentModule, baseCommand1);
        }
        catch (Throwable throwable22)
        {
            throw LinkageCache.pass(throwable22);
        }
    }

    /**
     * Slot 24 takes the UnbanCommand object; like its neighbours, it throws out of load if its
     * site failed to link, which skips the remaining registrations and super.load().
     */
    private static void registerUnban(PunishmentModule punishmentModule, BaseCommand baseCommand2)
    {
        LinkageCache<?> cache24 = LinkageCache.cells.get(24);
        if (cache24 == null)
        {
            try
            {
                cache24 = LinkageCache.keep(24, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError24)
            {
                cache24 = LinkageCache.keep(24, null, linkageError24);
            }
        }

        try
        {
            ((CallSite)cache24.get()).getTarget().invokeExact(punishmentModule, baseCommand2);
        }
        catch (Throwable throwable23)
        {
            throw LinkageCache.pass(throwable23);
        }
    }

    /**
     * Slot 25 receives the MuteCommand object in the same case 1 sequence.
     */
    private static void registerMute(PunishmentModule punishmentModule, BaseCommand baseCommand3)
    {
        LinkageCache<?> cache25 = LinkageCache.cells.get(25);
        if (cache25 == null)
        {
            try
            {
                cache25 = LinkageCache.keep(25, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError25)
            {
                cache25 = LinkageCache.keep(25, null, linkageError25);
            }
        }

        try
        {
            ((CallSite)cache25.get()).getTarget().invokeExact(punishmentModule, baseCommand3);
        }
        catch (Throwable throwable24)
        {
            throw LinkageCache.pass(throwable24);
        }
    }

    /**
     * Slot 26 receives the TempMuteCommand object; it shares its type with the other register
     * slots but caches its own linkage.
     */
    private static void registerTempMute(PunishmentModule punishmentModule, BaseCommand baseCommand4)
    {
        LinkageCache<?> cache26 = LinkageCache.cells.get(26);
        if (cache26 == null)
        {
            try
            {
                cache26 = LinkageCache.keep(26, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError26)
            {
                cache26 = LinkageCache.keep(26, null, linkageError26);
            }
        }

        try
        {
            ((CallSite)cache26.get()).getTarget().invokeExact(punishmentModule, baseCommand4);
        }
        catch (Throwable throwable25)
        {
            throw LinkageCache.pass(throwable25);
        }
    }

    /**
     * Slot 27 receives the UnMuteCommand object.
     */
    private static void registerUnMute(PunishmentModule punishmentModule, BaseCommand baseCommand5)
    {
        LinkageCache<?> cache27 = LinkageCache.cells.get(27);
        if (cache27 == null)
        {
            try
            {
                cache27 = LinkageCache.keep(27, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError27)
            {
                cache27 = LinkageCache.keep(27, null, linkageError27);
            }
        }

        try
        {
            ((CallSite)cache27.get()).getTarget().invokeExact(punishmentModule, baseCommand5);
        }
        catch (Throwable throwable26)
        {
            throw LinkageCache.pass(throwable26);
        }
    }

    /**
     * Slot 28 receives the NoteCommand object.
     */
    private static void registerNote(PunishmentModule punishmentModule, BaseCommand baseCommand6)
    {
        LinkageCache<?> cache28 = LinkageCache.cells.get(28);
        if (cache28 == null)
        {
            try
            {
                cache28 = LinkageCache.keep(28, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError28)
            {
                cache28 = LinkageCache.keep(28, null, linkageError28);
            }
        }

        try
        {
            ((CallSite)cache28.get()).getTarget().invokeExact(punishmentModule, baseCommand6);
        }
        catch (Throwable throwable27)
        {
            throw LinkageCache.pass(throwable27);
        }
    }

    /**
     * Slot 29 receives the NotesCommand object.
     */
    private static void registerNotes(PunishmentModule punishmentModule, BaseCommand baseCommand7)
    {
        LinkageCache<?> cache29 = LinkageCache.cells.get(29);
        if (cache29 == null)
        {
            try
            {
                cache29 = LinkageCache.keep(29, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError29)
            {
                cache29 = LinkageCache.keep(29, null, linkageError29);
            }
        }

        try
        {
            ((CallSite)cache29.get()).getTarget().invokeExact(punishmentModule, baseCommand7);
        }
        catch (Throwable throwable28)
        {
            throw LinkageCache.pass(throwable28);
        }
    }

    /**
     * Slot 30 receives the WarnCommand object.
     */
    private static void registerWarn(PunishmentModule punishmentModule, BaseCommand baseCommand8)
    {
        LinkageCache<?> cache30 = LinkageCache.cells.get(30);
        if (cache30 == null)
        {
            try
            {
                cache30 = LinkageCache.keep(30, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError30)
            {
                cache30 = LinkageCache.keep(30, null, linkageError30);
            }
        }

        try
        {
            ((CallSite)cache30.get()).getTarget().invokeExact(punishmentModule, baseCommand8);
        }
        catch (Throwable throwable29)
        {
            throw LinkageCache.pass(throwable29);
        }
    }

    /**
     * Slot 31 receives the WarnsCommand object.
     */
    private static void registerWarns(PunishmentModule punishmentModule, BaseCommand baseCommand9)
    {
        LinkageCache<?> cache31 = LinkageCache.cells.get(31);
        if (cache31 == null)
        {
            try
            {
                cache31 = LinkageCache.keep(31, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError31)
            {
                cache31 = LinkageCache.keep(31, null, linkageError31);
            }
        }

        try
        {
            ((CallSite)cache31.get()).getTarget().invokeExact(punishmentModule, baseCommand9);
        }
        catch (Throwable throwable30)
        {
            throw LinkageCache.pass(throwable30);
        }
    }

    /**
     * Slot 32 receives the CheckCommand object.
     */
    private static void registerCheck(PunishmentModule punishmentModule, BaseCommand baseCommand10)
    {
        LinkageCache<?> cache32 = LinkageCache.cells.get(32);
        if (cache32 == null)
        {
            try
            {
                cache32 = LinkageCache.keep(32, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError32)
            {
                cache32 = LinkageCache.keep(32, null, linkageError32);
            }
        }

        try
        {
            ((CallSite)cache32.get()).getTarget().invokeExact(punishmentModule, baseCommand10);
        }
        catch (Throwable throwable31)
        {
            throw LinkageCache.pass(throwable31);
        }
    }

    /**
     * Slot 33, the last register call of case 1; it receives the PunishmentCommand object right
     * before the break.
     */
    private static void registerPunishment(PunishmentModule punishmentModule, BaseCommand baseCommand11)
    {
        LinkageCache<?> cache33 = LinkageCache.cells.get(33);
        if (cache33 == null)
        {
            try
            {
                cache33 = LinkageCache.keep(33, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError33)
            {
                cache33 = LinkageCache.keep(33, null, linkageError33);
            }
        }

        try
        {
            ((CallSite)cache33.get()).getTarget().invokeExact(punishmentModule, baseCommand11);
        }
        catch (Throwable throwable32)
        {
            throw LinkageCache.pass(throwable32);
        }
    }

    /**
     * Slot 34 is the case 2 counterpart of slot 20: it adds the ProxiedEventHandler to the list
     * from slot 35.
     */
    private static boolean addListener(List list1, Object object3)
    {
        LinkageCache<?> cache34 = LinkageCache.cells.get(34);
        if (cache34 == null)
        {
            try
            {
                cache34 = LinkageCache.keep(34, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            }
            catch (LinkageError linkageError34)
            {
                cache34 = LinkageCache.keep(34, null, linkageError34);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache34.get()).getTarget().invokeExact(list1, object3);
        }
        catch (Throwable throwable33)
        {
            throw LinkageCache.pass(throwable33);
        }
    }

    /**
     * Slot 35 supplies that list. It is linked separately from slot 21 although the types match,
     * so the two branches can reach different members.
     */
    private static List listenerList(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache35 = LinkageCache.cells.get(35);
        if (cache35 == null)
        {
            try
            {
                cache35 = LinkageCache.keep(35, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            }
            catch (LinkageError linkageError35)
            {
                cache35 = LinkageCache.keep(35, null, linkageError35);
            }
        }

        try
        {
            return (List) ((CallSite)cache35.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable34)
        {
            throw LinkageCache.pass(throwable34);
        }
    }

    /**
     * Slot 36, the first of four register calls in load's case 2; it receives the
     * ServerKickCommand object.
     */
    private static void registerServerKick(PunishmentModule punishmentModule, BaseCommand baseCommand12)
    {
        LinkageCache<?> cache36 = LinkageCache.cells.get(36);
        if (cache36 == null)
        {
            try
            {
                cache36 = LinkageCache.keep(36, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError36)
            {
                cache36 = LinkageCache.keep(36, null, linkageError36);
            }
        }

        try
        {
            ((CallSite)cache36.get()).getTarget().invokeExact(punishmentModule, baseCommand12);
        }
        catch (Throwable throwable35)
        {
            throw LinkageCache.pass(throwable35);
        }
    }

    /**
     * Slot 37 receives the NetworkKickCommand object.
     */
    private static void registerNetworkKick(PunishmentModule punishmentModule, BaseCommand baseCommand13)
    {
        LinkageCache<?> cache37 = LinkageCache.cells.get(37);
        if (cache37 == null)
        {
            try
            {
                cache37 = LinkageCache.keep(37, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError37)
            {
                cache37 = LinkageCache.keep(37, null, linkageError37);
            }
        }

        try
        {
            ((CallSite)cache37.get()).getTarget().invokeExact(punishmentModule, baseCommand13);
        }
        catch (Throwable throwable36)
        {
            throw LinkageCache.pass(throwable36);
        }
    }

    /**
     * Slot 38 receives the TeamChatCommand object.
     */
    private static void registerTeamChat(PunishmentModule punishmentModule, BaseCommand baseCommand14)
    {
        LinkageCache<?> cache38 = LinkageCache.cells.get(38);
        if (cache38 == null)
        {
            try
            {
                cache38 = LinkageCache.keep(38, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError38)
            {
                cache38 = LinkageCache.keep(38, null, linkageError38);
            }
        }

        try
        {
            ((CallSite)cache38.get()).getTarget().invokeExact(punishmentModule, baseCommand14);
        }
        catch (Throwable throwable37)
        {
            throw LinkageCache.pass(throwable37);
        }
    }

    /**
     * Slot 39, the last call in case 2, receives the TCPShieldCommand object.
     */
    private static void registerTCPShield(PunishmentModule punishmentModule, BaseCommand baseCommand15)
    {
        LinkageCache<?> cache39 = LinkageCache.cells.get(39);
        if (cache39 == null)
        {
            try
            {
                cache39 = LinkageCache.keep(39, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError linkageError39)
            {
                cache39 = LinkageCache.keep(39, null, linkageError39);
            }
        }

        try
        {
            ((CallSite)cache39.get()).getTarget().invokeExact(punishmentModule, baseCommand15);
        }
        catch (Throwable throwable38)
        {
            throw LinkageCache.pass(throwable38);
        }
    }

    /**
     * Slot 40 backs getInstance; its ()PunishmentModule type fits a static getter whose classRefs
     * type is PunishmentModule.
     */
    private static PunishmentModule moduleInstance()
    {
        LinkageCache<?> cache40 = LinkageCache.cells.get(40);
        if (cache40 == null)
        {
            try
            {
                cache40 = LinkageCache.keep(40, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", moduleInstanceType()), null);
            }
            catch (LinkageError linkageError40)
            {
                cache40 = LinkageCache.keep(40, null, linkageError40);
            }
        }

        try
        {
            return (PunishmentModule) ((CallSite)cache40.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable39)
        {
            throw LinkageCache.pass(throwable39);
        }
    }

    private static MethodType moduleInstanceType()
    {
        Class<?>[] paramTypes21 = {};
        return MethodType.methodType(PunishmentModule.class, paramTypes21);
    }

    /**
     * Slot 41 supplies the target service for switchToBannedService, which handles a null result
     * by messaging the player.
     */
    private static ICloudService bannedServiceOf(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache41 = LinkageCache.cells.get(41);
        if (cache41 == null)
        {
            try
            {
                cache41 = LinkageCache.keep(41, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", bannedServiceType()), null);
            }
            catch (LinkageError linkageError41)
            {
                cache41 = LinkageCache.keep(41, null, linkageError41);
            }
        }

        try
        {
            return (ICloudService) ((CallSite)cache41.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable40)
        {
            throw LinkageCache.pass(throwable40);
        }
    }

    private static MethodType bannedServiceType()
    {
        Class<?>[] paramTypes22 = {PunishmentModule.class};
        return MethodType.methodType(ICloudService.class, paramTypes22);
    }

    /**
     * Slot 42 sends strings[intConstants[5]] to the cloud player when no target service exists;
     * the caller drops the returned ICommunicationPromise, so nothing waits for delivery.
     */
    private static ICommunicationPromise sendMessage(ICloudPlayer iCloudPlayer0, String string8)
    {
        LinkageCache<?> cache42 = LinkageCache.cells.get(42);
        if (cache42 == null)
        {
            try
            {
                cache42 = LinkageCache.keep(42, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError42)
            {
                cache42 = LinkageCache.keep(42, null, linkageError42);
            }
        }

        try
        {
            return (ICommunicationPromise) ((CallSite)cache42.get()).getTarget().invokeExact(iCloudPlayer0, string8);
        }
        catch (Throwable throwable41)
        {
            throw LinkageCache.pass(throwable41);
        }
    }

    /**
     * Shared by slots 42 and 54.
     */
    private static MethodType sendMessageType()
    {
        Class<?>[] paramTypes23 = {ICloudPlayer.class, String.class};
        return MethodType.methodType(ICommunicationPromise.class, paramTypes23);
    }

    /**
     * Slot 43 maps the APIPlayer to the ICloudPlayer that receives the message; slot 55 repeats
     * this for the delayed message.
     */
    private static ICloudPlayer cloudPlayerOf(APIPlayer aPIPlayer0)
    {
        LinkageCache<?> cache43 = LinkageCache.cells.get(43);
        if (cache43 == null)
        {
            try
            {
                cache43 = LinkageCache.keep(43, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudPlayerType()), null);
            }
            catch (LinkageError linkageError43)
            {
                cache43 = LinkageCache.keep(43, null, linkageError43);
            }
        }

        try
        {
            return (ICloudPlayer) ((CallSite)cache43.get()).getTarget().invokeExact(aPIPlayer0);
        }
        catch (Throwable throwable42)
        {
            throw LinkageCache.pass(throwable42);
        }
    }

    /**
     * Shared by slots 43 and 55.
     */
    private static MethodType cloudPlayerType()
    {
        Class<?>[] paramTypes24 = {APIPlayer.class};
        return MethodType.methodType(ICloudPlayer.class, paramTypes24);
    }

    /**
     * Slot 44 sends the player to the chosen service. It returns nothing, so switchToBannedService
     * relies on the delayed task to observe the outcome.
     */
    private static void connectToService(APIPlayer aPIPlayer1, ICloudService iCloudService0)
    {
        LinkageCache<?> cache44 = LinkageCache.cells.get(44);
        if (cache44 == null)
        {
            try
            {
                cache44 = LinkageCache.keep(44, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", connectToServiceType()), null);
            }
            catch (LinkageError linkageError44)
            {
                cache44 = LinkageCache.keep(44, null, linkageError44);
            }
        }

        try
        {
            ((CallSite)cache44.get()).getTarget().invokeExact(aPIPlayer1, iCloudService0);
        }
        catch (Throwable throwable43)
        {
            throw LinkageCache.pass(throwable43);
        }
    }

    private static MethodType connectToServiceType()
    {
        Class<?>[] paramTypes25 = {APIPlayer.class, ICloudService.class};
        return MethodType.methodType(Void.TYPE, paramTypes25);
    }

    /**
     * Slot 45 receives the core, the Runnable and the delay as a primitive long; the caller
     * discards the int it returns.
     */
    private static int schedule(Core core, Runnable runnable0, long long0)
    {
        LinkageCache<?> cache45 = LinkageCache.cells.get(45);
        if (cache45 == null)
        {
            try
            {
                cache45 = LinkageCache.keep(45, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            }
            catch (LinkageError linkageError45)
            {
                cache45 = LinkageCache.keep(45, null, linkageError45);
            }
        }

        try
        {
            return (int) ((CallSite)cache45.get()).getTarget().invokeExact(core, runnable0, long0);
        }
        catch (Throwable throwable44)
        {
            throw LinkageCache.pass(throwable44);
        }
    }

    /**
     * long.class and Integer.TYPE are primitive types, so a boxed Long argument or an Integer cast
     * on the result would not match this type under invokeExact.
     */
    private static MethodType scheduleType()
    {
        Class<?>[] paramTypes26 = {Core.class, Runnable.class, long.class};
        return MethodType.methodType(Integer.TYPE, paramTypes26);
    }

    /**
     * Slot 46 supplies the Core used for scheduling; its type is Core, not CloudBasedCore, so it
     * links against a different shape than slots 5 and 12.
     */
    private static Core coreInstance()
    {
        LinkageCache<?> cache46 = LinkageCache.cells.get(46);
        if (cache46 == null)
        {
            try
            {
                cache46 = LinkageCache.keep(46, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError46)
            {
                cache46 = LinkageCache.keep(46, null, linkageError46);
            }
        }

        try
        {
            return (Core) ((CallSite)cache46.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable45)
        {
            throw LinkageCache.pass(throwable45);
        }
    }

    private static MethodType coreType()
    {
        Class<?>[] paramTypes27 = {};
        return MethodType.methodType(Core.class, paramTypes27);
    }

    /**
     * Slot 47 is the first test the delayed task makes; a false result ends the task silently.
     */
    private static boolean isOnline(APIPlayer aPIPlayer2)
    {
        LinkageCache<?> cache47 = LinkageCache.cells.get(47);
        if (cache47 == null)
        {
            try
            {
                cache47 = LinkageCache.keep(47, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", isOnlineType()), null);
            }
            catch (LinkageError linkageError47)
            {
                cache47 = LinkageCache.keep(47, null, linkageError47);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache47.get()).getTarget().invokeExact(aPIPlayer2);
        }
        catch (Throwable throwable46)
        {
            throw LinkageCache.pass(throwable46);
        }
    }

    private static MethodType isOnlineType()
    {
        Class<?>[] paramTypes28 = {APIPlayer.class};
        return MethodType.methodType(Boolean.TYPE, paramTypes28);
    }

    /**
     * Slot 48 tests whether the player's current service is in the list from slot 49; a true
     * result means no message is sent.
     */
    private static boolean contains(List list2, Object object4)
    {
        LinkageCache<?> cache48 = LinkageCache.cells.get(48);
        if (cache48 == null)
        {
            try
            {
                cache48 = LinkageCache.keep(48, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            }
            catch (LinkageError linkageError48)
            {
                cache48 = LinkageCache.keep(48, null, linkageError48);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache48.get()).getTarget().invokeExact(list2, object4);
        }
        catch (Throwable throwable47)
        {
            throw LinkageCache.pass(throwable47);
        }
    }

    /**
     * Slot 49 returns the list the delayed task checks; it is fetched when the task runs, not when
     * the task is scheduled.
     */
    private static List serviceList(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache49 = LinkageCache.cells.get(49);
        if (cache49 == null)
        {
            try
            {
                cache49 = LinkageCache.keep(49, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            }
            catch (LinkageError linkageError49)
            {
                cache49 = LinkageCache.keep(49, null, linkageError49);
            }
        }

        try
        {
            return (List) ((CallSite)cache49.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable48)
        {
            throw LinkageCache.pass(throwable48);
        }
    }

    /**
     * Slot 50 gives the service the player is on when the task runs. It reaches contains as an
     * Object, so the linked list member, not this code, decides what counts as equal.
     */
    private static ICloudService currentServiceOf(APIPlayer aPIPlayer3)
    {
        LinkageCache<?> cache50 = LinkageCache.cells.get(50);
        if (cache50 == null)
        {
            try
            {
                cache50 = LinkageCache.keep(50, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", currentServiceOfType()), null);
            }
            catch (LinkageError linkageError50)
            {
                cache50 = LinkageCache.keep(50, null, linkageError50);
            }
        }

        try
        {
            return (ICloudService) ((CallSite)cache50.get()).getTarget().invokeExact(aPIPlayer3);
        }
        catch (Throwable throwable49)
        {
            throw LinkageCache.pass(throwable49);
        }
    }

    private static MethodType currentServiceOfType()
    {
        Class<?>[] paramTypes29 = {APIPlayer.class};
        return MethodType.methodType(ICloudService.class, paramTypes29);
    }

    /**
     * Slot 51 decides, using the type from slot 53, whether the player gets the follow-up message;
     * it runs only when contains returned false.
     */
    private static boolean hasPunishment(PunishmentPlayer punishmentPlayer0, PunishmentType punishmentType0)
    {
        LinkageCache<?> cache51 = LinkageCache.cells.get(51);
        if (cache51 == null)
        {
            try
            {
                cache51 = LinkageCache.keep(51, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", hasPunishmentType()), null);
            }
            catch (LinkageError linkageError51)
            {
                cache51 = LinkageCache.keep(51, null, linkageError51);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache51.get()).getTarget().invokeExact(punishmentPlayer0, punishmentType0);
        }
        catch (Throwable throwable50)
        {
            throw LinkageCache.pass(throwable50);
        }
    }

    private static MethodType hasPunishmentType()
    {
        Class<?>[] paramTypes30 = {PunishmentPlayer.class, PunishmentType.class};
        return MethodType.methodType(Boolean.TYPE, paramTypes30);
    }

    /**
     * Slot 52 maps the APIPlayer to the PunishmentPlayer that hasPunishment reads.
     */
    private static PunishmentPlayer punishmentPlayerOf(APIPlayer aPIPlayer4)
    {
        LinkageCache<?> cache52 = LinkageCache.cells.get(52);
        if (cache52 == null)
        {
            try
            {
                cache52 = LinkageCache.keep(52, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", punishmentPlayerType()), null);
            }
            catch (LinkageError linkageError52)
            {
                cache52 = LinkageCache.keep(52, null, linkageError52);
            }
        }

        try
        {
            return (PunishmentPlayer) ((CallSite)cache52.get()).getTarget().invokeExact(aPIPlayer4);
        }
        catch (Throwable throwable51)
        {
            throw LinkageCache.pass(throwable51);
        }
    }

    private static MethodType punishmentPlayerType()
    {
        Class<?>[] paramTypes31 = {APIPlayer.class};
        return MethodType.methodType(PunishmentPlayer.class, paramTypes31);
    }

    /**
     * Slot 53 takes no arguments and returns a PunishmentType, the shape of a static getter for a
     * field of a type listed in classRefs.
     */
    private static PunishmentType punishmentTypeDefault()
    {
        LinkageCache<?> cache53 = LinkageCache.cells.get(53);
        if (cache53 == null)
        {
            try
            {
                cache53 = LinkageCache.keep(53, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", punishmentTypeType()), null);
            }
            catch (LinkageError linkageError53)
            {
                cache53 = LinkageCache.keep(53, null, linkageError53);
            }
        }

        try
        {
            return (PunishmentType) ((CallSite)cache53.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable52)
        {
            throw LinkageCache.pass(throwable52);
        }
    }

    private static MethodType punishmentTypeType()
    {
        Class<?>[] paramTypes32 = {};
        return MethodType.methodType(PunishmentType.class, paramTypes32);
    }

    /**
     * Slot 54 delivers strings[intConstants[9]] from the delayed task; as with slot 42, the
     * promise is not kept.
     */
    private static ICommunicationPromise sendMessage2(ICloudPlayer iCloudPlayer1, String string9)
    {
        LinkageCache<?> cache54 = LinkageCache.cells.get(54);
        if (cache54 == null)
        {
            try
            {
                cache54 = LinkageCache.keep(54, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError54)
            {
                cache54 = LinkageCache.keep(54, null, linkageError54);
            }
        }

        try
        {
            return (ICommunicationPromise) ((CallSite)cache54.get()).getTarget().invokeExact(iCloudPlayer1, string9);
        }
        catch (Throwable throwable53)
        {
            throw LinkageCache.pass(throwable53);
        }
    }

    /**
     * Slot 55 resolves the cloud player again when the message is sent, instead of reusing the one
     * resolved before the delay.
     */
    private static ICloudPlayer cloudPlayerOf2(APIPlayer aPIPlayer5)
    {
        LinkageCache<?> cache55 = LinkageCache.cells.get(55);
        if (cache55 == null)
        {
            try
            {
                cache55 = LinkageCache.keep(55, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudPlayerType()), null);
            }
            catch (LinkageError linkageError55)
            {
                cache55 = LinkageCache.keep(55, null, linkageError55);
            }
        }

        try
        {
            return (ICloudPlayer) ((CallSite)cache55.get()).getTarget().invokeExact(aPIPlayer5);
        }
        catch (Throwable throwable54)
        {
            throw LinkageCache.pass(throwable54);
        }
    }

    /**
     * Slot 56 receives null from unload. invokeExact accepts null for a reference parameter, so
     * the linked member alone decides what a null argument means.
     */
    private static void clearInstance(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache56 = LinkageCache.cells.get(56);
        if (cache56 == null)
        {
            try
            {
                cache56 = LinkageCache.keep(56, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", initType()), null);
            }
            catch (LinkageError linkageError56)
            {
                cache56 = LinkageCache.keep(56, null, linkageError56);
            }
        }

        try
        {
            ((CallSite)cache56.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable55)
        {
            throw LinkageCache.pass(throwable55);
        }
    }

    /**
     * Slot 57 receives the adapter's AdapterCache and the Finder from slot 62; it returns nothing,
     * and reload moves on to its second chain after it returns.
     */
    private static void setFinderCache(AdapterCache adapterCache0, Finder finder0)
    {
        LinkageCache<?> cache57 = LinkageCache.cells.get(57);
        if (cache57 == null)
        {
            try
            {
                cache57 = LinkageCache.keep(57, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", setFinderCacheType()), null);
            }
            catch (LinkageError linkageError57)
            {
                cache57 = LinkageCache.keep(57, null, linkageError57);
            }
        }

        try
        {
            ((CallSite)cache57.get()).getTarget().invokeExact(adapterCache0, finder0);
        }
        catch (Throwable throwable56)
        {
            throw LinkageCache.pass(throwable56);
        }
    }

    private static MethodType setFinderCacheType()
    {
        Class<?>[] paramTypes33 = {AdapterCache.class, Finder.class};
        return MethodType.methodType(Void.TYPE, paramTypes33);
    }

    /**
     * Slot 58 reads the AdapterCache from the ServerSettingAdapter that slots 61, 60 and 59
     * produce.
     */
    private static AdapterCache adapterCacheOf(ServerSettingAdapter serverSettingAdapter0)
    {
        LinkageCache<?> cache58 = LinkageCache.cells.get(58);
        if (cache58 == null)
        {
            try
            {
                cache58 = LinkageCache.keep(58, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", adapterCacheType()), null);
            }
            catch (LinkageError linkageError58)
            {
                cache58 = LinkageCache.keep(58, null, linkageError58);
            }
        }

        try
        {
            return (AdapterCache) ((CallSite)cache58.get()).getTarget().invokeExact(serverSettingAdapter0);
        }
        catch (Throwable throwable57)
        {
            throw LinkageCache.pass(throwable57);
        }
    }

    private static MethodType adapterCacheType()
    {
        Class<?>[] paramTypes34 = {ServerSettingAdapter.class};
        return MethodType.methodType(AdapterCache.class, paramTypes34);
    }

    /**
     * Slot 59 is the adapter hop of reload's first chain; the second chain repeats this hop in
     * slot 64.
     */
    private static ServerSettingAdapter serverSettingAdapterOf2(AdapterHandler adapterHandler0)
    {
        LinkageCache<?> cache59 = LinkageCache.cells.get(59);
        if (cache59 == null)
        {
            try
            {
                cache59 = LinkageCache.keep(59, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingAdapterType()), null);
            }
            catch (LinkageError linkageError59)
            {
                cache59 = LinkageCache.keep(59, null, linkageError59);
            }
        }

        try
        {
            return (ServerSettingAdapter) ((CallSite)cache59.get()).getTarget().invokeExact(adapterHandler0);
        }
        catch (Throwable throwable58)
        {
            throw LinkageCache.pass(throwable58);
        }
    }

    /**
     * Slot 60 gets the AdapterHandler for reload's first chain from slot 61's core.
     */
    private static AdapterHandler adapterHandlerOf2(CloudBasedCore cloudBasedCore0)
    {
        LinkageCache<?> cache60 = LinkageCache.cells.get(60);
        if (cache60 == null)
        {
            try
            {
                cache60 = LinkageCache.keep(60, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", adapterHandlerType()), null);
            }
            catch (LinkageError linkageError60)
            {
                cache60 = LinkageCache.keep(60, null, linkageError60);
            }
        }

        try
        {
            return (AdapterHandler) ((CallSite)cache60.get()).getTarget().invokeExact(cloudBasedCore0);
        }
        catch (Throwable throwable59)
        {
            throw LinkageCache.pass(throwable59);
        }
    }

    /**
     * Slot 61 starts reload's first chain; the second chain fetches the core again through slot 66
     * instead of reusing this one.
     */
    private static CloudBasedCore reloadCore()
    {
        LinkageCache<?> cache61 = LinkageCache.cells.get(61);
        if (cache61 == null)
        {
            try
            {
                cache61 = LinkageCache.keep(61, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudBasedCoreType()), null);
            }
            catch (LinkageError linkageError61)
            {
                cache61 = LinkageCache.keep(61, null, linkageError61);
            }
        }

        try
        {
            return (CloudBasedCore) ((CallSite)cache61.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable60)
        {
            throw LinkageCache.pass(throwable60);
        }
    }

    /**
     * Slot 62 builds the Finder for setFinderCache from the strings at intConstants[1] and [2]; it
     * runs after the adapter chain because Java evaluates arguments left to right.
     */
    private static Finder createFinder2(String string10, String string11)
    {
        LinkageCache<?> cache62 = LinkageCache.cells.get(62);
        if (cache62 == null)
        {
            try
            {
                cache62 = LinkageCache.keep(62, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
            }
            catch (LinkageError linkageError62)
            {
                cache62 = LinkageCache.keep(62, null, linkageError62);
            }
        }

        try
        {
            return (Finder) ((CallSite)cache62.get()).getTarget().invokeExact(string10, string11);
        }
        catch (Throwable throwable61)
        {
            throw LinkageCache.pass(throwable61);
        }
    }

    /**
     * Slot 63 performs reload's second lookup with the Finder from slot 67; it has the same type
     * as slot 2 in getServerSettings.
     */
    private static ServerSetting serverSettingFromAdapter(ServerSettingAdapter serverSettingAdapter1, Finder finder1)
    {
        LinkageCache<?> cache63 = LinkageCache.cells.get(63);
        if (cache63 == null)
        {
            try
            {
                cache63 = LinkageCache.keep(63, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", findServerSettingType()), null);
            }
            catch (LinkageError linkageError63)
            {
                cache63 = LinkageCache.keep(63, null, linkageError63);
            }
        }

        try
        {
            return (ServerSetting) ((CallSite)cache63.get()).getTarget().invokeExact(serverSettingAdapter1, finder1);
        }
        catch (Throwable throwable62)
        {
            throw LinkageCache.pass(throwable62);
        }
    }

    /**
     * Slot 64 is the adapter hop of reload's second chain.
     */
    private static ServerSettingAdapter serverSettingAdapterOf3(AdapterHandler adapterHandler1)
    {
        LinkageCache<?> cache64 = LinkageCache.cells.get(64);
        if (cache64 == null)
        {
            try
            {
                cache64 = LinkageCache.keep(64, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingAdapterType()), null);
            }
            catch (LinkageError linkageError64)
            {
                cache64 = LinkageCache.keep(64, null, linkageError64);
            }
        }

        try
        {
            return (ServerSettingAdapter) ((CallSite)cache64.get()).getTarget().invokeExact(adapterHandler1);
        }
        catch (Throwable throwable63)
        {
            throw LinkageCache.pass(throwable63);
        }
    }

    /**
     * Slot 65 gets the handler from slot 66's core.
     */
    private static AdapterHandler adapterHandlerOf3(CloudBasedCore cloudBasedCore1)
    {
        LinkageCache<?> cache65 = LinkageCache.cells.get(65);
        if (cache65 == null)
        {
            try
            {
                cache65 = LinkageCache.keep(65, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", adapterHandlerType()), null);
            }
            catch (LinkageError linkageError65)
            {
                cache65 = LinkageCache.keep(65, null, linkageError65);
            }
        }

        try
        {
            return (AdapterHandler) ((CallSite)cache65.get()).getTarget().invokeExact(cloudBasedCore1);
        }
        catch (Throwable throwable64)
        {
            throw LinkageCache.pass(throwable64);
        }
    }

    /**
     * Slot 66; it and the hops that follow run only after setFinderCache has returned.
     */
    private static CloudBasedCore reloadCoreAgain()
    {
        LinkageCache<?> cache66 = LinkageCache.cells.get(66);
        if (cache66 == null)
        {
            try
            {
                cache66 = LinkageCache.keep(66, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudBasedCoreType()), null);
            }
            catch (LinkageError linkageError66)
            {
                cache66 = LinkageCache.keep(66, null, linkageError66);
            }
        }

        try
        {
            return (CloudBasedCore) ((CallSite)cache66.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable65)
        {
            throw LinkageCache.pass(throwable65);
        }
    }

    /**
     * Slot 67 builds the second Finder from the strings at intConstants[3] and [4].
     */
    private static Finder createFinder3(String string12, String string13)
    {
        LinkageCache<?> cache67 = LinkageCache.cells.get(67);
        if (cache67 == null)
        {
            try
            {
                cache67 = LinkageCache.keep(67, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
            }
            catch (LinkageError linkageError67)
            {
                cache67 = LinkageCache.keep(67, null, linkageError67);
            }
        }

        try
        {
            return (Finder) ((CallSite)cache67.get()).getTarget().invokeExact(string12, string13);
        }
        catch (Throwable throwable66)
        {
            throw LinkageCache.pass(throwable66);
        }
    }

    /**
     * Slot 68 tests the list from slot 69; a true result makes getBannedService return null
     * without reaching slots 70 and 71.
     */
    private static boolean isEmpty(List list3)
    {
        LinkageCache<?> cache68 = LinkageCache.cells.get(68);
        if (cache68 == null)
        {
            try
            {
                cache68 = LinkageCache.keep(68, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
            }
            catch (LinkageError linkageError68)
            {
                cache68 = LinkageCache.keep(68, null, linkageError68);
            }
        }

        try
        {
            return (boolean) ((CallSite)cache68.get()).getTarget().invokeExact(list3);
        }
        catch (Throwable throwable67)
        {
            throw LinkageCache.pass(throwable67);
        }
    }

    private static MethodType isEmptyType()
    {
        Class<?>[] paramTypes35 = {List.class};
        return MethodType.methodType(Boolean.TYPE, paramTypes35);
    }

    /**
     * Slot 69 supplies the list tested for emptiness.
     */
    private static List serviceList2(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache69 = LinkageCache.cells.get(69);
        if (cache69 == null)
        {
            try
            {
                cache69 = LinkageCache.keep(69, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            }
            catch (LinkageError linkageError69)
            {
                cache69 = LinkageCache.keep(69, null, linkageError69);
            }
        }

        try
        {
            return (List) ((CallSite)cache69.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable68)
        {
            throw LinkageCache.pass(throwable68);
        }
    }

    /**
     * Slot 70 reads one element by primitive int index; an index past the list's size throws from
     * the linked member, and pass rethrows it unchanged.
     */
    private static Object getAt(List list4, int int0)
    {
        LinkageCache<?> cache70 = LinkageCache.cells.get(70);
        if (cache70 == null)
        {
            try
            {
                cache70 = LinkageCache.keep(70, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", getAtType()), null);
            }
            catch (LinkageError linkageError70)
            {
                cache70 = LinkageCache.keep(70, null, linkageError70);
            }
        }

        try
        {
            return (Object) ((CallSite)cache70.get()).getTarget().invokeExact(list4, int0);
        }
        catch (Throwable throwable69)
        {
            throw LinkageCache.pass(throwable69);
        }
    }

    /**
     * Integer.TYPE is the primitive int, matching the wrapper's int parameter; this (List,
     * int)Object shape is the handle type findVirtual gives for List.get.
     */
    private static MethodType getAtType()
    {
        Class<?>[] paramTypes36 = {List.class, Integer.TYPE};
        return MethodType.methodType(Object.class, paramTypes36);
    }

    /**
     * Slot 71 fetches the list again for the element read, separately from slot 69.
     */
    private static List serviceList3(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache71 = LinkageCache.cells.get(71);
        if (cache71 == null)
        {
            try
            {
                cache71 = LinkageCache.keep(71, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            }
            catch (LinkageError linkageError71)
            {
                cache71 = LinkageCache.keep(71, null, linkageError71);
            }
        }

        try
        {
            return (List) ((CallSite)cache71.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable70)
        {
            throw LinkageCache.pass(throwable70);
        }
    }

    /**
     * Slot 72 is the last step of getBannedServices and turns the group into the List returned to
     * the caller; a null group reaches it as null.
     */
    private static List getGroupServices(ICloudServiceGroup iCloudServiceGroup0)
    {
        LinkageCache<?> cache72 = LinkageCache.cells.get(72);
        if (cache72 == null)
        {
            try
            {
                cache72 = LinkageCache.keep(72, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", groupServicesType()), null);
            }
            catch (LinkageError linkageError72)
            {
                cache72 = LinkageCache.keep(72, null, linkageError72);
            }
        }

        try
        {
            return (List) ((CallSite)cache72.get()).getTarget().invokeExact(iCloudServiceGroup0);
        }
        catch (Throwable throwable71)
        {
            throw LinkageCache.pass(throwable71);
        }
    }

    private static MethodType groupServicesType()
    {
        Class<?>[] paramTypes37 = {ICloudServiceGroup.class};
        return MethodType.methodType(List.class, paramTypes37);
    }

    /**
     * Slot 73 picks a group from the manager by the setting string; it runs only after both
     * arguments are computed, the manager first.
     */
    private static ICloudServiceGroup serviceGroup(ICloudServiceGroupManager iCloudServiceGroupManager0, String string14)
    {
        LinkageCache<?> cache73 = LinkageCache.cells.get(73);
        if (cache73 == null)
        {
            try
            {
                cache73 = LinkageCache.keep(73, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceGroupType()), null);
            }
            catch (LinkageError linkageError73)
            {
                cache73 = LinkageCache.keep(73, null, linkageError73);
            }
        }

        try
        {
            return (ICloudServiceGroup) ((CallSite)cache73.get()).getTarget().invokeExact(iCloudServiceGroupManager0, string14);
        }
        catch (Throwable throwable72)
        {
            throw LinkageCache.pass(throwable72);
        }
    }

    private static MethodType serviceGroupType()
    {
        Class<?>[] paramTypes38 = {ICloudServiceGroupManager.class, String.class};
        return MethodType.methodType(ICloudServiceGroup.class, paramTypes38);
    }

    /**
     * Slot 74 reads the group manager from slot 75's cloud API object.
     */
    private static ICloudServiceGroupManager groupManagerOf(ICloudAPI iCloudAPI0)
    {
        LinkageCache<?> cache74 = LinkageCache.cells.get(74);
        if (cache74 == null)
        {
            try
            {
                cache74 = LinkageCache.keep(74, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", groupManagerType()), null);
            }
            catch (LinkageError linkageError74)
            {
                cache74 = LinkageCache.keep(74, null, linkageError74);
            }
        }

        try
        {
            return (ICloudServiceGroupManager) ((CallSite)cache74.get()).getTarget().invokeExact(iCloudAPI0);
        }
        catch (Throwable throwable73)
        {
            throw LinkageCache.pass(throwable73);
        }
    }

    private static MethodType groupManagerType()
    {
        Class<?>[] paramTypes39 = {ICloudAPI.class};
        return MethodType.methodType(ICloudServiceGroupManager.class, paramTypes39);
    }

    /**
     * Slot 75 is the first call getBannedServices makes, because the manager argument is evaluated
     * before the setting string.
     */
    private static ICloudAPI cloudApi()
    {
        LinkageCache<?> cache75 = LinkageCache.cells.get(75);
        if (cache75 == null)
        {
            try
            {
                cache75 = LinkageCache.keep(75, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            }
            catch (LinkageError linkageError75)
            {
                cache75 = LinkageCache.keep(75, null, linkageError75);
            }
        }

        try
        {
            return (ICloudAPI) ((CallSite)cache75.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable74)
        {
            throw LinkageCache.pass(throwable74);
        }
    }

    private static MethodType cloudApiType()
    {
        Class<?>[] paramTypes40 = {};
        return MethodType.methodType(ICloudAPI.class, paramTypes40);
    }

    /**
     * Slot 76 reads a String from the ServerSetting under strings[intConstants[8]]; that String is
     * the key passed to slot 73.
     */
    private static String stringSetting(ServerSetting serverSetting1, String string15)
    {
        LinkageCache<?> cache76 = LinkageCache.cells.get(76);
        if (cache76 == null)
        {
            try
            {
                cache76 = LinkageCache.keep(76, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSettingType()), null);
            }
            catch (LinkageError linkageError76)
            {
                cache76 = LinkageCache.keep(76, null, linkageError76);
            }
        }

        try
        {
            return (String) ((CallSite)cache76.get()).getTarget().invokeExact(serverSetting1, string15);
        }
        catch (Throwable throwable75)
        {
            throw LinkageCache.pass(throwable75);
        }
    }

    private static MethodType stringSettingType()
    {
        Class<?>[] paramTypes41 = {ServerSetting.class, String.class};
        return MethodType.methodType(String.class, paramTypes41);
    }

    /**
     * Slot 77 is the highest index in use; cells holds 78 entries, so it is the last usable slot.
     */
    private static ServerSetting serverSettingOf2(PunishmentModule punishmentModule)
    {
        LinkageCache<?> cache77 = LinkageCache.cells.get(77);
        if (cache77 == null)
        {
            try
            {
                cache77 = LinkageCache.keep(77, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingType()), null);
            }
            catch (LinkageError linkageError77)
            {
                cache77 = LinkageCache.keep(77, null, linkageError77);
            }
        }

        try
        {
            return (ServerSetting) ((CallSite)cache77.get()).getTarget().invokeExact(punishmentModule);
        }
        catch (Throwable throwable76)
        {
            throw LinkageCache.pass(throwable76);
        }
    }

    // one lazily linked call site (or its linkage error) per slot
    private static final class LinkageCache<T> {
        /**
         * One entry per slot, 0 to 77. AtomicReferenceArray gives volatile reads and compareAndSet
         * on each element, and an index of 78 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCache<?>> cells = new AtomicReferenceArray<>(78);
        /**
         * Each caller of keep supplies either a value with a null error or a null value with an
         * error, so get can tell them apart by the error alone.
         */
        final T value;
        final LinkageError error;
        LinkageCache(T object5, LinkageError linkageError78) {
            value = object5;
            error = linkageError78;
        }
        /**
         * Publishes a new entry only if the slot is still empty, then returns whatever the slot
         * holds. When two threads link the same site at once, the loser discards its own result
         * and uses the winner's, so all callers share one CallSite or one error.
         */
        static <T> LinkageCache<T> keep(int site, T object6, LinkageError linkageError79) {
            LinkageCache<T> cache78 = new LinkageCache<>(object6, linkageError79);
            cells.compareAndSet(site, null, cache78);
            return (LinkageCache<T>) cells.get(site);
        }
        /**
         * An error entry rethrows the very same LinkageError object on every call, so its stack
         * trace shows the first failed link, not the current caller.
         */
        T get() {
            if(error != null) throw error;
            return value;
        }
        /**
         * Runs the bootstrap handle with the lookup, name and type, and checks the result before
         * it can be cached.
         */
        static Object link(MethodHandle method, Object... args) {
            try {
                // invokeWithArguments spreads the Object array over the handle's parameters, so
                // args must come in bootstrap's order: Lookup, String, MethodType.
                Object link = method.invokeWithArguments(args);
                if (!(link instanceof CallSite)) throw new ClassCastException();
                // args[intConstants[2]] is the requested MethodType. equals compares return and
                // parameter types exactly, so a target of type (ArrayList, Object)boolean does not
                // match a request for (List, Object)boolean.
                if (!((CallSite) link).getTarget().type().equals(args[intConstants[2]])) throw new WrongMethodTypeException();
                return link;
            } catch (Error e){
                throw e;
            } catch (Throwable thx){
                throw new BootstrapMethodError(thx);
            }
        }
        static Object constant(MethodHandle method, Object... args) {
            try {
                if (method.type().parameterCount() < intConstants[2] || !method.type().parameterType(intConstants[0]).equals(MethodHandles.Lookup.class)) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[intConstants[2]]).invoke(method.invokeWithArguments(args));
            } catch (Error e){
                throw e;
            } catch (Throwable thx){
                throw new BootstrapMethodError(thx);
            }
        }
        /**
         * Converts a reflective lookup exception into the LinkageError a resolved call would
         * raise. A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, and anything else, such as ClassNotFoundException, to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) linkageError = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) linkageError = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) linkageError = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original exception's cause when there is one, otherwise
            // the exception itself, so the underlying reason stays reachable.
            linkageError.initCause(e.getCause() == null ? e:e.getCause());
            return linkageError;
        }
        /**
         * Rethrows any Throwable without wrapping by casting it to the type parameter, which
         * erasure makes a no-op at run time. At each call T is inferred as an unchecked type, so
         * wrappers need no throws clause even when a target throws a checked exception. The
         * RuntimeException return type lets callers write throw pass(t), so the catch block
         * visibly ends.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thx) throws T {
            throw (T)thx;
        }
    }
}
