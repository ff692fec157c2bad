/*
 * Resolves version-specific server classes and builds method handles that fetch a Bukkit player's
 * handle and connection and send packet objects to it. Class initialization fills an int table,
 * then a string table, then a link-name table, derives VERSION, CRAFTBUKKIT and NMS from them, and
 * looks up three handles for the public fields. Most helper calls go through a call site that is
 * linked once through a shared bootstrap handle and cached in its own slot of Linkage.cells, so
 * later calls reuse the same target or rethrow the same linkage error. The public methods send
 * packets on the calling thread or through a future, or return the player's handle, connection or
 * a named class, passing caught failures to a reporting helper instead of throwing.
 */
package net.galrevik.xversions;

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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Every member is static and no instance is created here. The static initializer must finish
 * before any public method runs, because those methods read the handle fields and the string table
 * that it fills.
 */
public class ReflectionUtils {

   /**
    * Set once in the static block from one element of the String[] that decodeParts returns for
    * the server class's package name.
    */
   public static final String VERSION;
   /**
    * Appended in a fixed order: a decoded prefix, then the text from nmsVersionText, then the
    * separator char cast from constants[9].
    */
   public static final String NMS;
   /**
    * Indexed by the integer that linkCallSite parses from its name argument. Each entry is a
    * record that linkCallSite splits into class name, member name, descriptor or type index, and a
    * kind field.
    */
   private static String[] linkNames;
   /**
    * Field types for getter and setter links. linkCallSite indexes this array with the number
    * parsed from the third field of a link record, so those numbers must stay in the range 0 to 2.
    */
   private static Class[] types;
   /**
    * Stays null if the lookup in the static block failed. In that case sendPacketSync's per-packet
    * call fails and is reported instead of sending.
    */
   public static final MethodHandle SEND_PACKET;
   /**
    * Index table read by nearly every other step. It must be filled first, since initStrings,
    * initLinkNames and the static block all index through it.
    */
   private static int[] constants;
   /**
    * The no-argument virtual method found on the loaded player class whose type returns the entity
    * class. It is null if that lookup failed.
    */
   public static final MethodHandle GET_HANDLE;
   /**
    * A getter for a field of the entity class whose type is the connection class. It is null if
    * the lookup failed.
    */
   public static final MethodHandle PLAYER_CONNECTION;
   /**
    * Built the same way as NMS from its own prefix, craftVersion() and the same separator char.
    */
   public static final String CRAFTBUKKIT;
   /**
    * Decoded text table sized by constants[51]. It is filled by initStrings and used for class
    * names, member names, separators and null-check messages.
    */
   private static String[] strings;


   static {
      // The order matters: initStrings reads constants, and initLinkNames reads both constants and
      // strings, so changing the order leaves them indexing null arrays.
      initConstants();
      initStrings();
      initLinkNames();
      // Inner calls run first: the server object, then its class, then its package, then the
      // package name. decodeParts receives that name and a decoded string, and element
      // constants[3] (3) of the returned array becomes VERSION.
      VERSION = decodeParts(packageName(packageOf(classOf(bukkitServer()))), strings[constants[7]])[constants[3]];
      // Java evaluates the nested calls from the inside out, so the builder receives the first
      // text, then the version text, then the separator char, and is only then turned into a
      // String.
      CRAFTBUKKIT = builderToString(appendChar(appendVersion(appendFirst(new StringBuilder(),
              strings[constants[8]]),
              craftVersion()),
              (char) constants[9]));
      // Same pattern as CRAFTBUKKIT, but with its own prefix and version text, and through
      // separate link cells 11 to 15.
      NMS = builderToText(appendSeparator(appendNmsVersion(appendNmsFirst(new StringBuilder(),
              strings[constants[10]]),
              nmsVersionText()),
              (char) constants[9]));
      // Loading these three classes by decoded name happens outside the try block, so a failure to
      // find a class propagates out of the static initializer rather than leaving the handles
      // null.
      Class<?> entityPlayer = loadEntityPlayer(strings[constants[11]]);
      Class<?> craftPlayer = loadCraftPlayer(strings[constants[12]]);
      Class<?> playerConnection = loadPlayerConnection(strings[constants[13]]);
      // The lookup used for all three handle searches below. Its access rights decide which
      // private members can be reached.
      MethodHandles.Lookup lookup = currentLookup();
      // The locals start as null so that each final field below is assigned exactly once, whether
      // the lookups succeed or the catch block runs.
      MethodHandle sendPacket = null;
      MethodHandle getHandle = null;
      MethodHandle connection = null;
      try {
         // the linked calls declare no checked exceptions, so these keep the catch clause valid
         if (false) {
            throw (NoSuchMethodException) null;
         }
         if (false) {
            throw (NoSuchFieldException) null;
         }
         if (false) {
            throw (IllegalAccessException) null;
         }
         // A field getter on the entity class for a member of the connection class's type. It is
         // looked up before the other two, so a failure here leaves all three handles null.
         connection = findFieldHandle(lookup, entityPlayer, strings[constants[14]], playerConnection);
         // Finds a method on the player class named by a decoded string, with a type built from
         // the entity class alone.
         getHandle = findMethodHandle(lookup, craftPlayer, strings[constants[15]], methodTypeOf(entityPlayer));
         // The send method's type is built from the class that returnClass() supplies and from one
         // more class loaded by decoded name.
         sendPacket = findSendHandle(lookup, playerConnection, strings[constants[16]],
                 methodTypeFrom(returnClass(), loadNamed(strings[constants[17]])));
      } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException ex) {
         // The multi-catch variable has ReflectiveOperationException as its static type, which
         // matches the parameter type of the linked reporter.
         reportReflective(ex);
      }
      // The fields are assigned after the try block, so a partial failure can leave some handles
      // set and others null.
      PLAYER_CONNECTION = connection;
      SEND_PACKET = sendPacket;
      GET_HANDLE = getHandle;
   }

   /**
    * Must run after initStrings, since every slot copies an entry of the strings table.
    */
   private static void initLinkNames() {
      // The array size comes from constants[19]. Entries are assigned in a permuted order, and
      // each one pairs a slot index with a strings index, both read through constants.
      linkNames = new String[constants[19]];
      linkNames[constants[7]] = strings[constants[20]];
      linkNames[constants[16]] = strings[constants[21]];
      linkNames[constants[13]] = strings[constants[22]];
      linkNames[constants[23]] = strings[constants[24]];
      linkNames[constants[25]] = strings[constants[26]];
      linkNames[constants[15]] = strings[constants[23]];
      linkNames[constants[27]] = strings[constants[28]];
      linkNames[constants[22]] = strings[constants[29]];
      linkNames[constants[1]] = strings[constants[27]];
      linkNames[constants[4]] = strings[constants[30]];
      linkNames[constants[30]] = strings[constants[31]];
      linkNames[constants[28]] = strings[constants[32]];
      linkNames[constants[10]] = strings[constants[25]];
      linkNames[constants[26]] = strings[constants[33]];
      linkNames[constants[20]] = strings[constants[34]];
      linkNames[constants[3]] = strings[constants[19]];
      linkNames[constants[34]] = strings[constants[35]];
      linkNames[constants[32]] = strings[constants[36]];
      linkNames[constants[18]] = strings[constants[37]];
      linkNames[constants[6]] = strings[constants[38]];
      linkNames[constants[24]] = strings[constants[39]];
      linkNames[constants[2]] = strings[constants[40]];
      linkNames[constants[17]] = strings[constants[41]];
      linkNames[constants[5]] = strings[constants[42]];
      linkNames[constants[0]] = strings[constants[43]];
      linkNames[constants[31]] = strings[constants[44]];
      linkNames[constants[14]] = strings[constants[45]];
      linkNames[constants[12]] = strings[constants[46]];
      linkNames[constants[21]] = strings[constants[9]];
      linkNames[constants[33]] = strings[constants[47]];
      linkNames[constants[8]] = strings[constants[48]];
      linkNames[constants[11]] = strings[constants[49]];
      linkNames[constants[29]] = strings[constants[50]];
      // constants[3] is "   ".length(), which is 3, so the array holds exactly the three field
      // types assigned below.
      types = new Class[constants[3]];
      // Slot 1 is MethodHandle, slot 2 is Class and slot 0 is String. These positions are what the
      // numeric type field in a link record selects.
      types[constants[1]] = MethodHandle.class;
      types[constants[2]] = Class.class;
      types[constants[0]] = String.class;
   }

   /**
    * Each entry is computed from arithmetic or XOR on literals. For example, entry 0 is (0x7e ^
    * 0x37) & ~(0xcc ^ 0x85); both halves are 0x49, so the result is 0x49 & ~0x49, which is 0.
    */
   private static void initConstants() {
      // Sized 52. The highest index read anywhere in the shown code is 51, which initStrings uses
      // as the strings table length.
      constants = new int[52];
      constants[0] = (0x7e ^ 0x37) & ~(0xcc ^ 0x85);
      // Entries 1 to 3 come from string lengths: one, two and three spaces give 1, 2 and 3.
      constants[1] = " ".length();
      constants[2] = "  ".length();
      constants[3] = "   ".length();
      // 0x4a ^ 0x4e is 4. With entry 5 (173 ^ 168, which is 5), these values set the kind
      // thresholds in linkCallSite.
      constants[4] = 0x4a ^ 0x4e;
      constants[5] = 165 + 62 - 226 + 172 ^ 31 + 53 - 24 + 108;
      constants[6] = 0x73 ^ 0x75;
      constants[7] = 69 + 167 - 205 + 146 ^ 167 + 102 - 126 + 39;
      // 0xc8 ^ 0xc0 is 8. decryptDes uses this as the number of digest bytes kept for the DES key.
      constants[8] = 0xc8 ^ 0xc0;
      // This value is cast to char in the static block and used as the separator appended to both
      // CRAFTBUKKIT and NMS.
      constants[9] = 0x82 ^ 0xac;
      constants[10] = 0x93 ^ 0x9a;
      constants[11] = 0x78 ^ 0x4f ^ (0x89 ^ 0xb4);
      constants[12] = 0x7d ^ 0x76;
      constants[13] = 0x97 ^ 0x9b;
      constants[14] = 134 + 79 - 46 + 8 ^ 17 + 41 - 57 + 161;
      constants[15] = 0x47 ^ 0x49;
      constants[16] = 0xb9 ^ 0xb6;
      constants[17] = 0x72 ^ 0x62;
      constants[18] = 0x21 ^ 0x30;
      constants[19] = 0x1b ^ 0x78 ^ (0xeb ^ 0xa9);
      constants[20] = 136 + 142 - 151 + 30 ^ 43 + 114 - 75 + 61;
      constants[21] = 0xa4 ^ 0x9f ^ (0x25 ^ 0xd);
      constants[22] = 0x8d ^ 0x9b ^ "  ".length();
      constants[23] = 0x61 ^ 0x76;
      constants[24] = 0x33 ^ 0x41 ^ (0x54 ^ 0x33);
      constants[25] = 0x26 ^ 0x5d ^ (0x3e ^ 0x5b);
      constants[26] = 0x3e ^ 0x28 ^ (0x65 ^ 0x5d) & ~(6 ^ 0x3e);
      constants[27] = 0xae ^ 0xb4;
      constants[28] = 0x3d ^ 0x46 ^ (0xf ^ 0x6c);
      constants[29] = 181 + 26 - 181 + 158 ^ 154 + 61 - 91 + 37;
      constants[30] = 121 + 0 - 99 + 156 ^ 150 + 63 - 93 + 49;
      constants[31] = 0x7c ^ 0x5d ^ (0x63 ^ 0x5e);
      constants[32] = 0x7a ^ 0x2d ^ (0xdc ^ 0x96);
      constants[33] = 0xa ^ 0x15;
      constants[34] = 208 + 166 - 227 + 84 ^ 9 + 164 - 52 + 78;
      constants[35] = 0x76 ^ 0x54;
      constants[36] = 0xc2 ^ 0xb4 ^ (0xd5 ^ 0x80);
      constants[37] = 82 + 95 - 68 + 32 ^ 146 + 121 - 212 + 114;
      constants[38] = 0xe5 ^ 0xc0;
      constants[39] = 0x6e ^ 0x48;
      constants[40] = 0x93 ^ 0xb4;
      constants[41] = 0xc ^ 0x2d ^ (0x59 ^ 0x50);
      constants[42] = 4 + 117 - 102 + 130 ^ 101 + 110 - 72 + 49;
      constants[43] = 0xaa ^ 0x80;
      constants[44] = 0x53 ^ 0x78;
      constants[45] = 2 ^ 0x2e;
      constants[46] = 0x1d ^ 0x30;
      constants[47] = 0x3b ^ 0x4c ^ (0x24 ^ 0x7c);
      constants[48] = 0xf4 ^ 0xc4;
      constants[49] = 0xba ^ 0x8b;
      constants[50] = 0x58 ^ 0x32 ^ (0x4a ^ 0x12);
      constants[51] = 0x3b ^ 0x5a ^ (0xe1 ^ 0xb3);
   }

   /**
    * Base64-decodes the text, then decrypts it with a DES key made from the first constants[8] (8)
    * bytes of a digest of the key string. Any exception is printed and null is returned, so the
    * strings slot ends up null instead of initialization stopping.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec;
         // DES needs an 8-byte key, so the digest is cut down with Arrays.copyOf to exactly 8
         // bytes. A longer digest would be rejected by the key spec at init time.
         keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Its parameters are a Lookup, a name and a MethodType, returning a CallSite, which is the
    * shape bootstrapType() describes. The name is not a member name: it is a decimal index into
    * linkNames.
    */
   private static CallSite linkCallSite(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
      try {
         // String.split takes a regular expression, so the decoded separator is read as a pattern,
         // not as literal text.
         String[] split = linkNames[Integer.parseInt(s)].split(strings[constants[18]]);
         Class<?> classIn = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         MethodHandle methodHandle = null;
         // The kind is encoded by the length of the fourth field, not by its contents. Lengths 0
         // to 2 select a method lookup, and longer values select field access.
         int length = split[constants[3]].length();
         if (length <= constants[2]) {
            // Resolves the classes named in the descriptor through this class's loader. A record
            // with a malformed descriptor fails here and ends in the catch below.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]], ReflectionUtils.class.getClassLoader());
            // A length of exactly 2 means a virtual method that takes its receiver as the first
            // argument. Lengths 0 and 1 both fall through to findStatic.
            if (length == constants[2]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            // For field kinds, the third field is a number, not a descriptor. For example, "2"
            // selects types[2], which is Class.
            Class typeLookup = types[Integer.parseInt(split[constants[2]])];
            // Length 3 selects an instance getter, length 4 a static getter, length 5 an instance
            // setter, and any longer length a static setter.
            if (length == constants[3]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == constants[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == constants[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }
         // A ConstantCallSite fixes its target for good, so each record resolves to one member for
         // the life of the class.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // A null return here reaches Linkage.link as a non-CallSite result. It becomes a
         // ClassCastException wrapped in a BootstrapMethodError and is cached in the caller's
         // cell.
         return null;
      }
   }

   /**
    * Base64-decodes the text, then XORs each char with the key char at the same position modulo
    * the key length. No exception is caught here, unlike the two DES variants.
    */
   private static String decryptXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key index and the text position start from constants[0] (0) and advance together, so
      // the key repeats over the text. For example, with a 3-char key, text position 4 uses
      // keyChars[4 % 3], which is keyChars[1].
      int i = constants[0];
      char[] cs = obj.toCharArray();
      int length = cs.length;
      int pos = constants[0];
      while (pos < length) {
         char c = cs[pos];
         sb.append((char) (c ^ keyChars[i % keyChars.length]));
         i++;
         pos++;
      }
      // Each result char is the low 16 bits of the XOR, so chars outside the key's range come back
      // as the cast produces them, without any validation.
      return String.valueOf(sb);
   }

   /**
    * Differs from decryptDes only in using the whole digest as key bytes and in taking the key and
    * cipher algorithm names from its literals. Failures are printed and null is returned.
    */
   private static String decryptDesAlt(String obj, String key) {
      try {
         SecretKeySpec keySpec;
         keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Runs on the caller's thread. The explicit null checks throw before any handle is used, and
    * all other failures are reported rather than thrown.
    */
   public static void sendPacketSync(@NonNull Player player, @NonNull Object... packets) {
      if (player == null) {
         throw new NullPointerException(strings[constants[2]]);
      }
      if (packets == null) {
         throw new NullPointerException(strings[constants[3]]);
      }
      try {
         // The handle getter is fetched through a linked helper on each call, not read from
         // GET_HANDLE directly, and then applied to the player.
         Object handle = invokeGetHandle(getHandleGetter(), player);
         Object connection = connectionOf(connectionGetter(), handle);
         // A null connection sends nothing and reports nothing, so the call returns quietly.
         if (connection != null) {
            Object[] array = packets;
            int length = array.length;
            int i = constants[0];
            // Packets are sent in array order, one call each. An empty array still pays for the
            // handle and connection lookups, but the loop body never runs.
            while (i < length) {
               Object packet = array[i];
               sendRaw(sendPacketGetter(), connection, packet);
               i++;
            }
         }
      } catch (Throwable throwable) {
         reportThrowable(throwable);
         return;
      }
   }

   @NonNull
   public static CompletableFuture<Void> sendPacket(@NonNull Player player, @NonNull Object... packets) {
      if (player == null) {
         throw new NullPointerException(strings[constants[0]]);
      }
      if (packets == null) {
         throw new NullPointerException(strings[constants[1]]);
      }
      // The lambda captures the packets array reference, not a copy, so changes the caller makes
      // to the array before the task runs are seen by it.
      return exceptionally(runAsync(() -> {
         sendPackets(player, packets);
      }), ex -> {
         reportThrowableAsync((Throwable) ex);
         return null;
      });
   }

   @NonNull
   public static Object getConnection(@NonNull Player player) {
      // Validation goes through a linked helper with the (Object, String) shape, using a decoded
      // message, instead of the inline throw used in the send methods.
      checkPlayer(player, strings[constants[5]]);
      try {
         // Uses its own link cells (40 to 43) rather than the ones used by sendPacketSync, so each
         // path links its call sites on its first use.
         Object handle = invokeGetHandleAlt(getHandleGetterAlt(), player);
         return connectionOfAlt(connectionGetterAlt(), handle);
      } catch (Throwable throwable) {
         reportThrowableConn(throwable);
         return null;
      }
   }

   /**
    * Must run after initConstants, since every index and the array length are read from constants.
    * Slots are filled in a permuted order that mixes the three decoders.
    */
   private static void initStrings() {
      // The length comes from constants[51]. Slots that no line assigns stay null.
      strings = new String[constants[51]];
      strings[constants[0]] = decryptDes("", "");
      strings[constants[1]] = decryptDesAlt("", "");
      strings[constants[2]] = decryptDes("", "");
      strings[constants[3]] = decryptXor("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[5]] = decryptXor("", "");
      strings[constants[6]] = decryptDesAlt("", "");
      strings[constants[7]] = decryptDes("", "");
      strings[constants[8]] = decryptXor("", "");
      strings[constants[10]] = decryptDesAlt("", "");
      strings[constants[11]] = decryptXor("", "");
      strings[constants[12]] = decryptDesAlt("", "");
      strings[constants[13]] = decryptXor("", "");
      strings[constants[14]] = decryptDes("", "");
      strings[constants[15]] = decryptDes("", "");
      strings[constants[16]] = decryptDesAlt("", "");
      strings[constants[17]] = decryptXor("", "");
      strings[constants[18]] = decryptDes("", "");
      strings[constants[20]] = decryptDesAlt("", "");
      strings[constants[21]] = decryptXor("", "");
      strings[constants[22]] = decryptDesAlt("", "");
      strings[constants[24]] = decryptXor("", "");
      strings[constants[26]] = decryptDes("", "");
      strings[constants[23]] = decryptDesAlt("", "");
      strings[constants[28]] = decryptXor("", "");
      strings[constants[29]] = decryptDesAlt("", "");
      strings[constants[27]] = decryptXor("", "");
      strings[constants[30]] = decryptDesAlt("", "");
      strings[constants[31]] = decryptDes("", "");
      strings[constants[32]] = decryptDes("", "");
      strings[constants[25]] = decryptDes("", "");
      strings[constants[33]] = decryptXor("", "");
      strings[constants[34]] = decryptXor("", "");
      strings[constants[19]] = decryptDesAlt("", "");
      strings[constants[35]] = decryptDes("", "");
      strings[constants[36]] = decryptDesAlt("", "");
      strings[constants[37]] = decryptDesAlt("", "");
      strings[constants[38]] = decryptDesAlt("", "");
      strings[constants[39]] = decryptDes("", "");
      strings[constants[40]] = decryptXor("", "");
      strings[constants[41]] = decryptDesAlt("", "");
      strings[constants[42]] = decryptXor("", "");
      strings[constants[43]] = decryptXor("", "");
      strings[constants[44]] = decryptXor("", "");
      strings[constants[45]] = decryptDes("", "");
      strings[constants[46]] = decryptXor("", "");
      strings[constants[9]] = decryptXor("", "");
      strings[constants[47]] = decryptDes("", "");
      strings[constants[48]] = decryptXor("", "");
      strings[constants[49]] = decryptDesAlt("", "");
      strings[constants[50]] = decryptDes("", "");
   }

   @NonNull
   public static Object getHandle(@NonNull Player player) {
      // Uses a separate link cell (45) from getConnection's check, even though both have the same
      // (Object, String) shape.
      checkPlayerAlt(player, strings[constants[4]]);
      try {
         return invokeGetHandleCopy(getHandleGetterCopy(), player);
      } catch (Throwable throwable) {
         reportThrowableHandle(throwable);
         return null;
      }
   }

   @NonNull
   public static Class<?> getCraftClass(@NonNull String name) {
      if (name == null) {
         throw new NullPointerException(strings[constants[6]]);
      }
      try {
         // Never runs. It lets the ClassNotFoundException catch compile, because the linked loader
         // declares no checked exceptions.
         if (false) {
            throw (ClassNotFoundException) null;
         }
         // Inner calls run first: craftPrefix() supplies the prefix, which is appended before
         // name, and the builder is then turned into the class name to load.
         return loadCraftClass(builderToClassName(appendName(appendCraftPrefix(new StringBuilder(), craftPrefix()), name)));
      } catch (ClassNotFoundException ex) {
         reportNotFound(ex);
         return null;
      }
   }

   @NonNull
   public static Class<?> getNMSClass(String name) {
      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         // Same construction as getCraftClass, but through the NMS prefix and its own link cells
         // 55 to 59.
         return loadNmsClass(builderToNmsName(appendNmsName(appendNmsPrefix(new StringBuilder(), nmsPrefix()), name)));
      } catch (ClassNotFoundException ex) {
         reportNotFoundNms(ex);
         return null;
      }
   }


   /**
    * Shows the pattern every linked helper below follows. It reads its cell, links and stores on
    * first use, and then invokes the cached call site's target with an exactly matching type.
    */
   private static String[] decodeParts(String value, String key) {
      // Cell 0 belongs to this helper only. Every helper has a distinct index from 0 to 60, and a
      // new helper needs a fresh index plus a larger array in Linkage.
      Linkage linked = Linkage.cells.get(0);
      // A null cell means no thread has linked yet. Several threads can get here at once, but
      // store keeps only the first result.
      if (linked == null) {
         try {
            // The bootstrap receives a fresh lookup on this class, the name argument, and the
            // exact type from decodePartsType(). That type must match the target's type, or
            // Linkage.link refuses the result.
            linked = Linkage.store(0,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            decodePartsType()), null);
         } catch (LinkageError error) {
            // A linkage failure is cached as well, so every later call rethrows the same error
            // instead of trying to link again.
            linked = Linkage.store(0, null, error);
         }
      }
      try {
         // invokeExact needs the call's symbolic type to equal the target's type exactly. The
         // (String[]) cast sets the return type, and dropping it would throw
         // WrongMethodTypeException.
         return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
      } catch (Throwable thrown) {
         // Whatever the target throws, checked or not, escapes unchanged through rethrow, without
         // being wrapped.
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite. Every other helper
    * calls this method before linking, so a failure here blocks all of them.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // Looks up a static method of this class that has the bootstrap type (Lookup, String,
            // MethodType) to CallSite, under the name in the literal.
            linked = Linkage.store(1,
                    MethodHandles.lookup().findStatic(ReflectionUtils.class,
                            "",
                            bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Checked reflective failures are turned into matching LinkageErrors so that they can
            // be cached and rethrown through Linkage.get.
            linked = Linkage.store(1, null, Linkage.toLinkageError(error));
         } catch (LinkageError error2) {
            linked = Linkage.store(1, null, error2);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The parameter order matches the arguments Linkage.link passes: lookup at 0, name at 1 and
    * type at 2.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Two String parameters and a String[] result. This must match decodeParts' own invokeExact
    * call exactly.
    */
   private static MethodType decodePartsType() {
      Class<?>[] parameters = {String.class, String.class};
      return MethodType.methodType(String[].class, parameters);
   }

   /**
    * Cell 2, with type Package to String. Feeds the package name into decodeParts during VERSION's
    * derivation.
    */
   private static String packageName(Package value) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.store(2,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            packageNameType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType packageNameType() {
      Class<?>[] parameters = {Package.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 3, with type Class to Package. Receives the server object's class and returns a Package
    * for packageName.
    */
   private static Package packageOf(Class value) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.store(3,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            packageOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(3, null, error);
         }
      }
      try {
         return (Package) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType packageOfType() {
      Class<?>[] parameters = {Class.class};
      return MethodType.methodType(Package.class, parameters);
   }

   /**
    * Cell 4, with type Object to Class. In the static block its argument is the server object from
    * bukkitServer().
    */
   private static Class classOf(Object value) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.store(4,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(4, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType classOfType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Class.class, parameters);
   }

   /**
    * Cell 5, with no arguments and a Server result. This is the first call in VERSION's chain, so
    * a failure here stops class initialization.
    */
   private static Server bukkitServer() {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.store(5,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            bukkitServerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(5, null, error);
         }
      }
      try {
         return (Server) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType bukkitServerType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(Server.class, parameters);
   }

   /**
    * Cell 6, with type StringBuilder to String. It produces CRAFTBUKKIT from the finished builder.
    */
   private static String builderToString(StringBuilder value) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.store(6,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            builderToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType builderToStringType() {
      Class<?>[] parameters = {StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 7, with type (StringBuilder, char) to StringBuilder. Returning the builder lets the
    * static block nest the append calls.
    */
   private static StringBuilder appendChar(StringBuilder builder, char c) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.store(7,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendCharType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(7, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, c);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType appendCharType() {
      Class<?>[] parameters = {StringBuilder.class, char.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 8 shares appendStringType() with other append helpers but keeps its own cell, so each
    * one links separately.
    */
   private static StringBuilder appendVersion(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.store(8,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(8, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * (StringBuilder, String) to StringBuilder. Shared by the eight helpers that append one string
    * and return the builder.
    */
   private static MethodType appendStringType() {
      Class<?>[] parameters = {StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 9. It appends the first piece of CRAFTBUKKIT to the empty builder.
    */
   private static StringBuilder appendFirst(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.store(9,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(9, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 10, with no arguments and a String result. It supplies the text appended after
    * CRAFTBUKKIT's prefix.
    */
   private static String craftVersion() {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.store(10,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            emptyStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * No parameters and a String result. Shared by the four helpers that supply a version or prefix
    * text.
    */
   private static MethodType emptyStringType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 11, with the same type as builderToString but a separate cell. It finishes NMS.
    */
   private static String builderToText(StringBuilder value) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.store(11,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            builderToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 12. It appends the char separator to the NMS builder.
    */
   private static StringBuilder appendSeparator(StringBuilder builder, char c) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.store(12,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendCharType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(12, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, c);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 13. It appends nmsVersionText()'s result after the NMS prefix.
    */
   private static StringBuilder appendNmsVersion(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.store(13,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(13, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 14. It appends the NMS prefix to the empty builder.
    */
   private static StringBuilder appendNmsFirst(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.store(14,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(14, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 15, with no arguments and a String result. It supplies the NMS version text.
    */
   private static String nmsVersionText() {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.store(15,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            emptyStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 16, with type String to Class. It loads the entity class whose type forms the getter's
    * return type.
    */
   private static Class loadEntityPlayer(String name) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.store(16,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(16, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * String to Class. Shared by every helper that loads a class by name.
    */
   private static MethodType classOfStringType() {
      Class<?>[] parameters = {String.class};
      return MethodType.methodType(Class.class, parameters);
   }

   /**
    * Cell 17. It loads the player class on which the handle method is looked up.
    */
   private static Class loadCraftPlayer(String name) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.store(17,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(17, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 18. It loads the connection class that the field getter and the send method refer to.
    */
   private static Class loadPlayerConnection(String name) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.store(18,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(18, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 19, with no arguments and a Lookup result. The static block uses this lookup for all
    * three member searches.
    */
   private static MethodHandles.Lookup currentLookup() {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.store(19,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            lookupSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(19, null, error);
         }
      }
      try {
         return (MethodHandles.Lookup) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType lookupSupplierType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(MethodHandles.Lookup.class, parameters);
   }

   /**
    * Cell 20, with type (Lookup, Class, String, Class) to MethodHandle. It produces
    * PLAYER_CONNECTION from the owner, member name and field type.
    */
   private static MethodHandle findFieldHandle(MethodHandles.Lookup lookup, Class owner, String member, Class type) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.store(20,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            findFieldHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(20, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact(lookup, owner, member, type);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType findFieldHandleType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, Class.class, String.class, Class.class};
      return MethodType.methodType(MethodHandle.class, parameters);
   }

   /**
    * Cell 21. It takes a MethodType instead of a field class and produces GET_HANDLE.
    */
   private static MethodHandle findMethodHandle(MethodHandles.Lookup lookup, Class owner, String member, MethodType type) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.store(21,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            findMethodHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(21, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact(lookup, owner, member, type);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType findMethodHandleType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, Class.class, String.class, MethodType.class};
      return MethodType.methodType(MethodHandle.class, parameters);
   }

   /**
    * Cell 22, with type Class to MethodType. It builds the handle method's type from one class.
    */
   private static MethodType methodTypeOf(Class value) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.store(22,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            methodTypeOfClassType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(22, null, error);
         }
      }
      try {
         return (MethodType) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType methodTypeOfClassType() {
      Class<?>[] parameters = {Class.class};
      return MethodType.methodType(MethodType.class, parameters);
   }

   /**
    * Cell 23, with the same type as findMethodHandle but a separate cell. It produces SEND_PACKET.
    */
   private static MethodHandle findSendHandle(MethodHandles.Lookup lookup, Class owner, String member, MethodType type) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.store(23,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            findMethodHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(23, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact(lookup, owner, member, type);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 24, with type (Class, Class) to MethodType. It combines returnClass() with the loaded
    * packet-side class.
    */
   private static MethodType methodTypeFrom(Class returnType, Class parameterType) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.store(24,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            methodTypeFromType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(24, null, error);
         }
      }
      try {
         return (MethodType) ((CallSite) linked.get()).getTarget().invokeExact(returnType, parameterType);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType methodTypeFromType() {
      Class<?>[] parameters = {Class.class, Class.class};
      return MethodType.methodType(MethodType.class, parameters);
   }

   /**
    * Cell 25, with no arguments and a Class result. It supplies the first class given to
    * methodTypeFrom.
    */
   private static Class returnClass() {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.store(25,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(25, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType classSupplierType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(Class.class, parameters);
   }

   /**
    * Cell 26, with type String to Class. It loads the second class for the send method's type.
    */
   private static Class loadNamed(String name) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.store(26,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(26, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 27, with a void result. Because the call is a plain statement, invokeExact sees a void
    * return, which matches the type exactly.
    */
   private static void reportReflective(ReflectiveOperationException value) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.store(27,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            reportReflectiveType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(27, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType reportReflectiveType() {
      Class<?>[] parameters = {ReflectiveOperationException.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 28, with type (MethodHandle, Player) to Object. It applies the given handle to the
    * player on the sendPacketSync path.
    */
   private static Object invokeGetHandle(MethodHandle handle, Player player) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.store(28,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            invokeGetHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(28, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, player);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType invokeGetHandleType() {
      Class<?>[] parameters = {MethodHandle.class, Player.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 29, with no arguments and a MethodHandle result. It supplies the handle getter for
    * sendPacketSync.
    */
   private static MethodHandle getHandleGetter() {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.store(29,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(29, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType handleSupplierType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(MethodHandle.class, parameters);
   }

   /**
    * Cell 30, with type (MethodHandle, Object) to Object. It applies the connection getter to the
    * entity handle.
    */
   private static Object connectionOf(MethodHandle handle, Object value) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.store(30,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            connectionOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(30, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType connectionOfType() {
      Class<?>[] parameters = {MethodHandle.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 31. It supplies the connection getter for sendPacketSync.
    */
   private static MethodHandle connectionGetter() {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.store(31,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(31, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 32, with type (MethodHandle, Object, Object) to void. It is called once for each packet
    * with the connection and that packet.
    */
   private static void sendRaw(MethodHandle handle, Object first, Object second) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.store(32,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            sendRawType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(32, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(handle, first, second);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType sendRawType() {
      Class<?>[] parameters = {MethodHandle.class, Object.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 33. It supplies the send handle used inside sendPacketSync's loop.
    */
   private static MethodHandle sendPacketGetter() {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.store(33,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(33, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 34, with type Throwable to void. It receives the failure that stops sendPacketSync.
    */
   private static void reportThrowable(Throwable value) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.store(34,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            throwableType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(34, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType throwableType() {
      Class<?>[] parameters = {Throwable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 35, with type (CompletableFuture, Function) to CompletableFuture. It attaches
    * sendPacket's failure handler.
    */
   private static CompletableFuture exceptionally(CompletableFuture future, Function handler) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.store(35,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            exceptionallyType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(35, null, error);
         }
      }
      try {
         return (CompletableFuture) ((CallSite) linked.get()).getTarget().invokeExact(future, handler);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType exceptionallyType() {
      Class<?>[] parameters = {CompletableFuture.class, Function.class};
      return MethodType.methodType(CompletableFuture.class, parameters);
   }

   /**
    * Cell 36, with type Runnable to CompletableFuture. It starts the task that sendPacket returns.
    */
   private static CompletableFuture runAsync(Runnable task) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.store(36,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            runAsyncType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(36, null, error);
         }
      }
      try {
         return (CompletableFuture) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType runAsyncType() {
      Class<?>[] parameters = {Runnable.class};
      return MethodType.methodType(CompletableFuture.class, parameters);
   }

   /**
    * Cell 37, with type (Player, Object[]) to void. It runs inside sendPacket's task.
    */
   private static void sendPackets(Player player, Object[] packets) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.store(37,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            sendPacketsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(37, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player, packets);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType sendPacketsType() {
      Class<?>[] parameters = {Player.class, Object[].class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 38. It reports failures seen by sendPacket's handler.
    */
   private static void reportThrowableAsync(Throwable value) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.store(38,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            throwableType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(38, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 39, with type (Object, String) to Object. It validates getConnection's player using a
    * decoded message.
    */
   private static Object checkPlayer(Object value, String message) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.store(39,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            objectStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(39, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value, message);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType objectStringType() {
      Class<?>[] parameters = {Object.class, String.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 40, with the same type as invokeGetHandle. It is used only by getConnection.
    */
   private static Object invokeGetHandleAlt(MethodHandle handle, Player player) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.store(40,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            invokeGetHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(40, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, player);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 41. It supplies the handle getter for getConnection.
    */
   private static MethodHandle getHandleGetterAlt() {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.store(41,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(41, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 42, with the same type as connectionOf. It is used only by getConnection.
    */
   private static Object connectionOfAlt(MethodHandle handle, Object value) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.store(42,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            connectionOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(42, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 43. It supplies the connection getter for getConnection.
    */
   private static MethodHandle connectionGetterAlt() {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.store(43,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(43, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 44. It reports getConnection's failures before that method returns null.
    */
   private static void reportThrowableConn(Throwable value) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.store(44,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            throwableType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(44, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 45, with the same shape as checkPlayer. It validates getHandle's player.
    */
   private static Object checkPlayerAlt(Object value, String message) {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.store(45,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            objectStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(45, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value, message);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 46, with the same type as invokeGetHandle. It is used only by getHandle.
    */
   private static Object invokeGetHandleCopy(MethodHandle handle, Player player) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.store(46,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            invokeGetHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(46, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, player);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 47. It supplies the handle getter for getHandle.
    */
   private static MethodHandle getHandleGetterCopy() {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.store(47,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleSupplierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(47, null, error);
         }
      }
      try {
         return (MethodHandle) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 48. It reports getHandle's failures before that method returns null.
    */
   private static void reportThrowableHandle(Throwable value) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.store(48,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            throwableType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(48, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 49, with type String to Class. It loads the name built by getCraftClass.
    */
   private static Class loadCraftClass(String name) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.store(49,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(49, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 50. It turns getCraftClass's builder into the class name.
    */
   private static String builderToClassName(StringBuilder value) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.store(50,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            builderToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(50, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 51. It appends the caller's name after the prefix.
    */
   private static StringBuilder appendName(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.store(51,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(51, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 52. It appends craftPrefix()'s text to the empty builder.
    */
   private static StringBuilder appendCraftPrefix(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.store(52,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(52, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 53. It supplies the prefix for getCraftClass.
    */
   private static String craftPrefix() {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.store(53,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            emptyStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(53, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 54, with type ClassNotFoundException to void. It reports getCraftClass's lookup failure.
    */
   private static void reportNotFound(ClassNotFoundException value) {
      Linkage linked = Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.store(54,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            reportNotFoundType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(54, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * The parameter type must be exactly ClassNotFoundException, since the two reporting helpers
    * pass their catch variables with that static type.
    */
   private static MethodType reportNotFoundType() {
      Class<?>[] parameters = {ClassNotFoundException.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 55. It loads the name built by getNMSClass.
    */
   private static Class loadNmsClass(String name) {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.store(55,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            classOfStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(55, null, error);
         }
      }
      try {
         return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 56. It turns getNMSClass's builder into the class name.
    */
   private static String builderToNmsName(StringBuilder value) {
      Linkage linked = Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.store(56,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            builderToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(56, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 57. It appends getNMSClass's name argument.
    */
   private static StringBuilder appendNmsName(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.store(57,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(57, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 58. It appends nmsPrefix()'s text to the empty builder.
    */
   private static StringBuilder appendNmsPrefix(StringBuilder builder, String text) {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.store(58,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            appendStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(58, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 59. It supplies the prefix for getNMSClass.
    */
   private static String nmsPrefix() {
      Linkage linked = Linkage.cells.get(59);
      if (linked == null) {
         try {
            linked = Linkage.store(59,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            emptyStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(59, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 60, the highest index, which is why cells has 61 slots.
    */
   private static void reportNotFoundNms(ClassNotFoundException value) {
      Linkage linked = Linkage.cells.get(60);
      if (linked == null) {
         try {
            linked = Linkage.store(60,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            reportNotFoundType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(60, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * An immutable result of one link attempt, holding either a value or the error to rethrow. The
    * shared cells array gives each helper one write-once slot.
    */
   private static final class Linkage {
      /**
       * Each slot goes from null to a single Linkage and never changes after that.
       */
      static final AtomicReferenceArray<Linkage> cells;
      final Object value;
      final LinkageError error;

      static {
         cells = new AtomicReferenceArray<>(61);
      }

      /**
       * Exactly one of value and error is expected to be non-null. If error is set, get throws it
       * whatever value holds.
       */
      Linkage(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only succeeds on an empty slot. A thread that loses the race throws away its
       * own result and returns the winner's, so every caller sees the same Linkage.
       */
      static Linkage store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is thrown again on every call, so one failed link makes that helper fail
       * permanently.
       */
      Object get() {
         if (error != null) {
            throw error;
         } else {
            return value;
         }
      }

      /**
       * Invokes the bootstrap with lookup, name and type. It accepts only a CallSite whose target
       * type equals arguments[2], the requested MethodType.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // Checking the type here means a mismatch is caught at link time instead of as a
            // WrongMethodTypeException at each invokeExact.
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
       * Requires a bootstrap with at least two parameters and a Lookup first. The result is passed
       * through an identity handle of the class in arguments[2], which applies invoke's conversion
       * to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
       * A LinkageError cause is returned as it is. Otherwise the exception type selects the error:
       * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
       * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
       * IncompatibleClassChangeError.
       */
      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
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
         // The cause is set to the original cause when there is one, and otherwise to the
         // exception itself, so the stack trace still leads back to the reflective failure.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * The unchecked cast to T is erased, so any throwable, including checked ones, is thrown as
       * it is. The RuntimeException return type lets callers write throw before the call, so the
       * compiler sees that path end.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
