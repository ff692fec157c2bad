/*
 * A game module that, when loaded, stores itself as the shared instance and registers a command, a
 * Bukkit handler and a listener. It also creates a FlyingPumpkinManager. Each call into another
 * class goes through a private static helper. The helper builds a method handle the first time it
 * is called, by running the private bootstrap method, and caches the result or the linkage error
 * in one cell of Linkage.cells. The bootstrap method reads member descriptors from memberRefs. The
 * static initializer fills memberRefs from strings decoded by three decode routines, so strings
 * must be filled first.
 */
package net.galrevik.games.test;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.PaperCommandManager;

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
import net.galrevik.gameapi.styles.halloween.flyingpumpkin.FlyingPumpkinManager;
import net.galrevik.games.DefaultGamePlayer;
import net.galrevik.games.Game;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Test extends Game
{
    /**
     * Public static slot for the current game. load passes this, and unload passes null, to
     * handle-based setters (cells 4 and 18), and getInstance reads through a handle-based getter
     * (cell 3).
     */
    public static Test instance;
    // field types referenced by the encoded member descriptors
    private static Class[] memberTypes;
    // encoded member descriptors resolved by the bootstrap method
    private static String[] memberRefs;
    /**
     * Decoded strings. Index 0 is what toString returns, index 1 is the pattern bootstrap splits
     * each descriptor on, and indexes 2 to 14 are copied into memberRefs.
     */
    private static String[] strings;

    @Override
    public void load(GameAPI gameAPI)
    {
        // The instance is stored before any registration, so code reached from the registrations
        // below can already read it.
        setInstance(this);
        // Arguments are evaluated from the inside out: cell 8 yields a CloudBasedCore, cell 7 maps
        // it to a BukkitCore, cell 6 maps that to a PaperCommandManager, and cell 5 performs the
        // registration.
        registerCommand(getCommandManager(getBukkitCoreForCommands(getCloudCoreForCommands())),new TestCommand());
        // The same inside-out chain as the command line, through cells 12, 11 and 10, ending in
        // the cell 9 registration.
        registerHandler(getListenerProvider(getBukkitCoreForHandlers(getCloudCoreForHandlers())),new BukkitEventHandler());
        // Java evaluates arguments from left to right. The plugin manager (cell 14) is fetched
        // first, then the listener is created, then the plugin comes from cells 17, 16 and 15, and
        // cell 13 performs the registration.
        registerEvents(getPluginManager(),new ClutchFinishListener(),getPlugin(getBukkitCoreForListeners(getCloudCoreForListeners())));
        // The object is built only for what its constructor does; no reference to it is kept.
        new FlyingPumpkinManager();
    }

    @Override
    public void unload()
    {
        // Passes null through the cell 18 handle, which has the same (Test) to void type as the
        // setter used in load.
        resetInstance(null);
    }

    @Override
    public void register()
    {

    }

    /**
     * As an instance method taking a UUID and returning DefaultGamePlayer, it has the shape of
     * newGamePlayerType once the receiver is counted as the first parameter, so a virtual handle
     * of that type can reach it.
     */
    public DefaultGamePlayer getNewGamePlayer_2(UUID uniqueId)
    {
        return new DefaultGamePlayer(uniqueId);
    }

    @Override
    public AbstractGamePlayer getNewGamePlayer(UUID uuid)
    {
        // The cell 0 handle receives this as its first argument, the receiver position for a
        // virtual method handle.
        return callNewGamePlayer(this,uuid);
    }

    public static Test getInstance()
    {
        // The cell 3 handle takes no arguments, which is the shape of a static field getter or a
        // static no-argument method.
        return getInstanceField();
    }

    static {
        // The order matters: initMemberRefs copies from strings, so running it first would index a
        // null array and throw NullPointerException during class initialization.
        initStrings();
        initMemberRefs();
    }

    /**
     * The name argument is parsed as an index into memberRefs. That entry splits into an owner
     * class name, a member name, a third part, and a fourth part whose length alone picks the kind
     * of lookup. A length of 2 gives a virtual method and a length of 0 or 1 a static method, both
     * typed by the method descriptor in the third part. A length of 3 gives an instance getter, 4
     * a static getter, 5 an instance setter, and any greater length a static setter. Field types
     * come from memberTypes at the index in the third part.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // String.split treats the separator as a regular expression. An entry with fewer than
            // four parts throws ArrayIndexOutOfBoundsException, which is caught below.
            final String[] split = memberRefs[Integer.parseInt(index)].split(strings[1]);
            final Class<?> owner = Class.forName(split[0]);
            final String name = split[1];
            MethodHandle methodHandle = null;
            // the length of the fourth part encodes the kind of member access
            final int kind = split[3].length();
            if (kind <= 2) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[2], Test.class.getClassLoader());
                if (kind == 2) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // memberTypes has only index 0, so the only field type available to these lookups
                // is Test.
                final Class fieldType = memberTypes[Integer.parseInt(split[2])];
                if (kind == 3) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == 4) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == 5) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite's target can never change, so caching the site in a Linkage cell
            // fixes the member for the rest of the run.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure prints a trace and returns null. Linkage.site turns the null into a
            // BootstrapMethodError, which the calling helper caches and rethrows on every later
            // call.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Each slot is filled by one of three decoders. The two cipher decoders return null on any
        // failure, so a slot can end up null.
        strings = new String[15];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptCipher("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptCipher("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptDes("", "");
    }

    private static void initMemberRefs() {
        // The thirteen slots are filled in no particular order. Slot i is the descriptor used when
        // bootstrap receives index i.
        memberRefs = new String[13];
        memberRefs[10] = strings[2];
        memberRefs[12] = strings[3];
        memberRefs[6] = strings[4];
        memberRefs[5] = strings[5];
        memberRefs[3] = strings[6];
        memberRefs[7] = strings[7];
        memberRefs[8] = strings[8];
        memberRefs[1] = strings[9];
        memberRefs[0] = strings[10];
        memberRefs[4] = strings[11];
        memberRefs[9] = strings[12];
        memberRefs[11] = strings[13];
        memberRefs[2] = strings[14];
        memberTypes = new Class[1];
        // The only field type that descriptors can refer to, at index 0.
        memberTypes[0] = Test.class;
    }

    private static String decryptCipher(String s, String key) {
        try {
            // The key bytes are a message digest of the UTF-8 key text. The input is
            // Base64-decoded before decryption, and the plaintext is read back as UTF-8.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any exception, whether a bad Base64 string, a wrong key or an unknown algorithm,
            // prints a trace and yields null instead of throwing.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String s, String key) {
        try {
            // DES needs an 8 byte key, so the digest is truncated
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String s, String key) {
        // The text is Base64-decoded and read as UTF-8 before XOR, so the key is applied to
        // characters, not to raw bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int charIndex = 0;
        while (charIndex < length) {
            final char c = chars[charIndex];
            // The key cycles through the modulo. With a three-character key, characters 0, 1, 2
            // and 3 use key characters 0, 1, 2 and 0. Because XOR undoes itself, the same loop
            // also encodes.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            // keyIndex and charIndex always move together, so the key position equals the
            // character position.
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    public boolean canEqual(Object other) {
        // Accepts Test and any subclass. equals calls it on the other object so that a subclass
        // can refuse.
        return other instanceof Test;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Test)) {
            return false;
        }
        final Test other = (Test) o;
        // The other object is the first argument to the cell 2 handle, the receiver position, and
        // this is the second. The question is whether other accepts this, not the reverse.
        if (!callCanEqual(other, this)) {
            return false;
        }
        // No fields are compared, so any two Test objects that pass canEqual are equal.
        return true;
    }

    @Override
    public String toString() {
        // May be null if decoding slot 0 failed.
        return strings[0];
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats all mutually accepting Test objects as
        // equal.
        final int result = 1;
        return result;
    }

    private static DefaultGamePlayer callNewGamePlayer(Test test, UUID uuid) {
        // This read-link-cache pattern repeats in every helper below. An empty cell is linked
        // once, and a LinkageError is cached in place of a value, so a failed link fails again on
        // every later call without retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newGamePlayerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the handle exactly: the
            // (DefaultGamePlayer) cast and the Test and UUID arguments must equal
            // newGamePlayerType, or WrongMethodTypeException is thrown.
            return (DefaultGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(test, uuid);
        }
        catch (Throwable thrown) {
            // Exceptions from the target are rethrown unchanged, including checked ones. The throw
            // keyword only tells the compiler that control ends here.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to the bootstrap method that every other cell uses for linking,
        // so it is resolved once and shared.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Test.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageErrors so that they can be cached
                // like any other linking failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType newGamePlayerType() {
        final Class<?>[] parameters = {Test.class, UUID.class};
        return MethodType.methodType(DefaultGamePlayer.class, parameters);
    }

    private static boolean callCanEqual(Test test, Object other) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (boolean) cast makes the call's return type boolean, as canEqualType requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(test, other);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType canEqualType() {
        final Class<?>[] parameters = {Test.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Test getInstanceField() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // No arguments are passed, matching the empty parameter list of instanceGetterType.
            return (Test) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType instanceGetterType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(Test.class, parameters);
    }

    private static void setInstance(Test test) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceSetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(test);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType instanceSetterType() {
        final Class<?>[] parameters = {Test.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void registerCommand(PaperCommandManager commandManager, BaseCommand command) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commandManager, command);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerCommandType() {
        final Class<?>[] parameters = {PaperCommandManager.class, BaseCommand.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static PaperCommandManager getCommandManager(BukkitCore bukkitCore) {
        // Maps a BukkitCore to its PaperCommandManager through the cell 6 handle. load calls this
        // only after cells 8 and 7 have produced the core.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", commandManagerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PaperCommandManager) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType commandManagerType() {
        final Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(PaperCommandManager.class, parameters);
    }

    private static BukkitCore getBukkitCoreForCommands(CloudBasedCore core) {
        // Cells 7, 11 and 16 share bukkitCoreType, but each cell is linked and cached on its own.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bukkitCoreType() {
        final Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCloudCoreForCommands() {
        // Cells 8, 12 and 17 share cloudCoreType and take no arguments. Each cell is still linked
        // separately on first use.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void registerHandler(ListenerProvider listenerProvider, BukkitHandler handler) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerHandlerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider, handler);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerHandlerType() {
        final Class<?>[] parameters = {ListenerProvider.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
        // Supplies the ListenerProvider for the handler registration in cell 9, from the
        // BukkitCore produced by cell 11.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listenerProviderType() {
        final Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore getBukkitCoreForHandlers(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudCoreForHandlers() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void registerEvents(PluginManager pluginManager, Listener listener, Plugin plugin) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerEventsType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(pluginManager, listener, plugin);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerEventsType() {
        final Class<?>[] parameters = {PluginManager.class, Listener.class, Plugin.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static PluginManager getPluginManager() {
        // Takes no arguments, so this cell reaches a static member.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginManagerType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(PluginManager.class, parameters);
    }

    private static JavaPlugin getPlugin(BukkitCore bukkitCore) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            // The result is cast to JavaPlugin because pluginType returns JavaPlugin.
            // registerEvents then accepts it as a Plugin.
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginType() {
        final Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(JavaPlugin.class, parameters);
    }

    private static BukkitCore getBukkitCoreForListeners(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudCoreForListeners() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void resetInstance(Test test) {
        // Cell 18 is linked separately from cell 4 even though both use instanceSetterType.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceSetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(test);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One cached link result: either a resolved value or the LinkageError from resolving it. The
     * 19 cells match indexes 0 to 18 used by the helpers.
     */
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell. When threads race, the first stored
            // Linkage wins and every caller gets that one back, even a caller whose own attempt
            // succeeded after an error was stored.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached error is thrown again on every call, so a member that failed to link
                // never recovers.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the name and the requested MethodType, in that
                // order, matching bootstrapType.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A site whose target has another type
                // is rejected here, before any invokeExact could fail later.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through unchanged. Every other throwable
                // is wrapped in BootstrapMethodError, so the helpers' LinkageError catch always
                // receives the failure.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default. The three checks below test unrelated
            // exception types, so at most one replaces it. For example, a NoSuchMethodException
            // becomes a NoSuchMethodError.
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
            // The cause is the underlying cause if there is one, otherwise the reflective
            // exception itself, so the original trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so no throws clause is needed
            // even for checked throwables. The cast is erased and never fails.
            throw (T) thrown;
        }
    }
}
