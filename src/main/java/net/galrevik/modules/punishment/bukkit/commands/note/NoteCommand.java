/*
 * Runs a "note" command built on Aikar's command framework. The default handler joins the words
 * after the target name into one text. If that text is empty it sends the invoking player a reply;
 * otherwise it gives a NoteCreateAction to the core's async runner. Every call into outside code
 * goes through a private helper. On first use the helper gets a CallSite from a bootstrap handle,
 * stores it (or the LinkageError) in its own slot of Linkage.cells, and reuses that slot
 * afterwards. The static initializer must run loadIntegers, loadStrings and loadLinkage in that
 * order, because strings and LINKAGE are sized and indexed through INT_STORAGE, and LINKAGE copies
 * entries out of strings.
 */
package net.galrevik.modules.punishment.bukkit.commands.note;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.punishment.bukkit.actions.notes.NoteCreateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Because the alias and permission sit on the class, they apply to every handler below, including
 * the help handler.
 */
@CommandAlias("note")
@CommandPermission("system.note")
public class NoteCommand extends BaseCommand {

        /**
         * Holds field types for getter and setter links: bootstrap reads a decimal index from a
         * LINKAGE entry and looks the type up here.
         */
        private static Class<?>[] classes;

        /**
         * Each entry is one link description, read by bootstrap at the index given by its name
         * argument and split into class name, member name, descriptor or type index, and a kind
         * marker.
         */
        private static String[] LINKAGE;
        /**
         * Holds the index and size constants that every other static array and lookup depends on,
         * so it must be filled before anything else reads them.
         */
        private static int[] INT_STORAGE;
        /**
         * Holds the decoded texts, used as message pieces, as the split separator in bootstrap,
         * and as the source of LINKAGE entries.
         */
        private static String[] strings;

        static {
            // Order matters: loadStrings sizes its array from INT_STORAGE, and loadLinkage copies
            // from strings, so swapping these calls would hit a null array.
            loadIntegers();
            loadStrings();
            loadLinkage();
        }
        /**
         * This handler runs when no named subcommand matches. The framework passes the first
         * argument as player and the remaining words as message.
         */
        @Default
        @CommandCompletion("@displayedPlayers")
        @Syntax("<Spieler> <Grund>")
        @Description("Erstelle eine Notiz")
        public static void onCreate(final CommandSender sender, final String player, final String[] message) {
            // getCore is evaluated first, and its result is passed together with the sender to the
            // call linked in slot 0.
            final APIPlayer bp = getApiPlayer(getCore(), sender);
            final StringBuilder sb = new StringBuilder();
            // When message is empty the loop body never runs and sb stays empty, so the check
            // below takes the reply path.
            for (final String s : message) {
                // The separator goes in only when isBlank returns false for the text gathered so
                // far. For ["a","b"], "a" goes in alone, then the separator is added before "b".
                if (!isBlank(buildString(sb))) {
                    appendSeparator(sb, strings[INT_STORAGE[0]]);
                }
                appendText(sb, s);
            }
            // The joined text goes through its own call (slot 8), separate from the blank check
            // above (slots 3 and 4). This branch ends the command without creating a note.
            if (isEmpty(buildText(sb))) {
                // The reply is built from the inside out: the player's name goes into a fresh
                // builder, strings[INT_STORAGE[1]] is added after it, and buildName turns the
                // result into the text passed to sendMessage.
                sendMessage(bp, buildName(appendCommandPart(appendSender(new StringBuilder(), getPlayerName(bp)), strings[INT_STORAGE[1]])));
                return;
            }

            // The action receives the resolved APIPlayer, the raw target name as typed, and the
            // joined text from a third builder-to-string call (slot 14).
            final NoteCreateAction action = new NoteCreateAction(bp, player, buildMessage(sb));
            final CloudBasedCore core = getCoreInstance();
            // The method reference binds action now. Only the Runnable and the core reach
            // runAsync, so perform runs whenever that call's target schedules it.
            runAsync(core, action::perform);
        }

            /**
             * Help handler; the optional page argument is handled by the framework's CommandHelp,
             * which is passed through to showHelp unchanged.
             */
            @Syntax("[Seite]")
            @Description("Erhalte eine Hilfe")
            @HelpCommand
            public static void onHelp(CommandHelp help) {
                showHelp(help);
            }


        /**
         * Fills all fourteen index constants. Slots 1 to 3 are the lengths of one, two and three
         * space strings, and the rest come from constant bit expressions.
         */
        private static void loadIntegers() {
            INT_STORAGE = new int[14];
            INT_STORAGE[0] = ((0x30 ^ 0x53 ^ (0x5c ^ 0x7f)) & (0xad + 0x4 - -0x31 + 0x4 ^ 0x48 + 0x62 - 0x75 + 0x71 ^ -" ".length()));
            INT_STORAGE[1] = " ".length();
            INT_STORAGE[2] = "  ".length();
            INT_STORAGE[3] = "   ".length();
            INT_STORAGE[4] = (0x40 ^ 0x44);
            INT_STORAGE[5] = (0x1e ^ 0x7d ^ (0xd2 ^ 0xb4));
            INT_STORAGE[6] = (0xfd ^ 0x8f ^ (0xf8 ^ 0x80));
            INT_STORAGE[7] = (0x30 ^ 0x39);
            INT_STORAGE[8] = (0x35 ^ 0x3d);
            INT_STORAGE[9] = (0xc4 ^ 0xc2);
            INT_STORAGE[10] = " ".length() ^ (0x7e ^ 0x78);
            INT_STORAGE[11] = (0xaf ^ 0xa4);
            INT_STORAGE[12] = (0x29 ^ 0x25);
            INT_STORAGE[13] = (0x39 ^ 0x4d ^ (0xe0 ^ 0x99));
        }

        private static void loadStrings() {
            // The array length comes from INT_STORAGE[13], and each slot is filled by one of three
            // decoders. A cipher-based decoder that throws leaves null in its slot.
            strings = new String[NoteCommand.INT_STORAGE[13]];
            strings[NoteCommand.INT_STORAGE[0]] = decryptDes("", "");
            strings[NoteCommand.INT_STORAGE[1]] = xorDecode("", "");
            strings[NoteCommand.INT_STORAGE[2]] = decryptDes("", "");
            strings[NoteCommand.INT_STORAGE[3]] = decryptCipher("", "");
            strings[NoteCommand.INT_STORAGE[4]] = decryptDes("", "");
            strings[NoteCommand.INT_STORAGE[5]] = decryptCipher("", "");
            strings[NoteCommand.INT_STORAGE[9]] = decryptDes("", "");
            strings[NoteCommand.INT_STORAGE[10]] = decryptCipher("", "");
            strings[NoteCommand.INT_STORAGE[8]] = decryptDes("", "");
            strings[NoteCommand.INT_STORAGE[7]] = xorDecode("", "");
            strings[NoteCommand.INT_STORAGE[6]] = xorDecode("", "");
            strings[NoteCommand.INT_STORAGE[11]] = xorDecode("", "");
            strings[NoteCommand.INT_STORAGE[12]] = decryptCipher("", "");
        }

        /**
         * Hashes the key with the named digest and cuts or zero-pads it with Arrays.copyOf to
         * INT_STORAGE[8] bytes for a DES key. It then Base64-decodes data, decrypts it, and reads
         * the bytes as UTF-8.
         */
        private static String decryptDes(String data, String key) {
            try {
                final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), NoteCommand.INT_STORAGE[8]), "DES");
                final Cipher cipher = Cipher.getInstance("DES");
                // Cipher mode constant 2 is Cipher.DECRYPT_MODE, so this slot's value picks
                // decryption.
                cipher.init(NoteCommand.INT_STORAGE[2], secretKey);
                return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            } catch (final Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        private static String decryptCipher(String data, String key) {
            try {
                // Unlike decryptDes, the full digest becomes the key with no truncation, and both
                // key algorithm and cipher transformation come from the string arguments.
                final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
                final Cipher cipher = Cipher.getInstance("");
                cipher.init(NoteCommand.INT_STORAGE[2], secretKey);
                return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            } catch (final Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        /**
         * Base64-decodes data to UTF-8 text, then XORs each character with the key character at
         * the same position modulo the key length. With key "ab", characters c0, c1, c2 become
         * c0^'a', c1^'b', c2^'a'.
         */
        private static String xorDecode(String data, String key) {
            data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            final StringBuilder stringBuilder = new StringBuilder();
            final char[] keyChars = key.toCharArray();
            // idx and i start from the same constant and advance together, so idx tracks the
            // position within data for the key wrap.
            int idx = NoteCommand.INT_STORAGE[0];
            char[] charArray;
            for (int length = (charArray = data.toCharArray()).length, i = NoteCommand.INT_STORAGE[0]; i < length; ++i) {
                stringBuilder.append((char)(charArray[i] ^ keyChars[idx % keyChars.length]));
                ++idx;
            }
            return String.valueOf(stringBuilder);
        }
        /**
         * Sizes LINKAGE from INT_STORAGE[6] and fills it from strings in a shuffled order, so
         * LINKAGE[k] and strings[k] are usually different entries; classes is created last.
         */
        private static void loadLinkage() {
            LINKAGE = new String[NoteCommand.INT_STORAGE[6]];
            LINKAGE[NoteCommand.INT_STORAGE[7]] = strings[NoteCommand.INT_STORAGE[3]];
            LINKAGE[NoteCommand.INT_STORAGE[4]] = strings[NoteCommand.INT_STORAGE[4]];
            LINKAGE[NoteCommand.INT_STORAGE[8]] = strings[NoteCommand.INT_STORAGE[5]];
            LINKAGE[NoteCommand.INT_STORAGE[0]] = strings[NoteCommand.INT_STORAGE[9]];
            LINKAGE[NoteCommand.INT_STORAGE[2]] = strings[NoteCommand.INT_STORAGE[10]];
            LINKAGE[NoteCommand.INT_STORAGE[9]] = strings[NoteCommand.INT_STORAGE[8]];
            LINKAGE[NoteCommand.INT_STORAGE[5]] = strings[NoteCommand.INT_STORAGE[7]];
            LINKAGE[NoteCommand.INT_STORAGE[3]] = strings[NoteCommand.INT_STORAGE[6]];
            LINKAGE[NoteCommand.INT_STORAGE[1]] = strings[NoteCommand.INT_STORAGE[11]];
            LINKAGE[NoteCommand.INT_STORAGE[10]] = strings[NoteCommand.INT_STORAGE[12]];
            classes = new Class[INT_STORAGE[0]];
        }

        // Resolves an encoded "class, member, descriptor, kind" entry into a constant call site
        private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
            try {
                // name must be a decimal index into LINKAGE. String.split treats the separator as
                // a regular expression, and a bad index or number is caught below.
                final String[] linkInfo = NoteCommand.LINKAGE[Integer.parseInt(name)].split(NoteCommand.strings[NoteCommand.INT_STORAGE[2]]);
                final Class<?> linkClass = Class.forName(linkInfo[NoteCommand.INT_STORAGE[0]]);
                final String linkMethodName = linkInfo[NoteCommand.INT_STORAGE[1]];
                MethodHandle methodHandle = null;
                // The kind is chosen by the length of part 3, not its content; lengths up to
                // INT_STORAGE[2] mean a method, and larger ones mean a field.
                final int linkType = linkInfo[NoteCommand.INT_STORAGE[3]].length();
                if (linkType <= NoteCommand.INT_STORAGE[2]) {
                    // For methods, part 2 is a JVM method descriptor, resolved through this
                    // class's loader so it can name the plugin's own types.
                    final MethodType linkMethodType = MethodType.fromMethodDescriptorString(linkInfo[NoteCommand.INT_STORAGE[2]], NoteCommand.class.getClassLoader());
                    // A length exactly equal to INT_STORAGE[2] gives a virtual lookup whose handle
                    // takes the receiver as its first argument; shorter lengths give a static
                    // lookup.
                    if (linkType == NoteCommand.INT_STORAGE[2]) {
                        methodHandle = lookup.findVirtual(linkClass, linkMethodName, linkMethodType);
                    }
                    else {
                        methodHandle = lookup.findStatic(linkClass, linkMethodName, linkMethodType);
                    }
                }
                else {
                    // For fields, part 2 is instead a decimal index into classes, giving the field
                    // type.
                    final Class<?> linkFieldType = NoteCommand.classes[Integer.parseInt(linkInfo[NoteCommand.INT_STORAGE[2]])];
                    // The three named lengths pick instance getter, static getter and instance
                    // setter; any other larger length falls through to a static setter.
                    if (linkType == NoteCommand.INT_STORAGE[3]) {
                        methodHandle = lookup.findGetter(linkClass, linkMethodName, linkFieldType);
                    }
                    else if (linkType == NoteCommand.INT_STORAGE[4]) {
                        methodHandle = lookup.findStaticGetter(linkClass, linkMethodName, linkFieldType);
                    }
                    else if (linkType == NoteCommand.INT_STORAGE[5]) {
                        methodHandle = lookup.findSetter(linkClass, linkMethodName, linkFieldType);
                    }
                    else {
                        methodHandle = lookup.findStaticSetter(linkClass, linkMethodName, linkFieldType);
                    }
                }
                // A ConstantCallSite fixes the target for good, matching the one-time caching in
                // Linkage.cells.
                return new ConstantCallSite(methodHandle);
            }
            catch (final Exception exception) {
                exception.printStackTrace();
                // A null return makes Linkage.link throw a ClassCastException, which it wraps in
                // BootstrapMethodError, so the failure is still cached and rethrown.
                return null;
            }
        }

        /**
         * Slot 1 caches the handle to a static method of this class with the bootstrap signature.
         * All other helpers pass it to Linkage.link as the call-site factory.
         */
        private static MethodHandle bootstrapHandle() {
            Linkage linked = Linkage.cells.get(1);
            if (linked == null) {
                try {
                    linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NoteCommand.class, "", Linkage.bootstrapType()), null);
                } catch (final ReflectiveOperationException error) {
                    // Reflective failures are turned into the matching LinkageError and cached, so
                    // every later call rethrows the same error instead of retrying the lookup.
                    linked = Linkage.keep(1, null, Linkage.failure(error));
                } catch (final LinkageError error) {
                    linked = Linkage.keep(1, null, error);
                }
            }
            // get throws the stored error if there is one; otherwise the cast cannot fail, because
            // only a MethodHandle is ever stored in this slot.
            return (MethodHandle) linked.get();
        }

        /**
         * Every helper below follows this pattern with its own slot: link once, keep the result
         * through compareAndSet, then call the cached target with invokeExact.
         */
        private static APIPlayer getApiPlayer(final CloudBasedCore core, final Object sender) {
            Linkage linked = Linkage.cells.get(0);
            if (linked == null) {
                try {
                    // Linkage.link receives the lookup, a name and the expected MethodType, and
                    // rejects any call site whose target type differs from typeGetApiPlayer.
                    linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeGetApiPlayer()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(0, null, error);
                }
            }
            try {
                // invokeExact needs the static argument and return types here to match
                // typeGetApiPlayer exactly, which is why sender is declared Object and the result
                // is cast to APIPlayer.
                return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
            } catch (final Throwable thrown) {
                // pass rethrows the original throwable, checked or not, without wrapping, so
                // callers see the target's own exception.
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 2 links a no-argument call returning CloudBasedCore. getCoreInstance uses the same
         * type in slot 15, so the two may resolve to different targets.
         */
        private static CloudBasedCore getCore() {
            Linkage linked = Linkage.cells.get(2);
            if (linked == null) {
                try {
                    linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeNoArgCore()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(2, null, error);
                }
            }
            try {
                return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 3; isEmpty uses the same String-to-boolean type in slot 7, but each keeps its own
         * cached call site.
         */
        private static boolean isBlank(final String text) {
            Linkage linked = Linkage.cells.get(3);
            if (linked == null) {
                try {
                    linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeStringBoolean()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(3, null, error);
                }
            }
            try {
                return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * One of four builder-to-String helpers (slots 4, 8, 10, 14), each linked separately so
         * each call site may resolve to its own target.
         */
        private static String buildString(final StringBuilder sb) {
            Linkage linked = Linkage.cells.get(4);
            if (linked == null) {
                try {
                    linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeBuilderString()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(4, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 5; returns the builder from its call site so calls can be chained, as the reply in
         * onCreate does.
         */
        private static StringBuilder appendSeparator(final StringBuilder sb, final String value) {
            Linkage linked = Linkage.cells.get(5);
            if (linked == null) {
                try {
                    linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeAppend()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(5, null, error);
                }
            }
            try {
                return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 6 shares typeAppend with slots 5, 11 and 12 but has its own cache entry, so the
         * separator and word appends link separately.
         */
        private static StringBuilder appendText(final StringBuilder sb, final String value) {
            Linkage linked = Linkage.cells.get(6);
            if (linked == null) {
                try {
                    linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeAppend()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(6, null, error);
                }
            }
            try {
                return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 7; onCreate uses it to decide between the reply and creating a note.
         */
        private static boolean isEmpty(final String text) {
            Linkage linked = Linkage.cells.get(7);
            if (linked == null) {
                try {
                    linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeStringBoolean()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(7, null, error);
                }
            }
            try {
                return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 8; its result feeds only the emptiness check, not the note text.
         */
        private static String buildText(final StringBuilder sb) {
            Linkage linked = Linkage.cells.get(8);
            if (linked == null) {
                try {
                    linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeBuilderString()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(8, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 9; a void target is called with invokeExact without using its result, so the call
         * type keeps the void return the check expects.
         */
        private static void sendMessage(final APIPlayer player, final String message) {
            Linkage linked = Linkage.cells.get(9);
            if (linked == null) {
                try {
                    linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeSendMessage()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(9, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(player, message);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 10; turns the reply builder into the text for sendMessage.
         */
        private static String buildName(final StringBuilder sb) {
            Linkage linked = Linkage.cells.get(10);
            if (linked == null) {
                try {
                    linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeBuilderString()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(10, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 11; in onCreate it adds strings[INT_STORAGE[1]] after the player name.
         */
        private static StringBuilder appendCommandPart(final StringBuilder sb, final String value) {
            Linkage linked = Linkage.cells.get(11);
            if (linked == null) {
                try {
                    linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeAppend()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(11, null, error);
                }
            }
            try {
                return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 12; the innermost call of the reply chain, run on a fresh builder.
         */
        private static StringBuilder appendSender(final StringBuilder sb, final String value) {
            Linkage linked = Linkage.cells.get(12);
            if (linked == null) {
                try {
                    linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeAppend()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(12, null, error);
                }
            }
            try {
                return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 13; its result is the first text put into the reply builder.
         */
        private static String getPlayerName(final APIPlayer player) {
            Linkage linked = Linkage.cells.get(13);
            if (linked == null) {
                try {
                    linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeGetPlayerName()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(13, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 14; gives the final note text passed to NoteCreateAction.
         */
        private static String buildMessage(final StringBuilder sb) {
            Linkage linked = Linkage.cells.get(14);
            if (linked == null) {
                try {
                    linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeBuilderString()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(14, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 15; called after the action is built, so its result is the core that runAsync
         * receives.
         */
        private static CloudBasedCore getCoreInstance() {
            Linkage linked = Linkage.cells.get(15);
            if (linked == null) {
                try {
                    linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeNoArgCore()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(15, null, error);
                }
            }
            try {
                return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 17; the last step of onCreate, taking the core and the bound perform reference.
         */
        private static void runAsync(CloudBasedCore core, Runnable runnable) {
            Linkage linked = Linkage.cells.get(17);
            if (linked == null) {
                try {
                    linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeRunAsync()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(17, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }
        /**
         * Slot 18, the highest index in cells; the help handler's only work.
         */
        private static void showHelp(CommandHelp help) {
            Linkage linked = Linkage.cells.get(18);
            if (linked == null) {
                try {
                    linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", Linkage.typeShowHelp()), null);
                } catch (final LinkageError error) {
                    linked = Linkage.keep(18, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(help);
            } catch (final Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        // Caches each lazily linked call site, or the error that linking it raised
        final private static class Linkage {

            /**
             * Holds a CallSite, or in slot 1 the bootstrap MethodHandle. Callers always pass null
             * for either this or error, so exactly one is set.
             */
            final private Object handle;
            final private LinkageError error;
            /**
             * Nineteen slots addressed by fixed indexes in the helpers; each slot is written at
             * most once through compareAndSet.
             */
            private final static AtomicReferenceArray<Linkage> cells;

            private Linkage(final Object handle, final LinkageError error) {
                this.handle = handle;
                this.error = error;
            }

            /**
             * Stores only if the slot is still empty and then reads it back. When two threads
             * race, both use whichever result landed first, and the loser's result is dropped.
             */
            private static Linkage keep(final int spot, final Object data, final LinkageError throwing) {
                Linkage.cells.compareAndSet(spot, null, new Linkage(data, throwing));
                return Linkage.cells.get(spot);
            }

            /**
             * A cached error is thrown again on every call, so a failed link never succeeds later
             * in the same run.
             */
            private Object get() {
                if (this.error != null) {
                    throw this.error;
                }
                return this.handle;
            }

            /**
             * args must be lookup, name and expected type, in that order; args[2] is compared with
             * the new call site's target type so a wrong link fails here rather than at
             * invokeExact.
             */
            private static Object link(final MethodHandle handle, final Object... args) {
                try {
                    final Object cs = handle.invokeWithArguments(args);
                    if (!(cs instanceof CallSite)) {
                        throw new ClassCastException();
                    }
                    if (!(((CallSite) cs).getTarget().type()).equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return cs;
                }
                catch (final Error e) {
                    throw e;
                }
                catch (final Throwable thr) {
                    throw new BootstrapMethodError(thr);
                }
            }

            private static Object constant(final MethodHandle handle, final Object... args) {
                try {
                    if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                        throw new BootstrapMethodError();
                    }
                    return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
                }
                catch (final Error e) {
                    throw e;
                }
                catch (final Throwable thr) {
                    throw new BootstrapMethodError(thr);
                }
            }

            /**
             * A cause that is already a LinkageError is returned as is. Otherwise
             * IncompatibleClassChangeError is the default, replaced by the error matching the
             * reflective type; for example NoSuchMethodException becomes NoSuchMethodError with
             * the same message.
             */
            private static LinkageError failure(final ReflectiveOperationException cause) {
                if (cause.getCause() instanceof LinkageError) {
                    return (LinkageError)cause.getCause();
                }
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }
                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }
                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }
                // The original exception becomes the cause when it has none of its own, so the
                // stack trace still shows the reflective failure.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }

            static {
                // The size must exceed the largest slot index a helper uses (18); a larger index
                // would throw IndexOutOfBoundsException on first use.
                cells = new AtomicReferenceArray<Linkage>(19);
            }

            /**
             * Each type helper must match exactly the argument and result types at its invokeExact
             * site, because link rejects any other target type.
             */
            private static MethodType typeGetApiPlayer() {
                return MethodType.methodType(APIPlayer.class, CloudBasedCore.class,Object.class);
            }

            /**
             * Must match the parameters of bootstrap exactly, or the findStatic lookup in
             * bootstrapHandle fails.
             */
            private static MethodType bootstrapType() {
                return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class,String.class,MethodType.class);
            }
            private static MethodType typeStringBoolean() {
                return  MethodType.methodType(boolean.class,String.class);
            }
            private static MethodType typeGetPlayerName() {
                return  MethodType.methodType(String.class,APIPlayer.class);
            }
            private static MethodType typeNoArgCore() {
                return  MethodType.methodType(CloudBasedCore.class);
            }

            private static MethodType typeBuilderString() {
                return  MethodType.methodType(String.class, StringBuilder.class);
            }
            private static MethodType typeAppend() {
                return  MethodType.methodType(StringBuilder.class, StringBuilder.class,String.class);
            }
            private static MethodType typeSendMessage() {
                return  MethodType.methodType(void.class, APIPlayer.class,String.class);
            }

            private static MethodType typeRunAsync() {
                return  MethodType.methodType(void.class, CloudBasedCore.class,Runnable.class);
            }
            private static MethodType typeShowHelp() {
                return MethodType.methodType(void.class, CommandHelp.class);
            }

            /**
             * The unchecked cast to T is erased, so the original throwable is thrown as is, even a
             * checked one. The RuntimeException return type lets callers write "throw pass(x)",
             * although the method never returns normally.
             */
            private static <T extends Throwable> RuntimeException pass(final Throwable cause) throws T {
                throw (T)cause;
            }
        }

}
