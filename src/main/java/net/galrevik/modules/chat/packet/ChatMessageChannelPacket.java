/*
 * Carries one ChatMessage as a channel packet. createDocument wraps a Document built from the
 * message under a single key, and readFromDocument fills a fresh ChatMessage from the Document
 * stored under another key. received appends the message to a per-UUID list in the chat adapter's
 * cache, then stores the message again under an int-based Finder. Nearly every member access,
 * library call and boxing step goes through a private static wrapper that resolves a method handle
 * once through a bootstrap method, keeps the call site or its failure in a Linkage slot, and then
 * calls the target with invokeExact. The static initializer must build intConstants before the
 * string and call-site tables, because both tables, the three string helpers and bootstrap index
 * through it.
 */
package net.galrevik.modules.chat.packet;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ChatMessageAdapter;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

/**
 * All state besides chatMessage is static and shared by every instance: the tables filled once by
 * the static initializer and the Linkage slots filled on first use.
 */
public class ChatMessageChannelPacket extends ChannelPacket {

    /**
     * Field types for bootstrap's getter and setter cases, picked by the number in an entry's
     * third part; initCallSiteNames gives it a single element, ChatMessage.class, so only index 0
     * resolves.
     */
    private static Class[] classConstants;
    /**
     * Holds 27 decoded strings. Indices 0 to 3 are the keys received passes to its Finders, 4 is
     * the key createDocument writes, 5 the key readFromDocument reads and 6 the separator
     * bootstrap splits on. Indices 7 to 26 are copied into callSiteNames. A slot filled by
     * decryptDes or decryptWithDigestKey is null if that helper failed.
     */
    private static String[] stringConstants;
    /**
     * Twenty entries, one for each index 0 to 19, each copied from one of stringConstants 7 to 26
     * in a shuffled order; bootstrap parses its name argument as an index into this table.
     */
    private static String[] callSiteNames;
    /**
     * The carried message, public and mutable; the class has only the default constructor, so it
     * is null until something assigns it.
     */
    public ChatMessage chatMessage;
    /**
     * Index table used by every other table; each entry evaluates to its own index, so
     * intConstants[i] is i for each i from 0 to 27.
     */
    private static int[] intConstants;

    static {
        // Order matters: initStringConstants sizes its array from intConstants and its helpers
        // read it, and initCallSiteNames copies from stringConstants, so a different order would
        // index into a null array.
        initIntConstants();
        initStringConstants();
        initCallSiteNames();
    }

    /**
     * Hashes the UTF-8 bytes of key to form the secret key, Base64-decodes s and decrypts it; mode
     * intConstants[2] is 2, the value of Cipher.DECRYPT_MODE. Unlike decryptDes it uses the whole
     * digest as the key. Any exception is printed and turned into a null return, which the caller
     * then stores in its table slot.
     */
    private static String decryptWithDigestKey(String s, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            // The order is Base64 decode, then decrypt, then read the plaintext bytes as UTF-8;
            // reading s as UTF-8 first is lossless because Base64 text is plain ASCII.
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The failure is logged instead of rethrown, so static initialization carries on with
            // a null entry.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each of the 27 slots exactly once, though not in index order, choosing one of three
     * decoding helpers per slot. decryptXor catches nothing, so an exception there aborts static
     * initialization of the class with ExceptionInInitializerError, while a failure in the other
     * two helpers only leaves a null slot.
     */
    private static void initStringConstants() {
        // intConstants[27] is 27, so valid indices are 0 to 26, matching the assignments below.
        stringConstants = new String[intConstants[27]];
        stringConstants[intConstants[0]] = decryptXor("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptXor("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptXor("", "");
        stringConstants[intConstants[11]] = decryptXor("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[14]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptXor("", "");
        stringConstants[intConstants[16]] = decryptXor("", "");
        stringConstants[intConstants[17]] = decryptXor("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[19]] = decryptXor("", "");
        stringConstants[intConstants[20]] = decryptXor("", "");
        // Slot 7 is filled after slot 20; the order has no effect because no entry is built from
        // another.
        stringConstants[intConstants[7]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[21]] = decryptXor("", "");
        stringConstants[intConstants[22]] = decryptXor("", "");
        stringConstants[intConstants[23]] = decryptDes("", "");
        stringConstants[intConstants[24]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[25]] = decryptXor("", "");
        stringConstants[intConstants[26]] = decryptXor("", "");
    }

    /**
     * Resets the packet's message, fills it from the Document fetched from the input under key
     * stringConstants[5], and returns this same packet rather than a new one, so caller and result
     * share the object. The DocumentCommon produced by the fill step is discarded.
     */
    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Hands the packet a fresh ChatMessage first. The next call reads the message back through
        // a separate wrapper instead of using this local instance, so the two steps agree only if
        // the first stores what the second reads.
        assignNewChatMessage(this, new ChatMessage());
        // Argument order follows the wrapper shapes: the message to fill comes first, and the key
        // comes before the input Document.
        readChatMessage(getChatMessageField(this), getDocumentValue(stringConstants[intConstants[5]], document));
        return this;
    }

    /**
     * A blank instance whose chatMessage is null; it shares only the static tables and Linkage
     * slots with this one.
     */
    @Override
    public ChannelPacket emptyPacket() {
        return new ChatMessageChannelPacket();
    }

    /**
     * Goes through slot 5 rather than assigning the field directly; a null argument is passed on
     * unchanged.
     */
    public void setChatMessage(ChatMessage chatMessage) {
        setChatMessageField(this, chatMessage);
    }

    /**
     * Reads through slot 6, so for a packet that never had a message set or read the result is
     * whatever the bound target yields for an unset field.
     */
    public ChatMessage getChatMessage() {
        return getChatMessageValue(this);
    }

    /**
     * Each entry is a constant expression equal to its own index: for example 0x11 ^ 0x14 is 5, "
     * ".length() is 2 and 0xB5 ^ 0xBD is 8. They must keep those values, because other code
     * assumes, for instance, that intConstants[27] sizes a table indexed 0 to 26 and that
     * intConstants[2] is the decrypt mode.
     */
    private static void initIntConstants() {
        intConstants = new int[28];
        // Works out to 0: the left side is 0x57, and the right side is 223 ^ 136 ^ -1, which is
        // the bitwise complement of 0x57; x & ~x is always 0.
        intConstants[0] = (0x4F ^ 0x7D ^ (0xCE ^ 0xAB)) & (113 + 201 - 93 + 2 ^ 57 + 100 - 143 + 122 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // Evaluated as 0x26 ^ 0x22, which is 4.
        intConstants[4] = 0x19 ^ 0x3F ^ (0x52 ^ 0x70);
        intConstants[5] = 0x11 ^ 0x14;
        intConstants[6] = 0xA8 ^ 0x80 ^ (0xB ^ 0x25);
        intConstants[7] = 0xD6 ^ 0xC2;
        intConstants[8] = 0x6A ^ 0x6D;
        intConstants[9] = 0xB5 ^ 0xBD;
        intConstants[10] = 0x2 ^ 0x24 ^ (0x18 ^ 0x32);
        intConstants[11] = 0x4C ^ 0x6 ^ (0xEB ^ 0xA8);
        intConstants[12] = 0xC5 ^ 0xBB ^ (0x5E ^ 0x2E);
        intConstants[13] = 0x33 ^ 0x4A ^ (0xCF ^ 0xBC);
        intConstants[14] = 0x12 ^ 0x36 ^ (0x8E ^ 0xA1);
        intConstants[15] = 0x96 ^ 0x9B;
        intConstants[16] = 0x69 ^ 0x66;
        intConstants[17] = 0x5B ^ 0x4B;
        intConstants[18] = 0x4E ^ 0x5F;
        intConstants[19] = 0xC0 ^ 0xC6 ^ (0x85 ^ 0x91);
        // Addition binds tighter than ^, so this is 177 ^ 162, which is 19.
        intConstants[20] = 54 + 63 - -54 + 6 ^ 54 + 34 - 11 + 85;
        intConstants[21] = 0x3F ^ 0x2A;
        intConstants[22] = 0x9D ^ 0x8B;
        intConstants[23] = 0x8D ^ 0x9A;
        intConstants[24] = 0xB5 ^ 0xAD;
        intConstants[25] = 0x37 ^ 0x2E;
        intConstants[26] = 0x99 ^ 0x83;
        intConstants[27] = 0 ^ 0x1B;
    }

    /**
     * Follows the same steps as decryptWithDigestKey, but cuts the digest to intConstants[9],
     * which is 8 bytes, the key length DES needs. Both the key spec and the cipher name DES, so
     * the provider's default mode and padding apply. On failure it prints the trace and returns
     * null.
     */
    private static String decryptDes(String s, String key) {
        try {
            // Arrays.copyOf keeps the first 8 digest bytes, or pads with zero bytes if the digest
            // were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 20-entry table that bootstrap parses; each callSiteNames[k] takes one of
     * stringConstants 7 to 26, for example callSiteNames[4] takes stringConstants[9]. It also
     * creates classConstants, so it must finish before any wrapper links a field access.
     */
    private static void initCallSiteNames() {
        // The size comes from intConstants[7], which is 20.
        callSiteNames = new String[intConstants[7]];
        callSiteNames[intConstants[0]] = stringConstants[intConstants[8]];
        callSiteNames[intConstants[4]] = stringConstants[intConstants[9]];
        callSiteNames[intConstants[10]] = stringConstants[intConstants[11]];
        callSiteNames[intConstants[12]] = stringConstants[intConstants[13]];
        callSiteNames[intConstants[8]] = stringConstants[intConstants[14]];
        callSiteNames[intConstants[11]] = stringConstants[intConstants[10]];
        callSiteNames[intConstants[3]] = stringConstants[intConstants[15]];
        callSiteNames[intConstants[5]] = stringConstants[intConstants[12]];
        callSiteNames[intConstants[6]] = stringConstants[intConstants[16]];
        callSiteNames[intConstants[2]] = stringConstants[intConstants[17]];
        callSiteNames[intConstants[1]] = stringConstants[intConstants[18]];
        callSiteNames[intConstants[18]] = stringConstants[intConstants[19]];
        callSiteNames[intConstants[16]] = stringConstants[intConstants[20]];
        callSiteNames[intConstants[19]] = stringConstants[intConstants[7]];
        callSiteNames[intConstants[20]] = stringConstants[intConstants[21]];
        callSiteNames[intConstants[17]] = stringConstants[intConstants[22]];
        callSiteNames[intConstants[13]] = stringConstants[intConstants[23]];
        callSiteNames[intConstants[9]] = stringConstants[intConstants[24]];
        callSiteNames[intConstants[14]] = stringConstants[intConstants[25]];
        callSiteNames[intConstants[15]] = stringConstants[intConstants[26]];
        // A single slot, holding ChatMessage.class at index 0; an entry naming any other
        // field-type index fails inside bootstrap and yields no call site.
        classConstants = new Class[intConstants[1]];
        classConstants[intConstants[0]] = ChatMessage.class;
    }

    /**
     * Fetches the chat message cache, appends this packet's message to the list kept for the
     * message's UUID, writes that list back, and finally stores the message under a Finder built
     * from an int read from the message. Each step reads the message afresh through its own
     * wrapper, so all steps see the same message only because nothing changes the packet in
     * between.
     */
    @Override
    public void received() {
        List<ChatMessage> list = null;
        // Read from the inside out: the core comes first, then its AdapterHandler, then the
        // ChatMessageAdapter, then its cache; each hop is a separately linked call.
        AdapterCache<ChatMessage> cache = getChatMessageCache(getChatMessageAdapter(getAdapterHandler(getCloudBasedCore())));
        // Builds a Finder from key stringConstants[0] and the message's UUID and asks whether the
        // cache has it. When it does not, a new empty list is started, so the first message for a
        // UUID produces a list of one.
        if (!cacheContains(cache, createFinderForUuid(stringConstants[intConstants[0]], getUuidOf(readOwnChatMessage(this))))) {
            list = new ArrayList<>();
        } else {
            // Otherwise fetches the stored value using key stringConstants[1]; the raw cast to
            // List throws ClassCastException if the cache holds something that is not a List.
            list = (List) cacheGet(cache, createFinderForKey(stringConstants[intConstants[1]], getUuidValue(readChatMessageForList(this))));
        }
        // Appends the message; the boolean the add reports is ignored.
        listAdd(list, getChatMessageForList(this));
        // Stores the list under a Finder built from key stringConstants[2] and the message's UUID;
        // because this comes after the add, the stored list includes the new message.
        cachePut(cache, createFinderForPut(stringConstants[intConstants[2]], getUuidForPut(getChatMessageForPut(this))), list);
        // Separately stores the message itself under a Finder built from key stringConstants[3]
        // and an int read from the message, boxed first because that Finder shape takes an
        // Integer.
        cachePutAgain(cache, createFinderFromKey(stringConstants[intConstants[3]], boxInt(getChatMessageCount(getChatMessageForCount(this)))), getChatMessageForSend(this));
    }

    /**
     * Creates a fresh Document with one entry, key stringConstants[4] mapped to the Document built
     * from the carried message, and returns whatever Document the slot 31 target gives back.
     */
    @Override
    public Document createDocument() {
        return documentPut(new Document(), stringConstants[intConstants[4]], createDocumentFor(getChatMessageForDoc(this)));
    }

    /**
     * Delegates to slot 34, which takes this packet and the Document and returns a ChannelPacket;
     * returning it as a DocumentCommon compiles only because ChannelPacket is a DocumentCommon.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return readFromDocumentCall(this, document);
    }

    /**
     * Base64-decodes s into UTF-8 text, then XORs each character with the key character at
     * keyIndex modulo the key length, cycling through the key. With a three-character key, text
     * characters 0, 1, 2, 3 use key characters 0, 1, 2, 0; for one pair, 'A' (0x41) XOR 'B' (0x42)
     * gives 0x03. Applying the same key again restores the input, since XOR undoes itself. Unlike
     * the cipher helpers it catches no exceptions.
     */
    private static String decryptXor(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex advances in step with charIndex; both start at intConstants[0], which is 0.
        int keyIndex = intConstants[0];
        char[] sChars = s.toCharArray();
        int length = sChars.length;
        for (int charIndex = intConstants[0]; charIndex < length; ++charIndex) {
            char sChar = sChars[charIndex];
            // Casting the int result back to char loses nothing, because XOR of two 16-bit chars
            // stays within 16 bits.
            stringBuilder.append((char) (sChar ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    // Resolves a call site from an encoded "owner/name/descriptor/kind" entry in callSiteNames.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The numeric name selects an entry, which is split on the separator in
            // stringConstants[6]; String.split treats that separator as a regular expression. The
            // parts are owner class name, member name, a descriptor or field-type index, and a
            // fourth part whose length alone picks the handle kind.
            String[] parts = callSiteNames[Integer.parseInt(siteIndex)].split(stringConstants[intConstants[6]]);
            // Class.forName with one argument uses this class's loader and initializes the owner
            // class if it is not yet initialized.
            Class owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part counts, never its characters: lengths 0 to 2
            // select a method, anything longer a field.
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // For methods the third part is a JVM method descriptor such as
                // (Ljava/lang/String;)V, resolved against this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]], ChatMessageChannelPacket.class.getClassLoader());
                // Length 2 gives findVirtual, whose handle takes the receiver as its first
                // parameter; lengths 0 and 1 both give findStatic.
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields the third part is a decimal index into classConstants, so "0" selects
                // ChatMessage.class.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and any
                // greater length falls through to a static setter.
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes its target, so a slot's behaviour cannot change after it is
            // linked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // The null return is handed back to Linkage.link, which rejects it as not a CallSite
            // and turns it into a BootstrapMethodError that the calling wrapper caches.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the target bound to slot 0 with the (packet, ChatMessage) shape of type$1. Like every
     * wrapper below, it links lazily. The first call has Linkage.link run the handle from handle$0
     * with a fresh lookup, a name and the wanted MethodType, then stores the call site, or the
     * LinkageError raised, through keep. Later calls reuse that entry and never relink, so a
     * failure repeats on every call.
     */
    private static void assignNewChatMessage(ChatMessageChannelPacket packet, ChatMessage message) {
        // An empty slot means the call site has not been linked yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // keep installs this result only if the slot is still empty and returns what the
                // slot holds, so threads linking at once all use the first stored entry.
                linkage = Linkage.keep(0, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError linkageError) {
                // Caching the error means each later call rethrows that same LinkageError through
                // get instead of trying again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact demands that the call's static types match the target type exactly, which
        // link checks in advance; in value-returning wrappers the cast on the call is part of that
        // match.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, message);
        } catch (Throwable invEx) {
            // pass rethrows whatever the target threw, checked exceptions included, although this
            // method declares none.
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Looks up, once, a static method of this class with type$0's shape, the same shape bootstrap
     * has, and caches the handle in slot 1. A ReflectiveOperationException is converted by
     * Linkage.failure into a matching LinkageError and cached. Each wrapper then gets that error
     * from here, catches it and caches it in its own slot as well.
     */
    private static MethodHandle handle$0() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatMessageChannelPacket.class, "", type$0()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // get throws the cached error instead of returning a handle when the lookup failed.
        return (MethodHandle) linkage.get();
    }

    /**
     * The bootstrap shape: Lookup, String name and MethodType in, CallSite out. A new MethodType
     * is built on each call; MethodType equality compares value, not identity, which link's type
     * check relies on.
     */
    private static MethodType type$0() {
        Class lookupType = MethodHandles.Lookup.class;
        Class nameType = String.class;
        Class methodTypeType = MethodType.class;
        Class returnType = CallSite.class;
        Class[] parameters = new Class[]{lookupType, nameType, methodTypeType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * (packet, ChatMessage) returning void, shared by slots 0 and 5; an instance setter on the
     * packet or a virtual void method taking a ChatMessage yields this receiver-first shape.
     */
    private static MethodType type$1() {
        Class packetType = ChatMessageChannelPacket.class;
        Class messageType = ChatMessage.class;
        Class returnType = Void.TYPE;
        Class[] parameters = new Class[]{packetType, messageType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 2 passes the message and the Document to its target and returns the DocumentCommon
     * result, which readFromDocument ignores.
     */
    private static DocumentCommon readChatMessage(ChatMessage message, Document document) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (DocumentCommon) ((CallSite) linkage.get()).getTarget().invokeExact(message, document);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (ChatMessage, Document) to DocumentCommon, used only by slot 2.
     */
    private static MethodType type$2() {
        Class messageType = ChatMessage.class;
        Class documentType = Document.class;
        Class returnType = DocumentCommon.class;
        Class[] parameters = new Class[]{messageType, documentType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 3, called by readFromDocument right after the reset; it returns what the bound (packet)
     * to ChatMessage target yields for the given packet.
     */
    private static ChatMessage getChatMessageField(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (packet) to ChatMessage, shared by nine wrappers (slots 3, 6, 14, 18, 20, 24, 29, 30 and
     * 33); each still links on its own and may bind a different member.
     */
    private static MethodType type$3() {
        Class packetType = ChatMessageChannelPacket.class;
        Class returnType = ChatMessage.class;
        Class[] parameters = new Class[]{packetType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 4 takes the key first and the Document second, as in type$4, and returns the target's
     * Document, which readFromDocument uses as the source to read from.
     */
    private static Document getDocumentValue(String key, Document document) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (String, Document) to Document, used only by slot 4.
     */
    private static MethodType type$4() {
        Class keyType = String.class;
        Class documentType = Document.class;
        Class returnType = Document.class;
        Class[] parameters = new Class[]{keyType, documentType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 5, behind setChatMessage; it has the same shape as slot 0 but is linked separately.
     */
    private static void setChatMessageField(ChatMessageChannelPacket packet, ChatMessage message) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 6, behind getChatMessage.
     */
    private static ChatMessage getChatMessageValue(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 7 goes from the chat adapter to its AdapterCache; the raw return type lets received
     * assign it to AdapterCache<ChatMessage> with only an unchecked warning.
     */
    private static AdapterCache getChatMessageCache(ChatMessageAdapter adapter) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$5()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linkage.get()).getTarget().invokeExact(adapter);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * ChatMessageAdapter to AdapterCache, used only by slot 7.
     */
    private static MethodType type$5() {
        Class adapterType = ChatMessageAdapter.class;
        Class returnType = AdapterCache.class;
        Class[] parameters = new Class[]{adapterType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 8, the second hop of received's chain, from the AdapterHandler to the
     * ChatMessageAdapter.
     */
    private static ChatMessageAdapter getChatMessageAdapter(AdapterHandler handler) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$6()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * AdapterHandler to ChatMessageAdapter, used only by slot 8.
     */
    private static MethodType type$6() {
        Class handlerType = AdapterHandler.class;
        Class returnType = ChatMessageAdapter.class;
        Class[] parameters = new Class[]{handlerType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 9, the first instance hop of received's chain, from the core to its AdapterHandler.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$7()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * CloudBasedCore to AdapterHandler, used only by slot 9.
     */
    private static MethodType type$7() {
        Class coreType = CloudBasedCore.class;
        Class returnType = AdapterHandler.class;
        Class[] parameters = new Class[]{coreType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 10 takes no arguments, so whatever it binds needs no receiver; it starts received's
     * chain.
     */
    private static CloudBasedCore getCloudBasedCore() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$8()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * An empty parameter array yields a shape with no arguments.
     */
    private static MethodType type$8() {
        Class returnType = CloudBasedCore.class;
        Class[] parameters = new Class[0];
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 11 asks the cache about a Finder; the (boolean) cast has to match type$9's primitive
     * return exactly, or invokeExact would throw.
     */
    private static boolean cacheContains(AdapterCache cache, Finder finder) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$9()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(cache, finder);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Boolean.TYPE is the primitive boolean, not the Boolean wrapper.
     */
    private static MethodType type$9() {
        Class cacheType = AdapterCache.class;
        Class finderType = Finder.class;
        Class returnType = Boolean.TYPE;
        Class[] parameters = new Class[]{cacheType, finderType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 12 builds the Finder for received's existence check; slots 16 and 22 share its shape,
     * so the three Finders differ only in the key string and the target each slot binds.
     */
    private static Finder createFinderForUuid(String key, UUID uuid) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, uuid);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (String, UUID) to Finder, shared by slots 12, 16 and 22.
     */
    private static MethodType type$10() {
        Class keyType = String.class;
        Class uuidType = UUID.class;
        Class returnType = Finder.class;
        Class[] parameters = new Class[]{keyType, uuidType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 13 reads a UUID from the message, which received passes straight into the Finder for
     * the existence check.
     */
    private static UUID getUuidOf(ChatMessage message) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * ChatMessage to UUID, shared by slots 13, 17 and 23.
     */
    private static MethodType type$11() {
        Class messageType = ChatMessage.class;
        Class returnType = UUID.class;
        Class[] parameters = new Class[]{messageType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 14, the message read for the existence check.
     */
    private static ChatMessage readOwnChatMessage(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 15 fetches a value from the cache as a plain Object; received narrows it to List.
     */
    private static Object cacheGet(AdapterCache cache, Finder finder) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$12()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(cache, finder);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * The Object return means the exact call in cacheGet casts to Object, and the narrowing to
     * List happens afterwards in received.
     */
    private static MethodType type$12() {
        Class cacheType = AdapterCache.class;
        Class finderType = Finder.class;
        Class returnType = Object.class;
        Class[] parameters = new Class[]{cacheType, finderType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 16 builds the Finder used to fetch the existing list.
     */
    private static Finder createFinderForKey(String key, UUID uuid) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, uuid);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 17, the UUID for the fetch Finder.
     */
    private static UUID getUuidValue(ChatMessage message) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 18, the message whose UUID keys the fetch.
     */
    private static ChatMessage readChatMessageForList(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 19 adds an element to a List and returns the boolean its target reports; received
     * ignores it.
     */
    private static boolean listAdd(List list, Object object) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$13()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * The parameters are the List interface and Object, so no element type is checked at this
     * call.
     */
    private static MethodType type$13() {
        Class listType = List.class;
        Class elementType = Object.class;
        Class returnType = Boolean.TYPE;
        Class[] parameters = new Class[]{listType, elementType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 20, the message that gets appended to the list.
     */
    private static ChatMessage getChatMessageForList(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 21 stores a value in the cache under a Finder; its target returns nothing, so the exact
     * call has no cast.
     */
    private static void cachePut(AdapterCache cache, Finder finder, Object object) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$14()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cache, finder, object);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (AdapterCache, Finder, Object) returning void, shared by slots 21 and 25.
     */
    private static MethodType type$14() {
        Class cacheType = AdapterCache.class;
        Class finderType = Finder.class;
        Class valueType = Object.class;
        Class returnType = Void.TYPE;
        Class[] parameters = new Class[]{cacheType, finderType, valueType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 22 builds the Finder the list is written back under.
     */
    private static Finder createFinderForPut(String key, UUID uuid) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, uuid);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 23, the UUID for the write-back Finder.
     */
    private static UUID getUuidForPut(ChatMessage message) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 24, the message whose UUID keys the write-back.
     */
    private static ChatMessage getChatMessageForPut(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 25, the final write in received, which stores the message itself.
     */
    private static void cachePutAgain(AdapterCache cache, Finder finder, Object object) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$14()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cache, finder, object);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 26 works like the other Finder builders but takes an Integer instead of a UUID,
     * matching type$15.
     */
    private static Finder createFinderFromKey(String key, Integer value) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$15()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, value);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Uses Integer.class, the boxed type, rather than Integer.TYPE; that is why received boxes the
     * int before building this Finder.
     */
    private static MethodType type$15() {
        Class keyType = String.class;
        Class valueType = Integer.class;
        Class returnType = Finder.class;
        Class[] parameters = new Class[]{keyType, valueType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 27 turns a primitive int into an Integer through the bound target instead of
     * autoboxing, following type$16.
     */
    private static Integer boxInt(int value) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$16()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Primitive int in, boxed Integer out, used only by slot 27.
     */
    private static MethodType type$16() {
        Class valueType = Integer.TYPE;
        Class returnType = Integer.class;
        Class[] parameters = new Class[]{valueType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 28 reads a primitive int from the message; the (int) cast matches type$17's
     * Integer.TYPE return.
     */
    private static int getChatMessageCount(ChatMessage message) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$17()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * ChatMessage to primitive int, used only by slot 28.
     */
    private static MethodType type$17() {
        Class messageType = ChatMessage.class;
        Class returnType = Integer.TYPE;
        Class[] parameters = new Class[]{messageType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 29, the message the int for the last Finder is read from.
     */
    private static ChatMessage getChatMessageForCount(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 30, the message stored as the value of received's final put.
     */
    private static ChatMessage getChatMessageForSend(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 31 puts a key and value into the given Document and returns the Document its target
     * yields, which createDocument returns directly.
     */
    private static Document documentPut(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$18()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (Document, String, Object) to Document, used only by slot 31.
     */
    private static MethodType type$18() {
        Class documentType = Document.class;
        Class keyType = String.class;
        Class valueType = Object.class;
        Class returnType = Document.class;
        Class[] parameters = new Class[]{documentType, keyType, valueType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 32 builds a Document from the message, which createDocument nests under its key.
     */
    private static Document createDocumentFor(ChatMessage message) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$19()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(message);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * ChatMessage to Document, used only by slot 32.
     */
    private static MethodType type$19() {
        Class messageType = ChatMessage.class;
        Class returnType = Document.class;
        Class[] parameters = new Class[]{messageType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    /**
     * Slot 33, the message createDocument serializes.
     */
    private static ChatMessage getChatMessageForDoc(ChatMessageChannelPacket packet) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (ChatMessage) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * Slot 34 is the one wrapper that passes this packet together with a Document;
     * readFromDocument_2 returns its ChannelPacket result.
     */
    private static ChannelPacket readFromDocumentCall(ChatMessageChannelPacket packet, Document document) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (ChannelPacket) ((CallSite) linkage.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable invEx) {
            throw Linkage.pass(invEx);
        }
    }

    /**
     * (packet, Document) to ChannelPacket, used only by slot 34.
     */
    private static MethodType type$20() {
        Class packetType = ChatMessageChannelPacket.class;
        Class documentType = Document.class;
        Class returnType = ChannelPacket.class;
        Class[] parameters = new Class[]{packetType, documentType};
        MethodType methodType = MethodType.methodType(returnType, parameters);
        return methodType;
    }

    // Caches each resolved call site (or its linkage failure) in a fixed slot.
    private static final class Linkage {
        /**
         * The linked object: a CallSite in wrapper slots, a MethodHandle in slot 1; null whenever
         * error is set.
         */
        final Object value;
        /**
         * Set when linking failed; get rethrows it on every call.
         */
        final LinkageError error;
        /**
         * One entry per index 0 to 34; compareAndSet keeps only the first entry stored in each.
         */
        static final AtomicReferenceArray<Linkage> cells;

        /**
         * Every call in this class passes exactly one non-null argument, either the linked object
         * or the error.
         */
        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Publishes an entry only into an empty slot and returns the slot's current entry, so a
         * thread that loses the race receives the winner's value or error, never its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored error object each time, so later failures look identical to the
         * first.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap handle with lookup, name and MethodType in that order and accepts
         * only a CallSite whose target type equals arguments[2]. A result of the wrong kind or
         * with a mismatched type raises ClassCastException or WrongMethodTypeException; since
         * neither is an Error, both end up wrapped in BootstrapMethodError, while an Error such as
         * LinkageError passes through unchanged.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Handles a bootstrap that yields a value rather than a call site. It requires at least
         * two parameters with a Lookup first, runs the bootstrap, then passes the result through
         * MethodHandles.identity for the Class in arguments[2], converting it to that type; a
         * value that does not fit ends as a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class) arguments[2]).invoke(made);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup exception into a LinkageError: a LinkageError cause is
         * returned as it is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and
         * anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The cause becomes the exception's own cause when it has one, else the exception
                // itself, so the trace still shows where the lookup failed.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased and checks nothing at run time, so the original throwable
            // propagates; callers write throw Linkage.pass(x) only so the compiler treats the
            // statement as ending there.
            throw (T) thrown;
        }

        static {
            // Thirty-five slots: 0 and 2 to 34 for the wrappers and 1 for handle$0; a new wrapper
            // needs a new index and a larger size here.
            cells = new AtomicReferenceArray<>(35);
        }
    }

}
