/*
 * Handles incoming use-entity packets: it matches the clicked entity id against armor stands that
 * holograms keep per player, then schedules the matching hologram's click handler with the
 * clicking player's API wrapper. Almost every outside call goes through a private static wrapper.
 * On first use, each wrapper links a call site through the bootstrap method, which looks up the
 * target member from a string table built in the static initializer. Link results, or the linkage
 * error, sit in one shared atomic array with one cell per wrapper, so every thread reuses a single
 * result per site. The static initializer must build the integer, string and class tables before
 * any wrapper runs, since bootstrap reads all three.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only onPacketReceiving is overridden here; the plugin, priority and packet type handed to the
 * super constructor are all produced by linked calls.
 */
public class UseEntityPacketHandler extends PacketAdapter {

    /**
     * Small integers used as array indexes, array sizes and lookup-kind markers throughout the
     * class; it must be filled first because every other table is indexed through it.
     */
    private static int[] intConstants;
    /**
     * Decoded text, one slot per entry; slot intConstants[1] is never copied into strings and
     * serves only as the separator bootstrap splits on.
     */
    private static String[] decryptedStrings;
    /**
     * Member descriptors read by bootstrap, selected by the call name parsed as an integer; the
     * order differs from decryptedStrings, so an index into one is not an index into the other.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter lookups, chosen by the decimal index held in part 2 of a
     * field descriptor.
     */
    private static Class[] classes;

    static {
        // Order matters: the decoders and both later tables index through intConstants, and
        // strings is copied out of decryptedStrings.
        initIntConstants();
        initDecryptedStrings();
        initStringsAndClasses();
    }

    private static void initIntConstants() {
        // Sized 26 so the slots 0 through 25 assigned below are all in range; each entry is a
        // fixed expression evaluated once.
        intConstants = new int[26];
        // The three length-based entries evaluate to 1, 3 and 2 for slots 0, 2 and 3; slot 3 is
        // thus the value of Cipher.DECRYPT_MODE, which both cipher decoders pass to init.
        intConstants[0] = " ".length();
        intConstants[1] = (0x51 ^ 0x62) & ~(0xC ^ 0x3F);
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 97 + 10 - 68 + 99 ^ 81 + 60 - 136 + 137;
        intConstants[5] = 0x70 ^ 0x75;
        intConstants[6] = 47 + 96 - 140 + 177 ^ 51 + 98 - 109 + 132;
        intConstants[7] = 0x8F ^ 0x9A;
        intConstants[8] = 109 + 176 - 116 + 14 ^ 27 + 125 - 151 + 189;
        intConstants[9] = 60 + 40 - -39 + 16 ^ 3 + 89 - 73 + 130;
        intConstants[10] = 0xC6 ^ 0x99 ^ 0x5E ^ 0xD;
        intConstants[11] = 0x5E ^ 0x58;
        intConstants[12] = 0x6E ^ 0x64;
        intConstants[13] = 0x8A ^ 0x8D;
        intConstants[14] = 31 + 149 - 83 + 57 ^ 62 + 19 - 38 + 96;
        intConstants[15] = 0xB ^ 3;
        intConstants[16] = 0x48 ^ 0x5E ^ 0x24 ^ 0x3F;
        intConstants[17] = 0xBA ^ 0xA9;
        intConstants[18] = 0x7F ^ 0x7B ^ 0x96 ^ 0x99;
        intConstants[19] = 0x93 ^ 0x9C;
        intConstants[20] = 0xA7 ^ 0x8A ^ 7 ^ 0x3A;
        intConstants[21] = 0x2D ^ 0x3A;
        intConstants[22] = 0x90 ^ 0x82;
        intConstants[23] = 19 + 80 - 30 + 86 ^ 126 + 5 - 56 + 66;
        intConstants[24] = 0x1D ^ 0x18 ^ 0x42 ^ 0x53;
        intConstants[25] = 0x63 ^ 0x7A;
    }

    private static void initDecryptedStrings() {
        // The length comes from the table, not a literal, so adding a slot means changing
        // intConstants[25] too. A decoder that fails leaves null in its slot; bootstrap then
        // throws when splitting that entry, returns null, and the site's wrapper caches a
        // BootstrapMethodError.
        decryptedStrings = new String[intConstants[25]];
        // This slot is the separator bootstrap splits every descriptor on, so its decoding must
        // succeed before any site can link.
        decryptedStrings[intConstants[1]] = decryptDes("", "");
        decryptedStrings[intConstants[0]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[3]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[2]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[4]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[5]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[11]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[13]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[15]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[8]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[12]] = decryptXor(
                "", "");
        decryptedStrings[intConstants[18]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[10]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[16]] = decryptXor(
                "", "");
        decryptedStrings[intConstants[9]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[19]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[20]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[14]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[22]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[17]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[24]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[7]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[23]] = decryptCipher(
                "", "");
        decryptedStrings[intConstants[21]] = decryptDes(
                "", "");
        decryptedStrings[intConstants[6]] = decryptXor(
                "", "");
    }

    private static void initStringsAndClasses() {
        // Sized from intConstants[6]; every call name handed to bootstrap must parse to an index
        // below this length.
        strings = new String[intConstants[6]];
        // Each line copies one decoded entry into its descriptor position; changing an index
        // pairing makes the matching call site link a different member.
        strings[intConstants[4]] = decryptedStrings[intConstants[0]];
        strings[intConstants[7]] = decryptedStrings[intConstants[3]];
        strings[intConstants[8]] = decryptedStrings[intConstants[2]];
        strings[intConstants[9]] = decryptedStrings[intConstants[4]];
        strings[intConstants[5]] = decryptedStrings[intConstants[5]];
        strings[intConstants[10]] = decryptedStrings[intConstants[11]];
        strings[intConstants[12]] = decryptedStrings[intConstants[13]];
        strings[intConstants[14]] = decryptedStrings[intConstants[15]];
        strings[intConstants[16]] = decryptedStrings[intConstants[8]];
        strings[intConstants[17]] = decryptedStrings[intConstants[12]];
        strings[intConstants[15]] = decryptedStrings[intConstants[18]];
        strings[intConstants[2]] = decryptedStrings[intConstants[10]];
        strings[intConstants[11]] = decryptedStrings[intConstants[16]];
        strings[intConstants[1]] = decryptedStrings[intConstants[9]];
        strings[intConstants[19]] = decryptedStrings[intConstants[19]];
        strings[intConstants[20]] = decryptedStrings[intConstants[20]];
        strings[intConstants[21]] = decryptedStrings[intConstants[14]];
        strings[intConstants[13]] = decryptedStrings[intConstants[22]];
        strings[intConstants[23]] = decryptedStrings[intConstants[17]];
        strings[intConstants[3]] = decryptedStrings[intConstants[24]];
        strings[intConstants[24]] = decryptedStrings[intConstants[7]];
        strings[intConstants[22]] = decryptedStrings[intConstants[23]];
        strings[intConstants[0]] = decryptedStrings[intConstants[21]];
        strings[intConstants[18]] = decryptedStrings[intConstants[6]];

        // Three entries, picked by position when bootstrap resolves a field getter or setter.
        classes = new Class[intConstants[2]];
        classes[intConstants[1]] = ListenerPriority.class;
        classes[intConstants[3]] = List.class;
        classes[intConstants[0]] = PacketType.class;
    }

    public UseEntityPacketHandler() {
        // Runs after the static initializer, so all tables exist. The cloud core is mapped to a
        // BukkitCore to obtain the plugin, and the priority and the single packet type each come
        // from their own linked site.
        super(getPlugin(toBukkitCore(getCloudCore())), getListenerPriority(), new PacketType[]{getPacketType()});
    }

    /**
     * Base64-decodes the input, decrypts it with a key built from the message digest of the key
     * string, and returns the UTF-8 text. Any failure, from algorithm lookup to padding, is
     * printed and becomes a null return rather than an exception, so the static initializer
     * carries on.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            final MessageDigest md = MessageDigest.getInstance((""));
            // The whole digest becomes the key, unlike decryptDes, which cuts it to a fixed
            // length.
            final byte[] digestOfPassword = md
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key2 = new SecretKeySpec(digestOfPassword, (""));
            final Cipher cipher = Cipher.getInstance((""));
            // Mode value 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], key2);
            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs for each received packet of the registered type. The search stops at the first armor
     * stand whose id matches, so one packet fires at most one handler.
     */
    @Override
    public void onPacketReceiving(PacketEvent event) {
        // Read chain getPacket, getModifier, readValue, toInt: takes the packet's value at index
        // intConstants[1] as an Integer and unboxes it to the id to compare.
        int entityId = toInt((Integer) readValue(getModifier(getPacket(event)), intConstants[1]));

        // Resolved once per packet, before the loop, so it is built even when no hologram matches;
        // the runnable below captures it.
        BukkitAPIPlayer apiPlayer =
                getPlayer(toBukkitCore2(getCloudCore2()), getUniqueId(getEventPlayer(event)));
        // Holograms are checked in list order, and the first match ends the method.
        Iterator iterator =
                iteratorOf(getHolograms());
        while (hasNext(iterator)) {
            Hologram hologram = (Hologram) next(iterator);
            // The try wraps one hologram at a time, so an exception thrown for one hologram goes
            // to handleException and the loop moves on to the next.
            try {

                // Only holograms for which containsKey reports the event's player are searched
                // further.
                if (containsKey(getHologramMap(hologram),

                        getEventPlayer2(event))) {
                    // The value stored for this player is cast to List, so a value of any other
                    // type throws ClassCastException, which the catch below hands to
                    // handleException.
                    Iterator iterator2 =
                            iteratorOf2((List) mapGet(getHologramMap2(hologram),
                                    getEventPlayer3(event)));
                    while (hasNext2(iterator2)) {
                        XEntityArmorStand armorStand = (XEntityArmorStand) next2(iterator2);

                        // A match ends the whole method, not just this hologram, because both
                        // branches below return.
                        if (getEntityId(armorStand) == entityId) {
                            // A hologram without a handler swallows the click: the method returns
                            // without checking later holograms.
                            if (getClickHandler(hologram) == null) {
                                return;
                            }

                            // The handler is not called here. A runnable goes to runOnCore with
                            // the core from getCloudCore3, and it reads the handler again through
                            // getClickHandler2 when it runs, so it uses whatever handler the
                            // hologram holds at that moment.
                            runOnCore(getCloudCore3(),
                                    () -> acceptConsumer(getClickHandler2(hologram), apiPlayer));

                            return;
                        }
                    }


                }
            } catch (Exception exception) {
                // Only Exception subclasses land here; an Error, such as a cached LinkageError
                // rethrown by a wrapper, escapes both the loop and the method.
                handleException(exception);
            }
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text and XORs each character with the key character at the
     * same position modulo the key length. Example: with a three-character key, character 4 uses
     * key character 1 and character 5 uses key character 2. There is no catch, so bad Base64
     * throws out of the static initializer.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // j and i start from the same table entry and advance together, so j always equals i; j
        // exists only to be reduced modulo the key length.
        int j = intConstants[1];
        char[] characters = obj.toCharArray();
        int size = characters.length;
        int i = intConstants[1];
        while (i < size) {
            char character = characters[i];
            builder.append((char) (character ^ keyChars[j % keyChars.length]));
            j++;
            i++;
        }
        return String.valueOf(builder);
    }

    // Resolves a dynamic call: the call name indexes "strings", whose entry holds owner class,
    // member name, a marker whose length selects the member kind, and a descriptor or field type index.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName,
                                      MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // An entry that splits into too few parts throws ArrayIndexOutOfBoundsException, which
            // the catch below turns into a null return.
            String[] res = strings[Integer.parseInt(invokedName)]
                    .split(decryptedStrings[intConstants[1]]);
            // Class.forName uses this class's loader and initializes the owner class if it has not
            // run yet.
            Class<?> clazz = Class.forName(res[intConstants[1]]);
            String methodName = res[intConstants[0]];
            MethodHandle methodHandle = null;
            // Only the length of the marker at part 3 matters, never its characters: lengths up to
            // 2 select a method, longer ones a field.
            int ml = res[intConstants[2]].length();
            if (ml <= intConstants[3]) {
                // For methods, part 2 is a JVM method descriptor, and its named types are resolved
                // through this class's loader.
                MethodType mt = MethodType.fromMethodDescriptorString(res[intConstants[3]],
                        UseEntityPacketHandler.class.getClassLoader());
                // Length exactly 2 binds an instance method, whose handle takes the receiver as
                // its first argument; shorter markers bind a static method.
                if (ml == intConstants[3]) {
                    methodHandle = caller.findVirtual(clazz, methodName, mt);
                } else {
                    methodHandle = caller.findStatic(clazz, methodName, mt);
                }
            } else {
                // For fields, part 2 is a decimal index into classes instead of a descriptor, so
                // it must stay below the classes length of 3.
                Class<?> fieldType = classes[Integer.parseInt(res[intConstants[3]])];
                // Length 3 binds an instance getter; the next two table values pick a static
                // getter or an instance setter, and any other length falls through to a static
                // setter.
                if (ml == intConstants[2]) {
                    methodHandle = caller.findGetter(clazz, methodName, fieldType);
                } else if (ml == intConstants[4]) {
                    methodHandle = caller.findStaticGetter(clazz, methodName, fieldType);
                } else if (ml == intConstants[5]) {
                    methodHandle = caller.findSetter(clazz, methodName, fieldType);
                } else {
                    methodHandle = caller.findStaticSetter(clazz, methodName, fieldType);
                }
            }

            // The target never changes after linking, so every later call through this site reuses
            // this handle as is.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A failed lookup is printed and null is returned; bootstrapSite then rejects null as
            // not a CallSite, and the wrapper caches the resulting BootstrapMethodError in its
            // cell.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The same pattern runs in every call wrapper below: read the cell, link on first use, then
     * call the target with invokeExact. The result cast and the argument types must match the
     * declared MethodType exactly, or invokeExact throws WrongMethodTypeException.
     */
    private static JavaPlugin getPlugin(BukkitCore bukkitCore) {
        // Cell 0 belongs to this site alone. Two threads may both link it, but compareAndSet in
        // store keeps only the first result, and both use that one.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments reach bootstrap as lookup, call name and expected type;
                // bootstrapSite checks the returned target's type against getPluginType.
                linked = Linkage.store(0, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getPluginType()), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so every later call throws the same error
                // without retrying.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable throwable) {
            // rethrow passes the target's exception through unchanged, checked or not, instead of
            // wrapping it.
            throw Linkage.rethrow(throwable);
        }
    }

    // Handle of the bootstrap method, looked up once and cached with any linkage failure.
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds this handle rather than a call site, which is why no call wrapper uses
        // index 1.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The requested type, taking Lookup, String and MethodType and returning CallSite,
                // is the signature bootstrap declares.
                linked = Linkage.store(1,
                        MethodHandles.lookup().findStatic(UseEntityPacketHandler.class, "",
                                MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class,
                                        MethodType.class)),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError subclass, so
                // callers of get only ever see errors.
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // Once the lookup has failed, this throws the cached error on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match getPlugin's parameter and return types exactly, because bootstrapSite compares
     * this type with the linked target's type.
     */
    private static MethodType getPluginType() {
        return MethodType.methodType(JavaPlugin.class, BukkitCore.class);
    }

    private static BukkitCore toBukkitCore(CloudBasedCore core) {
        // Cell 2; maps the CloudBasedCore to the BukkitCore that the constructor hands to
        // getPlugin.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Shared by toBukkitCore and toBukkitCore2, which still link separate sites in cells 2 and 11.
     */
    private static MethodType toBukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
    }

    private static CloudBasedCore getCloudCore() {
        // No-argument site in cell 3 that supplies the core for the constructor; getCloudCore2 and
        // getCloudCore3 link the same type in cells 12 and 31 for use per packet.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getCloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    private static ListenerPriority getListenerPriority() {
        // Cell 4; supplies the priority passed to the super constructor, read once per instance
        // during construction.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getListenerPriorityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (ListenerPriority) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getListenerPriorityType() {
        return MethodType.methodType(ListenerPriority.class);
    }

    private static PacketType getPacketType() {
        // Cell 5; its result becomes the only element of the packet-type array in the constructor.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getPacketTypeType() {
        return MethodType.methodType(PacketType.class);
    }

    private static int toInt(Integer packetId) {
        // Cell 6; the site takes a boxed Integer and returns int, so the caller's Integer cast of
        // readValue's Object result is needed for invokeExact to match.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", toIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(packetId);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType toIntType() {
        return MethodType.methodType(int.class, Integer.class);
    }

    private static Object readValue(StructureModifier modifier, int id) {
        // Cell 7; returns Object, so the caller picks the cast, here Integer.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, id);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType readValueType() {
        return MethodType.methodType(Object.class, StructureModifier.class, int.class);
    }

    private static StructureModifier getModifier(PacketContainer packetContainer) {
        // Cell 8; yields the StructureModifier that readValue indexes into.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getModifierType() {
        return MethodType.methodType(StructureModifier.class, PacketContainer.class);
    }

    private static PacketContainer getPacket(PacketEvent event) {
        // Cell 9; the first step of the read chain in onPacketReceiving.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getPacketContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getPacketContainerType() {
        return MethodType.methodType(PacketContainer.class, PacketEvent.class);
    }

    private static BukkitAPIPlayer getPlayer(BukkitCore core, UUID uuid) {
        // Cell 10; looks up the player wrapper by UUID through the BukkitCore from toBukkitCore2,
        // and the click handler later receives this result.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uuid);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, BukkitCore.class, UUID.class);
    }

    private static BukkitCore toBukkitCore2(CloudBasedCore core) {
        // Same type as toBukkitCore but its own cell, 11, so linking one never links the other.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static CloudBasedCore getCloudCore2() {
        // Cell 12; feeds toBukkitCore2 when the packet's player is resolved.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static UUID getUniqueId(Player player) {
        // Cell 13; takes the Player from getEventPlayer and yields the UUID used for the wrapper
        // lookup.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getUniqueIdType() {
        return MethodType.methodType(UUID.class, Player.class);
    }

    private static Player getEventPlayer(PacketEvent event) {
        // Cell 14; getEventPlayer2 and getEventPlayer3 share this type but link cells 21 and 25,
        // so the event's player is fetched afresh at each of its three uses in onPacketReceiving.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getEventPlayerType() {
        return MethodType.methodType(Player.class, PacketEvent.class);
    }

    private static Iterator iteratorOf(List list) {
        // Cell 15; iterates the hologram list, while iteratorOf2 uses the same type in cell 22 for
        // each per-player list.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType iteratorOfType() {
        return MethodType.methodType(Iterator.class, List.class);
    }

    private static List getHolograms() {
        // Cell 16; a no-argument site producing the hologram list, fetched afresh for every
        // packet.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getHologramsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getHologramsType() {
        return MethodType.methodType(List.class);
    }

    private static boolean hasNext(Iterator iterator) {
        // Cell 17 drives the outer loop; hasNext2 in cell 26 drives the inner one.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(boolean.class, Iterator.class);
    }

    private static Object next(Iterator iterator) {
        // Cell 18; the caller casts the result to Hologram before entering its try, so an element
        // of another type ends onPacketReceiving with ClassCastException instead of reaching
        // handleException.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, Iterator.class);
    }

    private static boolean containsKey(HashMap hashMap, Object key) {
        // Cell 19; typed on HashMap rather than Map, which is why getHologramMap returns HashMap.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(hashMap, key);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType containsKeyType() {
        return MethodType.methodType(boolean.class, HashMap.class, Object.class);
    }

    private static HashMap getHologramMap(Hologram hologram) {
        // Cell 20; the map read here gates the search, and getHologramMap2 in cell 24 reads it
        // again for the lookup, each call reading afresh.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getHologramMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(hologram);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getHologramMapType() {
        return MethodType.methodType(HashMap.class,
                net.galrevik.gameapi.armorstand.Hologram.class);
    }

    private static Player getEventPlayer2(PacketEvent event) {
        // Cell 21; supplies the key for the containsKey check.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Iterator iteratorOf2(List list) {
        // Cell 22; iterates the armor-stand list stored for the player.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Object mapGet(HashMap map, Object key) {
        // Cell 23; returns Object, which the caller casts to List before iterating.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", mapGetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType mapGetType() {
        return MethodType.methodType(Object.class, HashMap.class, Object.class);
    }

    private static HashMap getHologramMap2(Hologram hologram) {
        // Cell 24; read again for the per-player lookup after the key check.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getHologramMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(hologram);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Player getEventPlayer3(PacketEvent event) {
        // Cell 25; supplies the key for the mapGet lookup.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static boolean hasNext2(Iterator iterator) {
        // Cell 26; loop test for the armor-stand list.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Object next2(Iterator iterator) {
        // Cell 27; the result is cast to XEntityArmorStand inside the per-hologram try, so a wrong
        // element type goes to handleException.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static int getEntityId(XEntityArmorStand entityArmorStand) {
        // Cell 28; returns a primitive int, compared directly with the packet's entity id.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getEntityIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(entityArmorStand);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getEntityIdType() {
        return MethodType.methodType(int.class, XEntityArmorStand.class);
    }

    private static Consumer getClickHandler(Hologram hologram) {
        // Cell 29; checked for null before scheduling, and a null ends onPacketReceiving.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getClickHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(hologram);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getClickHandlerType() {
        return MethodType.methodType(Consumer.class,
                net.galrevik.gameapi.armorstand.Hologram.class);
    }

    private static void runOnCore(CloudBasedCore core, Runnable runnable) {
        // Cell 30; the target returns void, so the invokeExact call has no result to cast and
        // runOnCoreType ends in void.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", runOnCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType runOnCoreType() {
        return MethodType.methodType(void.class, CloudBasedCore.class, Runnable.class);
    }

    private static CloudBasedCore getCloudCore3() {
        // Cell 31; supplies the core passed to runOnCore.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void acceptConsumer(Consumer consumer, Object value) {
        // Cell 32; typed on Object, so the BukkitAPIPlayer passes as the handler's value without a
        // cast.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", acceptConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(consumer, value);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType acceptConsumerType() {
        return MethodType.methodType(void.class, Consumer.class, Object.class);
    }

    private static Consumer getClickHandler2(Hologram hologram) {
        // Cell 33; called inside the scheduled runnable, so this site links when the first
        // dispatched runnable runs, not on the first packet.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", getClickHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(hologram);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void handleException(Exception exception) {
        // Cell 34; receives exceptions from the per-hologram try. If linking this site fails, the
        // cached error escapes the catch in onPacketReceiving.
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleExceptionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(exception);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType handleExceptionType() {
        return MethodType.methodType(void.class, Exception.class);
    }

    /**
     * Same scheme as decryptCipher, except that the digest is cut to intConstants[15] bytes and
     * used as a DES key. Failures print a stack trace and return null.
     */
    private static String decryptDes(String de, String key) {
        try {
            final MessageDigest md = MessageDigest.getInstance((""));
            final byte[] digestOfPassword = md
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates a longer digest and pads a shorter one with zero bytes, so
            // the key always has exactly the table's length.
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, intConstants[15]);
            final SecretKeySpec key2 = new SecretKeySpec(keyBytes, ("DES"));
            final Cipher cipher = Cipher.getInstance(("DES"));
            // Decrypt mode, as in decryptCipher.
            cipher.init(intConstants[3], key2);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(de.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Per-call-site cache: holds the linked call site, or the linkage error to rethrow on every use.
    private static final class Linkage {
        /**
         * One cell per site: index 1 holds the bootstrap handle, and indexes 0 and 2 through 34
         * hold call sites. The length 35 must grow with any new wrapper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(35);
        /**
         * Either a CallSite or the bootstrap MethodHandle, depending on the cell.
         */
        final Object value;
        /**
         * Non-null when linking failed; get then throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes at most once per cell: a thread that loses the race drops its Linkage and
         * returns the winner's, so all threads agree on one result.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            // value and error are set before the cell
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Failures are sticky: every call rethrows the same error object.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Calls the bootstrap and accepts only a CallSite whose target type equals args[2]. Errors
         * pass through unchanged. Any other Throwable, including the ClassCastException and
         * WrongMethodTypeException thrown here, becomes a BootstrapMethodError, which the wrappers
         * catch as a LinkageError and cache.
         */
        static Object bootstrapSite(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the Object array over the bootstrap's parameters, so
                // the array order must be lookup, name, type.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object bootstrapConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles
                        .identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching error: for example, a NoSuchMethodException
         * with no cause becomes a NoSuchMethodError whose cause is that exception. A cause that is
         * already a LinkageError is returned as is.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();

            // Fallback for any other reflective exception; the checks below replace it with a more
            // specific error where one fits.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            // Uses the exception's own cause when it has one, otherwise the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws the throwable unchecked through the cast to T. The RuntimeException return type
         * exists only so callers can write throw rethrow(t) and the compiler sees that branch end;
         * it never actually returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
