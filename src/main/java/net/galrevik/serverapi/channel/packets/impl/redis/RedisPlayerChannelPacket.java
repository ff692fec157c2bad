/*
 * A channel packet that carries one player UUID, writes it into and reads it back from a BSON
 * Document, and on receipt looks up a player and may pass it on. Every outward call goes through a
 * private link method that resolves a MethodHandle once through the bootstrap method and caches
 * the call site, or the linking error, in one cell of the shared Linkage table. The bootstrap
 * builds each handle from an owner, name, descriptor and kind entry in bootstrapArgs, so the
 * member a link method reaches is set by those tables, not by the link method's own name. The
 * static initializer must fill constants, then strings, then bootstrapArgs and types, because each
 * table is indexed by or copied from the one before.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

public class RedisPlayerChannelPacket extends RedisChannelPacket {
    /**
     * Seventeen entries decoded at class load. Slot 0 is the key read by readFromDocument_3, slot
     * 1 the key written by createDocument, slot 2 the separator the bootstrap splits entries on,
     * and slots 3 to 16 are copied into bootstrapArgs.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter handles, picked by the number in an entry's third part:
     * index 0 is UUID and index 1 is Environment.
     */
    private static Class[] types;
    /**
     * Index table read by nearly every array access in this class. Entries 0 to 5 and 15 to 17
     * equal their own index, but 6 to 14 are permuted (constants[6] is 14, constants[9] is 8), so
     * changing one entry moves every slot that reads it.
     */
    private static int[] constants;
    /**
     * Fourteen entries, one per resolvable target, each split by the bootstrap into owner class,
     * member name, descriptor or types index, and a kind marker whose length picks the handle
     * kind.
     */
    private static String[] bootstrapArgs;

    /**
     * Starts null, so a packet from the no-arg constructor or emptyPacket has no id until one is
     * set or read from a document.
     */
    public UUID uniqueId;

    public RedisPlayerChannelPacket() {
    }

    @Override
    public Document createDocument() {
        // Takes the id from a (RedisPlayerChannelPacket)UUID handle, turns it into a String
        // through a (UUID)String handle, and stores it under strings[1] through a (Document,
        // String, Object)Document handle, returning whatever that handle returns.
        return this.linkDocumentPut(new Document(), strings[constants[1]], this.linkUuidToString(this.linkGetUniqueIdAgain()));
    }

    public RedisPlayerChannelPacket readFromDocument_3(Document document) {
        // Reads the value under strings[0] through a static (String, Document)UUID handle and
        // stores it through a (RedisPlayerChannelPacket, UUID)void handle; returning this lets
        // callers chain the call.
        this.linkSetUniqueIdAgain(RedisPlayerChannelPacket.linkReadUniqueId(strings[constants[0]], document));
        return this;
    }

    public UUID getUniqueId() {
        // Reads through cell 19, which has the same handle type as cells 4 and 16 but is linked on
        // its own.
        return this.linkGetUniqueIdThird();
    }

    public void setUniqueId(UUID uniqueId) {
        // Writes through cell 13; readFromDocument_3 uses cell 17 with the same type, and each
        // cell resolves its own entry.
        this.linkSetUniqueId(uniqueId);
    }

    @Override
    public void received() {
        // The core comes from a no-argument handle on each call and is passed, with the id from
        // cell 4, to a (CloudBasedCore, UUID)APIPlayer handle.
        APIPlayer apiPlayer = this.linkGetPlayer(this.linkCore(), this.linkGetUniqueId());
        // Maps the player to a RedisPlayer and then to a DocumentCommon; that result is discarded,
        // so the line runs only for what the two handles do.
        this.linkGetDocument(this.linkGetRedisPlayer(apiPlayer));

        // Dispatch happens only when the boolean handle returns false for the player and the
        // core's Environment is the very same reference (==) as the one from the no-argument
        // Environment handle.
        if (!this.linkIsReady(apiPlayer) && this.linkGetEnvironment(this.linkCoreAgain()) == this.linkEnvironment()) {
            // Fetches the RedisPlayer again through cell 12, separate from cell 6 above although
            // both share one handle type.
            this.linkDispatch(this.linkGetRedisPlayerAgain(apiPlayer));
        }
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Both parse overrides use the (RedisPlayerChannelPacket,
        // Document)RedisPlayerChannelPacket type; this one links cell 0 and readFromDocument_2
        // links cell 20.
        return this.linkParseDocument(document);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return this.linkParseDocumentAgain(document);
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Returns a new instance with no id, not a copy of this one.
        return new RedisPlayerChannelPacket();
    }

    static {
        // Order matters: initStrings sizes and indexes its array with constants, and
        // initBootstrapArgs copies from strings.
        RedisPlayerChannelPacket.initConstants();
        RedisPlayerChannelPacket.initStrings();
        RedisPlayerChannelPacket.initBootstrapArgs();
    }

    // Bootstrap for the call sites below; it is looked up reflectively by this name.
    private static CallSite lllIIIl(MethodHandles.Lookup lookup, String callName, MethodType callType)
            throws IllegalAccessException, NoSuchMethodException {
        // The call name is parsed as a decimal index into bootstrapArgs, and that entry is split
        // on strings[2] into owner, member name, descriptor or types index, and kind marker.
        try {
            String[] parts = bootstrapArgs[Integer.parseInt(callName)].split(strings[constants[2]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle methodHandle = null;
            // The kind is only the length of the fourth part: length 0 or 1 is a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // 6 or more a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        RedisPlayerChannelPacket.class.getClassLoader());
                if (kind == constants[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDesc);
                }
            } else {
                // For field kinds the third part is an index into types, so "1" gives Environment;
                // any text that is not 0 or 1 throws and falls into the catch below.
                Class fieldType = types[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite keeps its target for good, which is why each Linkage cell
            // resolves only once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure this returns null; makeCallSite then sees a non-CallSite, throws
            // ClassCastException, and wraps it in BootstrapMethodError, which the link method
            // caches as that cell's permanent error.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encoded, String key) {
        // The Base64 text is decoded to bytes and then read as UTF-8, so the XOR below runs on
        // chars, not bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c;
            c = chars[index];
            // The key repeats: with a three-char key, the char at index 4 is XORed with
            // keyChars[1], and 'A' (0x41) XOR 'B' (0x42) gives 0x03. Both counters start at
            // constants[0], which is 0.
            stringBuilder.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to constants[9], that is 8 bytes, the DES key length, and
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is the key and is not cut to a fixed length.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        RedisPlayerChannelPacket.constants = new int[18];
        RedisPlayerChannelPacket.constants[0] = 0;
        RedisPlayerChannelPacket.constants[1] = " ".length();
        RedisPlayerChannelPacket.constants[2] = "  ".length();
        RedisPlayerChannelPacket.constants[3] = "   ".length();
        // Addition and subtraction bind tighter than XOR, so this is 152 ^ 156: 103+26-113+136 is
        // 152, 102+143-213+124 is 156, and 10011000 XOR 10011100 is 4.
        RedisPlayerChannelPacket.constants[4] = 103 + 26 - 113 + 136 ^ 102 + 143 - 213 + 124;
        RedisPlayerChannelPacket.constants[5] = 5;
        RedisPlayerChannelPacket.constants[6] = 14;
        RedisPlayerChannelPacket.constants[7] = 9;
        RedisPlayerChannelPacket.constants[8] = 12;
        RedisPlayerChannelPacket.constants[9] = 8;
        RedisPlayerChannelPacket.constants[10] = 6;
        RedisPlayerChannelPacket.constants[11] = 7;
        RedisPlayerChannelPacket.constants[12] = 10;
        RedisPlayerChannelPacket.constants[13] = 11;
        RedisPlayerChannelPacket.constants[14] = 13;
        RedisPlayerChannelPacket.constants[15] = 15;
        RedisPlayerChannelPacket.constants[16] = 16;
        RedisPlayerChannelPacket.constants[17] = 17;
    }

    private static void initStrings() {
        // The array has constants[17], that is 17, slots, and each line below fills one slot
        // through the index table (constants[10] is 6, so the seventh line fills slot 6), so slots
        // 0 to 16 are each written once.
        RedisPlayerChannelPacket.strings = new String[RedisPlayerChannelPacket.constants[17]];
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[0]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[1]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[2]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[3]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[4]] = RedisPlayerChannelPacket.decryptDigestKey("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[5]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[10]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[11]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[9]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[7]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[12]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[13]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[8]] = RedisPlayerChannelPacket.decryptDes("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[14]] = RedisPlayerChannelPacket.decryptDigestKey("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[6]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[15]] = RedisPlayerChannelPacket.decryptXor("", "");
        RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[16]] = RedisPlayerChannelPacket.decryptDigestKey("", "");
    }

    private static void initBootstrapArgs() {
        // Fourteen slots (constants[6] is 14), each filled from one strings entry, so the first
        // line sets bootstrapArgs[9] from strings[3]; slots 0 to 13 are all written, from strings
        // 3 to 16.
        RedisPlayerChannelPacket.bootstrapArgs = new String[RedisPlayerChannelPacket.constants[6]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[7]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[3]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[1]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[4]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[8]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[5]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[9]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[10]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[11]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[11]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[12]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[9]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[2]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[7]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[13]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[12]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[14]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[13]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[5]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[8]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[0]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[14]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[10]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[6]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[4]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[15]];
        RedisPlayerChannelPacket.bootstrapArgs[RedisPlayerChannelPacket.constants[3]] = RedisPlayerChannelPacket.strings[RedisPlayerChannelPacket.constants[16]];
        // Two slots (constants[2] is 2), matching the 0 and 1 field-type indices the bootstrap
        // accepts.
        RedisPlayerChannelPacket.types = new Class[RedisPlayerChannelPacket.constants[2]];
        RedisPlayerChannelPacket.types[RedisPlayerChannelPacket.constants[0]] = UUID.class;
        RedisPlayerChannelPacket.types[RedisPlayerChannelPacket.constants[1]] = Environment.class;
    }

    private RedisPlayerChannelPacket linkParseDocument(Document document) {
        Object site;
        // A null cell means the call site is not linked yet; the bootstrap receives this class's
        // lookup, a name and the expected type, and either the site or the LinkageError it raised
        // is stored.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.parseDocumentType());
                linked = Linkage.store(0, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match parseDocumentType exactly, so the
            // receiver, argument and result cast must stay (RedisPlayerChannelPacket,
            // Document)RedisPlayerChannelPacket or the call throws WrongMethodTypeException.
            return (RedisPlayerChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(this, document);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, passes through unchanged rather than
            // wrapped.
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Object handle;
        // Cell 1 holds the bootstrap handle itself, which every other cell uses to build its call
        // site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                handle = MethodHandles.lookup().findStatic(RedisPlayerChannelPacket.class, "", RedisPlayerChannelPacket.bootstrapType());
                linked = Linkage.store(1, handle, null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are turned into LinkageErrors so a cell only ever caches
                // that error type.
                linked = Linkage.store(1, null, Linkage.toLinkageError(exception));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match the bootstrap's signature of (Lookup, String, MethodType) returning CallSite;
        // if the bootstrap's parameters change, this must change with them.
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType parseDocumentType() {
        // Shared by cells 0 and 20; makeCallSite rejects any site whose target type differs from
        // this.
        Class[] classArray = new Class[]{RedisPlayerChannelPacket.class, Document.class};
        return MethodType.methodType(RedisPlayerChannelPacket.class, classArray);
    }

    private APIPlayer linkGetPlayer(CloudBasedCore core, UUID uniqueId) {
        Object site;
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.playerLookupType());
                linked = Linkage.store(2, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            // No receiver is passed, so the target takes the core as its first argument.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType playerLookupType() {
        Class[] classArray = new Class[]{CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, classArray);
    }

    private CloudBasedCore linkCore() {
        Object site;
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.coreType());
                linked = Linkage.store(3, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            // Cells 3 and 9 both use this no-argument type yet are linked and cached separately.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType coreType() {
        Class[] classArray = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    private UUID linkGetUniqueId() {
        Object site;
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.uniqueIdType());
                linked = Linkage.store(4, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            // The packet itself is the only argument, matching uniqueIdType, which cells 16 and 19
            // also use.
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(this);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType uniqueIdType() {
        Class[] classArray = new Class[]{RedisPlayerChannelPacket.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    private DocumentCommon linkGetDocument(RedisPlayer redisPlayer) {
        Object site;
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.redisPlayerDocumentType());
                linked = Linkage.store(5, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            // The RedisPlayer is the only argument; the cast to DocumentCommon must match
            // redisPlayerDocumentType for invokeExact.
            return (DocumentCommon) ((CallSite) linked.get()).getTarget().invokeExact(redisPlayer);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType redisPlayerDocumentType() {
        Class[] classArray = new Class[]{RedisPlayer.class};
        return MethodType.methodType(DocumentCommon.class, classArray);
    }

    private RedisPlayer linkGetRedisPlayer(APIPlayer player) {
        Object site;
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.apiPlayerToRedisType());
                linked = Linkage.store(6, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (RedisPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType apiPlayerToRedisType() {
        Class[] classArray = new Class[]{APIPlayer.class};
        return MethodType.methodType(RedisPlayer.class, classArray);
    }

    private boolean linkIsReady(APIPlayer player) {
        Object site;
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.apiPlayerPredicateType());
                linked = Linkage.store(7, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            // The primitive (boolean) cast matches Boolean.TYPE in apiPlayerPredicateType; casting
            // to Boolean would change the call type and fail invokeExact.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType apiPlayerPredicateType() {
        Class[] classArray = new Class[]{APIPlayer.class};
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private Environment linkGetEnvironment(CloudBasedCore core) {
        Object site;
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.coreEnvironmentType());
                linked = Linkage.store(8, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            // Returns the core's Environment, which received compares by reference with the value
            // from cell 10.
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType coreEnvironmentType() {
        Class[] classArray = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(Environment.class, classArray);
    }

    private CloudBasedCore linkCoreAgain() {
        Object site;
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.coreType());
                linked = Linkage.store(9, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private Environment linkEnvironment() {
        Object site;
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.environmentType());
                linked = Linkage.store(10, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            // Cells 9 and 10 are linked only when the player check in received does not settle the
            // condition first, since && short-circuits.
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType environmentType() {
        Class[] classArray = new Class[]{};
        return MethodType.methodType(Environment.class, classArray);
    }

    private void linkDispatch(RedisPlayer redisPlayer) {
        Object site;
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.redisPlayerVoidType());
                linked = Linkage.store(11, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(redisPlayer);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType redisPlayerVoidType() {
        Class[] classArray = new Class[]{RedisPlayer.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private RedisPlayer linkGetRedisPlayerAgain(APIPlayer player) {
        Object site;
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.apiPlayerToRedisType());
                linked = Linkage.store(12, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (RedisPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private void linkSetUniqueId(UUID uniqueId) {
        Object site;
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.setUniqueIdType());
                linked = Linkage.store(13, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(this, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType setUniqueIdType() {
        Class[] classArray = new Class[]{RedisPlayerChannelPacket.class, UUID.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private Document linkDocumentPut(Document document, String key, Object value) {
        Object site;
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.documentPutType());
                linked = Linkage.store(14, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            // The value parameter has static type Object, so the String from the UUID conversion
            // is widened to match documentPutType exactly.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType documentPutType() {
        Class[] classArray = new Class[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, classArray);
    }

    private String linkUuidToString(UUID uniqueId) {
        Object site;
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.uuidStringType());
                linked = Linkage.store(15, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            // Takes the UUID as its only argument and must return a String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType uuidStringType() {
        Class[] classArray = new Class[]{UUID.class};
        return MethodType.methodType(String.class, classArray);
    }

    private UUID linkGetUniqueIdAgain() {
        Object site;
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.uniqueIdType());
                linked = Linkage.store(16, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(this);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private void linkSetUniqueIdAgain(UUID uniqueId) {
        Object site;
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.setUniqueIdType());
                linked = Linkage.store(17, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(this, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static UUID linkReadUniqueId(String key, Document document) {
        Object site;
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.readUniqueIdType());
                linked = Linkage.store(18, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            // Static call with no receiver: the key comes first, then the document, as
            // readUniqueIdType requires.
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType readUniqueIdType() {
        Class[] classArray = new Class[]{String.class, Document.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    private UUID linkGetUniqueIdThird() {
        Object site;
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.uniqueIdType());
                linked = Linkage.store(19, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(this);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private RedisPlayerChannelPacket linkParseDocumentAgain(Document document) {
        Object site;
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                site = Linkage.makeCallSite(RedisPlayerChannelPacket.bootstrapHandle(), MethodHandles.lookup(), "", RedisPlayerChannelPacket.parseDocumentType());
                linked = Linkage.store(20, site, null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (RedisPlayerChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(this, document);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches one resolved call site, or the error that linking it raised, per cell.
    private static final class Linkage {
        /**
         * Not null when linking this cell failed; the failure then stands for the life of the
         * class.
         */
        final LinkageError error;
        /**
         * A CallSite for most cells, but the bootstrap MethodHandle for cell 1.
         */
        final Object value;
        /**
         * Twenty-one cells, 0 to 20, one per link site.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            // The same error instance is thrown on every later call, so a failed cell never
            // retries linking.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as-is; otherwise a matching error subtype is built.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            // The exception types are disjoint, so at most one check replaces the default
            // IncompatibleClassChangeError, e.g. NoSuchFieldException becomes NoSuchFieldError.
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the underlying cause if there is one, otherwise the
            // reflective exception itself.
            linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so no throws clause is needed
            // while the real throwable escapes; the method never returns, and its return type only
            // lets callers write throw for flow analysis.
            throw (T) thrown;
        }

        static Object makeCallSite(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The arguments are spread as lookup, name and type, and arguments[2] below is
                // that type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type exactly, or the site is rejected
                // before it can be cached.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Linkage store(int cell, Object value, LinkageError error) {
            // Only the first store into a cell wins; a thread that loses the race gets the stored
            // winner back and its own result is dropped, whether it was a site or an error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(21);
        }

        static Object makeConstant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }
}
