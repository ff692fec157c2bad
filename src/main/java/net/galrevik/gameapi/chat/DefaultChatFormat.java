/*
 * Formats in-game chat by overriding four ChatFormat hooks. getPrefix picks the sender's prefix
 * for a given receiver, getReceiver picks who gets a message, getMessage may rewrite the text, and
 * sendMessage assembles the final line and delivers it. The first three hooks branch on a
 * game-phase test and on per-player and team checks, and otherwise fall back to a rank name, all
 * online players, or the unchanged text. sendMessage has no phase test and chooses between two
 * layouts by visibility. Every method call the hooks make goes through a private static helper
 * that links a CallSite on first use by asking bootstrap to resolve a member from a spec string.
 * The helper caches that site, or the linkage failure, in its own slot of Linkage.cells. The
 * static initializer must fill intConstants, then stringTable, then bootstrapSpecs and
 * bootstrapClasses, because each table is sized and indexed through the ones before it and
 * bootstrap reads all of them.
 */
package net.galrevik.gameapi.chat;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The four overridden hooks are the only instance methods and the class declares no instance
 * fields, so any number of instances share the same static tables and linked call sites.
 */
public class DefaultChatFormat extends ChatFormat {

    /**
     * Chooses the sender's prefix as one receiver sees it. Inside the phase, a true isSpectator
     * returns a fixed table entry at once, and a true isAlive builds one of two team-coloured
     * layouts. Every other case drops through to the rank lookup at the end. The message text only
     * matters for the second team layout, and the receiver only matters in the rank fallback.
     */
    @Override
    public String getPrefix(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer receiver, String message) {
        // The GameAPI, its phase and the PhaseType to compare with are fetched through slots 3, 2
        // and 4 on every call, so nothing from an earlier message is reused. The two inner calls
        // run left to right before the test itself.
        if (isPhaseActive(getPhase(getGameApi()), getPhaseType())) {
            // Each chain below resolves the sender's AbstractGamePlayer again from apiPlayer
            // through a slot of its own instead of keeping one local, so a single getPrefix call
            // can link and invoke over a dozen separate call sites.
            if (isSpectator(getSenderPlayer(apiPlayer))) {
                // Returns the entry at intConstants[0] without looking at the message or the
                // receiver.
                return stringTable[intConstants[0]];
            }
            // When isAlive is false the method leaves this block and returns the rank name below,
            // even though the phase test passed.
            if (isAlive(getPrefixPlayer(apiPlayer))) {
                // intConstants[1] is the length of a one-space string, so this compares the team
                // id with 1. A sender in team 1 always gets the first layout, whatever the message
                // says.
                if (getTeamId(getTeam(getBuilderPlayer(apiPlayer))) == intConstants[1]) {
                    // Nested calls run innermost first, so the builder receives, in order: table
                    // entry 1, the team colour (slots 20, 19, 18), the team name (slots 23, 22,
                    // 21), table entry 2, and the colour again (slots 26, 25, 24). For colour C
                    // and name N the text is entry1, C, N, entry2, C.
                    return buildText(appendValue(appendText(appendLabel(appendPrefixValue(appendSuffix(new StringBuilder(), stringTable[intConstants[1]]),
                            getTeamColor(getSenderTeam(getPrefixSenderPlayer(apiPlayer)))), getTeamName(getRankTeam(getTeamSenderPlayer(apiPlayer)))),
                            stringTable[intConstants[2]]), getColorTeam(getColorTeamOfSender(getColorSenderPlayer(apiPlayer)))));
                }
                // Builder for the second layout. Its opening piece is chosen from the message text
                // just below.
                StringBuilder builder = new StringBuilder();
                java.lang.String prefix;
                // The message is checked for table entries 3 and 4. If it contains neither, entry
                // 6 opens the line; otherwise entry 5 does. Because of the negations and &&,
                // containsTextAlt only runs when containsText returned false.
                if (!containsText(message, stringTable[intConstants[3]]) && !containsTextAlt(message, stringTable[intConstants[4]])) {
                    prefix = stringTable[intConstants[6]];
                } else {
                    prefix = stringTable[intConstants[5]];
                }
                // Same five-part order as the first layout: the chosen opening piece, the team
                // colour (slots 37, 36, 35), the team name (slots 40, 39, 38), table entry 7, and
                // the colour again (slots 43, 42, 41).
                return buildTextAlt(appendFormatValue(appendFormatText(appendNameText(appendNameValue(appendChatPrefix(builder, prefix),
                        getSuffixColor(getNameTeam(getNameSenderPlayer(apiPlayer)))), getNameOfTeam(getNameTeamOfSender(getNameSenderPlayer2(apiPlayer)))),
                        stringTable[intConstants[7]]), getSuffixPlayerColor(getSuffixTeam(getSuffixPlayerHolder(apiPlayer)))));
            }
        }
        // Fallback for every path that did not return above. The flag handed to getRank is whether
        // the List obtained from the sender's Bukkit Player holds the receiver's UUID. The same
        // sender can therefore produce different rank names for different receivers.
        return getRankName(getRank(apiPlayer, listContains(getHiddenList(getBukkitPlayer(apiPlayer)), getUniqueId(receiver))));
    }

    /**
     * Returns the players who should get the sender's message. Outside the phase, and inside it
     * for a sender who is neither spectating nor playing, this is the whole online list. Otherwise
     * the list is either narrowed by one of two stream filters or kept whole, depending on the
     * sender's team and the message text.
     */
    @Override
    public List<BukkitAPIPlayer> getReceiver(BukkitAPIPlayer apiPlayer, String message) {
        // Same three-part phase test as getPrefix, but linked through its own slots (52, 51, 53),
        // so each hook links its call sites independently on first use.
        if (isPhaseRunning(getCurrentPhase(getMainGameApi()), getCurrentPhaseType())) {
            // A spectating sender reaches only those online players for whom isInGame holds. The
            // result is whatever list the collector from toList() produces.
            if (isSpectating(getReceivingPlayer(apiPlayer))) {
                // The raw List from the core is streamed, filtered and collected, and the Object
                // result is cast to List unchecked. The lambda casts each element to
                // BukkitAPIPlayer, so an element of any other type throws ClassCastException while
                // filtering.
                return (List) collectFirst(filterStream(streamOf(getOnlinePlayers(getBukkitCore(getCloudCore()))),
                        player -> isInGame(getFilterPlayer((BukkitAPIPlayer) player))), toList());
            }
            // For a playing sender, a team id equal to intConstants[1], that is 1, sends to
            // everyone online. Any other team id leaves the decision to the message text.
            if (isPlaying(getFormatPlayer(apiPlayer))) {
                // The team id and team are resolved through slots 69, 68 and 67, separately from
                // the chains used in getPrefix.
                if (getTeamIdOfSender(getSpectatorTeamPlayer(getSpectatorPlayer(apiPlayer))) == intConstants[1]) {
                    return getOnlinePlayersAlt(getBukkitCoreAlt(getCloudCoreAlt()));
                }
                // When the message contains neither table entry 8 nor entry 9, only players that
                // isTeamMember accepts for the sender's team are kept. A message containing either
                // entry goes to everyone online, as the return after this block shows.
                if (!containsTextFilter(message, stringTable[intConstants[8]]) && !containsTextAlt2(message, stringTable[intConstants[9]])) {
                    // getReceiverTeam(getFilterSender(apiPlayer)) sits inside the lambda, so the
                    // sender's team is looked up again for every candidate. That costs two linked
                    // calls per online player, on top of getListedPlayer and isTeamMember.
                    return (List) collectFiltered(filterStreamAlt(streamOfAlt(getOnlinePlayersAlt2(getBukkitCoreAlt2(getCloudCoreAlt2()))),
                            player -> isTeamMember(getReceiverTeam(getFilterSender(apiPlayer)), getListedPlayer((BukkitAPIPlayer) player))), toListAlt());
                }
                // Reached when the message contains entry 8 or entry 9. The whole online list from
                // slots 88, 87 and 86 is returned.
                return getOnlinePlayersAlt3(getBukkitCoreAlt3(getCloudCoreAlt3()));
            }
        }
        // Outside the phase, or for a sender who is neither spectating nor playing, the core's
        // list is returned as it comes from slot 89; no copy is made here.
        return getOnlinePlayersAlt4(getBukkitCoreAlt4(getCloudCoreAlt4()));
    }

    /**
     * Possibly rewrites the chat text. The text changes only when all of these hold: the phase
     * test passes, the sender is not silenced, isChatFiltered is true, and the text contains entry
     * 10 or entry 11. Every other case returns input itself.
     */
    @Override
    public String getMessage(BukkitAPIPlayer apiPlayer, String input) {
        if (isPhaseEnabled(getActivePhase(getMainGameApiRoot()), getActivePhaseType())) {
            // A silenced sender's text passes through untouched, before any filter check runs.
            if (isSilenced(getMutedPlayer(apiPlayer))) {
                return input;
            }
            // isChatFiltered is evaluated first. When it is false, neither contains check runs,
            // thanks to &&.
            if (isChatFiltered(getFilterSenderPlayer(apiPlayer))
                    && (containsMessage(input, stringTable[intConstants[10]]) || containsMessageAlt(input, stringTable[intConstants[11]]))) {
                // Two replacements are chained: replaceText turns entry 12 into entry 13 on the
                // input, then replaceTextAlt turns entry 14 into entry 15 on that result. Because
                // of this order, text inserted by the first replacement can itself be matched by
                // the second.
                return replaceTextAlt(replaceText(input, stringTable[intConstants[12]], stringTable[intConstants[13]]), stringTable[intConstants[14]],
                        stringTable[intConstants[15]]);
            }
        }
        return input;
    }

    /**
     * Builds one delivery line for one receiver and sends it to that receiver. The two branches
     * share the same piece order and differ only in their separator entries (16/17 versus 18/19)
     * and in the call-site slots they use (104 to 118 versus 119 to 130).
     */
    @Override
    public void sendMessage(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer receiver, String message) {
        // && binds tighter than ||, so the first layout is used in two cases. The first is when
        // the receiver is the very same object as the sender and isVanished holds for it. The
        // second is whenever isVisibleTo(apiPlayer, receiver) is true. The == test compares
        // references and runs first, so isVanished is only called for the same object; an equal
        // but distinct BukkitAPIPlayer does not count.
        if (receiver == apiPlayer && isVanished(getApiPlayer(apiPlayer)) || isVisibleTo(apiPlayer, receiver)) {
            // Appends run innermost first and give: the text from formatMessage(this, sender,
            // receiver, message), the sender's name, entry 16, the name read from the receiver's
            // APIPlayer, entry 17, and the raw message. The finished line goes to receiver, not to
            // the sender.
            sendToPlayer(receiver,
                    buildMessage(appendMessage(appendSender(appendReceiver(appendDivider(appendSpace(appendMessageTail(new StringBuilder(),
                    formatMessage(this, apiPlayer, receiver, message)), getNameOf(apiPlayer)), stringTable[intConstants[16]]),
                    getApiNameOf(getApiPlayerAlt(receiver))), stringTable[intConstants[17]]), message)));
            // Returning here keeps the second layout from being sent as well; without it the
            // receiver would get two lines for one message.
            return;
        }
        // Any case not matched above uses this layout: the same piece order, with entries 18 and
        // 19 as separators and slots 119 to 130.
        sendToPlayerAlt(receiver,
                buildReply(appendPrefixText(appendNameLabel(appendSuffixText(appendColon(appendSpaceAlt(appendMessageText(new StringBuilder(),
                formatMessageAlt(this, apiPlayer, receiver, message)), getNameAlt(apiPlayer)), stringTable[intConstants[18]]),
                getApiNameAlt2(getApiPlayerAlt2(receiver))), stringTable[intConstants[19]]), message)));
    }

    /**
     * Field types for field-access specs, looked up by the number in a spec's third part. The
     * static initializer gives it a single element, PhaseType.class.
     */
    private static Class<?>[] bootstrapClasses;
    /**
     * Every text piece the hooks use, plus the spec strings copied into bootstrapSpecs. It is
     * filled once by initStringTable; an entry whose DES-based decoder failed holds null.
     */
    private static java.lang.String[] stringTable;
    /**
     * One spec per linkable member, indexed by the integer parsed from a call-site name. bootstrap
     * splits each spec on stringTable[intConstants[20]] into four parts: owner class, member name,
     * descriptor or field-type index, and a tag whose length picks the kind of lookup.
     */
    private static java.lang.String[] bootstrapSpecs;
    /**
     * Indexes and sizes used throughout the class. It must be filled before every other static
     * table, because the other tables are sized and indexed through it.
     */
    private static int[] intConstants;

    // Caches each linked call site (or the linkage error) per slot, so linking happens once.
    private static final class Linkage {
        /**
         * One slot per helper. Slot 1 holds the bootstrap MethodHandle, and every other slot holds
         * a linked CallSite record. The 131 slots cover indexes 0 to 130, so each helper's
         * hard-coded index must stay unique and below 131. Slots only go from null to set, never
         * back.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(131);
        /**
         * keep is called either with a result and a null error, or with a null value and an error,
         * so only one of the two fields is meaningful per record.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a record only if the slot is still empty, then reads the slot back. When two
         * threads link the same slot at once, both continue with whichever record won the
         * compareAndSet, and the losing result is dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the cached LinkageError on every call instead of relinking, so a slot that
         * failed once fails the same way for as long as the class stays loaded.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks what comes back. A
         * non-CallSite result, including null, raises ClassCastException, and a target type
         * different from arguments[2] raises WrongMethodTypeException. Errors pass through as they
         * are; any other throwable, including those two, is wrapped in BootstrapMethodError.
         * BootstrapMethodError is a LinkageError, so the calling helper caches it.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object value = handle.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The types must match exactly. getTeamId passes (Team)int, which a findVirtual
                // handle for a no-argument int method on Team satisfies, since findVirtual puts
                // the receiver first in the handle's type.
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. A LinkageError cause
         * is returned as is. Otherwise the default IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, according to the exception's
         * class. For example, a NoSuchMethodException without a cause becomes a NoSuchMethodError
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // Kept for any ReflectiveOperationException not matched by the three checks below,
            // such as ClassNotFoundException.
            LinkageError converted = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                converted = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(error.getMessage());
            }
            // Uses the original cause when there is one, otherwise the exception itself, so the
            // trace of the failed lookup stays attached.
            converted.initCause(error.getCause() == null ? error : error.getCause());
            return converted;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call site, so checked throwables escape
            // without a throws clause. The method never returns normally; its declared result only
            // lets callers write throw Linkage.pass(...) so the compiler sees the branch end.
            throw (T) throwable;
        }
    }

    // Resolves a member from the spec table entry named by the call site's name.
    private static CallSite bootstrap(MethodHandles.Lookup caller, java.lang.String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // The call-site name must parse as an int that indexes bootstrapSpecs. Any Exception, such
        // as an unknown class, a missing member or an index out of range, is printed and turned
        // into a null return, which Linkage.site then reports as BootstrapMethodError. The type
        // argument plays no part in the lookup; Linkage.site compares it with the handle's type
        // afterwards.
        try {
            // The separator is table entry 20. A spec with fewer than four parts fails below with
            // ArrayIndexOutOfBoundsException, which the catch handles like any other lookup
            // failure.
            java.lang.String[] spec = bootstrapSpecs[Integer.parseInt(name)].split(stringTable[intConstants[20]]);
            Class<?> owner = Class.forName(spec[0]);
            java.lang.String memberName = spec[1];
            MethodHandle handle = null;
            // The kind of member is encoded in the length of the fourth part. Lengths 0 and 1 mean
            // a static method, 2 an instance method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            int tag = spec[3].length();
            if (tag <= 2) {
                // Method descriptors are parsed with this class's loader, so every type named in a
                // descriptor must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(spec[2], DefaultChatFormat.class.getClassLoader());
                if (tag == 2) {
                    handle = caller.findVirtual(owner, memberName, methodType);
                } else {
                    handle = caller.findStatic(owner, memberName, methodType);
                }
            } else {
                // For fields, the third part is a number into bootstrapClasses rather than a
                // descriptor. That array has one element, so only index 0 is in range, and any
                // other number is caught below as a failure.
                Class<?> fieldType = bootstrapClasses[Integer.parseInt(spec[2])];
                if (tag == 3) {
                    handle = caller.findGetter(owner, memberName, fieldType);
                } else if (tag == 4) {
                    handle = caller.findStaticGetter(owner, memberName, fieldType);
                } else if (tag == 5) {
                    handle = caller.findSetter(owner, memberName, fieldType);
                } else {
                    handle = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, which is what allows each helper to
            // cache its site once and never relink it.
            return new ConstantCallSite(handle);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes bootstrapSpecs by intConstants[21] and copies stringTable entries into it. Both the
     * destination slot and the source entry go through intConstants, so moving an entry in either
     * table means changing this mapping too. It reads stringTable, so it must run after
     * initStringTable.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new java.lang.String[intConstants[21]];
        bootstrapSpecs[intConstants[22]] = stringTable[intConstants[23]];
        bootstrapSpecs[intConstants[2]] = stringTable[intConstants[24]];
        bootstrapSpecs[intConstants[25]] = stringTable[intConstants[22]];
        bootstrapSpecs[intConstants[15]] = stringTable[intConstants[26]];
        bootstrapSpecs[intConstants[27]] = stringTable[intConstants[28]];
        bootstrapSpecs[intConstants[8]] = stringTable[intConstants[29]];
        bootstrapSpecs[intConstants[24]] = stringTable[intConstants[30]];
        bootstrapSpecs[intConstants[10]] = stringTable[intConstants[31]];
        bootstrapSpecs[intConstants[29]] = stringTable[intConstants[32]];
        bootstrapSpecs[intConstants[33]] = stringTable[intConstants[27]];
        bootstrapSpecs[intConstants[34]] = stringTable[intConstants[34]];
        bootstrapSpecs[intConstants[16]] = stringTable[intConstants[35]];
        bootstrapSpecs[intConstants[36]] = stringTable[intConstants[25]];
        bootstrapSpecs[intConstants[11]] = stringTable[intConstants[37]];
        bootstrapSpecs[intConstants[9]] = stringTable[intConstants[36]];
        bootstrapSpecs[intConstants[5]] = stringTable[intConstants[38]];
        bootstrapSpecs[intConstants[19]] = stringTable[intConstants[33]];
        bootstrapSpecs[intConstants[32]] = stringTable[intConstants[21]];
        bootstrapSpecs[intConstants[20]] = stringTable[intConstants[39]];
        bootstrapSpecs[intConstants[23]] = stringTable[intConstants[40]];
        bootstrapSpecs[intConstants[7]] = stringTable[intConstants[41]];
        bootstrapSpecs[intConstants[17]] = stringTable[intConstants[42]];
        bootstrapSpecs[intConstants[12]] = stringTable[intConstants[43]];
        bootstrapSpecs[intConstants[30]] = stringTable[intConstants[44]];
        bootstrapSpecs[intConstants[1]] = stringTable[intConstants[45]];
        bootstrapSpecs[intConstants[26]] = stringTable[intConstants[46]];
        bootstrapSpecs[intConstants[14]] = stringTable[intConstants[47]];
        bootstrapSpecs[intConstants[38]] = stringTable[intConstants[48]];
        bootstrapSpecs[intConstants[13]] = stringTable[intConstants[49]];
        bootstrapSpecs[intConstants[6]] = stringTable[intConstants[50]];
        bootstrapSpecs[intConstants[31]] = stringTable[intConstants[51]];
        bootstrapSpecs[intConstants[18]] = stringTable[intConstants[52]];
        bootstrapSpecs[intConstants[4]] = stringTable[intConstants[53]];
        bootstrapSpecs[intConstants[37]] = stringTable[intConstants[54]];
        bootstrapSpecs[intConstants[35]] = stringTable[intConstants[55]];
        bootstrapSpecs[intConstants[3]] = stringTable[intConstants[56]];
        bootstrapSpecs[intConstants[0]] = stringTable[intConstants[57]];
        bootstrapSpecs[intConstants[28]] = stringTable[intConstants[58]];
    }

    /**
     * Fills 60 entries with integers computed from constant expressions. Entries 1, 2 and 3 are
     * the lengths of one-, two- and three-space strings. In the other expressions, + and - bind
     * tighter than &, and & tighter than ^, which fixes how each value is grouped. Every other
     * table is sized or indexed through these values, so changing one entry moves whatever slot it
     * names.
     */
    private static void initIntConstants() {
        intConstants = new int[60];
        intConstants[0] = (203 + 105 - 93 + 19 ^ 130 + 25 - 12 + 20) & (0xdc ^ 0x99 ^ (0xc8 ^ 0xc4) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x99 ^ 0xbe ^ (0x40 ^ 0x63);
        intConstants[5] = 0x1a ^ 0x39 ^ (0xbd ^ 0x9b);
        intConstants[6] = 0x1e ^ 0x18;
        intConstants[7] = 0x51 ^ 0x56;
        intConstants[8] = 0x4c ^ 0x44;
        intConstants[9] = 0x3c ^ 0x35;
        intConstants[10] = 0x79 ^ 0x73;
        intConstants[11] = 0x12 ^ 0x19;
        intConstants[12] = 181 + 96 - 213 + 141 ^ 39 + 107 - 51 + 98;
        intConstants[13] = 145 + 43 - 90 + 76 ^ 69 + 152 - 174 + 116;
        intConstants[14] = 0x1c ^ 0x12;
        intConstants[15] = 0x3c ^ 7 ^ (0x65 ^ 0x51);
        intConstants[16] = 0xb0 ^ 0xa0;
        intConstants[17] = 35 + 20 - -4 + 89 ^ 19 + 125 - 54 + 43;
        intConstants[18] = 0xad ^ 0x96 ^ (0x4f ^ 0x66);
        intConstants[19] = 150 + 148 - 287 + 147 ^ 101 + 76 - 131 + 95;
        intConstants[20] = 0xc0 ^ 0x80 ^ (0xf6 ^ 0xa2);
        intConstants[21] = 0x74 ^ 0x52;
        intConstants[22] = 0x45 ^ 0xb ^ (0x24 ^ 0x7d);
        intConstants[23] = 0x45 ^ 0x50;
        intConstants[24] = 0x11 ^ 0x5f ^ (0x23 ^ 0x7b);
        intConstants[25] = 0xa6 ^ 0x87;
        intConstants[26] = 0x8a ^ 0xaf ^ (0x65 ^ 0x58);
        intConstants[27] = 0xa5 ^ 0xbb;
        intConstants[28] = 0x8a ^ 0x93;
        intConstants[29] = 0xa2 ^ 0xb8;
        intConstants[30] = 0x38 ^ 0x44 ^ (0xf9 ^ 0x9e);
        intConstants[31] = 10 + 122 - 20 + 54 ^ 88 + 72 - 148 + 174;
        intConstants[32] = 100 + 22 - 26 + 60 ^ 69 + 20 - 10 + 50;
        intConstants[33] = 0xb7 ^ 0xc4 ^ (0x95 ^ 0xc3);
        intConstants[34] = 0x66 ^ 0x79;
        intConstants[35] = 0x2a ^ 0xa;
        intConstants[36] = 0x82 ^ 0xa1;
        intConstants[37] = 0x59 ^ 0x11 ^ (0x30 ^ 0x5a);
        intConstants[38] = 0x1d ^ 0x22 ^ (5 ^ 0x1e);
        intConstants[39] = 0xcc ^ 0xa8 ^ (0x61 ^ 0x22);
        intConstants[40] = 124 + 96 - 204 + 130 ^ 171 + 112 - 109 + 12;
        intConstants[41] = 0x33 ^ 0x1a;
        intConstants[42] = 0x42 ^ 0xd ^ (0x2e ^ 0x4b);
        intConstants[43] = 14 + 0 - -72 + 67 ^ 120 + 53 - 47 + 52;
        intConstants[44] = 0x11 ^ 0x54 ^ (0x6b ^ 2);
        intConstants[45] = 0x14 ^ 0x7c ^ (0x31 ^ 0x74);
        intConstants[46] = 0x3c ^ 0x12;
        intConstants[47] = 0xb7 ^ 0x98;
        intConstants[48] = 0x36 ^ 6;
        intConstants[49] = 0x30 ^ 1;
        intConstants[50] = 0x5f ^ 0x6d;
        intConstants[51] = 235 + 68 - 75 + 13 ^ 15 + 128 - 4 + 55;
        intConstants[52] = 0xa6 ^ 0x92;
        intConstants[53] = 0x1e ^ 0x2b;
        intConstants[54] = 0x38 ^ 0x6f ^ (0x71 ^ 0x10);
        intConstants[55] = 0x50 ^ 0x67;
        intConstants[56] = 0x6d ^ 0x4f ^ (0x14 ^ 0xe);
        intConstants[57] = 0x8f ^ 0xb6;
        intConstants[58] = 9 ^ 0x12 ^ (0x91 ^ 0xb0);
        intConstants[59] = 73 + 225 - 274 + 227 ^ 129 + 174 - 131 + 20;
    }

    /**
     * Sizes stringTable by intConstants[59] and fills each slot through one of three decoders,
     * with the slot index taken from intConstants. An exception from decodeXor aborts the static
     * initializer, whereas the DES-based decoders leave null in the slot instead.
     */
    private static void initStringTable() {
        stringTable = new java.lang.String[intConstants[59]];
        stringTable[intConstants[0]] = decodeXor("", "");
        stringTable[intConstants[1]] = decodeDes("", "");
        stringTable[intConstants[2]] = decodeDesRaw("", "");
        stringTable[intConstants[3]] = decodeDes("", "");
        stringTable[intConstants[4]] = decodeDes("", "");
        stringTable[intConstants[5]] = decodeXor("", "");
        stringTable[intConstants[6]] = decodeXor("", "");
        stringTable[intConstants[7]] = decodeXor("", "");
        stringTable[intConstants[8]] = decodeDes("", "");
        stringTable[intConstants[9]] = decodeDes("", "");
        stringTable[intConstants[10]] = decodeDes("", "");
        stringTable[intConstants[11]] = decodeDesRaw("", "");
        stringTable[intConstants[12]] = decodeXor("", "");
        stringTable[intConstants[13]] = decodeXor("", "");
        stringTable[intConstants[14]] = decodeDes("", "");
        stringTable[intConstants[15]] = decodeXor("", "");
        stringTable[intConstants[16]] = decodeDes("", "");
        stringTable[intConstants[17]] = decodeDes("", "");
        stringTable[intConstants[18]] = decodeDes("", "");
        stringTable[intConstants[19]] = decodeXor("", "");
        stringTable[intConstants[20]] = decodeDesRaw("", "");
        stringTable[intConstants[23]] = decodeXor("", "");
        stringTable[intConstants[24]] = decodeDes("", "");
        stringTable[intConstants[22]] = decodeDesRaw("", "");
        stringTable[intConstants[26]] = decodeDesRaw("", "");
        stringTable[intConstants[28]] = decodeDesRaw("", "");
        stringTable[intConstants[29]] = decodeDes("", "");
        stringTable[intConstants[30]] = decodeDes("", "");
        stringTable[intConstants[31]] = decodeXor("", "");
        stringTable[intConstants[32]] = decodeDes("", "");
        stringTable[intConstants[27]] = decodeDes("", "");
        stringTable[intConstants[34]] = decodeXor("", "");
        stringTable[intConstants[35]] = decodeDesRaw("", "");
        stringTable[intConstants[25]] = decodeDes("", "");
        stringTable[intConstants[37]] = decodeDes("", "");
        stringTable[intConstants[36]] = decodeXor("", "");
        stringTable[intConstants[38]] = decodeDes("", "");
        stringTable[intConstants[33]] = decodeDes("", "");
        stringTable[intConstants[21]] = decodeXor("", "");
        stringTable[intConstants[39]] = decodeXor("", "");
        stringTable[intConstants[40]] = decodeDesRaw("", "");
        stringTable[intConstants[41]] = decodeDesRaw("", "");
        stringTable[intConstants[42]] = decodeDes("", "");
        stringTable[intConstants[43]] = decodeDesRaw("", "");
        stringTable[intConstants[44]] = decodeXor("", "");
        stringTable[intConstants[45]] = decodeDesRaw("", "");
        stringTable[intConstants[46]] = decodeDesRaw("", "");
        stringTable[intConstants[47]] = decodeDesRaw("", "");
        stringTable[intConstants[48]] = decodeDesRaw("", "");
        stringTable[intConstants[49]] = decodeDesRaw("", "");
        stringTable[intConstants[50]] = decodeXor("", "");
        stringTable[intConstants[51]] = decodeXor("", "");
        stringTable[intConstants[52]] = decodeDesRaw("", "");
        stringTable[intConstants[53]] = decodeXor("", "");
        stringTable[intConstants[54]] = decodeDesRaw("", "");
        stringTable[intConstants[55]] = decodeDes("", "");
        stringTable[intConstants[56]] = decodeDesRaw("", "");
        stringTable[intConstants[57]] = decodeDesRaw("", "");
        stringTable[intConstants[58]] = decodeDesRaw("", "");
    }

    static {
        // Order matters: initStringTable sizes and indexes through intConstants,
        // initBootstrapSpecs reads both tables, and bootstrapClasses is built last. All of this
        // completes before any helper can reach bootstrap, since static initialization precedes
        // the first static call.
        initIntConstants();
        initStringTable();
        initBootstrapSpecs();
        // bootstrapClasses gets intConstants[1] slots, that is one, and that slot holds
        // PhaseType.class.
        bootstrapClasses = new Class[intConstants[1]];
        bootstrapClasses[intConstants[0]] = PhaseType.class;
    }

    /**
     * Decrypts a Base64 text with DES. The key bytes are a digest of the UTF-8 key string, cut or
     * zero-padded to intConstants[8] bytes by Arrays.copyOf. Any exception is printed and null is
     * returned, so the table slot being filled ends up null instead of the class failing to load.
     */
    private static java.lang.String decodeDes(java.lang.String encoded, java.lang.String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is the length of a two-space string, 2, which is the value Cipher
            // defines as DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            // Base64 text becomes bytes, the bytes are decrypted, and the plaintext bytes are read
            // back as UTF-8. The transformation name alone selects the cipher, so mode and padding
            // are the provider's defaults.
            return new java.lang.String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decodeDes, except that the whole digest becomes the key with no Arrays.copyOf,
     * and the digest, key and cipher algorithms are all named by the literals given here. Failures
     * are likewise printed and turned into null.
     */
    private static java.lang.String decodeDesRaw(java.lang.String encoded, java.lang.String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            return new java.lang.String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Undoes a repeating-key XOR. The Base64 text is first decoded into a UTF-8 String, and then
     * each char is XORed with a key char, cycling through the key. keyIndex starts from the same
     * value as i and rises with it, so the char at position 5 with a three-char key uses key char
     * 5 % 3 = 2. The XOR works on the UTF-16 chars of the decoded string, not on raw bytes. There
     * is no catch, so malformed Base64 throws IllegalArgumentException to the caller.
     */
    private static java.lang.String decodeXor(java.lang.String encoded, java.lang.String key) {
        encoded = new java.lang.String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        for (int i = intConstants[0]; i < chars.length; i++) {
            builder.append((char) (chars[i] ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return java.lang.String.valueOf(builder);
    }

    /**
     * Slot 0, the phase test in getPrefix. Every linked helper below follows this pattern. It
     * reads its slot, and on first use links through Linkage.site with bootstrapHandle and the
     * expected MethodType, then caches the CallSite or the LinkageError with keep. It then calls
     * invokeExact on the target. invokeExact needs the argument and cast types to equal the
     * MethodType exactly, so changing a parameter or cast without changing phaseActiveType raises
     * WrongMethodTypeException. Anything the target throws comes out unchanged through
     * Linkage.pass.
     */
    private static boolean isPhaseActive(PhaseAdapter phase, PhaseType phaseType) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseActiveType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(phase, phaseType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the MethodHandle for the bootstrap method itself, found with findStatic on
     * this class using bootstrapType, not a CallSite. Reflective failures are mapped to a
     * LinkageError by Linkage.failure and cached, so every helper that links afterwards fails with
     * that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(DefaultChatFormat.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, which must equal bootstrap's parameter and return
     * types for the findStatic lookup to succeed.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, java.lang.String.class, MethodType.class });
    }

    /**
     * (PhaseAdapter, PhaseType)boolean, used by the phase tests in slots 0, 50 and 92.
     */
    private static MethodType phaseActiveType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { PhaseAdapter.class, PhaseType.class });
    }

    /**
     * Slot 2 turns the GameAPI into the PhaseAdapter that getPrefix tests.
     */
    private static PhaseAdapter getPhase(GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GameAPI)PhaseAdapter for slots 2, 51 and 93. A findVirtual target of this type would be a
     * no-argument method on GameAPI.
     */
    private static MethodType phaseLookupType() {
        return MethodType.methodType(PhaseAdapter.class, new Class<?>[] { GameAPI.class });
    }

    /**
     * Slot 3 takes no arguments, so the only lookups bootstrap offers that yield its type are a
     * static method or a static getter. It is invoked again on every getPrefix call.
     */
    private static GameAPI getGameApi() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()GameAPI for slots 3, 52 and 94.
     */
    private static MethodType gameApiType() {
        return MethodType.methodType(GameAPI.class);
    }

    /**
     * Slot 4 supplies the PhaseType that getPrefix compares the phase with. Field specs take their
     * type from bootstrapClasses, whose only element is PhaseType.class, so a static getter of
     * that field type would have exactly this ()PhaseType shape.
     */
    private static PhaseType getPhaseType() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()PhaseType for slots 4, 53 and 95.
     */
    private static MethodType phaseTypeValueType() {
        return MethodType.methodType(PhaseType.class);
    }

    /**
     * Slot 5, the first per-player test in getPrefix; true returns the fixed prefix at once.
     */
    private static boolean isSpectator(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (AbstractGamePlayer)boolean, shared by the player tests in slots 5, 7, 54, 62, 65, 96 and
     * 98.
     */
    private static MethodType boolPlayerType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { AbstractGamePlayer.class });
    }

    /**
     * Slot 6 maps the sender's BukkitAPIPlayer to the AbstractGamePlayer that isSpectator tests.
     */
    private static AbstractGamePlayer getSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)AbstractGamePlayer, the most shared shape. Seventeen slots resolve a game
     * player this way, each through its own call site.
     */
    private static MethodType playerLookupType() {
        return MethodType.methodType(AbstractGamePlayer.class, new Class<?>[] { BukkitAPIPlayer.class });
    }

    /**
     * Slot 7 decides in getPrefix between the team layouts and the rank fallback.
     */
    private static boolean isAlive(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8 feeds isAlive. It is a separate call site from slot 6 even though both receive the
     * same sender.
     */
    private static AbstractGamePlayer getPrefixPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9 reads the int that getPrefix compares with intConstants[1]. The (int) cast must stay
     * primitive for invokeExact to match teamIdType.
     */
    private static int getTeamId(Team team) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Team)int for slots 9 and 67.
     */
    private static MethodType teamIdType() {
        return MethodType.methodType(int.class, new Class<?>[] { Team.class });
    }

    /**
     * Slot 10 gives the team whose id picks the getPrefix layout.
     */
    private static Team getTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (AbstractGamePlayer)Team, used by nine slots: 10, 19, 22, 25, 36, 39, 42, 68 and 82.
     */
    private static MethodType teamLookupType() {
        return MethodType.methodType(Team.class, new Class<?>[] { AbstractGamePlayer.class });
    }

    /**
     * Slot 11 supplies the game player for the team-id test.
     */
    private static AbstractGamePlayer getBuilderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12 turns the finished first-layout builder in getPrefix into the returned String.
     */
    private static java.lang.String buildText(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder)String, shared by slots 12, 29, 108 and 120, each of which ends one builder
     * chain.
     */
    private static MethodType buildTextType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { StringBuilder.class });
    }

    /**
     * Slot 13 appends the last piece of the first getPrefix layout, the second copy of the team
     * colour.
     */
    private static StringBuilder appendValue(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, Object)StringBuilder for slots 13, 16, 30 and 33. ChatColor values reach
     * these slots as Object through the helper's parameter, which is what lets invokeExact match.
     */
    private static MethodType appendValueType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { StringBuilder.class, Object.class });
    }

    /**
     * Slot 14 appends table entry 2 between the team name and the trailing colour.
     */
    private static StringBuilder appendText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, the shape of every String append: slots 14, 15, 17,
     * 31, 32 and 34, plus 109 to 114 and 121 to 126.
     */
    private static MethodType appendTextType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { StringBuilder.class, java.lang.String.class });
    }

    /**
     * Slot 15 appends the team name in the first layout.
     */
    private static StringBuilder appendLabel(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16 appends the first copy of the team colour, right after table entry 1.
     */
    private static StringBuilder appendPrefixValue(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendValueType()), null);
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
     * Slot 17 opens the first layout by appending table entry 1 to the empty builder.
     */
    private static StringBuilder appendSuffix(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18 reads the colour of the team found through slots 20 and 19.
     */
    private static ChatColor getTeamColor(Team team) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamColorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (ChatColor) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Team)ChatColor for slots 18, 24, 35 and 41, the four colour reads in getPrefix.
     */
    private static MethodType teamColorType() {
        return MethodType.methodType(ChatColor.class, new Class<?>[] { Team.class });
    }

    /**
     * Slot 19 maps the game player from slot 20 to its team, for the leading colour.
     */
    private static Team getSenderTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 20 starts the chain that produces the leading colour of the first layout.
     */
    private static AbstractGamePlayer getPrefixSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21 reads the team name placed in the middle of the first layout.
     */
    private static java.lang.String getTeamName(Team team) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Team)String for slots 21 and 38.
     */
    private static MethodType teamNameType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { Team.class });
    }

    /**
     * Slot 22 supplies the Team whose name slot 21 reads.
     */
    private static Team getRankTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 23 resolves the sender for the team-name chain.
     */
    private static AbstractGamePlayer getTeamSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24 reads the colour appended at the end of the first layout, fetched again rather than
     * reusing what slot 18 returned.
     */
    private static ChatColor getColorTeam(Team team) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamColorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ChatColor) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 25 gives the team for that trailing colour.
     */
    private static Team getColorTeamOfSender(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26 resolves the sender for the trailing-colour chain.
     */
    private static AbstractGamePlayer getColorSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27 checks the message for table entry 3 when getPrefix picks the second layout's
     * opening piece.
     */
    private static boolean containsText(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String, String)boolean, shared by the six text tests in slots 27, 28, 73, 74, 100 and 101.
     */
    private static MethodType containsTextType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { java.lang.String.class, java.lang.String.class });
    }

    /**
     * Slot 28 checks for entry 4; getPrefix only reaches it when slot 27 returned false.
     */
    private static boolean containsTextAlt(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29 ends the second getPrefix layout.
     */
    private static java.lang.String buildTextAlt(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 30 appends the trailing colour of the second layout.
     */
    private static StringBuilder appendFormatValue(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31 appends table entry 7 after the team name.
     */
    private static StringBuilder appendFormatText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32 appends the team name obtained through slots 40, 39 and 38.
     */
    private static StringBuilder appendNameText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 33 appends the leading colour, right after the chosen opening piece.
     */
    private static StringBuilder appendNameValue(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendValueType()), null);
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
     * Slot 34 writes the opening piece, table entry 5 or 6, into the empty builder.
     */
    private static StringBuilder appendChatPrefix(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 35 reads the leading colour of the second layout from the team given by slot 36.
     */
    private static ChatColor getSuffixColor(Team team) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamColorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (ChatColor) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 36 maps the game player from slot 37 to its team.
     */
    private static Team getNameTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 37 resolves the sender for the leading-colour chain.
     */
    private static AbstractGamePlayer getNameSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 38 reads the team name in the second layout.
     */
    private static java.lang.String getNameOfTeam(Team team) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 39 gives the team for that name.
     */
    private static Team getNameTeamOfSender(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 40 resolves the sender for the team-name chain of the second layout.
     */
    private static AbstractGamePlayer getNameSenderPlayer2(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 41 reads the trailing colour of the second layout.
     */
    private static ChatColor getSuffixPlayerColor(Team team) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamColorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (ChatColor) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 42 gives the team for that trailing colour.
     */
    private static Team getSuffixTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 43 resolves the sender for the trailing-colour chain.
     */
    private static AbstractGamePlayer getSuffixPlayerHolder(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44 turns the Rank from slot 45 into the String that getPrefix returns as its fallback.
     */
    private static java.lang.String getRankName(Rank rank) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rankNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Rank)String, used only by slot 44.
     */
    private static MethodType rankNameType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { Rank.class });
    }

    /**
     * Slot 45 takes the sender and a boolean. In getPrefix that boolean says whether the
     * receiver's UUID is in the sender's list from slot 47. rankType declares a primitive boolean,
     * so the flag must not be boxed before invokeExact.
     */
    private static Rank getRank(BukkitAPIPlayer player, boolean flag) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rankType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(player, flag);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer, boolean)Rank, for slot 45 alone.
     */
    private static MethodType rankType() {
        return MethodType.methodType(Rank.class, new Class<?>[] { BukkitAPIPlayer.class, boolean.class });
    }

    /**
     * Slot 46 checks the raw List for the receiver's UUID. The UUID arrives as an Object to match
     * listContainsType.
     */
    private static boolean listContains(List list, Object value) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listContainsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (List, Object)boolean, only for slot 46.
     */
    private static MethodType listContainsType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { List.class, Object.class });
    }

    /**
     * Slot 47 fetches, from the sender's Bukkit Player, the List that slot 46 searches.
     */
    private static List getHiddenList(Player player) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hiddenListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Player)List for slot 47.
     */
    private static MethodType hiddenListType() {
        return MethodType.methodType(List.class, new Class<?>[] { Player.class });
    }

    /**
     * Slot 48 unwraps the sender's BukkitAPIPlayer to the Bukkit Player used by slot 47.
     */
    private static Player getBukkitPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)Player for slot 48.
     */
    private static MethodType bukkitPlayerType() {
        return MethodType.methodType(Player.class, new Class<?>[] { BukkitAPIPlayer.class });
    }

    /**
     * Slot 49 reads the receiver's UUID, the value searched for in the sender's list.
     */
    private static UUID getUniqueId(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)UUID for slot 49.
     */
    private static MethodType uuidType() {
        return MethodType.methodType(UUID.class, new Class<?>[] { BukkitAPIPlayer.class });
    }

    /**
     * Slot 50 is getReceiver's phase test, kept apart from getPrefix's slot 0.
     */
    private static boolean isPhaseRunning(PhaseAdapter phase, PhaseType phaseType) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseActiveType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(phase, phaseType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 51 maps the GameAPI from slot 52 to its phase for getReceiver.
     */
    private static PhaseAdapter getCurrentPhase(GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 52 supplies the GameAPI for getReceiver's phase test.
     */
    private static GameAPI getMainGameApi() {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 53 supplies the PhaseType that getReceiver compares with.
     */
    private static PhaseType getCurrentPhaseType() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 54 decides whether getReceiver filters recipients with isInGame.
     */
    private static boolean isSpectating(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 55 resolves the sender passed to getReceiver for slot 54.
     */
    private static AbstractGamePlayer getReceivingPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 56 runs the collector from slot 64 over the filtered stream. The (Object) cast keeps
     * the call type equal to collectType, as invokeExact requires.
     */
    private static Object collectFirst(Stream stream, Collector collector) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Stream, Collector)Object for slots 56 and 75.
     */
    private static MethodType collectType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Stream.class, Collector.class });
    }

    /**
     * Slot 57 applies the isInGame lambda to the stream from slot 58.
     */
    private static Stream filterStream(Stream stream, Predicate predicate) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Stream, Predicate)Stream for slots 57 and 76.
     */
    private static MethodType filterType() {
        return MethodType.methodType(Stream.class, new Class<?>[] { Stream.class, Predicate.class });
    }

    /**
     * Slot 58 streams the online list from slot 59.
     */
    private static Stream streamOf(List list) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (List)Stream for slots 58 and 77.
     */
    private static MethodType streamType() {
        return MethodType.methodType(Stream.class, new Class<?>[] { List.class });
    }

    /**
     * Slot 59 reads the online List from the BukkitCore given by slot 60. Each getReceiver path
     * has its own copy of this chain: slots 59, 70, 78, 86 and 89.
     */
    private static List getOnlinePlayers(BukkitCore core) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitCore)List for those five online-list slots.
     */
    private static MethodType onlinePlayersType() {
        return MethodType.methodType(List.class, new Class<?>[] { BukkitCore.class });
    }

    /**
     * Slot 60 maps the CloudBasedCore from slot 61 to a BukkitCore.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (CloudBasedCore)BukkitCore for slots 60, 71, 79, 87 and 90.
     */
    private static MethodType bukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, new Class<?>[] { CloudBasedCore.class });
    }

    /**
     * Slot 61 takes no arguments and starts the spectator path's list chain.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()CloudBasedCore for slots 61, 72, 80, 88 and 91.
     */
    private static MethodType cloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Slot 62 runs once per online player in the spectator filter; a player for whom it returns
     * false is dropped.
     */
    private static boolean isInGame(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 63 maps each listed player, not the sender, to its game player for slot 62.
     */
    private static AbstractGamePlayer getFilterPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 64 supplies the Collector for slot 56 and is invoked again on each spectator call.
     */
    private static Collector toList() {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()Collector for slots 64 and 85.
     */
    private static MethodType collectorType() {
        return MethodType.methodType(Collector.class);
    }

    /**
     * Slot 65 decides whether a non-spectating sender's recipients depend on team and text. False
     * sends to everyone online.
     */
    private static boolean isPlaying(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 66 resolves the sender for slot 65.
     */
    private static AbstractGamePlayer getFormatPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 67 reads the team id that getReceiver compares with intConstants[1]; id 1 sends to all
     * online players.
     */
    private static int getTeamIdOfSender(Team team) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 68 gives the sender's team for that id check.
     */
    private static Team getSpectatorTeamPlayer(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 69 resolves the sender for slot 68.
     */
    private static AbstractGamePlayer getSpectatorPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 70 returns the full online list for a sender whose team id is 1.
     */
    private static List getOnlinePlayersAlt(BukkitCore core) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 71 supplies the core for slot 70.
     */
    private static BukkitCore getBukkitCoreAlt(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 72 starts the team-id-1 chain.
     */
    private static CloudBasedCore getCloudCoreAlt() {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 73 checks the message for table entry 8 in getReceiver.
     */
    private static boolean containsTextFilter(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 74 checks for entry 9, and only runs when slot 73 returned false.
     */
    private static boolean containsTextAlt2(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 75 collects the team-filtered stream with the Collector from slot 85; getReceiver casts
     * its Object result to List.
     */
    private static Object collectFiltered(Stream stream, Collector collector) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 76 applies the isTeamMember lambda to the stream from slot 77.
     */
    private static Stream filterStreamAlt(Stream stream, Predicate predicate) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 77 streams the list from slot 78.
     */
    private static Stream streamOfAlt(List list) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 78 supplies the online list that the team filter narrows.
     */
    private static List getOnlinePlayersAlt2(BukkitCore core) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 79 supplies the core for slot 78.
     */
    private static BukkitCore getBukkitCoreAlt2(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 80 starts the team-filter chain.
     */
    private static CloudBasedCore getCloudCoreAlt2() {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 81 takes the sender's team and a candidate's game player, in that order; the candidate
     * stays in the list when it returns true.
     */
    private static boolean isTeamMember(Team team, AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamMemberType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(team, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Team, AbstractGamePlayer)boolean, only for slot 81.
     */
    private static MethodType teamMemberType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Team.class, AbstractGamePlayer.class });
    }

    /**
     * Slot 82 gives the sender's team. It is called inside the lambda, so it runs once per
     * candidate.
     */
    private static Team getReceiverTeam(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teamLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (Team) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 83 resolves the sender for slot 82, also once per candidate.
     */
    private static AbstractGamePlayer getFilterSender(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 84 maps each candidate in the online list to its game player.
     */
    private static AbstractGamePlayer getListedPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 85 supplies the Collector for slot 75.
     */
    private static Collector toListAlt() {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 86 returns the full list when the message contains entry 8 or entry 9.
     */
    private static List getOnlinePlayersAlt3(BukkitCore core) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 87 supplies the core for slot 86.
     */
    private static BukkitCore getBukkitCoreAlt3(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 88 starts that chain.
     */
    private static CloudBasedCore getCloudCoreAlt3() {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 89 returns the full list for getReceiver's final fallback.
     */
    private static List getOnlinePlayersAlt4(BukkitCore core) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 90 supplies the core for slot 89.
     */
    private static BukkitCore getBukkitCoreAlt4(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 91 starts the fallback chain.
     */
    private static CloudBasedCore getCloudCoreAlt4() {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 92 is getMessage's phase test.
     */
    private static boolean isPhaseEnabled(PhaseAdapter phase, PhaseType phaseType) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseActiveType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(phase, phaseType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 93 maps the GameAPI from slot 94 to its phase.
     */
    private static PhaseAdapter getActivePhase(GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 94 supplies getMessage's GameAPI.
     */
    private static GameAPI getMainGameApiRoot() {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 95 supplies the PhaseType that getMessage compares with.
     */
    private static PhaseType getActivePhaseType() {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", phaseTypeValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 96: true returns the text unchanged before any filter check.
     */
    private static boolean isSilenced(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 97 resolves the sender for slot 96.
     */
    private static AbstractGamePlayer getMutedPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 98 gates the rewrite in getMessage; when it returns false, slots 100 and 101 never run.
     */
    private static boolean isChatFiltered(AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 99 resolves the sender for slot 98.
     */
    private static AbstractGamePlayer getFilterSenderPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 100 checks the input for table entry 10.
     */
    private static boolean containsMessage(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 101 checks for entry 11, and only runs when slot 100 returned false.
     */
    private static boolean containsMessageAlt(java.lang.String text, java.lang.String part) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 102 runs second, replacing entry 14 with entry 15 in the output of slot 103.
     */
    private static java.lang.String replaceTextAlt(java.lang.String text, CharSequence target, CharSequence replacement) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String, CharSequence, CharSequence)String for slots 102 and 103. The String table entries
     * widen to CharSequence through the helper parameters, so invokeExact sees the declared types.
     */
    private static MethodType replaceType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { java.lang.String.class, CharSequence.class, CharSequence.class });
    }

    /**
     * Slot 103 runs first, replacing entry 12 with entry 13 in the original input.
     */
    private static java.lang.String replaceText(java.lang.String text, CharSequence target, CharSequence replacement) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 104 is consulted only when the receiver is the sender object itself.
     */
    private static boolean isVanished(APIPlayer player) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vanishedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer)boolean, only for slot 104.
     */
    private static MethodType vanishedType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { APIPlayer.class });
    }

    /**
     * Slot 105 converts the sender into the APIPlayer that slot 104 tests.
     */
    private static APIPlayer getApiPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)APIPlayer for slots 105, 118 and 130.
     */
    private static MethodType apiPlayerLookupType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[] { BukkitAPIPlayer.class });
    }

    /**
     * Slot 106 takes the sender first and the receiver second; true selects the first delivery
     * layout.
     */
    private static boolean isVisibleTo(BukkitAPIPlayer player, BukkitAPIPlayer other) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", visibleToType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer, BukkitAPIPlayer)boolean, only for slot 106.
     */
    private static MethodType visibleToType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { BukkitAPIPlayer.class, BukkitAPIPlayer.class });
    }

    /**
     * Slot 107 delivers the first layout to the receiver. Its void result is matched by invoking
     * without a cast or assignment.
     */
    private static void sendToPlayer(BukkitAPIPlayer player, java.lang.String text) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer, String)void for slots 107 and 119.
     */
    private static MethodType sendType() {
        return MethodType.methodType(void.class, new Class<?>[] { BukkitAPIPlayer.class, java.lang.String.class });
    }

    /**
     * Slot 108 ends the first delivery builder.
     */
    private static java.lang.String buildMessage(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 109 appends the raw message as the last piece of the first layout.
     */
    private static StringBuilder appendMessage(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 110 appends table entry 17 after the receiver's name.
     */
    private static StringBuilder appendSender(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 111 appends the name read from the receiver's APIPlayer.
     */
    private static StringBuilder appendReceiver(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 112 appends table entry 16 after the sender's name.
     */
    private static StringBuilder appendDivider(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 113 appends the sender's name from slot 116.
     */
    private static StringBuilder appendSpace(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 114 writes the text from slot 115 into the empty builder, so it leads the line.
     */
    private static StringBuilder appendMessageTail(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 115 receives this DefaultChatFormat along with the sender, receiver and message; its
     * String opens the first layout.
     */
    private static java.lang.String formatMessage(DefaultChatFormat format, BukkitAPIPlayer player, BukkitAPIPlayer receiver, java.lang.String message) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(format, player, receiver, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (DefaultChatFormat, BukkitAPIPlayer, BukkitAPIPlayer, String)String for slots 115 and 127. A
     * findVirtual target of this type would be a three-argument method called on the
     * DefaultChatFormat.
     */
    private static MethodType formatType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { DefaultChatFormat.class, BukkitAPIPlayer.class, BukkitAPIPlayer.class, java.lang.String.class });
    }

    /**
     * Slot 116 reads the sender's name.
     */
    private static java.lang.String getNameOf(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)String for slots 116 and 128.
     */
    private static MethodType nameType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { BukkitAPIPlayer.class });
    }

    /**
     * Slot 117 reads a name from the receiver's APIPlayer supplied by slot 118.
     */
    private static java.lang.String getApiNameOf(APIPlayer player) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer)String for slots 117 and 129.
     */
    private static MethodType apiNameType() {
        return MethodType.methodType(java.lang.String.class, new Class<?>[] { APIPlayer.class });
    }

    /**
     * Slot 118 converts the receiver into an APIPlayer.
     */
    private static APIPlayer getApiPlayerAlt(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 119 delivers the second layout to the receiver.
     */
    private static void sendToPlayerAlt(BukkitAPIPlayer player, java.lang.String text) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 120 ends the second delivery builder.
     */
    private static java.lang.String buildReply(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 121 appends the raw message last.
     */
    private static StringBuilder appendPrefixText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 122 appends table entry 19 after the receiver's name.
     */
    private static StringBuilder appendNameLabel(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 123 appends the name from the receiver's APIPlayer.
     */
    private static StringBuilder appendSuffixText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 124 appends table entry 18 after the sender's name.
     */
    private static StringBuilder appendColon(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 125 appends the sender's name from slot 128.
     */
    private static StringBuilder appendSpaceAlt(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 126 writes the text from slot 127 into the empty builder.
     */
    private static StringBuilder appendMessageText(StringBuilder builder, java.lang.String text) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 127 formats for the second layout from the same four arguments as slot 115, through its
     * own call site.
     */
    private static java.lang.String formatMessageAlt(DefaultChatFormat format, BukkitAPIPlayer player, BukkitAPIPlayer receiver, java.lang.String message) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(format, player, receiver, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 128 reads the sender's name.
     */
    private static java.lang.String getNameAlt(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 129 reads the name from the receiver's APIPlayer supplied by slot 130.
     */
    private static java.lang.String getApiNameAlt2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 130 converts the receiver. It is the highest index in use, which is why Linkage.cells
     * is created with 131 slots.
     */
    private static APIPlayer getApiPlayerAlt2(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
