/*
 * Starts the report module on load. It passes a new workers map and four new channel packets to
 * members reached through call sites. Then, only when the int map from call site 8 holds 1 at the
 * core's Environment ordinal, it passes the two command instances the same way and finishes with
 * Module.load. Each private link method links a ConstantCallSite through bootstrap on first call,
 * caches it or its LinkageError in a Linkage cell, and invokes it exactly. bootstrap reads
 * strings, filled by initStrings from encrypted, which initEncrypted fills using ints, so the
 * static initializer runs initInts, initEncrypted and initStrings in that order.
 */
package net.galrevik.modules.report;

import co.aikar.commands.BaseCommand;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.Module;
import net.galrevik.modules.report.bukkit.commands.ReportCommand;
import net.galrevik.modules.report.bukkit.commands.ReportsCommand;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.packet.ReportInventoryPacket;
import net.galrevik.modules.report.packet.ReportSpectateRequestPacket;
import net.galrevik.modules.report.packet.ReportUpdatePacket;
import net.galrevik.modules.report.packet.ReportWorkChannelPacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

public class ReportModule extends Module {

    /**
     * ints[6] = 10 entries that bootstrap picks by parsing its name argument as an index;
     * initStrings copies them from encrypted.
     */
    private static String[] strings;

    /**
     * Worked out from initInts, the values are {0, 1, 3, 2, 4, 5, 10, 9, 7, 6, 8, 11}. Here
     * ints[0] is 0 and ints[1] is 1, the reverse of ReportModule$1.
     */
    private static int[] ints;

    /**
     * ints[11] = 11 decrypted texts. Slot 0 is the separator bootstrap splits on, and slots 1 to
     * 10 are copied into strings.
     */
    private static String[] encrypted;

    /**
     * No direct assignment appears here. load hands a new ConcurrentHashMap to call site 3, typed
     * (ReportModule, ConcurrentHashMap) -> void.
     */
    public ConcurrentHashMap<APIPlayer, Report> workers;

    /**
     * Reads through call site 0, typed (ReportModule) -> ConcurrentHashMap, rather than the field
     * directly. The first call links that site.
     */
    public ConcurrentHashMap<APIPlayer, Report> getWorkers() {
        return linkWorkers(this);
    }

    /**
     * Scatters encrypted[1..10] into strings[0..9]. For example, strings[ints[7]] = strings[9]
     * receives encrypted[ints[1]] = encrypted[1].
     */
    private static void initStrings() {
        strings = new String[ints[6]];
        strings[ints[7]] = encrypted[ints[1]];
        strings[ints[5]] = encrypted[ints[3]];
        strings[ints[3]] = encrypted[ints[2]];
        strings[ints[8]] = encrypted[ints[4]];
        strings[ints[4]] = encrypted[ints[5]];
        strings[ints[9]] = encrypted[ints[9]];
        strings[ints[10]] = encrypted[ints[8]];
        strings[ints[1]] = encrypted[ints[10]];
        strings[ints[2]] = encrypted[ints[7]];
        strings[ints[0]] = encrypted[ints[6]];
        // ints[2] = 3 slots for bootstrap's field entries: 0 holds ReportModule.class, 1
        // ConcurrentHashMap.class and 2 int[].class.
        classes = new Class[ints[2]];
        classes[ints[0]] = ReportModule.class;
        classes[ints[1]] = ConcurrentHashMap.class;
        classes[ints[3]] = int[].class;
    }

    /**
     * Declared after initStrings but without an initializer, so the value the static block assigns
     * is not overwritten.
     */
    private static Class[] classes;

    /**
     * getInstance obtains a ReportModule through call site 14, typed () -> ReportModule, not by
     * reading this field.
     */
    public static ReportModule instance;

    /**
     * Runs in a fixed order: call site 2 with this, then the new map through site 3, then each
     * packet through its own site typed (ReportModule, ChannelPacket) -> void, then the
     * environment check. super.load() comes last, after all of these.
     */
    @Override
    public void load() {
        this.linkInit(this);
        linkWorkersInit(this, new ConcurrentHashMap<>());
        linkUpdatePacket(this, new ReportUpdatePacket());
        linkWorkChannelPacket(this, new ReportWorkChannelPacket());
        linkSpectatePacket(this, new ReportSpectateRequestPacket());
        linkInventoryPacket(this, new ReportInventoryPacket());
        // Gets the core from cell 11, its Environment from cell 10 and that constant's ordinal
        // from cell 9, then indexes the int[] from cell 8. A value of 1 takes the command branch;
        // any other value, including the 0 of an unmarked ordinal, skips it.
        switch (linkSwitchMap()[linkOrdinal(linkEnvironment(linkCore()))]) {
            case 1: {
                // The two command instances go through sites 12 and 13, typed (ReportModule,
                // BaseCommand) -> void. The case has no break and falls into default, which only
                // breaks.
                linkCommand(this, new ReportCommand());
                linkReportsCommand(this, new ReportsCommand());
            }
            default: {
                break;
            }
        }
        super.load();
    }

    /**
     * Decrypts all 11 slots, each with decryptDes, decryptXor or decryptDesCopy. A slot whose DES
     * decryption fails is left null.
     */
    private static void initEncrypted() {
        encrypted = new String[ints[11]];
        encrypted[ints[0]] = decryptDes("", "");
        encrypted[ints[1]] = decryptXor("", "");
        encrypted[ints[3]] = decryptDes("", "");
        encrypted[ints[2]] = decryptDesCopy("", "");
        encrypted[ints[4]] = decryptDesCopy("", "");
        encrypted[ints[5]] = decryptDes("", "");
        encrypted[ints[9]] = decryptDes("", "");
        encrypted[ints[8]] = decryptDes("", "");
        encrypted[ints[10]] = decryptDesCopy("", "");
        encrypted[ints[7]] = decryptDes("", "");
        encrypted[ints[6]] = decryptDesCopy("", "");
    }

    /**
     * Base64-decodes obj and decrypts it with a key made from the whole digest of key's UTF-8
     * bytes, with the cipher and key algorithms named by the literals, then reads the result as
     * UTF-8. Mode ints[3] is 2, Cipher.DECRYPT_MODE, and failures print a trace and return null.
     */
    private static String decryptDes(String obj, String key) {
        String string = null;
        try {
            SecretKeySpec dsKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], dsKey);
            string = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * Links call site 14 on first call and returns the ReportModule its target yields.
     */
    public static ReportModule getInstance() {
        return linkInstance();
    }

    // Resolves a member from its encoded entry: class, name, kind and descriptor or type index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle methodHandle = null;
            // s indexes strings, and the entry splits on encrypted[0]. values[0] is the class
            // name, values[1] the member name, values[2] a descriptor or classes index, and the
            // length of values[3] selects the lookup.
            String[] values = strings[Integer.parseInt(s)].split(encrypted[ints[0]]);
            Class<?> classIn = Class.forName(values[ints[0]]);
            String name = values[ints[1]];
            int length = values[ints[2]].length();
            // Lengths 0 to 2 mean a method: 2 is looked up as virtual, and 0 or 1 as static.
            if (length <= ints[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(values[ints[3]], ReportModule.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // Field entries give a decimal index into classes; for example "2" gives
                // int[].class.
                Class typeLookup = classes[Integer.parseInt(values[ints[3]])];
                // Lengths 3 to 5 select an instance getter, a static getter or an instance setter,
                // and anything longer a static setter.
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Failures are printed and null is returned. Linkage.site then rejects the null as not
            // a CallSite, and the calling link method caches the resulting BootstrapMethodError.
            return null;
        }
    }

    /**
     * Base64-decodes obj to UTF-8 text, then XORs each char with the next key char, starting at
     * key index ints[0] = 0 and wrapping with the modulo. With key "ab", for example, chars 1, 2
     * and 3 are XORed with 'a', 'b' and 'a'.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] chars = key.toCharArray();
        int length = ints[0];
        for (final char c : obj.toCharArray()) {
            sb.append((char)(c ^ chars[length % chars.length]));
            ++length;
        }
        return String.valueOf(sb);
    }

    /**
     * Like decryptDes, but truncates the digest to ints[10] = 8 bytes, the size a DES key takes,
     * and names DES for both the key and the cipher.
     */
    private static String decryptDesCopy(String obj, String key) {
        String string = null;
        try {
            SecretKeySpec dsKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], dsKey);
            string = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * Each value comes from string lengths or XOR and AND of literals. For example, ints[6] =
     * (0x56 ^ 0x78) ^ (0x5A ^ 0x7E) = 0x2E ^ 0x24 = 10, and ints[11] = 202 ^ 193 = 11, because +
     * and - bind tighter than ^.
     */
    private static void initInts() {
        ints = new int[12];
        ints[0] = ((0x37 ^ 0x27) & ~(0x46 ^ 0x56));
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = (0x7C ^ 0x78);
        ints[5] = (0x82 ^ 0x87);
        ints[6] = (0x56 ^ 0x78 ^ (0x5A ^ 0x7E));
        ints[7] = (0xC ^ 0x3F ^ (0x85 ^ 0xBF));
        ints[8] = (0x5C ^ 9 ^ (0x7D ^ 0x2F));
        ints[9] = (0x19 ^ 0x1F);
        ints[10] = (0x7C ^ 0x74);
        ints[11] = (36 + 52 - 9 + 123 ^ 170 + 127 - 278 + 174);
    }

    static {
        // initInts runs first because the other two read ints, and initStrings runs last because
        // it copies encrypted.
        initInts();
        initEncrypted();
        initStrings();
    }

    /**
     * Cell 0. The first caller links the site through bootstrap, and every later call reuses the
     * cached site or rethrows the cached LinkageError.
     */
    private static ConcurrentHashMap linkWorkers(ReportModule p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", workersGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast fixes the exact call type (ReportModule) -> ConcurrentHashMap that
            // invokeExact demands.
            return (ConcurrentHashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to this class's static method with bootstrapType(), which every
     * other cell links through. Reflective failures are mapped by Linkage.failure before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ReportModule.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType workersGetterType() {
        Class<?>[] parameters = {ReportModule.class};
        return MethodType.methodType(ConcurrentHashMap.class, parameters);
    }

    /**
     * Cell 2, typed (ReportModule) -> void; load calls it first.
     */
    private static void linkInit(ReportModule p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType moduleType() {
        Class<?>[] parameters = {ReportModule.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3, typed (ReportModule, ConcurrentHashMap) -> void; p0 and p1 pass straight to the
     * target.
     */
    private static void linkWorkersInit(ReportModule p0, ConcurrentHashMap p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", workersSetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType workersSetterType() {
        Class<?>[] parameters = {ReportModule.class, ConcurrentHashMap.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cells 4 to 7 share packetType(), but each method has its own cell, so each site is linked
     * and cached separately.
     */
    private static void linkUpdatePacket(ReportModule p0, ChannelPacket p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType packetType() {
        Class<?>[] parameters = {ReportModule.class, ChannelPacket.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 5, with the same type as cell 4.
     */
    private static void linkWorkChannelPacket(ReportModule p0, ChannelPacket p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, with the same type as cell 4.
     */
    private static void linkSpectatePacket(ReportModule p0, ChannelPacket p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, with the same type as cell 4.
     */
    private static void linkInventoryPacket(ReportModule p0, ChannelPacket p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, typed () -> int[]; load indexes the returned array by ordinal.
     */
    private static int[] linkSwitchMap() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType switchMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Cell 9, typed (Environment) -> int.
     */
    private static int linkOrdinal(Environment p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 10, typed (CloudBasedCore) -> Environment; in load, p0 is the result of linkCore.
     */
    private static Environment linkEnvironment(CloudBasedCore p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType environmentType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(Environment.class, parameters);
    }

    /**
     * Cell 11, typed () -> CloudBasedCore, with no receiver argument.
     */
    private static CloudBasedCore linkCore() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 12; it shares commandType() with cell 13.
     */
    private static void linkCommand(ReportModule p0, BaseCommand p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", commandType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType commandType() {
        Class<?>[] parameters = {ReportModule.class, BaseCommand.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13, linked and cached separately from cell 12.
     */
    private static void linkReportsCommand(ReportModule p0, BaseCommand p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", commandType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, typed () -> ReportModule.
     */
    private static ReportModule linkInstance() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ReportModule) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType instanceType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ReportModule.class, parameters);
    }

    /**
     * Caches one link result per cell, either the value or the LinkageError from linking. A cell
     * set once keeps that result.
     */
    private static final class Linkage {
        /**
         * Fifteen cells, indexes 0 to 14, one for each link method in this class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first compareAndSet on a cell succeeds, and every caller returns what the cell
         * then holds, so racing threads agree on one result.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * A cached error is thrown again on each call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Rejects a non-CallSite result, including null, and a target type other than
         * arguments[2]. Errors propagate as they are, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause directly. Otherwise it picks the error type from the
         * exception class, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The cause chain keeps the original exception, or its own cause when that exists.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable unchecked through the erased cast to T. Callers write throw only to
         * satisfy the compiler.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
