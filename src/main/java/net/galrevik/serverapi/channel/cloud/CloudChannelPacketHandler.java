/*
 * Sends channel packets to cloud services and prints a line describing each send before it goes
 * out. Each of the three sendPacket overloads picks its receivers: a given list, a given array, or
 * every service the cloud API's service manager reports. Each then joins the receiver names for
 * the log line, wraps the packet's class name and document in a MessageObject, and hands it to the
 * core's message channel. No library call is written directly: each one goes through a private
 * static wrapper that links a method handle on first use through bootstrap, which reads a member
 * reference from lookupTable. The static block must fill intTable, then strings, then lookupTable,
 * and Linkage caches each linked site, or its linkage failure, in its own slot of a shared atomic
 * array.
 */
package net.galrevik.serverapi.channel.cloud;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.message.IMessageChannel;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;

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

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.utils.common.MessageObject;

import org.bson.Document;

/**
 * Holds no instance fields; all state is static and set up once by the static block, so every
 * instance shares the same tables and linked call sites.
 */
public class CloudChannelPacketHandler extends AbstractChannelPacketHandler {
    /**
     * Decoded text filled by initStrings; slots serve as log-line fragments, receiver separators
     * and the separator bootstrap splits member references on. A decoder that fails leaves its
     * slot null.
     */
    private static String[] strings;
    /**
     * Member references for bootstrap, indexed by the call-site name parsed as a decimal integer;
     * each entry is a copy of a strings slot made in initLookups.
     */
    private static String[] lookupTable;

    /**
     * Field types for the getter and setter branches of bootstrap, indexed by the number in the
     * third part of a member reference.
     */
    private static Class[] classTable;

    /**
     * Integer constants that every other table, array size and index in this class goes through;
     * filled first by initInts.
     */
    private static int[] intTable;

    /**
     * Decodes Base64 input and runs it through a DES cipher keyed from a digest of key, returning
     * the UTF-8 text, or null when any step throws.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // DES takes a key of fixed size, so Arrays.copyOf trims the digest to intTable[8]
            // bytes, or pads it with zero bytes if the digest were shorter.
            SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher dc = Cipher.getInstance("DES");
            // The cipher mode comes from intTable[2], the same entry used as an index elsewhere,
            // so changing that entry changes both uses at once.
            dc.init(intTable[2], secret);
            // The input is Base64 text whose decoded bytes are the ciphertext; the plaintext bytes
            // are read back as UTF-8.
            return new String(dc.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are printed, not rethrown, so the caller receives null and stores it in the
            // table, and later uses of that slot see null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same flow as decryptDes, but the whole digest is the key and the algorithm names
     * come from the literals passed to getInstance, so the key length follows the digest's size.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher dc = Cipher.getInstance("");
            dc.init(intTable[2], secret);
            return new String(dc.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses a repeating-key XOR: it Base64-decodes obj, reads the bytes as UTF-8, then XORs
     * each char with the key's chars in turn, wrapping around the key. Unlike the two cipher
     * decoders it catches nothing, so malformed Base64 throws IllegalArgumentException out of the
     * static initializer, which shows up as ExceptionInInitializerError when the class is first
     * used.
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        // index picks the key char and j picks the input char; both start at intTable[0] and
        // advance together on every step.
        int index = intTable[0];
        char[] objChars = obj.toCharArray();
        int length = objChars.length;
        int j = intTable[0];
        while (j < length) {
            char c = objChars[j];
            // The key position is index % chars.length, so with a three-char key, index values 0,
            // 1, 2, 3, 4 use key chars 0, 1, 2, 0, 1.
            result.append((char) (c ^ chars[index % chars.length]));
            index++;
            j++;
        }
        return String.valueOf(result);
    }

    /**
     * Fills strings slot by slot, each from one of the three decoders, and not in ascending slot
     * order; a slot holds whatever its decoder returned, including null. It needs intTable already
     * filled, since the array size and every index come from it.
     */
    private static void initStrings() {
        // The length intTable[31] must exceed every index written below, or class initialization
        // fails with ArrayIndexOutOfBoundsException.
        strings = new String[intTable[31]];
        strings[intTable[0]] = decryptDes("", "");
        strings[intTable[1]] = decryptDes("", "");
        strings[intTable[2]] = decryptCipher("", "");
        strings[intTable[3]] = decryptCipher("", "");
        strings[intTable[4]] = decryptCipher("", "");
        strings[intTable[5]] = decryptCipher("", "");
        strings[intTable[6]] = xorDecode("", "");
        strings[intTable[7]] = decryptDes("", "");
        strings[intTable[8]] = xorDecode("", "");
        strings[intTable[9]] = decryptDes("", "");
        strings[intTable[10]] = decryptCipher("", "");
        strings[intTable[12]] = xorDecode("", "");
        strings[intTable[14]] = xorDecode("", "");
        strings[intTable[15]] = xorDecode("", "");
        strings[intTable[16]] = xorDecode("", "");
        strings[intTable[17]] = xorDecode("", "");
        strings[intTable[18]] = decryptDes("", "");
        strings[intTable[13]] = xorDecode("", "");
        strings[intTable[19]] = xorDecode("", "");
        strings[intTable[20]] = decryptCipher("", "");
        strings[intTable[11]] = decryptDes("", "");
        strings[intTable[21]] = decryptDes("", "");
        strings[intTable[22]] = decryptDes("", "");
        strings[intTable[23]] = xorDecode("", "");
        strings[intTable[24]] = decryptCipher("", "");
        strings[intTable[25]] = xorDecode("", "");
        strings[intTable[26]] = xorDecode("", "");
        strings[intTable[27]] = decryptDes("", "");
        strings[intTable[28]] = xorDecode("", "");
        strings[intTable[29]] = decryptDes("", "");
        strings[intTable[30]] = decryptDes("", "");
    }

    /**
     * Builds lookupTable from strings, so it must run after initStrings; each entry becomes a
     * member reference that bootstrap splits on the separator in strings[intTable[10]].
     */
    private static void initLookups() {
        // The length comes from intTable[11], an entry that also names one of the strings slots
        // copied below.
        lookupTable = new String[intTable[11]];
        lookupTable[intTable[1]] = strings[intTable[12]];
        lookupTable[intTable[13]] = strings[intTable[14]];
        lookupTable[intTable[7]] = strings[intTable[15]];
        lookupTable[intTable[2]] = strings[intTable[16]];
        lookupTable[intTable[9]] = strings[intTable[17]];
        lookupTable[intTable[12]] = strings[intTable[18]];
        lookupTable[intTable[5]] = strings[intTable[13]];
        lookupTable[intTable[14]] = strings[intTable[19]];
        lookupTable[intTable[18]] = strings[intTable[20]];
        lookupTable[intTable[16]] = strings[intTable[11]];
        lookupTable[intTable[15]] = strings[intTable[21]];
        lookupTable[intTable[8]] = strings[intTable[22]];
        lookupTable[intTable[0]] = strings[intTable[23]];
        lookupTable[intTable[19]] = strings[intTable[24]];
        lookupTable[intTable[17]] = strings[intTable[25]];
        lookupTable[intTable[3]] = strings[intTable[26]];
        lookupTable[intTable[10]] = strings[intTable[27]];
        lookupTable[intTable[6]] = strings[intTable[28]];
        lookupTable[intTable[20]] = strings[intTable[29]];
        lookupTable[intTable[4]] = strings[intTable[30]];
        // Its length is intTable[0]; bootstrap's field branch reads entries by index, and this
        // class assigns no entries.
        classTable = new Class[intTable[0]];
    }

    // Resolves an encoded member reference (owner, name, descriptor, access kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any failure while resolving is printed and turned into a null call site; Linkage.link
        // then rejects null as not a CallSite, so the failure reaches the wrapper as a
        // BootstrapMethodError.
        CallSite callSite;
        try {
            // The entry splits into owner class name, member name, then a descriptor or classTable
            // index, and a fourth part whose length alone selects the access kind.
            String[] parse = lookupTable[Integer.parseInt(name)].split(strings[intTable[10]]);
            // Class.forName with one argument uses this class's defining loader, so that loader
            // must be able to see the owner class.
            Class<?> target = Class.forName(parse[intTable[0]]);
            String targetName = parse[intTable[1]];
            MethodHandle handle = null;
            // Only the length of the fourth part matters, not its characters; for example, a part
            // exactly as long as intTable[2] selects findVirtual.
            int accessType = parse[intTable[3]].length();
            // Lengths up to intTable[2] mean a method, whose descriptor string is parsed into a
            // MethodType with this class's loader.
            if (accessType <= intTable[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(parse[intTable[2]], CloudChannelPacketHandler.class.getClassLoader());
                // A length exactly equal to intTable[2] gives a virtual lookup, so the receiver
                // becomes the handle's first parameter; a shorter one gives a static lookup.
                if (accessType == intTable[2]) {
                    handle = caller.findVirtual(target, targetName, methodType);
                } else {
                    handle = caller.findStatic(target, targetName, methodType);
                }
            } else {
                // Field kinds take their type from classTable instead of a descriptor, so the
                // third part must be a valid index into classTable.
                Class fieldType = classTable[Integer.parseInt(parse[intTable[2]])];
                // Lengths equal to intTable[3], intTable[4] and intTable[5] select instance
                // getter, static getter and instance setter; any other longer length falls through
                // to a static setter.
                if (accessType == intTable[3]) {
                    handle = caller.findGetter(target, targetName, fieldType);
                } else if (accessType == intTable[4]) {
                    handle = caller.findStaticGetter(target, targetName, fieldType);
                } else if (accessType == intTable[5]) {
                    handle = caller.findSetter(target, targetName, fieldType);
                } else {
                    handle = caller.findStaticSetter(target, targetName, fieldType);
                }
            }
            MethodHandle methodHandle = handle;
            // A ConstantCallSite fixes its target for good, which is why each wrapper can cache
            // the site after the first link and never relink it.
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            callSite = null;
        }
        return callSite;
    }

    static {
        // Order matters: initStrings and initLookups both index through intTable, and initLookups
        // copies entries out of strings, so swapping any two calls reads from a null array.
        initInts();
        initStrings();
        initLookups();
    }

    /**
     * Sends the packet to the given services; an empty list returns before any logging or sending.
     * The receiver list goes to the channel unchanged, while the log line names only the non-null
     * services.
     */
    @Override
    public void sendPacket(ChannelPacket channelPacket, List<ICloudService> receivers) {
        // With zero receivers nothing is logged or sent; the size comes from the (List)int site
        // linked in cell 0.
        if (listSize0(receivers) == 0) {
            return;
        }
        StringBuilder receiverList = new StringBuilder();
        // Iterates by hand through linked iterator, hasNext and next sites; next returns Object,
        // so each element is cast to ICloudService.
        Iterator iterator = iterator1(receivers);
        while (hasNext2(iterator)) {
            ICloudService receiver = (ICloudService) next3(iterator);
            // Null entries are skipped for the log line only; they stay in receivers, which is
            // sent as is below.
            if (receiver == null) {
            } else if (length4(receiverList) == 0) {
                // The first named service replaces the empty builder, so no separator comes before
                // it.
                receiverList = new StringBuilder(serviceName5(receiver));
            } else {
                // Each later service gets strings[intTable[4]] and then its name; with receivers
                // A, null, B the list reads A, the separator, then B.
                appendString6(appendString7(receiverList, strings[intTable[4]]), serviceName8(receiver));
            }
        }
        // The calls nest inside out: a fresh builder gets strings[intTable[5]], the packet's class
        // name, strings[intTable[6]], the receiver names, strings[intTable[7]] and the packet
        // document, and the joined text goes to the one-argument void site emit9.
        emit9(builderToString10(appendObject11(appendString12(appendObject13(appendString14(appendString15(appendString16(new StringBuilder(), strings[intTable[5]]), className17(classOf18(channelPacket))), strings[intTable[6]]), receiverList), strings[intTable[7]]), packetDocument19(channelPacket))));
        // The class name and document are fetched again through separate sites, so the document
        // site runs a second time per send; the channel object is read from the core and cast to
        // IMessageChannel, which throws ClassCastException if the site returns another type.
        sendMessage20((IMessageChannel) messageChannelOf21(core22()), new MessageObject(className23(classOf24(channelPacket)), packetDocument25(channelPacket)), receivers);
    }

    /**
     * The handler holds no instance state, so shutdown has nothing to release.
     */
    @Override
    public void shutdown() {
    }

    /**
     * This broadcast form logs the packet without a receiver part and sends it to the service list
     * from the cloud API's service manager, with no emptiness check.
     */
    @Override
    public void sendPacket(ChannelPacket channelPacket) {
        // The log line is strings[intTable[8]], the class name, strings[intTable[9]] and the
        // document, joined in a builder and passed to emit26.
        emit26(builderToString27(appendObject28(appendString29(appendString30(appendString31(new StringBuilder(), strings[intTable[8]]), className32(classOf33(channelPacket))), strings[intTable[9]]), packetDocument34(channelPacket))));
        // Receivers come from a no-argument site returning ICloudAPI, then its
        // ICloudServiceManager, then that manager's service List; the list passes straight through
        // with whatever it holds.
        sendMessage35((IMessageChannel) messageChannelOf36(core37()), new MessageObject(className38(classOf39(channelPacket)), packetDocument40(channelPacket)), servicesOf41(serviceManagerOf42(cloudApi43())));
    }

    /**
     * This array form of the list overload returns early on an empty array and leaves null
     * elements out of the log line; the whole array, nulls included, is sent after being wrapped
     * as a List.
     */
    @Override
    public void sendPacket(ChannelPacket channelPacket, ICloudService... receivers) {
        // Passing a null array itself, rather than no arguments, throws NullPointerException here
        // when length is read.
        if (receivers.length == 0) {
            return;
        }
        StringBuilder receiverList = new StringBuilder();
        ICloudService[] receiverArray = receivers;
        int length = receiverArray.length;
        // A plain index loop replaces the iterator; index starts at intTable[0].
        int index = intTable[0];
        while (index < length) {
            ICloudService receiver = receiverArray[index];
            // Null entries add nothing to the log line.
            if (receiver == null) {
            } else if (length44(receiverList) == 0) {
                receiverList = new StringBuilder(serviceName45(receiver));
            } else {
                // The separator here is strings[intTable[0]], a different slot from the one the
                // list overload uses.
                appendString46(appendString47(receiverList, strings[intTable[0]]), serviceName48(receiver));
            }
            index++;
        }
        // The log parts are strings[intTable[1]], the class name, strings[intTable[2]], the
        // receiver names, strings[intTable[3]] and the document, appended inside out as in the
        // list overload.
        emit49(builderToString50(appendObject51(appendString52(appendObject53(appendString54(appendString55(appendString56(new StringBuilder(), strings[intTable[1]]), className57(classOf58(channelPacket))), strings[intTable[2]]), receiverList), strings[intTable[3]]), packetDocument59(channelPacket))));
        // asList66 turns the varargs array into a List through a site typed (Object[])List, since
        // the channel site accepts only a List.
        sendMessage60((IMessageChannel) messageChannelOf61(core62()), new MessageObject(className63(classOf64(channelPacket)), packetDocument65(channelPacket)), asList66(receivers));
    }

    /**
     * Fills every constant the class indexes by; it must run before anything else in the static
     * block, since even the other tables' sizes come from here.
     */
    private static void initInts() {
        // A length of 32 covers the highest index written below, 31.
        intTable = new int[32];
        // Each entry is built from literal arithmetic, XOR and string lengths instead of a written
        // number. Because + and - bind tighter than ^, an unparenthesised line such as the one for
        // intTable[4] XORs two sums, so regrouping any expression changes its value.
        intTable[0] = (30 + 15 - -71 + 26 ^ 143 + 84 - 134 + 79) & (0x6e ^ 0x35 ^ (0x6e ^ 0x17) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 111 + 99 - 140 + 90 ^ 24 + 11 - -121 + 8;
        intTable[5] = 133 + 70 - 86 + 60 ^ 81 + 158 - 238 + 179;
        intTable[6] = 86 + 11 - 76 + 120 ^ 22 + 19 - -14 + 84;
        intTable[7] = 139 + 63 - 122 + 82 ^ 142 + 99 - 82 + 6;
        intTable[8] = 0xac ^ 0xa4;
        intTable[9] = 6 ^ 0xf;
        intTable[10] = 0x75 ^ 0x7f;
        intTable[11] = 0x78 ^ 0x6c;
        intTable[12] = 0x43 ^ 0x48;
        intTable[13] = 0x10 ^ 0x7d ^ (0x69 ^ 0x15);
        intTable[14] = 2 ^ 0xe;
        intTable[15] = 0xbd ^ 0xb0;
        intTable[16] = 0xe1 ^ 0xa9 ^ (0x78 ^ 0x3e);
        intTable[17] = 0xb8 ^ 0xb7;
        intTable[18] = 0xfd ^ 0x8b ^ (0x36 ^ 0x50);
        intTable[19] = 0x3e ^ 0x7a ^ (0x31 ^ 0x67);
        intTable[20] = 0x94 ^ 0x87;
        intTable[21] = 0xcb ^ 0xb2 ^ (0xec ^ 0x80);
        intTable[22] = 0x52 ^ 0x44;
        intTable[23] = 0x2d ^ 0x4a ^ (0x66 ^ 0x16);
        intTable[24] = 0x6d ^ 0x75;
        intTable[25] = 0xa7 ^ 0xc7 ^ (0xe0 ^ 0x99);
        intTable[26] = 0x56 ^ 0x4c;
        intTable[27] = 0x67 ^ 0 ^ (0x3c ^ 0x40);
        intTable[28] = 0xd5 ^ 0xb4 ^ (0x5d ^ 0x20);
        intTable[29] = 0x7e ^ 0x61 ^ "  ".length();
        intTable[30] = 0xb1 ^ 0xaf;
        intTable[31] = 0x2e ^ 0x31;
    }

    /**
     * Each wrapper below follows this shape: read its own cell, link on first use, then invoke the
     * cached target with invokeExact. This one is a site of type (List)int that owns cell 0.
     */
    private static int listSize0(List owner) {
        // Cell 0 belongs to this site alone; reusing the number in another wrapper would hand that
        // wrapper this site's handle.
        Linkage linked = (Linkage) Linkage.cells.get(0);
        // Two threads may both see null and both link; Linkage.keep stores only the first result
        // and returns the stored one, so both end up using the same site.
        if (linked == null) {
            try {
                // The link passes this class's lookup, the name "" and listSizeType() to the
                // bootstrap handle; Linkage.link then requires the resulting target to have
                // exactly that type.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listSizeType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in place of a site, so every later call rethrows the
                // same error without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly; the (int) cast
            // and the List parameter are part of that type, so changing either makes the call
            // throw WrongMethodTypeException.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            // Throwables from the target pass out unchanged, checked ones included, through
            // Linkage.rethrow.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Returns the handle for the static bootstrap method, looked up once and cached in cell 1; the
     * first link of each wrapper goes through it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = (Linkage) Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses bootstrapType, which must match bootstrap's parameters (Lookup,
                // String, MethodType) and its CallSite result.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudChannelPacketHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError, so they can be
                // cached like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a cached error, so a failed lookup here makes each wrapper fail on its
        // first call.
        return (MethodHandle) linked.get();
    }

    /**
     * Describes the (List)int site used by listSize0; it must agree with the invokeExact call
     * there.
     */
    private static MethodType listSizeType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{List.class});
    }

    /**
     * The bootstrap signature: caller lookup, site name and site type in, a CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Site of type (List)Iterator in cell 2; the list overload uses it to start the receiver loop.
     */
    private static Iterator iterator1(List owner) {
        Linkage linked = (Linkage) Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, new Class[]{List.class});
    }

    /**
     * Site of type (Iterator)boolean in cell 3; it drives the loop test in the list overload.
     */
    private static boolean hasNext2(Iterator owner) {
        Linkage linked = (Linkage) Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Iterator.class});
    }

    /**
     * Site of type (Iterator)Object in cell 4; the Object result is why the caller casts each
     * element.
     */
    private static Object next3(Iterator owner) {
        Linkage linked = (Linkage) Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class[]{Iterator.class});
    }

    /**
     * Site of type (StringBuilder)int in cell 5; the list overload uses it to tell the first
     * receiver from later ones.
     */
    private static int length4(StringBuilder owner) {
        Linkage linked = (Linkage) Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lengthType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType lengthType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{StringBuilder.class});
    }

    /**
     * Site of type (ICloudService)String in cell 6, giving the name that starts the receiver list.
     */
    private static String serviceName5(ICloudService owner) {
        Linkage linked = (Linkage) Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType serviceNameType() {
        return MethodType.methodType(String.class, new Class[]{ICloudService.class});
    }

    /**
     * Site of type (StringBuilder,String)StringBuilder in cell 7; returning the builder lets calls
     * nest, such as appending a name after a separator.
     */
    private static StringBuilder appendString6(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Every string-append wrapper shares this type, but each still links its own site in its own
     * cell.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Same type as appendString6 but linked separately in cell 8; it appends the separator before
     * appendString6 adds the name.
     */
    private static StringBuilder appendString7(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * A second (ICloudService)String site, in cell 9, used for receivers after the first.
     */
    private static String serviceName8(ICloudService owner) {
        Linkage linked = (Linkage) Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Void site taking one String, in cell 10; the list overload passes it the finished log line.
     */
    private static void emit9(String message) {
        Linkage linked = (Linkage) Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (String)void; the return must be Void.TYPE, not Object, or the exact type check in
     * Linkage.link rejects the site.
     */
    private static MethodType printType() {
        return MethodType.methodType(Void.TYPE, new Class[]{String.class});
    }

    /**
     * Site of type (StringBuilder)String in cell 11 that turns the finished log builder into text.
     */
    private static String builderToString10(StringBuilder owner) {
        Linkage linked = (Linkage) Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    /**
     * Site of type (StringBuilder,Object)StringBuilder in cell 12, used for the packet document at
     * the end of the list overload's log line.
     */
    private static StringBuilder appendObject11(StringBuilder owner, Object append) {
        Linkage linked = (Linkage) Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The Object parameter lets one type serve both the receiver-name builder and the packet
     * document.
     */
    private static MethodType appendObjectType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Object.class});
    }

    /**
     * String append site in cell 13; it adds strings[intTable[7]] before the document.
     */
    private static StringBuilder appendString12(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Object append site in cell 14; it receives the receiver-name builder as an Object.
     */
    private static StringBuilder appendObject13(StringBuilder owner, Object append) {
        Linkage linked = (Linkage) Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 15, adding strings[intTable[6]] after the class name.
     */
    private static StringBuilder appendString14(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 16, adding the packet's class name.
     */
    private static StringBuilder appendString15(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 17, the innermost call, which is applied to the fresh builder
     * first.
     */
    private static StringBuilder appendString16(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Site of type (Class)String in cell 18, giving the class-name text for the log line.
     */
    private static String className17(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (Class)String, shared by every class-name wrapper.
     */
    private static MethodType classNameType() {
        return MethodType.methodType(String.class, new Class[]{Class.class});
    }

    /**
     * Site of type (Object)Class in cell 19, applied to the packet before className17.
     */
    private static Class classOf18(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType classOfType() {
        return MethodType.methodType(Class.class, new Class[]{Object.class});
    }

    /**
     * Site of type (ChannelPacket)Document in cell 20, producing the document printed in the log
     * line.
     */
    private static Document packetDocument19(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType packetDocumentType() {
        return MethodType.methodType(Document.class, new Class[]{ChannelPacket.class});
    }

    /**
     * Void site in cell 21 taking the channel, the message object and the receiver list; it
     * performs the list overload's send.
     */
    private static void sendMessage20(IMessageChannel owner, Object message, List receivers) {
        Linkage linked = (Linkage) Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, message, receivers);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (IMessageChannel,Object,List)void: the MessageObject is passed as Object, so the call
     * type must keep Object there, not MessageObject.
     */
    private static MethodType sendMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[]{IMessageChannel.class, Object.class, List.class});
    }

    /**
     * Site of type (CloudBasedCore)Object in cell 22; callers cast its result to IMessageChannel.
     */
    private static Object messageChannelOf21(CloudBasedCore owner) {
        Linkage linked = (Linkage) Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageChannelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The result type is Object, so each channel wrapper's invokeExact result cast must stay
     * (Object).
     */
    private static MethodType messageChannelType() {
        return MethodType.methodType(Object.class, new Class[]{CloudBasedCore.class});
    }

    /**
     * No-argument site returning CloudBasedCore, in cell 23; its result supplies the message
     * channel.
     */
    private static CloudBasedCore core22() {
        Linkage linked = (Linkage) Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            // Called with no arguments, so the linked target must take none, which the static
            // method and static getter branches of bootstrap produce.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type ()CloudBasedCore, shared by every core wrapper.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * (Class)String site in cell 24, giving the class name that goes into the MessageObject.
     */
    private static String className23(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object)Class site in cell 25, feeding className23.
     */
    private static Class classOf24(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ChannelPacket)Document site in cell 26, producing the document placed in the MessageObject.
     */
    private static Document packetDocument25(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (String)void site in cell 27, printing the broadcast overload's log line.
     */
    private static void emit26(String message) {
        Linkage linked = (Linkage) Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (StringBuilder)String site in cell 28 for the broadcast log line.
     */
    private static String builderToString27(StringBuilder owner) {
        Linkage linked = (Linkage) Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Object append site in cell 29 that adds the document last.
     */
    private static StringBuilder appendObject28(StringBuilder owner, Object append) {
        Linkage linked = (Linkage) Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 30, adding strings[intTable[9]] after the class name.
     */
    private static StringBuilder appendString29(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 31, adding the class name.
     */
    private static StringBuilder appendString30(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 32, the innermost call of the broadcast log line.
     */
    private static StringBuilder appendString31(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Class)String site in cell 33 for the broadcast log line.
     */
    private static String className32(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object)Class site in cell 34, feeding className32.
     */
    private static Class classOf33(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ChannelPacket)Document site in cell 35, producing the document printed in the broadcast log
     * line.
     */
    private static Document packetDocument34(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (IMessageChannel,Object,List)void site in cell 36 that performs the broadcast send.
     */
    private static void sendMessage35(IMessageChannel owner, Object message, List receivers) {
        Linkage linked = (Linkage) Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, message, receivers);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (CloudBasedCore)Object site in cell 37, giving the broadcast's channel.
     */
    private static Object messageChannelOf36(CloudBasedCore owner) {
        Linkage linked = (Linkage) Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageChannelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * ()CloudBasedCore site in cell 38, feeding messageChannelOf36.
     */
    private static CloudBasedCore core37() {
        Linkage linked = (Linkage) Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Class)String site in cell 39 for the broadcast MessageObject.
     */
    private static String className38(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object)Class site in cell 40, feeding className38.
     */
    private static Class classOf39(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ChannelPacket)Document site in cell 41 for the broadcast MessageObject.
     */
    private static Document packetDocument40(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ICloudServiceManager)List site in cell 42; its list becomes the broadcast receiver list
     * with no filtering.
     */
    private static List servicesOf41(ICloudServiceManager owner) {
        Linkage linked = (Linkage) Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", servicesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The return type List must match the raw List the wrapper casts to.
     */
    private static MethodType servicesType() {
        return MethodType.methodType(List.class, new Class[]{ICloudServiceManager.class});
    }

    /**
     * (ICloudAPI)ICloudServiceManager site in cell 43, bridging cloudApi43 and servicesOf41.
     */
    private static ICloudServiceManager serviceManagerOf42(ICloudAPI owner) {
        Linkage linked = (Linkage) Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType serviceManagerType() {
        return MethodType.methodType(ICloudServiceManager.class, new Class[]{ICloudAPI.class});
    }

    /**
     * No-argument site in cell 44 returning ICloudAPI; like the core sites, it takes no receiver
     * argument.
     */
    private static ICloudAPI cloudApi43() {
        Linkage linked = (Linkage) Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType cloudApiType() {
        return MethodType.methodType(ICloudAPI.class, new Class[0]);
    }

    /**
     * (StringBuilder)int site in cell 45; the array overload's first-receiver test.
     */
    private static int length44(StringBuilder owner) {
        Linkage linked = (Linkage) Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", lengthType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ICloudService)String site in cell 46 for the array overload's first named receiver.
     */
    private static String serviceName45(ICloudService owner) {
        Linkage linked = (Linkage) Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 47; it adds the name after the separator.
     */
    private static StringBuilder appendString46(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 48; it adds the separator strings[intTable[0]].
     */
    private static StringBuilder appendString47(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ICloudService)String site in cell 49 for later receivers.
     */
    private static String serviceName48(ICloudService owner) {
        Linkage linked = (Linkage) Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (String)void site in cell 50, printing the array overload's log line.
     */
    private static void emit49(String message) {
        Linkage linked = (Linkage) Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", printType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (StringBuilder)String site in cell 51, turning the array overload's log builder into text.
     */
    private static String builderToString50(StringBuilder owner) {
        Linkage linked = (Linkage) Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Object append site in cell 52, adding the document last.
     */
    private static StringBuilder appendObject51(StringBuilder owner, Object append) {
        Linkage linked = (Linkage) Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 53, adding strings[intTable[3]].
     */
    private static StringBuilder appendString52(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Object append site in cell 54, adding the receiver-name builder.
     */
    private static StringBuilder appendObject53(StringBuilder owner, Object append) {
        Linkage linked = (Linkage) Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 55, adding strings[intTable[2]].
     */
    private static StringBuilder appendString54(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 56, adding the class name.
     */
    private static StringBuilder appendString55(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * String append site in cell 57, the innermost call, adding strings[intTable[1]] to the fresh
     * builder.
     */
    private static StringBuilder appendString56(StringBuilder owner, String append) {
        Linkage linked = (Linkage) Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(owner, append);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Class)String site in cell 58 for the array overload's log line.
     */
    private static String className57(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object)Class site in cell 59, feeding className57.
     */
    private static Class classOf58(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ChannelPacket)Document site in cell 60 for the array overload's log line.
     */
    private static Document packetDocument59(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (IMessageChannel,Object,List)void site in cell 61, performing the array overload's send.
     */
    private static void sendMessage60(IMessageChannel owner, Object message, List receivers) {
        Linkage linked = (Linkage) Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, message, receivers);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (CloudBasedCore)Object site in cell 62, giving the array overload's channel.
     */
    private static Object messageChannelOf61(CloudBasedCore owner) {
        Linkage linked = (Linkage) Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", messageChannelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * ()CloudBasedCore site in cell 63, feeding messageChannelOf61.
     */
    private static CloudBasedCore core62() {
        Linkage linked = (Linkage) Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Class)String site in cell 64 for the array overload's MessageObject.
     */
    private static String className63(Class owner) {
        Linkage linked = (Linkage) Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object)Class site in cell 65, feeding className63.
     */
    private static Class classOf64(Object owner) {
        Linkage linked = (Linkage) Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (ChannelPacket)Document site in cell 66 for the array overload's MessageObject.
     */
    private static Document packetDocument65(ChannelPacket owner) {
        Linkage linked = (Linkage) Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * (Object[])List site in cell 67, the last slot of Linkage.cells; a new site needs a larger
     * array, or cells.get throws IndexOutOfBoundsException.
     */
    private static List asList66(Object[] owner) {
        Linkage linked = (Linkage) Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", asListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The parameter is Object[], so an ICloudService[] passes in without conversion, and the
     * wrapper's declared Object[] parameter gives invokeExact the exact static type it needs.
     */
    private static MethodType asListType() {
        return MethodType.methodType(List.class, new Class[]{Object[].class});
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown on every use.
    private static final class Linkage {
        /**
         * The linked result, a CallSite or a MethodHandle depending on the cell; null when error
         * is set.
         */
        final Object value;
        /**
         * The linkage failure for this cell, or null after a successful link.
         */
        final LinkageError error;
        /**
         * One slot per call site, indexed by the number each wrapper hard-codes; slots start null
         * and are set at most once, through keep.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(68);

        /**
         * Both fields are final, so a stored Linkage never changes after it is published in cells.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result for a cell only while the cell is empty; whether or not this call
         * won, it returns what the cell now holds, so concurrent linkers agree on one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return (Linkage) cells.get(cell);
        }

        /**
         * Throws the stored LinkageError on every call, so a failed site never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then checks that it returned a
         * CallSite whose target type equals the requested type at arg[2].
         */
        static Object link(MethodHandle methodHandle, Object... arg) {
            try {
                Object made = methodHandle.invokeWithArguments(arg);
                // A null or non-CallSite result, such as the null bootstrap returns after printing
                // an error, becomes a ClassCastException.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target whose type differs from the wrapper's expected type is rejected here,
                // at link time, instead of at each invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arg[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object linkConstant(MethodHandle methodHandle, Object... type) {
            try {
                if ((methodHandle.type().parameterCount() < 2) || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) type[2]).invoke(methodHandle.invokeWithArguments(type));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into a matching LinkageError subclass, so
         * bootstrapHandle can cache it like other linkage failures.
         */
        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            LinkageError error;
            // A LinkageError that is already the cause is returned as it is, with no wrapping.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            error = new IncompatibleClassChangeError(exception.getMessage());
            // IncompatibleClassChangeError is the default; IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError and
            // NoSuchFieldException to NoSuchFieldError.
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause chain keeps the source: the exception's own cause when it has one,
            // otherwise the exception itself.
            error.initCause((exception.getCause() == null ? exception : exception.getCause()));
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
            // T is inferred as RuntimeException at each call site, so checked throwables escape
            // with no throws clause; the RuntimeException return type only lets callers write
            // throw Linkage.rethrow(...), which tells the compiler the catch block ends there.
            throw (T) e;
        }
    }
}
