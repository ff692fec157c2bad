/*
 * Carries a notify key and a list of notify strings between servers as a channel packet, writing
 * them into a BSON Document and reading them back from one. Most member accesses and calls go
 * through the private static link* helpers. Each helper resolves a method handle once through a
 * bootstrap method and caches the call site, or the linkage error, in a shared 32-cell Linkage
 * table before invoking it with invokeExact. The bootstrap reads its target descriptions from
 * refs, so the static initializer must run initInts, initStrings and initRefs in that order. On
 * receipt, received() builds a TeamNotify and then either forwards the packet through a cloud
 * packet handler or hands the TeamNotify to a BungeeCore, depending on an environment comparison.
 */
package net.galrevik.serverapi.channel.packets.impl;

import eu.thesimplecloud.api.service.ICloudService;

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

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.TeamNotify;

import org.bson.Document;

/**
 * Packet whose state is the two public fields below; serialising, deserialising and handling all
 * reach those fields through cached method-handle call sites rather than direct access.
 */
public class TeamNotifyChannelPacket extends ChannelPacket {

    /**
     * Key passed to the TeamNotify constructor in received() and written into the Document in
     * createDocument(); null until set or read from a Document.
     */
    public String notifyKey;
    /**
     * Entries fed one by one into the TeamNotify in received(); null until set or read, and
     * received() iterates it without a null check.
     */
    public List<String> notifies;

    /**
     * Returns a fresh packet with both fields null, so the caller gets a blank instance to fill
     * through one of the readFromDocument variants.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new TeamNotifyChannelPacket();
    }

    /**
     * Handle the received Packet
     */
    @Override
    public void received() {

        // The value returned by linkNotifyKey becomes the TeamNotify constructor argument, so the
        // key must be populated before received() runs.
        TeamNotify teamNotify = new TeamNotify(linkNotifyKey(this));
        // The loop drives the list's iterator entirely through the linkIterator, linkHasNext and
        // linkNext helpers; each element is cast to String and handed to linkAddNotify, whose
        // TeamNotify return value is discarded.
        Iterator iterator = linkIterator(linkNotifies(this));
        while (linkHasNext(iterator)) {
            String notify = (String) linkNext(iterator);
            linkAddNotify(teamNotify, notify);
        }

        // Reference comparison between the Environment obtained from linkCore() and the one from
        // linkCurrentEnvironment(); only when they are different objects is the packet forwarded
        // instead of handled locally.
        if (linkEnvironmentOf(linkCore()) != linkCurrentEnvironment()) {
            AbstractChannelPacketHandler packetHandler = linkPacketHandler(linkCloudCore());
            // One-element array: its length is ints[1], which is " ".length(), and the single slot
            // is filled with the ICloudService obtained from a CloudBasedCore.
            ICloudService[] services = new ICloudService[ints[1]];
            services[ints[0]] = linkCloudService(linkCloudCoreForService());
            // Forwards this packet itself, not the TeamNotify built above, to the handler together
            // with the one target service; the early return skips local handling entirely.
            linkDispatch(packetHandler, this, services);
            return;
        }

        // Local path: the CloudBasedCore is turned into a BungeeCore by linkBungeeCore, and the
        // TeamNotify built above is passed to it.
        linkBungeeNotify(linkBungeeCore(linkCloudCoreForBungee()), teamNotify);

    }

    /**
     * This method will be called to create the Packet which will be send over the Channel.
     *
     * @return the created Document-Object
     */
    @Override
    public Document createDocument() {
        // Builds the Document inside out: linkPutNotifies first stores the linkNotifiesForDoc
        // value under strings[ints[2]], then linkPutNotifyKey stores the linkNotifyKeyForDoc value
        // under strings[ints[3]]; chaining works because both helpers return a Document.
        return linkPutNotifyKey(linkPutNotifies(new Document(), strings[ints[2]], linkNotifiesForDoc(this)), strings[ints[3]], linkNotifyKeyForDoc(this));
    }

    /**
     * Lazily linked call sites, cached per cell; a failed link is cached as its error.
     */
    private static final class Linkage {
        /**
         * One slot per call site, indexed 0 to 31; slot 1 holds the bootstrap handle itself and
         * every other slot belongs to exactly one link* helper, so adding a helper needs a new,
         * unused index within the 32.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        /**
         * Exactly one of value and error is meant to be set: value holds a linked CallSite or
         * MethodHandle, error the LinkageError that stopped linking.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * compareAndSet only installs into an empty slot, and the slot is re-read afterwards, so
         * when two threads link the same cell at once both end up using whichever Linkage was
         * stored first, and the losing result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call, so once a cell has failed to link it never
         * retries for the lifetime of the class.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) arguments and verifies the result:
         * args[2] must be the expected MethodType, and the returned CallSite's target must have
         * exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ret = bootstrap.invokeWithArguments(args);
                // The bootstrap below returns null on any exception; null fails this instanceof
                // test, and the resulting ClassCastException reaches the Throwable branch and is
                // reported as a BootstrapMethodError.
                if (!(ret instanceof CallSite)) throw new ClassCastException();
                // Checking the type here means a mismatched target fails once, at link time, and
                // is cached as an error, instead of invokeExact throwing on every later call.
                if (!((CallSite) ret).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                // Errors pass through unchanged so that LinkageErrors keep their own type; any
                // other throwable is wrapped in BootstrapMethodError, which keeps the helpers'
                // LinkageError catch blocks sufficient.
                return ret;
            }    catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Alternative to site() that yields a plain value instead of a CallSite: the bootstrap
         * must take at least two parameters starting with a Lookup, and its result is passed
         * through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2)
                    throw new BootstrapMethodError();
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // MethodHandles.identity for the class in args[2], called with invoke, converts
                // the bootstrap result to that class, so a result of the wrong type surfaces as a
                // ClassCastException and is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }    catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Maps reflective lookup failures onto the matching LinkageError so they can be cached and
         * rethrown by Linkage.get().
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned unwrapped, keeping the original
            // error type and stack trace.
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            // IncompatibleClassChangeError is the fallback; the three checks below narrow it by
            // exception kind. A NoSuchMethodException without a cause, for example, becomes a
            // NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The cause chain points at the deepest known failure, either the exception's own
            // cause or the exception itself, so nothing is lost in the conversion.
            error.initCause(exception.getCause() != null ? exception.getCause() : exception);
            return error;
        }

        /**
         * Rethrows any Throwable, checked ones included, without wrapping, by casting to the
         * unchecked type parameter T. The declared RuntimeException return lets callers write
         * throw Linkage.pass(t), so the compiler sees the path end, although the method never
         * returns normally.
         */
        static <T extends Throwable>RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

    /**
     * Decoded text table, sized ints[26]; it supplies the Document keys used by createDocument and
     * readFromDocument_3, the separator used by bootstrap, and the raw entries copied into refs.
     */
    private static String[] strings;
    /**
     * Call-site descriptions that bootstrap selects by parsing the call site name as an index;
     * each entry is split into class name, member name, type part and a kind part.
     */
    private static String[] refs;
    /**
     * Field types for getter and setter links, chosen by the numeric type part of a refs entry.
     */
    private static Class[] classes;
    /**
     * Index, size and mode constants; every table in this class is addressed through these, so one
     * changed value shifts all lookups that use it.
     */
    private static int[] ints;

    static {
        // Order matters: initStrings and initRefs index through ints, and initRefs copies entries
        // out of strings, so each step needs the one before it.
        initInts();
        initStrings();
        initRefs();
    }

    private static void initStrings() {
        // Each slot is filled by one of three decoders, each given an input and a key; the Des and
        // Digest decoders return null on failure, so a slot can end up null.
        strings = new String[ints[26]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDigest("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDigest("",
                "");
        strings[ints[9]] = decryptDes("",
                "");
        strings[ints[10]] = decryptDigest("",
                "");
        strings[ints[12]] = decryptXor("",
                "");
        strings[ints[14]] = decryptDes("",
                "");
        strings[ints[8]] = decryptXor("",
                "");
        strings[ints[16]] = decryptDes("",
                "");
        strings[ints[15]] = decryptDigest("",
                "");
        strings[ints[17]] = decryptDigest("",
                "");
        strings[ints[7]] = decryptDes("",
                "");
        strings[ints[13]] = decryptDes("",
                "");
        strings[ints[18]] = decryptXor("",
                "");
        strings[ints[19]] = decryptDes("",
                "");
        strings[ints[11]] = decryptXor("",
                "");
        strings[ints[21]] = decryptXor("",
                "");
        strings[ints[20]] = decryptDes("",
                "");
        strings[ints[6]] = decryptDes("",
                "");
        strings[ints[22]] = decryptDigest("",
                "");
        strings[ints[23]] = decryptXor("",
                "");
        strings[ints[24]] = decryptDes("",
                "");
        strings[ints[25]] = decryptDigest("",
                "");
    }

    /**
     * refs is filled by copying strings entries into new positions, so the same decoded text is
     * reachable under a different index; its size comes from ints[6].
     */
    private static void initRefs() {
        refs = new String[ints[6]];
        refs[ints[7]] = strings[ints[5]];
        refs[ints[8]] = strings[ints[9]];
        refs[ints[3]] = strings[ints[10]];
        refs[ints[11]] = strings[ints[12]];
        refs[ints[13]] = strings[ints[14]];
        refs[ints[15]] = strings[ints[8]];
        refs[ints[9]] = strings[ints[16]];
        refs[ints[14]] = strings[ints[15]];
        refs[ints[2]] = strings[ints[17]];
        refs[ints[18]] = strings[ints[7]];
        refs[ints[19]] = strings[ints[13]];
        refs[ints[17]] = strings[ints[18]];
        refs[ints[4]] = strings[ints[19]];
        refs[ints[20]] = strings[ints[11]];
        refs[ints[0]] = strings[ints[21]];
        refs[ints[1]] = strings[ints[20]];
        refs[ints[21]] = strings[ints[6]];
        refs[ints[5]] = strings[ints[22]];
        refs[ints[16]] = strings[ints[23]];
        refs[ints[12]] = strings[ints[24]];
        refs[ints[10]] = strings[ints[25]];
        // ints[3] is "   ".length(), three, and the three slots filled below are ints[0], ints[1]
        // and ints[2], matching the class indexes that refs entries name.
        classes = new Class[ints[3]];
        classes[ints[0]] = List.class;
        classes[ints[1]] = String.class;
        classes[ints[2]] = Environment.class;
    }

    private static void initInts() {
        // Twenty-seven entries, matching the highest index used anywhere, ints[26]; each is a
        // compile-time constant expression.
        ints = new int[27];
        ints[0] = (76 + 102 - 98 + 65 ^ 118 + 23 - 18 + 32) & (0x77 ^ 0x3e ^ (0x33 ^ 0x70) ^ -" ".length());
        // Entries 1, 2 and 3 come from string lengths and hold 1, 2 and 3; code below relies on
        // ints[2] as Cipher's decrypt mode and on ints[1] as the counter step in decryptXor.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0xa0 ^ 0xa4;
        ints[5] = 0x6d ^ 0x65 ^ (0x9f ^ 0x92);
        ints[6] = 0xb6 ^ 0xa3;
        ints[7] = 0x29 ^ 0x39 ^ (0x7e ^ 0x60);
        ints[8] = 0x1c ^ 0x28 ^ (0x14 ^ 0x2a);
        ints[9] = 0x77 ^ 0x46 ^ (0x29 ^ 0x1e);
        ints[10] = 0xa9 ^ 0xae;
        ints[11] = (31 + 9 - -23 + 65) ^ (96 + 137 - 92 + 5);
        ints[12] = 0xfc ^ 0x87 ^ (0xce ^ 0xbd);
        ints[13] = 0x4d ^ 0x31 ^ (0xc3 ^ 0xb0);
        ints[14] = 0x4f ^ 0x46;
        ints[15] = 0x84 ^ 0x88;
        ints[16] = 0x96 ^ 0xb3 ^ (0x4c ^ 0x62);
        ints[17] = 0xba ^ 0xb7;
        ints[18] = 0x25 ^ 0xb ^ (0xff ^ 0xc1);
        ints[19] = 0x10 ^ 1;
        ints[20] = 0x4f ^ 0x5b;
        ints[21] = 0x5d ^ 0x60 ^ (0xd ^ 0x23);
        ints[22] = 0xba ^ 0xac;
        ints[23] = (16 + 46 - -58 + 21) ^ (152 + 15 - 45 + 32);
        ints[24] = 0x85 ^ 0x9d;
        ints[25] = 0x11 ^ 8;
        ints[26] = 0x8d ^ 0x97;
    }

    /**
     * Builds the ConstantCallSite for one link* helper: the call site name is parsed as an index
     * into refs, and the chosen entry names the class, the member and how to look it up.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry is cut on the separator held in strings[ints[4]]; split takes a regular
            // expression, so that separator is read as a regex, not as literal text.
            String[] split = refs[Integer.parseInt(name)].split(strings[ints[4]]);
            // Class.forName resolves the owner through this class's defining loader, so the class
            // named in the entry must be visible from here.
            Class<?> clazz = Class.forName(split[ints[0]]);
            String methodName = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of part ints[3] is a code for the kind of lookup: up to 2 means a method,
            // 3 and above a field accessor, and part ints[2] is read according to that kind.
            int lengthPart = split[ints[3]].length();

            // Method case: part ints[2] is a JVM method descriptor such as (Ljava/util/List;)V,
            // resolved with this class's loader.
            if (lengthPart <= ints[2]) {
                MethodType methodType1 = MethodType.fromMethodDescriptorString(split[ints[2]], TeamNotifyChannelPacket.class.getClassLoader());
                // A kind part of length 2 selects an instance method and a shorter one a static
                // method; the receiver of an instance method then becomes the handle's first
                // parameter, which is why several siteTypes start with a receiver class.
                if (lengthPart == ints[2]) {
                    methodHandle = lookup.findVirtual(clazz, methodName, methodType1);
                }
                else {
                    methodHandle = lookup.findStatic(clazz, methodName, methodType1);
                }
            }
            else {
                // Field case: part ints[2] is a decimal index into classes, and that class is the
                // field type the accessor must match exactly.
                Class typeLookup = classes[Integer.parseInt(split[ints[2]])];
                // Length 3 reads an instance field, ints[4] reads a static field, ints[5] writes
                // an instance field, and any other length writes a static field.
                if (lengthPart == ints[3]) {
                    methodHandle = lookup.findGetter(clazz, methodName, typeLookup);
                }
                else if (lengthPart == ints[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, methodName, typeLookup);
                }
               else if (lengthPart == ints[5]) {
                    methodHandle = lookup.findSetter(clazz, methodName, typeLookup);
                }
               else {
                    methodHandle = lookup.findStaticSetter(clazz, methodName, typeLookup);
                }
            }
            // ConstantCallSite fixes the target for good, so each cached cell always invokes the
            // handle resolved on first use.
            return new ConstantCallSite(methodHandle);
        }    catch (Exception ex) {
            // Every exception is printed and turned into null; site() then reports the null as a
            // BootstrapMethodError, which the calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves and caches, in cell 1, the static handle that site() invokes as the bootstrap for
     * every other cell; a lookup failure is cached as a LinkageError and thrown by every later
     * helper call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                // The lookup is made through this class's own Lookup, which is what allows a
                // private static method to be found here.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TeamNotifyChannelPacket.class, "", bootstrapType()), null);
            }    catch (ReflectiveOperationException error) {
                // Reflective failures are converted by Linkage.failure, while LinkageErrors raised
                // during the lookup are cached as they are.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }    catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        // Either returns the cached handle or rethrows the cached error; the cast is safe because
        // only this method writes cell 1.
        return (MethodHandle) linked.get();
    }

    /**
     * Builds the type (Lookup, String, MethodType) returning CallSite, which is the signature of
     * bootstrap above; ints[0..2] are the parameter positions.
     */
    private static MethodType bootstrapType() {
        Class<?>[] argument_0 = new Class[ints[3]];
        argument_0[ints[0]] = MethodHandles.Lookup.class;
        argument_0[ints[1]] = String.class;
        argument_0[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, argument_0);
    }

    /**
     * Shape (TeamNotifyChannelPacket, List) returning void, shared by cells 0 and 21; site()
     * requires a target of exactly this type.
     */
    private static MethodType siteType1() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = TeamNotifyChannelPacket.class;
        argument_0[ints[1]] = List.class;
        return MethodType.methodType(Void.TYPE, argument_0);
    }

    /**
     * Decodes Base64 input and decrypts it with a key derived by hashing the key text; the
     * algorithm names come from the string literals passed to MessageDigest and Cipher.
     */
    private static String decryptDigest(String input, String key) {
        try {
            SecretKeySpec key_spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[2], key_spec);
            // Input and output are both handled as UTF-8, so the decrypted bytes must form valid
            // UTF-8 text for the result to be meaningful.
            input = new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        }    catch (Exception ex) {
            // Any failure, such as a bad padding, an unknown algorithm or malformed Base64, is
            // printed and yields null instead of an exception.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key, reusing the key cyclically.
     */
    private static String decryptXor(String input, String key) {
        // The XOR runs on UTF-8 decoded characters, not on raw bytes.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] mods = key.toCharArray();
        int moddigit = ints[0];
        for (char c : input.toCharArray()) {
            // The counter grows by ints[1], which is 1, per character and is reduced modulo the
            // key length; with a 3-character key, counters 3 and 4 select key characters 0 and 1,
            // so the key repeats along the input.
            output.append((char) ((int) c ^ (int) mods[moddigit % mods.length]));moddigit += ints[1];
        }
        return String.valueOf(output);
    }

    /**
     * Same flow as decryptDigest, but with a DES cipher whose key is cut from a digest of the key
     * text.
     */
    private static String decryptDes(String input, String key) {
        try {
            // Arrays.copyOf trims or zero-pads the digest to ints[12] bytes before it becomes the
            // DES key material.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[2], secretKeySpec);
            input = new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        }    catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Template for every link* helper: read the cell, link it on first use, then call the target.
     * This one uses cell 0 and the (packet, List)void shape from siteType1.
     */
    private static void linkSetNotifies(TeamNotifyChannelPacket recv, List arg0) {
        Linkage linked = Linkage.cells.get(0);
        // A null cell means it has never been linked. Racing threads may both run site(), but
        // keep() ensures they all use the first result stored.
        if (linked == null)
            try {
                // site() is given this class's Lookup and the expected type; the name argument is
                // what bootstrap parses as an index into refs.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            }    catch (LinkageError error) {
                // Link failures are cached instead of thrown here, and linked.get() below rethrows
                // them on this call and every later one.
                linked = Linkage.keep(0, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            // invokeExact requires the static argument and return types of this call to equal the
            // handle's type exactly, so parameter types must not be widened or the cast left out.
            handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            // Exceptions thrown by the target keep their own type, checked ones included, because
            // pass rethrows them unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (TeamNotifyChannelPacket, Document) returning TeamNotifyChannelPacket, shared by cells
     * 2 and 31.
     */
    private static MethodType siteType2() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = TeamNotifyChannelPacket.class;
        argument_0[ints[1]] = Document.class;
        return MethodType.methodType(TeamNotifyChannelPacket.class, argument_0);
    }

    /**
     * Cell 2; its result is returned directly by readFromDocument.
     */
    private static TeamNotifyChannelPacket linkReadFromDocument(TeamNotifyChannelPacket recv, Document arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            // The cast to TeamNotifyChannelPacket is part of the call-site type; without it
            // invokeExact would see an Object return and throw WrongMethodTypeException.
            return (TeamNotifyChannelPacket) handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (TeamNotifyChannelPacket, String) returning void, shared by cells 3 and 23.
     */
    private static MethodType siteType3() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = TeamNotifyChannelPacket.class;
        argument_0[ints[1]] = String.class;
        return MethodType.methodType(Void.TYPE, argument_0);
    }

    /**
     * Cell 3; used by setNotifyKey.
     */
    private static void linkSetNotifyKey(TeamNotifyChannelPacket recv, String arg0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (TeamNotifyChannelPacket) returning String, shared by cells 4, 26 and 30.
     */
    private static MethodType siteType4() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = TeamNotifyChannelPacket.class;
        return MethodType.methodType(String.class, argument_0);
    }

    /**
     * Cell 4; its result feeds the TeamNotify constructor in received().
     */
    private static String linkNotifyKey(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (String) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (List) returning Iterator, used only by cell 5.
     */
    private static MethodType siteType5() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = List.class;
        return MethodType.methodType(Iterator.class, argument_0);
    }

    /**
     * Cell 5; the list is passed as the receiver, so a null list fails inside the target call, not
     * here.
     */
    private static Iterator linkIterator(List arg0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Iterator) handle.invokeExact(arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (TeamNotifyChannelPacket) returning List, shared by cells 6, 25 and 29.
     */
    private static MethodType siteType6() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = TeamNotifyChannelPacket.class;
        return MethodType.methodType(List.class, argument_0);
    }

    /**
     * Cell 6; received() uses its result as the list to iterate.
     */
    private static List linkNotifies(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (List) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Iterator) returning the primitive boolean; Boolean.TYPE, not Boolean.class, is
     * required for the unboxed cast below to match exactly.
     */
    private static MethodType siteType7() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, argument_0);
    }

    /**
     * Cell 7; it decides when the loop in received() stops.
     */
    private static boolean linkHasNext(Iterator arg0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (boolean) handle.invokeExact(arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Iterator) returning Object, matching the erased element type, which is why received()
     * casts each element to String itself.
     */
    private static MethodType siteType8() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = Iterator.class;
        return MethodType.methodType(Object.class, argument_0);
    }

    /**
     * Cell 8; the (Object) cast looks redundant but pins the call-site return type for
     * invokeExact.
     */
    private static Object linkNext(Iterator arg0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Object) handle.invokeExact(arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (TeamNotify, String) returning TeamNotify, used only by cell 9.
     */
    private static MethodType siteType9() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = TeamNotify.class;
        argument_0[ints[1]] = String.class;
        return MethodType.methodType(TeamNotify.class, argument_0);
    }

    /**
     * Cell 9; called once per list element, and received() ignores the TeamNotify it returns.
     */
    private static TeamNotify linkAddNotify(TeamNotify recv, String arg0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (TeamNotify) handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Core) returning Environment, used only by cell 10.
     */
    private static MethodType siteType10() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = Core.class;
        return MethodType.methodType(Environment.class, argument_0);
    }

    /**
     * Cell 10; gives the left side of the environment comparison in received().
     */
    private static Environment linkEnvironmentOf(Core core) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Environment)handle.invokeExact(core);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No-argument shape returning Core, so the target is a static method or a static field read.
     */
    private static MethodType siteType11() {
        return MethodType.methodType(Core.class);
    }

    /**
     * Cell 11; supplies the Core passed to linkEnvironmentOf.
     */
    private static Core linkCore() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Core) handle.invokeExact();
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No-argument shape returning Environment, used only by cell 12.
     */
    private static MethodType siteType12() {
        return MethodType.methodType(Environment.class);
    }

    /**
     * Cell 12; gives the right side of the environment comparison in received().
     */
    private static Environment linkCurrentEnvironment() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Environment)handle.invokeExact();
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (CloudBasedCore) returning AbstractChannelPacketHandler, used only by cell 13.
     */
    private static MethodType siteType13() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = CloudBasedCore.class;
        return MethodType.methodType(AbstractChannelPacketHandler.class, argument_0);
    }

    /**
     * Cell 13; supplies the handler that forwards the packet when the environments differ.
     */
    private static AbstractChannelPacketHandler linkPacketHandler(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (AbstractChannelPacketHandler)handle.invokeExact(core);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No-argument shape returning CloudBasedCore, shared by cells 14, 16 and 20; each cell is
     * still linked and cached separately.
     */
    private static MethodType siteType14() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Cell 14; supplies the core whose packet handler is used for forwarding.
     */
    private static CloudBasedCore linkCloudCore() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (CloudBasedCore)handle.invokeExact();
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (CloudBasedCore) returning ICloudService, used only by cell 15.
     */
    private static MethodType siteType15() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = CloudBasedCore.class;
        return MethodType.methodType(ICloudService.class, argument_0);
    }

    /**
     * Cell 15; its result is the single service stored in the array that received() forwards to.
     */
    private static ICloudService linkCloudService(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (ICloudService)handle.invokeExact(core);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 has the same shape as cell 14 but its own slot, so it is linked independently and
     * may fail or succeed independently.
     */
    private static CloudBasedCore linkCloudCoreForService() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (CloudBasedCore)handle.invokeExact();
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (AbstractChannelPacketHandler, ChannelPacket, ICloudService[]) returning void; the
     * array type must match exactly, so a varargs-style call with loose arguments would not fit.
     */
    private static MethodType siteType16() {
        Class<?>[] argument_0 = new Class[ints[3]];
        argument_0[ints[0]] = AbstractChannelPacketHandler.class;
        argument_0[ints[1]] = ChannelPacket.class;
        argument_0[ints[2]] = ICloudService[].class;
        return MethodType.methodType(Void.TYPE, argument_0);
    }

    /**
     * Cell 17; receives the packet handler, this packet and the one-element service array built in
     * received().
     */
    private static void linkDispatch(AbstractChannelPacketHandler recv, ChannelPacket arg0, ICloudService[] arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            handle.invokeExact(recv, arg0, arg1);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (BungeeCore, TeamNotify) returning void, used only by cell 18.
     */
    private static MethodType siteType17() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = BungeeCore.class;
        argument_0[ints[1]] = TeamNotify.class;
        return MethodType.methodType(Void.TYPE, argument_0);
    }

    /**
     * Cell 18; the final step on the local path of received().
     */
    private static void linkBungeeNotify(BungeeCore recv, TeamNotify arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (CloudBasedCore) returning BungeeCore, used only by cell 19.
     */
    private static MethodType siteType18() {
        Class<?>[] argument_0 = new Class[ints[1]];
        argument_0[ints[0]] = CloudBasedCore.class;
        return MethodType.methodType(BungeeCore.class, argument_0);
    }

    /**
     * Cell 19; the cast to BungeeCore is part of the exact call-site type.
     */
    private static BungeeCore linkBungeeCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (BungeeCore)handle.invokeExact(core);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; the third separately cached slot with the no-argument CloudBasedCore shape, used on
     * the local path of received().
     */
    private static CloudBasedCore linkCloudCoreForBungee() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (CloudBasedCore)handle.invokeExact();
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 with the siteType1 shape; readFromDocument_3 passes it the list read from the
     * Document.
     */
    private static void linkSetNotifiesField(TeamNotifyChannelPacket recv, List arg0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Document, Object, Class) returning List, used only by cell 22; the key parameter is
     * typed Object, so String keys must be passed as Object at this call site.
     */
    private static MethodType siteType19() {
        Class<?>[] argument_0 = new Class[ints[3]];
        argument_0[ints[0]] = Document.class;
        argument_0[ints[1]] = Object.class;
        argument_0[ints[2]] = Class.class;
        return MethodType.methodType(List.class, argument_0);
    }

    /**
     * Cell 22; readFromDocument_3 calls it with strings[0] as the key and String.class as the
     * element class.
     */
    private static List linkReadList(Document recv, Object arg0, Class arg1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (List) handle.invokeExact(recv, arg0, arg1);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 with the siteType3 shape; readFromDocument_3 passes it the string read from the
     * Document.
     */
    private static void linkSetNotifyKeyField(TeamNotifyChannelPacket recv, String arg0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Document, Object) returning String, used only by cell 24.
     */
    private static MethodType siteType20() {
        Class<?>[] argument_0 = new Class[ints[2]];
        argument_0[ints[0]] = Document.class;
        argument_0[ints[1]] = Object.class;
        return MethodType.methodType(String.class, argument_0);
    }

    /**
     * Cell 24; readFromDocument_3 calls it with strings[1] as the key.
     */
    private static String linkReadString(Document recv, Object arg0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (String)handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 with the siteType6 shape; its result is what getNotifies returns.
     */
    private static List linkNotifiesField(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (List) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 with the siteType4 shape; its result is what getNotifyKey returns.
     */
    private static String linkGetNotifyKey(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (String) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shape (Document, String, Object) returning Document, shared by cells 27 and 28; returning
     * the Document is what lets createDocument chain the two puts.
     */
    private static MethodType siteType21() {
        Class<?>[] argument_0 = new Class[ints[3]];
        argument_0[ints[0]] = Document.class;
        argument_0[ints[1]] = String.class;
        argument_0[ints[2]] = Object.class;
        return MethodType.methodType(Document.class, argument_0);
    }

    /**
     * Cell 27; the outer call in createDocument, so it runs second.
     */
    private static Document linkPutNotifyKey(Document recv, String arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Document) handle.invokeExact(recv, arg0, arg1);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; the inner call in createDocument, run first on the freshly created Document.
     */
    private static Document linkPutNotifies(Document recv, String arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (Document) handle.invokeExact(recv, arg0, arg1);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 with the siteType6 shape; supplies the list value stored by createDocument.
     */
    private static List linkNotifiesForDoc(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (List) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 with the siteType4 shape; supplies the key value stored by createDocument.
     */
    private static String linkNotifyKeyForDoc(TeamNotifyChannelPacket recv) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (String) handle.invokeExact(recv);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, the last slot in the table, with the siteType2 shape; its result is returned by
     * readFromDocument_2.
     */
    private static TeamNotifyChannelPacket linkReadFromDocument2(TeamNotifyChannelPacket recv, Document arg0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }    catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        try {
            final MethodHandle handle = ((CallSite) linked.get()).getTarget();
            return (TeamNotifyChannelPacket) handle.invokeExact(recv, arg0);
        }    catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Read's the given Document, To modify the class with the values stored
     * in the Document.
     *
     * @param document the Document to read
     * @return the modified object
     */
    public TeamNotifyChannelPacket readFromDocument_3(Document document) {
        // Reads the list under key strings[0], with String.class as the element class, and stores
        // it through cell 21; this must be the same key that createDocument writes the list under
        // for a round trip to work.
        linkSetNotifiesField(this, linkReadList(document, strings[0], String.class));
        // Reads the string under key strings[1] and stores it through cell 23.
        linkSetNotifyKeyField(this, linkReadString(document, strings[1]));
        // Returns this instance, so the packet is updated in place and not copied.
        return this;
    }

    /**
     * Read's the given Document, To modify the class with the values stored
     * in the Document.
     *
     * @param document the Document to read
     * @return the modified object
     */
    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Delegates to the cell 2 call site; the packet returned by that target is what the caller
        // receives.
        return linkReadFromDocument(this, document);
    }

    public void setNotifies(List<String> notifies) {
        // Routed through cell 0, a separate slot from the one used by readFromDocument_3, although
        // both have the siteType1 shape.
        linkSetNotifies(this, notifies);
    }

    public void setNotifyKey(String notifyKey) {
        // Routed through cell 3.
        linkSetNotifyKey(this, notifyKey);
    }

    public List<String> getNotifies() {
       // Routed through cell 25; the unchecked List comes back as List<String>, so element types
       // are not checked here.
       return linkNotifiesField(this);
    }

    public String getNotifyKey() {
        // Routed through cell 26.
        return linkGetNotifyKey(this);
    }

    /**
     * Read's the given Document, To modify the class with the values stored
     * in the Document.
     *
     * @param document the Document to read
     * @return the modified object
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Delegates to the cell 31 call site, linked separately from the cell 2 one used by
        // readFromDocument even though both have the same shape.
        return linkReadFromDocument2(this, document);
    }
}
