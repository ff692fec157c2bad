/*
 * Handles a rank-update channel packet. On receipt it fetches rank data through chains of call
 * sites, passes an AdapterCache and a TreeMap on to further calls, then walks a player list and
 * applies each player's name tag when a check on that tag returns true. Each private helper links
 * its own call site once through a bootstrap method handle, stores the CallSite or the linkage
 * error in a shared atomic cell array, and then invokes the site's target exactly. The static
 * tables must be built in a fixed order: the int pool first, because the other tables are sized
 * and indexed through it, and the site table last, because it copies entries from the string pool.
 */
package net.galrevik.serverapi.channel.packets.impl.update;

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
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.RankAdapter;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTag;

/**
 * Instances carry no fields. All state is static and shared by every instance, including the
 * linked call sites, so linking work done for one packet is reused by later ones.
 */
public class RanksUpdatePacket extends ChannelPacket {

    /**
     * Table of site entries, indexed by the numeric site name that bootstrap parses. Its 16 slots
     * come from string pool slots 1 to 16.
     */
    private static String[] siteNames;
    /**
     * Decoded strings. Slot 0 is the separator that bootstrap splits site entries on, and slots 1
     * to 16 are copied into siteNames.
     */
    private static String[] stringPool;
    /**
     * Field types, indexed by the numeric fourth part of a field-kind site entry.
     */
    private static Class[] classPool;
    /**
     * Shared small integers used as array sizes, indices and cipher modes. For example, intPool[3]
     * is 2, which serves as both Cipher.DECRYPT_MODE and the index of a site entry's third part.
     */
    private static int[] intPool;

    static {
        // The order matters: both later initializers read intPool, and initSiteNames reads
        // stringPool. Swapping these calls would throw a NullPointerException during class
        // initialization.
        initIntPool();
        initStringPool();
        initSiteNames();
    }

    /**
     * Returns a fresh blank instance. Since the packet holds no fields, there is nothing to copy
     * over.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new RanksUpdatePacket();
    }

    private static void initStringPool() {
        // The size is intPool[17], which is 17. The seventeen assignments below write the distinct
        // indices 0 to 16, so every slot is filled once. The DES-based decoders leave a null in a
        // slot when their decryption fails.
        stringPool = new String[intPool[17]];
        stringPool[intPool[0]] = xorDecode("", "");
        stringPool[intPool[1]] = xorDecode("", "");
        stringPool[intPool[3]] = decryptDes("", "");
        stringPool[intPool[2]] = decryptDesHashed("", "");
        stringPool[intPool[4]] = decryptDes("", "");
        stringPool[intPool[5]] = decryptDes("", "");
        stringPool[intPool[12]] = decryptDes("", "");
        stringPool[intPool[11]] = decryptDesHashed("", "");
        stringPool[intPool[7]] = decryptDes("", "");
        stringPool[intPool[13]] = xorDecode("", "");
        stringPool[intPool[14]] = decryptDesHashed("", "");
        stringPool[intPool[8]] = decryptDesHashed("", "");
        stringPool[intPool[9]] = decryptDes("", "");
        stringPool[intPool[10]] = xorDecode("", "");
        stringPool[intPool[15]] = xorDecode("", "");
        stringPool[intPool[16]] = decryptDesHashed("", "");
        stringPool[intPool[6]] = decryptDesHashed("", "");
    }

    /**
     * Decrypts Base64 text with a DES key derived from the key string. It digests the key's UTF-8
     * bytes, cuts the digest to 8 bytes, decrypts in mode 2, and decodes the plaintext as UTF-8.
     * Any exception is printed and turned into a null result, so the caller's pool slot ends up
     * null instead of class initialization failing.
     */
    private static String decryptDesHashed(String data, String key) {
        String result;
        try {
            // intPool[7] is 8, the DES key length in bytes. Arrays.copyOf truncates a longer
            // digest to its first 8 bytes, or pads a shorter one with zero bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intPool[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intPool[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intPool[3], secretKeySpec);
            result = new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * The nested calls run from the inside out: a Core is fetched, then its AdapterHandler, then
     * the RankAdapter, and then that adapter's product. Each chain uses its own separate call
     * sites even when the member shapes match.
     */
    @Override
    public void received() {
        // The Core, AdapterHandler, RankAdapter and AdapterCache come from call-site cells 5, 4, 3
        // and 2, and cell 0 then consumes the cache.
        AdapterCache adapterCache = adapterCacheOf(rankAdapterOf(adapterHandlerOf(core())));
        sendAdapterCache(adapterCache);
        // This is the same chain shape on cells 10, 9 and 8, ending in a TreeMap from cell 7 that
        // cell 6 consumes.
        TreeMap treeMap = treeMapOf(rankAdapterOf2(adapterHandlerOf2(core2())));
        sendTreeMap(treeMap);
        // The List returned through cell 11 is discarded here; only the call itself takes effect.
        listOf(rankAdapterOf3(adapterHandlerOf3(core3())));
        // The player list comes from the BukkitCore obtained from a fourth Core, using cells 18,
        // 17 and 16, and the iterator comes from cell 15.
        Iterator iterator = iteratorOf(listOfBukkit(bukkitCoreOf(core4())));
        while (hasNext(iterator)) {
            // The cast throws ClassCastException if the list holds anything other than a
            // BukkitAPIPlayer.
            BukkitAPIPlayer bukkitPlayer = (BukkitAPIPlayer) nextObject(iterator);
            // The tag is fetched twice, through cell 22 for the check and cell 24 for the apply,
            // so the tag that gets applied is whatever the second call returns.
            if (!shouldUpdate(nameTagOf(bukkitPlayer))) {
            } else {
                applyNameTag(nameTagOf2(bukkitPlayer));
            }
        }
    }

    // Each site entry holds owner class, member name, descriptor and a kind marker whose length selects the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // siteIndex must be a decimal index into siteNames. The entry is split on
            // stringPool[0], which String.split treats as a regular expression.
            String[] split = siteNames[Integer.parseInt(siteIndex)].split(stringPool[intPool[0]]);
            Class<?> owner = Class.forName(split[intPool[0]]);
            String memberName = split[intPool[1]];
            MethodHandle methodHandle = null;
            // The length of the third part selects the lookup. A length of 2 means findVirtual and
            // 0 or 1 means findStatic, both using the fourth part as a method descriptor. A length
            // of 3 means getter, 4 static getter, 5 setter, and any longer length static setter,
            // with the fourth part indexing classPool.
            int length = split[intPool[2]].length();
            if (length <= intPool[3]) {
                // The descriptor string is resolved with this class's loader, so every type it
                // names must be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[intPool[3]], RanksUpdatePacket.class.getClassLoader());
                if (length == intPool[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                Class fieldType = classPool[Integer.parseInt(split[intPool[3]])];
                if (length == intPool[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (length == intPool[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (length == intPool[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so each site stays bound to the member
            // it was first linked to.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initSiteNames() {
        // There are intPool[6], or 16, slots. The target indices below are the distinct values 0
        // to 15, each filled once. For example, siteNames[8] receives stringPool[1] because
        // intPool[7] is 8 and intPool[1] is 1.
        siteNames = new String[intPool[6]];
        siteNames[intPool[7]] = stringPool[intPool[1]];
        siteNames[intPool[8]] = stringPool[intPool[3]];
        siteNames[intPool[9]] = stringPool[intPool[2]];
        siteNames[intPool[10]] = stringPool[intPool[4]];
        siteNames[intPool[2]] = stringPool[intPool[5]];
        siteNames[intPool[11]] = stringPool[intPool[12]];
        siteNames[intPool[13]] = stringPool[intPool[11]];
        siteNames[intPool[3]] = stringPool[intPool[7]];
        siteNames[intPool[4]] = stringPool[intPool[13]];
        siteNames[intPool[14]] = stringPool[intPool[14]];
        siteNames[intPool[15]] = stringPool[intPool[8]];
        siteNames[intPool[12]] = stringPool[intPool[9]];
        siteNames[intPool[16]] = stringPool[intPool[10]];
        siteNames[intPool[0]] = stringPool[intPool[15]];
        siteNames[intPool[1]] = stringPool[intPool[16]];
        siteNames[intPool[5]] = stringPool[intPool[6]];
        classPool = new Class[intPool[0]];
    }

    /**
     * There are eighteen entries, and index 17 holds the string pool's size. This method must run
     * before every other initializer because nothing else is defined until intPool exists.
     */
    private static void initIntPool() {
        intPool = new int[18];
        intPool[0] = 0;
        intPool[1] = 1;
        intPool[2] = 3;
        intPool[3] = 2;
        intPool[4] = 4;
        intPool[5] = 5;
        intPool[6] = 16;
        intPool[7] = 8;
        intPool[8] = 11;
        intPool[9] = 12;
        intPool[10] = 13;
        intPool[11] = 7;
        intPool[12] = 6;
        intPool[13] = 9;
        intPool[14] = 10;
        intPool[15] = 14;
        intPool[16] = 15;
        intPool[17] = 17;
    }

    /**
     * Base64-decodes the data as UTF-8, then XORs each character with the key character at the
     * same position taken modulo the key length, so the key repeats. For example, with a
     * 3-character key the fifth data character (index 4) uses key character 1. Unlike the DES
     * decoders it has no catch, so malformed Base64 escapes as an IllegalArgumentException.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = intPool[0];
        for (final char c : data.toCharArray()) {
            builder.append((char) (c ^ chars[index % chars.length]));
            ++index;
        }
        return String.valueOf(builder);
    }

    /**
     * This works like decryptDesHashed except that the whole digest is used as the key bytes
     * without truncation, and the digest, key and cipher algorithm names come from this method's
     * own literals. Failures are likewise printed and returned as null.
     */
    private static String decryptDes(String data, String key) {
        String result;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intPool[3], secretKeySpec);
            result = new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Passes the AdapterCache to the member linked in cell 0. The first call links the site, and
     * later calls reuse the cached link.
     */
    private static void sendAdapterCache(AdapterCache adapterCache) {
        Link link = Link.cells.get(0);
        // Two threads can both see an empty cell and link at the same time. Link.keep stores only
        // the first result, and both threads then use that stored one.
        if (link == null) {
            try {
                link = Link.keep(0, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
            } catch (LinkageError error) {
                // The linkage error is stored in the cell, so every later call rethrows the same
                // error without trying to link again.
                link = Link.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static type, (AdapterCache)void, to match the target
        // exactly. Link.site already checked that the target's type equals descriptor1.
        try {
            ((CallSite) link.get()).getTarget().invokeExact(adapterCache);
        } catch (Throwable th) {
            // Link.pass rethrows the original Throwable unchanged, including checked exceptions
            // that invokeExact declares.
            throw Link.pass(th);
        }
    }

    /**
     * Resolves and caches, in cell 1, the static method handle that every other cell links
     * through. A failure is cached as a LinkageError, so every helper's linking then fails with
     * that same error.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandle target;
        Link link = Link.cells.get(1);
        if (link == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class cls = RanksUpdatePacket.class;
                link = Link.keep(1, lookup.findStatic(cls, "", descriptor0()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup exceptions are converted into the matching LinkageError
                // subclass so that they can be cached and rethrown from Link.get.
                link = Link.keep(1, null, Link.failure(e));
            } catch (LinkageError e2) {
                link = Link.keep(1, null, e2);
            }
        }
        target = (MethodHandle) link.get();
        return target;
    }

    /**
     * This is the (Lookup, String, MethodType) to CallSite shape that bootstrap above also has.
     * Link.site passes exactly those three arguments.
     */
    private static MethodType descriptor0() {
        Class<?>[] clsArr = new Class[3];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[1] = String.class;
        clsArr[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, clsArr);
    }

    /**
     * Each descriptor method builds the exact type that one call site's target must have.
     * Link.site compares this value with the linked target's type.
     */
    private static MethodType descriptor1() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = AdapterCache.class;
        return MethodType.methodType(Void.TYPE, clsArr);
    }

    /**
     * Links cell 2 to a member typed (RankAdapter)AdapterCache and returns its result.
     */
    private static AdapterCache adapterCacheOf(RankAdapter rankAdapter) {
        AdapterCache adapterCache;
        Link link = Link.cells.get(2);
        if (link == null) {
            try {
                link = Link.keep(2, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
            } catch (LinkageError error) {
                link = Link.keep(2, null, error);
            }
        }
        try {
            adapterCache = (AdapterCache) ((CallSite) link.get()).getTarget().invokeExact(rankAdapter);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return adapterCache;
    }

    private static MethodType descriptor2() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = RankAdapter.class;
        return MethodType.methodType(AdapterCache.class, clsArr);
    }

    /**
     * Links cell 3 to a member typed (AdapterHandler)RankAdapter. rankAdapterOf2 and
     * rankAdapterOf3 reuse the same descriptor on their own cells.
     */
    private static RankAdapter rankAdapterOf(AdapterHandler adapterHandler) {
        RankAdapter rankAdapter;
        Link link = Link.cells.get(3);
        if (link == null) {
            try {
                link = Link.keep(3, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            } catch (LinkageError error) {
                link = Link.keep(3, null, error);
            }
        }
        try {
            rankAdapter = (RankAdapter) ((CallSite) link.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return rankAdapter;
    }

    private static MethodType descriptor3() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = AdapterHandler.class;
        return MethodType.methodType(RankAdapter.class, clsArr);
    }

    /**
     * Links cell 4 to a member typed (Core)AdapterHandler. The descriptor is shared with cells 9
     * and 13.
     */
    private static AdapterHandler adapterHandlerOf(Core core) {
        AdapterHandler adapterHandler;
        Link link = Link.cells.get(4);
        if (link == null) {
            try {
                link = Link.keep(4, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
            } catch (LinkageError error) {
                link = Link.keep(4, null, error);
            }
        }
        try {
            adapterHandler = (AdapterHandler) ((CallSite) link.get()).getTarget().invokeExact(core);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return adapterHandler;
    }

    private static MethodType descriptor4() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Core.class;
        return MethodType.methodType(AdapterHandler.class, clsArr);
    }

    /**
     * Links cell 5 to a member that takes no arguments and returns a Core. The same shape is also
     * used by cells 10, 14 and 18.
     */
    private static Core core() {
        Core core;
        Link link = Link.cells.get(5);
        if (link == null) {
            try {
                link = Link.keep(5, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            } catch (LinkageError error) {
                link = Link.keep(5, null, error);
            }
        }
        try {
            core = (Core) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return core;
    }

    /**
     * There are no parameters, so the exact invocation in core() passes no arguments.
     */
    private static MethodType descriptor5() {
        Class<?>[] clsArr = new Class[0];
        return MethodType.methodType(Core.class, clsArr);
    }

    /**
     * Passes the TreeMap to the member linked in cell 6, which is typed (TreeMap)void.
     */
    private static void sendTreeMap(TreeMap treeMap) {
        Link link = Link.cells.get(6);
        if (link == null) {
            try {
                link = Link.keep(6, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
            } catch (LinkageError error) {
                link = Link.keep(6, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(treeMap);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
    }

    private static MethodType descriptor6() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = TreeMap.class;
        return MethodType.methodType(Void.TYPE, clsArr);
    }

    /**
     * Links cell 7 to a member typed (RankAdapter)TreeMap. The raw TreeMap type must match the
     * descriptor exactly for invokeExact to succeed.
     */
    private static TreeMap treeMapOf(RankAdapter rankAdapter) {
        TreeMap treeMap;
        Link link = Link.cells.get(7);
        if (link == null) {
            try {
                link = Link.keep(7, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
            } catch (LinkageError error) {
                link = Link.keep(7, null, error);
            }
        }
        try {
            treeMap = (TreeMap) ((CallSite) link.get()).getTarget().invokeExact(rankAdapter);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return treeMap;
    }

    private static MethodType descriptor7() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = RankAdapter.class;
        return MethodType.methodType(TreeMap.class, clsArr);
    }

    /**
     * Uses a separate cell, 8, even though its descriptor matches cell 3, so the two sites can be
     * bound to different members.
     */
    private static RankAdapter rankAdapterOf2(AdapterHandler adapterHandler) {
        RankAdapter rankAdapter;
        Link link = Link.cells.get(8);
        if (link == null) {
            try {
                link = Link.keep(8, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            } catch (LinkageError error) {
                link = Link.keep(8, null, error);
            }
        }
        try {
            rankAdapter = (RankAdapter) ((CallSite) link.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return rankAdapter;
    }

    /**
     * Uses cell 9 with the (Core)AdapterHandler shape, and its result feeds rankAdapterOf2.
     */
    private static AdapterHandler adapterHandlerOf2(Core core) {
        AdapterHandler adapterHandler;
        Link link = Link.cells.get(9);
        if (link == null) {
            try {
                link = Link.keep(9, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
            } catch (LinkageError error) {
                link = Link.keep(9, null, error);
            }
        }
        try {
            adapterHandler = (AdapterHandler) ((CallSite) link.get()).getTarget().invokeExact(core);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return adapterHandler;
    }

    /**
     * Uses cell 10 for the second Core lookup in received.
     */
    private static Core core2() {
        Core core;
        Link link = Link.cells.get(10);
        if (link == null) {
            try {
                link = Link.keep(10, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            } catch (LinkageError error) {
                link = Link.keep(10, null, error);
            }
        }
        try {
            core = (Core) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return core;
    }

    /**
     * Links cell 11 to a member typed (RankAdapter)List.
     */
    private static List listOf(RankAdapter rankAdapter) {
        List list;
        Link link = Link.cells.get(11);
        if (link == null) {
            try {
                link = Link.keep(11, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
            } catch (LinkageError error) {
                link = Link.keep(11, null, error);
            }
        }
        try {
            list = (List) ((CallSite) link.get()).getTarget().invokeExact(rankAdapter);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return list;
    }

    private static MethodType descriptor8() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = RankAdapter.class;
        return MethodType.methodType(List.class, clsArr);
    }

    /**
     * Uses cell 12 with the (AdapterHandler)RankAdapter shape, and its result feeds listOf.
     */
    private static RankAdapter rankAdapterOf3(AdapterHandler adapterHandler) {
        RankAdapter rankAdapter;
        Link link = Link.cells.get(12);
        if (link == null) {
            try {
                link = Link.keep(12, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            } catch (LinkageError error) {
                link = Link.keep(12, null, error);
            }
        }
        try {
            rankAdapter = (RankAdapter) ((CallSite) link.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return rankAdapter;
    }

    /**
     * Uses cell 13 with the (Core)AdapterHandler shape for the third chain.
     */
    private static AdapterHandler adapterHandlerOf3(Core core) {
        AdapterHandler adapterHandler;
        Link link = Link.cells.get(13);
        if (link == null) {
            try {
                link = Link.keep(13, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
            } catch (LinkageError error) {
                link = Link.keep(13, null, error);
            }
        }
        try {
            adapterHandler = (AdapterHandler) ((CallSite) link.get()).getTarget().invokeExact(core);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return adapterHandler;
    }

    /**
     * Uses cell 14 for the third Core lookup.
     */
    private static Core core3() {
        Core core;
        Link link = Link.cells.get(14);
        if (link == null) {
            try {
                link = Link.keep(14, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            } catch (LinkageError error) {
                link = Link.keep(14, null, error);
            }
        }
        try {
            core = (Core) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return core;
    }

    /**
     * Links cell 15 to a member typed (List)Iterator, and received loops over the iterator it
     * returns.
     */
    private static Iterator iteratorOf(List list) {
        Iterator it;
        Link link = Link.cells.get(15);
        if (link == null) {
            try {
                link = Link.keep(15, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
            } catch (LinkageError error) {
                link = Link.keep(15, null, error);
            }
        }
        try {
            it = (Iterator) ((CallSite) link.get()).getTarget().invokeExact(list);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return it;
    }

    private static MethodType descriptor9() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = List.class;
        return MethodType.methodType(Iterator.class, clsArr);
    }

    /**
     * Links cell 16 to a member typed (BukkitCore)List, which supplies the player list.
     */
    private static List listOfBukkit(BukkitCore bukkitCore) {
        List list;
        Link link = Link.cells.get(16);
        if (link == null) {
            try {
                link = Link.keep(16, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
            } catch (LinkageError error) {
                link = Link.keep(16, null, error);
            }
        }
        try {
            list = (List) ((CallSite) link.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return list;
    }

    private static MethodType descriptor10() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = BukkitCore.class;
        return MethodType.methodType(List.class, clsArr);
    }

    /**
     * Links cell 17 to a member typed (Core)BukkitCore. The returned type is fixed by the
     * descriptor, so no cast to BukkitCore happens at run time beyond the exact invoke.
     */
    private static BukkitCore bukkitCoreOf(Core core) {
        BukkitCore bukkitCore;
        Link link = Link.cells.get(17);
        if (link == null) {
            try {
                link = Link.keep(17, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor11()), null);
            } catch (LinkageError error) {
                link = Link.keep(17, null, error);
            }
        }
        try {
            bukkitCore = (BukkitCore) ((CallSite) link.get()).getTarget().invokeExact(core);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return bukkitCore;
    }

    private static MethodType descriptor11() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Core.class;
        return MethodType.methodType(BukkitCore.class, clsArr);
    }

    /**
     * Uses cell 18 for the fourth Core lookup, which starts the player chain.
     */
    private static Core core4() {
        Core core;
        Link link = Link.cells.get(18);
        if (link == null) {
            try {
                link = Link.keep(18, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            } catch (LinkageError error) {
                link = Link.keep(18, null, error);
            }
        }
        try {
            core = (Core) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return core;
    }

    /**
     * Links cell 19 to a member typed (Iterator)boolean. The primitive cast on invokeExact must
     * match the boolean return exactly, or the call throws WrongMethodTypeException.
     */
    private static boolean hasNext(Iterator it) {
        boolean hasNext;
        Link link = Link.cells.get(19);
        if (link == null) {
            try {
                link = Link.keep(19, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12()), null);
            } catch (LinkageError error) {
                link = Link.keep(19, null, error);
            }
        }
        try {
            hasNext = (boolean) ((CallSite) link.get()).getTarget().invokeExact(it);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return hasNext;
    }

    private static MethodType descriptor12() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, clsArr);
    }

    /**
     * Links cell 20 to a member typed (Iterator)Object. The caller does the narrowing cast.
     */
    private static Object nextObject(Iterator it) {
        Object obj;
        Link link = Link.cells.get(20);
        if (link == null) {
            try {
                link = Link.keep(20, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13()), null);
            } catch (LinkageError error) {
                link = Link.keep(20, null, error);
            }
        }
        try {
            obj = (Object) ((CallSite) link.get()).getTarget().invokeExact(it);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return obj;
    }

    private static MethodType descriptor13() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Iterator.class;
        return MethodType.methodType(Object.class, clsArr);
    }

    /**
     * Links cell 21 to a member typed (NameTag)boolean. Its result decides whether received
     * applies a player's tag.
     */
    private static boolean shouldUpdate(NameTag nameTag) {
        boolean shouldUpdate;
        Link link = Link.cells.get(21);
        if (link == null) {
            try {
                link = Link.keep(21, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor14()), null);
            } catch (LinkageError error) {
                link = Link.keep(21, null, error);
            }
        }
        try {
            shouldUpdate = (boolean) ((CallSite) link.get()).getTarget().invokeExact(nameTag);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return shouldUpdate;
    }

    private static MethodType descriptor14() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = NameTag.class;
        return MethodType.methodType(Boolean.TYPE, clsArr);
    }

    /**
     * Links cell 22 to a member typed (BukkitAPIPlayer)NameTag. Its result is used only for the
     * check.
     */
    private static NameTag nameTagOf(BukkitAPIPlayer bukkitAPIPlayer) {
        NameTag nameTag;
        Link link = Link.cells.get(22);
        if (link == null) {
            try {
                link = Link.keep(22, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15()), null);
            } catch (LinkageError error) {
                link = Link.keep(22, null, error);
            }
        }
        try {
            nameTag = (NameTag) ((CallSite) link.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return nameTag;
    }

    private static MethodType descriptor15() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(NameTag.class, clsArr);
    }

    /**
     * Links cell 23 to a member typed (NameTag)void, which is used to apply the tag.
     */
    private static void applyNameTag(NameTag nameTag) {
        Link link = Link.cells.get(23);
        if (link == null) {
            try {
                link = Link.keep(23, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
            } catch (LinkageError error) {
                link = Link.keep(23, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(nameTag);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
    }

    private static MethodType descriptor16() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = NameTag.class;
        return MethodType.methodType(Void.TYPE, clsArr);
    }

    /**
     * This has the same shape as nameTagOf but a separate cell, 24. Its result is the tag that
     * actually gets applied.
     */
    private static NameTag nameTagOf2(BukkitAPIPlayer bukkitAPIPlayer) {
        NameTag nameTag;
        Link link = Link.cells.get(24);
        if (link == null) {
            try {
                link = Link.keep(24, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15()), null);
            } catch (LinkageError error) {
                link = Link.keep(24, null, error);
            }
        }
        try {
            nameTag = (NameTag) ((CallSite) link.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable th) {
            throw Link.pass(th);
        }
        return nameTag;
    }

    // Links each call site once and caches either the result or the linkage error.
    private static final class Link {
        /**
         * There are 25 slots, numbered 0 to 24. Cell 1 holds the bootstrap handle and each other
         * cell belongs to one helper. Every helper needs a distinct cell: sharing one would hand a
         * site of another type to invokeExact and fail with WrongMethodTypeException.
         */
        static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        Link(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell, and the method then returns whatever the
         * cell holds. A thread that loses a race therefore discards its own Link and uses the
         * winner's.
         */
        static Link keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Link(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call, so a site that failed to link keeps failing
         * the same way.
         */
        Object get() {
            if (null != this.error) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). It then checks that the result
         * is a CallSite whose target type equals arguments[2]. Errors propagate as they are, and
         * any other Throwable, including the ClassCastException and WrongMethodTypeException
         * thrown here, is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                if ((methodHandle.type().parameterCount() < 2) || (methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Maps a reflective lookup failure onto a LinkageError. A cause that is already a
         * LinkageError is returned directly. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else, such as
         * ClassNotFoundException, becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original exception's cause when it has one, otherwise
            // the exception itself. For example, a causeless NoSuchMethodException becomes the
            // cause of its NoSuchMethodError.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Throws any Throwable unchecked through an unchecked generic cast. It never returns
         * normally. The RuntimeException return type only lets callers write throw Link.pass(th)
         * so that the compiler treats the branch as ending there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }
}
