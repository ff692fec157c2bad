/*
 * Wraps a Bukkit Player as a CraftPlayer for one server version and exposes its Netty channel,
 * ping and spectator target through lazily linked method handles instead of direct member access.
 * Each public method chains private static accessors. On first use, each accessor asks the
 * bootstrap method for a CallSite and caches the CallSite or the linkage error in its own cell of
 * Linkage.cells. The bootstrap method builds that CallSite from an encoded member description
 * chosen by index. The static initializer must run its three steps in order, because the string
 * table is indexed through the int table and the descriptor table copies from the string table.
 */
package net.galrevik.xversions.nms.entity.craftplayer.impl;

import io.netty.channel.Channel;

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

import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.network.PlayerConnection;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftPlayer_MC_1_17_R1 extends XCraftPlayer {

   /**
    * Not read or written by name in the shown methods; the CraftPlayer is reached through the
    * handles linked in cells 5, 6, 9 and 11.
    */
   public CraftPlayer craftPlayer;

   /**
    * The cast throws ClassCastException when the Player is not a CraftPlayer of this server
    * version. A linkage failure in cell 6 surfaces here as the cached LinkageError and recurs on
    * every later construction.
    */
   public CraftPlayer_MC_1_17_R1(Player player) {
      super(player);
      setCraftPlayer(this, (CraftPlayer) player);
   }

   @Override
   public Channel getNetworkChannel() {
      // Resolves five cells in sequence: wrapper to CraftPlayer (5), to EntityPlayer (4), to
      // PlayerConnection (3), to NetworkManager (2), to Channel (0). A failure at any step
      // propagates unchanged through Linkage.pass.
      return getChannel(getNetworkManager(getPlayerConnection(getEntityPlayer(getCraftPlayer(this)))));
   }

   @Override
   public void setSpectatorTarget(Entity entity) {
      // Uses its own cell 11 for the CraftPlayer step rather than sharing cell 5, so each public
      // method links independently; cell 10 then receives the CraftPlayer and the target entity.
      invokeSetSpectatorTarget(getCraftPlayerForSpectator(this), entity);
   }

   @Override
   public int getPing() {
      // Same chain pattern with cells 9, 8 and 7; the int comes straight from the handle linked in
      // cell 7.
      return readPing(getEntityPlayerForPing(getCraftPlayerForPing(this)));
   }

   /*

      Obfuscation stuff...

     */
   private static int[] ints;
   /**
    * Decoded text: index 0 holds the separator that bootstrap splits entries on, and indices 1 to
    * 8 feed bootstrapInfo.
    */
   private static String[] strings;
   /**
    * Encoded member descriptions; the call-site name passed to bootstrap is parsed as an index
    * into this array.
    */
   private static String[] bootstrapInfo;
   /**
    * Field types for getter and setter entries, chosen by the number in part 3 of an entry: 0
    * CraftPlayer, 1 int, 2 PlayerConnection, 3 NetworkManager, 4 Channel.
    */
   private static Class[] classes;

   static {
      // Order matters: initStrings sizes and indexes through ints, and initBootstrapArgs copies
      // from strings.
      initInts();
      initStrings();
      initBootstrapArgs();
   }

   private static void initInts() {
      // Index table with a permutation: entries 0, 1, 4, 5 and 9 map to themselves, 2 and 3 swap,
      // and 6, 7, 8 hold 8, 6, 7. For example ints[3] is 2 and ints[6] is 8; most later indices in
      // this class pass through it.
      ints = new int[10];
      ints["".length()] = 0;
      ints[" ".length()] = " ".length();
      ints["  ".length()] = "   ".length();
      ints["   ".length()] = "  ".length();
      ints["    ".length()] = 4;
      ints["     ".length()] = 5;
      ints["      ".length()] = 8;
      ints["       ".length()] = 6;
      ints["        ".length()] = 7;
      ints["         ".length()] = 9;
   }

   private static void initStrings() {
      // ints[9] is 9, one slot per entry written below.
      strings = new String[ints["         ".length()]];
      strings[ints["".length()]] = decodeXor("", "");
      strings[" ".length()] = decryptDes("", "");
      strings["  ".length()] = decryptCipher("", "");
      strings["   ".length()] = decryptCipher("", "");
      strings["    ".length()] = decryptCipher("", "");
      strings["     ".length()] = decryptDes("", "");
      strings["      ".length()] = decryptDes("", "");
      strings["       ".length()] = decryptDes("", "");
      strings["        ".length()] = decryptDes("", "");
   }

   private static void initBootstrapArgs() {
      // ints[6] is 8 slots. After remapping, slots 0 to 7 receive strings 3, 6, 4, 1, 5, 2, 8 and
      // 7 respectively, so slot 3, for example, holds strings[1].
      bootstrapInfo = new String[ints["      ".length()]];
      bootstrapInfo[ints["  ".length()]] = strings[ints[" ".length()]];
      bootstrapInfo[ints["     ".length()]] = strings[ints["   ".length()]];
      bootstrapInfo[ints["".length()]] = strings[ints["  ".length()]];
      bootstrapInfo[ints["   ".length()]] = strings[ints["    ".length()]];
      bootstrapInfo[ints["    ".length()]] = strings[ints["     ".length()]];
      bootstrapInfo[ints[" ".length()]] = strings[ints["       ".length()]];
      bootstrapInfo[ints["        ".length()]] = strings[ints["        ".length()]];
      bootstrapInfo[ints["       ".length()]] = strings[ints["      ".length()]];
      // ints[5] gives five slots, filled through the same remapping, e.g. ints[4] is 4 for
      // Channel.
      classes = new Class[ints["     ".length()]];
      classes[ints["    ".length()]] = Channel.class;
      classes[" ".length()] = Integer.TYPE;
      classes[ints["   ".length()]] = PlayerConnection.class;
      classes[ints["  ".length()]] = NetworkManager.class;
      classes["".length()] = CraftPlayer.class;
   }

   private static String decodeXor(String encoded, String key) {
      // Base64-decodes to UTF-8 text first, then XORs each char with a key char chosen by i modulo
      // the key length, so a 3-char key reuses its first char at positions 3, 6 and so on.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder decoded = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // i counts across the whole string and is never reset, which gives the cyclic key index.
      int i = ints["".length()];
      char[] array;
      for (int length = (array = encoded.toCharArray()).length, j = ints["".length()]; j < length; ++j) {
         char c = array[j];
         decoded.append((char) (c ^ keyChars[i++ % keyChars.length]));
      }
      return String.valueOf(decoded);
   }

   private static String decryptCipher(String encoded, String key) {
      try {
         // The key is the digest of the key text's UTF-8 bytes.
         SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // Mode ints[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(ints["   ".length()], spec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure, such as bad Base64, key or padding, prints the trace and returns null,
         // leaving that strings slot null.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDes(String encoded, String key) {
      try {
         // Arrays.copyOf cuts or zero-pads the digest to ints[6], 8 bytes, the key length DES
         // requires.
         SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints["      ".length()]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints["   ".length()], spec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Resolves a call site from its encoded entry: owner class, member name, kind marker and descriptor or field type index.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call-site name is the decimal index into bootstrapInfo. The entry splits on
         // strings[0] into owner class name, member name, kind marker, and descriptor or
         // field-type index.
         String[] parts = bootstrapInfo[Integer.parseInt(name)].split(strings[ints["".length()]]);
         Class<?> owner = Class.forName(parts[ints["".length()]]);
         String memberName = parts[ints[" ".length()]];
         MethodHandle handle = null;
         // Only the marker's length matters; after remapping, length 0 or 1 means static method, 2
         // virtual method, 3 instance getter, 4 static getter, 5 instance setter, and anything
         // longer static setter.
         int kind = parts[ints["  ".length()]].length();
         if (kind <= ints["   ".length()]) {
            // Descriptors resolve with this class's loader, so that server classes named in them
            // can be found.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints["   ".length()]], CraftPlayer_MC_1_17_R1.class.getClassLoader());
            if (kind == ints["   ".length()]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            // For field kinds, part 3 is a decimal index into classes, e.g. "4" selects Channel.
            Class<?> fieldType = classes[Integer.parseInt(parts[ints["   ".length()]])];
            if (kind == ints["  ".length()]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == ints["    ".length()]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == ints["     ".length()]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }
         // ConstantCallSite fixes the target permanently, so a cell never needs relinking.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // Returning null makes Linkage.site throw ClassCastException, which is wrapped as
         // BootstrapMethodError and cached in the caller's cell.
         ex.printStackTrace();
         return null;
      }
   }

   /*

  Linkage:
   - Cell 0: getChannel(NetworkManager) -> Channel
   - Cell 1: bootstrap method handle
   - Cell 2: getNetworkManager(PlayerConnection) -> NetworkManager
   - Cell 3: getPlayerConnection(EntityPlayer) -> PlayerConnection
   - Cell 4: getEntityPlayer(CraftPlayer) -> EntityPlayer
   - Cell 5: getCraftPlayer(CraftPlayer_MC_1_17_R1) -> CraftPlayer
   - Cell 6: setCraftPlayer(CraftPlayer_MC_1_17_R1, CraftPlayer) -> void
   - Cell 7: readPing(EntityPlayer) -> int
   - Cell 8: getEntityPlayerForPing(CraftPlayer) -> EntityPlayer
   - Cell 9: getCraftPlayerForPing(CraftPlayer_MC_1_17_R1) -> CraftPlayer
   - Cell 10: invokeSetSpectatorTarget(CraftPlayer, Entity) -> void
   - Cell 11: getCraftPlayerForSpectator(CraftPlayer_MC_1_17_R1) -> CraftPlayer
   */
   private static final class Linkage {
      /**
       * Holds a CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
       */
      final Object value;
      /**
       * Non-null only when linking failed; get rethrows it.
       */
      final LinkageError error;
      /**
       * One slot per accessor, twelve as listed above; an empty slot means not yet linked.
       */
      static final AtomicReferenceArray<Linkage> cells;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static {
         cells = new AtomicReferenceArray<>(12);
      }

      static Linkage keep(int index, Object value, LinkageError error) {
         // compareAndSet lets only the first store win. A racing thread discards its own result
         // and returns the stored one, so every caller sees the same CallSite or the same error.
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
         // Rethrowing the cached error makes a failed link fail identically on every call, without
         // running bootstrap again.
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static Object site(MethodHandle handle, Object... args) {
         try {
            // args are lookup, name and expected MethodType, passed in that order to the bootstrap
            // handle.
            Object result = handle.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            // args[2] is the expected MethodType; a target of any other type is rejected here with
            // WrongMethodTypeException instead of at invokeExact.
            if (!((CallSite) result).getTarget().type().equals(args[0x2]))
               throw new WrongMethodTypeException();
            return result;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle handle, Object... args) {
         try {
            MethodType type = handle.type();
            // Demands a bootstrap-shaped handle: at least two parameters, the first a Lookup.
            if (type.parameterCount() < 0x02 || type.parameterType(0x00) != MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            Class<?> cls = (Class<?>) args[0x02];
            // args[2] is taken as a Class; passing the result through that class's identity handle
            // casts it, so a value of another type throws ClassCastException, wrapped as
            // BootstrapMethodError.
            return MethodHandles.identity(cls).invoke(handle.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError failure(ReflectiveOperationException cause) {
         // A LinkageError already carried as the cause is returned as is.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
         // IncompatibleClassChangeError is the default; the checks below refine it, e.g.
         // NoSuchMethodException becomes NoSuchMethodError with the same message.
         LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
         }
         // Chains the exception's own cause when present, else the exception itself.
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * Casting to the type parameter T lets any Throwable, checked or not, escape without a
       * throws clause. The RuntimeException return type only lets callers write throw pass(t); the
       * method never returns normally.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }

   // getChannel
   private static Channel getChannel(NetworkManager p0) {
      // Reads the cell without locking; only the first call, or racing first calls, run the
      // linking.
      Linkage linkage = Linkage.cells.get(0x00);
      if (linkage == null) {
         try {
            // The target must have exactly the type NetworkManager to Channel, or site throws
            // WrongMethodTypeException.
            linkage = Linkage.keep(0x00, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", channelType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x00, null, e);
         }
      }
      try {
         // invokeExact needs the call's static types to match the target exactly, so the (Channel)
         // cast and the NetworkManager argument are part of the call signature; removing the cast
         // would throw WrongMethodTypeException.
         return (Channel) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         // Exceptions thrown by the target, checked ones included, escape unchanged.
         throw Linkage.pass(t);
      }
   }

    private static MethodHandle getBootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself, which every other cell uses to link.
        Linkage linkage = Linkage.cells.get(0x01);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0x01, MethodHandles.lookup().findStatic(CraftPlayer_MC_1_17_R1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures become their LinkageError counterparts through
                // failure, so they are cached like other link errors.
                linkage = Linkage.keep(0x01, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(0x01, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[]{
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };
        // findStatic needs the full type, including the CallSite return, to match the bootstrap
        // method.
        return MethodType.methodType(java.lang.invoke.CallSite.class, parameterTypes);
    }

    private static MethodType channelType() {
        // The parameter classes[ints[2]] is classes[3], NetworkManager, and the return
        // classes[ints[4]] is classes[4], Channel.
        java.lang.Class<?>[] params = new java.lang.Class<?>[]{
            classes[ints["  ".length()]]
        };
        java.lang.Class<?> retType = classes[ints["    ".length()]];
        return MethodType.methodType(retType, params);
    }

    private static NetworkManager getNetworkManager(PlayerConnection p0) {
      Linkage linkage = Linkage.cells.get(0x02);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x02, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", networkManagerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x02, null, e);
         }
      }
      try {
         return (NetworkManager) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType networkManagerType() {
      // Must equal the type of the target linked in cell 2.
      Class<?>[] parameterTypes = new Class<?>[]{PlayerConnection.class};
      return MethodType.methodType(NetworkManager.class, parameterTypes);
   }

   private static PlayerConnection getPlayerConnection(EntityPlayer p0) {
      Linkage linkage = Linkage.cells.get(0x03);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x03, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", playerConnectionType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x03, null, e);
         }
      }
      try {
         return (PlayerConnection) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType playerConnectionType() {
      // Must equal the type of the target linked in cell 3.
      Class<?>[] parameterTypes = new Class<?>[]{EntityPlayer.class};
      return MethodType.methodType(PlayerConnection.class, parameterTypes);
   }

   private static EntityPlayer getEntityPlayer(CraftPlayer p0) {
      Linkage linkage = Linkage.cells.get(0x04);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x04, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", entityPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x04, null, e);
         }
      }
      try {
         return (EntityPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType entityPlayerType() {
      // Shared by cells 4 and 8; both targets must take a CraftPlayer and return an EntityPlayer.
      Class<?>[] parameterTypes = new Class<?>[]{CraftPlayer.class};
      return MethodType.methodType(EntityPlayer.class, parameterTypes);
   }

   private static CraftPlayer getCraftPlayer(CraftPlayer_MC_1_17_R1 p0) {
      Linkage linkage = Linkage.cells.get(0x05);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x05, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x05, null, e);
         }
      }
      try {
         return (CraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType craftPlayerType() {
      // Shared by cells 5, 9 and 11; each target must map the wrapper to a CraftPlayer.
      Class<?>[] parameterTypes = new Class<?>[]{CraftPlayer_MC_1_17_R1.class};
      return MethodType.methodType(CraftPlayer.class, parameterTypes);
   }

   private static void setCraftPlayer(CraftPlayer_MC_1_17_R1 p0, CraftPlayer p1) {
      Linkage linkage = Linkage.cells.get(0x06);
      if (linkage == null) {
         try {
            // The target must be a void handle taking the wrapper and a CraftPlayer.
            linkage = Linkage.keep(0x06, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", setCraftPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x06, null, e);
         }
      }
      // With a void target, invokeExact has to be a bare statement; using its result would change
      // the call type and fail the exact match.
      try {
         ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType setCraftPlayerType() {
      Class<?>[] parameterTypes = new Class<?>[]{CraftPlayer_MC_1_17_R1.class, CraftPlayer.class};
      return MethodType.methodType(Void.TYPE, parameterTypes);
   }

   private static int readPing(EntityPlayer p0) {
      Linkage linkage = Linkage.cells.get(0x07);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x07, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", pingType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x07, null, e);
         }
      }
      try {
         // The (int) cast gives the call a primitive int return, matching pingType; a cast to
         // Integer would fail the exact match.
         return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType pingType() {
      Class<?>[] parameterTypes = new Class<?>[]{EntityPlayer.class};
      // Integer.TYPE is primitive int, matching the cast in readPing.
      return MethodType.methodType(Integer.TYPE, parameterTypes);
   }

   private static EntityPlayer getEntityPlayerForPing(CraftPlayer p0) {
      Linkage linkage = Linkage.cells.get(0x08);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x08, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", entityPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x08, null, e);
         }
      }
      try {
         return (EntityPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static CraftPlayer getCraftPlayerForPing(CraftPlayer_MC_1_17_R1 p0) {
      Linkage linkage = Linkage.cells.get(0x09);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x09, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x09, null, e);
         }
      }
      try {
         return (CraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static void invokeSetSpectatorTarget(CraftPlayer p0, Entity p1) {
      Linkage linkage = Linkage.cells.get(0x0A);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(0x0A, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", setSpectatorTargetType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x0A, null, e);
         }
      }
      // Void call as in setCraftPlayer: the statement form keeps the call type equal to
      // setSpectatorTargetType.
      try {
         ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

   private static MethodType setSpectatorTargetType() {
      Class<?>[] parameterTypes = new Class<?>[]{CraftPlayer.class, Entity.class};
      // Entity here is the Bukkit entity type, passed through to the target unchanged.
      return MethodType.methodType(Void.TYPE, parameterTypes);
   }

   private static CraftPlayer getCraftPlayerForSpectator(CraftPlayer_MC_1_17_R1 p0) {
      Linkage linkage = Linkage.cells.get(0x0B);
      if (linkage == null) {
         try {
            // Links separately from cells 5 and 9 even though it uses the same expected type.
            linkage = Linkage.keep(0x0B, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0x0B, null, e);
         }
      }
      try {
         return (CraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
         throw Linkage.pass(t);
      }
   }

}
