/*
 * Handles the "fightgame" command with the subcommands queue, unqueue and leave, acting on the
 * fight state of the lobby player who sent it. Every command first resolves the sender to a
 * LobbyPlayer: core, then API player, then Bukkit player, then game player. It then calls the
 * fight manager or arena, each step made through a private static wrapper. Each wrapper links its
 * target once through the shared bootstrap method, caches the result or failure in its own slot of
 * Linkage.cells, and then calls it with invokeExact. The static initializer must fill
 * intConstants, then encodedStrings, then linkageSpecs, because each table is sized or filled from
 * the one before it.
 */
package net.galrevik.games.lobby.fight;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("fightgame")
public class FightArenaCommand extends CoreCommand {

    /**
     * Removes the sender from the queue by handing the resolved LobbyPlayer to the manager action
     * linked at cell 5.
     */
    @Subcommand("unqueue")
    @Description("Verlasse die Warteschlange")
    public void unqueue(CommandSender sender){
        // The core comes from the no-argument call at cell 4, and the sender is passed as a plain
        // Object to the (CloudBasedCore, Object) call at cell 3.
        APIPlayer apiPlayer = getApiPlayer(getCloudCore(), sender);
        BukkitAPIPlayer bukkitPlayer = toBukkitPlayer(apiPlayer);
        // The cast throws ClassCastException when the linked call yields a game player that is not
        // a LobbyPlayer, so the command stops before any fight manager call.
        LobbyPlayer player = (LobbyPlayer) getGamePlayer(bukkitPlayer);
        // The lobby and its fight manager are fetched anew on every command, so the manager in use
        // is whatever the linked calls return at that moment.
        FightManager fightManager = getFightManager(getLobby());
        fightManagerAction(fightManager, player);
    }

    /**
     * Lets a player leave a running fight; players the manager check rejects only get a message.
     */
    @Description("Verlasse das Spiel")
    @Subcommand("leave")
    public void leave(CommandSender sender){
        // Same resolution chain as unqueue, but through cells 11, 10, 9 and 8, so each command
        // links and caches its own call sites independently.
        APIPlayer apiPlayer = getApiPlayer2(getCloudCore2(), sender);
        BukkitAPIPlayer bukkitPlayer = toBukkitPlayer2(apiPlayer);
        LobbyPlayer player = (LobbyPlayer) getGamePlayer2(bukkitPlayer);
        // Membership check through cell 12 on the manager from cells 14 and 13; a false result
        // takes the early-exit branch.
        if(!fightManagerContains(getFightManager2(getLobby2()), player)){
            // The inner appendText2 (cell 18) runs first, so the text reads as the player name
            // followed by encodedStrings[intConstants[0]], which appendText (cell 17) adds.
            sendPlayerMessage(player, buildString(appendText(appendText2(new StringBuilder(), getPlayerName(player)), encodedStrings[intConstants[0]])));
            // Returning here keeps the arena call below from running for a player the check just
            // rejected.
            return;
        }
        // The confirmation goes out before the arena call, so the player receives it even if that
        // call later throws.
        sendPlayerMessage2(player, buildString2(appendText3(appendText4(new StringBuilder(), getPlayerName2(player)), encodedStrings[intConstants[1]])));
        // Lobby, manager and arena are resolved twice, through cells 32, 31, 30 and then 28, 27,
        // 26. Java evaluates the inner argument first, so the LobbyPlayer returned by cell 29 is
        // what the void arena call at cell 25 receives.
        arenaAction(getFightArena(getFightManager3(getLobby3())), fightManagerPlayer(getFightArena2(getFightManager4(getLobby4())), player));
    }

    /**
     * Joins or toggles the queue. The branch depends on whether the sender equals the player that
     * the manager call at cell 38 returns.
     */
    @Subcommand("queue")
    @Description("Betrete die Warteschlange")
    public void queue(CommandSender sender){
        APIPlayer apiPlayer = getApiPlayer3(getCloudCore3(), sender);
        BukkitAPIPlayer bukkitPlayer = toBukkitPlayer3(apiPlayer);
        LobbyPlayer player = (LobbyPlayer) getGamePlayer3(bukkitPlayer);
        // Equality is decided by the (Object, Object) boolean call at cell 37. Equal players go to
        // the action at cell 41, and all others go to the action at cell 44.
        if(objectsEqual(player, fightManagerPlayer2(getFightManager5(getLobby5())))){
            // Cells 41 and 44 share the type (FightManager, LobbyPlayer) void, so which member
            // each branch runs is fixed only by its own linkage spec.
            fightManagerAction2(getFightManager6(getLobby6()), player);
        } else {
            fightManagerAction3(getFightManager7(getLobby7()), player);
        }

    }

    /**
     * Indexed by the call-site name parsed as an integer in bootstrap. Each entry splits on
     * encodedStrings[intConstants[2]] into owner class, member name, descriptor or class-table
     * index, and a kind tag.
     */
    private static String[] linkageSpecs;
    /**
     * Decoded text shared by the leave messages, the spec separator and the linkage specs
     * themselves; slots are written once during static initialization.
     */
    private static String[] encodedStrings;
    /**
     * Holds the indexes and array sizes that every other table and several decoders read, so it
     * has to be filled before anything else runs.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter specs, picked by the number held in the third spec part.
     */
    private static Class[] classTable;

    static {
        // The order is required: initEncryptedStrings indexes with intConstants, and
        // initLinkageSpecs copies from encodedStrings, so either call made earlier would read a
        // null array.
        initIntConstants();
        initEncryptedStrings();
        initLinkageSpecs();
    }

    // Resolves the member described by the linkage spec at the given index into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // The call-site name is used only as a decimal index; a name that is not an integer throws
        // NumberFormatException, which the catch below turns into a null result.
        try {
            // The part at index intConstants[0] names the owner class and part 1 the member. Part
            // 2 holds a method descriptor or a classTable index, and part 3 is a tag read only for
            // its length.
            String[] parts = linkageSpecs[Integer.parseInt(name)].split(encodedStrings[intConstants[2]]);
            // Class.forName loads the owner through this class's defining loader; a missing class
            // throws ClassNotFoundException into the catch.
            Class<?> clazz = Class.forName(parts[intConstants[0]]);
            String methodName = parts[intConstants[1]];
            MethodHandle handle = null;
            // The tag's length, not its text, picks the member kind. Lengths up to two mean a
            // method, and longer tags mean a field accessor.
            int tag = parts[intConstants[3]].length();
            // For example, a one-character tag links a static method and a two-character tag a
            // virtual method, while a three-character tag falls to the field branch and equals
            // intConstants[3], giving an instance getter.
            if (tag <= intConstants[2]) {
                // The descriptor is parsed with this class's loader so that plugin types such as
                // Lobby or FightManager resolve to the same classes the wrappers name.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[intConstants[2]], FightArenaCommand.class.getClassLoader());
                if (tag == intConstants[2]) {
                    // A findVirtual handle takes the receiver as its first parameter, which is why
                    // wrapper types such as (Lobby) FightManager list the receiver before the
                    // other arguments.
                    handle = lookup.findVirtual(clazz, methodName, methodType);
                } else {
                    handle = lookup.findStatic(clazz, methodName, methodType);
                }
            } else {
                // For field kinds, part 2 is parsed as an index into classTable instead of a
                // descriptor, because a field accessor needs only the field's type.
                Class fieldType = classTable[Integer.parseInt(parts[intConstants[2]])];
                // Field tags are matched in turn against intConstants[3], [4] and [5]; any other
                // length above two falls through to the static setter.
                if (tag == intConstants[3]) {
                    handle = lookup.findGetter(clazz, methodName, fieldType);
                } else if (tag == intConstants[4]) {
                    handle = lookup.findStaticGetter(clazz, methodName, fieldType);
                } else if (tag == intConstants[5]) {
                    handle = lookup.findSetter(clazz, methodName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(clazz, methodName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the CallSite cached in Linkage.cells
            // keeps pointing at the member linked here.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure yields null. Linkage.site then rejects the null with a
            // ClassCastException wrapped in BootstrapMethodError, and the wrapper caches that
            // error.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts a Base64 text with DES, using a key derived from a digest of the given key string;
     * returns null after printing the trace on any failure.
     */
    private static String decryptDes(String ciphertext, String key) {
        try {
            // Arrays.copyOf cuts the digest to intConstants[12] bytes, or pads it with zeros if
            // the digest is shorter, because a DES key spec takes key bytes of a fixed size.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(intConstants[2], keySpec);
            // The ciphertext is Base64-decoded before decryption, and the plaintext bytes are read
            // back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers store this null directly into encodedStrings, so a failed decrypt surfaces
            // later wherever that slot is read.
            return null;
        }
    }

    /**
     * Copies decoded strings into linkageSpecs, whose slot numbers are the call-site names
     * bootstrap parses.
     */
    private static void initLinkageSpecs() {
        // Spec slots and string slots are paired in a shuffled order, so changing one spec means
        // editing both the intConstants index on the left and the one on the right.
        linkageSpecs = new String[intConstants[6]];
        linkageSpecs[intConstants[7]] = encodedStrings[intConstants[3]];
        linkageSpecs[intConstants[2]] = encodedStrings[intConstants[4]];
        linkageSpecs[intConstants[8]] = encodedStrings[intConstants[5]];
        linkageSpecs[intConstants[3]] = encodedStrings[intConstants[9]];
        linkageSpecs[intConstants[10]] = encodedStrings[intConstants[11]];
        linkageSpecs[intConstants[11]] = encodedStrings[intConstants[12]];
        linkageSpecs[intConstants[9]] = encodedStrings[intConstants[13]];
        linkageSpecs[intConstants[5]] = encodedStrings[intConstants[7]];
        linkageSpecs[intConstants[1]] = encodedStrings[intConstants[14]];
        linkageSpecs[intConstants[13]] = encodedStrings[intConstants[15]];
        linkageSpecs[intConstants[16]] = encodedStrings[intConstants[16]];
        linkageSpecs[intConstants[14]] = encodedStrings[intConstants[17]];
        linkageSpecs[intConstants[12]] = encodedStrings[intConstants[18]];
        linkageSpecs[intConstants[4]] = encodedStrings[intConstants[10]];
        linkageSpecs[intConstants[0]] = encodedStrings[intConstants[8]];
        linkageSpecs[intConstants[15]] = encodedStrings[intConstants[6]];
        linkageSpecs[intConstants[18]] = encodedStrings[intConstants[19]];
        linkageSpecs[intConstants[17]] = encodedStrings[intConstants[20]];
        // classTable is allocated with intConstants[0] entries for the field-accessor branch of
        // bootstrap to index into.
        classTable = new Class[intConstants[0]];
    }

    /**
     * Works like decryptDes, except that the whole digest becomes the key and the algorithm names
     * given to SecretKeySpec and Cipher.getInstance decide the cipher; returns null on any
     * failure.
     */
    private static String decryptDefault(String ciphertext, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // As in the DES variant, mode intConstants[2], which is 2, selects decryption.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, then XORs each character with a key character chosen by a counter
     * that starts at intConstants[0] and cycles through the key.
     */
    private static String decodeXor(String ciphertext, String key) {
        ciphertext = new String(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The counter is not reset between characters. Position k uses keyChars[k % length], so
        // the key repeats every length characters.
        int k = intConstants[0];
        for (char c : ciphertext.toCharArray()) {
            // For example, with a three-character key and the counter at 3, the character is XORed
            // with keyChars[3 % 3] = keyChars[0]; the char cast keeps the full 16-bit result.
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            k++;
        }
        // No exception handling here: a Base64 format error propagates out of the static
        // initializer and fails class loading.
        return String.valueOf(sb);
    }

    /**
     * Fills the 22 index and size constants that every other table and method reads.
     */
    private static void initIntConstants() {
        intConstants = new int[22];
        // Java evaluates + before ^ and ^ before &, so both sums are formed first, then XORed,
        // then masked by the right-hand expression.
        intConstants[0] = (119 + 185 - 180 + 107 ^ 20 + 2 - -122 + 42) & (0xdc ^ 0x90 ^ (0x46 ^ 0x57) ^ -" ".length());
        // Slots 1, 2 and 3 are the lengths of strings of one, two and three spaces, that is 1, 2
        // and 3; bootstrap relies on these for part indexes and tag comparisons.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x3c ^ 0x38;
        intConstants[5] = 0x2a ^ 0x2f;
        intConstants[6] = 0x57 ^ 0x45;
        intConstants[7] = 0x76 ^ 0x7c;
        intConstants[8] = 0x5a ^ 0x4b;
        intConstants[9] = 0xf6 ^ 0xa8 ^ (0x3b ^ 0x63);
        intConstants[10] = 0x47 ^ 0x57;
        intConstants[11] = 0x60 ^ 0x67;
        intConstants[12] = 0x41 ^ 0x2c ^ (0xea ^ 0x8f);
        intConstants[13] = 0x25 ^ 0xb ^ (0x6d ^ 0x4a);
        intConstants[14] = 0x50 ^ 9 ^ (0x58 ^ 0xa);
        intConstants[15] = 0xeb ^ 0xb8 ^ (0xf6 ^ 0xa9);
        intConstants[16] = 0xb ^ 0x3e ^ (0x35 ^ 0xd);
        intConstants[17] = 0x84 ^ 0x8a;
        intConstants[18] = 0xd8 ^ 0x91 ^ (0x20 ^ 0x66);
        intConstants[19] = 0x5b ^ 0x48;
        intConstants[20] = 0x3a ^ 0x2e;
        intConstants[21] = 0x1f ^ 0xa;
    }

    /**
     * Decodes each string slot with one of three routines: XOR, DES or digest-keyed cipher. The
     * routine for a slot has to match how its text was encoded, or that slot ends up garbled or
     * null.
     */
    private static void initEncryptedStrings() {
        // Sized by intConstants[21]; slots are filled out of index order, and every index used
        // below must stay under that size.
        encodedStrings = new String[intConstants[21]];
        encodedStrings[intConstants[0]] = decodeXor("", "");
        encodedStrings[intConstants[1]] = decryptDefault("", "");
        encodedStrings[intConstants[2]] = decryptDes("", "");
        encodedStrings[intConstants[3]] = decryptDefault("", "");
        encodedStrings[intConstants[4]] = decryptDes("", "");
        encodedStrings[intConstants[5]] = decodeXor("", "");
        encodedStrings[intConstants[9]] = decryptDefault("", "");
        encodedStrings[intConstants[11]] = decodeXor("", "");
        encodedStrings[intConstants[12]] = decryptDes("", "");
        encodedStrings[intConstants[13]] = decodeXor("", "");
        encodedStrings[intConstants[7]] = decryptDefault("", "");
        encodedStrings[intConstants[14]] = decryptDefault("", "");
        encodedStrings[intConstants[15]] = decryptDes("", "");
        encodedStrings[intConstants[16]] = decryptDefault("", "");
        encodedStrings[intConstants[17]] = decodeXor("", "");
        encodedStrings[intConstants[18]] = decodeXor("", "");
        encodedStrings[intConstants[10]] = decryptDefault("", "");
        encodedStrings[intConstants[8]] = decodeXor("", "");
        encodedStrings[intConstants[6]] = decryptDes("", "");
        encodedStrings[intConstants[19]] = decryptDefault("", "");
        encodedStrings[intConstants[20]] = decodeXor("", "");
    }

    // Caches one linked call site (or its linkage failure) per call-site cell
    private static final class Linkage {
		  /**
		   * 47 cells: cell 1 caches the bootstrap handle, and each of the other cells belongs to
		   * exactly one wrapper, which names its index as a literal. A new wrapper needs an unused
		   * index and a larger array.
		   */
		  static final AtomicReferenceArray<Linkage> cells =
		     new AtomicReferenceArray<>(47);
		  /**
		   * The linked result: a CallSite for wrapper cells, or the bootstrap MethodHandle for
		   * cell 1.
		   */
		  final Object value;
		  /**
		   * Non-null only for a cached failure, in which case value is null.
		   */
		  final LinkageError error;
		  Linkage(Object value, LinkageError error) {
		    this.value = value; this.error = error;
		  }
		  /**
		   * compareAndSet installs an entry only into an empty cell, so if two threads link at
		   * once both use whichever entry landed first; the return value is that stored entry, not
		   * necessarily the one built here.
		   */
		  static Linkage keep(int cell, Object value, LinkageError error) {
		    cells.compareAndSet(cell, null, new Linkage(value, error));
		    return cells.get(cell);
		  }
		  /**
		   * Rethrows the same cached error object on every call, so a failed link fails
		   * identically each time without linking again.
		   */
		  Object get() { if (error != null) throw error; return value; }
		  /**
		   * Runs the bootstrap with the arguments (lookup, name, type) and checks that the result
		   * can serve the wrapper's invokeExact call.
		   */
		  static Object site(MethodHandle boot, Object... a) {
		    try {
		      Object r = boot.invokeWithArguments(a);
		      // A null or non-CallSite result becomes a ClassCastException, which the catch wraps
		      // in BootstrapMethodError.
		      if (!(r instanceof CallSite)) throw new ClassCastException();
		      // The target type must equal the requested type exactly, because invokeExact in the
		      // wrappers throws on any mismatch, including a subtype or a boxed return.
		      if (!((CallSite) r).getTarget().type().equals(a[2]))
		        throw new WrongMethodTypeException();
		      return r;
		    } catch (Error e) { throw e; }
		    catch (Throwable t) { throw new BootstrapMethodError(t); }
		  }
		  static Object constant(MethodHandle boot, Object... a) {
		    try {
		      MethodType bt = boot.type();
		      if (bt.parameterCount() < 2
		          || bt.parameterType(0) != MethodHandles.Lookup.class) {
		        throw new BootstrapMethodError();
		      }
		      return MethodHandles.identity((Class<?>) a[2])
		                          .invoke(boot.invokeWithArguments(a));
		    } catch (Error e) { throw e; }
		    catch (Throwable t) { throw new BootstrapMethodError(t); }
		  }
		  /**
		   * Converts a reflective exception into the matching LinkageError so that the cache in
		   * Linkage.cells only ever holds LinkageErrors.
		   */
		  static LinkageError failure(ReflectiveOperationException e) {
		    // If the exception already wraps a LinkageError, that error is returned unchanged and
		    // the subtype mapping below is skipped.
		    if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
		    // IncompatibleClassChangeError is the default; the checks below replace it, so a
		    // NoSuchMethodException becomes a NoSuchMethodError and a NoSuchFieldException a
		    // NoSuchFieldError.
		    LinkageError t = new IncompatibleClassChangeError(e.getMessage());
		    if (e instanceof IllegalAccessException) t = new IllegalAccessError(e.getMessage());
		    if (e instanceof NoSuchMethodException) t = new NoSuchMethodError(e.getMessage());
		    if (e instanceof NoSuchFieldException) t = new NoSuchFieldError(e.getMessage());
		    // The cause is set to the wrapped cause if there is one, otherwise to the exception
		    // itself, so the stack trace still leads back to the reflective failure.
		    t.initCause(e.getCause() == null ? e : e.getCause());
		    return t;
		  }
		  /**
		   * Throws any Throwable, checked or not, unchanged. The RuntimeException return type lets
		   * callers write "throw Linkage.pass(t)" so the compiler treats the catch branch as
		   * ending, although this method never returns.
		   */
		  @SuppressWarnings("unchecked")
		  static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
		    throw (T) t;
		  }
		}

    /**
     * Cell 0, used by unqueue: links the (BukkitAPIPlayer) AbstractGamePlayer call and runs it on
     * the given player.
     */
    private static AbstractGamePlayer getGamePlayer(BukkitAPIPlayer apiPlayer) {
        Linkage linkage;
        // The unlocked read is a fast path; null means no thread has linked this cell yet.
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                // This class's lookup is passed so that the bootstrap can resolve members visible
                // to this class, and gamePlayerType gives the exact type the call below needs.
                linkage = Linkage.keep(0, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.gamePlayerType()), null);
            } catch (LinkageError linkageError) {
                // The failure is cached so that later calls rethrow it through Linkage.get instead
                // of linking again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        // get throws the cached error before any target is read, so a failed cell never reaches
        // invokeExact.
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            // The BukkitAPIPlayer argument and the AbstractGamePlayer cast make the call's static
            // type match the linked type exactly, as invokeExact requires.
            return (AbstractGamePlayer) methodHandle.invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            // The target's own exceptions, checked ones included, reach the command unchanged
            // instead of wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1: finds a static method of this class with the bootstrap signature and caches the
     * handle for all wrapper cells to share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(FightArenaCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                // Reflective failures are turned into LinkageErrors first, so the cached error
                // always has a type Linkage.get can throw.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The type (Lookup, String, MethodType) CallSite matches the parameters the bootstrap method
     * declares and the arguments Linkage.site passes.
     */
    private static MethodType bootstrapType() {
        Class[] clsArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, clsArray);
    }

    /**
     * The type shared by the game-player cells 0, 8 and 33.
     */
    private static MethodType gamePlayerType() {
        Class[] clsArray = new Class[]{BukkitAPIPlayer.class};
        return MethodType.methodType(AbstractGamePlayer.class, clsArray);
    }

    /**
     * Cell 2, used by unqueue: links the call that turns an APIPlayer into a BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.bukkitPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (BukkitAPIPlayer) methodHandle.invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 2, 9 and 34, the API-to-Bukkit player step of the three commands.
     */
    private static MethodType bukkitPlayerType() {
        Class[] clsArray = new Class[]{APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, clsArray);
    }

    /**
     * Cell 3, used by unqueue: links the (CloudBasedCore, Object) APIPlayer call.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore cloudBasedCore, Object object) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            // Declaring the second parameter as Object keeps the call type fixed whatever
            // CommandSender subtype the command passes in.
            return (APIPlayer) methodHandle.invokeExact(cloudBasedCore, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 3, 10 and 35; the Object parameter is what lets the CommandSender pass
     * invokeExact.
     */
    private static MethodType apiPlayerType() {
        Class[] clsArray = new Class[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, clsArray);
    }

    /**
     * Cell 4, used by unqueue: links the no-argument call that supplies the CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (CloudBasedCore) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 4, 11 and 36; the empty parameter list means the linked member takes no
     * receiver and no arguments.
     */
    private static MethodType cloudCoreType() {
        Class[] clsArray = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, clsArray);
    }

    /**
     * Cell 5, the unqueue action: a void call on the manager with the player.
     */
    private static void fightManagerAction(FightManager fightManager, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerActionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            // Used as a statement with no cast, which gives the call the void return type that
            // invokeExact must match.
            methodHandle.invokeExact(fightManager, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by the three void manager actions at cells 5, 41 and 44.
     */
    private static MethodType fightManagerActionType() {
        Class[] clsArray = new Class[]{FightManager.class, LobbyPlayer.class};
        return MethodType.methodType(Void.TYPE, clsArray);
    }

    /**
     * Cell 6, used by unqueue: links the call that gets a FightManager from a Lobby.
     */
    private static FightManager getFightManager(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 6, 13, 27, 31, 39, 42 and 45, every Lobby-to-manager step.
     */
    private static MethodType lobbyToFightManagerType() {
        Class[] clsArray = new Class[]{Lobby.class};
        return MethodType.methodType(FightManager.class, clsArray);
    }

    /**
     * Cell 7, used by unqueue: links the no-argument call that returns the Lobby.
     */
    private static Lobby getLobby() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 7, 14, 28, 32, 40, 43 and 46, every lobby lookup.
     */
    private static MethodType lobbyType() {
        Class[] clsArray = new Class[]{};
        return MethodType.methodType(Lobby.class, clsArray);
    }

    /**
     * Cell 8: the game-player step of leave, cached apart from cells 0 and 33.
     */
    private static AbstractGamePlayer getGamePlayer2(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.gamePlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (AbstractGamePlayer) methodHandle.invokeExact(bukkitAPIPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 9: the API-to-Bukkit player step of leave.
     */
    private static BukkitAPIPlayer toBukkitPlayer2(APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.bukkitPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (BukkitAPIPlayer) methodHandle.invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10: the sender-to-APIPlayer step of leave.
     */
    private static APIPlayer getApiPlayer2(CloudBasedCore cloudBasedCore, Object object) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (APIPlayer) methodHandle.invokeExact(cloudBasedCore, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11: the core lookup that starts the leave chain.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (CloudBasedCore) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12, the leave check: a (FightManager, LobbyPlayer) boolean call whose result decides
     * between the two messages.
     */
    private static boolean fightManagerContains(FightManager fightManager, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerBoolType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            // The cast to primitive boolean gives the call a boolean return type; casting to
            // Boolean would not match the linked type.
            return (boolean) methodHandle.invokeExact(fightManager, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The primitive boolean return must match the linked member exactly for invokeExact.
     */
    private static MethodType fightManagerBoolType() {
        Class[] clsArray = new Class[]{FightManager.class, LobbyPlayer.class};
        return MethodType.methodType(Boolean.TYPE, clsArray);
    }

    /**
     * Cell 13: the manager that the membership check in leave runs against.
     */
    private static FightManager getFightManager2(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 14: the lobby that the membership check in leave reads from.
     */
    private static Lobby getLobby2() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(14)) == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 15: sends the rejection text of leave to the player.
     */
    private static void sendPlayerMessage(LobbyPlayer lobbyPlayer, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(15)) == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.playerStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            methodHandle.invokeExact(lobbyPlayer, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by the two message-sending cells, 15 and 20.
     */
    private static MethodType playerStringType() {
        Class[] clsArray = new Class[]{LobbyPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, clsArray);
    }

    /**
     * Cell 16: turns the rejection builder into the String that cell 15 sends.
     */
    private static String buildString(StringBuilder stringBuilder) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(16)) == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (String) methodHandle.invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 16 and 21, the two builder-to-String steps.
     */
    private static MethodType builderToStringType() {
        Class[] clsArray = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Cell 17: appends the rejection suffix after the player name.
     */
    private static StringBuilder appendText(StringBuilder stringBuilder, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(17)) == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (StringBuilder) methodHandle.invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Returns the builder so that appends can be nested; shared by cells 17, 18, 22 and 23.
     */
    private static MethodType appendType() {
        Class[] clsArray = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, clsArray);
    }

    /**
     * Cell 18: appends the player name to the empty builder for the rejection text.
     */
    private static StringBuilder appendText2(StringBuilder stringBuilder, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(18)) == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (StringBuilder) methodHandle.invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19: gets the player name that begins the rejection text.
     */
    private static String getPlayerName(LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(19)) == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.playerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (String) methodHandle.invokeExact(lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by the name lookups at cells 19 and 24.
     */
    private static MethodType playerNameType() {
        Class[] clsArray = new Class[]{LobbyPlayer.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Cell 20: sends the confirmation text of leave before the arena call.
     */
    private static void sendPlayerMessage2(LobbyPlayer lobbyPlayer, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(20)) == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.playerStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            methodHandle.invokeExact(lobbyPlayer, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21: turns the confirmation builder into a String.
     */
    private static String buildString2(StringBuilder stringBuilder) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(21)) == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (String) methodHandle.invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22: appends the confirmation suffix encodedStrings[intConstants[1]].
     */
    private static StringBuilder appendText3(StringBuilder stringBuilder, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(22)) == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (StringBuilder) methodHandle.invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 23: appends the player name first, as the innermost call of the confirmation text.
     */
    private static StringBuilder appendText4(StringBuilder stringBuilder, String string) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(23)) == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (StringBuilder) methodHandle.invokeExact(stringBuilder, string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 24: the name lookup for the confirmation text.
     */
    private static String getPlayerName2(LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(24)) == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.playerNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (String) methodHandle.invokeExact(lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 25: the final void call of leave, given the arena and the player returned by cell 29.
     */
    private static void arenaAction(FightArena fightArena, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(25)) == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.arenaActionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            methodHandle.invokeExact(fightArena, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Needs a FightArena receiver, so both arena arguments in leave come through the
     * manager-to-arena cells.
     */
    private static MethodType arenaActionType() {
        Class[] clsArray = new Class[]{FightArena.class, LobbyPlayer.class};
        return MethodType.methodType(Void.TYPE, clsArray);
    }

    /**
     * Cell 26: gets the arena that receives the final leave call.
     */
    private static FightArena getFightArena(FightManager fightManager) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(26)) == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerToArenaType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightArena) methodHandle.invokeExact(fightManager);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by cells 26 and 30, the two arena lookups in leave.
     */
    private static MethodType fightManagerToArenaType() {
        Class[] clsArray = new Class[]{FightManager.class};
        return MethodType.methodType(FightArena.class, clsArray);
    }

    /**
     * Cell 27: the manager feeding the arena at cell 26.
     */
    private static FightManager getFightManager3(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(27)) == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 28: the lobby at the start of the cell 28, 27, 26 chain.
     */
    private static Lobby getLobby3() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(28)) == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 29: the (FightArena, LobbyPlayer) LobbyPlayer call whose result replaces the sender as
     * the argument to cell 25.
     */
    private static LobbyPlayer fightManagerPlayer(FightArena fightArena, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(29)) == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.arenaPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (LobbyPlayer) methodHandle.invokeExact(fightArena, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The LobbyPlayer return type is what lets its result go straight into the arena action's
     * second parameter.
     */
    private static MethodType arenaPlayerType() {
        Class[] clsArray = new Class[]{FightArena.class, LobbyPlayer.class};
        return MethodType.methodType(LobbyPlayer.class, clsArray);
    }

    /**
     * Cell 30: the arena passed to cell 29, resolved separately from cell 26.
     */
    private static FightArena getFightArena2(FightManager fightManager) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(30)) == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerToArenaType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightArena) methodHandle.invokeExact(fightManager);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 31: the manager feeding the arena at cell 30.
     */
    private static FightManager getFightManager4(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(31)) == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 32: the lobby at the start of the cell 32, 31, 30 chain.
     */
    private static Lobby getLobby4() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(32)) == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 33: the game-player step of queue.
     */
    private static AbstractGamePlayer getGamePlayer3(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(33)) == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.gamePlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (AbstractGamePlayer) methodHandle.invokeExact(bukkitAPIPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 34: the API-to-Bukkit player step of queue.
     */
    private static BukkitAPIPlayer toBukkitPlayer3(APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(34)) == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.bukkitPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (BukkitAPIPlayer) methodHandle.invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 35: the sender-to-APIPlayer step of queue.
     */
    private static APIPlayer getApiPlayer3(CloudBasedCore cloudBasedCore, Object object) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(35)) == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (APIPlayer) methodHandle.invokeExact(cloudBasedCore, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 36: the core lookup that starts the queue chain.
     */
    private static CloudBasedCore getCloudCore3() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(36)) == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (CloudBasedCore) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 37: the (Object, Object) boolean comparison that decides the queue branch.
     */
    private static boolean objectsEqual(Object object, Object object2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(37)) == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.objectsEqualType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            // Both arguments are declared Object, so any two references satisfy the call type
            // without a cast.
            return (boolean) methodHandle.invokeExact(object, object2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Object parameters keep the type independent of the LobbyPlayer arguments queue passes.
     */
    private static MethodType objectsEqualType() {
        Class[] clsArray = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, clsArray);
    }

    /**
     * Cell 38: gets from the manager the LobbyPlayer that queue compares against the sender.
     */
    private static LobbyPlayer fightManagerPlayer2(FightManager fightManager) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(38)) == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerToPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (LobbyPlayer) methodHandle.invokeExact(fightManager);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The LobbyPlayer return type lets the result go straight into the Object comparison at cell
     * 37.
     */
    private static MethodType fightManagerToPlayerType() {
        Class[] clsArray = new Class[]{FightManager.class};
        return MethodType.methodType(LobbyPlayer.class, clsArray);
    }

    /**
     * Cell 39: the manager that queue reads the comparison player from.
     */
    private static FightManager getFightManager5(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(39)) == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 40: the lobby behind the manager at cell 39.
     */
    private static Lobby getLobby5() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(40)) == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 41: the void action queue runs when the sender equals the player from cell 38.
     */
    private static void fightManagerAction2(FightManager fightManager, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(41)) == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerActionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            methodHandle.invokeExact(fightManager, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 42: the manager for the equal branch, fetched after the comparison rather than reused.
     */
    private static FightManager getFightManager6(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(42)) == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 43: the lobby behind the manager at cell 42.
     */
    private static Lobby getLobby6() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(43)) == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 44: the void action queue runs when the sender differs from the player from cell 38.
     */
    private static void fightManagerAction3(FightManager fightManager, LobbyPlayer lobbyPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(44)) == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.fightManagerActionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            methodHandle.invokeExact(fightManager, lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 45: the manager for the differing branch, looked up separately from cells 39 and 42.
     */
    private static FightManager getFightManager7(Lobby lobby) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(45)) == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyToFightManagerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (FightManager) methodHandle.invokeExact(lobby);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 46: the lobby behind the manager at cell 45, the highest index the 47-cell array
     * allows.
     */
    private static Lobby getLobby7() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(46)) == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(FightArenaCommand.bootstrapHandle(), MethodHandles.lookup(), "", FightArenaCommand.lobbyType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        MethodHandle methodHandle = ((CallSite) linkage.get()).getTarget();
        try {
            return (Lobby) methodHandle.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

}
