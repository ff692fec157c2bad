/*
 * Keeps two in-memory caches keyed by integer clan id, one of Clan and one of RedisClan. It hands
 * out cached entries or creates and caches new ones, registers commands and a packet during load,
 * and in saveClans copies each cached Clan into its RedisClan. Almost every map operation and
 * outside call goes through a private static helper. On first use each helper links a call site,
 * stores it in its own slot of Linkage.cells, and then calls the target with invokeExact. The
 * static initializer builds intTable, stringTable, nameTable and classTable, which
 * bootstrapCallSite reads when a call site is linked.
 */
package net.galrevik.modules.clan;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.Module;
import net.galrevik.modules.clan.bukkit.commands.ClanAdminBukkitCommand;
import net.galrevik.modules.clan.bukkit.commands.ClanGuiCommand;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.modules.clan.proxied.commands.ClanAdminBungeeCommand;
import net.galrevik.modules.clan.proxied.commands.ClanCommand;
import net.galrevik.modules.clan.proxied.commands.ClanRankCommand;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.utils.common.Environment;

public class ClanModule extends Module {

    /**
     * Clan objects by id. Final fixes only the reference: entries can still be added and replaced,
     * and HashMap does no locking of its own.
     */
    public final HashMap<Integer, Clan> cachedClans = new HashMap<>();
    /**
     * RedisClan objects by id. Like the Clan map, the reference is final but the contents are
     * mutable and unsynchronized.
     */
    public final HashMap<Integer, RedisClan> cachedRedisClans = new HashMap<>();

    /**
     * Public, static and not final, so any code can read or replace it; getInstance does not read
     * it directly but goes through the cell-25 call site.
     */
    public static ClanModule instance;

    /**
     * Integer constants used as array sizes and indexes by every other table and helper, so it has
     * to be filled before any of them is used.
     */
    private static int[] intTable;
    /**
     * Decoded strings written by initStringTable; slots filled by the two DES routines hold null
     * when decoding fails, because those routines return null on any exception.
     */
    private static String[] stringTable;
    /**
     * Member descriptors that bootstrapCallSite splits and resolves; each slot holds a reference
     * to a stringTable entry stored at a different index.
     */
    private static String[] nameTable;
    /**
     * Field types chosen by a decimal index inside a nameTable entry; bootstrapCallSite reads it
     * only when it builds getter or setter handles.
     */
    private static Class[] classTable;

    static {
        // The three calls must stay in this order: the string table is indexed through intTable,
        // and the name table copies from stringTable. An exception escaping any of them fails
        // class initialization, and every later use of ClanModule then throws
        // NoClassDefFoundError.
        ClanModule.initIntTable();
        ClanModule.initStringTable();
        ClanModule.initNameTable();
    }

    /**
     * Base64-decodes text and reads the bytes as UTF-8. It then XORs each character with a key
     * character, cycling through the key from the start position held in intTable[1]. Example: if
     * the counter starts at 4 and the key has three characters, successive text characters use key
     * indexes 1, 2, 0 and 1.
     */
    private static String decodeXor(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        // The counter only grows; the modulus in the loop wraps it, so positions past the end of
        // the key reuse the key from its beginning.
        int n = intTable[1];
        for (char c : text.toCharArray()) {
            // XOR with the same key character twice gives back the input, so this one routine both
            // encodes and decodes.
            result.append((char) (c ^ chars[n % chars.length]));
            ++n;
        }
        return String.valueOf(result);
    }

    /**
     * Get the cached clan with the given id or create and cache a new one
     *
     * @param id The id of the clan
     * @return The clan
     */
    public Clan getClan(int id) {
        // The presence check comes before the fetch. An id that is present but mapped to null
        // therefore still takes the cached branch and is never replaced by a new Clan.
        if (containsClanKey(clanMapForLookup(this), boxClanLookupId(id))) {
            Clan clan = (Clan) getClanValue(clanMapForGet(this), boxClanGetId(id));
            // A cached clan is checked again on every call and loaded whenever the check returns
            // false. An entry whose earlier load failed or was skipped gets another attempt here.
            if (!isClanLoaded(clan)) {
                loadClan(clan);
            }
            return clan;
        }
        // The new clan is put into the map before it is loaded. If loading throws, the unloaded
        // clan stays cached, and the next getClan for that id retries the load through the branch
        // above.
        Clan clan = new Clan(id);
        putClanValue(clanMapForPut(this), boxClanPutId(id), clan);
        if (!isClanLoadedOnCreate(clan)) {
            loadNewClan(clan);
        }
        return clan;
    }

    /**
     * Only reports whether the id is present; unlike getRedisClan it never creates or caches an
     * entry.
     */
    public boolean isRedisClanExists(int id) {
        return containsRedisClanKey(redisClanMapForCheck(this), boxRedisClanCheckId(id));
    }

    /**
     * Same lookup-or-create flow as getClan, but without a loaded check. A newly created RedisClan
     * is cached and returned in whatever state its constructor leaves it.
     */
    public RedisClan getRedisClan(int id) {
        if (containsRedisClanKeyForLookup(redisClanMapForLookup(this), boxRedisClanLookupId(id))) {
            return (RedisClan) getRedisClanValue(redisClanMapForGet(this), boxRedisClanGetId(id));
        }
        RedisClan clan = new RedisClan(id);
        putRedisClanValue(redisClanMapForPut(this), boxRedisClanPutId(id), clan);
        return clan;
    }

    /**
     * The map key is read from the clan itself through the cell-51 call site. The clan is
     * therefore stored under its own id, replacing any object cached for that id before; the
     * previous value returned by the put is dropped.
     */
    public void saveRedisClan(RedisClan clan) {
        putRedisClanOnSave(redisClanMapForSave(this), boxRedisClanSaveId(getRedisClanId(clan)), clan);
    }

    @Override
    public void load() {
        // prepare runs first, with this module as its only argument, before the list is extended
        // or anything is registered.
        prepare(this);
        List<String> stringList = getStringList(this);
        // Builds an array of length intTable[0]. Slots intTable[1] through intTable[6] are filled
        // with the stringTable entries at those same indexes, so the array's length has to cover
        // those six indexes.
        String[] stringArray = new String[intTable[0]];
        stringArray[intTable[1]] = stringTable[intTable[1]];
        stringArray[intTable[2]] = stringTable[intTable[2]];
        stringArray[intTable[3]] = stringTable[intTable[3]];
        stringArray[intTable[4]] = stringTable[intTable[4]];
        stringArray[intTable[5]] = stringTable[intTable[5]];
        stringArray[intTable[6]] = stringTable[intTable[6]];
        List<String> entries = asList(stringArray);
        // The array is wrapped as a List and appended, in array order, to the list obtained above;
        // the boolean result of the append is ignored.
        addAll(stringList, entries);
        // The two Environment values are compared by reference with ==. The proxy branch runs only
        // when the core returns the same object that getProxyEnvironment yields.
        if (ClanModule.getEnvironment(ClanModule.getCore()) == ClanModule.getProxyEnvironment()) {
            // In the proxy environment three commands are registered, each through its own helper
            // and slot.
            ClanModule.registerClanCommand(this, new ClanCommand());
            ClanModule.registerClanAdminBungeeCommand(this, new ClanAdminBungeeCommand());
            ClanModule.registerClanRankCommand(this, new ClanRankCommand());
        } else {
            // In any other environment two different commands are registered instead.
            ClanModule.registerClanGuiCommand(this, new ClanGuiCommand());
            ClanModule.registerClanAdminBukkitCommand(this, new ClanAdminBukkitCommand());
        }
        // The packet is registered in both branches.
        ClanModule.registerPacket(this, new ClanUpdatePacket());
        // The base load runs last, after all commands and the packet for this environment have
        // been registered.
        super.load();
    }

    /**
     * Copy every cached clan into its redis clan and save it
     */
    public void saveClans() {
        // For each entry of the map from the cell-18 call site, the Integer key is unboxed and the
        // RedisClan for that id is fetched. The Clan is then turned into a DatabaseClan, that
        // document is written into the RedisClan, and the RedisClan is pushed. Because the update
        // comes before the push within each entry, the push carries the freshly copied data.
        ClanModule.forEach(ClanModule.clanMapForSave(this), (id, clan) -> {
            RedisClan redisClan = ClanModule.findRedisClan(this, ClanModule.unboxId(id));
            ClanModule.updateDocument(redisClan, ClanModule.toDatabaseClan(clan));
            ClanModule.pushRedisClan(redisClan);
        });
    }

    public HashMap<Integer, RedisClan> getCachedRedisClans() {
        // Returns whatever HashMap the cell-24 call site produces for this module.
        return ClanModule.cachedRedisClanMap(this);
    }

    @Override
    public void unload() {
        // The base class unloads first; only after it returns is the cell-52 call site invoked,
        // with null as its ClanModule argument.
        super.unload();
        ClanModule.clearInstance(null);
    }

    public HashMap<Integer, Clan> getCachedClans() {
        // Returns whatever HashMap the cell-53 call site produces for this module.
        return ClanModule.cachedClanMap(this);
    }

    public static ClanModule getInstance() {
        // Static and argument-free; the result comes from the cell-25 call site.
        return ClanModule.currentInstance();
    }

    private static void initIntTable() {
        // Entries 2, 3 and 4 are the lengths of one-, two- and three-space strings. The other
        // entries are constant expressions that the compiler folds to fixed ints. The array has 33
        // slots, indexed 0 to 32.
        intTable = new int[33];
        ClanModule.intTable[0] = 0x60 ^ 0x66;
        ClanModule.intTable[1] = (0x62 ^ 0x4F) & ~(0x6E ^ 0x43);
        ClanModule.intTable[2] = " ".length();
        ClanModule.intTable[3] = "  ".length();
        ClanModule.intTable[4] = "   ".length();
        ClanModule.intTable[5] = 0x90 ^ 0x9E ^ (0xCE ^ 0xC4);
        ClanModule.intTable[6] = 0xB5 ^ 0xB0;
        ClanModule.intTable[7] = 0xAD ^ 0xB4;
        ClanModule.intTable[8] = 0x57 ^ 0x43;
        ClanModule.intTable[9] = 3 ^ 4;
        // In these mixed expressions + and - bind tighter than ^, so each side is summed first and
        // the two sums are then XORed.
        ClanModule.intTable[10] = 136 + 129 - 171 + 64 ^ 92 + 59 - 145 + 134;
        ClanModule.intTable[11] = 0x34 ^ 0x53 ^ (0xAE ^ 0xC1);
        ClanModule.intTable[12] = 0x24 ^ 0x2D;
        ClanModule.intTable[13] = 0x5D ^ 0x45;
        ClanModule.intTable[14] = 11 + 23 - -39 + 56 ^ 115 + 82 - 171 + 113;
        ClanModule.intTable[15] = 0x5B ^ 0x50;
        ClanModule.intTable[16] = 0x55 ^ 0x59;
        ClanModule.intTable[17] = 59 + 5 - -30 + 35 ^ 74 + 148 - 113 + 42;
        ClanModule.intTable[18] = 0xB1 ^ 0xBC;
        ClanModule.intTable[19] = 4 ^ 0xA;
        ClanModule.intTable[20] = 0x3C ^ 0x29;
        ClanModule.intTable[21] = 0x7B ^ 0x74;
        ClanModule.intTable[22] = 0xBC ^ 0xAC;
        ClanModule.intTable[23] = 0x7E ^ 0x54 ^ (0x87 ^ 0xBC);
        ClanModule.intTable[24] = 132 + 99 - 193 + 122 ^ 91 + 127 - 146 + 107;
        ClanModule.intTable[25] = 0xA5 ^ 0xB2;
        ClanModule.intTable[26] = 0xB ^ 0x11;
        ClanModule.intTable[27] = 0x53 ^ 0x48;
        ClanModule.intTable[28] = 0x4B ^ 0x57;
        ClanModule.intTable[29] = 101 + 128 - 110 + 10 ^ 151 + 24 - 130 + 111;
        ClanModule.intTable[30] = 0x3B ^ 0x25;
        ClanModule.intTable[31] = 101 + 185 - 171 + 74 ^ 15 + 81 - -61 + 5;
        ClanModule.intTable[32] = 0x47 ^ 0x67;
    }

    /**
     * Decrypts Base64 data with DES. The key is derived by hashing the UTF-8 key string and
     * keeping a prefix of the digest.
     */
    private static String decryptDesHashed(String data, String key) {
        try {
            // Arrays.copyOf keeps the first intTable[11] bytes of the digest and pads with zeros
            // if the digest is shorter.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[3] is the length of a two-space string, which is the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(intTable[3], secretKey);
            // The data is Base64-decoded from its UTF-8 bytes, decrypted in one doFinal call, and
            // the plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any exception the stack trace is printed and null is returned, so callers receive
            // null instead of an exception.
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference into a constant call site
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String key, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The key is parsed as a decimal index into nameTable, and the entry is split on
            // stringTable[intTable[0]], which String.split treats as a regular expression. Part 1
            // is the member name, part 2 the method descriptor or classTable index, and the length
            // of part 3 picks the kind of handle.
            String[] parts = nameTable[Integer.parseInt(key)].split(stringTable[intTable[0]]);
            Class<?> owner = Class.forName(parts[intTable[1]]);
            String name = parts[intTable[2]];
            MethodHandle methodHandle = null;
            // Example: a part 3 two characters long (intTable[3]) gives findVirtual, a shorter one
            // gives findStatic, and three characters (intTable[4]) gives findGetter. Longer parts
            // are compared with intTable[5] and intTable[6] to choose a static getter or a setter,
            // with a static setter as the fallback.
            int n = parts[intTable[4]].length();
            if (n <= intTable[3]) {
                // The descriptor string is resolved with this class's loader, so every type it
                // names must be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intTable[3]], ClanModule.class.getClassLoader());
                if (n == intTable[3]) {
                    // A virtual handle takes the receiver as an extra first parameter, which is
                    // why instance-method call types start with the owner class.
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, part 2 is a decimal index into classTable, which has three entries,
                // and the class found there is the field's type.
                Class fieldType = classTable[Integer.parseInt(parts[intTable[3]])];
                if (n == intTable[4]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (n == intTable[5]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (n == intTable[6]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite's target cannot change, so once the helper caches it the member
            // is never resolved again.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Any failure, such as an unknown class, a bad index or a failed lookup, is printed
            // and turned into null. linkCallSite then rejects the null because it is not a
            // CallSite.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDesHashed, except that the whole digest is used as key material without
     * being cut to a fixed length.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey;
            secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode again, using the same two-space-length constant as in decryptDesHashed.
            cipher.init(intTable[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptDesHashed, any failure prints the trace and yields null instead of a
            // string.
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStringTable() {
        // The array size and every slot index are read from intTable, so this must run after
        // initIntTable. Slots are filled in a fixed order, each with one of the three decoders,
        // and each string is decoded once and stored.
        stringTable = new String[intTable[32]];
        ClanModule.stringTable[intTable[1]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[intTable[2]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[intTable[3]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[intTable[4]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[intTable[5]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[intTable[6]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[intTable[0]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[9]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[11]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[12]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[14]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[15]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[16]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[18]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[19]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[21]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[ClanModule.intTable[22]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[23]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[10]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[ClanModule.intTable[24]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[ClanModule.intTable[8]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[20]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[ClanModule.intTable[17]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[25]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[13]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[7]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[26]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[27]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[28]] = ClanModule.decodeXor("", "");
        ClanModule.stringTable[ClanModule.intTable[29]] = ClanModule.decryptDesHashed("", "");
        ClanModule.stringTable[ClanModule.intTable[30]] = ClanModule.decryptDes("", "");
        ClanModule.stringTable[ClanModule.intTable[31]] = ClanModule.decryptDesHashed("", "");
    }

    private static void initNameTable() {
        // Sized by intTable[7]. Each statement copies one stringTable reference into a nameTable
        // slot, so both tables share the same String objects, and a null in stringTable becomes a
        // null descriptor here.
        nameTable = new String[intTable[7]];
        ClanModule.nameTable[intTable[8]] = stringTable[ClanModule.intTable[9]];
        ClanModule.nameTable[intTable[10]] = stringTable[ClanModule.intTable[11]];
        ClanModule.nameTable[intTable[1]] = stringTable[ClanModule.intTable[12]];
        ClanModule.nameTable[ClanModule.intTable[13]] = stringTable[ClanModule.intTable[14]];
        ClanModule.nameTable[intTable[2]] = stringTable[ClanModule.intTable[15]];
        ClanModule.nameTable[ClanModule.intTable[16]] = stringTable[ClanModule.intTable[16]];
        ClanModule.nameTable[ClanModule.intTable[17]] = stringTable[ClanModule.intTable[18]];
        ClanModule.nameTable[ClanModule.intTable[12]] = stringTable[ClanModule.intTable[19]];
        ClanModule.nameTable[ClanModule.intTable[20]] = stringTable[ClanModule.intTable[21]];
        ClanModule.nameTable[intTable[3]] = stringTable[ClanModule.intTable[22]];
        ClanModule.nameTable[ClanModule.intTable[15]] = stringTable[ClanModule.intTable[23]];
        ClanModule.nameTable[ClanModule.intTable[23]] = stringTable[ClanModule.intTable[10]];
        ClanModule.nameTable[ClanModule.intTable[9]] = stringTable[ClanModule.intTable[24]];
        ClanModule.nameTable[intTable[4]] = stringTable[ClanModule.intTable[8]];
        ClanModule.nameTable[intTable[5]] = stringTable[ClanModule.intTable[20]];
        ClanModule.nameTable[ClanModule.intTable[21]] = stringTable[ClanModule.intTable[17]];
        ClanModule.nameTable[intTable[6]] = stringTable[ClanModule.intTable[25]];
        ClanModule.nameTable[ClanModule.intTable[18]] = stringTable[ClanModule.intTable[13]];
        ClanModule.nameTable[ClanModule.intTable[19]] = stringTable[ClanModule.intTable[7]];
        ClanModule.nameTable[ClanModule.intTable[14]] = stringTable[ClanModule.intTable[26]];
        ClanModule.nameTable[ClanModule.intTable[25]] = stringTable[ClanModule.intTable[27]];
        ClanModule.nameTable[ClanModule.intTable[11]] = stringTable[ClanModule.intTable[28]];
        ClanModule.nameTable[ClanModule.intTable[22]] = stringTable[ClanModule.intTable[29]];
        ClanModule.nameTable[intTable[0]] = stringTable[ClanModule.intTable[30]];
        ClanModule.nameTable[ClanModule.intTable[24]] = stringTable[ClanModule.intTable[31]];
        // classTable has three slots (three-space length). It holds ClanModule at index 1,
        // Environment at index 2 and HashMap at intTable[1]; bootstrapCallSite uses it to look up
        // field types.
        classTable = new Class[intTable[4]];
        ClanModule.classTable[intTable[2]] = ClanModule.class;
        ClanModule.classTable[intTable[1]] = HashMap.class;
        ClanModule.classTable[intTable[3]] = Environment.class;
    }

    private static boolean containsRedisClanKey(HashMap hashMap, Object object) {
        // Slot 0 caches the linked call site for this helper; an empty slot means no attempt has
        // been made yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Links once with the bootstrap handle, this class's lookup, an empty member name
                // and the type (HashMap, Object) returning boolean. The result is stored through
                // keep, so a concurrent caller may get back another thread's call site.
                linkage = Linkage.keep(0, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapContainsKeyType()), null);
            } catch (LinkageError linkageError) {
                // A linking failure is cached as well, so later calls rethrow the same error from
                // get without trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target exactly. The boolean
            // cast and the HashMap and Object parameter types make up mapContainsKeyType, which
            // linkCallSite has already checked against the target.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object);
        } catch (Throwable throwable) {
            // The target may throw any Throwable, checked ones included; pass rethrows it
            // unchanged, and the throw keyword here only satisfies the compiler.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds a MethodHandle rather than a CallSite. It is the bootstrap method that
        // every other helper passes to linkCallSite, so a failure cached here makes every helper
        // fail to link.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method of ClanModule with the bootstrap signature (Lookup,
                // String, MethodType) returning CallSite.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ClanModule.class, "", ClanModule.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // findStatic reports problems as reflective exceptions. failure turns them into
                // LinkageErrors so they can be cached and rethrown like other linking failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Three parameters, Lookup, String and MethodType, returning CallSite; these are the
        // parameter and return types bootstrapCallSite declares.
        Class<?>[] classArray = new Class<?>[intTable[4]];
        classArray[intTable[1]] = MethodHandles.Lookup.class;
        classArray[intTable[2]] = String.class;
        classArray[intTable[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType mapContainsKeyType() {
        // (HashMap, Object) returning boolean; slots 0, 26 and 39 all link with this type.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = HashMap.class;
        classArray[intTable[2]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static HashMap redisClanMapForCheck(ClanModule clanModule) {
        // Slot 2: takes the module and returns a HashMap, which isRedisClanExists then checks for
        // the id.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapAccessorType() {
        // (ClanModule) returning HashMap. Eleven slots link with it: 2, 18, 24, 27, 30, 35, 40,
        // 43, 46, 49 and 53.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = ClanModule.class;
        return MethodType.methodType(HashMap.class, classArray);
    }

    private static Integer boxRedisClanCheckId(int n) {
        // Slot 3: turns the primitive id into the Integer key that the map check receives.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType boxIdType() {
        // (int) returning Integer; slots 3, 28, 31, 36, 41, 44, 47 and 50 each link with it
        // separately.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Integer.TYPE;
        return MethodType.methodType(Integer.class, classArray);
    }

    private static void prepare(ClanModule clanModule) {
        // Slot 4: a void call taking only the module, made at the start of load.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.moduleVoidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        // A void invokeExact has no cast, which matches the void return of moduleVoidType.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType moduleVoidType() {
        // (ClanModule) returning void; shared by slot 4 here and slot 52 in clearInstance.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = ClanModule.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static List getStringList(ClanModule clanModule) {
        // Slot 5: returns a List for the module; load appends its extra strings to this list.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.getStringListType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getStringListType() {
        // (ClanModule) returning List.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = ClanModule.class;
        return MethodType.methodType(List.class, classArray);
    }

    private static boolean addAll(List list, Collection collection) {
        // Slot 6: takes a List and a Collection and returns boolean, which load ignores.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.addAllType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, collection);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType addAllType() {
        // (List, Collection) returning boolean.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = List.class;
        classArray[intTable[2]] = Collection.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static List asList(Object[] objectArray) {
        // Slot 7: the String array from load is passed as Object[], the declared parameter type,
        // so the call type matches asListType exactly.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.asListType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(objectArray);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType asListType() {
        // (Object[]) returning List.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Object[].class;
        return MethodType.methodType(List.class, classArray);
    }

    private static Environment getEnvironment(CloudBasedCore cloudBasedCore) {
        // Slot 8: takes the core object and returns the Environment compared in load.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.getEnvironmentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Environment) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getEnvironmentType() {
        // (CloudBasedCore) returning Environment.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = CloudBasedCore.class;
        return MethodType.methodType(Environment.class, classArray);
    }

    private static CloudBasedCore getCore() {
        // Slot 9: no arguments; supplies the core whose environment load inspects.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        // Returns CloudBasedCore with the parameter list built from an intTable-sized array.
        Class<?>[] classArray = new Class<?>[intTable[1]];
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    private static Environment getProxyEnvironment() {
        // Slot 10: no arguments; yields the Environment that load treats as the proxy case.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.getProxyEnvironmentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Environment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getProxyEnvironmentType() {
        // Returns Environment with the parameter list built from an intTable-sized array.
        Class<?>[] classArray = new Class<?>[intTable[1]];
        return MethodType.methodType(Environment.class, classArray);
    }

    private static void registerClanCommand(ClanModule clanModule, BaseCommand baseCommand) {
        // Slot 11: registers one command for the module; the first of five command helpers.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType registerCommandType() {
        // (ClanModule, BaseCommand) returning void; slots 11 to 15 each link with this same type.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = ClanModule.class;
        classArray[intTable[2]] = BaseCommand.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static void registerClanAdminBungeeCommand(ClanModule clanModule, BaseCommand baseCommand) {
        // Slot 12: second proxy-side command registration, with its own call site even though its
        // type matches slot 11.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void registerClanRankCommand(ClanModule clanModule, BaseCommand baseCommand) {
        // Slot 13: third proxy-side command registration.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void registerClanGuiCommand(ClanModule clanModule, BaseCommand baseCommand) {
        // Slot 14: first registration for the non-proxy branch.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void registerClanAdminBukkitCommand(ClanModule clanModule, BaseCommand baseCommand) {
        // Slot 15: second registration for the non-proxy branch, the last of the five command
        // slots.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerCommandType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, baseCommand);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void registerPacket(ClanModule clanModule, ChannelPacket channelPacket) {
        // Slot 16: registers the packet in both environments.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.registerPacketType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, channelPacket);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType registerPacketType() {
        // (ClanModule, ChannelPacket) returning void.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = ClanModule.class;
        classArray[intTable[2]] = ChannelPacket.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static void forEach(HashMap hashMap, BiConsumer<Integer, Clan> biConsumer) {
        // Slot 17: walks the map with a two-argument callback; the lambda from saveClans is passed
        // as the raw BiConsumer type, which the call type expects.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.forEachType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, biConsumer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType forEachType() {
        // (HashMap, BiConsumer) returning void.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = HashMap.class;
        classArray[intTable[2]] = BiConsumer.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static HashMap clanMapForSave(ClanModule clanModule) {
        // Slot 18: supplies the map that saveClans walks.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static RedisClan findRedisClan(ClanModule clanModule, int n) {
        // Slot 19: takes the module and a primitive id and returns the RedisClan written during
        // saveClans.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.findRedisClanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (RedisClan) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType findRedisClanType() {
        // (ClanModule, int) returning RedisClan.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = ClanModule.class;
        classArray[intTable[2]] = Integer.TYPE;
        return MethodType.methodType(RedisClan.class, classArray);
    }

    private static int unboxId(Integer n) {
        // Slot 20: turns the boxed map key back into a primitive int for findRedisClan.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.unboxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType unboxIdType() {
        // (Integer) returning int.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Integer.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    private static void updateDocument(RedisClan redisClan, DocumentCommon documentCommon) {
        // Slot 21: saveClans passes a DatabaseClan here. The declared parameter type
        // DocumentCommon, not the argument's own class, fixes the call type, so it still matches
        // updateDocumentType.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.updateDocumentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(redisClan, documentCommon);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType updateDocumentType() {
        // (RedisClan, DocumentCommon) returning void.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = RedisClan.class;
        classArray[intTable[2]] = DocumentCommon.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static DatabaseClan toDatabaseClan(Clan clan) {
        // Slot 22: turns a Clan into the DatabaseClan that is written into the RedisClan.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.toDatabaseClanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linkage.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toDatabaseClanType() {
        // (Clan) returning DatabaseClan.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Clan.class;
        return MethodType.methodType(DatabaseClan.class, classArray);
    }

    private static void pushRedisClan(RedisClan redisClan) {
        // Slot 23: takes only the RedisClan and is called after its document has been updated.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.pushRedisClanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(redisClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType pushRedisClanType() {
        // (RedisClan) returning void.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = RedisClan.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static HashMap cachedRedisClanMap(ClanModule clanModule) {
        // Slot 24: the map returned by getCachedRedisClans.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ClanModule currentInstance() {
        // Slot 25: no arguments; supplies the result of getInstance.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.currentInstanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (ClanModule) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType currentInstanceType() {
        // Returns ClanModule with the parameter list built from an intTable-sized array.
        Class<?>[] classArray = new Class<?>[intTable[1]];
        return MethodType.methodType(ClanModule.class, classArray);
    }

    private static boolean containsClanKey(HashMap hashMap, Object object) {
        // Slot 26: the presence check that opens getClan, with the same type as slots 0 and 39 but
        // its own call site.
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapContainsKeyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap clanMapForLookup(ClanModule clanModule) {
        // Slot 27: supplies the map checked at the start of getClan.
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxClanLookupId(int n) {
        // Slot 28: boxes the id for the getClan presence check.
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object getClanValue(HashMap hashMap, Object object) {
        // Slot 29: returns a plain Object, which getClan casts to Clan; a value of another type
        // would fail with ClassCastException there.
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapGetType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapGetType() {
        // (HashMap, Object) returning Object; slots 29 and 42 link with it.
        Class<?>[] classArray = new Class<?>[intTable[3]];
        classArray[intTable[1]] = HashMap.class;
        classArray[intTable[2]] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    private static HashMap clanMapForGet(ClanModule clanModule) {
        // Slot 30: supplies the map read on getClan's cached branch.
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxClanGetId(int n) {
        // Slot 31: boxes the id for that read.
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean isClanLoaded(Clan clan) {
        // Slot 32: the loaded check for a clan found in the cache.
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.isLoadedType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType isLoadedType() {
        // (Clan) returning boolean; used by slots 32 and 37.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Clan.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static void loadClan(Clan clan) {
        // Slot 33: loads a cached clan whose check returned false.
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.loadClanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType loadClanType() {
        // (Clan) returning void; used by slots 33 and 38.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = Clan.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static Object putClanValue(HashMap hashMap, Object object, Object object2) {
        // Slot 34: stores the new Clan; the Object it returns is discarded by getClan.
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapPutType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object, object2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapPutType() {
        // (HashMap, Object, Object) returning Object; slots 34, 45 and 48 link with it.
        Class<?>[] classArray = new Class<?>[intTable[4]];
        classArray[intTable[1]] = HashMap.class;
        classArray[intTable[2]] = Object.class;
        classArray[intTable[3]] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    private static HashMap clanMapForPut(ClanModule clanModule) {
        // Slot 35: supplies the map that receives the new Clan.
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxClanPutId(int n) {
        // Slot 36: boxes the id for that store.
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean isClanLoadedOnCreate(Clan clan) {
        // Slot 37: the loaded check for a freshly created clan, separate from slot 32.
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.isLoadedType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void loadNewClan(Clan clan) {
        // Slot 38: loads a freshly created clan after it has already been cached.
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.loadClanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean containsRedisClanKeyForLookup(HashMap hashMap, Object object) {
        // Slot 39: the presence check that opens getRedisClan.
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapContainsKeyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap redisClanMapForLookup(ClanModule clanModule) {
        // Slot 40: supplies the map for that check.
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxRedisClanLookupId(int n) {
        // Slot 41: boxes the id for that check.
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object getRedisClanValue(HashMap hashMap, Object object) {
        // Slot 42: returns an Object that getRedisClan casts to RedisClan.
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapGetType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap redisClanMapForGet(ClanModule clanModule) {
        // Slot 43: supplies the map read on getRedisClan's cached branch.
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxRedisClanGetId(int n) {
        // Slot 44: boxes the id for that read.
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object putRedisClanValue(HashMap hashMap, Object object, Object object2) {
        // Slot 45: stores a newly created RedisClan; its return value is dropped.
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapPutType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object, object2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap redisClanMapForPut(ClanModule clanModule) {
        // Slot 46: supplies the map that receives the new RedisClan.
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxRedisClanPutId(int n) {
        // Slot 47: boxes the id for that store.
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object putRedisClanOnSave(HashMap hashMap, Object object, Object object2) {
        // Slot 48: the store used by saveRedisClan, linked separately from slot 45.
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapPutType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, object, object2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap redisClanMapForSave(ClanModule clanModule) {
        // Slot 49: supplies the map that saveRedisClan writes to.
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxRedisClanSaveId(int n) {
        // Slot 50: boxes the id read from the clan itself.
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.boxIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int getRedisClanId(RedisClan redisClan) {
        // Slot 51: reads the clan's own int id, which becomes the key in saveRedisClan.
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.getRedisClanIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(redisClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getRedisClanIdType() {
        // (RedisClan) returning int.
        Class<?>[] classArray = new Class<?>[intTable[2]];
        classArray[intTable[1]] = RedisClan.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    private static void clearInstance(ClanModule clanModule) {
        // Slot 52: the unload step, called with a null module argument.
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.moduleVoidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static HashMap cachedClanMap(ClanModule clanModule) {
        // Slot 53: the last slot; Linkage.cells has exactly enough room for slots 0 through 53.
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.linkCallSite(ClanModule.bootstrapHandle(), MethodHandles.lookup(), "", ClanModule.mapAccessorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(clanModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily links and caches the call sites used by the helpers above
    private static final class Linkage {
        /**
         * One slot per helper index. AtomicReferenceArray provides volatile reads and
         * compare-and-set, so a Linkage stored by one thread is seen in full by the others.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * In every keep call exactly one of value and error is non-null: value holds the call site
         * or handle on success, error the cached failure.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // Stores only into an empty slot, so the first Linkage stored wins. Example: two
            // threads link slot 5 at the same moment; the second compareAndSet fails, and both
            // threads return the first thread's Linkage.
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A cached failure is thrown again on every use of the slot, so a helper that failed
            // to link keeps failing the same way.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object linkCallSite(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The arguments are lookup, name and type in that order, so index 2 holds the
                // MethodType the result is checked against below.
                Object obj = methodHandle.invokeWithArguments(objectArray);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked target must have exactly the requested type, or the helper's
                // invokeExact would fail later with a less clear error.
                if (!((CallSite)obj).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error err) {
                // Errors, including LinkageErrors from the bootstrap method, pass through
                // unchanged. Any other throwable, including the two exceptions thrown above, is
                // wrapped in BootstrapMethodError, which is a LinkageError that the helpers catch
                // and cache.
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Requires a handle taking at least two parameters, the first a Lookup.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invokes the handle with the arguments and passes the result through an identity
                // handle for the class at argument index 2, which converts the value to that
                // class.
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError that caused the reflective failure is returned as is, with no extra
            // wrapping.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below pick a closer error
            // type. The three exception types are unrelated classes, so at most one of the checks
            // matches.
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
            // The reflective exception, or its own cause if it has one, becomes the new error's
            // cause so its stack trace is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Generics erasure removes the cast at run time, so the original throwable, checked or
            // not, is rethrown unchanged and the method never returns normally.
            throw (T) throwable;
        }

        static {
            // The size must exceed the highest slot index any helper uses; a new helper needs a
            // new index and a larger array.
            cells = new AtomicReferenceArray<Linkage>(54);
        }
    }
}
