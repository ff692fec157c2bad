/*
 * Handles Redis pub/sub messages: each message is parsed into a BSON Document, checked against a
 * server list it carries, and, for the first registered key that equals the name it carries, the
 * mapped ChannelPacket is passed with the document to a linked call, with log output on receipt,
 * on failure and when no key matches. Nearly every operation in onMessage goes through a private
 * static helper that links a CallSite on first use, caches it in its own slot of
 * CallSiteLinkage.cells, and then calls the target with invokeExact. Linking asks a static
 * bootstrap handle of this class to resolve a descriptor from bootstrapDescriptors, which the
 * static initializer fills from decoded entries of strings. The initializer must run
 * initConstants, initStrings and initBootstrapDescriptors in that order, since each reads the
 * arrays the one before it built.
 */
package net.galrevik.serverapi.channel.redis;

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
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

import redis.clients.jedis.JedisPubSub;

/**
 * Jedis calls onMessage for each message published on a channel this subscriber is subscribed to;
 * every other member here is static and shared by all instances.
 */
public class RedisMessageReceiver extends JedisPubSub {

    /**
     * Exceptions thrown before the try block, such as from parsing or reading fields, are not
     * caught here and leave the method. Inside the try only Exception is caught, so an Error such
     * as a cached LinkageError from a failed link also escapes to Jedis.
     */
    @Override
    public void onMessage(String channel, String message) {
        // The nested calls run innermost first: the tag call gets a fresh builder and strings[0],
        // its result goes on with the channel, then strings[1], then the message, and the final
        // builder is turned into the String given to the one-argument log call.
        logChannelEvent(buildLogString(appendMessage(
                appendSeparator(appendChannel(appendTag(new StringBuilder(), strings[0]), channel), strings[1]), message)));
        // The document comes from the call in cell 7, typed (String)Document; every later read
        // uses this one document.
        Document document = parseDocument(message);
        // strings[2] is passed as the key; the returned String is the name later compared with
        // each registered key.
        String packetName = readPacketName(document, strings[2]);
        // The call takes strings[3] and the document; its returned Document is not kept, so only
        // the call's effect matters here.
        storeDocument(strings[3], document);
        // String.class is passed as the element type; the returned list is what the next line
        // tests.
        List<String> servers = readList(document, strings[4], String.class);
        // When the boolean returned for this list and the name from getServerName(getCore()) is
        // false, the method returns with no dispatch and no fallback log. getCore and
        // getServerName link through cells 13 and 12.
        if (!serversContain(servers, getServerName(getCore()))) return;
        try {
            // The iterator walks the key set of the HashMap reached from getCoreInstance through
            // getPacketHandler and getPacketMap, cells 18, 17 and 16. The search is linear over
            // all keys, so its cost grows with the number of registered packets.
            Iterator iterator = keySetIterator(mapKeySet(getPacketMap(getPacketHandler(getCoreInstance()))));
            while (hasNextEntry(iterator)) {
                // Keys are cast to String; a key of any other type throws ClassCastException,
                // which the catch below handles.
                String packetNameAll = (String) nextEntry(iterator);
                // Argument order follows the (String, Object)boolean type: the registered key goes
                // first and the message's name second.
                if (namesMatch(packetNameAll, packetName)) {
                    // The map is fetched again through a separate chain of cells, 25, 24 and 23,
                    // and the value under the matching key is cast to ChannelPacket. A null value
                    // passes the cast and reaches the next call as null.
                    ChannelPacket packet = (ChannelPacket) getHandlerEntry(getPacketMap2(getPacketHandler2(getCorePacketLookup())), packetNameAll);
                    // The same packet fills the first and third parameters of the (ChannelPacket,
                    // Document, ChannelPacket) call; the returned ChannelPacket is discarded.
                    handlePacket(packet, document, packet);
                    // Returning right after the first match means at most one packet is called per
                    // message, even if later keys would also match.
                    return;
                }
            }
        }catch (Exception e) {
            // Any Exception from lookup, casting or dispatch is logged through three separate
            // calls, strings[5], then the raw message, then the exception, and the method returns
            // without the fallback log.
            logError(strings[5]);
            logMessage(message);
            logException(e);
            return;
        }
        // Reached only when the loop ends without a match, which includes an empty map. The text
        // is built like the receipt log but through cells 35, 34, 33 and 31, with strings[6] and
        // strings[7].
        logFallback(buildFallbackString(appendErrorMessage(appendErrorSeparator(appendErrorChannel(
                appendErrorTag(new StringBuilder(), strings[6]), channel), strings[7]), message)));
    }

    // Resolves a packed descriptor (owner, member name, type, kind marker) into a call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // siteName is parsed as a decimal index into bootstrapDescriptors, and the chosen
            // descriptor is split on strings[8], which String.split treats as a regular
            // expression. split[0] names the owner class, split[1] the member, split[2] holds
            // either a method descriptor or an index into bootstrapClasses, and split[3] is the
            // kind marker.
            String[] split = bootstrapDescriptors[Integer.parseInt(siteName)].split(strings[8]);
            // Class.forName with one argument loads through this class's loader and initializes
            // the owner class if it is not yet initialized.
            Class<?> ownerClass = Class.forName(split[0]);
            String name = split[1];
            MethodHandle mh = null;
            // The kind is chosen by the marker's length, not its content. A marker of length 2
            // selects findVirtual, so the handle's type gains the receiver as its first parameter;
            // lengths 0 and 1 both select a static method, and any length above 5 selects a static
            // setter.
            switch (split[3].length()) {
                case 0:
                case 1: {
                    // The descriptor is parsed with this class's loader so that the types it names
                    // resolve as they do for this class.
                    MethodType type = MethodType.fromMethodDescriptorString(split[2], RedisMessageReceiver.class.getClassLoader());
                    mh = lookup.findStatic(ownerClass, name, type);
                    break;
                }
                case 2: {
                    MethodType type = MethodType.fromMethodDescriptorString(split[2], RedisMessageReceiver.class.getClassLoader());
                    mh = lookup.findVirtual(ownerClass, name, type);
                    break;
                }
                case 3: {
                    // For field kinds split[2] is a decimal index into bootstrapClasses giving the
                    // field's type, not a descriptor.
                    Class<?> clazz = bootstrapClasses[Integer.parseInt(split[2])];
                    mh = lookup.findGetter(ownerClass, name, clazz);
                    break;
                }
                case 4: {
                    Class<?> clazz = bootstrapClasses[Integer.parseInt(split[2])];
                    mh = lookup.findStaticGetter(ownerClass, name, clazz);
                    break;
                }
                case 5: {
                    Class<?> clazz = bootstrapClasses[Integer.parseInt(split[2])];
                    mh = lookup.findSetter(ownerClass, name, clazz);
                    break;
                }
                default: {
                    Class<?> clazz = bootstrapClasses[Integer.parseInt(split[2])];
                    mh = lookup.findStaticSetter(ownerClass, name, clazz);
                    break;
                }
            }
            // A ConstantCallSite fixes the target for good. siteType is not consulted here;
            // whether the handle matches the requested type is checked afterwards by
            // CallSiteLinkage.site.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // Any failure, such as a lookup exception, a parse error or an index out of range, is
            // printed and turned into a null return, which CallSiteLinkage.site then rejects as
            // not a CallSite.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key char at
     * the same position modulo the key length. With a three-char key the fourth char uses
     * keyChars[3 % 3], that is keyChars[0]. XOR works on UTF-16 chars, not bytes. An empty key
     * with non-empty decoded text makes the modulo throw ArithmeticException, which is not caught.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char z : obj.toCharArray()) {
            sb.append((char) (z ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return sb.toString();
    }

    /**
     * Derives the key bytes by hashing the UTF-8 key text with MessageDigest, Base64-decodes the
     * input, decrypts it with a Cipher in decrypt mode and reads the plaintext as UTF-8. Any
     * exception, from algorithm lookup, key setup, padding or Base64 decoding, is printed and
     * yields null, so callers can end up storing null.
     */
    private static String decryptRaw(String obj, String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))
                    )
                    , StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptRaw, but the digest is cut to its first 8 bytes with Arrays.copyOf, the
     * key length DES uses; copyOf would pad with zero bytes if the digest were shorter. Failure is
     * printed and returns null.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))
                    )
                    , StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index table filled by initConstants; every array index used by the three initializers goes
     * through it.
     */
    private static int[] constants;
    /**
     * Decoded texts: slots 0 to 8 are read directly by onMessage and bootstrap, and slots 9 to 29
     * become the entries of bootstrapDescriptors.
     */
    private static String[] strings;
    /**
     * One descriptor per site index, selected in bootstrap by the number parsed from siteName.
     */
    private static String[] bootstrapDescriptors;
    /**
     * Field types for the getter and setter kinds of bootstrap, addressed by an index held in a
     * descriptor.
     */
    private static Class<?>[] bootstrapClasses;

    /**
     * Builds a 31-entry table in which entries 0 to 8 and 22 to 30 equal their index and entries 9
     * to 21 hold a permutation of 9 to 21, so each value from 0 to 30 occurs exactly once. For
     * example constants[9] is 21 and constants[11] is 9.
     */
    private static void initConstants() {
        constants = new int[31];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 21;
        constants[10] = 16;
        constants[11] = 9;
        constants[12] = 15;
        constants[13] = 10;
        constants[14] = 11;
        constants[15] = 13;
        constants[16] = 12;
        constants[17] = 18;
        constants[18] = 14;
        constants[19] = 17;
        constants[20] = 19;
        constants[21] = 20;
        constants[22] = 22;
        constants[23] = 23;
        constants[24] = 24;
        constants[25] = 25;
        constants[26] = 26;
        constants[27] = 27;
        constants[28] = 28;
        constants[29] = 29;
        constants[30] = 30;
    }

    private static void initStrings() {
        // The size is constants[30], that is 30, and the assignments below, traced through the
        // table, write every slot from 0 to 29 exactly once; strings[constants[11]] writes slot 9
        // and strings[constants[9]] writes slot 21. A slot whose decryption fails stays null.
        strings = new String[constants[30]];
        strings[constants[0]] = decryptRaw("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptRaw("", "");
        strings[constants[4]] = decryptRaw("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptRaw("", "");
        strings[constants[11]] = decryptRaw("", "");
        strings[constants[13]] = decodeXor("", "");
        strings[constants[14]] = decodeXor("", "");
        strings[constants[16]] = decryptRaw("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[19]] = decryptRaw("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[9]] = decryptRaw("", "");
        strings[constants[22]] = decryptRaw("", "");
        strings[constants[23]] = decryptDes("", "");
        strings[constants[24]] = decryptRaw("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[26]] = decodeXor("", "");
        strings[constants[27]] = decodeXor("", "");
        strings[constants[28]] = decryptRaw("", "");
        strings[constants[29]] = decryptRaw("", "");
    }

    private static void initBootstrapDescriptors() {
        // The array has constants[9], that is 21, slots. The assignments copy strings slots 9 to
        // 29 in turn into descriptor slots: bootstrapDescriptors[constants[10]] =
        // strings[constants[11]] resolves to slot 16 receiving strings[9], and the 21 targets
        // cover 0 to 20 once each.
        bootstrapDescriptors = new String[constants[9]];
        bootstrapDescriptors[constants[10]] = strings[constants[11]];
        bootstrapDescriptors[constants[12]] = strings[constants[13]];
        bootstrapDescriptors[constants[14]] = strings[constants[14]];
        bootstrapDescriptors[constants[15]] = strings[constants[16]];
        bootstrapDescriptors[constants[17]] = strings[constants[15]];
        bootstrapDescriptors[constants[5]] = strings[constants[18]];
        bootstrapDescriptors[constants[0]] = strings[constants[12]];
        bootstrapDescriptors[constants[4]] = strings[constants[10]];
        bootstrapDescriptors[constants[16]] = strings[constants[19]];
        bootstrapDescriptors[constants[3]] = strings[constants[17]];
        bootstrapDescriptors[constants[7]] = strings[constants[20]];
        bootstrapDescriptors[constants[8]] = strings[constants[21]];
        bootstrapDescriptors[constants[1]] = strings[constants[9]];
        bootstrapDescriptors[constants[6]] = strings[constants[22]];
        bootstrapDescriptors[constants[18]] = strings[constants[23]];
        bootstrapDescriptors[constants[2]] = strings[constants[24]];
        bootstrapDescriptors[constants[21]] = strings[constants[25]];
        bootstrapDescriptors[constants[20]] = strings[constants[26]];
        bootstrapDescriptors[constants[13]] = strings[constants[27]];
        bootstrapDescriptors[constants[11]] = strings[constants[28]];
        bootstrapDescriptors[constants[19]] = strings[constants[29]];
        // Sized by constants[0], which is 0, so the array holds no classes.
        bootstrapClasses = new Class[constants[0]];
    }

    static {
        // The order is required: initStrings indexes through constants, and
        // initBootstrapDescriptors reads both constants and strings, so running them out of order
        // would throw NullPointerException during class initialization.
        initConstants();
        initStrings();
        initBootstrapDescriptors();
    }

    // Lazily linked call site or linkage failure, cached once per site index.
    private static final class CallSiteLinkage {

        /**
         * Thirty-six slots, one for each index from 0 to 35 used in the enclosing class; slot 1
         * holds the bootstrap handle and each other slot one helper's call site.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(36);

        /**
         * compareAndSet installs only while the slot is still null, so under a race the first
         * linkage wins and every thread gets back the stored one, not its own. Failures are stored
         * the same way, so a failed link is never retried.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Callers in this class pass either a value with a null error or a null value with an
         * error; get checks the error first.
         */
        private final Object value;
        private final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the cached error on every call, so a site that failed to link fails the same
         * way each time it is used.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with args (lookup, name, type) and accepts only a CallSite whose
         * target type equals args[2], the requested type. A null from bootstrap fails the
         * instanceof test and becomes ClassCastException; that and every other non-Error throwable
         * is wrapped in BootstrapMethodError, a LinkageError the helpers catch and cache.
         */
        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: its cause if that already is one,
         * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type,
         * and IncompatibleClassChangeError for the rest. A NoSuchMethodException with no cause,
         * for instance, becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause((e.getCause() == null) ? e : e.getCause());
            return result;
        }

        /**
         * Rethrows any throwable unchanged without declaring it: T is inferred as RuntimeException
         * at the call, and erasure removes the cast, so checked exceptions pass through as well.
         * It never returns; the RuntimeException return type only lets callers write throw pass(t)
         * so the compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Finds, once, the static method of this class with the name given here and type
     * bootstrapType, and caches the handle in cell 1. A ReflectiveOperationException is converted
     * by failure, a LinkageError is kept as is, and either is rethrown by get on this and every
     * later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RedisMessageReceiver.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the same parameter and return types as bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parts = new Class<?>[3];
        parts[0] = MethodHandles.Lookup.class;
        parts[1] = String.class;
        parts[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parts);
    }

    /**
     * Pattern shared by every helper below: read the cell, and only if it is empty link a site
     * through bootstrapHandle and keep it or the LinkageError. Two threads may both link; keep
     * makes them agree. The call then uses invokeExact, so the static call type, here (String)void
     * with no cast, must equal the site type exactly or WrongMethodTypeException is thrown.
     */
    private static void logChannelEvent(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringVoidType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            // Any throwable from the target, checked or not, is rethrown unchanged through pass.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * (String)void, shared by logChannelEvent, logError, logMessage and logFallback.
     */
    private static MethodType stringVoidType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = String.class;
        return MethodType.methodType(Void.TYPE, parts);
    }

    /**
     * Cell 2, type (StringBuilder)String; its result is the text given to logChannelEvent. The
     * (String) cast is part of the exact call type, not a conversion.
     */
    private static String buildLogString(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Shared by buildLogString and buildFallbackString; sharing a type does not share a target,
     * since each helper links its own cell.
     */
    private static MethodType builderToStringType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = StringBuilder.class;
        return MethodType.methodType(String.class, parts);
    }

    /**
     * Cell 3; in onMessage it is the outermost builder call, so it runs last, on the message text.
     */
    private static StringBuilder appendMessage(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Used by all eight builder helpers, cells 3 to 6 and 32 to 35.
     */
    private static MethodType builderAppendType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = StringBuilder.class;
        parts[1] = String.class;
        return MethodType.methodType(StringBuilder.class, parts);
    }

    /**
     * Cell 4; receives strings[1] in onMessage, after the channel call and before appendMessage.
     */
    private static StringBuilder appendSeparator(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 5; receives the channel name, after appendTag.
     */
    private static StringBuilder appendChannel(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 6; the innermost call in onMessage, so it gets the fresh StringBuilder and strings[0]
     * first.
     */
    private static StringBuilder appendTag(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 7, type (String)Document; a failure here is outside onMessage's try, so it leaves
     * onMessage.
     */
    private static Document parseDocument(String json) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(json);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType parseType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = String.class;
        return MethodType.methodType(Document.class, parts);
    }

    /**
     * Cell 8, type (Document, Object)String; the key parameter is declared Object so the exact
     * call matches documentStringType even though onMessage passes a String.
     */
    private static String readPacketName(Document document, Object key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentStringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType documentStringType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = Document.class;
        parts[1] = Object.class;
        return MethodType.methodType(String.class, parts);
    }

    /**
     * Cell 9, type (String, Document)Document, with the key before the document, the reverse of
     * readPacketName.
     */
    private static Document storeDocument(String key, Document document) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType documentPutType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = String.class;
        parts[1] = Document.class;
        return MethodType.methodType(Document.class, parts);
    }

    /**
     * Cell 10, type (Document, Object, Class)List; the exact type names the raw List and Class, so
     * generics play no part in matching.
     */
    private static List readList(Document document, Object key, Class type) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, type);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType listType() {
        Class<?>[] parts = new Class<?>[3];
        parts[0] = Document.class;
        parts[1] = Object.class;
        parts[2] = Class.class;
        return MethodType.methodType(List.class, parts);
    }

    /**
     * Cell 11, type (List, Object)boolean; the boolean cast selects a primitive return, matching
     * containsType.
     */
    private static boolean serversContain(List list, Object element) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, element);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType containsType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = List.class;
        parts[1] = Object.class;
        return MethodType.methodType(boolean.class, parts);
    }

    /**
     * Cell 12, type (Core)String; its result is the element tested against the server list.
     */
    private static String getServerName(Core core) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreNameType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType coreNameType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Core.class;
        return MethodType.methodType(String.class, parts);
    }

    /**
     * Cell 13, no arguments, returns Core; getCoreInstance, cell 18, and getCorePacketLookup, cell
     * 25, have the same type but link separately.
     */
    private static Core getCore() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (Core) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType noArgCoreType() {
        Class<?>[] parts = new Class<?>[0];
        return MethodType.methodType(Core.class, parts);
    }

    /**
     * Cell 14, type (Set)Iterator; the iterator is used only by the loop in onMessage.
     */
    private static Iterator keySetIterator(Set set) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setIteratorType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(set);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType setIteratorType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Set.class;
        return MethodType.methodType(Iterator.class, parts);
    }

    /**
     * Cell 15, type (HashMap)Set; both the parameter and the site type name HashMap rather than
     * Map.
     */
    private static Set mapKeySet(HashMap map) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapKeysType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (Set) ((CallSite) linkage.get()).getTarget().invokeExact(map);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType mapKeysType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = HashMap.class;
        return MethodType.methodType(Set.class, parts);
    }

    /**
     * Cell 16, type (AbstractChannelPacketHandler)HashMap; its map supplies the keys the loop in
     * onMessage scans.
     */
    private static HashMap getPacketMap(AbstractChannelPacketHandler handler) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlerMapType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType handlerMapType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = AbstractChannelPacketHandler.class;
        return MethodType.methodType(HashMap.class, parts);
    }

    /**
     * Cell 17, type (Core)AbstractChannelPacketHandler, feeding getPacketMap.
     */
    private static AbstractChannelPacketHandler getPacketHandler(Core core) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreHandlerType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(17, null, e);
            }
        }
        try {
            return (AbstractChannelPacketHandler) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType coreHandlerType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Core.class;
        return MethodType.methodType(AbstractChannelPacketHandler.class, parts);
    }

    /**
     * Cell 18; starts the chain whose map is iterated.
     */
    private static Core getCoreInstance() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(18, null, e);
            }
        }
        try {
            return (Core) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 19, type (Iterator)boolean; controls the loop in onMessage.
     */
    private static boolean hasNextEntry(Iterator iterator) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorHasNextType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(19, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType iteratorHasNextType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Iterator.class;
        return MethodType.methodType(boolean.class, parts);
    }

    /**
     * Cell 20, type (Iterator)Object; the (Object) cast states the exact return type of the call.
     */
    private static Object nextEntry(Iterator iterator) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorNextType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(20, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType iteratorNextType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Iterator.class;
        return MethodType.methodType(Object.class, parts);
    }

    /**
     * Cell 21, type (String, Object)boolean; a true result ends the search.
     */
    private static boolean namesMatch(String name, Object other) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(21, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType equalsType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = String.class;
        parts[1] = Object.class;
        return MethodType.methodType(boolean.class, parts);
    }

    /**
     * Cell 22, type (HashMap, Object)Object; onMessage casts the result to ChannelPacket.
     */
    private static Object getHandlerEntry(HashMap map, Object key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(22, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(map, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType mapGetType() {
        Class<?>[] parts = new Class<?>[2];
        parts[0] = HashMap.class;
        parts[1] = Object.class;
        return MethodType.methodType(Object.class, parts);
    }

    /**
     * Cell 23, same type as getPacketMap but linked on its own; its map feeds getHandlerEntry.
     */
    private static HashMap getPacketMap2(AbstractChannelPacketHandler handler) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlerMapType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(23, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 24, same type as getPacketHandler, linked on its own.
     */
    private static AbstractChannelPacketHandler getPacketHandler2(Core core) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreHandlerType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(24, null, e);
            }
        }
        try {
            return (AbstractChannelPacketHandler) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 25; starts the second chain, used only after a key matches.
     */
    private static Core getCorePacketLookup() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(25, null, e);
            }
        }
        try {
            return (Core) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 26, type (ChannelPacket, Document, ChannelPacket)ChannelPacket; onMessage passes the
     * same packet as first and third argument.
     */
    private static ChannelPacket handlePacket(ChannelPacket packet, Document document, ChannelPacket target) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlePacketType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(26, null, e);
            }
        }
        try {
            return (ChannelPacket) ((CallSite) linkage.get()).getTarget().invokeExact(packet, document, target);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType handlePacketType() {
        Class<?>[] parts = new Class<?>[3];
        parts[0] = ChannelPacket.class;
        parts[1] = Document.class;
        parts[2] = ChannelPacket.class;
        return MethodType.methodType(ChannelPacket.class, parts);
    }

    /**
     * Cell 27, type (String)void; first of the three calls made when dispatch throws.
     */
    private static void logError(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringVoidType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(27, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 28, type (String)void; receives the raw message text.
     */
    private static void logMessage(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringVoidType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(28, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 29, type (Exception)void from exceptionType; it takes the exception caught in
     * onMessage.
     */
    private static void logException(Exception exception) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(29, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType exceptionType() {
        Class<?>[] parts = new Class<?>[1];
        parts[0] = Exception.class;
        return MethodType.methodType(Void.TYPE, parts);
    }

    /**
     * Cell 30, type (String)void; called only when no key matched.
     */
    private static void logFallback(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringVoidType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(30, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 31, type (StringBuilder)String, producing the text for logFallback.
     */
    private static String buildFallbackString(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 32; the outermost fallback builder call, given the message.
     */
    private static StringBuilder appendErrorMessage(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(32, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 33; given strings[7], between the channel and the message.
     */
    private static StringBuilder appendErrorSeparator(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(33, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 34; given the channel name.
     */
    private static StringBuilder appendErrorChannel(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(34, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 35, the last of the 36 cells; the innermost fallback call, given a fresh builder and
     * strings[6].
     */
    private static StringBuilder appendErrorTag(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(35, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

}
