/*
 * Reads and writes indexed fields of a ProtocolLib PacketContainer for a map packet, holding int,
 * byte, byte[] and Object[] values. Each public accessor gets this wrapper's container, gets a
 * StructureModifier from it, then reads or writes one index, and each of those steps goes through
 * a private linkCallN helper instead of a direct call. On first use a helper resolves a call site
 * through bootstrap, which splits one entry of the decoded table into an owner class, a member
 * name, a kind and a descriptor. Each resolved call site, or the error from resolving it, is kept
 * in its own Linkage cell and reused after that. The static block has to fill ints, then
 * encrypted, then decoded, before any helper can resolve.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every accessor takes four or three helper calls and one slot index from ints; getters unbox the
 * value read, and setters box the argument before writing it, except for arrays, which go through
 * unchanged.
 */
public class WrapperPlayServerMap extends AbstractPacket {

   /**
    * Resolved last in the static block through linkCall0 (cell 0); if that lookup throws, class
    * initialization fails and the class cannot be used.
    */
   public static final PacketType TYPE;
   /**
    * Index constants used in place of literals across the class; initInts fills all sixteen before
    * anything else reads them.
    */
   private static int[] ints;
   /**
    * Lookup table for bootstrap, indexed by the call-site name parsed as an integer; its length is
    * ints[6], and its entries are copied out of encrypted in a different order.
    */
   private static String[] decoded;
   /**
    * Holds the results of the three string helpers; entry ints[0] also serves bootstrap as the
    * pattern for splitting a decoded entry.
    */
   private static String[] encrypted;
   /**
    * Field types that bootstrap selects by a numeric index when it resolves a field getter or
    * setter; it holds only PacketType and PacketContainer.
    */
   private static Class[] paramTypes;


   static {
      // Must run first, because each later step indexes arrays through ints.
      initInts();
      // Fills encrypted before initDecoded copies from it; swapping these two calls would copy
      // nulls into decoded.
      initEncrypted();
      // Builds decoded and paramTypes, both of which bootstrap reads while it resolves any helper.
      initDecoded();
      // Runs last because linkCall0 resolves through bootstrap and so needs both tables already
      // built.
      TYPE = linkCall0();
   }

   public int getItemDamage() {
      // linkCall4 gives this wrapper's PacketContainer, linkCall3 gets a StructureModifier from
      // it, linkCall2 reads slot ints[0], and linkCall1 turns the Integer into an int; a value
      // that is not an Integer fails at the cast.
      return linkCall1((Integer) linkCall2(linkCall3(linkCall4(this)), ints[0]));
   }

   public WrapperPlayServerMap() {
      // linkCall5 supplies the PacketType that a fresh PacketContainer is built from, and
      // linkCall6 supplies the type handed to the superclass, so two separate cells resolve these
      // two values.
      super(new PacketContainer(linkCall5()), linkCall6());
      // Gets a StructureModifier from the new container and passes it through linkCall7; the
      // StructureModifier that comes back is discarded, so the call matters only for its effect on
      // the packet.
      linkCall7(linkCall8(linkCall9(this)));
   }

   public int getColumns() {
      // Same chain as getItemDamage through cells 14 down to 11, but it reads slot ints[2], which
      // is 1.
      return linkCall10((Integer) linkCall11(linkCall12(linkCall13(this)), ints[2]));
   }

   private static void initInts() {
      // Sixteen slots, matching the ints[15] entries that initEncrypted later allocates for
      // encrypted.
      ints = new int[16];
      // Values come from XORs and string lengths of literals rather than plain numbers; the rest
      // of the class uses these entries only as array positions and as the kind codes in
      // bootstrap.
      ints[0] = (0xDF ^ 0x8C ^ (0xEB ^ 0x88)) & (32 + 51 - -54 + 28 ^ 42 + 23 - -18 + 66 ^ -" ".length());
      // For example, a two-space string has length 2, so ints[1] is 2; the next two lines set
      // ints[2] to 1 and ints[3] to 3.
      ints[1] = "  ".length();
      ints[2] = " ".length();
      ints[3] = "   ".length();
      // 5 ^ 1 is 4, so ints[4] is 4; bootstrap compares a kind against this entry to choose a
      // static getter.
      ints[4] = 5 ^ 1;
      ints[5] = 0x49 ^ 0x4C;
      ints[6] = 0x74 ^ 0x60 ^ (0 ^ 0x1A);
      ints[7] = 0xE ^ 0x2A ^ (0x43 ^ 0x61);
      ints[8] = 0xA2 ^ 0xA5;
      ints[9] = 0x53 ^ 0x5B;
      ints[10] = 0xDB ^ 0xC7 ^ (0x8A ^ 0x9D);
      ints[11] = 9 ^ 5;
      ints[12] = 0x8F ^ 0x86;
      ints[13] = 0x38 ^ 0x32;
      ints[14] = 0xBE ^ 0xA6 ^ (0x20 ^ 0x35);
      ints[15] = 0x24 ^ 0x2B;
   }

   public void setRows(int value) {
      // Writes the boxed value into slot ints[1] through cells 17, 16, 15 and 18; the
      // StructureModifier returned by linkCall14 is ignored.
      linkCall14(linkCall15(linkCall16(this)), ints[1], linkCall17(value));
   }

   private static void initDecoded() {
      // Each assignment below copies an encrypted entry into a different position, so the index
      // bootstrap parses from a call-site name selects an entry by its decoded position, not by
      // its encrypted one.
      decoded = new String[ints[6]];
      // Any null left in encrypted by a failed decryption is copied here unchanged, and bootstrap
      // then fails on that entry when it splits it.
      decoded[ints[4]] = encrypted[ints[2]];
      decoded[ints[7]] = encrypted[ints[1]];
      decoded[ints[8]] = encrypted[ints[3]];
      decoded[ints[5]] = encrypted[ints[4]];
      decoded[ints[9]] = encrypted[ints[5]];
      decoded[ints[10]] = encrypted[ints[7]];
      decoded[ints[2]] = encrypted[ints[8]];
      decoded[ints[11]] = encrypted[ints[9]];
      decoded[ints[12]] = encrypted[ints[12]];
      decoded[ints[3]] = encrypted[ints[13]];
      decoded[ints[1]] = encrypted[ints[10]];
      decoded[ints[13]] = encrypted[ints[11]];
      decoded[ints[0]] = encrypted[ints[14]];
      decoded[ints[14]] = encrypted[ints[6]];
      // Two slots, set at ints[0] and ints[2]; bootstrap reads a field's type from here by the
      // number stored in the descriptor part of an entry.
      paramTypes = new Class[ints[1]];
      paramTypes[ints[0]] = PacketType.class;
      paramTypes[ints[2]] = PacketContainer.class;
   }

   private static void initEncrypted() {
      // Slot count ints[15]; the assignments below fill it with a mix of the XOR, DES and
      // digest-keyed cipher helpers.
      encrypted = new String[ints[15]];
      // Entry ints[0] comes from decodeXor and is later used by bootstrap as a regular expression
      // for split, not as a table entry.
      encrypted[ints[0]] = decodeXor("", "");
      encrypted[ints[2]] = decryptDes("", "");
      encrypted[ints[1]] = decodeXor("", "");
      encrypted[ints[3]] = decodeXor("", "");
      encrypted[ints[4]] = decryptDes("", "");
      encrypted[ints[5]] = decryptDes("", "");
      // This is the only entry that goes through decryptCipher; every other entry uses decodeXor
      // or decryptDes.
      encrypted[ints[7]] = decryptCipher("", "");
      encrypted[ints[8]] = decryptDes("", "");
      encrypted[ints[9]] = decryptDes("", "");
      encrypted[ints[12]] = decryptDes("", "");
      encrypted[ints[13]] = decodeXor("", "");
      encrypted[ints[10]] = decryptDes("", "");
      encrypted[ints[11]] = decryptDes("", "");
      encrypted[ints[14]] = decryptDes("", "");
      encrypted[ints[6]] = decryptDes("", "");
   }
   
   public WrapperPlayServerMap(PacketContainer packet) {
      // Wraps an existing container without copying it; linkCall18 (cell 19) supplies the
      // PacketType passed to the superclass.
      super(packet, linkCall18());
   }

   public void setZ(int value) {
      // Boxes the value through linkCall22 and writes it into slot ints[4] of the
      // StructureModifier obtained through linkCall21 and linkCall20.
      linkCall19(linkCall20(linkCall21(this)), ints[4], linkCall22(value));
   }

   public int getRows() {
      // Reads slot ints[1], the same slot that setRows writes, through a separate set of cells (27
      // to 24).
      return linkCall23((Integer) linkCall24(linkCall25(linkCall26(this)), ints[1]));
   }

   public int getX() {
      // Reads slot ints[3], which is 3, and turns it into an int through linkCall27.
      return linkCall27((Integer) linkCall28(linkCall29(linkCall30(this)), ints[3]));
   }

   private static String decodeXor(String input, String key) {
      // The input is Base64 text; its bytes are decoded and turned back into a UTF-8 string before
      // the XOR, so the XOR works on chars, not on raw bytes.
      input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key position is tracked apart from the input position and wraps with a modulo, so a
      // short key repeats over a long input.
      int keyIndex = ints[0];
      char[] chars = input.toCharArray();
      int length = chars.length;
      int index = ints[0];

      while(index < length) {
         char c = chars[index];
         // Worked case with key "ab" and three input chars: key positions 0, 1, 2 map to 'a', 'b',
         // 'a' through 2 % 2 = 0.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         ++index;
      }

      // Empty input skips the loop and returns an empty string.
      return String.valueOf(builder);
   }

   public void setMapIcons(Object[] value) {
      // Passes the array as is, without copying or boxing, into slot ints[1] through cells 34, 33
      // and 32.
      linkCall31(linkCall32(linkCall33(this)), ints[1], value);
   }

   public void setData(byte[] value) {
      // Stores the byte array itself in slot ints[0]; a caller that later changes the array
      // changes what the packet holds.
      linkCall34(linkCall35(linkCall36(this)), ints[0], value);
   }

   public void setColumns(int value) {
      // Writes slot ints[2], the slot getColumns reads, after boxing the value through linkCall40.
      linkCall37(linkCall38(linkCall39(this)), ints[2], linkCall40(value));
   }

   public byte[] getData() {
      // Reads slot ints[0] as an Object and casts it to byte[]; a null stored there comes back as
      // null.
      return (byte[])linkCall41(linkCall42(linkCall43(this)), ints[0]);
   }

   public void setItemDamage(int value) {
      // Shares slot ints[0] with getItemDamage, but resolves through its own cells, 47 to 45 plus
      // 48 for boxing.
      linkCall44(linkCall45(linkCall46(this)), ints[0], linkCall47(value));
   }

   public int getZ() {
      // Reads slot ints[4], the slot setZ writes, and unboxes it through linkCall48; a null value
      // fails while unboxing.
      return linkCall48((Integer) linkCall49(linkCall50(linkCall51(this)), ints[4]));
   }

   // Resolves a call site from the decoded table entry whose index is passed as the name
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The name argument is a decimal index into decoded; the entry is split with
         // encrypted[ints[0]] as the pattern, and a bad index or a short split throws into the
         // catch below.
         String[] parts = decoded[Integer.parseInt(index)].split(encrypted[ints[0]]);
         // parts[ints[0]] is the owning class name; it is loaded through Class.forName, which also
         // initializes that class.
         Class owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[2]];
         MethodHandle handle = null;
         // The kind is the length of part ints[3], not its content; for example, a length of 2
         // gives a virtual method, a length of 0 or 1 gives a static method, and a length of 3
         // gives an instance getter.
         int kind = parts[ints[3]].length();
         if(kind <= ints[1]) {
            // The descriptor is parsed with this class's loader, so types it names, such as
            // PacketContainer, resolve the same way they do for this class.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[1]], WrapperPlayServerMap.class.getClassLoader());
            if(kind == ints[1]) {
               // A virtual handle takes the receiver as its first parameter, which is why helpers
               // such as linkCall3 pass the container as their first argument.
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // For field kinds, part ints[1] is a decimal index into paramTypes rather than a
            // descriptor, so only the two types listed there can be field types.
            Class fieldType = paramTypes[Integer.parseInt(parts[ints[1]])];
            if(kind == ints[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if(kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if(kind == ints[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               // Any kind other than 3, ints[4] and ints[5] falls through to a static setter.
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite cannot be retargeted, so the handle chosen here stays fixed for that
         // cell for the life of the class.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // Every failure, including a null entry, a bad split or a missing member, is printed and
         // turned into a null result; Linkage.link then rejects the null and wraps the error in a
         // BootstrapMethodError, which the helper stores in its cell.
         ex.printStackTrace();
         return null;
      }
   }

   public void setScale(byte value) {
      // Boxes the byte through linkCall55 (cell 56) and writes it into slot ints[0] through cells
      // 55, 54 and 53.
      linkCall52(linkCall53(linkCall54(this)), ints[0], linkCall55(value));
   }

   public byte getScale() {
      // linkCall57 returns an Object that is cast to Byte, and linkCall56 then turns it into a
      // byte, so a value that is not a Byte fails at the cast.
      return linkCall56((Byte) linkCall57(linkCall58(linkCall59(this)), ints[0]));
   }

   private static String decryptCipher(String input, String key) {
      try {
         // The key is a digest of the UTF-8 key text, used whole as the key bytes, so its length
         // depends on the digest algorithm.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // ints[1] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
         cipher.init(ints[1], keySpec);
         // The input is Base64 text; its decrypted bytes are read as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         // Any failure, such as an unknown algorithm, a bad key or padding, or bad Base64, prints
         // the stack trace and returns null, which then ends up in encrypted.
         return null;
      }
   }

   public void setX(int value) {
      // Writes slot ints[3], the slot getX reads, through cells 63, 62 and 61, after boxing
      // through cell 64.
      linkCall60(linkCall61(linkCall62(this)), ints[3], linkCall63(value));
   }

   private static String decryptDes(String input, String key) {
      try {
         // DES key material is 8 bytes, so the digest is truncated or padded to ints[9] bytes
         // before it is wrapped as a DES key.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Decrypt mode, as in decryptCipher; the transformation is named by algorithm only, so
         // the provider's default mode and padding apply.
         cipher.init(ints[1], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         // Returns null on any failure, after printing it, in the same way as decryptCipher.
         return null;
      }
   }
   
   public Object[] getMapIcons() {
      // Reads slot ints[1] and casts it to Object[]; setMapIcons writes the same slot through
      // different cells.
      return (Object[])linkCall64(linkCall65(linkCall66(this)), ints[1]);
   }

   /**
    * Cell 0, type () to PacketType, used only to set TYPE during class initialization.
    */
   private static PacketType linkCall0() {
      Linkage linkage = Linkage.cells.get(0);
      // An empty cell means the helper has never linked; the call site is resolved once here, and
      // every later call skips straight to the invoke.
      if(linkage == null) {
         try {
            // Calls the bootstrap handle with this class's lookup, a name and linkType1;
            // Linkage.link checks that the call site's target has exactly that type before it is
            // kept.
            linkage = Linkage.keep(0, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType1()), (LinkageError)null);
         } catch (LinkageError linkError) {
            // A linkage failure is stored in place of a call site, so each later call rethrows the
            // same error instead of trying again.
            linkage = Linkage.keep(0, (Object)null, linkError);
         }
      }
   
      try {
         // invokeExact needs the call's static type to match linkType1 exactly, so the PacketType
         // cast must stay; a wider cast would throw WrongMethodTypeException.
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Whatever the target throws is passed on unchanged, checked exceptions included, through
         // Linkage.pass.
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 1 holds the handle that every helper uses as its bootstrap, so it is looked up once and
    * shared.
    */
   private static MethodHandle linkHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if(linkage == null) {
         try {
            // Looks up a static method on this class with the three-argument bootstrap shape from
            // linkType0.
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerMap.class, "", linkType0()), (LinkageError)null);
         } catch (ReflectiveOperationException reflectError) {
            // A reflective exception is turned into the closest LinkageError, so one catch type
            // covers every stored failure.
            linkage = Linkage.keep(1, (Object)null, Linkage.failure(reflectError));
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(1, (Object)null, linkError);
         }
      }
   
      // Throws the stored error if the lookup failed; otherwise returns the handle.
      return (MethodHandle)linkage.get();
   }
   
   /**
    * The shape a bootstrap handle must have: a lookup, a name and a requested type, returning a
    * CallSite.
    */
   private static MethodType linkType0() {
      Class[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, params);
   }
   
   /**
    * () to PacketType, shared by linkCall0, linkCall5, linkCall6 and linkCall18.
    */
   private static MethodType linkType1() {
      Class[] params = new Class[0];
      return MethodType.methodType(PacketType.class, params);
   }
   
   /**
    * Cell 2, Integer to int; unboxes the value that getItemDamage reads.
    */
   private static int linkCall1(Integer arg0) {
      Linkage linkage = Linkage.cells.get(2);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(2, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType2()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(2, (Object)null, linkError);
         }
      }
   
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Integer to int, shared by the four getters that unbox int slots.
    */
   private static MethodType linkType2() {
      Class[] params = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, params);
   }
   
   /**
    * Cell 3, reads one slot from a StructureModifier and returns it as a plain Object for the
    * caller to cast.
    */
   private static Object linkCall2(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(3);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(3, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(3, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * (StructureModifier, int) to Object, the shape of every slot read.
    */
   private static MethodType linkType3() {
      Class[] params = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, params);
   }
   
   /**
    * Cell 4, takes the container to a StructureModifier for getItemDamage.
    */
   private static StructureModifier linkCall3(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(4);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(4, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(4, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * (PacketContainer) to StructureModifier, used by each accessor's second step.
    */
   private static MethodType linkType4() {
      Class[] params = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, params);
   }
   
   /**
    * Cell 5, takes this wrapper to its PacketContainer; the receiver is passed in explicitly
    * because the helper is static.
    */
   private static PacketContainer linkCall4(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(5);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(5, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(5, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * (WrapperPlayServerMap) to PacketContainer, the first step of every accessor.
    */
   private static MethodType linkType5() {
      Class[] params = new Class[]{WrapperPlayServerMap.class};
      return MethodType.methodType(PacketContainer.class, params);
   }
   
   /**
    * Cell 6, supplies the PacketType that the no-argument constructor builds its new container
    * from.
    */
   private static PacketType linkCall5() {
      Linkage linkage = Linkage.cells.get(6);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(6, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType1()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(6, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 7, supplies the PacketType the no-argument constructor passes to the superclass; it
    * resolves apart from cell 6.
    */
   private static PacketType linkCall6() {
      Linkage linkage = Linkage.cells.get(7);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(7, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType1()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(7, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 8, StructureModifier to StructureModifier; its result is discarded by the no-argument
    * constructor.
    */
   private static StructureModifier linkCall7(StructureModifier arg0) {
      Linkage linkage = Linkage.cells.get(8);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(8, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType6()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(8, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * (StructureModifier) to StructureModifier, used only by linkCall7.
    */
   private static MethodType linkType6() {
      Class[] params = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, params);
   }
   
   /**
    * Cell 9, gets the StructureModifier for the new container in the no-argument constructor.
    */
   private static StructureModifier linkCall8(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(9);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(9, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(9, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 10, takes the newly built wrapper to its container; it runs after the superclass
    * constructor has stored that container.
    */
   private static PacketContainer linkCall9(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(10);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(10, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(10, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 11, unboxes the value getColumns reads.
    */
   private static int linkCall10(Integer arg0) {
      Linkage linkage = Linkage.cells.get(11);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(11, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType2()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(11, (Object)null, linkError);
         }
      }
   
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 12, reads slot ints[2] for getColumns.
    */
   private static Object linkCall11(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(12);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(12, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(12, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 13, the StructureModifier step for getColumns.
    */
   private static StructureModifier linkCall12(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(13);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(13, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(13, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 14, the container step for getColumns.
    */
   private static PacketContainer linkCall13(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(14);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(14, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(14, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 15, writes one slot and returns a StructureModifier, which setRows ignores.
    */
   private static StructureModifier linkCall14(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(15);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(15, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(15, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * (StructureModifier, int, Object) to StructureModifier, shared by every setter's write step.
    */
   private static MethodType linkType7() {
      Class[] params = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, params);
   }
   
   /**
    * Cell 16, the StructureModifier step for setRows.
    */
   private static StructureModifier linkCall15(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(16);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(16, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(16, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 17, the container step for setRows.
    */
   private static PacketContainer linkCall16(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(17);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(17, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(17, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 18, boxes setRows' int so it can be written as an Object.
    */
   private static Integer linkCall17(int arg0) {
      Linkage linkage = Linkage.cells.get(18);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(18, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType8()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(18, (Object)null, linkError);
         }
      }
   
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * int to Integer, used by the four int setters.
    */
   private static MethodType linkType8() {
      Class[] params = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, params);
   }
   
   /**
    * Cell 19, supplies the PacketType the container-wrapping constructor passes to the superclass.
    */
   private static PacketType linkCall18() {
      Linkage linkage = Linkage.cells.get(19);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(19, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType1()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(19, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 20, writes slot ints[4] for setZ.
    */
   private static StructureModifier linkCall19(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(20);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(20, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(20, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 21, the StructureModifier step for setZ.
    */
   private static StructureModifier linkCall20(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(21);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(21, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(21, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 22, the container step for setZ.
    */
   private static PacketContainer linkCall21(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(22);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(22, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(22, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 23, boxes setZ's argument.
    */
   private static Integer linkCall22(int arg0) {
      Linkage linkage = Linkage.cells.get(23);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(23, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType8()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(23, (Object)null, linkError);
         }
      }
   
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 24, unboxes the slot getRows reads.
    */
   private static int linkCall23(Integer arg0) {
      Linkage linkage = Linkage.cells.get(24);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(24, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType2()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(24, (Object)null, linkError);
         }
      }
   
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 25, reads slot ints[1] for getRows.
    */
   private static Object linkCall24(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(25);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(25, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(25, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 26, the StructureModifier step for getRows.
    */
   private static StructureModifier linkCall25(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(26);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(26, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(26, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 27, the container step for getRows.
    */
   private static PacketContainer linkCall26(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(27);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(27, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(27, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 28, unboxes getX's value.
    */
   private static int linkCall27(Integer arg0) {
      Linkage linkage = Linkage.cells.get(28);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(28, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType2()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(28, (Object)null, linkError);
         }
      }
   
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 29, reads slot ints[3] for getX.
    */
   private static Object linkCall28(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(29);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(29, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(29, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 30, the StructureModifier step for getX.
    */
   private static StructureModifier linkCall29(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(30);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(30, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(30, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 31, the container step for getX.
    */
   private static PacketContainer linkCall30(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(31);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(31, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(31, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 32, writes the icon array for setMapIcons; the array needs no boxing, so there is no
    * fourth helper.
    */
   private static StructureModifier linkCall31(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(32);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(32, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(32, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 33, the StructureModifier step for setMapIcons.
    */
   private static StructureModifier linkCall32(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(33);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(33, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(33, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 34, the container step for setMapIcons.
    */
   private static PacketContainer linkCall33(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(34);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(34, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(34, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 35, writes the byte array for setData.
    */
   private static StructureModifier linkCall34(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(35);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(35, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(35, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 36, the StructureModifier step for setData.
    */
   private static StructureModifier linkCall35(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(36);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(36, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(36, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 37, the container step for setData.
    */
   private static PacketContainer linkCall36(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(37);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(37, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(37, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 38, writes slot ints[2] for setColumns.
    */
   private static StructureModifier linkCall37(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(38);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(38, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(38, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 39, the StructureModifier step for setColumns.
    */
   private static StructureModifier linkCall38(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(39);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(39, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(39, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 40, the container step for setColumns.
    */
   private static PacketContainer linkCall39(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(40);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(40, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(40, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 41, boxes setColumns' argument.
    */
   private static Integer linkCall40(int arg0) {
      Linkage linkage = Linkage.cells.get(41);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(41, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType8()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(41, (Object)null, linkError);
         }
      }
   
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 42, reads the byte array slot for getData.
    */
   private static Object linkCall41(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(42);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(42, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(42, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 43, the StructureModifier step for getData.
    */
   private static StructureModifier linkCall42(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(43);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(43, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(43, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 44, the container step for getData.
    */
   private static PacketContainer linkCall43(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(44);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(44, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(44, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 45, writes slot ints[0] for setItemDamage.
    */
   private static StructureModifier linkCall44(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(45);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(45, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(45, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 46, the StructureModifier step for setItemDamage.
    */
   private static StructureModifier linkCall45(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(46);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(46, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(46, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 47, the container step for setItemDamage.
    */
   private static PacketContainer linkCall46(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(47);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(47, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(47, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 48, boxes setItemDamage's argument.
    */
   private static Integer linkCall47(int arg0) {
      Linkage linkage = Linkage.cells.get(48);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(48, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType8()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(48, (Object)null, linkError);
         }
      }
   
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 49, unboxes getZ's value.
    */
   private static int linkCall48(Integer arg0) {
      Linkage linkage = Linkage.cells.get(49);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(49, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType2()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(49, (Object)null, linkError);
         }
      }
   
      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 50, reads slot ints[4] for getZ.
    */
   private static Object linkCall49(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(50);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(50, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(50, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 51, the StructureModifier step for getZ.
    */
   private static StructureModifier linkCall50(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(51);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(51, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(51, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 52, the container step for getZ.
    */
   private static PacketContainer linkCall51(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(52);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(52, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(52, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 53, writes the boxed byte for setScale.
    */
   private static StructureModifier linkCall52(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(53);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(53, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(53, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 54, the StructureModifier step for setScale.
    */
   private static StructureModifier linkCall53(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(54);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(54, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(54, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 55, the container step for setScale.
    */
   private static PacketContainer linkCall54(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(55);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(55, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(55, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 56, byte to Byte for setScale.
    */
   private static Byte linkCall55(byte arg0) {
      Linkage linkage = Linkage.cells.get(56);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(56, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType9()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(56, (Object)null, linkError);
         }
      }
   
      try {
         return (Byte)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * byte to Byte, used only by linkCall55.
    */
   private static MethodType linkType9() {
      Class[] params = new Class[]{Byte.TYPE};
      return MethodType.methodType(Byte.class, params);
   }
   
   /**
    * Cell 57, Byte to byte for getScale; a null Byte fails inside the target.
    */
   private static byte linkCall56(Byte arg0) {
      Linkage linkage = Linkage.cells.get(57);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(57, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType10()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(57, (Object)null, linkError);
         }
      }
   
      try {
         return (byte)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Byte to byte, used only by linkCall56.
    */
   private static MethodType linkType10() {
      Class[] params = new Class[]{Byte.class};
      return MethodType.methodType(Byte.TYPE, params);
   }
   
   /**
    * Cell 58, reads slot ints[0] for getScale.
    */
   private static Object linkCall57(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(58);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(58, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(58, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 59, the StructureModifier step for getScale.
    */
   private static StructureModifier linkCall58(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(59);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(59, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(59, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 60, the container step for getScale.
    */
   private static PacketContainer linkCall59(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(60);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(60, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(60, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 61, writes slot ints[3] for setX.
    */
   private static StructureModifier linkCall60(StructureModifier arg0, int arg1, Object arg2) {
      Linkage linkage = Linkage.cells.get(61);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(61, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType7()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(61, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 62, the StructureModifier step for setX.
    */
   private static StructureModifier linkCall61(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(62);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(62, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(62, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 63, the container step for setX.
    */
   private static PacketContainer linkCall62(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(63);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(63, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(63, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 64, boxes setX's argument.
    */
   private static Integer linkCall63(int arg0) {
      Linkage linkage = Linkage.cells.get(64);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(64, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType8()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(64, (Object)null, linkError);
         }
      }
   
      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 65, reads the icon slot for getMapIcons.
    */
   private static Object linkCall64(StructureModifier arg0, int arg1) {
      Linkage linkage = Linkage.cells.get(65);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(65, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType3()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(65, (Object)null, linkError);
         }
      }
   
      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 66, the StructureModifier step for getMapIcons.
    */
   private static StructureModifier linkCall65(PacketContainer arg0) {
      Linkage linkage = Linkage.cells.get(66);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(66, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType4()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(66, (Object)null, linkError);
         }
      }
   
      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   /**
    * Cell 67, the container step for getMapIcons, which is the last cell in the array.
    */
   private static PacketContainer linkCall66(WrapperPlayServerMap arg0) {
      Linkage linkage = Linkage.cells.get(67);
      if(linkage == null) {
         try {
            linkage = Linkage.keep(67, Linkage.link(linkHandle(), MethodHandles.lookup(), "", linkType5()), (LinkageError)null);
         } catch (LinkageError linkError) {
            linkage = Linkage.keep(67, (Object)null, linkError);
         }
      }
   
      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(arg0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }
   
   // Caches each resolved call site (or its linkage failure) in its own cell
   private static final class Linkage {

      /**
       * One slot per helper; a slot stays null until its first link attempt and is written once
       * after that.
       */
      static final AtomicReferenceArray<Linkage> cells;
      /**
       * Either the resolved CallSite or MethodHandle, or null when error is set.
       */
      final Object value;
      /**
       * When this is non-null, get throws it on every call, so a failure is permanent for that
       * cell.
       */
      final LinkageError error;
   
      Linkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
      }
   
      static Linkage keep(int cell, Object value, LinkageError error) {
          // compareAndSet succeeds only on an empty slot, so when two threads link the same helper
          // at once, the first result stored wins and both threads return it.
          cells.compareAndSet(cell, null, new Linkage(value, error));
          return cells.get(cell);
      }
   
      Object get() {
          // Throwing the stored error, rather than returning null, means callers never have to
          // check the value for null.
          if(this.error != null) {
              throw this.error;
          } else {
              return this.value;
          }
      }
   
      static Object link(MethodHandle bootstrap, Object ... args) {
          try {
              // args are the lookup, the name and the requested MethodType, in the order a
              // bootstrap expects them.
              Object made = bootstrap.invokeWithArguments(args);
              // A null from bootstrap fails this check, so a swallowed resolution failure still
              // comes out as a BootstrapMethodError.
              if(!(made instanceof CallSite)) {
                  throw new ClassCastException();
              } else if(!((CallSite)made).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
              } else {
                  return made;
              }
          } catch (Error error) {
              // Errors, including LinkageError, pass through unwrapped so the helper's
              // LinkageError catch can store them.
              throw error;
          } catch (Throwable thrown) {
              // Any other throwable, such as the ClassCastException or WrongMethodTypeException
              // above, is wrapped so it counts as a LinkageError.
              throw new BootstrapMethodError(thrown);
          }
      }
   
      static Object constant(MethodHandle bootstrap, Object ... args) {
          try {
              // A bootstrap must take at least two parameters, with a Lookup first; any other
              // shape is rejected before it is invoked.
              if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                  throw new BootstrapMethodError();
              }
   
              // Runs the bootstrap's result through an identity handle of the class in args[2], so
              // it is converted to that class and unboxed for a primitive class, or fails the
              // conversion.
              return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
          } catch (Error error) {
              throw error;
          } catch (Throwable thrown) {
              throw new BootstrapMethodError(thrown);
          }
      }
   
      static LinkageError failure(ReflectiveOperationException reflectError) {
          // A cause that is already a LinkageError is returned as it is.
          if(reflectError.getCause() instanceof LinkageError) {
              return (LinkageError)reflectError.getCause();
          } else {
              // Starts from IncompatibleClassChangeError; the checks below replace it with the
              // closer error for an illegal access, a missing method or a missing field.
              LinkageError error = new IncompatibleClassChangeError(reflectError.getMessage());
              if(reflectError instanceof IllegalAccessException) {
                  error = new IllegalAccessError(reflectError.getMessage());
              }
   
              if(reflectError instanceof NoSuchMethodException) {
                  error = new NoSuchMethodError(reflectError.getMessage());
              }
   
              if(reflectError instanceof NoSuchFieldException) {
                  error = new NoSuchFieldError(reflectError.getMessage());
              }
   
              // Links the new error to the underlying cause when there is one, and otherwise to
              // the reflective exception itself.
              error.initCause((reflectError.getCause() == null)?reflectError:reflectError.getCause());
              return error;
          }
      }
   
      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
          // The cast to T is unchecked and erases to Throwable, so any exception, checked or not,
          // is thrown as it is; the RuntimeException return type lets callers write throw
          // pass(thrown) so the compiler sees the branch end.
          throw (T) thrown;
      }
   
      static {
          // 68 slots: 0 for linkCall0, 1 for the bootstrap handle, and 2 through 67 for linkCall1
          // through linkCall66; a new helper needs a new index and a larger array.
          cells = new AtomicReferenceArray<>(68);
      }
   }
}
