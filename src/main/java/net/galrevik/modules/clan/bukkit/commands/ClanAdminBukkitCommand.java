/*
 * Provides ACF subcommands for inspecting and changing clan state reached through ClanModule. Two
 * subcommands print three lines each about one clan id. One reads the size of a HashMap obtained
 * from the module, passes the map to mapClear and reports the size it read. One walks the player
 * list, passes each member's UUID text and rank text to documentPut on the clan's Document, and
 * then hands every collected clan to updateClan. The command bodies never call those APIs
 * directly: each operation goes through a private static wrapper that owns one cell of
 * Linkage.cells, links a CallSite through the bootstrap method on first use, and then calls its
 * target with invokeExact. The static initializer must fill intConstants, then strings, then
 * linkSpecs, because each table is indexed through the one built before it, and bootstrap reads
 * all three.
 */
package net.galrevik.modules.clan.bukkit.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Subcommand;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.PlayerAdapter;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;

import org.bson.Document;
import org.bukkit.command.CommandSender;

/**
 * ACF registers this command under both aliases and checks this permission before any subcommand
 * runs. For the two "cached" subcommands, ACF converts the typed argument into the int clanId
 * parameter.
 */
@CommandPermission("system.debug.clan")
@CommandAlias("clanadminbukkit|cas")
public class ClanAdminBukkitCommand extends BaseCommand {
    /**
     * Field types for field-access handles: when the fourth spec field is longer than two
     * characters, bootstrap reads the third spec field as an index into this array. initLinkSpecs
     * sizes it from the one-space string length, so it has a single slot, and that slot holds the
     * UpdateType class.
     */
    private static Class[] linkClasses;
    /**
     * Link specs that bootstrap parses by index. Each entry is one string that splits into owner
     * class name, member name, descriptor or field-type index, and kind marker. initLinkSpecs
     * fills the entries from the strings table in a permuted order.
     */
    private static String[] linkSpecs;
    /**
     * Integer table fixed at class initialization. Nearly every array index and size in this class
     * goes through it, including the sizes of strings and linkSpecs and the spec field positions
     * read by bootstrap.
     */
    private static int[] intConstants;
    /**
     * Text decoded at class initialization. It supplies the message prefixes and suffixes used by
     * the commands, the owner label in onDebugMembers, the separator that bootstrap splits specs
     * on, and the raw link specs copied into linkSpecs.
     */
    private static String[] strings;

    static {
        // The order is required. initStrings indexes through intConstants, and initLinkSpecs reads
        // both intConstants and strings. Swapping any two of these calls would index a null array
        // while the class initializes, and the class would then fail to load.
        initIntConstants();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Answers with three separate lines for one clan id: a prefix plus the boolean from isCached,
     * a prefix plus the text from getRedisClanName, and a prefix plus the document text of the
     * object returned by getRedisClan2. Each line fetches the module again through its own
     * wrapper.
     */
    @Subcommand("cached redis")
    public void isRedisCached(CommandSender commandSender, int clanId) {
        // Java evaluates arguments from the inside out, so the prefix is appended before
        // getClanModule1 and isCached run. The boolean is appended last, and builderToString1
        // produces the text that sendMessage1 receives.
        sendMessage1(commandSender, builderToString1(appendBoolean1(appendString1(new StringBuilder(), strings[intConstants[2]]), isCached(getClanModule1(), clanId))));
        // Uses a separate module fetch and a separate getRedisClan1 call from the line above, so
        // the three lines can see different state if the module changes between calls.
        sendMessage2(commandSender, builderToString2(appendString2(appendString3(new StringBuilder(), strings[intConstants[3]]), getRedisClanName(getRedisClan1(getClanModule2(), clanId)))));
        sendMessage3(commandSender, builderToString3(appendString4(appendString5(new StringBuilder(), strings[intConstants[4]]), documentToString1(getDocument1((DatabaseClan) toDocumentCommon(getRedisClan2(getClanModule3(), clanId)))))));
    }

    /**
     * Reports on the clan map taken from the module for one id. The first line reports containsKey
     * for the boxed id, the second reports checkClan on the stored value, and the third prints the
     * Document of that value after conversion through toDatabaseClan1.
     */
    @Subcommand("cached object")
    public void isObjectCached(CommandSender commandSender, int clanId) {
        // The int id is boxed to an Integer through boxInt1 before the lookup, because the map
        // wrappers take an Object key. The boxed key is what matches Integer map keys.
        sendMessage4(commandSender, builderToString4(appendBoolean2(appendString6(new StringBuilder(), strings[intConstants[5]]), mapContainsKey(getClanMap1(getClanModule4()), boxInt1(clanId)))));
        // mapGet1 returns Object, so the value is cast to Clan. A null lookup result passes the
        // cast unchanged and reaches checkClan as null.
        sendMessage5(commandSender, builderToString5(appendBoolean3(appendString7(new StringBuilder(), strings[intConstants[6]]), checkClan((Clan) mapGet1(getClanMap2(getClanModule5()), boxInt2(clanId))))));
        // This line repeats the map lookup with its own module, map and boxing wrappers, and then
        // converts the value through toDatabaseClan1 so that getDocument2, which takes a
        // DatabaseClan, can read it.
        sendMessage6(commandSender, builderToString6(appendString8(appendString9(new StringBuilder(), strings[intConstants[7]]), documentToString2(getDocument2(toDatabaseClan1((Clan) mapGet2(getClanMap3(getClanModule6()), boxInt3(clanId))))))));
    }

    /**
     * Static, so it uses no instance state. ACF supplies only the sender, and the subcommand takes
     * no clan id.
     */
    @Subcommand("cache clear")
    public static void onClearCache(CommandSender commandSender) {
        // The size is read before the map is cleared, so the number reported afterwards is the
        // count of entries present just before mapClear ran. Reading it after the clear would
        // report the size left after mapClear instead.
        int count = mapSize(getClanMap4(getClanModule8()));
        // Fetches the module and its map again through separate wrappers from the size read above.
        // Both steps act on whatever map getClanMap returns at each call.
        mapClear(getClanMap5(getClanModule9()));
        // Builds the reply as prefix, count and suffix. The appends nest in that order, with
        // appendString13 innermost, then appendInt2, then appendString12.
        sendMessage8(commandSender, builderToString8(appendString12(appendInt2(appendString13(new StringBuilder(), strings[intConstants[0]]), count), strings[intConstants[1]])));
    }

    /**
     * Collects clans from every player whose clan id is nonzero and writes each member's UUID text
     * and rank text into that clan's Document. It then passes each collected clan to updateClan
     * with the value from getUpdateType and reports how many entries were collected.
     */
    @Subcommand("debug members")
    public static void onDebugMembers(CommandSender commandSender) {
        // The body is handed to runOnCore as a Runnable together with the core from getCore1. The
        // player walk, document writes, updates and the reply all happen inside that task,
        // whenever and on whatever thread the core runs it.
        runOnCore(getCore1(), () -> {
            List<Clan> clans = new ArrayList<>();
            // The player list comes through three lookups: the core, its adapter handler, and the
            // player adapter. The loop below steps the raw Iterator by hand through the hasNext1
            // and next1 wrappers.
            Iterator iterator = iterator1(getPlayers(getPlayerAdapter(getAdapterHandler(getCore2()))));
            while (hasNext1(iterator)) {
                DatabasePlayer player = (DatabasePlayer) next1(iterator);
                // A clan id of 0 marks a player with no clan, and such players are skipped. The id
                // is read again through getClanId2 below for the actual lookup.
                if (getClanId1(player) == 0)
                    continue;
                // getClan receives the module and the player's clan id. Several players with the
                // same id reach the same clan here, and the loop processes that clan once per such
                // player.
                Clan clan = getClan(getClanModule7(), getClanId2(player));
                // The Document is taken from the clan after conversion to DatabaseClan. The entry
                // added below therefore lands in whatever Document getDocument3 returns for that
                // object.
                Document document = getDocument3(toDatabaseClan2(clan));
                // The key written into the document is the player's UUID in text form, taken from
                // getUniqueId1.
                String name = uuidToString(getUniqueId1(player));
                String rank;
                // The owner test compares the clan owner's UUID with the player's UUID. On a
                // match, the rank text is the fixed label from the strings table rather than a
                // rank name.
                if (uuidEquals(getOwner(clan), getUniqueId2(player)))
                    rank = strings[intConstants[8]];
                else {
                    // For a player who is not the owner, the rank text is the name of the Rank
                    // returned by getRank for the clan.
                    rank = rankName(getRank(clan));
                }
                // documentPut takes the key and an Object value and returns the Document. The
                // return value is ignored here; the call exists for its effect on the document.
                documentPut(document, name, rank);
                // The list is an ArrayList, so a clan is added once per qualifying member. For
                // example, three members of clan 7 give three entries for that clan.
                listAdd(clans, clan);
            }
            // The second pass runs only after every player has been processed, so each clan's
            // Document already holds all of its member entries when updateClan receives the clan.
            Iterator clanIterator = iterator2(clans);
            while (hasNext2(clanIterator)) {
                Clan clan = (Clan) next2(clanIterator);
                // getUpdateType is called anew for each clan entry. Its cell keeps the call site
                // after the first link, so later calls skip bootstrapping.
                updateClan(clan, getUpdateType());
            }
            // The count printed is listSize of the collected list, which is the number of
            // qualifying members rather than the number of distinct clans.
            sendMessage7(commandSender, builderToString7(appendString10(appendInt1(appendString11(new StringBuilder(), strings[intConstants[9]]), listSize(clans)), strings[intConstants[10]])));
        });
    }

    // Resolves a member from its encoded link spec: owner class, member name, descriptor or field type index, and a kind marker.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invName, MethodType invType)
            throws IllegalAccessException, NoSuchMethodException {
        // Called once per call-site cell through Linkage.link. The returned handle's type must
        // equal the type passed in, or Linkage.link throws WrongMethodTypeException. Any failure
        // inside is caught here, so this method returns null rather than throwing.
        try {
            // The name argument is parsed as an index into linkSpecs, and that entry is split on
            // the separator held in the strings table, yielding the four fields in the order given
            // above.
            final String[] decryptedSpec =
                    linkSpecs[Integer.parseInt(invName)].split(strings[intConstants[11]]);
            // The owner class is loaded by name with Class.forName, which also initializes it if
            // it is not yet initialized.
            final Class<?> refc = Class.forName(decryptedSpec[intConstants[0]]);
            final String member = decryptedSpec[intConstants[1]];

            MethodHandle mh = null;
            // Only the length of the marker matters, not its content. Lengths up to two select
            // method handles, and longer lengths select field handles.
            int kind = decryptedSpec[intConstants[3]].length();
            // Length two gives a virtual method and any shorter length gives a static method. For
            // a virtual method, the handle type puts the receiver first. For example, an instance
            // method of ClanModule taking int and returning boolean yields
            // (ClanModule,int)boolean, the same shape as typeIsCached.
            if (kind <= intConstants[2]) {
                // The descriptor is resolved with this class's loader, so plugin types such as
                // Clan or DatabasePlayer in it are found through the same loader that loaded this
                // class.
                final MethodType mtype =
                        MethodType.fromMethodDescriptorString(
                                decryptedSpec[intConstants[2]], ClanAdminBukkitCommand.class.getClassLoader());
                if (kind == intConstants[2]) {
                    mh = lookup.findVirtual(refc, member, mtype);
                } else {
                    mh = lookup.findStatic(refc, member, mtype);
                }
            } else {
                // For fields, the third spec field is not a descriptor but an index into
                // linkClasses, which supplies the field type for the getter or setter lookup.
                final Class<?> ftype = linkClasses[Integer.parseInt(decryptedSpec[intConstants[2]])];
                // Length three gives an instance getter. The next entries of intConstants select a
                // static getter and an instance setter, and any other length falls through to a
                // static setter.
                if (kind == intConstants[3]) {
                    mh = lookup.findGetter(refc, member, ftype);
                } else if (kind == intConstants[4]) {
                    mh = lookup.findStaticGetter(refc, member, ftype);
                } else if (kind == intConstants[5]) {
                    mh = lookup.findSetter(refc, member, ftype);
                } else {
                    mh = lookup.findStaticSetter(refc, member, ftype);
                }
            }
            // A ConstantCallSite keeps its target for good, and the caller stores it in a Linkage
            // cell, so each cell runs bootstrap at most once even when called many times.
            return new ConstantCallSite(mh);
        } catch (final Exception e) {
            // On any exception the stack trace is printed and null is returned. Linkage.link then
            // sees a non-CallSite result, raises ClassCastException and wraps it in
            // BootstrapMethodError, which the caller stores in the cell.
            e.printStackTrace();
            return null;
        }
    }

    // Lazily links call sites through the bootstrap method and caches each result or failure per cell.
    private static final class Linkage {
        /**
         * One cell per call site. Cell 1 holds the bootstrap MethodHandle, and cells 0 and 2
         * through 96 each belong to exactly one wrapper method, so 97 cells cover all 96 wrappers
         * plus the bootstrap.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(97);
        /**
         * A CallSite for wrapper cells, or a MethodHandle for the bootstrap cell. It is null when
         * error is set.
         */
        final Object value;
        /**
         * Set when linking failed. get rethrows it on every use instead of retrying, so a failed
         * call site keeps failing in the same way.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only replaces null, so when two threads link the same cell at once the
         * first stored Linkage wins. Reading the cell back makes the losing thread use the
         * winner's result rather than its own.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError unchanged, so callers see the same error object every
         * time after a failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, and then checks the result. args[2] is
         * the requested MethodType, and the exact type comparison is needed because wrappers call
         * the target with invokeExact, which accepts no conversions.
         */
        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                // invokeWithArguments spreads args across the bootstrap's three parameters,
                // matching the signature built by bootstrapType.
                final Object linked = bootstrap.invokeWithArguments(args);
                // A null result from bootstrap also fails this test, since null is not an instance
                // of CallSite.
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a site requested as (CommandSender,String)void whose target is
                // (CommandSender,Object)void fails here rather than at the later invokeExact.
                if (!((CallSite) linked).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                // Any other throwable, such as the ClassCastException or WrongMethodTypeException
                // above, becomes a BootstrapMethodError, which is a LinkageError and so is stored
                // by the wrapper's catch.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constant results. It accepts a bootstrap whose first parameter is Lookup and
         * that takes at least two parameters, runs it, and casts the result to the Class in
         * args[2] through MethodHandles.identity.
         */
        static Object linkConstant(final MethodHandle bootstrap, final Object... args) {
            try {
                // Checks the shape before invoking: fewer than two parameters, or a first
                // parameter that is not Lookup, raise BootstrapMethodError without running the
                // bootstrap.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle of type args[2] converts its argument to that class with
                // invoke, so a result of the wrong class throws ClassCastException, which the
                // catch below wraps.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError the JVM would raise for the
         * same problem. A cause that is already a LinkageError is returned unchanged.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it with
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception type
            // matches.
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
            // The cause chain keeps the original reason: the exception's own cause when it has
            // one, otherwise the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws any Throwable without wrapping by letting the caller infer T as an unchecked
         * type. The RuntimeException return type only lets wrappers write throw in front of the
         * call, and this method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Copies raw spec strings from the strings table into linkSpecs slots in a fixed permuted
     * order. It must run after initStrings, or every slot would receive null.
     */
    private static void initLinkSpecs() {
        // The array length comes from intConstants, and each store below uses one intConstants
        // entry for the target slot and another for the source string.
        linkSpecs = new String[intConstants[12]];
        linkSpecs[intConstants[13]] = strings[intConstants[14]];
        linkSpecs[intConstants[15]] = strings[intConstants[16]];
        linkSpecs[intConstants[2]] = strings[intConstants[15]];
        linkSpecs[intConstants[17]] = strings[intConstants[18]];
        linkSpecs[intConstants[11]] = strings[intConstants[19]];
        linkSpecs[intConstants[20]] = strings[intConstants[21]];
        linkSpecs[intConstants[22]] = strings[intConstants[23]];
        linkSpecs[intConstants[3]] = strings[intConstants[24]];
        linkSpecs[intConstants[25]] = strings[intConstants[26]];
        linkSpecs[intConstants[10]] = strings[intConstants[27]];
        linkSpecs[intConstants[28]] = strings[intConstants[29]];
        linkSpecs[intConstants[19]] = strings[intConstants[30]];
        linkSpecs[intConstants[6]] = strings[intConstants[25]];
        linkSpecs[intConstants[31]] = strings[intConstants[22]];
        linkSpecs[intConstants[32]] = strings[intConstants[33]];
        linkSpecs[intConstants[33]] = strings[intConstants[17]];
        linkSpecs[intConstants[34]] = strings[intConstants[35]];
        linkSpecs[intConstants[27]] = strings[intConstants[31]];
        linkSpecs[intConstants[9]] = strings[intConstants[36]];
        linkSpecs[intConstants[8]] = strings[intConstants[20]];
        linkSpecs[intConstants[29]] = strings[intConstants[37]];
        linkSpecs[intConstants[16]] = strings[intConstants[13]];
        linkSpecs[intConstants[35]] = strings[intConstants[38]];
        linkSpecs[intConstants[21]] = strings[intConstants[28]];
        linkSpecs[intConstants[23]] = strings[intConstants[34]];
        linkSpecs[intConstants[39]] = strings[intConstants[40]];
        linkSpecs[intConstants[4]] = strings[intConstants[32]];
        linkSpecs[intConstants[41]] = strings[intConstants[42]];
        linkSpecs[intConstants[1]] = strings[intConstants[41]];
        linkSpecs[intConstants[7]] = strings[intConstants[39]];
        linkSpecs[intConstants[38]] = strings[intConstants[12]];
        linkSpecs[intConstants[26]] = strings[intConstants[43]];
        linkSpecs[intConstants[24]] = strings[intConstants[44]];
        linkSpecs[intConstants[14]] = strings[intConstants[45]];
        linkSpecs[intConstants[42]] = strings[intConstants[46]];
        linkSpecs[intConstants[36]] = strings[intConstants[47]];
        linkSpecs[intConstants[40]] = strings[intConstants[48]];
        linkSpecs[intConstants[18]] = strings[intConstants[49]];
        linkSpecs[intConstants[37]] = strings[intConstants[50]];
        linkSpecs[intConstants[0]] = strings[intConstants[51]];
        linkSpecs[intConstants[30]] = strings[intConstants[52]];
        linkSpecs[intConstants[5]] = strings[intConstants[53]];
        // The array length is the one-space string length, so linkClasses has exactly one slot.
        linkClasses = new Class[intConstants[1]];
        // UpdateType is the only field type bootstrap can name through linkClasses. It fits
        // getUpdateType, whose no-argument type returning UpdateType is the shape of a static
        // getter.
        linkClasses[intConstants[0]] = ClanUpdatePacket.UpdateType.class;
    }

    /**
     * Fills the string table using three decoders: an XOR decoder, a DES decryptor and a second
     * cipher decryptor, each taking encoded text and a key. A decoder that throws prints its trace
     * and leaves null in its slot.
     */
    private static void initStrings() {
        // The table length comes from intConstants. The assignments below fill slots in an order
        // that differs from their index order, since each slot index is looked up through
        // intConstants.
        strings = new String[intConstants[54]];
        strings[intConstants[0]] = decodeXor("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decryptDes("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decodeXor("", "");
        strings[intConstants[6]] = decryptCipher("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = decodeXor("", "");
        strings[intConstants[9]] = decodeXor("", "");
        strings[intConstants[10]] = decryptDes("", "");
        strings[intConstants[11]] = decryptDes("", "");
        strings[intConstants[14]] = decryptDes("",
                "");
        strings[intConstants[16]] = decodeXor("",
                "");
        strings[intConstants[15]] = decryptDes("",
                "");
        strings[intConstants[18]] = decryptDes("",
                "");
        strings[intConstants[19]] = decodeXor("",
                "");
        strings[intConstants[21]] = decryptDes("",
                "");
        strings[intConstants[23]] = decryptDes("",
                "");
        strings[intConstants[24]] = decodeXor("",
                "");
        strings[intConstants[26]] = decryptDes("",
                "");
        strings[intConstants[27]] = decryptDes("",
                "");
        strings[intConstants[29]] = decodeXor("",
                "");
        strings[intConstants[30]] = decodeXor("",
                "");
        strings[intConstants[25]] = decryptCipher("",
                "");
        strings[intConstants[22]] = decryptCipher("",
                "");
        strings[intConstants[33]] = decryptCipher("",
                "");
        strings[intConstants[17]] = decryptCipher("",
                "");
        strings[intConstants[35]] = decryptCipher("",
                "");
        strings[intConstants[31]] = decodeXor("",
                "");
        strings[intConstants[36]] = decodeXor("",
                "");
        strings[intConstants[20]] = decryptDes("",
                "");
        strings[intConstants[37]] = decryptDes("",
                "");
        strings[intConstants[13]] = decodeXor("",
                "");
        strings[intConstants[38]] = decodeXor("",
                "");
        strings[intConstants[28]] = decodeXor("",
                "");
        strings[intConstants[34]] = decryptDes("",
                "");
        strings[intConstants[40]] = decodeXor("", "");
        strings[intConstants[32]] = decryptCipher("", "");
        strings[intConstants[42]] = decryptCipher("",
                "");
        strings[intConstants[41]] = decodeXor("",
                "");
        strings[intConstants[39]] = decryptDes("",
                "");
        strings[intConstants[12]] = decryptDes("",
                "");
        strings[intConstants[43]] = decryptCipher("",
                "");
        strings[intConstants[44]] = decryptDes("",
                "");
        strings[intConstants[45]] = decryptCipher("",
                "");
        strings[intConstants[46]] = decryptDes("",
                "");
        strings[intConstants[47]] = decryptDes("",
                "");
        strings[intConstants[48]] = decryptDes("",
                "");
        strings[intConstants[49]] = decryptCipher("",
                "");
        strings[intConstants[50]] = decryptDes("",
                "");
        strings[intConstants[51]] = decryptCipher("",
                "");
        strings[intConstants[52]] = decryptDes("",
                "");
        strings[intConstants[53]] = decryptCipher("", "");
    }

    /**
     * Base64-decodes the input, reads the result as UTF-8, and XORs each character with the key
     * character at the same position modulo the key length. For example, with a three-character
     * key, decoded positions 0, 3 and 6 all use the same key character.
     */
    private static String decodeXor(String obj, String key) {
        // The input text is Base64 text. The decoded bytes are read as UTF-8 before XOR, so the
        // XOR works on characters, not on raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex grows in step with index, so both advance together. The modulo below makes the
        // key repeat over inputs longer than the key.
        int keyIndex = intConstants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;

        // An input that decodes to nothing gives an empty result without touching the key.
        for (int index = intConstants[0]; index < length; ++index) {
            char c = chars[index];
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        // String.valueOf on the builder returns its current content as a new String.
        return String.valueOf(decoded);
    }

    /**
     * Derives a DES key from a digest of the key text and decrypts the Base64-decoded input with
     * it. Any exception prints a trace and yields null, which lands in the string table.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf trims or zero-pads the digest to the length held in intConstants[8]
            // before it becomes a DES key spec.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] comes from a two-character string length, which is
            // Cipher.DECRYPT_MODE in the javax.crypto API.
            cipher.init(intConstants[2], keySpec);
            // The decrypted bytes are read as UTF-8 to form the result string.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key and the key algorithm
     * and cipher transformation names are given separately. Failure prints a trace and returns
     * null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            // No trimming here: the key is exactly as long as the digest, so the digest size must
            // match what the key algorithm accepts.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher is opened in the same mode value as in decryptDes, and the input is
            // Base64-decoded before doFinal.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the integer table with values computed from literal arithmetic and string lengths.
     * Every later initializer and most array accesses depend on it, so it runs first in the static
     * block.
     */
    private static void initIntConstants() {
        // Fifty-five entries, indices 0 through 54. Entry 54 sizes the strings table and entry 12
        // sizes linkSpecs.
        intConstants = new int[55];
        intConstants[0] = (0x2c ^ 0x1f) & ~(0xf3 ^ 0xc0);
        // Entries 1, 2 and 3 are the lengths of one-, two- and three-space strings. bootstrap uses
        // 2 and 3 to separate virtual, static and field handle kinds.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x33 ^ 0x37;
        intConstants[5] = 0x35 ^ 0x4b ^ (0x69 ^ 0x12);
        intConstants[6] = 0x89 ^ 0x8f;
        intConstants[7] = 0x14 ^ 0x13;
        intConstants[8] = 0xcd ^ 0xc5;
        intConstants[9] = 0xa5 ^ 0xac;
        intConstants[10] = 138 + 53 - 83 + 33 ^ 20 + 42 - 16 + 89;
        intConstants[11] = 0x97 ^ 0x9c;
        intConstants[12] = 0xb6 ^ 0xc3 ^ (0x4a ^ 0x15);
        intConstants[13] = 0xab ^ 0x8a;
        intConstants[14] = 0xb4 ^ 0xb8;
        intConstants[15] = 0x60 ^ 0x29 ^ (0x14 ^ 0x53);
        intConstants[16] = 0x4e ^ 0x14 ^ (6 ^ 0x51);
        intConstants[17] = 0x8b ^ 0x90;
        intConstants[18] = 0x9c ^ 0x93;
        intConstants[19] = 90 + 38 - -25 + 6 ^ 61 + 49 - 61 + 94;
        intConstants[20] = 29 + 46 - -46 + 31 ^ 115 + 89 - 202 + 133;
        intConstants[21] = 0x8e ^ 0x9f;
        intConstants[22] = 0xb1 ^ 0xa8;
        intConstants[23] = 0x86 ^ 0xbd ^ (0x8f ^ 0xa6);
        intConstants[24] = 0x46 ^ 0x55;
        intConstants[25] = 0x19 ^ 0x72 ^ (0x69 ^ 0x1a);
        intConstants[26] = 84 + 69 - 50 + 53 ^ 113 + 76 - 146 + 93;
        intConstants[27] = 0x82 ^ 0x9b ^ (0x22 ^ 0x2e);
        intConstants[28] = 0x65 ^ 0x46;
        intConstants[29] = 0x1a ^ 0xc;
        intConstants[30] = 0x45 ^ 0x52;
        intConstants[31] = 0xc ^ 0x11;
        intConstants[32] = 0x94 ^ 0xb2;
        intConstants[33] = 0x12 ^ 8;
        intConstants[34] = 0x95 ^ 0xb1;
        intConstants[35] = 0xa7 ^ 0xbb;
        intConstants[36] = 0x68 ^ 0x76;
        intConstants[37] = 0x74 ^ 0x54;
        intConstants[38] = 0xf ^ 0x2d;
        intConstants[39] = 0x10 ^ 0x68 ^ (0xc9 ^ 0x98);
        intConstants[40] = 0x9d ^ 0xb8;
        intConstants[41] = "  ".length() ^ (0x27 ^ 0xd);
        intConstants[42] = 0x56 ^ 0x60 ^ (0x3a ^ 0x2b);
        intConstants[43] = 0x32 ^ 0x19;
        intConstants[44] = 0xdd ^ 0x89 ^ (0xce ^ 0xb6);
        intConstants[45] = 0 ^ 0x25 ^ (0x4e ^ 0x46);
        intConstants[46] = 0x6a ^ 0x11 ^ (0xd ^ 0x58);
        intConstants[47] = 0x83 ^ 0xac;
        intConstants[48] = 0x59 ^ 0x3a ^ (6 ^ 0x55);
        intConstants[49] = 0x50 ^ 0x38 ^ (0xd1 ^ 0x88);
        intConstants[50] = 0xff ^ 0xb2 ^ 46 + 122 - 102 + 61;
        intConstants[51] = 7 ^ 0x34;
        intConstants[52] = 0x1a ^ 0x2e;
        intConstants[53] = 0x14 ^ 0x28 ^ (0x6a ^ 0x63);
        intConstants[54] = 0x20 ^ 0x16;
    }

    /**
     * Returns the bootstrap MethodHandle cached in cell 1, looking it up with the bootstrap
     * signature on the first call. Every wrapper calls this before linking, so a failure here is
     * stored once and rethrown to every wrapper that tries to link afterwards.
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 belongs only to this method. No wrapper uses it for a call site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic looks in this class for a static method named by the given name with
                // the type from bootstrapType. A successful lookup is stored with no error.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ClanAdminBukkitCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError by failure, so the
                // cell always holds a LinkageError on failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                // A LinkageError thrown directly during the lookup is stored as it is.
                linked = Linkage.keep(1, null, error);
            }
        }
        // Either the handle, or the cached error thrown again by get.
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, String, MethodType returning CallSite: the standard shape of an invokedynamic
     * bootstrap and the signature bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of the call sites reached through sendMessage1 to sendMessage8: a CommandSender and a
     * String in, nothing out.
     */
    private static MethodType typeSendMessage() {
        Class<?>[] parameters = {CommandSender.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * StringBuilder in, String out. Used by the eight builderToString wrappers.
     */
    private static MethodType typeBuilderToString() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Builder and boolean in, builder out. The returned builder lets appends nest, as in the
     * command bodies.
     */
    private static MethodType typeAppendBoolean() {
        Class<?>[] parameters = {StringBuilder.class, boolean.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Builder and String in, builder out. This is the most shared type, used by all thirteen
     * appendString wrappers.
     */
    private static MethodType typeAppendString() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * ClanModule and int in, boolean out, the shape used by isCached.
     */
    private static MethodType typeIsCached() {
        Class<?>[] parameters = {ClanModule.class, int.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * No arguments, ClanModule out. Nine wrappers share it, one per place a command body fetches
     * the module.
     */
    private static MethodType typeGetClanModule() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ClanModule.class, parameters);
    }

    /**
     * RedisClan in, String out, the shape used by getRedisClanName.
     */
    private static MethodType typeRedisClanName() {
        Class<?>[] parameters = {RedisClan.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * ClanModule and int in, RedisClan out, shared by getRedisClan1 and getRedisClan2.
     */
    private static MethodType typeGetRedisClan() {
        Class<?>[] parameters = {ClanModule.class, int.class};
        return MethodType.methodType(RedisClan.class, parameters);
    }

    /**
     * Document in, String out, used by both documentToString wrappers.
     */
    private static MethodType typeDocumentToString() {
        Class<?>[] parameters = {Document.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * DatabaseClan in, Document out, shared by all three getDocument wrappers.
     */
    private static MethodType typeGetDocument() {
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * RedisClan in, DocumentCommon out. The caller casts the result down to DatabaseClan.
     */
    private static MethodType typeToDocumentCommon() {
        Class<?>[] parameters = {RedisClan.class};
        return MethodType.methodType(DocumentCommon.class, parameters);
    }

    /**
     * HashMap and Object key in, boolean out. The key is Object, so the int id must be boxed
     * before the call.
     */
    private static MethodType typeMapContainsKey() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * ClanModule in, HashMap out, used by the five getClanMap wrappers.
     */
    private static MethodType typeGetClanMap() {
        Class<?>[] parameters = {ClanModule.class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * int in, Integer out, used by the three boxInt wrappers that make map keys.
     */
    private static MethodType typeBoxInt() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Clan in, boolean out, used by checkClan.
     */
    private static MethodType typeCheckClan() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * HashMap and Object in, Object out. Callers cast the result to Clan.
     */
    private static MethodType typeMapGet() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Clan in, DatabaseClan out, shared by toDatabaseClan1 and toDatabaseClan2.
     */
    private static MethodType typeToDatabaseClan() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(DatabaseClan.class, parameters);
    }

    /**
     * Core and Runnable in, nothing out, used by runOnCore in onDebugMembers.
     */
    private static MethodType typeRunOnCore() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * No arguments, CloudBasedCore out, shared by getCore1 and getCore2.
     */
    private static MethodType typeGetCore() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * List in, Iterator out, used for the player list and for the collected clan list.
     */
    private static MethodType typeIterator() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * PlayerAdapter in, List out, used by getPlayers.
     */
    private static MethodType typeGetPlayers() {
        Class<?>[] parameters = {PlayerAdapter.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * AdapterHandler in, PlayerAdapter out.
     */
    private static MethodType typeGetPlayerAdapter() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(PlayerAdapter.class, parameters);
    }

    /**
     * CloudBasedCore in, AdapterHandler out.
     */
    private static MethodType typeGetAdapterHandler() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    /**
     * Iterator in, boolean out, shared by hasNext1 and hasNext2.
     */
    private static MethodType typeHasNext() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Iterator in, Object out. Callers cast each element to DatabasePlayer or Clan.
     */
    private static MethodType typeNext() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * DatabasePlayer in, int out, shared by getClanId1 and getClanId2.
     */
    private static MethodType typeGetClanId() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * ClanModule and int in, Clan out, used by getClan.
     */
    private static MethodType typeGetClan() {
        Class<?>[] parameters = {ClanModule.class, int.class};
        return MethodType.methodType(Clan.class, parameters);
    }

    /**
     * UUID in, String out, used for the document key.
     */
    private static MethodType typeUuidToString() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * DatabasePlayer in, UUID out, shared by getUniqueId1 and getUniqueId2.
     */
    private static MethodType typeGetUniqueId() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * UUID and Object in, boolean out. The second parameter is Object, so any value can be
     * compared.
     */
    private static MethodType typeUuidEquals() {
        Class<?>[] parameters = {UUID.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Clan in, UUID out, used by getOwner.
     */
    private static MethodType typeGetOwner() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Rank in, String out, used by rankName.
     */
    private static MethodType typeRankName() {
        Class<?>[] parameters = {Rank.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Clan in, Rank out. It takes only the clan, with no player argument.
     */
    private static MethodType typeGetRank() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    /**
     * Document, String key and Object value in, Document out, used by documentPut.
     */
    private static MethodType typeDocumentPut() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * List and Object in, boolean out, used by listAdd.
     */
    private static MethodType typeListAdd() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Clan and UpdateType in, nothing out, used by updateClan.
     */
    private static MethodType typeUpdateClan() {
        Class<?>[] parameters = {Clan.class, ClanUpdatePacket.UpdateType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * No arguments, UpdateType out, used by getUpdateType.
     */
    private static MethodType typeGetUpdateType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ClanUpdatePacket.UpdateType.class, parameters);
    }

    /**
     * Builder and int in, builder out, shared by appendInt1 and appendInt2.
     */
    private static MethodType typeAppendInt() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * List in, int out, used by listSize.
     */
    private static MethodType typeListSize() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * HashMap in, int out, used by mapSize in onClearCache.
     */
    private static MethodType typeMapSize() {
        Class<?>[] parameters = {HashMap.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * HashMap in, nothing out, used by mapClear.
     */
    private static MethodType typeMapClear() {
        Class<?>[] parameters = {HashMap.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Owns cell 0. On first use it links a call site of type (CommandSender,String)void, and it
     * then passes the sender and the text from builderToString1 to that target. It serves the
     * first line of isRedisCached.
     */
    private static void sendMessage1(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking runs the bootstrap with this class's own lookup. keep stores the result
                // only if the cell is still empty, so a concurrent first call reuses whichever
                // site was stored first.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                // A link failure is stored in the same cell, so later calls throw the same error
                // without bootstrapping again.
                linked = Linkage.keep(0, null, error);
            }
        }
        // get either returns the CallSite or rethrows the cached error. The target is then invoked
        // with exactly the declared types, which Linkage.link already checked.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            // Exceptions thrown by the target, checked or not, propagate unchanged through pass
            // rather than being wrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 2, the String-producing site for isRedisCached's first line. The result is cast
     * from the exact String return type of the target.
     */
    private static String builderToString1(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 3. It appends the boolean from isCached after the prefix for isRedisCached's first
     * line and returns the builder for the next call in the chain.
     */
    private static StringBuilder appendBoolean1(StringBuilder builder, boolean value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 4, the innermost append for isRedisCached's first line. It receives the new
     * StringBuilder and the string-table prefix.
     */
    private static StringBuilder appendString1(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 5. Its target takes the module and the clan id and returns a boolean, which the
     * first line of isRedisCached prints.
     */
    private static boolean isCached(ClanModule module, int clanId) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIsCached()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(module, clanId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 6, a no-argument site returning ClanModule. This is the module used by isCached in
     * isRedisCached's first line.
     */
    private static ClanModule getClanModule1() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 7 and receives the second line of isRedisCached. It has its own cell despite
     * sharing a type with cell 0, because each call in the source links separately.
     */
    private static void sendMessage2(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 8, turning the builder for isRedisCached's second line into the String passed to
     * sendMessage2.
     */
    private static String builderToString2(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 9, the outer append of isRedisCached's second line, whose value is the text from
     * getRedisClanName.
     */
    private static StringBuilder appendString2(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 10, the inner append that puts the second line's prefix into the new builder
     * before getRedisClan1 runs.
     */
    private static StringBuilder appendString3(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 11. It takes the RedisClan returned by getRedisClan1 and returns the String
     * printed on isRedisCached's second line.
     */
    private static String getRedisClanName(RedisClan clan) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeRedisClanName()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 12. Its target maps the module and clan id to a RedisClan for the second line.
     */
    private static RedisClan getRedisClan1(ClanModule module, int clanId) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetRedisClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(module, clanId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 13, the module fetch for the second line of isRedisCached.
     */
    private static ClanModule getClanModule2() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 14 and receives the third line of isRedisCached, which carries the document text.
     */
    private static void sendMessage3(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 15, producing the String of isRedisCached's third line from its builder.
     */
    private static String builderToString3(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 16, appending the document text from documentToString1 after the third line's
     * prefix.
     */
    private static StringBuilder appendString4(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 17, the innermost append of the third line, holding its string-table prefix.
     */
    private static StringBuilder appendString5(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 18, turning the Document from getDocument1 into the String appended on the third
     * line.
     */
    private static String documentToString1(Document document) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 19. Its target expects a DatabaseClan, which is why the caller casts the
     * DocumentCommon result before calling.
     */
    private static Document getDocument1(DatabaseClan clan) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 20. Its target takes a RedisClan and returns a DocumentCommon, the static type
     * that isRedisCached casts down to DatabaseClan.
     */
    private static DocumentCommon toDocumentCommon(RedisClan clan) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToDocumentCommon()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (DocumentCommon) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 21, a second RedisClan lookup with its own link, separate from cell 12.
     */
    private static RedisClan getRedisClan2(ClanModule module, int clanId) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetRedisClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(module, clanId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 22, the module fetch for the third line of isRedisCached.
     */
    private static ClanModule getClanModule3() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 23 and receives the first line of isObjectCached, which carries the containsKey
     * result.
     */
    private static void sendMessage4(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 24, producing that first line's String from its builder.
     */
    private static String builderToString4(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 25, appending the boolean from mapContainsKey after the prefix.
     */
    private static StringBuilder appendBoolean2(StringBuilder builder, boolean value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 26, the innermost append of isObjectCached's first line.
     */
    private static StringBuilder appendString6(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 27. Its target takes the map and an Object key and returns a boolean, here called
     * with the boxed clan id.
     */
    private static boolean mapContainsKey(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapContainsKey()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 28. It returns the HashMap read from the module for the containsKey check.
     */
    private static HashMap getClanMap1(ClanModule module) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanMap()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 29, the module fetch for isObjectCached's first line.
     */
    private static ClanModule getClanModule4() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 30. It boxes the clan id for the containsKey lookup, because the map wrappers take
     * Object keys.
     */
    private static Integer boxInt1(int value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 31 and receives the second line of isObjectCached, which carries the checkClan
     * result.
     */
    private static void sendMessage5(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 32, producing the second line's String from its builder.
     */
    private static String builderToString5(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 33, appending the boolean returned by checkClan.
     */
    private static StringBuilder appendBoolean3(StringBuilder builder, boolean value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 34, the prefix append for isObjectCached's second line.
     */
    private static StringBuilder appendString7(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 35. Its target takes the Clan cast from the map value, which may be null when the
     * id has no entry, and returns a boolean.
     */
    private static boolean checkClan(Clan clan) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeCheckClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 36. Its target returns the map value as Object, which the caller casts to Clan.
     */
    private static Object mapGet1(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapGet()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 37. It returns the map again for the second line's lookup, fetched separately from
     * cell 28's map.
     */
    private static HashMap getClanMap2(ClanModule module) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanMap()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 38, the module fetch behind that second map read.
     */
    private static ClanModule getClanModule5() {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 39, boxing the id for the second line's map lookup.
     */
    private static Integer boxInt2(int value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 40 and receives the third line of isObjectCached, which carries the document text.
     */
    private static void sendMessage6(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 41, producing the third line's String from its builder.
     */
    private static String builderToString6(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 42, appending the text from documentToString2 after the prefix.
     */
    private static StringBuilder appendString8(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 43, the innermost append holding the third line's prefix.
     */
    private static StringBuilder appendString9(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 44, turning the Document from getDocument2 into text.
     */
    private static String documentToString2(Document document) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 45. It reads the Document from the DatabaseClan that toDatabaseClan1 returns.
     */
    private static Document getDocument2(DatabaseClan clan) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 46. It converts the Clan taken from the map into the DatabaseClan that
     * getDocument2 expects.
     */
    private static DatabaseClan toDatabaseClan1(Clan clan) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToDatabaseClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 47, the map lookup for the third line, linked apart from cell 36.
     */
    private static Object mapGet2(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapGet()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 48, the map fetch for the third line.
     */
    private static HashMap getClanMap3(ClanModule module) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanMap()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 49, the module fetch for the third line.
     */
    private static ClanModule getClanModule6() {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 50, boxing the id for the third map lookup.
     */
    private static Integer boxInt3(int value) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 51. Its target receives the core and the Runnable built in onDebugMembers. Whether
     * and when that Runnable runs is decided by the target, not here.
     */
    private static void runOnCore(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeRunOnCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 52. It returns the core that runOnCore receives.
     */
    private static CloudBasedCore getCore1() {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 53. It returns the Iterator over the player list used by the first loop.
     */
    private static Iterator iterator1(List list) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIterator()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 54. Its target takes the PlayerAdapter and returns the raw List walked in
     * onDebugMembers.
     */
    private static List getPlayers(PlayerAdapter adapter) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayers()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 55. It reaches the PlayerAdapter from the adapter handler.
     */
    private static PlayerAdapter getPlayerAdapter(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerAdapter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (PlayerAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 56. It reaches the adapter handler from the core returned by getCore2.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetAdapterHandler()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 57, a second core fetch inside the task, linked apart from cell 52.
     */
    private static CloudBasedCore getCore2() {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 58. It controls the player loop, which ends when the target returns false.
     */
    private static boolean hasNext1(Iterator iterator) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHasNext()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 59. It returns the next player as Object, and the caller casts it to
     * DatabasePlayer.
     */
    private static Object next1(Iterator iterator) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNext()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 60. The returned int is tested against 0 to skip players without a clan.
     */
    private static int getClanId1(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 61. It resolves the player's clan id to a Clan through the module.
     */
    private static Clan getClan(ClanModule module, int clanId) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (Clan) ((CallSite) linked.get()).getTarget().invokeExact(module, clanId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 62, the module fetch for getClan inside the player loop.
     */
    private static ClanModule getClanModule7() {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 63, a second read of the player's clan id, used as the getClan argument.
     */
    private static int getClanId2(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 64. It returns the Document that documentPut then receives in the player loop.
     */
    private static Document getDocument3(DatabaseClan clan) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 65, converting the clan to DatabaseClan for getDocument3.
     */
    private static DatabaseClan toDatabaseClan2(Clan clan) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToDatabaseClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 66. It turns the player's UUID into the String used as the document key.
     */
    private static String uuidToString(UUID uuid) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 67, the UUID read for the document key.
     */
    private static UUID getUniqueId1(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUniqueId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 68. Its target compares the owner UUID with an Object, and the boolean it returns
     * chooses between the owner label and the rank name.
     */
    private static boolean uuidEquals(UUID uuid, Object other) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidEquals()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(uuid, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 69. It returns the clan's owner UUID, which is the receiver side of the
     * comparison.
     */
    private static UUID getOwner(Clan clan) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetOwner()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 70, a second UUID read for the player, used in the owner comparison.
     */
    private static UUID getUniqueId2(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUniqueId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 71, converting the Rank from getRank into the stored rank text.
     */
    private static String rankName(Rank rank) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeRankName()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 72. Its target takes only the Clan and returns the Rank used for non-owners.
     */
    private static Rank getRank(Clan clan) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetRank()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(clan);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 73. Its target takes the Document, a String key and an Object value and returns a
     * Document, which the player loop ignores.
     */
    private static Document documentPut(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentPut()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 74. It adds the clan to the ArrayList and returns a boolean that the caller
     * ignores.
     */
    private static boolean listAdd(List list, Object element) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeListAdd()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 75. It returns the Iterator over the collected clans for the update pass.
     */
    private static Iterator iterator2(List list) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIterator()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 76, ending the update pass when the target returns false.
     */
    private static boolean hasNext2(Iterator iterator) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHasNext()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 77, returning each collected clan as Object for the cast to Clan.
     */
    private static Object next2(Iterator iterator) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNext()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 78. Its target receives each collected clan and the UpdateType from getUpdateType.
     */
    private static void updateClan(Clan clan, ClanUpdatePacket.UpdateType updateType) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUpdateClan()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(clan, updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 79, a no-argument site returning UpdateType, called anew for each clan entry.
     */
    private static ClanUpdatePacket.UpdateType getUpdateType() {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetUpdateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (ClanUpdatePacket.UpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 80 and receives the final count line of onDebugMembers inside the task.
     */
    private static void sendMessage7(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 81, producing the count line's String from its builder.
     */
    private static String builderToString7(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 82, the outer append that adds the suffix after the count.
     */
    private static StringBuilder appendString10(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 83, appending the list size after the prefix.
     */
    private static StringBuilder appendInt1(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 84, the innermost append holding the count line's prefix.
     */
    private static StringBuilder appendString11(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 85. It returns the entry count of the collected list, one per qualifying member.
     */
    private static int listSize(List list) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeListSize()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 86. It returns the map size read before clearing in onClearCache.
     */
    private static int mapSize(HashMap map) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapSize()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 87, the map fetch for the size read.
     */
    private static HashMap getClanMap4(ClanModule module) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanMap()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 88, the module fetch for the size read.
     */
    private static ClanModule getClanModule8() {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 89. Its target takes the HashMap and returns nothing, and it runs after the size
     * has been read.
     */
    private static void mapClear(HashMap map) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeMapClear()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 90, a second map fetch from a separate module read, used for mapClear.
     */
    private static HashMap getClanMap5(ClanModule module) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanMap()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 91, the module fetch behind the map passed to mapClear.
     */
    private static ClanModule getClanModule9() {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetClanModule()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 92 and receives the reply of onClearCache.
     */
    private static void sendMessage8(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 93, producing onClearCache's reply String from its builder.
     */
    private static String builderToString8(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 94, the outer append that adds the suffix after the count.
     */
    private static StringBuilder appendString12(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 95, appending the size read before mapClear.
     */
    private static StringBuilder appendInt2(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Owns cell 96, the last cell in the array and the innermost append for onClearCache's reply
     * prefix.
     */
    private static StringBuilder appendString13(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
