/*
 * Defines a channel packet that carries one player UUID between servers and refreshes that
 * player's friend data when it arrives. The sender sets uniqueId and calls createDocument to
 * serialize it into a BSON Document; the receiver gets a blank instance from emptyPacket, fills it
 * with readFromDocument, then calls received. The static initializer fills four private tables
 * (ints, strings, member descriptors, classes) in a fixed order. The document field key and the
 * dynamic call-site targets are looked up through these tables instead of being written inline.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

public class RedisFriendsChannelPacket extends RedisChannelPacket {

   /**
    * The only payload of the packet. It is public and also reachable through the accessors, and it
    * must be set before createDocument runs or toString throws a NullPointerException.
    */
   public UUID uniqueId;

   public RedisFriendsChannelPacket() {
   }

   @Override
   public Document createDocument() {
      // Serializes the UUID as its canonical string form, under a key read from the string table.
      return new Document()
              .append(RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[1]],
                      this.getUniqueId().toString());
   }

   @Override
   public void received() {
      // The player object is used without a null check, so this relies on getAPIPlayer returning
      // an instance for any UUID it is given.
      final APIPlayer apiPlayer = CloudBasedCore.getInstance().getAPIPlayer(this.getUniqueId());
      // Online players get their friend data reloaded at once.
      if (apiPlayer.isOnline())
         apiPlayer.getRedisFriends().reload();
      // Nothing more happens if friend data is already cached or this process is not running in
      // the BUNGEECORD environment. Only an uncached player on that environment reaches the next
      // line.
      if (apiPlayer.isFriendCached() || CloudBasedCore.getInstance().getEnvironment() != Environment.BUNGEECORD) return;
      // The returned document is discarded, so this call is made only for its effect on the friend
      // data.
      apiPlayer.getRedisFriends().getDocumentObject();
   }

   @Override
   public RedisFriendsChannelPacket readFromDocument(final Document document) {
      // UUID.fromString throws IllegalArgumentException on a malformed value, and
      // document.getString throws ClassCastException if the stored value is not a string. Either
      // one propagates to the caller, and the field stays unchanged.
      this.setUniqueId(UUID.fromString(document.getString(RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[0]])));
      // Returns this same instance so a receiver can chain straight into received().
      return this;
   }

   public UUID getUniqueId() {
      return this.uniqueId;
   }

   public void setUniqueId(final UUID uniqueId) {
      this.uniqueId = uniqueId;
   }

   static {
      // Order matters: every other table is indexed through intConstants, and initMemberNames
      // copies entries out of stringConstants, so each step needs the one before it. The field
      // declarations at the bottom have no initializers, so their position after this block does
      // not reset what it fills.
      initIntConstants();
      initStringConstants();
      initMemberNames();
   }

   private static void initIntConstants() {
      // Each slot is computed from an expression. Later code uses these values both as array
      // indices and as mode or length selectors.
      intConstants = new int[18];
      RedisFriendsChannelPacket.intConstants[0] = (0xD4 ^ 0x8C ^ (0xDD ^ 0x82)) & (0xCA ^ 0x97 ^ (0x1E ^ 0x44) ^ -" ".length());
      // The length of a string of n spaces gives n, so slots 1, 2 and 3 hold 1, 2 and 3.
      RedisFriendsChannelPacket.intConstants[1] = " ".length();
      RedisFriendsChannelPacket.intConstants[2] = "  ".length();
      RedisFriendsChannelPacket.intConstants[3] = "   ".length();
      RedisFriendsChannelPacket.intConstants[4] = (0x7D ^ 0x2E) & ~(0x3A ^ 0x69) ^ (0xB4 ^ 0xB0);
      RedisFriendsChannelPacket.intConstants[5] = 0xA1 ^ 0xA4;
      RedisFriendsChannelPacket.intConstants[6] = 0x47 ^ 0x49;
      RedisFriendsChannelPacket.intConstants[7] = 0x5E ^ 0x6B ^ (0xA7 ^ 0x95);
      RedisFriendsChannelPacket.intConstants[8] = 0x26 ^ 0x20;
      RedisFriendsChannelPacket.intConstants[9] = 0xB6 ^ 0x8B ^ (0x2A ^ 0x1A);
      RedisFriendsChannelPacket.intConstants[10] = 26 + 179 - 21 + 3 ^ 78 + 0 - -87 + 14;
      RedisFriendsChannelPacket.intConstants[11] = 0xAB ^ 0xA2;
      RedisFriendsChannelPacket.intConstants[12] = 62 + 158 - 177 + 116 ^ 1 + 82 - 80 + 146;
      RedisFriendsChannelPacket.intConstants[13] = 0x66 ^ 0x6D;
      RedisFriendsChannelPacket.intConstants[14] = 68 + 27 - 64 + 131 ^ 63 + 21 - -56 + 34;
      RedisFriendsChannelPacket.intConstants[15] = 0x84 ^ 0x8B;
      RedisFriendsChannelPacket.intConstants[16] = 0x21 ^ 0x5D ^ (0x27 ^ 0x4B);
      RedisFriendsChannelPacket.intConstants[17] = 0x38 ^ 0x63 ^ (0xC ^ 0x46);
   }

   private static void initMemberNames() {
      // Builds the descriptor table that bootstrap reads. Each entry is a string from
      // stringConstants placed at a slot chosen through intConstants.
      memberNames = new String[RedisFriendsChannelPacket.intConstants[6]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[0]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[3]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[2]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[4]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[7]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[5]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[4]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[8]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[3]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[7]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[9]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[10]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[5]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[11]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[1]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[12]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[13]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[13]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[10]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[14]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[8]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[9]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[12]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[6]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[11]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[15]];
      RedisFriendsChannelPacket.memberNames[RedisFriendsChannelPacket.intConstants[14]] = RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[16]];
      // Two slots, since intConstants[2] is 2. Field descriptors refer to these slots by number
      // instead of by type name.
      RedisFriendsChannelPacket.classConstants = new Class[RedisFriendsChannelPacket.intConstants[2]];
      RedisFriendsChannelPacket.classConstants[RedisFriendsChannelPacket.intConstants[1]] = Environment.class;
      RedisFriendsChannelPacket.classConstants[RedisFriendsChannelPacket.intConstants[0]] = UUID.class;
   }

   // Resolves an encoded member reference (owner, name, descriptor/type, kind) into a constant call site.
   private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType)
           throws NoSuchMethodException, IllegalAccessException {
      try {
         // The call-site name must parse as an integer index into memberNames. A bad index or a
         // bad number is caught below and ends with a null call site.
         final String[] split = RedisFriendsChannelPacket.memberNames[Integer.parseInt(name)].split(RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[2]]);
         // Split part 0 names the owning class, which Class.forName loads by its fully qualified
         // name.
         final Class<?> owner = Class.forName(split[RedisFriendsChannelPacket.intConstants[0]]);
         final String memberName = split[RedisFriendsChannelPacket.intConstants[1]];
         MethodHandle methodHandle = null;
         // The length of split part 3 selects the kind of member. Lengths up to 2 mean a method,
         // and longer lengths mean a field accessor.
         final int length = split[RedisFriendsChannelPacket.intConstants[3]].length();
         if (length <= RedisFriendsChannelPacket.intConstants[2]) {
            // For methods, part 2 is a JVM method descriptor string, resolved with this class's
            // loader.
            final MethodType descriptor = MethodType.fromMethodDescriptorString(split[RedisFriendsChannelPacket.intConstants[2]], RedisFriendsChannelPacket.class.getClassLoader());
            // Length 2 resolves a virtual method, and a shorter length resolves a static one.
            methodHandle = ((length == RedisFriendsChannelPacket.intConstants[2]) ? lookup.findVirtual(owner, memberName, descriptor) : lookup.findStatic(owner, memberName, descriptor));
         } else {
            // For fields, part 2 is instead a decimal index into classConstants that gives the
            // field type.
            final Class<?> typeLookup = RedisFriendsChannelPacket.classConstants[Integer.parseInt(split[RedisFriendsChannelPacket.intConstants[2]])];
            // Length 3 gives an instance getter, the next two constant values give a static getter
            // and an instance setter, and any other length gives a static setter.
            if (length == RedisFriendsChannelPacket.intConstants[3]) {
               methodHandle = lookup.findGetter(owner, memberName, typeLookup);
            } else if (length == RedisFriendsChannelPacket.intConstants[4]) {
               methodHandle = lookup.findStaticGetter(owner, memberName, typeLookup);
            } else if (length == RedisFriendsChannelPacket.intConstants[5]) {
               methodHandle = lookup.findSetter(owner, memberName, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(owner, memberName, typeLookup);
            }
         }
         // A ConstantCallSite binds the resolved handle once, so each call site does this lookup
         // only on first use.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static String decodeXor(
           String obj,
           final String key
   ) {
      // The input is Base64 text. It is decoded to bytes and read as UTF-8 before the XOR step.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder sb = new StringBuilder();
      final char[] keyChars = key.toCharArray();
      int i = RedisFriendsChannelPacket.intConstants[0];
      final char[] chars = obj.toCharArray();
      final int length = chars.length;
      int j = RedisFriendsChannelPacket.intConstants[0];
      while (j < length) {
         // Each character is XORed with the key characters in turn, wrapping with i %
         // keyChars.length. For example, with a two-character key, characters 0, 1 and 2 use key
         // characters 0, 1 and 0.
         sb.append((char) (chars[j] ^ keyChars[i % keyChars.length]));
         ++i;
         ++j;
      }
      return String.valueOf(sb);
   }

   private static String decryptDes(
           final String encrypted,
           final String key
   ) {
      try {
         // The key bytes are a message digest of the key string, cut by Arrays.copyOf to the
         // length in intConstants[10] for the DES key spec.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                 .digest(key.getBytes(StandardCharsets.UTF_8)), RedisFriendsChannelPacket.intConstants[10]), "DES");
         final Cipher instance = Cipher.getInstance("DES");
         // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
         instance.init(RedisFriendsChannelPacket.intConstants[2], secretKeySpec);
         return new String(instance.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                 StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         // Any failure, whether a bad algorithm name, a bad key, bad Base64 or a padding error,
         // prints the stack trace and returns null. That null is then stored in the string table.
         return null;
      }
   }

   private static String decryptWithHashedKey(
           final String encrypted,
           final String key
   ) {
      try {
         // Unlike decryptDes, the whole digest output is used as the key, with no truncation.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                 .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         final Cipher instance = Cipher.getInstance("");
         instance.init(RedisFriendsChannelPacket.intConstants[2], secretKeySpec);
         return new String(instance.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                 StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static void initStringConstants() {
      // The array length comes from intConstants[17], and the slots are filled in an order set by
      // intConstants, not one after another.
      stringConstants = new String[RedisFriendsChannelPacket.intConstants[17]];
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[0]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[1]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[2]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[3]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[4]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[5]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[8]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[7]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[10]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[11]] = decryptDes("", "");
      // Slots 12 and 9 use the Base64-plus-XOR decoder. Every other slot goes through one of the
      // two cipher-based decoders.
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[12]] = decodeXor("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[13]] = decryptDes("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[14]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[9]] = decodeXor("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[6]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[15]] = decryptWithHashedKey("", "");
      RedisFriendsChannelPacket.stringConstants[RedisFriendsChannelPacket.intConstants[16]] = decryptWithHashedKey("", "");
   }

   @Override
   public ChannelPacket emptyPacket() {
      // Returns a fresh instance with uniqueId still null, ready for readFromDocument to fill.
      return new RedisFriendsChannelPacket();
   }

   private static int[] intConstants;

   private static String[] stringConstants;

   private static String[] memberNames;

   private static Class[] classConstants;
}
