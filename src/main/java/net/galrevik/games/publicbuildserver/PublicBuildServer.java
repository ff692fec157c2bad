/*
 * Runs the build-server game's lifecycle (load, register, unload, player creation, instance
 * lookup) by sending each step through a lazily linked method-handle call site instead of a direct
 * call. A static initializer fills an index table, decodes strings from it, and maps those strings
 * into callSiteInfo, where each entry describes one target member. Each private *Invoke helper
 * links its call site on first use through the bootstrap lIlIIIIIlIlIl and keeps the result, or
 * the linkage error, in one slot of Linkage.cells. Later calls reuse that slot. The static
 * initializer must finish before any lifecycle method runs, because the bootstrap reads the tables
 * it builds.
 */
package net.galrevik.games.publicbuildserver;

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

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.chat.ChatFormat;
import net.galrevik.games.Game;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

public class PublicBuildServer extends Game<PublicBuildServerPlayer> {

    public PublicBuildServer() { }
    
    /**
     * Runs three call sites in a fixed order: one taking this game, one taking gameAPI with a new
     * BuildServerChatFormat, then another taking this game. Each goes through its own cell (6, 7,
     * 8), so the first load also links all three.
     */
    @Override
    public void load(GameAPI gameAPI) {
        PublicBuildServer.instanceInvoke(this);
        PublicBuildServer.registerChatFormatInvoke(gameAPI, new BuildServerChatFormat());
        PublicBuildServer.initializeLoadedInvoke(this);
    }
    
    /**
     * Java evaluates the nested arguments innermost first. The no-argument site (cell 4) yields a
     * CloudBasedCore, which goes through cell 3 to a BukkitCore, then through cell 2 to a
     * ListenerProvider. Cell 0 then receives that provider with a new BukkitEventHandler.
     */
    @Override
    public void register() {
        PublicBuildServer.registerListenersInvoke(PublicBuildServer.getListenerProviderInvoke(PublicBuildServer.getBukkitCoreInvoke(PublicBuildServer.getCloudCoreInvoke())), new BukkitEventHandler());
    }
    
    /**
     * Passes null through the same (PublicBuildServer)void call-site type that load uses, but
     * through a separate cell (5), so it links on its own.
     */
    @Override
    public void unload() {
        PublicBuildServer.clearInstanceInvoke(null);
    }
    
    /**
     * Builds the player directly with its constructor, with no call site involved.
     */
    public PublicBuildServerPlayer getNewGamePlayer_2(UUID uuid) {
        return new PublicBuildServerPlayer(uuid);
    }
    
    /**
     * Goes through cell 9, whose type (PublicBuildServer, UUID) to PublicBuildServerPlayer takes
     * this game as the receiver argument.
     */
    @Override
    public PublicBuildServerPlayer getNewGamePlayer(UUID uuid) {
        return PublicBuildServer.createPlayerInvoke(this, uuid);
    }
    
    /**
     * Resolves through cell 10, a no-argument call site whose target type returns a
     * PublicBuildServer.
     */
    public static PublicBuildServer getInstance() {
        return PublicBuildServer.fetchInstanceInvoke();
    }
    
    /**
     * One member description per call-site index, filled from decodedStrings. Each entry is split
     * by the bootstrap into owner class, member name, descriptor or field-type index, and kind
     * marker.
     */
    private static String[] callSiteInfo;
    
    /**
     * Ten decoded strings. Index 0 holds the separator the bootstrap splits on, and indices 1
     * through 9 are copied into callSiteInfo.
     */
    private static String[] decodedStrings;
    
    /**
     * Index permutation used for every array index and numeric argument in the static tables and
     * the bootstrap, so reading any of them means looking up its value here first.
     */
    private static int[] constants;
    
    /**
     * Field types the bootstrap picks by index for getter and setter call sites. It holds only
     * PublicBuildServer.class at index 0.
     */
    private static Class[] fieldTypes;
    
    public static PublicBuildServer instance;
    
    static {
        // The order matters: the other two initializers index through constants, and
        // initCallSiteInfo reads decodedStrings, so swapping them would throw a
        // NullPointerException during class initialization.
        PublicBuildServer.initConstants();
        PublicBuildServer.initDecodedStrings();
        PublicBuildServer.initCallSiteInfo();
    }
    
    /**
     * The values form a permutation of 0 to 10, so each index maps to a distinct slot. For
     * example, constants[2] is 3 and constants[3] is 2.
     */
    private static void initConstants() {
        constants = new int[11];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 9;
        constants[7] = 8;
        constants[8] = 7;
        constants[9] = 6;
        constants[10] = 10;
    }
    
    /**
     * The array size is constants[10], which is 10. The ten assignments hit indices 0, 1, 2, 3, 4,
     * 5, 6, 7, 8 and 9 once each, in scrambled order, with three decoders mixed across them.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[constants[10]];
        decodedStrings[constants[0]] = PublicBuildServer.desDecode("", "");
        decodedStrings[constants[1]] = PublicBuildServer.cipherDecode("", "");
        decodedStrings[constants[3]] = PublicBuildServer.xorDecode("", "");
        decodedStrings[constants[2]] = PublicBuildServer.desDecode("", "");
        decodedStrings[constants[4]] = PublicBuildServer.cipherDecode("", "");
        decodedStrings[constants[5]] = PublicBuildServer.desDecode("", "");
        decodedStrings[constants[9]] = PublicBuildServer.xorDecode("", "");
        decodedStrings[constants[8]] = PublicBuildServer.xorDecode("", "");
        decodedStrings[constants[7]] = PublicBuildServer.cipherDecode("", "");
        decodedStrings[constants[6]] = PublicBuildServer.cipherDecode("", "");
    }
    
    // Maps each call site index to its decoded member description
    private static void initCallSiteInfo() {
        // The size is constants[6], which is 9. The nine assignments below fill indices 0 to 8
        // with decodedStrings 1 to 9, for example callSiteInfo[4] = decodedStrings[1].
        callSiteInfo = new String[constants[6]];
        callSiteInfo[constants[4]] = decodedStrings[constants[1]];
        callSiteInfo[constants[7]] = decodedStrings[constants[3]];
        callSiteInfo[constants[2]] = decodedStrings[constants[2]];
        callSiteInfo[constants[1]] = decodedStrings[constants[4]];
        callSiteInfo[constants[3]] = decodedStrings[constants[5]];
        callSiteInfo[constants[8]] = decodedStrings[constants[9]];
        callSiteInfo[constants[0]] = decodedStrings[constants[8]];
        callSiteInfo[constants[9]] = decodedStrings[constants[7]];
        callSiteInfo[constants[5]] = decodedStrings[constants[6]];
        // A single-element array, so any field-kind description must carry index 0 in its
        // descriptor part.
        fieldTypes = new Class[constants[1]];
        fieldTypes[constants[0]] = PublicBuildServer.class;
    }
    
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats cyclically. With a three-character key, input characters 0, 3 and 6
            // all use keyChars[0].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(builder);
    }
    
    /**
     * Hashes the key, keeps the first constants[7] (8) bytes of the digest as a DES key, and
     * decrypts the Base64-decoded input into a UTF-8 string. Any failure is printed and returns
     * null, which then ends up in decodedStrings.
     */
    private static String desDecode(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    /**
     * Follows the same decrypt flow as desDecode, but uses the full digest as key material for its
     * own algorithm name. It also returns null after printing any exception.
     */
    private static String cipherDecode(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    // Bootstrap for the call sites below; the length of the fourth entry selects the kind of member
    private static CallSite lIlIIIIIlIlIl(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name argument is parsed as an index into callSiteInfo, and that entry
            // is split on the separator held in decodedStrings[0].
            String[] parts = callSiteInfo[Integer.parseInt(index)].split(decodedStrings[constants[0]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            int kind = parts[constants[2]].length();
            // With constants[3] = 2, a marker of length 0 or 1 means a static method, and length 2
            // means a virtual method. Both read the third part as a method descriptor resolved
            // with this class's loader.
            if (kind <= constants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], PublicBuildServer.class.getClassLoader());
                if (kind == constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field kinds, the third part is an index into fieldTypes. The marker length
                // then chooses the handle: 3 gives an instance getter, 4 a static getter, 5 an
                // instance setter, and anything longer a static setter.
                Class fieldType = fieldTypes[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each index is bound once and never relinked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            // A null return makes Linkage.bootstrapCallSite fail its CallSite check. That failure
            // reaches the caller as a BootstrapMethodError, which is then stored in the cell.
            return null;
        }
    }
    
    /**
     * Every *Invoke helper follows this pattern. It reads its own cell, links through
     * bootstrapHandle and Linkage.bootstrapCallSite only while the cell is empty, stores either
     * the call site or the LinkageError, then calls the target with invokeExact.
     */
    private static void registerListenersInvoke(ListenerProvider listenerProvider, BukkitHandler bukkitHandler) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If two threads link at once, keep lets the first store win, and both continue
                // with that stored result.
                linkage = Linkage.keep(0, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.registerListenersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(listenerProvider, bukkitHandler);
        } catch (Throwable throwable) {
            // Exceptions from the target are rethrown unchanged. A stored LinkageError from
            // linking is rethrown by get on every later call.
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * Caches the handle to the bootstrap method in cell 1, which every other helper uses. A failed
     * lookup is converted into a LinkageError and kept, so it is rethrown each time.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PublicBuildServer.class, "", PublicBuildServer.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)(linkage).get();
    }
    
    /**
     * The (Lookup, String, MethodType) to CallSite shape matches lIlIIIIIlIlIl's signature.
     * findStatic needs this exact type to find it.
     */
    private static MethodType bootstrapType() {
        Class[] arrclass = new Class[3];
        arrclass[0] = MethodHandles.Lookup.class;
        arrclass[1] = String.class;
        arrclass[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, arrclass);
    }
    
    /**
     * Type (ListenerProvider, BukkitHandler) to void, which Linkage.bootstrapCallSite compares
     * against the linked target for cell 0.
     */
    private static MethodType registerListenersType() {
        Class[] arrclass = new Class[2];
        arrclass[0] = ListenerProvider.class;
        arrclass[1] = BukkitHandler.class;
        return MethodType.methodType(Void.TYPE, arrclass);
    }
    
    /**
     * Links through cell 2. The target must have type (BukkitCore) to ListenerProvider.
     */
    private static ListenerProvider getListenerProviderInvoke(BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.listenerProviderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ListenerProvider listenerProvider = (ListenerProvider) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
            return listenerProvider;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType listenerProviderType() {
        Class[] arrclass = new Class[1];
        arrclass[0] = BukkitCore.class;
        return MethodType.methodType(ListenerProvider.class, arrclass);
    }
    
    /**
     * Links through cell 3. The target must have type (CloudBasedCore) to BukkitCore.
     */
    private static BukkitCore getBukkitCoreInvoke(CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.bukkitCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            BukkitCore bukkitCore = (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
            return bukkitCore;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType bukkitCoreType() {
        Class[] arrclass = new Class[1];
        arrclass[0] = CloudBasedCore.class;
        return MethodType.methodType(BukkitCore.class, arrclass);
    }
    
    /**
     * Links through cell 4. The target takes no arguments and returns a CloudBasedCore.
     */
    private static CloudBasedCore getCloudCoreInvoke() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            CloudBasedCore cloudBasedCore = (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
            return cloudBasedCore;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * An empty parameter array gives a no-argument method type.
     */
    private static MethodType cloudCoreType() {
        Class[] arrclass = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, arrclass);
    }
    
    /**
     * Links through cell 5 using instanceType. It shares the type with cells 6 and 8 but links to
     * its own call site.
     */
    private static void clearInstanceInvoke(PublicBuildServer publicBuildServer) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.instanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(publicBuildServer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * A (PublicBuildServer) to void type, used by three distinct call sites (cells 5, 6 and 8).
     */
    private static MethodType instanceType() {
        Class[] arrclass = new Class[1];
        arrclass[0] = PublicBuildServer.class;
        return MethodType.methodType(Void.TYPE, arrclass);
    }
    
    /**
     * Links through cell 6. load calls it first, before the chat-format site.
     */
    private static void instanceInvoke(PublicBuildServer publicBuildServer) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.instanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(publicBuildServer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * Links through cell 7. The target type is (GameAPI, ChatFormat) to void.
     */
    private static void registerChatFormatInvoke(GameAPI gameAPI, ChatFormat chatFormat) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.chatFormatType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(gameAPI, chatFormat);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType chatFormatType() {
        Class[] arrclass = new Class[2];
        arrclass[0] = GameAPI.class;
        arrclass[1] = ChatFormat.class;
        return MethodType.methodType(Void.TYPE, arrclass);
    }
    
    /**
     * Links through cell 8. load calls it last.
     */
    private static void initializeLoadedInvoke(PublicBuildServer publicBuildServer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.instanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(publicBuildServer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * Links through cell 9. The result is cast to PublicBuildServerPlayer to satisfy invokeExact's
     * return type.
     */
    private static PublicBuildServerPlayer createPlayerInvoke(PublicBuildServer publicBuildServer, UUID uUID) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.createPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            PublicBuildServerPlayer publicBuildServerPlayer = (PublicBuildServerPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(publicBuildServer, uUID);
            return publicBuildServerPlayer;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType createPlayerType() {
        Class[] arrclass = new Class[2];
        arrclass[0] = PublicBuildServer.class;
        arrclass[1] = UUID.class;
        return MethodType.methodType(PublicBuildServerPlayer.class, arrclass);
    }
    
    /**
     * Links through cell 10. The target takes no arguments and returns a PublicBuildServer.
     */
    private static PublicBuildServer fetchInstanceInvoke() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.bootstrapCallSite(PublicBuildServer.bootstrapHandle(), MethodHandles.lookup(), "", PublicBuildServer.fetchInstanceType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            PublicBuildServer publicBuildServer = (PublicBuildServer) ((CallSite) linkage.get()).getTarget().invokeExact();
            return publicBuildServer;
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType fetchInstanceType() {
        Class[] arrclass = new Class[0];
        return MethodType.methodType(PublicBuildServer.class, arrclass);
    }
    
    /**
     * Holds one link result per cell: either a linked value or the LinkageError raised while
     * linking. A failed link is remembered and rethrown instead of retried.
     */
    private static final class Linkage {
        /**
         * Eleven slots, indices 0 to 10. Slot 1 holds the bootstrap handle, and each of the other
         * slots belongs to one *Invoke helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);
        final Object value;
        final LinkageError error;
        
        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }
        
        /**
         * compareAndSet stores only into an empty slot, and the read afterwards returns whatever
         * won. This makes the first result final even when several threads race.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }
        
        /**
         * Throws the stored error if there is one, so a cell that failed to link fails the same
         * way on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with lookup, name and type. It rejects results that are not a
         * CallSite, or whose target type differs from the requested MethodType in objectArray[2].
         * Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object bootstrapCallSite(MethodHandle method, Object ... objectArray) {
            try {
                Object object = method.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * Requires a bootstrap whose first parameter is a Lookup and which has at least two
         * parameters. It invokes it and passes the result through an identity handle of the Class
         * in objectArray[2], which checks the value against that type.
         */
        static Object constant(MethodHandle method, Object ... objectArray) {
            try {
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(method.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * Turns a reflective lookup failure into a LinkageError. An existing LinkageError cause is
         * returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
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
            // The cause is set to the exception's own cause when it has one, otherwise to the
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast lets checked exceptions leave without being declared. The
            // RuntimeException return type only lets callers write throw, and it is never actually
            // returned.
            throw (T) throwable;
        }
    }
    
}
