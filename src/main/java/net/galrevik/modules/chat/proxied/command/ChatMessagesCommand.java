/*
 * Handles the checkdelete subcommand by resolving the calling player, then, inside a Runnable
 * given to runWithCore, loading chat messages through a core, adapter handler and chat-message
 * adapter. It reports the list size to the player, runs checkMessage with a time value on each
 * message, calls handleMessage on those that pass, and reports that count. Every call
 * onCheckDelete makes goes through a static wrapper that links a method handle on first use
 * through bootstrap and caches the CallSite or LinkageError in CallSiteLinkage.cells. The static
 * initializer must fill intConstants, then encryptedStrings, then stringRefs.
 */
package net.galrevik.modules.chat.proxied.command;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ChatMessageAdapter;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The command framework registers this class under the chatmessages root, and the permission
 * annotation requires senders to hold the system.chatmessages node before any subcommand runs.
 */
@CommandAlias("chatmessages")
@CommandPermission("system.chatmessages")
public class ChatMessagesCommand extends CoreCommand {

    /**
     * The framework binds this method to the checkdelete subcommand and passes the invoking sender
     * as the only argument.
     */
    @Subcommand("checkdelete")
    public void onCheckDelete(CommandSender sender) {
        // The player is resolved before the task starts, from the sender and the core returned by
        // core(). The lambda below captures it and uses it for both reports.
        APIPlayer player = playerFor(core(), sender);

        // The work runs in the Runnable handed to runWithCore together with a separately fetched
        // core. Whether it runs on another thread depends on that call's target, so the lambda
        // uses only its own locals and the captured player.
        runWithCore(coreForTask(), () -> {
            // Messages come from a three-step chain: a core gives an adapter handler, that gives
            // the chat-message adapter, and that gives the list. The innermost call,
            // coreForAdapter(), is evaluated first.
            List<ChatMessage> messages = messagesOf(chatMessageAdapterOf(adapterHandlerOf(coreForAdapter())));

            // The nested calls build the first report from the inside out. An empty builder
            // receives the player text, then encryptedStrings slot 0, then the list size, then
            // slot 1, and the result is sent to the player. For a list of 12 messages, the number
            // 12 sits between the two fixed pieces.
            sendText(player, builderToString(appendText(appendNumber(appendText2(appendText3(new StringBuilder(), playerText(player)), ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[0]]), listSize(messages)), ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[1]])));

            // The counter starts at intConstants[0], which is 0. It counts only messages that pass
            // the check.
            int deleted = ChatMessagesCommand.intConstants[0];
            // The Iterator is raw, so each element is cast back to ChatMessage in the loop. An
            // element of any other type fails there with ClassCastException.
            final Iterator iterator = listIterator(messages);
            while (iteratorHasNext(iterator)) {
                ChatMessage message = (ChatMessage) iteratorNext(iterator);
                // timeValue() is called again for each message rather than once before the loop,
                // so the value that checkMessage receives can differ between iterations.
                if (checkMessage(message, timeValue())) {
                    // If handleMessage throws, the counter is not raised and the exception leaves
                    // the lambda, so the second report is not sent.
                    handleMessage(message);
                    ++deleted;
                }
            }
            // The second report mirrors the first, using player text from playerText2, slots 2 and
            // 3 around the number, and its own cells. With 12 messages of which 5 pass the check,
            // it carries 5 where the first report carried 12.
            sendText2(player, builderToString2(appendText4(appendNumber2(appendText5(appendText6(new StringBuilder(), playerText2(player)), ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[2]]), deleted), ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[3]])));
        });
    }

    // Resolves a call target from its "owner:name:descriptor:kind" entry in stringRefs.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The name the call site is linked under must be a decimal index into stringRefs.
        // Integer.parseInt throws on anything else, and the catch below turns that into a null
        // return.
        try {
            // The entry is split on the separator held in encryptedStrings slot 4. The parts are:
            // split[0] the owning class, split[1] the member name, split[2] a method descriptor or
            // a classConstants index, and split[3], whose length picks the kind of handle.
            final String[] split = ChatMessagesCommand.stringRefs[Integer.parseInt(s)].split(ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[4]]);
            // Class.forName here resolves through the defining loader of this class, so the owner
            // class must be visible from it.
            final Class<?> ownerClass = Class.forName(split[ChatMessagesCommand.intConstants[0]]);
            final String name = split[ChatMessagesCommand.intConstants[1]];
            MethodHandle methodHandle;
            // Only the length of the fourth part matters, not its characters. Lengths 0 to 2
            // select methods, and 3 or more select fields.
            final int length = split[ChatMessagesCommand.intConstants[3]].length();
            // intConstants[2] is 2, so lengths 0, 1 and 2 take this branch. A kind part of two
            // characters gives a virtual method handle, and one of zero or one character gives a
            // static one.
            if (length <= ChatMessagesCommand.intConstants[2]) {
                // The descriptor is parsed with the loader of this class, so types named in it
                // resolve the same way the owner class does.
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[ChatMessagesCommand.intConstants[2]], ChatMessagesCommand.class.getClassLoader());
                if (length == ChatMessagesCommand.intConstants[2]) {
                    methodHandle = lookup.findVirtual(ownerClass, name, methodDescriptor);
                } else {
                    methodHandle = lookup.findStatic(ownerClass, name, methodDescriptor);
                }
            } else {
                // For fields, the third part is not a descriptor but an index into classConstants
                // that gives the field type.
                final Class type = ChatMessagesCommand.classConstants[Integer.parseInt(split[ChatMessagesCommand.intConstants[2]])];
                // Lengths 3, 4 and 5 give an instance getter, a static getter and an instance
                // setter. Any longer kind part gives a static setter.
                if (length == ChatMessagesCommand.intConstants[3]) {
                    methodHandle = lookup.findGetter(ownerClass, name, type);
                } else if (length == ChatMessagesCommand.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(ownerClass, name, type);
                } else if (length == ChatMessagesCommand.intConstants[5]) {
                    methodHandle = lookup.findSetter(ownerClass, name, type);
                } else {
                    methodHandle = lookup.findStaticSetter(ownerClass, name, type);
                }
            }
            // A ConstantCallSite never changes its target, which is what lets the wrappers below
            // cache the site in a cell and reuse it on later calls.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Lookup table of small integers used in place of literal indices and sizes across the class.
     * It must be filled first because both other initializers and every decoder index through it.
     */
    private static int[] intConstants;
    /**
     * Decoded text by slot: slots 0 to 3 are the fixed pieces of the two reports, slot 4 is the
     * separator that bootstrap splits on, and slots 5 to 22 are copied into stringRefs.
     */
    private static String[] encryptedStrings;
    /**
     * Call-target descriptions that bootstrap reads, one per index. Each is the same String object
     * as one encryptedStrings slot.
     */
    private static String[] stringRefs;
    /**
     * Field types for the field branches of bootstrap, looked up by a number parsed from a
     * stringRefs entry.
     */
    private static Class[] classConstants;

    static {
        // The order matters. intConstants supplies the indices for the other two, and
        // initStringRefs reads encryptedStrings, so either swap would hit a null array and fail
        // class initialization.
        initIntConstants();
        initEncryptedStrings();
        initStringRefs();
    }

    /**
     * Derives a DES key from the digest of keyText, cut or zero-padded by Arrays.copyOf to
     * intConstants[11], which is 8 bytes, the DES key size. It then Base64-decodes the input,
     * decrypts it and reads the result as UTF-8.
     */
    private static String decryptDesWithKeyHash(String encoded, String keyText) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), ChatMessagesCommand.intConstants[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(ChatMessagesCommand.intConstants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as the DES variant, except that the key takes the full digest length
     * instead of being cut to 8 bytes.
     */
    private static String decryptWithDigestKey(String encoded, String keyText) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ChatMessagesCommand.intConstants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // As in the DES variant, a failure returns null instead of throwing, so class
            // initialization goes on past a single bad entry.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initEncryptedStrings() {
        // The array has intConstants[23], which is 23, slots. The indices below, read through
        // intConstants, cover 0 to 22 exactly once, so a slot stays null only if its decoder
        // returns null. For example, the call indexed by intConstants[9] fills slot 6.
        ChatMessagesCommand.encryptedStrings = new String[ChatMessagesCommand.intConstants[23]];
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[0]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[1]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[2]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[3]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[4]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[5]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[9]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[10]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[11]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[13]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[7]] = decryptDesWithKeyHash("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[8]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[15]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[16]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[17]] = decryptDesWithKeyHash("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[18]] = decryptWithDigestKey("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[14]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[12]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[6]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[19]] = decryptDesWithKeyHash("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[20]] = decryptDesWithKeyHash("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[21]] = decodeXor("", "");
        ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[22]] = decryptDesWithKeyHash("", "");
    }

    private static void initStringRefs() {
        // stringRefs gets intConstants[6], which is 18, slots, filled from encryptedStrings slots
        // 5 to 22 in an order different from slot order. For example, stringRefs[0] takes slot 10,
        // because intConstants[0] is 0 and intConstants[7] is 10.
        ChatMessagesCommand.stringRefs = new String[ChatMessagesCommand.intConstants[6]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[7]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[5]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[8]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[9]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[1]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[10]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[11]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[11]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[12]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[13]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[0]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[7]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[10]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[8]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[14]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[15]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[2]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[16]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[13]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[17]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[3]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[18]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[15]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[14]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[5]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[12]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[18]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[6]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[16]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[19]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[9]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[20]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[4]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[21]];
        ChatMessagesCommand.stringRefs[ChatMessagesCommand.intConstants[17]] = ChatMessagesCommand.encryptedStrings[ChatMessagesCommand.intConstants[22]];
        ChatMessagesCommand.classConstants = new Class[ChatMessagesCommand.intConstants[0]];
    }

    private static void initIntConstants() {
        // The table holds 24 entries. Entries 0 to 5 equal their own index, while the others hold
        // permuted values, so intConstants[12] means 17 and intConstants[6] means 18.
        ChatMessagesCommand.intConstants = new int[24];
        ChatMessagesCommand.intConstants[0] = 0;
        ChatMessagesCommand.intConstants[1] = 1;
        ChatMessagesCommand.intConstants[2] = 2;
        ChatMessagesCommand.intConstants[3] = 3;
        ChatMessagesCommand.intConstants[4] = 4;
        ChatMessagesCommand.intConstants[5] = 5;
        ChatMessagesCommand.intConstants[6] = 18;
        ChatMessagesCommand.intConstants[7] = 10;
        ChatMessagesCommand.intConstants[8] = 11;
        ChatMessagesCommand.intConstants[9] = 6;
        ChatMessagesCommand.intConstants[10] = 7;
        ChatMessagesCommand.intConstants[11] = 8;
        ChatMessagesCommand.intConstants[12] = 17;
        ChatMessagesCommand.intConstants[13] = 9;
        ChatMessagesCommand.intConstants[14] = 16;
        ChatMessagesCommand.intConstants[15] = 12;
        ChatMessagesCommand.intConstants[16] = 13;
        ChatMessagesCommand.intConstants[17] = 14;
        ChatMessagesCommand.intConstants[18] = 15;
        ChatMessagesCommand.intConstants[19] = 19;
        ChatMessagesCommand.intConstants[20] = 20;
        ChatMessagesCommand.intConstants[21] = 21;
        ChatMessagesCommand.intConstants[22] = 22;
        ChatMessagesCommand.intConstants[23] = 23;
    }

    private static String decodeXor(String data, String key) {
        // The input is Base64-decoded and read as UTF-8 before the XOR, so the key applies to
        // characters, not raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = ChatMessagesCommand.intConstants[0];
        final char[] dataChars = data.toCharArray();
        final int length = dataChars.length;
        int i = ChatMessagesCommand.intConstants[0];
        while (i < length) {
            final char c = dataChars[i];
            // The key repeats through n % keyChars.length, and n advances in step with i. With a
            // 3-character key, the fifth character (n = 4) is XORed with key character 1.
            sb.append((char) (c ^ keyChars[n % keyChars.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    // Each call below is linked once through the bootstrap method and cached in its own cell.

    private static APIPlayer playerFor(CloudBasedCore core, Object sender) {
        // Resolves the APIPlayer for a sender through cell 0. On first use the site is linked via
        // CallSiteLinkage.link. If linking throws a LinkageError, the error is stored in the cell
        // instead, and each later call rethrows that same error without linking again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep installs the entry only if the cell is still empty. When two threads link
                // at once, both continue with whichever entry won.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerForType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static argument and return types here to match
            // playerForType() exactly. That is why sender is typed Object and the result is cast
            // to APIPlayer; changing either gives a WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable as it is, checked or not, instead of wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Looks up bootstrap as a static handle and caches it in cell 1, the one cell that holds a
        // handle rather than a call site. Each wrapper calls this before linking its own site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatMessagesCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure first turns a reflective exception into the matching LinkageError, so it
                // can be cached and rethrown like the other errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type,
     * or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * link compares the bootstrapped target's type with this MethodType and refuses any other.
     */
    private static MethodType playerForType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Fetches a core through cell 2. core, coreForTask and coreForAdapter share coreType() but
     * hold cells 2, 4 and 8, so each is linked and cached separately.
     */
    private static CloudBasedCore core() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Passes a core and the Runnable to the linked target through cell 3. The type returns void,
     * so invokeExact is used as a plain statement with no cast.
     */
    private static void runWithCore(CloudBasedCore core, Runnable runnable) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", runWithCoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType runWithCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 4 and supplies the core that runWithCore receives.
     */
    private static CloudBasedCore coreForTask() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5 and returns a raw List, so element types are checked only when onCheckDelete
     * casts each element.
     */
    private static List messagesOf(ChatMessageAdapter adapter) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messagesOfType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType messagesOfType() {
        Class<?>[] parameters = {ChatMessageAdapter.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Uses cell 6 and maps the adapter handler to the chat-message adapter that messagesOf reads.
     */
    private static ChatMessageAdapter chatMessageAdapterOf(AdapterHandler adapterHandler) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", chatMessageAdapterOfType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite) linked.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType chatMessageAdapterOfType() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(ChatMessageAdapter.class, parameters);
    }

    /**
     * Uses cell 7. It takes the core from coreForAdapter and yields the adapter handler.
     */
    private static AdapterHandler adapterHandlerOf(CloudBasedCore core) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", adapterHandlerOfType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType adapterHandlerOfType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    /**
     * Uses cell 8, a separate site of type coreType() that feeds adapterHandlerOf.
     */
    private static CloudBasedCore coreForAdapter() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 9 and delivers the first report. sendText2 uses the same sendTextType() but links
     * through cell 23.
     */
    private static void sendText(APIPlayer player, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType sendTextType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 10 and turns the first report's builder into its final string.
     */
    private static String builderToString(StringBuilder builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 11 and appends the last fixed piece of the first report. appendText, appendText2
     * and appendText3 share appendTextType() but occupy cells 11, 13 and 14.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType appendTextType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses cell 12 and appends the message count as a primitive int. The target must accept int
     * exactly, since invokeExact does no boxing.
     */
    private static StringBuilder appendNumber(StringBuilder builder, int number) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendNumberType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType appendNumberType() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses cell 13 and appends encryptedStrings slot 0 after the player text.
     */
    private static StringBuilder appendText2(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 14 for the innermost append, which puts the player text into the empty builder.
     */
    private static StringBuilder appendText3(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 15 and yields the text that opens the first report for this player.
     */
    private static String playerText(APIPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType playerTextType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 16 and returns the count shown in the first report. It is read once, before the
     * loop runs.
     */
    private static int listSize(List list) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listSizeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType listSizeType() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Uses cell 17. The iterator is taken after the first report is sent and walks the same list
     * whose size was reported.
     */
    private static Iterator listIterator(List list) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listIteratorType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType listIteratorType() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Uses cell 18 for the loop condition, returning a primitive boolean with no unboxing.
     */
    private static boolean iteratorHasNext(Iterator iterator) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorHasNextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType iteratorHasNextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses cell 19. The result keeps the plain Object type of iteratorNextType(), and
     * onCheckDelete casts it to ChatMessage.
     */
    private static Object iteratorNext(Iterator iterator) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorNextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType iteratorNextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 20. It takes a message and a long and decides whether handleMessage runs for that
     * message. The long must stay primitive, since a boxed Long would change the call type and
     * invokeExact would reject it.
     */
    private static boolean checkMessage(ChatMessage message, long value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", checkMessageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType checkMessageType() {
        Class<?>[] parameters = {ChatMessage.class, long.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses cell 21 and supplies the long passed to checkMessage, once per loop iteration.
     */
    private static long timeValue() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", timeValueType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType timeValueType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Uses cell 22 and is called only for messages that passed checkMessage. Each call that
     * returns normally raises the counter shown in the second report.
     */
    private static void handleMessage(ChatMessage message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleMessageType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType handleMessageType() {
        Class<?>[] parameters = {ChatMessage.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 23 and sends the second report once the loop has finished.
     */
    private static void sendText2(APIPlayer player, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 24. It shares builderToStringType() with builderToString but is linked separately.
     */
    private static String builderToString2(StringBuilder builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 25 and appends slot 3, the last piece of the second report.
     */
    private static StringBuilder appendText4(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 26 and appends the counter from the loop.
     */
    private static StringBuilder appendNumber2(StringBuilder builder, int number) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendNumberType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 27 and appends slot 2 after the player text.
     */
    private static StringBuilder appendText5(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 28 for the innermost append of the second report, which adds the player text to
     * the empty builder.
     */
    private static StringBuilder appendText6(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 29. Together with cell 1 for bootstrapHandle, indices 0 to 29 each appear in
     * exactly one method, filling all 30 cells.
     */
    private static String playerText2(APIPlayer player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerTextType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one lazy linking step: either a value, such as a CallSite or the
     * bootstrap handle, or the LinkageError that linking raised. Entries never change once built,
     * so the shared cells array is the only mutable state.
     */
    private static final class CallSiteLinkage {
        /**
         * One slot per cell index. A null slot means that index has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            // 10 * 3 gives 30, matching the indices 0 to 29 used by the wrappers. A higher index
            // would throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<>(10 * 3);
        }

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null keeps the first entry written. A thread that loses gets back the
         * winner's entry, so concurrent first calls share one call site or one error.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, error));
            return CallSiteLinkage.cells.get(n);
        }

        /**
         * Rethrows the stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array holds the lookup, the name and the requested MethodType, in that order. The
         * bootstrap handle is invoked with them, and the result must be a CallSite whose target
         * type equals array[2]. Errors pass through as they are, and any other Throwable is
         * wrapped in BootstrapMethodError, so a bad result reaches callers as a LinkageError.
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object callSite = methodHandle.invokeWithArguments(array);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This check guarantees the target has exactly the type the wrapper will call it
                // with.
                if (!((CallSite) callSite).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error2) {
                throw error2;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error2) {
                throw error2;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and
         * IncompatibleClassChangeError covers anything else.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            // The cause is the original exception's cause when it has one, else the exception
            // itself, so the stack trace still leads to the failed lookup.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Rethrows t without the compiler requiring checked exceptions to be declared, because the
         * cast to T is unchecked and erased. The RuntimeException return type only lets callers
         * write throw pass(t); the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
