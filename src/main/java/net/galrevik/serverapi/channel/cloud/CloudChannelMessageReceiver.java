/*
 * Receives cloud messages that carry a MessageObject, logs each one, and passes its document to
 * the channel packet whose map key equals the message's name. Each call that messageReceived makes
 * goes through a private static helper. On first use the helper links a call site through the
 * bootstrap table and caches it in its own slot of CallSiteLinkage.cells, so later calls reuse the
 * linked target. The static initializer must fill intConstants, then stringConstants, then
 * bootstrapArgs, because each later table is sized, indexed or filled from the earlier ones. A
 * linking failure is cached and rethrown on every later call through the same helper, while
 * exceptions inside the dispatch are caught and logged by messageReceived.
 */
package net.galrevik.serverapi.channel.cloud;

import eu.thesimplecloud.api.message.IMessageListener;
import eu.thesimplecloud.api.network.component.INetworkComponent;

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
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.utils.common.MessageObject;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Listener for MessageObject payloads whose state is all static and set up once when the class
 * initializes, so every instance shares the same tables and the same linked call sites.
 */
public class CloudChannelMessageReceiver implements IMessageListener<MessageObject> {
    /**
     * Index table: array positions and numeric choices throughout the class are read from here, so
     * it must be filled before any other table.
     */
    private static int[] intConstants;
    /**
     * Texts for the log lines, for the bootstrapArgs entries and for the separator that
     * bootstrapCallSite splits on; filled by initStringConstants from the three decoding helpers.
     */
    private static String[] stringConstants;
    /**
     * Member descriptors read by bootstrapCallSite, each one picked by the numeric string the
     * linker passes as the call-site name.
     */
    private static String[] bootstrapArgs;
    /**
     * Field types that the field branch of bootstrapCallSite picks by a parsed index.
     */
    private static Class[] classConstants;

    static {
        // Order matters: initStringConstants sizes and indexes its array from intConstants, and
        // initBootstrapArgs copies out of stringConstants, so swapping these calls would read
        // arrays that are still null.
        initIntConstants();
        initStringConstants();
        initBootstrapArgs();
    }

    /**
     * Logs the incoming message, then searches the packet keys of the core's channel packet
     * handler for its name and passes the message document to the matching packet. The name is
     * read again through getMessageName19 on every loop turn. The first equal key ends the method
     * without the trailing log line, and if no key matches, the line after the try block logs the
     * name and document text. An Exception from the lookup or the handling is logged together with
     * the name and document, and the method returns without rethrowing it.
     */
    @Override
    public void messageReceived(MessageObject messageObject, @NotNull INetworkComponent iNetworkComponent) {
        // Opening log line: the builder receives stringConstants[intConstants[0]], the message
        // name, stringConstants[intConstants[1]] and the document text. The innermost append runs
        // first, and the builder is then turned into a String.
        logMessage(toText(appendText(appendText5(appendText6(appendText7(new StringBuilder(), stringConstants[intConstants[0]]),
                getMessageName(messageObject)), stringConstants[intConstants[1]]), getDocumentText(getDocument(messageObject)))));
        try {
            // Key set of the packet map, reached through the core and its packet handler, looked
            // up anew for each incoming message.
            Iterator iterator = iteratorOf(keySet(getPacketMap(getPacketHandler(getCloudCore()))));
            while (hasNext(iterator)) {
                String packetKey = (String) nextElement(iterator);
                // Each key is compared with the message name by namesEqual; because map keys are
                // unique, at most one key can match.
                if (namesEqual(packetKey, getMessageName19(messageObject))) {
                    // The packet is fetched through a second chain of helpers (cells 21 to 23)
                    // instead of reusing the map from the loop header; the Object it returns is
                    // cast to ChannelPacket here.
                    ChannelPacket packet = (ChannelPacket) getPacketByName(getPacketMap21(getPacketHandler22(getCloudCore23())), packetKey);
                    // handlePacket receives the same packet as both its first and third argument,
                    // with the message document in between; its ChannelPacket result is discarded.
                    handlePacket(packet, getDocument25(messageObject), packet);
                    // Returning on the first match skips the no-match log after the try block.
                    return;
                }
            }
        } catch (Exception ex) {
            // The failure path logs a fixed line, then the message name, then the document through
            // appendObject34, and only then the stack trace, so the context appears before the
            // trace.
            logMessage26(stringConstants[intConstants[2]]);
            logMessage27(toText28(appendText29(appendText30(new StringBuilder(), stringConstants[intConstants[3]]), getMessageName31(messageObject))));
            logMessage32(toText33(appendObject34(appendText35(new StringBuilder(), stringConstants[intConstants[4]]), getDocument36(messageObject))));
            printException(ex);
            return;
        }
        // No-match log: same shape as the opening line, but built with its own helpers (cells 38
        // to 46) and with stringConstants entries intConstants[5] and intConstants[6].
        logMessage38(toText39(appendText40(appendText41(appendText42(appendText43(new StringBuilder(), stringConstants[intConstants[5]]),
                getMessageName44(messageObject)), stringConstants[intConstants[6]]), getDocumentText45(getDocument46(messageObject)))));
    }

    /**
     * Resolves the member described by an entry of bootstrapArgs into a constant call site;
     * the length of the fourth part selects the kind of handle.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // A non-numeric or out-of-range index, an unknown class or a missing member all land in
        // the catch below, so the method returns null instead of throwing.
        try {
            // The call-site name is parsed as a decimal position in bootstrapArgs, and that entry
            // is split on the separator text at stringConstants[intConstants[7]].
            String[] parts = CloudChannelMessageReceiver.bootstrapArgs[Integer.parseInt(index)].split(CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[7]]);
            // Class.forName loads and initializes the owner class from its binary name in the
            // first part.
            Class<?> owner = Class.forName(parts[CloudChannelMessageReceiver.intConstants[0]]);
            String name = parts[CloudChannelMessageReceiver.intConstants[1]];
            MethodHandle handle = null;
            // The selector part sits at position intConstants[3] = 3, and intConstants[2] = 2. A
            // selector length of 2 means an instance method and a shorter one a static method.
            // Length 3 means an instance getter, and longer lengths are compared with
            // intConstants[4] and intConstants[5] to choose a static getter or a setter, with any
            // other length giving a static setter.
            int kind = parts[CloudChannelMessageReceiver.intConstants[3]].length();
            if (kind <= CloudChannelMessageReceiver.intConstants[2]) {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader so it accepts the parameter types this class can see.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[CloudChannelMessageReceiver.intConstants[2]], CloudChannelMessageReceiver.class.getClassLoader());
                if (kind == CloudChannelMessageReceiver.intConstants[2]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields the third part is a decimal index into classConstants that supplies
                // the field type.
                Class fieldType = CloudChannelMessageReceiver.classConstants[Integer.parseInt(parts[CloudChannelMessageReceiver.intConstants[2]])];
                if (kind == CloudChannelMessageReceiver.intConstants[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == CloudChannelMessageReceiver.intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == CloudChannelMessageReceiver.intConstants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target for good, so a site resolved once is never
            // resolved again.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // A failure is printed and turns into a null result; CallSiteLinkage.bootstrap, if
            // handed null, raises ClassCastException and wraps it in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and decrypts it with DES under a key made from the first
     * intConstants[10] bytes of a digest of the key text, then reads the plaintext as UTF-8.
     * Arrays.copyOf shortens a longer digest and zero-pads a shorter one to that length.
     * Cipher.getInstance("DES") uses the provider's default mode and padding. Any failure, such as
     * an unknown digest, a bad key, bad padding or invalid Base64, is printed and gives null.
     */
    private static String decryptDesSecret(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), CloudChannelMessageReceiver.intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(CloudChannelMessageReceiver.intConstants[2], keySpec);
            // Base64 is decoded from the UTF-8 bytes of the input, and the decrypted bytes are
            // read back as UTF-8 text.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same decode, decrypt and read path as decryptDesSecret, except that the whole digest becomes
     * the key and the digest, key and cipher algorithms come from the literals here, so the key
     * length must suit that algorithm. Failures are printed and give null.
     */
    private static String decryptBase64Cipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(CloudChannelMessageReceiver.intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * keyIndex modulo the key length, cycling through the key. With a three-character key,
     * keyIndex values 0, 1, 2 and 3 use key characters 0, 1, 2 and 0. XOR is its own inverse, so
     * applying the same key to the result restores the text. Unlike the two cipher helpers, this
     * one catches nothing, so its exceptions reach the caller.
     */
    private static String decryptXorBase64(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = CloudChannelMessageReceiver.intConstants[0];
        char[] chars;
        // chars is assigned inside the expression, so the array is kept for the loop while its
        // length bounds the loop.
        int length = (chars = encoded.toCharArray()).length;

        for (int i = CloudChannelMessageReceiver.intConstants[0]; i < length; ++i) {
            char c = chars[i];
            // keyIndex advances in step with i, so the key position depends only on how far
            // through the text the loop is.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    /**
     * Signature a bootstrap method here must have: Lookup, call-site name and MethodType in,
     * CallSite out, which is the parameter and return shape of bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Resolves once a static method of this class with bootstrapType's signature and caches it in
     * cell 1; every helper below passes this handle to CallSiteLinkage.bootstrap. A reflective
     * failure is turned into the matching LinkageError by failure and cached, so later calls
     * rethrow the same error instead of repeating the lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // keep may lose a race with another thread; it then returns what that thread
                // stored, so all callers share one handle.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CloudChannelMessageReceiver.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }

        // get rethrows a cached LinkageError here, before the cast.
        return (MethodHandle) linkage.get();
    }

    /**
     * Cell 2, void(String), writes the opening log line of messageReceived. Only the first call
     * links: the handle from bootstrapHandle is invoked with this class's lookup, the call-site
     * name and the exact MethodType, and the resulting call site is cached. A LinkageError raised
     * while linking is cached in place of the site.
     */
    private static void logMessage(String message) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                // This MethodType must equal the static types of the invokeExact call below;
                // CallSiteLinkage.bootstrap raises WrongMethodTypeException at link time if the
                // linked target differs.
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        // invokeExact needs the argument and return types at the call to match the target type
        // exactly, with no conversion.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3, String(StringBuilder): finishes the builder of the opening log line.
     */
    private static String toText(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, StringBuilder.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4: outermost append of the opening line, which adds the document text last.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5: appends stringConstants[intConstants[1]] after the message name in the opening line.
     */
    private static StringBuilder appendText5(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6: appends the message name to the builder that appendText7 started.
     */
    private static StringBuilder appendText6(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7: innermost call of the opening line, writing stringConstants[intConstants[0]] into
     * the fresh builder first.
     */
    private static StringBuilder appendText7(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8: reads the message name for the opening log line only; the loop and the other log
     * lines use their own cells.
     */
    private static String getMessageName(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9: turns the document from getDocument into the text placed at the end of the opening
     * line.
     */
    private static String getDocumentText(Document document) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Document.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10: fetches the message document for the opening line; the document handed to the
     * packet comes from cell 25 instead.
     */
    private static Document getDocument(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11: creates the iterator that the dispatch loop walks, once per message, before the
     * first hasNext.
     */
    private static Iterator iteratorOf(Set set) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Iterator.class, Set.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(set);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12: takes the keys of the packet map. The loop casts each key to String, so a key of
     * another type raises ClassCastException, which messageReceived's handler catches.
     */
    private static Set keySet(HashMap map) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Set.class, HashMap.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return (Set) ((CallSite) linkage.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13: reads the HashMap from the handler for the loop header; cell 21 repeats this read
     * when a key matches.
     */
    private static HashMap getPacketMap(AbstractChannelPacketHandler packetHandler) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(HashMap.class, AbstractChannelPacketHandler.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(packetHandler);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14: reads the handler from the core for the loop header.
     */
    private static AbstractChannelPacketHandler getPacketHandler(CloudBasedCore core) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(AbstractChannelPacketHandler.class, CloudBasedCore.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (AbstractChannelPacketHandler) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15: a target type with no parameters, called with no arguments; it yields the core at
     * the start of the key search.
     */
    private static CloudBasedCore getCloudCore() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16: the loop condition; the cast to primitive boolean must match the linked
     * Boolean.TYPE return, as invokeExact requires.
     */
    private static boolean hasNext(Iterator iterator) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Boolean.TYPE, Iterator.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17: advances the iterator once per loop turn and returns the key as Object for the
     * String cast in messageReceived.
     */
    private static Object nextElement(Iterator iterator) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, Iterator.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18: the comparison that decides dispatch, taking the key as String and the name as
     * Object, in that order.
     */
    private static boolean namesEqual(String name, Object other) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Boolean.TYPE, String.class, Object.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(name, other);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19: reads the message name again on every loop turn for the comparison.
     */
    private static String getMessageName19(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20: looks up the matched key in the map; the caller casts the Object result to
     * ChannelPacket, so a value of another type raises ClassCastException there.
     */
    private static Object getPacketByName(HashMap map, Object key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Object.class, HashMap.class, Object.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21: second map read, made only after a key has matched.
     */
    private static HashMap getPacketMap21(AbstractChannelPacketHandler packetHandler) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(HashMap.class, AbstractChannelPacketHandler.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(packetHandler);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 22: second handler read, which feeds getPacketMap21.
     */
    private static AbstractChannelPacketHandler getPacketHandler22(CloudBasedCore core) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(AbstractChannelPacketHandler.class, CloudBasedCore.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }

        try {
            return (AbstractChannelPacketHandler) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 23: second core read, the start of the chain that fetches the matched packet.
     */
    private static CloudBasedCore getCloudCore23() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 24: the dispatch itself, given the packet, the document from cell 25 and the packet
     * again. pass rethrows Errors unchanged as well, and messageReceived catches only Exception,
     * so an Error from the target leaves messageReceived.
     */
    private static ChannelPacket handlePacket(ChannelPacket packet, Document document, ChannelPacket target) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(ChannelPacket.class, ChannelPacket.class, Document.class, ChannelPacket.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }

        try {
            return (ChannelPacket) ((CallSite) linkage.get()).getTarget().invokeExact(packet, document, target);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 25: supplies the document that is passed to the matched packet.
     */
    private static Document getDocument25(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 26: first line of the failure log, a fixed text with no message data.
     */
    private static void logMessage26(String message) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 27: failure-log line that carries the message name.
     */
    private static void logMessage27(String message) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 28: finishes the builder of the name line in the failure log.
     */
    private static String toText28(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, StringBuilder.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 29: appends the message name to the failure-log builder.
     */
    private static StringBuilder appendText29(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(29, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 30: writes stringConstants[intConstants[3]] into the fresh failure-log builder.
     */
    private static StringBuilder appendText30(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(30, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 31: reads the message name for the failure log.
     */
    private static String getMessageName31(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 32: failure-log line that carries the document.
     */
    private static void logMessage32(String message) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 33: finishes the document line of the failure log.
     */
    private static String toText33(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, StringBuilder.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(33, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 34: the only append helper whose value parameter is Object, so here the document goes
     * through that overload rather than through getDocumentText.
     */
    private static StringBuilder appendObject34(StringBuilder builder, Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, Object.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(34, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 35: writes stringConstants[intConstants[4]] before the document in the failure log.
     */
    private static StringBuilder appendText35(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(35, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 36: fetches the document for the failure log.
     */
    private static Document getDocument36(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(36, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(36, null, error);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 37: last step of the failure path, given the caught exception.
     */
    private static void printException(Exception exception) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(37, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, Exception.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(37, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 38: logs the line written when no key matched.
     */
    private static void logMessage38(String message) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(38, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 39: finishes the no-match builder.
     */
    private static String toText39(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(39, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, StringBuilder.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(39, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 40: outermost append of the no-match line, which adds the document text.
     */
    private static StringBuilder appendText40(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(40, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(40, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 41: appends stringConstants[intConstants[6]] after the message name.
     */
    private static StringBuilder appendText41(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(41, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(41, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 42: appends the message name to the no-match builder.
     */
    private static StringBuilder appendText42(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(42, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(42, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 43: writes stringConstants[intConstants[5]] into the fresh no-match builder first.
     */
    private static StringBuilder appendText43(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(43, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(43, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 44: reads the message name for the no-match line.
     */
    private static String getMessageName44(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(44, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(44, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 45: renders the document as text for the no-match line.
     */
    private static String getDocumentText45(Document document) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(45, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Document.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(45, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 46 is the highest index in use; cells has 47 slots, so a new helper with a higher index
     * needs that array grown in CallSiteLinkage.
     */
    private static Document getDocument46(MessageObject messageObject) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(46, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Document.class, MessageObject.class)), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(46, null, error);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(messageObject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Runs first in the static initializer. Its 29 slots are computed from constant expressions
     * and decide the size and layout of every other table, so changing one entry moves positions
     * across stringConstants, bootstrapArgs and bootstrapCallSite.
     */
    private static void initIntConstants() {
        CloudChannelMessageReceiver.intConstants = new int[29];
        CloudChannelMessageReceiver.intConstants[0] = (0x89 ^ 0xBC ^ (0xAB ^ 0x90)) & (0x4A ^ 0x47 ^ "   ".length() ^ -" ".length());
        // Entries 1 to 3 are plain lengths, giving 1, 2 and 3; entry 2 also serves as the cipher
        // mode in the decoding helpers and entry 3 as the position of the selector part in
        // bootstrapCallSite.
        CloudChannelMessageReceiver.intConstants[1] = " ".length();
        CloudChannelMessageReceiver.intConstants[2] = "  ".length();
        CloudChannelMessageReceiver.intConstants[3] = "   ".length();
        CloudChannelMessageReceiver.intConstants[4] = (47 + 156 - 76 + 40 ^ 154 + 85 - 234 + 158);
        CloudChannelMessageReceiver.intConstants[5] = (0xA2 ^ 0xA7);
        CloudChannelMessageReceiver.intConstants[6] = (0xC2 ^ 0x97 ^ (0xEE ^ 0xBD));
        CloudChannelMessageReceiver.intConstants[7] = (0x21 ^ 0x26);
        CloudChannelMessageReceiver.intConstants[8] = (0x33 ^ 0x57 ^ (0xDE ^ 0xAE));
        CloudChannelMessageReceiver.intConstants[9] = (0xA3 ^ 0xAC);
        CloudChannelMessageReceiver.intConstants[10] = "   ".length() ^ (0x89 ^ 0x82);
        CloudChannelMessageReceiver.intConstants[11] = (0x87 ^ 0x8E);
        CloudChannelMessageReceiver.intConstants[12] = (102 + 31 - 105 + 141 ^ 133 + 18 - 104 + 116);
        CloudChannelMessageReceiver.intConstants[13] = (46 + 83 - 38 + 62 ^ 42 + 71 - 99 + 135);
        CloudChannelMessageReceiver.intConstants[14] = (0x2B ^ 0x2D ^ (0x91 ^ 0x9C));
        CloudChannelMessageReceiver.intConstants[15] = (0x63 ^ 0x73);
        CloudChannelMessageReceiver.intConstants[16] = (0x76 ^ 0xB ^ (0x33 ^ 0x43));
        CloudChannelMessageReceiver.intConstants[17] = (0xBC ^ 0xAE);
        CloudChannelMessageReceiver.intConstants[18] = (0xF2 ^ 0x80 ^ (0x7 ^ 0x7B));
        CloudChannelMessageReceiver.intConstants[19] = (0x3F ^ 0x57 ^ (0xEB ^ 0x92));
        CloudChannelMessageReceiver.intConstants[20] = (0x6A ^ 0x79);
        CloudChannelMessageReceiver.intConstants[21] = (0x4 ^ 0x11);
        CloudChannelMessageReceiver.intConstants[22] = (0xBD ^ 0xAB);
        CloudChannelMessageReceiver.intConstants[23] = (0xD3 ^ 0xC4);
        CloudChannelMessageReceiver.intConstants[24] = (0xEF ^ 0xBE ^ (0x14 ^ 0x5D));
        CloudChannelMessageReceiver.intConstants[25] = (0x99 ^ 0x80);
        CloudChannelMessageReceiver.intConstants[26] = (0x60 ^ 0x67 ^ (0x77 ^ 0x6A));
        CloudChannelMessageReceiver.intConstants[27] = (37 + 2 - -102 + 36 ^ 40 + 163 - 162 + 129);
        CloudChannelMessageReceiver.intConstants[28] = (0x69 ^ 0x75);
    }

    private static void initBootstrapArgs() {
        // bootstrapArgs is sized by intConstants[8] and filled in scattered order, each slot
        // copied from a stringConstants entry, so stringConstants must already be filled when this
        // runs.
        CloudChannelMessageReceiver.bootstrapArgs = new String[CloudChannelMessageReceiver.intConstants[8]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[9]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[10]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[0]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[11]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[6]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[12]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[13]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[14]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[3]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[13]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[15]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[16]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[17]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[18]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[2]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[9]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[14]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[15]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[11]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[19]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[7]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[17]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[1]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[20]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[18]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[8]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[16]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[21]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[19]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[22]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[10]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[23]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[20]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[24]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[5]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[25]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[12]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[26]];
        CloudChannelMessageReceiver.bootstrapArgs[CloudChannelMessageReceiver.intConstants[4]] = CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[27]];
        // classConstants is sized by intConstants[0]; the field branch of bootstrapCallSite
        // indexes it with the parsed third part of an entry.
        CloudChannelMessageReceiver.classConstants = new Class[CloudChannelMessageReceiver.intConstants[0]];
    }

    private static void initStringConstants() {
        // stringConstants is sized by intConstants[28], and one of the three decoding helpers
        // fills each slot. The two cipher helpers leave a slot null when decryption fails, while
        // an exception in decryptXorBase64 leaves the static initializer as
        // ExceptionInInitializerError.
        CloudChannelMessageReceiver.stringConstants = new String[CloudChannelMessageReceiver.intConstants[28]];
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[0]] = decryptDesSecret("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[1]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[2]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[3]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[4]] = decryptDesSecret("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[5]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[6]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[7]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[10]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[11]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[12]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[14]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[13]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[16]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[18]] = decryptDesSecret("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[9]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[15]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[19]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[17]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[20]] = decryptDesSecret("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[8]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[21]] = decryptDesSecret("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[22]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[23]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[24]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[25]] = decryptXorBase64("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[26]] = decryptBase64Cipher("", "");
        CloudChannelMessageReceiver.stringConstants[CloudChannelMessageReceiver.intConstants[27]] = decryptDesSecret("", "");
    }

    /**
     * Caches each linked call site, or the error its linkage failed with, by index.
     */
    private static final class CallSiteLinkage
    {
        /**
         * One slot per call site, indexed by the number each helper hard-codes; a null slot means
         * that site is not linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        /**
         * The linked CallSite or method handle; null when linking failed.
         */
        final Object value;
        /**
         * Linking failure kept so that every later use of the slot rethrows it.
         */
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs only into an empty slot. When two threads link the same site at
         * once, the first store wins, and both threads get that stored value back from the read
         * that follows.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }
        
        /**
         * Rethrows the cached error on every call, so a site whose linking failed is never linked
         * again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with lookup, name and type, and requires the result to be a
         * CallSite whose target type equals arguments[2]. Errors pass through unchanged; any other
         * throwable, including the ClassCastException and WrongMethodTypeException raised here, is
         * wrapped in BootstrapMethodError.
         */
        static Object bootstrap(final MethodHandle bootstrapMethod, final Object... arguments) {
            try {
                final Object made = bootstrapMethod.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite callSite = (CallSite) made;
                // arguments[2] is the MethodType each helper passes, so equality guarantees that
                // the helper's invokeExact types match the target.
                if (!callSite.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Variant for a bootstrap that produces a constant. It requires at least two parameters
         * with Lookup first, invokes the handle, then passes the result through identity on the
         * class in arguments[2], which casts it to that type and fails on a mismatch. Errors
         * propagate; other throwables become BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrapMethod, final Object... arguments) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective lookup exception into a LinkageError, returning a LinkageError cause
         * as it is. Otherwise NoSuchFieldException gives NoSuchFieldError, NoSuchMethodException
         * gives NoSuchMethodError, IllegalAccessException gives IllegalAccessError, and anything
         * else gives IncompatibleClassChangeError. The new error's cause is the original cause
         * when there is one, else the exception itself; a NoSuchMethodException without a cause
         * becomes a NoSuchMethodError caused by that exception.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * The generic throws clause and the unchecked cast let any Throwable, checked or not, be
         * thrown unchanged from callers that declare none. Callers write throw pass(...) so the
         * compiler sees the branch end, although pass never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        static {
            // 47 slots cover indexes 0 to 46, and the helpers use 1 to 46.
            cells = new AtomicReferenceArray<CallSiteLinkage>(47);
        }
    }
}
