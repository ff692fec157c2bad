/*
 * Implements a command that sends the resolved sender one message built from the entries of a map,
 * with every outside call made through method handles that are linked lazily instead of called
 * directly. onNickList walks the map, looks each key up as a player, skips entries that fail two
 * boolean checks, and joins five text pieces per entry with a separator. It then sends either the
 * joined list or a fallback line. Each private wrapper links its target once through bootstrap,
 * which reads a member descriptor from a table and looks up a method or field handle. The wrapper
 * caches the resulting call site, or the linkage error, in its own slot of Linkage.cells. The
 * static initializer must fill ints, then strings, then descriptors, because each table is indexed
 * through the ones before it.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.nick;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * ACF registers this class under the alias below and runs its handlers only for senders that hold
 * the listed permission node.
 */
@CommandAlias("nicklist")
@CommandPermission("system.nicklist")
public class NickListCommand extends CoreCommand {

    /**
     * ACF runs this handler when the command has no subcommand argument; the whole result goes
     * back to the sender as exactly one of two messages.
     */
    @Default
    public static void onNickList(CommandSender commandSender) { 
        // The sender is resolved through the cloud core to an APIPlayer, then through cell 0 to a
        // BukkitAPIPlayer; this player is the subject of hasPermission and the receiver of the
        // output, so a failing lookup aborts before anything is built.
        BukkitAPIPlayer player = toBukkitPlayer(toApiPlayer(getCloudCore(), commandSender)); 
        // One builder collects the text of all entries across the lambda calls; the lambda can
        // append to it because the reference itself never changes.
        StringBuilder builder = new StringBuilder();
        // Keys arrive typed as UUID and values are ignored, so each entry's player comes only from
        // the key lookup below.
        forEachEntry(getPlayerMap(), (key, value) -> {
            // The Bukkit core is fetched again through getCloudCore2 for every entry, then the key
            // UUID is resolved through cell 6.
            BukkitAPIPlayer nickedPlayer = getBukkitPlayer(getBukkitCore(getCloudCore2()), key);
            // The entry is dropped only when isHidden returns true for it and hasPermission
            // returns false for the sender; hasPermission is evaluated only after isHidden
            // returned true, and a sender passing it sees every entry.
            if (isHidden(nickedPlayer, strings[ints[2]]) && !hasPermission(player, strings[ints[3]])) {
                // Returning from the lambda skips just this entry; iteration continues with the
                // next one.
                return;
            }

            // The separator is added only when the cell-11 check returns false on the text built
            // so far, so an entry's separator depends on what earlier entries appended.
            if (!isEmpty(builderToString(builder))) {
                appendText(builder, strings[ints[4]]); 
            }

            // The nesting runs inside out: strings[ints[5]], the entry's getPlayerText,
            // strings[ints[6]], its getPlayerText2, then strings[ints[7]]; each call's result
            // feeds the next and the outer result is discarded, so the text lands in builder only
            // if each target returns the builder it received.
            appendText2(
                    appendText3(
                            appendText4(
                                    appendText5(
                                            appendText6(
                                                    builder,
                                                    strings[ints[5]]
                                            ),
                                            getPlayerText(nickedPlayer)
                                    ),
                                    strings[ints[6]]
                            ),
                            getPlayerText2(nickedPlayer)
                    ),
                    strings[ints[7]]
            );
        });

        // After every entry, the cell-21 check on the final text chooses between the fallback line
        // and the list.
        if (isEmpty2(builderToString2(builder))) {
            // The fallback is the sender's getPlayerText3 followed by strings[ints[0]], built in a
            // fresh builder and sent through cell 23.
            sendMessage(player, builderToString3(
                    appendText7(
                            appendText8(new StringBuilder(), getPlayerText3(player)),
                            strings[ints[0]]
                    )
            ));

            // Without this return, the list message below would also be sent after the fallback.
            return;
        }

        // The list message is the sender's getPlayerText4, then strings[ints[1]], then the
        // collected text, sent through cell 28.
        sendMessage2(player, builderToString4(
                appendText9(
                        appendText10(
                                appendText11(
                                        new StringBuilder(),
                                        getPlayerText4(player)
                                ),
                                strings[ints[1]]
                        ),
                        builderToString5(builder)
                )
        ));
    }

    /**
     * Calls the target linked for cell 4 with the map and the per-entry consumer; every wrapper
     * below follows this same link-once, then invoke shape with its own cell and type.
     */
    private static void forEachEntry(Map arg0, BiConsumer<UUID, Object> arg1) {
        // The cell is read without locking; null means no thread has linked it yet.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // site() runs bootstrap with this class's lookup and the requested type; a
                // LinkageError, including the BootstrapMethodError that site() raises, is stored
                // too, so later calls fail the same way without re-running bootstrap.
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", forEachType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        // invokeExact needs the static argument and return types here to match the target type
        // exactly; forEachType() gives (Map, BiConsumer)void to match this call.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // pass() rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33, typed by playerTextType(); supplies the sender text that leads the list message.
     */
    private static String getPlayerText4(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, with no arguments; returns the map whose entries onNickList walks.
     */
    private static Map getPlayerMap() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32; the first append of the list message, on a fresh builder.
     */
    private static StringBuilder appendText11(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; supplies the sender text that leads the fallback message.
     */
    private static String getPlayerText3(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; appends strings[ints[1]] after the sender text in the list message.
     */
    private static StringBuilder appendText10(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; appends the collected entry text as the last piece of the list message.
     */
    private static StringBuilder appendText9(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34; turns the shared entry builder into the string that the list message embeds.
     */
    private static String builderToString5(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; produces the final list-message string passed to sendMessage2.
     */
    private static String builderToString4(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; delivers the list message and returns nothing.
     */
    private static void sendMessage2(BukkitAPIPlayer arg0, String arg1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; produces the final fallback string passed to sendMessage.
     */
    private static String builderToString3(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26; the first append of the fallback message, on a fresh builder.
     */
    private static StringBuilder appendText8(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25; appends strings[ints[0]] after the sender text in the fallback.
     */
    private static StringBuilder appendText7(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; its boolean result on the final text picks the fallback branch when true.
     */
    private static boolean isEmpty2(String arg0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; snapshots the shared builder once, after iteration, for the branch check.
     */
    private static String builderToString2(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; per-entry text placed between strings[ints[6]] and strings[ints[7]].
     */
    private static String getPlayerText2(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; per-entry text placed between strings[ints[5]] and strings[ints[6]].
     */
    private static String getPlayerText(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; the innermost append, so strings[ints[5]] opens each entry's text.
     */
    private static StringBuilder appendText6(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; second append of an entry.
     */
    private static StringBuilder appendText5(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; third append of an entry.
     */
    private static StringBuilder appendText4(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; fourth append of an entry.
     */
    private static StringBuilder appendText3(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; the outermost append, so strings[ints[7]] closes each entry's text.
     */
    private static StringBuilder appendText2(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; appends the separator between entries.
     */
    private static StringBuilder appendText(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; its result on the text so far decides whether the separator goes in.
     */
    private static boolean isEmpty(String arg0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; snapshots the builder before each entry for the separator check.
     */
    private static String builderToString(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; checks the sender against a string and, when true, keeps entries that isHidden
     * flagged.
     */
    private static boolean hasPermission(BukkitAPIPlayer arg0, String arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; checks an entry's player against a string and, when false, keeps the entry without
     * asking hasPermission.
     */
    private static boolean isHidden(BukkitAPIPlayer arg0, String arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringCheckType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the core used for each entry's player lookup.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; maps a key UUID to a player through the given Bukkit core.
     */
    private static BukkitAPIPlayer getBukkitPlayer(BukkitCore arg0, UUID arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; derives the Bukkit core from the cloud core.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore arg0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; delivers the fallback message.
     */
    private static void sendMessage(BukkitAPIPlayer arg0, String arg1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2; takes the sender as Object, which matches playerLookupType().
     */
    private static APIPlayer toApiPlayer(CloudBasedCore arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 0; narrows the APIPlayer to the BukkitAPIPlayer that the rest of the command uses.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer arg0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerCastType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the core used to resolve the sender.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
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

    // Handle to the bootstrap method that resolves every call site of this class
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself, so every wrapper's first link shares one
        // lookup result.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(NickListCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective exception is converted by failure() into a LinkageError so it can
                // be cached in the same slot shape as any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a stored error on each call, so once this lookup has failed, every
        // wrapper that still needs linking fails with that same error.
        return (MethodHandle) linked.get();
    }

    /**
     * Must mirror bootstrap's parameters (Lookup, String, MethodType) and its CallSite result, or
     * the findStatic above cannot find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * These type builders give the exact types that site() compares against the linked target;
     * each must match the casts and argument types at its wrapper's invokeExact.
     */
    private static MethodType playerCastType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static MethodType playerLookupType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * The BiConsumer parameter is raw here, so the generic lambda type in forEachEntry does not
     * affect matching.
     */
    private static MethodType forEachType() {
        Class<?>[] parameters = {Map.class, BiConsumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType mapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Map.class, parameters);
    }

    private static MethodType bukkitPlayerLookupType() {
        Class<?>[] parameters = {BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static MethodType playerStringCheckType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType stringCheckType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Shared by every appendText wrapper; targets must take (StringBuilder, String) and return
     * StringBuilder.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType playerTextType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType playerMessageType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Field types for getter and setter descriptors, indexed by the number in a descriptor's third
     * part.
     */
    private static Class[] classes;
    /**
     * Decoded text table; both the command and bootstrap read it only through indices taken from
     * ints.
     */
    private static String[] strings;
    /**
     * Index table used for nearly every array position and split position in this class.
     */
    private static int[] ints;
    /**
     * Member descriptors; a call site's name, parsed as an integer, selects one slot.
     */
    private static String[] descriptors;

    static {
        // ints must come first because initStrings and initDescriptors size and index their arrays
        // through it, and descriptors copies values out of strings.
        initInts();
        initStrings();
        initDescriptors();
    }

    // The call site name is the index of its descriptor in the descriptor table
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an integer; a non-numeric name raises
            // NumberFormatException, which the catch below handles.
            String[] split = descriptors[Integer.parseInt(name)].split(strings[ints[8]]);
            // Class.forName loads the owner class named in one part of the descriptor.
            Class<?> clazz = Class.forName(split[ints[0]]);
            name = split[ints[1]];
            MethodHandle handle;
            // The kind of member is encoded by the length of the fourth part, not by its content.
            int flag = split[ints[3]].length();
            // A length up to 2 means a method, and the third part is then a JVM method descriptor.
            if (flag <= ints[2]) {
                // The descriptor is resolved with this class's loader, and the result replaces the
                // type the caller asked for.
                type = MethodType.fromMethodDescriptorString(split[ints[2]], NickListCommand.class.getClassLoader());
                // Length 2 gives a virtual handle whose first parameter is the receiver; lengths 0
                // and 1 give a static handle.
                if (flag == ints[2]) {
                    handle = lookup.findVirtual(clazz, name, type);
                } else {
                    handle = lookup.findStatic(clazz, name, type);
                }
            } else {
                // For fields, the third part is instead an index into classes giving the field
                // type.
                Class<?> classInstance = classes[Integer.parseInt(split[ints[2]])];
                // Length 3 selects an instance getter; other lengths pick a static getter, a
                // setter or a static setter through ints[4] and ints[5].
                if (flag == ints[3]) {
                    handle = lookup.findGetter(clazz, name, classInstance);
                } else if (flag == ints[4]) {
                    handle = lookup.findStaticGetter(clazz, name, classInstance);
                } else if (flag == ints[5]) {
                    handle = lookup.findSetter(clazz, name, classInstance);
                } else {
                    handle = lookup.findStaticSetter(clazz, name, classInstance);
                }
            }
            // A ConstantCallSite never changes its target, which keeps the per-cell caching
            // correct.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure is printed and null is returned; site() then rejects the null with a
            // ClassCastException wrapped in a BootstrapMethodError, and the wrapper caches that.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Slots are filled in a scrambled order; each slot's index is the call-site name that selects
     * it.
     */
    private static void initDescriptors() {
        descriptors = new String[ints[9]];
        descriptors[ints[2]] = strings[ints[10]];
        descriptors[ints[11]] = strings[ints[12]];
        descriptors[ints[13]] = strings[ints[13]];
        descriptors[ints[10]] = strings[ints[14]];
        descriptors[ints[7]] = strings[ints[15]];
        descriptors[ints[14]] = strings[ints[11]];
        descriptors[ints[5]] = strings[ints[9]];
        descriptors[ints[6]] = strings[ints[16]];
        descriptors[ints[4]] = strings[ints[17]];
        descriptors[ints[3]] = strings[ints[18]];
        descriptors[ints[15]] = strings[ints[19]];
        descriptors[ints[12]] = strings[ints[20]];
        descriptors[ints[0]] = strings[ints[21]];
        descriptors[ints[1]] = strings[ints[22]];
        descriptors[ints[8]] = strings[ints[23]];
        // classes is only sized here, and field descriptors index into it.
        classes = new Class[ints[0]];
    }

    /**
     * Returns null after printing the exception if hashing, decoding or decryption fails, so a bad
     * entry leaves a null in the strings table.
     */
    private static String decryptDes(String data, String key) {
        String result = null;
        try {
            // The key bytes are a digest of the UTF-8 key, cut or zero-padded by Arrays.copyOf to
            // ints[8] bytes.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, which equals Cipher.DECRYPT_MODE.
            cipher.init(ints[2], spec);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            byte[] decodedBytes = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            result = new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike decryptDes, it uses the whole digest as the key and leaves its length uncut.
     */
    private static String decryptDesDigest(String data, String key) {
        String result = null;
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], spec);
            byte[] decodedBytes = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            result = new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64-decodes the data into UTF-8 text, then XORs each character with the key characters,
     * reusing them in a cycle.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        int index = ints[0];
        char[] chars = key.toCharArray();
        for (char character : data.toCharArray()) {
            // The key index starts at ints[0] and rises by one per character modulo the key
            // length; with a two-character key, consecutive characters alternate between the two
            // key characters.
            result.append((char) (character ^ chars[index++ % chars.length]));
        }
        return String.valueOf(result);
    }

    /**
     * The table is sized by ints[24]; each slot is filled by one of three decoders, and any slot a
     * decoder fails on stays null.
     */
    private static void initStrings() {
        strings = new String[ints[24]];
        strings[ints[0]] = decryptDesDigest("", "");
        strings[ints[1]] = decryptDesDigest("", "");
        strings[ints[2]] = decryptDesDigest("", "");
        strings[ints[3]] = xorDecode("", "");
        strings[ints[4]] = decryptDesDigest("", "");
        strings[ints[5]] = xorDecode("", "");
        strings[ints[6]] = decryptDesDigest("", "");
        strings[ints[7]] = decryptDesDigest("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[10]] = decryptDesDigest("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptDesDigest("", "");
        strings[ints[14]] = decryptDesDigest("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[11]] = xorDecode("", "");
        strings[ints[9]] = xorDecode("", "");
        strings[ints[16]] = xorDecode("", "");
        strings[ints[17]] = xorDecode("", "");
        strings[ints[18]] = xorDecode("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[20]] = decryptDesDigest("", "");
        strings[ints[21]] = xorDecode("", "");
        strings[ints[22]] = decryptDesDigest("", "");
        strings[ints[23]] = xorDecode("", "");
    }

    /**
     * ints[1] to ints[3] are the literals 1, 2 and 3, used as descriptor-part positions, as kind
     * lengths and as the cipher mode.
     */
    private static void initInts() {
        ints = new int[25];
        ints[0] = (178 + 130 - 289 + 229 ^ 63 + 127 - 72 + 59) & (18 + 68 - 7 + 170 ^ 116 + 7 - 17 + 70 ^ -1);
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 0x6c ^ 0x68;
        ints[5] = (132 + 154 - 153 + 24 ^ 101 + 140 - 228 + 139);
        ints[6] = 0xa2 ^ 0xa4;
        ints[7] = (0x5c ^ 0x6b ^ (0x57 ^ 0x67));
        ints[8] = 0x7e ^ 0x3d ^ (0x6d ^ 0x26);
        ints[9] = 0x3f ^ 0x30;
        ints[10] = 0x75 ^ 0x7c;
        ints[11] = 0x26 ^ 0x28;
        ints[12] = 0x9c ^ 0x96;
        ints[13] = (3 ^ (0xa0 ^ 0xa8));
        ints[14] = 0xa9 ^ 0xa5;
        ints[15] = (172 + 204 - 223 + 52 ^ 90 + 51 - 57 + 108);
        ints[16] = (0xeb ^ 0x8a ^ (0x14 ^ 0x65));
        ints[17] = 0x9e ^ 0x8f;
        ints[18] = 0x96 ^ 0x84;
        ints[19] = 0x62 ^ 0x71;
        ints[20] = (158 + 35 - 182 + 173 ^ 19 + 124 - 3 + 32);
        ints[21] = (97 + 1 - 26 + 74 ^ 61 + 54 - 23 + 43);
        ints[22] = 0xd5 ^ 0xc3;
        ints[23] = 0x23 ^ 0x34;
        ints[24] = 0xa ^ 0x12;
    }

    /**
     * Holds either a linked value or the LinkageError from trying, so success and failure are both
     * cached per cell.
     */
    private static final class Linkage {
        /**
         * 35 slots cover cells 0 to 34, each used by exactly one wrapper or by bootstrapHandle; a
         * new call site needs a new index below this size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(35);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first writer win; if two threads both see null in cell 4 and both
         * link it, the second result is dropped and both get the stored one.
         */
        static Linkage keep(int cell, Object made, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(made, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on each call rather than once, so a cell that failed to link
         * keeps failing.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * The arguments are the lookup, the name and the requested type, in that order, so args[2]
         * is the expected MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // The target's type must equal the requested type exactly, matching what
                // invokeExact at the call will need.
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError so the error can be cached by
         * keep().
         */
        static LinkageError failure(ReflectiveOperationException reason) {
            // A cause that is already a LinkageError is returned as is.
            if (reason.getCause() instanceof LinkageError)
                return (LinkageError) reason.getCause();
            LinkageError error = new IncompatibleClassChangeError(reason.getMessage());
            // The later checks override the default IncompatibleClassChangeError for the three
            // reflective exception kinds.
            if (reason instanceof IllegalAccessException)
                error = new IllegalAccessError(reason.getMessage());
            if (reason instanceof NoSuchMethodException)
                error = new NoSuchMethodError(reason.getMessage());
            if (reason instanceof NoSuchFieldException)
                error = new NoSuchFieldError(reason.getMessage());
            // The original cause, or the exception itself when it has none, becomes the cause for
            // tracing.
            error.initCause(reason.getCause() == null ? reason : reason.getCause());
            return error;
        }

        /**
         * The unchecked cast erases at run time, so any throwable is rethrown unwrapped; the
         * RuntimeException return type lets callers write throw pass(...) to end a branch.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
