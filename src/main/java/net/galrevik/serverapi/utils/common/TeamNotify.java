/*
 * Collects notification lines under a key and dispatches them by the running environment. Every
 * member access goes through a lazily linked method-handle call site. A static initializer fills a
 * number table, then a string table decoded by one of three routines, then a table of link
 * descriptions copied from those strings. Each private static wrapper owns one slot in
 * Linkage.cells: on first use it runs bootstrap through Linkage.site, caches the resulting
 * ConstantCallSite or the error, then calls the site's target with invokeExact. Callers build an
 * instance, chain addMessage calls and may then call send.
 */
package net.galrevik.serverapi.utils.common;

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
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.impl.TeamNotifyChannelPacket;

/**
 * Instances hold only the message list and the key; all linkage state is static and shared by
 * every instance in the class loader.
 */
public class TeamNotify {

    /**
     * The reference is final, but the list is public and mutable, so any holder can add or remove
     * lines without going through addMessage.
     */
    public final LinkedList<String> messages = new LinkedList<>();
    /**
     * Set once by the constructor with no check, so a null key passed in stays null.
     */
    public final String notifyKey;

    /**
     * Uses two call sites: one of type (TeamNotify)LinkedList resolves a list from this instance,
     * and one of type (LinkedList,Object)boolean is applied to that list and the message. The
     * boolean result is dropped and this is returned so calls can be chained.
     */
    public TeamNotify addMessage(String message) {
        addToList(getMessageList(this), message);
        return this;
    }

    public TeamNotify(String notifyKey) {
        this.notifyKey = notifyKey;
    }

    /**
     * Chooses a branch by indexing an int array from call site 3 with an int from call site 4. An
     * entry of 1 takes the Bungee path and 2 or 3 fill a channel packet. Any other value,
     * including the 0 an int array holds in slots never written, does nothing. An index at or past
     * the array's length throws ArrayIndexOutOfBoundsException.
     */
    public void send() {
        // Evaluation runs innermost first: the core, then its environment, then the int, and only
        // then the array read. A site that failed to link throws its cached LinkageError here, and
        // again on every later call.
        switch (getSwitchMap()[getOrdinal(fetchEnvironment(fetchCloudCore()))]) {
            case 1:
                // The core is fetched through cell 9 rather than cell 6; each use links and caches
                // on its own, even when the method types match.
                sendToBungee(fetchBungeeCore(fetchCloudCoreForBungee()), this);
                break;
            case 2:
            case 3:
                // Three setters fill the packet in turn: the message list, the key, and a
                // one-element service array built from the service the core's site returns.
                TeamNotifyChannelPacket teamNotifyChannelPacket = new TeamNotifyChannelPacket();
                setPacketMessages(teamNotifyChannelPacket, getMessagesForPacket(this));
                setPacketKey(teamNotifyChannelPacket, getNotifyKeyForPacket(this));
                setPacketServices(teamNotifyChannelPacket, new ICloudService[]{fetchService(fetchCloudCoreForService())});
                break;
            default:
                break;
        }
    }

    /**
     * Returns whatever the (TeamNotify)LinkedList site in cell 17 yields for this instance; that
     * link is separate from the ones addMessage and send use.
     */
    public LinkedList<String> getMessages() {
        return getPendingMessages(this);
    }

    /**
     * Resolved through cell 18, which shares its method type with cell 13 in send but is linked
     * independently.
     */
    public String getNotifyKey() {
        return getKeyOf(this);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key char at
     * index modulo key length, cycling through the key. With a three-char key, input index 4 uses
     * key char 1. Unlike the other two decoders, this one catches nothing, so its exceptions reach
     * the caller.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyCharArray = key.toCharArray();
        int c = 0;
        for(char character : input.toCharArray()) {
            decrypted.append((char) (character ^ keyCharArray[c%keyCharArray.length]));
            c++;
        }
        return String.valueOf(decrypted);
    }
    /**
     * Hashes the key with MessageDigest, uses the whole digest as the secret key and decrypts the
     * Base64-decoded input, reading the plaintext as UTF-8. Any exception is printed and null is
     * returned, so a failed slot holds null instead of stopping class initialization.
     */
    private static String decryptDefault(String input, String key) {
        try {
            byte[] encodedInput = input.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] encryptedKey = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(encryptedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Same flow as decryptDefault, but for DES. The digest is cut to its first 8 bytes because a
     * DES key is 8 bytes long. Naming only the algorithm lets the provider choose its default mode
     * and padding.
     */
    private static String decryptDes(String input, String key) {
        try {
            byte[] encodedInput = input.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] encryptedKey = Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), 8);
            SecretKeySpec secretKey = new SecretKeySpec(encryptedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Decoded values, written once by initStrings and read by bootstrap for its separator and by
     * initBootstrapNames.
     */
    private static String[] strings;
    /**
     * Index constants used everywhere in this class instead of literals.
     */
    private static int[] ints;
    /**
     * Link descriptions, selected by the int that bootstrap parses from the invoked name.
     */
    private static String[] bootstrapNames;
    static {
        // Order matters: strings is sized and indexed from ints, and bootstrapNames copies from
        // strings, so each init must run after the one before it.
        initInts();
        initStrings();
        initBootstrapNames();
    }
    /**
     * Several entries are lengths of space-only strings, which equal the number of spaces.
     * Bootstrap and the table setup use these as array positions, so changing any value changes
     * which slot is read.
     */
    private static void initInts() {
        ints = new int[15];
        ints[0] = " ".length();
        ints[1] = 0;
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 13;
        ints[7] = 11;
        ints[8] = 8;
        ints[9] = 6;
        ints[10] = 7;
        ints[11] = 9;
        ints[12] = 10;
        ints[13] = 12;
        ints[14] = 14;
    }
    private static void initStrings() {
        // Each slot is written once, in no fixed order. decryptDefault and decryptDes leave null
        // in a slot on failure, while an exception from decryptXor escapes the static initializer.
        strings = new String[ints[14]];
        strings[ints[1]] = decryptXor("", "");
        strings[ints[0]] = decryptDefault("", "");
        strings[ints[3]] = decryptDefault("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDefault("", "");
        strings[ints[9]] = decryptDefault("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[8]] = decryptDefault("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[12]] = decryptDefault("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[6]] = decryptXor("", "");
    }
    private static void initBootstrapNames() {
        // Entries are strings slots copied to new positions. The description a call site gets
        // depends on the number in its invoked name, not on the order of these lines, so
        // reordering either table changes what each site links to.
        bootstrapNames = new String[ints[6]];
        bootstrapNames[ints[2]] = strings[ints[0]];
        bootstrapNames[ints[7]] = strings[ints[3]];
        bootstrapNames[ints[8]] = strings[ints[2]];
        bootstrapNames[ints[1]] = strings[ints[4]];
        bootstrapNames[ints[9]] = strings[ints[5]];
        bootstrapNames[ints[3]] = strings[ints[9]];
        bootstrapNames[ints[10]] = strings[ints[10]];
        bootstrapNames[ints[5]] = strings[ints[8]];
        bootstrapNames[ints[0]] = strings[ints[11]];
        bootstrapNames[ints[4]] = strings[ints[12]];
        bootstrapNames[ints[11]] = strings[ints[7]];
        bootstrapNames[ints[13]] = strings[ints[13]];
        bootstrapNames[ints[12]] = strings[ints[6]];
    }
    /**
     * Declared after the static block that fills ints, and static initializers run in textual
     * order, so ints is set when this array is sized. Moving this field above that block would
     * index a null ints.
     */
    private static final Class<?>[] classTable = new Class[ints[2]];
    static {
        // Field types that field-kind descriptions name by index in place of a descriptor string.
        classTable[ints[0]] = LinkedList.class;
        classTable[ints[1]] = String.class;
        classTable[ints[3]] = int[].class;
    }
    // Each entry is split into owner class, member name, a kind marker (its length picks the lookup) and a descriptor or classTable index.
    private static CallSite bootstrap(MethodHandles.Lookup callerClass, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The invoked name must parse as an int to pick the description. The separator is
            // itself a decoded string, and split treats it as a regular expression.
            String[] bootstrapTypes = bootstrapNames[Integer.parseInt(invokedName)].split(strings[ints[1]]);
            Class<?> bootstrapOwner = Class.forName(bootstrapTypes[ints[1]]);
            String bootstrapName = bootstrapTypes[ints[0]];
            MethodHandle bootstrapContent = null;
            int bootstrapKind = bootstrapTypes[ints[2]].length();
            // A marker no longer than ints[3] means a method: exactly ints[3] links a virtual
            // method, shorter links a static one. The descriptor is parsed with this class's
            // loader so project types resolve.
            if (bootstrapKind <= ints[3]) {
                MethodType bootstrapType = MethodType.fromMethodDescriptorString(bootstrapTypes[ints[3]], TeamNotify.class.getClassLoader());
                if (bootstrapKind == ints[3]) {
                    bootstrapContent = callerClass.findVirtual(bootstrapOwner, bootstrapName, bootstrapType);
                } else {
                    bootstrapContent = callerClass.findStatic(bootstrapOwner, bootstrapName, bootstrapType);
                }
            } else {
                // Longer markers mean a field: the type is taken from classTable, and the marker
                // length picks getter, static getter, setter or, for any other length, static
                // setter.
                Class<?> bootstrapType = classTable[Integer.parseInt(bootstrapTypes[ints[3]])];
                if (bootstrapKind == ints[2])
                    bootstrapContent = callerClass.findGetter(bootstrapOwner, bootstrapName, bootstrapType);
                else if (bootstrapKind == ints[4])
                    bootstrapContent = callerClass.findStaticGetter(bootstrapOwner, bootstrapName, bootstrapType);
                else if (bootstrapKind == ints[5])
                    bootstrapContent = callerClass.findSetter(bootstrapOwner, bootstrapName, bootstrapType);
                else
                    bootstrapContent = callerClass.findStaticSetter(bootstrapOwner, bootstrapName, bootstrapType);
            }
            // A ConstantCallSite never changes its target, so caching the site object in a Linkage
            // cell is enough to reuse the handle.
            return new ConstantCallSite(bootstrapContent);
        } catch (Exception exception) {
            // Failures are printed and null is returned. Linkage.site then rejects null as not a
            // CallSite, throws ClassCastException and wraps it in BootstrapMethodError, which the
            // calling wrapper caches for its cell.
            exception.printStackTrace();
        }
        return null;
    }
    /**
     * Pattern for every wrapper below: read the cell; if it is empty, link through bootstrapHandle
     * and Linkage.site with this wrapper's exact method type, or cache the LinkageError; then
     * invoke. invokeExact needs the static argument and return types to match the site type
     * exactly, which is why each cast mirrors the type helper.
     */
    private static boolean addToList(LinkedList param1, Object param2) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Two threads can both see null and both link; keep stores only the first result
                // and returns it, so every caller ends up using the same site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // get rethrows a cached error, so a site that failed to link fails the same way on
            // every call without retrying.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping; its RuntimeException return type exists only so the statement can begin
            // with throw.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 1, shared by every wrapper, resolves this class's bootstrap method once.
     * Linkage.failure turns a reflective failure into a LinkageError, so this cell only ever
     * stores a handle or a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TeamNotify.class, "", bootstrapMethodType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    private static MethodType addToListType() {
        Class<?>[] parameters = {LinkedList.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }
    /**
     * Has its own cell even though getMessagesForPacket and getPendingMessages use the same method
     * type; identical types never share a cell here.
     */
    private static LinkedList getMessageList(TeamNotify param1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (LinkedList) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType messageListType() {
        Class<?>[] parameters = {TeamNotify.class};
        return MethodType.methodType(LinkedList.class, parameters);
    }
    /**
     * The site type takes no arguments and bootstrap's instance lookups all need a receiver, so
     * the target can only be a static method or a static field getter.
     */
    private static int[] getSwitchMap() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType switchMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }
    /**
     * Site type (Environment)int; a null argument is handed to the target unchanged.
     */
    private static int getOrdinal(Environment param1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType ordinalType() {
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }
    private static Environment fetchEnvironment(CloudBasedCore param1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType environmentType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(Environment.class, parameters);
    }
    private static CloudBasedCore fetchCloudCore() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }
    /**
     * The site type returns void.class, so invokeExact is called as a statement with no cast; a
     * cast would change the call type and fail.
     */
    private static void sendToBungee(BungeeCore param1, TeamNotify param2) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendToBungeeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType sendToBungeeType() {
        Class<?>[] parameters = {BungeeCore.class, TeamNotify.class};
        return MethodType.methodType(void.class, parameters);
    }
    private static BungeeCore fetchBungeeCore(CloudBasedCore param1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType bungeeCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }
    /**
     * Same type as fetchCloudCore but cell 9, used only by the Bungee branch of send.
     */
    private static CloudBasedCore fetchCloudCoreForBungee() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Declared with the raw List although getMessagesForPacket returns LinkedList. The widening
     * happens at the Java call, so the site type stays (TeamNotifyChannelPacket,List)void.
     */
    private static void setPacketMessages(TeamNotifyChannelPacket param1, List param2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetMessagesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType packetMessagesType() {
        Class<?>[] parameters = {TeamNotifyChannelPacket.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }
    private static LinkedList getMessagesForPacket(TeamNotify param1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (LinkedList) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void setPacketKey(TeamNotifyChannelPacket param1, String param2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType packetKeyType() {
        Class<?>[] parameters = {TeamNotifyChannelPacket.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }
    private static String getNotifyKeyForPacket(TeamNotify param1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", notifyKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType notifyKeyType() {
        Class<?>[] parameters = {TeamNotify.class};
        return MethodType.methodType(String.class, parameters);
    }
    private static ICloudService fetchService(CloudBasedCore param1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType serviceType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }
    private static CloudBasedCore fetchCloudCoreForService() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * The array parameter type must match ICloudService[] exactly for invokeExact; send builds a
     * new array each time it takes this branch.
     */
    private static void setPacketServices(TeamNotifyChannelPacket param1, ICloudService[] param2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetServicesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType packetServicesType() {
        Class<?>[] parameters = {TeamNotifyChannelPacket.class, ICloudService[].class};
        return MethodType.methodType(void.class, parameters);
    }
    private static LinkedList getPendingMessages(TeamNotify param1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (LinkedList) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static String getKeyOf(TeamNotify param1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", notifyKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links call sites and caches either the result or the linkage error, one cell per site.
    private static final class Linkage {
        /**
         * Covers cells 0 to 18; a wrapper using a higher index would throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        /**
         * A cell records either a linked value or an error; get checks error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only while the slot is still null, and the slot is then read
         * again, so a losing thread drops its own result and returns the winner's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals the requested type, arguments[2]. Errors pass
         * through unchanged and anything else is wrapped in BootstrapMethodError, a LinkageError,
         * so callers need to catch only LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        /**
         * Variant for bootstraps that produce a value: it requires at least two parameters with
         * Lookup first, and passes the result through identity for the class in arguments[2],
         * which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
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

        /**
         * A LinkageError cause is returned as is. Otherwise the checks run in order and the last
         * match wins, starting from IncompatibleClassChangeError; a ClassNotFoundException matches
         * none and stays IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            // The cause is the original exception's cause when there is one, otherwise the
            // exception itself, so the root stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the throwable is rethrown unchanged; T is inferred as
         * RuntimeException at each call, so no throws clause is needed.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
