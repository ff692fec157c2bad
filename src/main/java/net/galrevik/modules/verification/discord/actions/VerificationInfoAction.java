/*
 * Builds and sends messages to an APIPlayer about its VerificationObject. When checkVerified
 * returns false, perform fetches an Invite through the DiscordModule's InviteManager and sends two
 * messages, the second ending with the invite's URL. Otherwise it gets a RestAction from JDA,
 * keyed by a value read from the verification, casts the completed result to a Discord User and
 * sends one message with that user's name. Every outside call, including each StringBuilder step,
 * goes through a private static helper that links a CallSite on first use through bootstrap and
 * then calls its target with invokeExact. Bootstrap parses entries of callSiteSpecs, which are
 * copied from strings, which the static block fills by decoding Base64 text, all indexed through
 * ints. Each helper keeps its linked site, or the LinkageError met while linking, in its own slot
 * of Linkage.cells.
 */
package net.galrevik.modules.verification.discord.actions;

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

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.RestAction;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.manager.Invite;
import net.galrevik.modules.discord.manager.InviteManager;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * Equality and hashing depend only on the player that the apiPlayerOf helpers return. No Discord
 * or verification lookup happens at construction; all of it waits until perform is called.
 */
public class VerificationInfoAction implements IModuleAction {
   /**
    * Text table filled once by initStrings. Its slots hold the fixed message texts perform
    * appends, the separator bootstrap splits on, and the spec texts that initCallSiteSpecs copies
    * out. A slot whose decoding failed holds null, and so does any slot never assigned.
    */
   private static String[] strings;
   /**
    * Call-site descriptions indexed by the site number bootstrap receives as text. Each entry
    * splits into an owner class name, a member name, a descriptor or classes index, and a fourth
    * part whose length picks the kind of lookup.
    */
   private static String[] callSiteSpecs;
   /**
    * The player this action reports on, set once by the constructor. Every other member of this
    * class reaches it through an apiPlayerOf helper rather than by reading the field directly.
    */
   public final APIPlayer apiPlayer;
   /**
    * Field types for field-handle specs, indexed by the number in a spec's third part. An index
    * outside this array throws inside bootstrap, whose catch then returns null.
    */
   private static Class[] classes;
   /**
    * Shared integer constants: array sizes, array indexes, the Cipher mode and loop starts.
    * initInts must fill them before any other static member runs.
    */
   private static int[] ints;


   /**
    * Accepts any instance of this class or a subclass. equals runs canEqualCheck with the other
    * instance as its first argument, so the test is made from the other object's side.
    */
   public boolean canEqual(Object other) {
      return other instanceof VerificationInfoAction;
   }

   @Override
   public void perform() {
      // The VerificationObject is loaded for the player and the type from defaultVerificationType;
      // a false result from checkVerified takes the invite branch.
      if(!checkVerified(loadVerification(apiPlayerOf(this), defaultVerificationType()))) {
         // strings[ints[0]] is the name passed to findInvite. The Invite is kept in a local
         // because the second message needs its URL.
         Invite invite = findInvite(inviteManagerOf(discordModule()), strings[ints[0]]);
         // Java evaluates the recipient argument before the text. The text is the player name,
         // then strings[ints[1]], and buildString turns the builder into the String that is sent.
         sendMessage(apiPlayerOf1(this), buildString(appendText(appendText1(new StringBuilder(), playerName(apiPlayerOf2(this))), strings[ints[1]])));
         // Second message: the player name, then strings[ints[2]], then inviteUrl(invite). It is
         // built only after the first message has been sent, since these are separate statements.
         sendMessage1(apiPlayerOf3(this), buildString1(appendText2(appendText3(appendText4(new StringBuilder(), playerName1(apiPlayerOf4(this))), strings[ints[2]]), inviteUrl(invite))));
      } else {
         // Loads the VerificationObject again with loadVerification1 and reads the value under key
         // strings[ints[3]]. That value goes with the JDA from the DiscordModule into
         // retrieveUser, and the RestAction is handed to completeAction. The cast throws
         // ClassCastException if the result is not a User.
         User user = (User)completeAction(retrieveUser(jdaOf(discordModule1()), verificationValue(loadVerification1(apiPlayerOf5(this), defaultVerificationType1()), strings[ints[3]])));
         // The only message on the verified path: the player name, then strings[ints[4]], then the
         // name from userName(user).
         sendMessage2(apiPlayerOf6(this), buildString2(appendText5(appendText6(appendText7(new StringBuilder(), playerName2(apiPlayerOf7(this))), strings[ints[4]]), userName(user))));
      }

   }

   /**
    * Base64-decodes the input, decrypts it with a key taken from the digest of the key string's
    * UTF-8 bytes, and reads the plain bytes back as UTF-8. Any failure is printed and returns
    * null, including an unknown algorithm name, malformed Base64 or bad padding. That null then
    * sits in strings.
    */
   private static String decryptCipher(String encrypted, String key) {
      try {
         byte[] encryptedBytes = encrypted.getBytes(StandardCharsets.UTF_8);
         byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
         MessageDigest digest = MessageDigest.getInstance("");
         // Hashing the key gives key material of a fixed length, whatever the length of the key
         // string.
         byte[] keyHash = digest.digest(keyBytes);
         SecretKeySpec keySpec = new SecretKeySpec(keyHash, "");
         Cipher cipher = Cipher.getInstance("");
         // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher runs in decrypt mode.
         cipher.init(ints[2], keySpec);
         // The ciphertext is stored as Base64 text, so it is decoded first. Malformed Base64
         // throws IllegalArgumentException, which the catch below absorbs.
         byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedBytes));
         return new String(decrypted, StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Same steps as decryptCipher, but with DES. The DES key is a prefix of the key string's digest
    * instead of the whole digest.
    */
   private static String decryptDes(String encrypted, String key) {
      try {
         byte[] encryptedBytes = encrypted.getBytes(StandardCharsets.UTF_8);
         byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] keyHash = digest.digest(keyBytes);
         // Arrays.copyOf keeps the first ints[11] bytes of the digest, or pads with zero bytes if
         // the digest is shorter.
         byte[] desKey = Arrays.copyOf(keyHash, ints[11]);
         SecretKeySpec keySpec = new SecretKeySpec(desKey, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[2], keySpec);
         byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedBytes));
         return new String(decrypted, StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Undoes a repeating-key XOR. The Base64 input is decoded to a UTF-8 string, and each char is
    * XORed with the key char at keyIndex modulo the key length. XOR with the same key char is its
    * own inverse.
    */
   private static String decryptXor(String encrypted, String key) {
      // Unlike the two cipher decoders this one has no catch. Malformed Base64 throws
      // IllegalArgumentException out of initStrings, and the class fails with
      // ExceptionInInitializerError.
      encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // keyIndex moves in step with index and wraps through the key by modulo. A key three chars
      // long therefore repeats its pattern every three text chars.
      int keyIndex = ints[0];
      char[] chars = encrypted.toCharArray();
      int length = chars.length;

      for(int index = ints[0]; index < length; ++index) {
         char c = chars[index];
         // Both operands are chars, so the XOR stays within 16 bits and the cast to char loses
         // nothing.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * The player is stored without checks; hashCode and equals handle a null player as its own
    * case.
    */
   public VerificationInfoAction(APIPlayer apiPlayer) {
      this.apiPlayer = apiPlayer;
   }

   /**
    * Fills the 33 constants that every other static member indexes. The three smallest come from
    * string lengths, so ints[1], ints[2] and ints[3] are 1, 2 and 3.
    */
   private static void initInts() {

      // Size 33 covers indexes 0 to 32. The largest index read anywhere is ints[32], the size of
      // strings.
      ints = new int[33];
      ints[0] = (0x66 ^ 0x3E ^ (0xF0 ^ 0x9F)) & (33 + 80 - -28 + 104 ^ 28 + 19 - 46 + 193 ^ -" ".length());
      ints[1] = " ".length();
      ints[2] = "  ".length();
      ints[3] = "   ".length();
      ints[4] = 0x14 ^ 0x63 ^ (0xD4 ^ 0xA7);
      ints[5] = 0x19 ^ 0x6B ^ (0xCD ^ 0x84);
      ints[6] = 0x24 ^ 0x44 ^ (0x57 ^ 0x1C);
      ints[7] = 0x4F ^ 0x4A;
      ints[8] = 15 + 25 - -96 + 29 ^ 121 + 30 - 113 + 125;
      ints[9] = 8 ^ 0x33 ^ (0xB0 ^ 0x8C);
      ints[10] = 0x18 ^ 0x5D ^ (0x11 ^ 0x42);
      ints[11] = 175 + 158 - 210 + 53 ^ 159 + 95 - 131 + 61;
      ints[12] = 0x75 ^ 0x7A;
      ints[13] = 0xB ^ 0x4 ^ (0x64 ^ 0x62);
      ints[14] = 0xAF ^ 0xA1 ^ (0xB7 ^ 0xA8);
      ints[15] = 0xA0 ^ 0xAA;
      ints[16] = 0x61 ^ 0x6C;
      ints[17] = 112 + 57 - 140 + 131 ^ 36 + 10 - -72 + 53;
      ints[18] = 0x64 ^ 0x76 ^ (0xB0 ^ 0xAE);
      ints[19] = 0x4B ^ 0x45;
      ints[20] = 5 ^ 0x61 ^ (0x43 ^ 0x37);
      ints[21] = 0x98 ^ 0x8A;
      ints[22] = 0x20 ^ 0x61 ^ (0x2B ^ 0x79);
      ints[23] = 92 + 116 - 105 + 28 ^ 69 + 83 - 27 + 26;
      ints[24] = 5 ^ 0x10;
      ints[25] = 47 + 60 - 100 + 126 ^ 48 + 55 - 21 + 64;
      ints[26] = 0xC8 ^ 0x96 ^ (2 ^ 0x44);
      ints[27] = 0xA0 ^ 0xB9;
      ints[28] = 0x6E ^ 0x74;
      ints[29] = 0xE1 ^ 0x88 ^ (0x69 ^ 0x1B);
      ints[30] = 0xA4 ^ 0xBD ^ (0xC2 ^ 0xC7);
      ints[31] = 0x88 ^ 0x95;
      ints[32] = 5 + 120 - 66 + 72 ^ 8 + 93 - 11 + 67;
   }

   /**
    * Starts from ints[1], which is 1, multiplies by ints[5] and adds the player's hash from
    * hashOf. A null player adds ints[6] instead. For a null player the result is therefore 1 *
    * ints[5] + ints[6].
    */
   @Override
   public int hashCode() {
      int prime = ints[5];
      int result = ints[1];
      Object player = apiPlayerOf8(this);
      // hashOf is reached only for a non-null player, so its target never receives null from here.
      result = result * ints[5] + (player == null?ints[6]:hashOf(player));
      return result;
   }

   @Override
   public boolean equals(Object object) {
      // An instance equals itself, which returns ints[1] != 0; that is true because ints[1] is 1.
      if(object == this) {
         return ints[1] != 0;
      } else if(!(object instanceof VerificationInfoAction)) {
         // A null argument also takes this exit, because instanceof is false for null.
         return ints[0] != 0;
      } else {
         VerificationInfoAction other = (VerificationInfoAction)object;
         // The other instance judges this one, so a subclass that narrows canEqual can refuse a
         // base instance even though the instanceof test passed.
         if(!canEqualCheck(other, this)) {
            return ints[0] != 0;
         } else {
            Object thisPlayer = apiPlayerOf9(this);
            Object otherPlayer = apiPlayerOf10(other);
            // Two null players fall through to the final true result. A null player here against a
            // non-null one returns the ints[0] result.
            if(thisPlayer == null) {
               if(otherPlayer != null) {
                  return ints[0] != 0;
               }
            } else if(!objectsEqual(thisPlayer, otherPlayer)) {
               return ints[0] != 0;
            }

            return ints[1] != 0;
         }
      }
   }

   /**
    * Reads the player through its own call site in cell 47, not the field.
    */
   public APIPlayer getApiPlayer() {
      return apiPlayerOf11(this);
   }

   @Override
   public String toString() {
      // Built inside out: strings[ints[7]] first, then the player through appendObject, then
      // strings[ints[8]], then buildString3.
      return buildString3(appendText8(appendObject(appendText9(new StringBuilder(), strings[ints[7]]), apiPlayerOf12(this)), strings[ints[8]]));
   }

   // Resolves the call site encoded in callSiteSpecs at the given index
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
      try {
         // parseInt throws NumberFormatException on non-numeric text, and an index past
         // callSiteSpecs throws ArrayIndexOutOfBoundsException. Both land in the catch and give
         // null.
         String[] parts = callSiteSpecs[Integer.parseInt(siteIndex)].split(strings[ints[9]]);
         // parts[0] is a binary class name, loaded by Class.forName with this class's defining
         // loader.
         Class owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[1]];
         MethodHandle handle = null;
         // The kind code is the length of the fourth part, not its content. A part two chars long
         // selects findVirtual, and a part of length 0 or 1 selects findStatic.
         int kind = parts[ints[3]].length();
         if(kind <= ints[2]) {
            // For methods, the third part is a JVM method descriptor such as
            // (Ljava/lang/String;)V, resolved against this class's loader.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], VerificationInfoAction.class.getClassLoader());
            if(kind == ints[2]) {
               // findVirtual puts the receiver type in front of the descriptor's parameters, so
               // the handle's type starts with the owner class.
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // For field kinds, the third part is a number indexing classes for the field's type.
            Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
            // Length 3 gives an instance getter. Lengths equal to ints[4] or ints[7] give a static
            // getter or an instance setter. Any other length above 2 falls to a static setter.
            if(kind == ints[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if(kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if(kind == ints[7]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite's target can never be changed. Linkage.site still compares that
         // target's type with the requested MethodType.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // A null return here makes Linkage.site fail with BootstrapMethodError, which the calling
         // helper stores in its cell.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Decodes each table entry once, at class initialization, with decryptCipher, decryptDes or
    * decryptXor chosen per slot. Every ints index used here must already be set, which is why
    * initInts runs first.
    */
   private static void initStrings(){
      // The length comes from ints[32], so every index written below must stay under it.
      strings = new String[ints[32]];

      strings[ints[0]] = decryptCipher("","");
      strings[ints[1]] = decryptDes("","");
      strings[ints[2]] = decryptCipher("","");
      strings[ints[3]] = decryptCipher("","");
      strings[ints[4]] = decryptCipher("","");
      strings[ints[7]] = decryptCipher("","");
      strings[ints[8]] = decryptCipher("","");
      strings[ints[9]] = decryptCipher("","");
      strings[ints[11]] = decryptXor("","");
      strings[ints[13]] = decryptCipher("","");
      strings[ints[15]] = decryptCipher("","");
      strings[ints[17]] = decryptXor("","");
      strings[ints[18]] = decryptCipher("","");
      strings[ints[16]] = decryptXor("","");
      strings[ints[19]] = decryptXor("","");
      strings[ints[12]] = decryptCipher("","");
      strings[ints[20]] = decryptDes("","");
      strings[ints[14]] = decryptDes("","");
      strings[ints[21]] = decryptCipher("","");
      strings[ints[22]] = decryptDes("","");
      strings[ints[23]] = decryptXor("","");
      strings[ints[24]] = decryptDes("","");
      strings[ints[10]] = decryptXor("","");
      strings[ints[25]] = decryptCipher("","");
      strings[ints[26]] = decryptDes("","");
      strings[ints[27]] = decryptCipher("","");
      strings[ints[28]] = decryptDes("","");
      strings[ints[29]] = decryptCipher("","");
      strings[ints[30]] = decryptCipher("","");
      strings[ints[31]] = decryptDes("","");
   }

   /**
    * Copies decoded entries from strings into their site slots; for example, site ints[0] takes
    * strings[ints[11]]. This must run after initStrings, or every copied slot would be null.
    */
   private static void initCallSiteSpecs(){
      // The length ints[10] bounds the site numbers bootstrap can look up.
      callSiteSpecs = new String[ints[10]];

      callSiteSpecs[ints[0]] = strings[ints[11]];
      callSiteSpecs[ints[12]] = strings[ints[13]];
      callSiteSpecs[ints[14]] = strings[ints[15]];
      callSiteSpecs[ints[16]] = strings[ints[17]];
      callSiteSpecs[ints[7]] = strings[ints[18]];
      callSiteSpecs[ints[17]] = strings[ints[16]];
      callSiteSpecs[ints[13]] = strings[ints[19]];
      callSiteSpecs[ints[18]] = strings[ints[12]];
      callSiteSpecs[ints[3]] = strings[ints[20]];
      callSiteSpecs[ints[11]] = strings[ints[14]];
      callSiteSpecs[ints[2]] = strings[ints[21]];
      callSiteSpecs[ints[15]] = strings[ints[22]];
      callSiteSpecs[ints[4]] = strings[ints[23]];
      callSiteSpecs[ints[22]] = strings[ints[24]];
      callSiteSpecs[ints[8]] = strings[ints[10]];
      callSiteSpecs[ints[23]] = strings[ints[25]];
      callSiteSpecs[ints[21]] = strings[ints[26]];
      callSiteSpecs[ints[1]] = strings[ints[27]];
      callSiteSpecs[ints[20]] = strings[ints[28]];
      callSiteSpecs[ints[19]] = strings[ints[29]];
      callSiteSpecs[ints[24]] = strings[ints[30]];
      callSiteSpecs[ints[9]] = strings[ints[31]];

   }

   /**
    * Registers the two field types a spec can name: APIPlayer at ints[0] and VerificationType at
    * ints[1].
    */
   private static void initClasses() {

      // ints[2] is 2, which gives room for exactly these two entries.
      classes = new Class[ints[2]];
      classes[ints[0]] = APIPlayer.class;
      classes[ints[1]] = VerificationType.class;
   }

   private static boolean checkVerified(VerificationObject verification){
      // Cell 0 caches this helper's linked CallSite, or the error from linking it, so every later
      // call skips straight to the invoke.
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            // Linking runs the bootstrap handle with a lookup on this class, a name string and
            // checkVerifiedType(), and Linkage.site verifies the target against that type. keep
            // stores the result only if no thread stored one first, and returns whichever entry
            // won.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkVerifiedType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A failed link is cached as well, so the same LinkageError is rethrown on every later
            // call and bootstrap is not run again.
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the call's static type to equal the site type, here
         // (VerificationObject)boolean, which is why the result is cast straight to boolean. get()
         // rethrows a cached error before any invoke.
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(verification);
      } catch (Throwable thrown) {
         // The target's own exception reaches callers unchanged; the throw keyword only tells the
         // compiler that this path ends.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 a MethodHandle for a static method of this class with the bootstrapType
    * signature. Each helper asks for it only while its own cell is still empty.
    */
   private static MethodHandle bootstrapHandle(){
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         Linkage kept;
         try {
            // findStatic throws NoSuchMethodException or IllegalAccessException when no such
            // method exists or it cannot be accessed.
            kept = Linkage.keep(1, MethodHandles.lookup().findStatic(VerificationInfoAction.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Checked reflection failures become LinkageErrors through Linkage.failure, so the
            // cell can store them like any other linking error.
            kept = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            kept = Linkage.keep(1, (Object)null, error);
         }

         linked = kept;
      }

      // Once this lookup has failed, get() rethrows the stored error. Every helper that has not
      // yet linked then fails with that same error.
      return (MethodHandle)linked.get();
   }

   /**
    * The same shape as bootstrap's parameters: a lookup, a name string and the requested
    * MethodType, returning a CallSite.
    */
   private static MethodType bootstrapType() {

      Class[] classParameters = {
              MethodHandles.Lookup.class, String.class, MethodType.class
      };

      MethodType bootstrapType = MethodType.methodType(CallSite.class, classParameters);
      return bootstrapType;
   }

   /**
    * Type (VerificationObject)boolean; Boolean.TYPE is the primitive boolean class, matching the
    * boolean cast in checkVerified.
    */
   private static MethodType checkVerifiedType() {

      Class[] classParameters = {
              VerificationObject.class
      };
      MethodType methodType = MethodType.methodType(Boolean.TYPE, classParameters);
      return methodType;
   }

   /**
    * Cell 2, used by perform's first test. The verified branch loads again through
    * loadVerification1 in cell 29, which has the same type.
    */
   private static VerificationObject loadVerification(APIPlayer player, VerificationType type){
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loadVerificationType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      try {
         // The arguments keep their declared types, APIPlayer and VerificationType, so they match
         // loadVerificationType exactly.
         return (VerificationObject)((CallSite)linked.get()).getTarget().invokeExact(player, type);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by loadVerification and loadVerification1, so both sites must link to targets of the
    * same type.
    */
   private static MethodType loadVerificationType() {

      Class[] typeArray = {
              APIPlayer.class, VerificationType.class
      };
      MethodType loadVerificationType = MethodType.methodType(VerificationObject.class, typeArray);
      return loadVerificationType;
   }

   /**
    * Cell 3, the player for perform's checkVerified test. Other apiPlayerOf helpers share this
    * type but have separate cells, so each one links on its own first call.
    */
   private static APIPlayer apiPlayerOf(VerificationInfoAction action) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (VerificationInfoAction)APIPlayer, shared by every apiPlayerOf helper.
    */
   private static MethodType apiPlayerType() {

      Class[] typeArray = {
              VerificationInfoAction.class
      };
      MethodType apiPlayerTypeMethod = MethodType.methodType(APIPlayer.class, typeArray);
      return apiPlayerTypeMethod;
   }

   /**
    * Cell 4, a site with no arguments. Calling invokeExact() with no arguments matches the empty
    * parameter list of defaultVerificationTypeType.
    */
   private static VerificationType defaultVerificationType(){
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultVerificationTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (VerificationType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The empty array gives ()VerificationType, the type used by both defaultVerificationType
    * helpers.
    */
   private static MethodType defaultVerificationTypeType() {

      Class[] typeArray = {

      };
      MethodType defaultVerificationTypeType = MethodType.methodType(VerificationType.class, typeArray);
      return defaultVerificationTypeType;
   }

   /**
    * Cell 5; perform always passes the fixed text strings[ints[0]] as the name.
    */
   private static Invite findInvite(InviteManager manager, String name){
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findInviteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (Invite)((CallSite)linked.get()).getTarget().invokeExact(manager, name);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (InviteManager, String)Invite.
    */
   private static MethodType findInviteType() {
      Class[] typeArray = {
              InviteManager.class, String.class
      };
      MethodType findInviteType = MethodType.methodType(Invite.class, typeArray);
      return findInviteType;
   }



   /**
    * Cell 6; it receives the DiscordModule that discordModule returns from cell 7.
    */
   private static InviteManager inviteManagerOf(DiscordModule module){
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inviteManagerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (InviteManager)((CallSite)linked.get()).getTarget().invokeExact(module);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType inviteManagerType() {
      Class[] typeArray = {
              DiscordModule.class
      };
      MethodType inviteManagerType = MethodType.methodType(InviteManager.class, typeArray);
      return inviteManagerType;
   }

   /**
    * Cell 7, a site with no arguments. discordModule1 in cell 27 has the same type but is linked
    * separately for the verified branch.
    */
   private static DiscordModule discordModule(){
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (DiscordModule)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type ()DiscordModule, shared by discordModule and discordModule1.
    */
   private static MethodType discordModuleType() {
      Class[] typeArray = {};
      MethodType methodType = MethodType.methodType(DiscordModule.class, typeArray);
      return methodType;
   }

   /**
    * Cell 8, the first message of the invite branch.
    */
   private static void sendMessage(APIPlayer player, String message){
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object)null, error);
         }
      }

      // Calling invokeExact as a statement gives the call a void return, matching the Void.TYPE
      // return of sendMessageType. Assigning the result would change the call type and fail the
      // exact match.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (APIPlayer, String)void, shared by the three sendMessage helpers.
    */
   private static MethodType sendMessageType() {
      Class[] typeArray = {
              APIPlayer.class, String.class
      };
      MethodType sendMessageType = MethodType.methodType(Void.TYPE, typeArray);
      return sendMessageType;
   }

   /**
    * Cell 9, the recipient passed to sendMessage.
    */
   private static APIPlayer apiPlayerOf1(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 10; turns the first message's builder into its text.
    */
   private static String buildString(StringBuilder builder){
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            // The bare null works here because keep's parameter type already fixes it as a
            // LinkageError.
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (StringBuilder)String, shared by the four buildString helpers.
    */
   private static MethodType buildStringType() {
      Class[] typeArray = {
              StringBuilder.class
      };
      MethodType buildStringType = MethodType.methodType(String.class, typeArray);
      return buildStringType;
   }

   /**
    * Cell 11; appends strings[ints[1]] after the player name in the first message.
    */
   private static StringBuilder appendText(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(11);
      if(linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (StringBuilder, String)StringBuilder, shared by every appendText helper. Each one
    * returns a builder that the next call takes, so perform nests the calls instead of holding the
    * builder in a variable.
    */
   private static MethodType appendTextType() {
      Class[] typeArray = {
              StringBuilder.class,String.class
      };
      MethodType appendStringType = MethodType.methodType(StringBuilder.class, typeArray);
      return appendStringType;
   }



   /**
    * Cell 12, the first append of the first message; it receives the fresh builder and the player
    * name.
    */
   private static StringBuilder appendText1(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(12);
      if(linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 13; reads the name for the first message from the player that apiPlayerOf2 returns.
    */
   private static String playerName(APIPlayer player){
      Linkage linked = Linkage.cells.get(13);
      if(linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (APIPlayer)String, shared by the three playerName helpers.
    */
   private static MethodType playerNameType() {
      Class[] typeArray = {
              APIPlayer.class
      };
      MethodType methodType = MethodType.methodType(String.class, typeArray);
      return methodType;
   }

   /**
    * Cell 14, the player whose name starts the first message.
    */
   private static APIPlayer apiPlayerOf2(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(14);
      if(linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15, the second message of the invite branch, which carries the invite URL.
    */
   private static void sendMessage1(APIPlayer player, String message){
      Linkage linked = Linkage.cells.get(15);
      if(linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16, the recipient passed to sendMessage1.
    */
   private static APIPlayer apiPlayerOf3(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(16);
      if(linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 17; turns the invite message's builder into its text.
    */
   private static String buildString1(StringBuilder builder){
      Linkage linked = Linkage.cells.get(17);
      if(linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 18, the last append of the invite message, adding the result of inviteUrl.
    */
   private static StringBuilder appendText2(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(18);
      if(linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 19; adds strings[ints[2]] between the player name and the invite URL.
    */
   private static StringBuilder appendText3(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(19);
      if(linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 20; starts the invite message with the name from playerName1.
    */
   private static StringBuilder appendText4(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(20);
      if(linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 21, the name for the invite message.
    */
   private static String playerName1(APIPlayer player){
      Linkage linked = Linkage.cells.get(21);
      if(linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22, the player passed to playerName1.
    */
   private static APIPlayer apiPlayerOf4(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(22);
      if(linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23; it receives the Invite that findInvite returned earlier in perform.
    */
   private static String inviteUrl(Invite invite){
      Linkage linked = Linkage.cells.get(23);
      if(linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inviteUrlType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(invite);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (Invite)String.
    */
   private static MethodType inviteUrlType() {
      Class[] typeArray = {
              Invite.class
      };
      MethodType methodType = MethodType.methodType(String.class, typeArray);
      return methodType;
   }

   /**
    * Cell 24. The raw RestAction parameter and the Object result give the site type
    * (RestAction)Object, and perform casts the result to User.
    */
   private static Object completeAction(RestAction restAction){
      Linkage linked = Linkage.cells.get(24);
      if(linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", completeActionType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, (Object)null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(restAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Uses the raw RestAction class, since a MethodType holds erased classes only.
    */
   private static MethodType completeActionType() {
      Class[] typeArray = {
              net.dv8tion.jda.api.requests.RestAction.class
      };
      MethodType methodType = MethodType.methodType(Object.class, typeArray);
      return methodType;
   }

   /**
    * Cell 25; the String is the value that verificationValue read from the VerificationObject.
    */
   private static RestAction retrieveUser(JDA jda, String userId) {
      Linkage linked = Linkage.cells.get(25);
      if(linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", retrieveUserType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, (Object)null, error);
         }
      }

      try {
         return (RestAction)((CallSite)linked.get()).getTarget().invokeExact(jda, userId);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (JDA, String)RestAction.
    */
   private static MethodType retrieveUserType() {
      Class[] typeArray = {
              JDA.class, String.class
      };
      MethodType methodType = MethodType.methodType(RestAction.class, typeArray);
      return methodType;
   }

   /**
    * Cell 26; takes the DiscordModule returned by discordModule1 and returns a JDA.
    */
   private static JDA jdaOf(DiscordModule module){
      Linkage linked = Linkage.cells.get(26);
      if(linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jdaOfType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, (Object)null, error);
         }
      }

      try {
         return (JDA)((CallSite)linked.get()).getTarget().invokeExact(module);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType jdaOfType() {
      Class[] typeArray = {
              DiscordModule.class
      };
      MethodType methodType = MethodType.methodType(JDA.class, typeArray);
      return methodType;
   }

   /**
    * Cell 27, the module lookup on the verified branch.
    */
   private static DiscordModule discordModule1(){
      Linkage linked = Linkage.cells.get(27);
      if(linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, (Object)null, error);
         }
      }

      try {
         return (DiscordModule)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 28; perform passes strings[ints[3]] as the key.
    */
   private static String verificationValue(VerificationObject verification, String key){
      Linkage linked = Linkage.cells.get(28);
      if(linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", verificationValueType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(verification, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (VerificationObject, String)String.
    */
   private static MethodType verificationValueType() {
      Class[] typeArray = {
              VerificationObject.class, String.class
      };
      MethodType methodType = MethodType.methodType(String.class, typeArray);
      return methodType;
   }

   /**
    * Cell 29. The verified branch loads the VerificationObject again instead of reusing the one
    * checkVerified tested.
    */
   private static VerificationObject loadVerification1(APIPlayer player, VerificationType type){
      Linkage linked = Linkage.cells.get(29);
      if(linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loadVerificationType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, (Object)null, error);
         }
      }

      try {
         return (VerificationObject)((CallSite)linked.get()).getTarget().invokeExact(player, type);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30, the player passed to loadVerification1.
    */
   private static APIPlayer apiPlayerOf5(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(30);
      if(linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31, the VerificationType passed to loadVerification1.
    */
   private static VerificationType defaultVerificationType1(){
      Linkage linked = Linkage.cells.get(31);
      if(linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultVerificationTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, (Object)null, error);
         }
      }

      try {
         return (VerificationType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32, the only message on the verified branch.
    */
   private static void sendMessage2(APIPlayer player, String message){
      Linkage linked = Linkage.cells.get(32);
      if(linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33, the recipient passed to sendMessage2.
    */
   private static APIPlayer apiPlayerOf6(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(33);
      if(linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 34; turns the verified message's builder into its text.
    */
   private static String buildString2(StringBuilder builder){
      Linkage linked = Linkage.cells.get(34);
      if(linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 35, the last append of the verified message, adding the result of userName.
    */
   private static StringBuilder appendText5(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(35);
      if(linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 36; adds strings[ints[4]] after the player name.
    */
   private static StringBuilder appendText6(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(36);
      if(linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 37; starts the verified message with the name from playerName2.
    */
   private static StringBuilder appendText7(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(37);
      if(linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38; reads the name for the verified message from the player that apiPlayerOf7 returns.
    */
   private static String playerName2(APIPlayer player){
      Linkage linked = Linkage.cells.get(38);
      if(linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerNameType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39, the player passed to playerName2.
    */
   private static APIPlayer apiPlayerOf7(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(39);
      if(linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40; user is the completeAction result after perform's cast.
    */
   private static String userName(User user){
      Linkage linked = Linkage.cells.get(40);
      if(linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", userNameType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(user);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (User)String.
    */
   private static MethodType userNameType() {
      Class[] typeArray = {
              User.class
      };
      MethodType methodType = MethodType.methodType(String.class, typeArray);
      return methodType;
   }

   /**
    * Cell 41, the player that hashCode folds into its result.
    */
   private static APIPlayer apiPlayerOf8(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(41);
      if(linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 42. The int cast matches Integer.TYPE in hashOfType, so the target must return a
    * primitive int.
    */
   private static int hashOf(Object value){
      Linkage linked = Linkage.cells.get(42);
      if(linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashOfType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, (Object)null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType hashOfType() {
      Class[] typeArray = {
              Object.class
      };
      MethodType methodType = MethodType.methodType(Integer.TYPE, typeArray);
      return methodType;
   }

   /**
    * Cell 43; equals passes the other instance as action and this one as other.
    */
   private static boolean canEqualCheck(VerificationInfoAction action, Object other){
      Linkage linked = Linkage.cells.get(43);
      if(linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualCheckType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(action, other);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType canEqualCheckType() {
      Class[] typeArray = {
              VerificationInfoAction.class, Object.class
      };
      MethodType methodType = MethodType.methodType(Boolean.TYPE, typeArray);
      return methodType;
   }

   /**
    * Cell 44, this side's player in equals.
    */
   private static APIPlayer apiPlayerOf9(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(44);
      if(linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 45, the other side's player in equals. Its argument is the other instance, not this one.
    */
   private static APIPlayer apiPlayerOf10(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(45);
      if(linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 46. Both parameters are Object, which is why equals holds the players in Object locals,
    * keeping the call type (Object, Object)boolean.
    */
   private static boolean objectsEqual(Object first, Object second){
      Linkage linked = Linkage.cells.get(46);
      if(linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, (Object)null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType objectsEqualType() {
      Class[] typeArray = {
              Object.class, Object.class
      };
      MethodType methodType = MethodType.methodType(Boolean.TYPE, typeArray);
      return methodType;
   }

   /**
    * Cell 47; backs getApiPlayer.
    */
   private static APIPlayer apiPlayerOf11(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(47);
      if(linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 48; finishes the text for toString.
    */
   private static String buildString3(StringBuilder builder){
      Linkage linked = Linkage.cells.get(48);
      if(linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }



   /**
    * Cell 49; appends strings[ints[8]] after the player in toString.
    */
   private static StringBuilder appendText8(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(49);
      if(linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 50, the only append that takes Object; toString uses it for the player.
    */
   private static StringBuilder appendObject(StringBuilder builder, Object value){
      Linkage linked = Linkage.cells.get(50);
      if(linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Type (StringBuilder, Object)StringBuilder.
    */
   private static MethodType appendObjectType() {
      Class[] typeArray = {
              StringBuilder.class, Object.class
      };
      MethodType methodType = MethodType.methodType(StringBuilder.class, typeArray);
      return methodType;
   }



   /**
    * Cell 51; starts the toString text with strings[ints[7]].
    */
   private static StringBuilder appendText9(StringBuilder builder, String text){
      Linkage linked = Linkage.cells.get(51);
      if(linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, (Object)null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 52, the player shown by toString; it is the last index of the 53-cell array.
    */
   private static APIPlayer apiPlayerOf12(VerificationInfoAction action){
      Linkage linked = Linkage.cells.get(52);
      if(linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, (Object)null, error);
         }
      }

      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   static {
      // ints must come first, because every size and index below reads it and the decoders read
      // ints[0], ints[2] and ints[11].
      initInts();
      initStrings();
      // Specs are copied out of strings, so this call must follow initStrings.
      initCallSiteSpecs();
      // classes is read only inside bootstrap, which runs on a helper's first call, after this
      // block has finished.
      initClasses();
   }

   /**
    * One stored linking outcome: either a value, which is a CallSite or, in cell 1, the bootstrap
    * MethodHandle, or the LinkageError met while producing it.
    */
   private static final class Linkage {
      /**
       * 53 cells, indexes 0 to 52, one for each linking helper. AtomicReferenceArray supplies the
       * compareAndSet that keep relies on, and it publishes each stored entry to other threads.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(53);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills only an empty cell, so the first stored outcome wins, whether success
       * or failure. A thread that lost the race receives the winner's entry from the get that
       * follows.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored error on every call, so a failed link keeps failing the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap handle with the given arguments. arguments[2] must be the MethodType
       * that the helper will invoke with.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // A null or non-CallSite result throws ClassCastException inside the try, and the last
            // catch wraps it as BootstrapMethodError.
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // BootstrapMethodError is a LinkageError, which lets the helper catch it and store it
            // in its cell.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as it
       * is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map
       * to the Error of the matching name, and anything else maps to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null?thrown:thrown.getCause());
            // The error's cause was set just above to the exception's own cause, or to the
            // exception itself when that cause is null.
            return (LinkageError)error;
         }
      }

      // Rethrows any throwable without wrapping it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is unchecked and erased, so nothing is checked at run time and a checked
         // exception leaves without being declared. The RuntimeException return type lets callers
         // write throw Linkage.pass(...).
         throw (T) thrown;
      }
   }
}
