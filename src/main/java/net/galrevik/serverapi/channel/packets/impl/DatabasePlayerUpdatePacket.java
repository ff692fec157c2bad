/*
 * Carries one player's UUID and a BSON document of fields to change, so another server can apply
 * the change to that player's stored data. On the sending side the UUID and document are written
 * into a fresh Document under two keys, and readFromDocument fills an empty instance back from the
 * same kind of document. On receipt, received looks up the player, stops if the check on it fails,
 * then passes the document to an update call on the player's database record. Each field access
 * and outside call goes through a private static helper that links a method handle on first use
 * and caches it in a shared Linkage cell table. The static initializer must fill the int, string
 * and link tables in that order, because each later table is indexed by the earlier ones.
 */
package net.galrevik.serverapi.channel.packets.impl;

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
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * The two instance fields are public, but this class's own methods reach them through linked
 * getter and setter handles, never by plain field access.
 */
public class DatabasePlayerUpdatePacket extends ChannelPacket {

    /**
     * Twenty decoded strings: slots 0 to 3 are document keys, slot 4 is the separator the
     * bootstrap splits on, and slots 5 to 19 feed linkStrings.
     */
    private static String[] stringConstants;
    /**
     * Field types for linked getters and setters, picked by a number parsed from a link string:
     * slot 0 is UUID and slot 1 is Document.
     */
    private static Class[] classConstants;
    /**
     * Small integers used as array indexes, sizes and cipher modes everywhere else in the class,
     * so it must be filled before any other table.
     */
    private static int[] intConstants;
    /**
     * Fifteen member descriptors, one per parsed index, each split by the bootstrap into owner
     * class, member name, type part and kind part.
     */
    private static String[] linkStrings;
    /**
     * initLinkStrings reads stringConstants and intConstants, and initStringConstants reads
     * intConstants, so reordering these calls would index into a null array.
     */
    static
    {
        DatabasePlayerUpdatePacket.initIntConstants();
        DatabasePlayerUpdatePacket.initStringConstants();
        DatabasePlayerUpdatePacket.initLinkStrings();
    }
    /**
     * Fields to change on the player's database record; written into the outgoing document and
     * filled back in by readFromDocument.
     */
    public Document dataToUpdate;
    /**
     * Identifies the player the update targets; it is serialized as a string and restored as a
     * UUID.
     */
    public UUID uniqueId;

    /**
     * putEntryInner adds the UUID string under key slot 2 to a new Document, and its result is
     * passed straight to putEntry, which adds the data document under key slot 3, so both entries
     * end up in the one returned document.
     */
    @Override
    public Document createDocument() {
        return putEntry(putEntryInner(new Document(), stringConstants[intConstants[2]], getUniqueIdString(getUniqueId(this))), stringConstants[intConstants[3]], getDataToUpdate(this));
    }

    /**
     * Reads the UUID under key slot 0 and the data document under key slot 1, stores both through
     * linked setters, and returns this same instance so it can be used directly after emptyPacket.
     */
    @Override
    public ChannelPacket readFromDocument(Document document) {
        storeUniqueId(this, extractUniqueId(stringConstants[intConstants[0]], document));
        storeDataToUpdate(this, extractDocument(stringConstants[intConstants[1]], document));
        return this;
    }

    /**
     * Gives a blank instance with both fields null, ready for readFromDocument; nothing is shared
     * with the current packet.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new DatabasePlayerUpdatePacket();
    }

    /**
     * Resolves an APIPlayer from the core object for this packet's UUID, then walks from that
     * player to its Redis player and on to its database record before applying dataToUpdate.
     */
    @Override
    public void received() {
        APIPlayer player = getOnlinePlayer(getCloudCore(), getPacketUniqueId(this));
        // When the boolean check on the player returns false, the packet is dropped without
        // touching any stored data.
        if (!isAvailable(player)) return;
        RedisPlayer redisPlayer = getRedisPlayer(player);
        // The lookup is typed to return DocumentCommon, so the cast throws ClassCastException if
        // the value is not a DatabasePlayer.
        updateDatabasePlayer((DatabasePlayer) getDatabasePlayer(redisPlayer), getDataToUpdateDoc(this));
    }

    /**
     * Delegates through cell 15 with the packet and document; the ChannelPacket it gets back is
     * returned as a DocumentCommon, which compiles only because ChannelPacket is assignable to
     * that type.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return readDocument(this, document);
    }

    /**
     * Stores the document through a linked setter in cell 14 instead of a direct field write.
     */
    public void setDataToUpdate(Document document) {
        assignDataToUpdate(this, document);
    }

    /**
     * Stores the UUID through a linked setter in cell 16.
     */
    public void setUniqueId(UUID uuid) {
        assignUniqueId(this, uuid);
    }

    /**
     * Finds and caches, in cell 1, the static bootstrap handle of type (Lookup, String,
     * MethodType) to CallSite that every helper passes to Linkage.site. A reflective failure is
     * turned into the matching LinkageError and cached, so later calls fail the same way without
     * retrying.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(DatabasePlayerUpdatePacket.class,
                        "", signature0()),
                    null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Linkage.get rethrows a cached linkage error here, so the same error reaches every helper
        // that needs the bootstrap.
        return ((MethodHandle)linked.get());
    }

    /**
     * Type the bootstrap must have: it takes a Lookup, a name and a MethodType and returns a
     * CallSite.
     */
    private static MethodType signature0()
    {
        Class<?>[] parameters =
            {
                MethodHandles.Lookup.class, String.class, MethodType.class
            };
        return (MethodType.methodType(CallSite.class, parameters));
    }

    /**
     * Every helper below follows this pattern: read its fixed cell; if empty, build a call site
     * through the bootstrap and store it with keep, or store the LinkageError raised; then call
     * the target with invokeExact. A caught LinkageError is cached, so a failed link is never
     * retried.
     */
    private static String getUniqueIdString(UUID uuid)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                // keep returns whatever the cell holds after the compare-and-set, so when two
                // threads race both use the site stored first.
                linked = Linkage.keep(
                    3,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature2()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(3, null, error);
            }
        }
        try
        {
            // invokeExact demands that the call's static types match the target type exactly, so
            // the String cast and the UUID argument must stay as written or a
            // WrongMethodTypeException follows.
            return ((String)((CallSite)linked.get()).getTarget().invokeExact(uuid));
        }
        catch (Throwable throwable)
        {
            // pass rethrows any Throwable from the target unchanged, checked ones included,
            // without wrapping.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type for turning a UUID into a String, checked by Linkage.site against the linked
     * site.
     */
    private static MethodType signature2()
    {
        Class<?>[] parameters =
            {
                UUID.class
            };
        return (MethodType.methodType(String.class, parameters));
    }

    /**
     * Looks up a UUID in the incoming document under the given key, through the site in cell 18.
     */
    private static UUID extractUniqueId(String key, Document document)
    {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    18,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature14()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(18, null, error);
            }
        }
        try
        {
            return ((UUID)((CallSite)linked.get()).getTarget().invokeExact(key, document));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same parameters as signature15 but returns UUID; the two must not be swapped, because
     * Linkage.site compares the return type too.
     */
    private static MethodType signature14()
    {
        Class<?>[] parameters =
            {
                String.class, Document.class
            };
        return (MethodType.methodType(UUID.class, parameters));
    }

    /**
     * Target type for reading a nested Document from a document by key.
     */
    private static MethodType signature15()
    {
        Class<?>[] parameters =
            {
                String.class, Document.class
            };
        return (MethodType.methodType(Document.class, parameters));
    }

    /**
     * Target type shared by putEntry and putEntryInner: document, key and value in, the document
     * out, so calls can be chained.
     */
    private static MethodType signature1()
    {
        Class<?>[] parameters =
            {
                Document.class, String.class, Object.class
            };
        return (MethodType.methodType(Document.class, parameters));
    }

    /**
     * Sets dataToUpdate on a packet through cell 19; it has the same type as assignDataToUpdate
     * but owns a separate cell, so each is linked on its own.
     */
    private static void storeDataToUpdate(DatabasePlayerUpdatePacket packet, Document document)
    {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    19,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature11()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(19, null, error);
            }
        }
        try
        {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Sets uniqueId through cell 16 on behalf of the public setter; storeUniqueId uses cell 17 for
     * the read path.
     */
    private static void assignUniqueId(DatabasePlayerUpdatePacket packet, UUID uuid)
    {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    16,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature13()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(16, null, error);
            }
        }
        try
        {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, uuid);
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type for a setter-like handle taking the packet and a UUID and returning nothing.
     */
    private static MethodType signature13()
    {
        Class<?>[] parameters =
            {
                DatabasePlayerUpdatePacket.class, UUID.class
            };
        return (MethodType.methodType(void.class, parameters));
    }

    /**
     * Adds a key and value to the document through cell 0 and returns the document handed back,
     * which createDocument returns as the packet body.
     */
    private static Document putEntry(Document document, String key, Object value)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    0,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature1()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(0, null, error);
            }
        }
        try
        {
            return ((Document)((CallSite)linked.get()).getTarget().invokeExact(document, key, value));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same operation and type as putEntry but linked in cell 2, so the first entry of
     * createDocument has its own call site.
     */
    private static Document putEntryInner(Document document, String key, Object value)
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    2,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature1()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(2, null, error);
            }
        }
        try
        {
            return ((Document)((CallSite)linked.get()).getTarget().invokeExact(document, key, value));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Writes the UUID read from an incoming document into the packet through cell 17.
     */
    private static void storeUniqueId(DatabasePlayerUpdatePacket packet, UUID uuid)
    {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    17,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature13()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(17, null, error);
            }
        }
        try
        {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, uuid);
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Hashes the key, keeps the first intConstants[12] bytes (101 ^ 109 = 8) as the DES key,
     * Base64-decodes the input and decrypts it, reading the plaintext as UTF-8.
     */
    private static String decryptDes(String inputString, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // DES needs an 8-byte key, so copyOf trims the longer digest to 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(inputString.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            // Any failure is printed and the slot being filled receives null, so the error shows
            // up later when that string is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each slot is filled by one of three decoders; the int table maps the 20 assignments onto
     * slots 0 to 19 with every slot written exactly once, for example intConstants[8] = 6 and
     * intConstants[10] = 7.
     */
    private static void initStringConstants() {
        // intConstants[20] works out as 135 ^ 147 = 20, one slot per assignment below.
        stringConstants = new String[intConstants[20]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptXor("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptXor("", "");
        stringConstants[intConstants[4]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptCipher("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptXor("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptCipher("", "");
        stringConstants[intConstants[14]] = decryptXor("", "");
        stringConstants[intConstants[15]] = decryptCipher("", "");
        stringConstants[intConstants[11]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptXor("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptDes("", "");
        stringConstants[intConstants[17]] = decryptCipher("", "");
        stringConstants[intConstants[18]] = decryptXor("", "");
        stringConstants[intConstants[19]] = decryptCipher("", "");
    }

    /**
     * Copies strings 5 to 19 into 15 link slots in a permuted order; for example intConstants[7] =
     * 10 and intConstants[5] = 5, so linkStrings[10] gets stringConstants[5].
     */
    private static void initLinkStrings() {
        // intConstants[6] is 111 ^ 73 ^ (55 ^ 30) = 15, matching the fifteen assignments that
        // follow.
        linkStrings = new String[intConstants[6]];
        linkStrings[intConstants[7]] = stringConstants[intConstants[5]];
        linkStrings[intConstants[0]] = stringConstants[intConstants[8]];
        linkStrings[intConstants[9]] = stringConstants[intConstants[10]];
        linkStrings[intConstants[11]] = stringConstants[intConstants[12]];
        linkStrings[intConstants[12]] = stringConstants[intConstants[13]];
        linkStrings[intConstants[4]] = stringConstants[intConstants[7]];
        linkStrings[intConstants[1]] = stringConstants[intConstants[14]];
        linkStrings[intConstants[5]] = stringConstants[intConstants[15]];
        linkStrings[intConstants[2]] = stringConstants[intConstants[11]];
        linkStrings[intConstants[3]] = stringConstants[intConstants[9]];
        linkStrings[intConstants[15]] = stringConstants[intConstants[6]];
        linkStrings[intConstants[14]] = stringConstants[intConstants[16]];
        linkStrings[intConstants[13]] = stringConstants[intConstants[17]];
        linkStrings[intConstants[10]] = stringConstants[intConstants[18]];
        linkStrings[intConstants[8]] = stringConstants[intConstants[19]];
        // Sized by intConstants[2] = 2 for the two field types the bootstrap can pick for getters
        // and setters.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[1]] = Document.class;
        classConstants[intConstants[0]] = UUID.class;
    }

    /**
     * Reads dataToUpdate through cell 5 so createDocument can put it into the outgoing document.
     */
    private static Document getDataToUpdate(DatabasePlayerUpdatePacket packet)
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    5,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature4()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(5, null, error);
            }
        }
        try
        {
            return ((Document)((CallSite)linked.get()).getTarget().invokeExact(packet));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Takes no arguments and returns the CloudBasedCore from cell 7, which received uses to find
     * the online player.
     */
    private static CloudBasedCore getCloudCore()
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    7,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature6()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(7, null, error);
            }
        }
        try
        {
            return ((CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact());
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies the document to the database player through cell 11 and returns a DatabasePlayer,
     * which received discards.
     */
    private static DatabasePlayer updateDatabasePlayer(DatabasePlayer databasePlayer, Document document)
    {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    11,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature9()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(11, null, error);
            }
        }
        try
        {
            return ((DatabasePlayer)((CallSite)linked.get()).getTarget().invokeExact(databasePlayer, document));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Gets the player's stored record from its Redis player through cell 12, typed as
     * DocumentCommon.
     */
    private static DocumentCommon getDatabasePlayer(RedisPlayer redisPlayer)
    {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    12,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature10()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(12, null, error);
            }
        }
        try
        {
            return ((DocumentCommon)((CallSite)linked.get()).getTarget().invokeExact(redisPlayer));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Backs setDataToUpdate through cell 14 with the same target type as storeDataToUpdate.
     */
    private static void assignDataToUpdate(DatabasePlayerUpdatePacket packet, Document document)
    {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    14,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature11()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(14, null, error);
            }
        }
        try
        {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type of the boolean check on an APIPlayer that received uses to decide whether to go
     * on.
     */
    private static MethodType signature7()
    {
        Class<?>[] parameters =
            {
                APIPlayer.class
            };
        return (MethodType.methodType(boolean.class, parameters));
    }

    /**
     * Values come from fixed arithmetic; for instance slot 5 is (156 ^ 153) = 5 and slot 12 is 101
     * ^ 109 = 8, and slots 0 to 5 hold 0 to 5 in order.
     */
    private static void initIntConstants() {
        intConstants = new int[21];
        // 133 ^ 136 = 13 and 163 ^ 174 = 13, so the result is 13 & ~13 = 0.
        intConstants[0] = (133 ^ 136) & ~(163 ^ 174);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 86 ^ 82;
        intConstants[5] = (1 + 131 - 84 + 108 ^ 50 + 97 - 76 + 82);
        intConstants[6] = (111 ^ 73 ^ (55 ^ 30));
        intConstants[7] = (227 ^ 169 ^ (4 ^ 68));
        intConstants[8] = (39 ^ 35 ^ "  ".length());
        intConstants[9] = 108 ^ 98;
        intConstants[10] = 32 ^ 39;
        intConstants[11] = 17 ^ 90 ^ (37 ^ 99);
        intConstants[12] = 101 ^ 109;
        intConstants[13] = 80 ^ 29 ^ (34 ^ 102);
        intConstants[14] = 39 ^ 104 ^ (227 ^ 167);
        intConstants[15] = (1 ^ 13);
        intConstants[16] = 199 ^ 177 ^ (93 ^ 59);
        intConstants[17] = 99 ^ 32 ^ (245 ^ 167);
        intConstants[18] = 121 ^ 126 ^ (210 ^ 199);
        intConstants[19] = 159 ^ 140;
        intConstants[20] = (131 + 80 - 139 + 63 ^ 92 + 122 - 202 + 135);
    }

    /**
     * Reads the packet's UUID through cell 4 for createDocument; getPacketUniqueId has the same
     * type but uses cell 8.
     */
    private static UUID getUniqueId(DatabasePlayerUpdatePacket packet)
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    4,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature3()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(4, null, error);
            }
        }
        try
        {
            return ((UUID)((CallSite)linked.get()).getTarget().invokeExact(packet));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Backs readFromDocument_2 through cell 15, passing the packet and the document and returning
     * the linked result.
     */
    private static ChannelPacket readDocument(DatabasePlayerUpdatePacket packet, Document document)
    {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    15,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature12()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(15, null, error);
            }
        }
        try
        {
            return ((ChannelPacket)((CallSite)linked.get()).getTarget().invokeExact(packet, document));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key's characters in
     * turn, wrapping around the key; for example char 0x41 with key char 0x03 gives 0x42.
     */
    private static String decryptXor(String inputString, String key) {
        // The input must be valid Base64 or Base64's decoder throws IllegalArgumentException,
        // which this method does not catch.
        inputString = new String(Base64.getDecoder().decode(inputString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        final char[] charArray = inputString.toCharArray();
        final int length = charArray.length;
        int i = intConstants[0];
        while (i < length) {
            // keyIndex modulo the key length cycles the key, so a 3-char key is applied to
            // positions 0, 1, 2, 0, 1, and so on.
            result.append((char) (charArray[i] ^ keyChars[keyIndex++ % keyChars.length]));
            i++;
        }
        return String.valueOf(result);
    }

    /**
     * Resolves an APIPlayer from the core object and a UUID through cell 6; received passes the
     * result straight to the boolean check.
     */
    private static APIPlayer getOnlinePlayer(CloudBasedCore core, UUID uuid)
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    6,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature5()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(6, null, error);
            }
        }
        try
        {
            return ((APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, uuid));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type for getting the RedisPlayer that belongs to an APIPlayer.
     */
    private static MethodType signature8()
    {
        Class<?>[] parameters =
            {
                APIPlayer.class
            };
        return (MethodType.methodType(RedisPlayer.class, parameters));
    }

    /**
     * Reads a nested Document under the given key through cell 20 and returns it as the packet's
     * data.
     */
    private static Document extractDocument(String key, Document document)
    {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    20,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature15()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(20, null, error);
            }
        }
        try
        {
            return ((Document)((CallSite)linked.get()).getTarget().invokeExact(key, document));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Like decryptDes but uses the full digest as the key and takes its algorithm and
     * transformation from separate arguments; it also uses decrypt mode 2 and returns null on any
     * failure.
     */
    private static String decryptCipher(String inputString, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(inputString.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The call site name is parsed as an index into linkStrings, and the chosen descriptor picks
     * the member behind the site. Any exception is printed and null returned, which Linkage.site
     * then rejects, so the helper caches a BootstrapMethodError.
     */
    private static CallSite llIIlllIllIIl(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The parts are the owner class name, the member name, a method descriptor or class
            // index, and a kind string.
            String[] parts = linkStrings[Integer.parseInt(siteIndex)].split(stringConstants[intConstants[4]]);
            // Loads the owner by name, which fails with ClassNotFoundException if the class is not
            // visible to this class's loader.
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[1]];
            MethodHandle handle = null;
            // the length of the fourth part selects the kind of member handle
            int kind = parts[intConstants[3]].length();
            // Kind lengths 0 to 2 name a method, with 2 meaning virtual and 0 or 1 meaning static;
            // the third part is then parsed as a JVM method descriptor.
            if (kind <= intConstants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]],
                        DatabasePlayerUpdatePacket.class.getClassLoader());
                if (kind == intConstants[2]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For field kinds the third part is a number indexing classConstants, so 0 gives
                // UUID and 1 gives Document.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    // Length 3 means an instance getter, 4 a static getter, 5 an instance setter,
                    // and any greater length a static setter.
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the handle linked here serves every
            // later call in that cell.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Target type for applying an update document to a DatabasePlayer and getting a DatabasePlayer
     * back.
     */
    private static MethodType signature9()
    {
        Class<?>[] parameters =
            {
                DatabasePlayer.class, Document.class
            };
        return (MethodType.methodType(DatabasePlayer.class, parameters));
    }

    /**
     * Target type for reading a Document out of a packet, used by both getDataToUpdate and
     * getDataToUpdateDoc.
     */
    private static MethodType signature4()
    {
        Class<?>[] parameters =
            {
                DatabasePlayerUpdatePacket.class
            };
        return (MethodType.methodType(Document.class, parameters));
    }

    /**
     * Target type with no parameters that returns the CloudBasedCore.
     */
    private static MethodType signature6()
    {
        Class<?>[] parameters =
            {
            };
        return (MethodType.methodType(CloudBasedCore.class, parameters));
    }

    /**
     * Reads the packet's UUID through cell 8 for received, separately from the cell 4 read used
     * when serializing.
     */
    private static UUID getPacketUniqueId(DatabasePlayerUpdatePacket packet)
    {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    8,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature3()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(8, null, error);
            }
        }
        try
        {
            return ((UUID)((CallSite)linked.get()).getTarget().invokeExact(packet));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type for getting the stored record from a RedisPlayer, declared as DocumentCommon.
     */
    private static MethodType signature10()
    {
        Class<?>[] parameters =
            {
                RedisPlayer.class
            };
        return (MethodType.methodType(DocumentCommon.class, parameters));
    }

    /**
     * Reads the update document through cell 13 so received can hand it to updateDatabasePlayer.
     */
    private static Document getDataToUpdateDoc(DatabasePlayerUpdatePacket packet)
    {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    13,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature4()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(13, null, error);
            }
        }
        try
        {
            return ((Document)((CallSite)linked.get()).getTarget().invokeExact(packet));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Gets the RedisPlayer for a player through cell 10; received calls it only after the player
     * passed the check.
     */
    private static RedisPlayer getRedisPlayer(APIPlayer player)
    {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    10,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature8()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(10, null, error);
            }
        }
        try
        {
            return ((RedisPlayer)((CallSite)linked.get()).getTarget().invokeExact(player));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Runs the boolean check on the player through cell 9; the boolean cast is needed because
     * invokeExact must match the primitive return type.
     */
    private static boolean isAvailable(APIPlayer player)
    {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                    9,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", signature7()),
                    null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(9, null, error);
            }
        }
        try
        {
            return ((boolean)((CallSite)linked.get()).getTarget().invokeExact(player));
        }
        catch (Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Target type for finding an APIPlayer from the core object and a UUID.
     */
    private static MethodType signature5()
    {
        Class<?>[] parameters =
            {
                CloudBasedCore.class, UUID.class
            };
        return (MethodType.methodType(APIPlayer.class, parameters));
    }

    /**
     * Target type for reading a UUID out of a packet, shared by cells 4 and 8.
     */
    private static MethodType signature3()
    {
        Class<?>[] parameters =
            {
                DatabasePlayerUpdatePacket.class
            };
        return (MethodType.methodType(UUID.class, parameters));
    }

    /**
     * Target type for writing a Document into a packet, shared by cells 14 and 19.
     */
    private static MethodType signature11()
    {
        Class<?>[] parameters =
            {
                DatabasePlayerUpdatePacket.class, Document.class
            };
        return (MethodType.methodType(void.class, parameters));
    }

    /**
     * Target type of the document read used by readDocument, returning ChannelPacket.
     */
    private static MethodType signature12()
    {
        Class<?>[] parameters =
            {
                DatabasePlayerUpdatePacket.class, Document.class
            };
        return (MethodType.methodType(ChannelPacket.class, parameters));
    }

    // Caches each lazily linked call site, or the error raised while linking it
    private static final class Linkage
    {
        /**
         * The linked object, a CallSite or the bootstrap MethodHandle; null whenever error is set.
         */
        final Object value;
        /**
         * Set when linking failed; get throws it instead of returning value.
         */
        final LinkageError error;
        /**
         * One slot for the bootstrap handle plus one per helper: cell 1 is the bootstrap and cells
         * 0 and 2 to 20 are the helpers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);

        /**
         * Exactly one of the two arguments is non-null in every call shown.
         */
        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a record only if the cell is still empty, then rereads it, so a losing thread
         * discards its own record and gets the winner's.
         */
        static Linkage keep(int cell, Object value, LinkageError error)
        {
            // compareAndSet against null means a cell, once set, is never replaced, even when a
            // later attempt would have succeeded.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing the cached error makes every call on a failed cell raise the same
         * LinkageError instance.
         */
        Object get()
        {
            if (this.error != null)
            {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), checks that it returned a CallSite whose
         * target type equals the requested MethodType in arguments[2], and returns it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from the bootstrap also fails this test, so a failed member lookup ends
                // up as a ClassCastException here.
                if (!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                // A type mismatch is caught here, at link time, instead of surfacing later as an
                // invokeExact failure in the helper.
                if (!(((CallSite)made).getTarget().type().equals(arguments[2])))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error)
            {
                // Errors such as LinkageError pass through unchanged so the helpers' LinkageError
                // handlers can cache them.
                throw error;
            }
            catch (Throwable throwable)
            {
                // Anything else, such as the ClassCastException above, becomes a
                // BootstrapMethodError, which is a LinkageError, so the calling helper caches it.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, then passes its result through an identity handle for the class in
         * arguments[2], so the result must be of that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if ((bootstrap.type().parameterCount() < 2) ||
                    (!(bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)))
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError a missing or inaccessible
         * member would raise, so bootstrapHandle can cache it like any other linkage error.
         */
        static LinkageError failure(ReflectiveOperationException error)
        {
            // A LinkageError already carried as the cause is returned as is, without wrapping.
            if (error.getCause() instanceof LinkageError)
            {
                return ((LinkageError)error.getCause());
            }
            // The checks below run in order and a later match replaces an earlier one;
            // IncompatibleClassChangeError remains only when no listed exception type matches.
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException)
            {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException)
            {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException)
            {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // Chains the original cause, or the reflective exception itself when it has none, so
            // the stack trace keeps the real failure.
            linkageError.initCause((error.getCause() == null) ? error : error.getCause());
            return linkageError;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable, checked ones included, is
         * rethrown as is; the RuntimeException return type lets callers write throw
         * Linkage.pass(t) to end their method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T
        {
            throw ((T)error);
        }
    }
}
