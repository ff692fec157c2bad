package net.galrevik.modules.friend.actions.impl;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Extends FriendAction without declaring any interface, yet perform passes this where a
 * PlaceholderCollection is expected, so that type must come from FriendAction or its supertypes.
 * Apart from what FriendAction holds, all state here is static and shared by every instance.
 */
public class FriendDenyAction
  extends FriendAction
{
  /**
   * Hands all three values to FriendAction unchanged; perform never reads them directly and
   * reaches players only through the helpers typed FriendDenyAction to APIPlayer.
   */
  public FriendDenyAction(APIPlayer apiPlayer, String targetName, APIPlayer targetApiPlayer)
  {
    super(apiPlayer, targetName, targetApiPlayer);
  }
  
  /**
   * Runs top to bottom with two early returns, and every step, including each message, goes
   * through a linkedCall helper. The first run of each path pays for linking, and a helper whose
   * linking failed throws the same stored LinkageError on every later run.
   */
  @Override
  public void perform()
  {
    // First guard: linkedCall0 applies a boolean test to this action. When it yields false, one
    // message performer goes to the player from linkedCall2, and the return that follows stops
    // everything below, so no list is touched.
    if (!linkedCall0(this))
    {
      // The lambda is the LanguagePerformer, and the helpers in its body link only when it is
      // invoked. It builds the key from the inside out: encrypted[10] starts a
      // LanguageChatMessage.Builder, and a fresh PlayerText passed through one step and combined
      // with encrypted[11] is added. The builder then becomes a PlaceholderProvider that takes
      // this action as its PlaceholderCollection and linkedCall11's player, and the resulting
      // LanguageBuilder yields the LanguageKey. Here ints[10] is 10 and ints[11] is 11.
      linkedCall1(linkedCall2(this), ()->linkedCall3(linkedCall4(linkedCall5(linkedCall6(linkedCall7(linkedCall8(encrypted[ints[10]]), 
        linkedCall9(linkedCall10(new PlayerText()), encrypted[ints[11]]))), this), linkedCall11(this))));
      return;
    }
    // Second guard: linkedCall12 tests the List from a player's Friends (linkedCall15, then 14,
    // then 13) against a player's UUID (linkedCall17, then 16). Both players come through
    // separately linked getters. On false, a message built from encrypted[8] and encrypted[9] goes
    // to linkedCall19's player and perform returns.
    if (!linkedCall12(linkedCall13(linkedCall14(linkedCall15(this))), linkedCall16(linkedCall17(this)))) {
      linkedCall18(linkedCall19(this), ()->linkedCall20(linkedCall21(linkedCall22(linkedCall23(linkedCall24(linkedCall25(encrypted[ints[8]]), 
        linkedCall26(linkedCall27(new PlayerText()), encrypted[ints[9]]))), this), linkedCall28(this))));
      return;
    }
    // Once both guards pass, the same (List, Object) to boolean shape is used twice, each time
    // pairing the List of a player's Friends with a player's UUID. Neither boolean is checked, so
    // perform continues whatever they return, and the two lines use separate helper chains, so
    // they can name different players.
    linkedCall29(linkedCall30(linkedCall31(linkedCall32(this))), linkedCall33(linkedCall34(this)));
    linkedCall35(linkedCall36(linkedCall37(linkedCall38(this))), linkedCall39(linkedCall40(this)));
    // Optional message: linkedCall41 tests the player from linkedCall42, and only when that is
    // true does linkedCall44's player get a performer. Its key starts from encrypted[4], and its
    // PlayerText goes through a one-argument step, encrypted[5], another one-argument step, then
    // encrypted[6] and encrypted[7].
    if (linkedCall41(linkedCall42(this))) {
      linkedCall43(linkedCall44(this), ()->linkedCall45(linkedCall46(linkedCall47(linkedCall48(linkedCall49(linkedCall50(encrypted[ints[4]]), 
        linkedCall51(linkedCall52(linkedCall53(linkedCall54(linkedCall55(new PlayerText()), encrypted[ints[5]])), encrypted[ints[6]]), encrypted[ints[7]]))), this), linkedCall56(this))));
    }
    // Reached whenever both guards pass: linkedCall58's player gets a performer built the same way
    // from encrypted[0]. Its PlayerText takes a one-argument step, encrypted[1], a second
    // one-argument step, then encrypted[2] and encrypted[3].
    linkedCall57(linkedCall58(this), ()->linkedCall59(linkedCall60(linkedCall61(linkedCall62(linkedCall63(linkedCall64(encrypted[ints[0]]), 
      linkedCall65(linkedCall66(linkedCall67(linkedCall68(linkedCall69(new PlayerText()), encrypted[ints[1]])), encrypted[ints[2]]), encrypted[ints[3]]))), this), linkedCall70(this))));
    
    // The two closing calls each pass this action and a player to a void target of type
    // (FriendDenyAction, APIPlayer). They run only after all the message performers above have
    // been handed off.
    linkedCall71(this, linkedCall72(this));
    linkedCall73(this, linkedCall74(this));
  }
  
  /**
   * Holds field types for bootstrap's getter and setter kinds, indexed by the decimal number in
   * the third part of a member reference; initStringTable allocates it last.
   */
  private static Class[] classes;
  
  /**
   * Decrypts one table entry. The key string's UTF-8 bytes are hashed and the whole digest becomes
   * the key, then the Base64 text is decrypted and read as UTF-8. Any exception, from an unknown
   * algorithm to bad Base64 or padding, is printed and turns into null, which is then stored in
   * the encrypted slot.
   */
  private static String decryptDefault(String text, String key)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(
        MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 
        "");
      Cipher cipher = Cipher.getInstance("");
      // ints[2] is the length of a two-space string, 2, which is the value of Cipher.DECRYPT_MODE.
      cipher.init(ints[2], keySpec);
      // Base64 decoding comes first because the stored text is the Base64 form of the ciphertext;
      // the decrypted bytes are read back as UTF-8.
      return new String(cipher.doFinal(Base64.getDecoder().decode(text
      
        .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Order matters. Both decryption routines and every table index read ints, so initIntTable runs
   * first, and initStringTable copies from encrypted, so it runs last. Any exception escaping here
   * makes class initialization fail with ExceptionInInitializerError.
   */
  static
  {
    initIntTable();
    initEncryptedStrings();
    initStringTable();
  }
  
  /**
   * Fills 36 constant indices computed with XOR and arithmetic; Java gives + and - higher
   * precedence than ^, and every mixed line relies on that. Most entries equal their own index,
   * but ints[13] to ints[22] hold a permutation of 13 to 22, which both table builders use to
   * place entries.
   */
  private static void initIntTable()
  {
    ints = new int[36];
    // 0x49 ^ 0x45 and 0x87 ^ 0x8b are both 0x0c, and 0x0c & ~0x0c is 0, so ints[0] is 0: the start
    // index in decryptXor and the owner-class part in bootstrap.
    ints[0] = (0x49 ^ 0x45) & ~(0x87 ^ 0x8b);
    // String lengths give 1, 2 and 3 directly.
    ints[1] = " ".length();
    ints[2] = "  ".length();
    ints[3] = "   ".length();
    ints[4] = 0x7d ^ 0x79;
    ints[5] = 0xaa ^ 0xaf;
    ints[6] = 7 ^ 1;
    ints[7] = 0x5f ^ 0x58;
    ints[8] = 0x38 ^ 0x30;
    // Worked case: 0x12 ^ 0x64 is 0x76, and 80 + 68 - 26 + 5 is 127, or 0x7f, which is evaluated
    // before the XOR; 0x76 ^ 0x7f gives 9.
    ints[9] = 0x12 ^ 0x64 ^ 80 + 68 - 26 + 5;
    ints[10] = 0x4f ^ 0x49 ^ (0xbc ^ 0xb0);
    ints[11] = 88 + 100 - 55 + 2 ^ 126 + 10 - 46 + 50;
    ints[12] = 0x2d ^ 0x21;
    // 151 ^ 129 is 22, so ints[13] is 22 rather than 13. It sizes the strings table and, through
    // strings[ints[10]] = encrypted[ints[13]], places encrypted[22] in strings[10].
    ints[13] = 5 + 59 - -22 + 65 ^ 50 + 91 - 46 + 34;
    ints[14] = 9 ^ 0x1a;
    ints[15] = 98 + 73 - 134 + 136 ^ 77 + 57 - 58 + 84;
    ints[16] = 0x7e ^ 0x6b;
    ints[17] = 14 + 33 - -65 + 63 ^ 153 + 6 - 6 + 8;
    ints[18] = 119 + 24 - 119 + 178 ^ 88 + 118 - 98 + 89;
    ints[19] = 0x1d ^ 0x17 ^ (0x50 ^ 0x4a);
    ints[20] = 0x16 ^ 7;
    ints[21] = 128 + 106 - 219 + 157 ^ 153 + 132 - 276 + 175;
    ints[22] = 79 + 35 - -37 + 34 ^ 130 + 133 - 98 + 6;
    ints[23] = 0xb7 ^ 0xa0;
    ints[24] = 0xa2 ^ 0xba;
    ints[25] = 170 + 90 - 192 + 150 ^ 15 + 7 - -12 + 161;
    ints[26] = 0x18 ^ 2;
    ints[27] = 5 ^ 0xa ^ (0x12 ^ 6);
    ints[28] = 105 + 122 - 135 + 41 ^ 89 + 12 - 56 + 108;
    ints[29] = 0xb4 ^ 0xa9;
    ints[30] = 69 + 215 - 194 + 130 ^ 91 + 40 - 101 + 164;
    ints[31] = 0x63 ^ 0x7c;
    ints[32] = 0 ^ 0x7d ^ (0x39 ^ 0x64);
    ints[33] = 0x71 ^ 0x50;
    ints[34] = 70 + 42 - 97 + 122 ^ 71 + 39 - 63 + 124;
    // 183 ^ 148 is 35, the length of the encrypted table.
    ints[35] = 143 + 164 - 257 + 133 ^ 60 + 77 - 57 + 68;
  }
  
  /**
   * Same flow as decryptDefault, but for DES: the digest is cut or zero-padded to ints[8] = 8
   * bytes, the key size DES takes, and the plain "DES" transformation uses the provider's default
   * mode and padding. Failures are printed and give null.
   */
  private static String decryptDes(String text, String key)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(
        Arrays.copyOf(
        MessageDigest.getInstance("")
        .digest(key.getBytes(StandardCharsets.UTF_8)), 
        ints[8]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(ints[2], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(text
      
        .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Allocates ints[35] = 35 slots and fills each exactly once. The assignments for ints[13] to
   * ints[22] appear out of order, but those entries hold 22, 19, 13, 21, 14, 15, 16, 17, 20 and
   * 18, which together cover 13 to 22. Slots 0 to 11 are perform's message text, slot 12 is
   * bootstrap's separator, and slots 13 to 34 are copied into strings.
   */
  private static void initEncryptedStrings() {
    encrypted = new String[ints[35]];
    encrypted[ints[0]] = decryptDefault("", "");
    encrypted[ints[1]] = decryptXor("", "");
    encrypted[ints[2]] = decryptDes("", "");
    encrypted[ints[3]] = decryptDes("", "");
    encrypted[ints[4]] = decryptDefault("", "");
    encrypted[ints[5]] = decryptDes("", "");
    encrypted[ints[6]] = decryptDefault("", "");
    encrypted[ints[7]] = decryptDefault("", "");
    encrypted[ints[8]] = decryptDes("", "");
    encrypted[ints[9]] = decryptDes("", "");
    encrypted[ints[10]] = decryptXor("", "");
    encrypted[ints[11]] = decryptDefault("", "");
    encrypted[ints[12]] = decryptXor("", "");
    encrypted[ints[15]] = decryptDefault("", "");
    encrypted[ints[17]] = decryptDes("", "");
    encrypted[ints[18]] = decryptXor("", "");
    encrypted[ints[19]] = decryptDes("", "");
    encrypted[ints[20]] = decryptDes("", "");
    encrypted[ints[22]] = decryptDefault("", "");
    encrypted[ints[14]] = decryptDefault("", "");
    encrypted[ints[21]] = decryptXor("", "");
    encrypted[ints[16]] = decryptDes("", "");
    encrypted[ints[13]] = decryptXor("", "");
    encrypted[ints[23]] = decryptXor("", "");
    encrypted[ints[24]] = decryptDes("", "");
    encrypted[ints[25]] = decryptDefault("", "");
    encrypted[ints[26]] = decryptDes("", "");
    encrypted[ints[27]] = decryptDes("", "");
    encrypted[ints[28]] = decryptDefault("", "");
    encrypted[ints[29]] = decryptDefault("", "");
    encrypted[ints[30]] = decryptDefault("", "");
    encrypted[ints[31]] = decryptDes("", "");
    encrypted[ints[32]] = decryptXor("", "");
    encrypted[ints[33]] = decryptDes("", "");
    encrypted[ints[34]] = decryptDefault("", "");
  }
  
  /**
   * Base64-decodes the text, reads the bytes as UTF-8, then XORs each resulting char with the
   * key's chars in rotation. Unlike the two cipher routines it catches nothing, so malformed
   * Base64 leaves the static initializer as an IllegalArgumentException.
   */
  private static String decryptXor(String text, String key)
  {
    // Because the bytes are decoded to a String first, the XOR works on UTF-16 chars, and any byte
    // run that is not valid UTF-8 has already been replaced before the key is applied.
    text = new String(
      Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder result = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = ints[0];
    char[] chars = text.toCharArray();
    for (int k = ints[0]; k < chars.length; k++) {
      char value = chars[k];
      // keyIndex advances with k, so the key repeats: with a three-char key, chars 0 to 4 are
      // XORed with key chars 0, 1, 2, 0, 1.
      result.append((char)(value ^ keyChars[(keyIndex++ % keyChars.length)]));
    }
    return String.valueOf(result);
  }
  
  /**
   * These three declarations have no initializers, so even though they come after the static
   * block, class initialization does not reset the tables that block has already filled.
   */
  private static String[] strings;
  private static String[] encrypted;
  private static int[] ints;
  
  // Resolves an encoded member reference ("owner, name, descriptor or type index, kind") to a constant call site.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException
  {
    // The name argument is parsed as a decimal index into strings. Resolution uses the caller's
    // lookup, so it has this class's access rights. Any exception is printed and null is returned,
    // which Linkage.link then reports as a BootstrapMethodError wrapping a ClassCastException.
    try
    {
      // encrypted[12] is the separator, and String.split reads it as a regular expression; the
      // entry must yield at least four parts.
      String[] parts = strings[Integer.parseInt(index)].split(encrypted[ints[12]]);
      // The owner class is loaded with Class.forName, which uses this class's loader; a missing
      // class ends in the catch below.
      Class owner = Class.forName(parts[ints[0]]);
      String memberName = parts[ints[1]];
      MethodHandle handle = null;
      // The kind is the length of the fourth part, not its content: lengths 0 to 2 name methods,
      // and 3 or more name fields. For example, a two-char fourth part gives kind 2 and
      // findVirtual, while a one-char part gives findStatic.
      int kind = parts[ints[3]].length();
      if (kind <= ints[2])
      {
        // Descriptor types are resolved with this class's loader, so every parameter and return
        // class must be visible to it.
        MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], 
        
          FriendDenyAction.class
          .getClassLoader());
        // A virtual handle takes the receiver as its first parameter, which is why the helpers'
        // MethodTypes start with the receiver, as in (APIPlayer)UUID.
        if (kind == ints[2]) {
          handle = lookup.findVirtual(owner, memberName, descriptor);
        } else {
          handle = lookup.findStatic(owner, memberName, descriptor);
        }
      }
      else {
        // For fields, the third part is not a descriptor but a decimal index into classes that
        // gives the field's type.
        Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
        // A length of 3 gives a getter, 4 a static getter, 5 a setter, and any larger length a
        // static setter.
        if (kind == ints[3]) {
          handle = lookup.findGetter(owner, memberName, fieldType);
        } else if (kind == ints[4]) {
          handle = lookup.findStaticGetter(owner, memberName, fieldType);
        } else if (kind == ints[5]) {
          handle = lookup.findSetter(owner, memberName, fieldType);
        } else {
          handle = lookup.findStaticSetter(owner, memberName, fieldType);
        }
      }
      // ConstantCallSite fixes the target for good, so a helper's cell never needs relinking.
      return new ConstantCallSite(handle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Copies slots 13 to 34 of encrypted into a 22-slot table. Because ints[13] to ints[22] are
   * permuted, each strings index from 0 to 21 is written once; for example, strings[19] comes from
   * encrypted[13] and strings[0] from encrypted[33]. Run before initEncryptedStrings, every entry
   * would be null.
   */
  private static void initStringTable()
  {
    strings = new String[ints[13]];strings[ints[14]] = encrypted[ints[15]];
    strings[ints[16]] = encrypted[ints[17]];
    strings[ints[9]] = encrypted[ints[18]];
    strings[ints[2]] = encrypted[ints[19]];
    strings[ints[1]] = encrypted[ints[20]];
    strings[ints[21]] = encrypted[ints[22]];
    strings[ints[15]] = encrypted[ints[14]];
    strings[ints[20]] = encrypted[ints[21]];
    strings[ints[7]] = encrypted[ints[16]];
    strings[ints[10]] = encrypted[ints[13]];
    strings[ints[11]] = encrypted[ints[23]];
    strings[ints[19]] = encrypted[ints[24]];
    strings[ints[8]] = encrypted[ints[25]];
    strings[ints[6]] = encrypted[ints[26]];
    strings[ints[17]] = encrypted[ints[27]];
    strings[ints[18]] = encrypted[ints[28]];
    strings[ints[5]] = encrypted[ints[29]];
    strings[ints[3]] = encrypted[ints[30]];
    strings[ints[22]] = encrypted[ints[31]];
    strings[ints[12]] = encrypted[ints[32]];
    strings[ints[0]] = encrypted[ints[33]];
    strings[ints[4]] = encrypted[ints[34]];
    classes = new Class[ints[0]];
  }
  
  /**
   * Every linkedCall helper follows this pattern. It reads its own cell, here 0, and if that is
   * empty it calls Linkage.link with the bootstrap handle, this class's lookup and the MethodType
   * from its linkedType method, then stores the call site or the LinkageError. invokeExact needs
   * the argument and return casts to match that MethodType exactly, here
   * (FriendDenyAction)boolean.
   */
  private static boolean linkedCall0(FriendDenyAction first)
  {
    // Two threads may both find the cell empty and both link; keep lets only the first stored
    // result survive and returns it, so all callers share one call site or one error.
    Linkage linked = Linkage.cells.get(0);if (linked == null) try {linked = Linkage.keep(0, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType1()), null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); }
    // A stored error is thrown by get() inside the try, and pass rethrows it unchanged rather than
    // wrapped, as it does any exception from the target.
    try { return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Supplies bootstrap as a handle, cached in cell 1; every helper calls this while linking.
   */
  private static MethodHandle linkedHandle()
  {
    // findStatic reports failures as a ReflectiveOperationException, which failure converts to the
    // matching LinkageError so the cell can hold it. Because linkedHandle runs inside each
    // helper's LinkageError catch, a failure here is also stored in that helper's own cell.
    Linkage linked = Linkage.cells.get(1);if (linked == null) try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FriendDenyAction.class, "", linkedType0()), null); } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) { linked = Linkage.keep(1, null, error); }
    return (MethodHandle)linked.get();
  }
  
  /**
   * Matches bootstrap's signature, (Lookup, String, MethodType) to CallSite, which findStatic must
   * be given exactly.
   */
  private static MethodType linkedType0()
  {
    Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * Used only by linkedCall0, the boolean test that takes this action.
   */
  private static MethodType linkedType1()
  {
    Class[] parameters = { FriendDenyAction.class };
    return MethodType.methodType(Boolean.TYPE, parameters);
  }
  
  /**
   * Hands a player and a performer lambda to a void target. linkedCall18, 43 and 57 share this
   * (APIPlayer, LanguagePerformer) type through linkedType2, but each keeps its own cell and call
   * site.
   */
  private static void linkedCall1(APIPlayer first, LanguagePerformer second)
  {
    Linkage linked = Linkage.cells.get(2);if (linked == null) try {linked = Linkage.keep(2, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType2()), null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType2()
  {
    Class[] parameters = { APIPlayer.class, LanguagePerformer.class };
    return MethodType.methodType(Void.TYPE, parameters);
  }
  
  /**
   * Reads a player from this action. linkedType3 is shared by every FriendDenyAction-to-APIPlayer
   * helper, yet each helper has its own cell, so each can be bound to a different member.
   */
  private static APIPlayer linkedCall2(FriendDenyAction first)
  {
    Linkage linked = Linkage.cells.get(3);if (linked == null) try {linked = Linkage.keep(3, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType3()
  {
    Class[] parameters = { FriendDenyAction.class };
    return MethodType.methodType(APIPlayer.class, parameters);
  }
  
  /**
   * Last step of the message chain: it turns the LanguageBuilder into the LanguageKey that the
   * performer returns.
   */
  private static LanguageKey linkedCall3(LanguageBuilder first) { Linkage linked = Linkage.cells.get(4);if (linked == null) try {linked = Linkage.keep(4, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType4()), null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); }
    try { return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType4()
  {
    Class[] parameters = { LanguageBuilder.class };
    return MethodType.methodType(LanguageKey.class, parameters);
  }
  
  /**
   * Combines the PlaceholderProvider with a player to give the LanguageBuilder.
   */
  private static LanguageBuilder linkedCall4(PlaceholderProvider first, APIPlayer second) { Linkage linked = Linkage.cells.get(5);if (linked == null) try {linked = Linkage.keep(5, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); }
    try { return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType5()
  {
    Class[] parameters = { PlaceholderProvider.class, APIPlayer.class };
    return MethodType.methodType(LanguageBuilder.class, parameters);
  }
  
  /**
   * Receives this action as the PlaceholderCollection argument and returns a PlaceholderProvider
   * for the next step.
   */
  private static PlaceholderProvider linkedCall5(PlaceholderProvider first, PlaceholderCollection second) { Linkage linked = Linkage.cells.get(6);if (linked == null) try {linked = Linkage.keep(6, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType6()
  {
    Class[] parameters = { PlaceholderProvider.class, PlaceholderCollection.class };
    return MethodType.methodType(PlaceholderProvider.class, parameters);
  }
  
  /**
   * Converts the chat builder into a PlaceholderProvider.
   */
  private static PlaceholderProvider linkedCall6(LanguageChatMessage.Builder first) { Linkage linked = Linkage.cells.get(7);if (linked == null) try {linked = Linkage.keep(7, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType7()
  {
    Class[] parameters = { LanguageChatMessage.Builder.class };
    return MethodType.methodType(PlaceholderProvider.class, parameters);
  }
  
  /**
   * Adds the prepared PlayerText to the chat builder and returns a builder for the next step.
   */
  private static LanguageChatMessage.Builder linkedCall7(LanguageChatMessage.Builder first, PlayerText second) {
    Linkage linked = Linkage.cells.get(8);if (linked == null) try {linked = Linkage.keep(8, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8()), null); } catch (LinkageError error) { linked = Linkage.keep(8, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType8()
  {
    Class[] parameters = { LanguageChatMessage.Builder.class, PlayerText.class };
    return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
  }
  
  /**
   * Starts the chat builder from one decrypted string; a slot left null by a failed decryption is
   * passed on as it is.
   */
  private static LanguageChatMessage.Builder linkedCall8(String first) { Linkage linked = Linkage.cells.get(9);if (linked == null) try {linked = Linkage.keep(9, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9()), null); } catch (LinkageError error) { linked = Linkage.keep(9, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType9()
  {
    Class[] parameters = { String.class };
    return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
  }
  
  /**
   * Combines a PlayerText with a decrypted string and gives back a PlayerText; this shape is
   * reused for each text string in a message.
   */
  private static PlayerText linkedCall9(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(10);if (linked == null) try {linked = Linkage.keep(10, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(10, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType10()
  {
    Class[] parameters = { PlayerText.class, String.class };
    return MethodType.methodType(PlayerText.class, parameters);
  }
  
  /**
   * One-argument PlayerText step, applied to a fresh PlayerText before any string is added.
   */
  private static PlayerText linkedCall10(PlayerText first) { Linkage linked = Linkage.cells.get(11);if (linked == null) try {linked = Linkage.keep(11, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(11, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType11()
  {
    Class[] parameters = { PlayerText.class };
    return MethodType.methodType(PlayerText.class, parameters);
  }
  
  /**
   * Supplies the player given to the PlaceholderProvider in the first guard's message.
   */
  private static APIPlayer linkedCall11(FriendDenyAction first) { Linkage linked = Linkage.cells.get(12);if (linked == null) try {linked = Linkage.keep(12, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(12, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * The second guard's test is typed (List, Object)boolean, so the UUID goes in as a plain Object;
   * linkedCall29 and 35 share this type through linkedType12.
   */
  private static boolean linkedCall12(List first, Object second)
  {
    Linkage linked = Linkage.cells.get(13);if (linked == null) try {linked = Linkage.keep(13, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType12()), null); } catch (LinkageError error) { linked = Linkage.keep(13, null, error); }
    try { return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType12()
  {
    Class[] parameters = { List.class, Object.class };
    return MethodType.methodType(Boolean.TYPE, parameters);
  }
  
  /**
   * Gets a List from a Friends object; linkedCall30 and 36 share this type.
   */
  private static List linkedCall13(Friends first) { Linkage linked = Linkage.cells.get(14);if (linked == null) try {linked = Linkage.keep(14, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType13()), null); } catch (LinkageError error) { linked = Linkage.keep(14, null, error); }
    try { return (List)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType13()
  {
    Class[] parameters = { Friends.class };
    return MethodType.methodType(List.class, parameters);
  }
  
  /**
   * Gets the Friends object of a player.
   */
  private static Friends linkedCall14(APIPlayer first) { Linkage linked = Linkage.cells.get(15);if (linked == null) try {linked = Linkage.keep(15, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType14()), null); } catch (LinkageError error) { linked = Linkage.keep(15, null, error); }
    try { return (Friends)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType14()
  {
    Class[] parameters = { APIPlayer.class };
    return MethodType.methodType(Friends.class, parameters);
  }
  
  private static APIPlayer linkedCall15(FriendDenyAction first) { Linkage linked = Linkage.cells.get(16);if (linked == null) try {linked = Linkage.keep(16, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(16, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Gets a player's UUID; linkedType15 is shared with linkedCall33 and 39.
   */
  private static UUID linkedCall16(APIPlayer first) { Linkage linked = Linkage.cells.get(17);if (linked == null) try {linked = Linkage.keep(17, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType15()), null); } catch (LinkageError error) { linked = Linkage.keep(17, null, error); }
    try { return (UUID)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType15()
  {
    Class[] parameters = { APIPlayer.class };
    return MethodType.methodType(UUID.class, parameters);
  }
  
  private static APIPlayer linkedCall17(FriendDenyAction first) { Linkage linked = Linkage.cells.get(18);if (linked == null) try {linked = Linkage.keep(18, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(18, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Hands off the second guard's message performer.
   */
  private static void linkedCall18(APIPlayer first, LanguagePerformer second)
  {
    Linkage linked = Linkage.cells.get(19);if (linked == null) try {linked = Linkage.keep(19, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType2()), null); } catch (LinkageError error) { linked = Linkage.keep(19, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall19(FriendDenyAction first)
  {
    Linkage linked = Linkage.cells.get(20);if (linked == null) try {linked = Linkage.keep(20, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(20, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Same chain steps as linkedCall3 to 11, here for the second guard's message, each with its own
   * cell from 21 to 29.
   */
  private static LanguageKey linkedCall20(LanguageBuilder first) { Linkage linked = Linkage.cells.get(21);if (linked == null) try {linked = Linkage.keep(21, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType4()), null); } catch (LinkageError error) { linked = Linkage.keep(21, null, error); }
    try { return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageBuilder linkedCall21(PlaceholderProvider first, APIPlayer second) { Linkage linked = Linkage.cells.get(22);if (linked == null) try {linked = Linkage.keep(22, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null); } catch (LinkageError error) { linked = Linkage.keep(22, null, error); }
    try { return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall22(PlaceholderProvider first, PlaceholderCollection second) { Linkage linked = Linkage.cells.get(23);if (linked == null) try {linked = Linkage.keep(23, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null); } catch (LinkageError error) { linked = Linkage.keep(23, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall23(LanguageChatMessage.Builder first) { Linkage linked = Linkage.cells.get(24);if (linked == null) try {linked = Linkage.keep(24, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null); } catch (LinkageError error) { linked = Linkage.keep(24, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall24(LanguageChatMessage.Builder first, PlayerText second) {
    Linkage linked = Linkage.cells.get(25);if (linked == null) try {linked = Linkage.keep(25, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8()), null); } catch (LinkageError error) { linked = Linkage.keep(25, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall25(String first) { Linkage linked = Linkage.cells.get(26);if (linked == null) try {linked = Linkage.keep(26, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9()), null); } catch (LinkageError error) { linked = Linkage.keep(26, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall26(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(27);if (linked == null) try {linked = Linkage.keep(27, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(27, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall27(PlayerText first) { Linkage linked = Linkage.cells.get(28);if (linked == null) try {linked = Linkage.keep(28, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(28, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall28(FriendDenyAction first) { Linkage linked = Linkage.cells.get(29);if (linked == null) try {linked = Linkage.keep(29, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(29, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * First of the two list operations after the guards; perform discards its boolean.
   */
  private static boolean linkedCall29(List first, Object second)
  {
    Linkage linked = Linkage.cells.get(30);if (linked == null) try {linked = Linkage.keep(30, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType12()), null); } catch (LinkageError error) { linked = Linkage.keep(30, null, error); }
    try { return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static List linkedCall30(Friends first) { Linkage linked = Linkage.cells.get(31);if (linked == null) try {linked = Linkage.keep(31, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType13()), null); } catch (LinkageError error) { linked = Linkage.keep(31, null, error); }
    try { return (List)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static Friends linkedCall31(APIPlayer first) { Linkage linked = Linkage.cells.get(32);if (linked == null) try {linked = Linkage.keep(32, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType14()), null); } catch (LinkageError error) { linked = Linkage.keep(32, null, error); }
    try { return (Friends)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall32(FriendDenyAction first) { Linkage linked = Linkage.cells.get(33);if (linked == null) try {linked = Linkage.keep(33, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(33, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static UUID linkedCall33(APIPlayer first) { Linkage linked = Linkage.cells.get(34);if (linked == null) try {linked = Linkage.keep(34, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType15()), null); } catch (LinkageError error) { linked = Linkage.keep(34, null, error); }
    try { return (UUID)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall34(FriendDenyAction first) { Linkage linked = Linkage.cells.get(35);if (linked == null) try {linked = Linkage.keep(35, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(35, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Second list operation, with its own Friends, List and UUID helpers in cells 37 to 41.
   */
  private static boolean linkedCall35(List first, Object second)
  {
    Linkage linked = Linkage.cells.get(36);if (linked == null) try {linked = Linkage.keep(36, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType12()), null); } catch (LinkageError error) { linked = Linkage.keep(36, null, error); }
    try { return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static List linkedCall36(Friends first) { Linkage linked = Linkage.cells.get(37);if (linked == null) try {linked = Linkage.keep(37, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType13()), null); } catch (LinkageError error) { linked = Linkage.keep(37, null, error); }
    try { return (List)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static Friends linkedCall37(APIPlayer first) { Linkage linked = Linkage.cells.get(38);if (linked == null) try {linked = Linkage.keep(38, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType14()), null); } catch (LinkageError error) { linked = Linkage.keep(38, null, error); }
    try { return (Friends)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall38(FriendDenyAction first) { Linkage linked = Linkage.cells.get(39);if (linked == null) try {linked = Linkage.keep(39, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(39, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static UUID linkedCall39(APIPlayer first) { Linkage linked = Linkage.cells.get(40);if (linked == null) try {linked = Linkage.keep(40, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType15()), null); } catch (LinkageError error) { linked = Linkage.keep(40, null, error); }
    try { return (UUID)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall40(FriendDenyAction first) { Linkage linked = Linkage.cells.get(41);if (linked == null) try {linked = Linkage.keep(41, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(41, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * The test that guards the optional message, typed (APIPlayer)boolean through linkedType16.
   */
  private static boolean linkedCall41(APIPlayer first)
  {
    Linkage linked = Linkage.cells.get(42);if (linked == null) try {linked = Linkage.keep(42, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType16()), null); } catch (LinkageError error) { linked = Linkage.keep(42, null, error); }
    try { return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType16()
  {
    Class[] parameters = { APIPlayer.class };
    return MethodType.methodType(Boolean.TYPE, parameters);
  }
  
  private static APIPlayer linkedCall42(FriendDenyAction first) { Linkage linked = Linkage.cells.get(43);if (linked == null) try {linked = Linkage.keep(43, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(43, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Hands off the optional message performer.
   */
  private static void linkedCall43(APIPlayer first, LanguagePerformer second)
  {
    Linkage linked = Linkage.cells.get(44);if (linked == null) try {linked = Linkage.keep(44, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType2()), null); } catch (LinkageError error) { linked = Linkage.keep(44, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall44(FriendDenyAction first) { Linkage linked = Linkage.cells.get(45);if (linked == null) try {linked = Linkage.keep(45, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(45, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Chain steps for the optional message, in cells 46 to 57; its text passes through linkedCall55,
   * 54, 53, 52 and 51 in that order.
   */
  private static LanguageKey linkedCall45(LanguageBuilder first) { Linkage linked = Linkage.cells.get(46);if (linked == null) try {linked = Linkage.keep(46, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType4()), null); } catch (LinkageError error) { linked = Linkage.keep(46, null, error); }
    try { return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageBuilder linkedCall46(PlaceholderProvider first, APIPlayer second) { Linkage linked = Linkage.cells.get(47);if (linked == null) try {linked = Linkage.keep(47, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null); } catch (LinkageError error) { linked = Linkage.keep(47, null, error); }
    try { return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall47(PlaceholderProvider first, PlaceholderCollection second) { Linkage linked = Linkage.cells.get(48);if (linked == null) try {linked = Linkage.keep(48, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null); } catch (LinkageError error) { linked = Linkage.keep(48, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall48(LanguageChatMessage.Builder first) { Linkage linked = Linkage.cells.get(49);if (linked == null) try {linked = Linkage.keep(49, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null); } catch (LinkageError error) { linked = Linkage.keep(49, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall49(LanguageChatMessage.Builder first, PlayerText second) {
    Linkage linked = Linkage.cells.get(50);if (linked == null) try {linked = Linkage.keep(50, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8()), null); } catch (LinkageError error) { linked = Linkage.keep(50, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall50(String first) { Linkage linked = Linkage.cells.get(51);if (linked == null) try {linked = Linkage.keep(51, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9()), null); } catch (LinkageError error) { linked = Linkage.keep(51, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Adds the last of the three strings, encrypted[7].
   */
  private static PlayerText linkedCall51(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(52);if (linked == null) try {linked = Linkage.keep(52, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(52, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall52(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(53);if (linked == null) try {linked = Linkage.keep(53, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(53, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall53(PlayerText first) { Linkage linked = Linkage.cells.get(54);if (linked == null) try {linked = Linkage.keep(54, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(54, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall54(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(55);if (linked == null) try {linked = Linkage.keep(55, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(55, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall55(PlayerText first) { Linkage linked = Linkage.cells.get(56);if (linked == null) try {linked = Linkage.keep(56, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(56, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall56(FriendDenyAction first) { Linkage linked = Linkage.cells.get(57);if (linked == null) try {linked = Linkage.keep(57, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(57, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Hands off the message performer that follows the optional one.
   */
  private static void linkedCall57(APIPlayer first, LanguagePerformer second)
  {
    Linkage linked = Linkage.cells.get(58);if (linked == null) try {linked = Linkage.keep(58, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType2()), null); } catch (LinkageError error) { linked = Linkage.keep(58, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall58(FriendDenyAction first)
  {
    Linkage linked = Linkage.cells.get(59);if (linked == null) try {linked = Linkage.keep(59, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(59, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Chain steps for that message, in cells 60 to 71, mirroring linkedCall45 to 56.
   */
  private static LanguageKey linkedCall59(LanguageBuilder first) { Linkage linked = Linkage.cells.get(60);if (linked == null) try {linked = Linkage.keep(60, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType4()), null); } catch (LinkageError error) { linked = Linkage.keep(60, null, error); }
    try { return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageBuilder linkedCall60(PlaceholderProvider first, APIPlayer second) { Linkage linked = Linkage.cells.get(61);if (linked == null) try {linked = Linkage.keep(61, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null); } catch (LinkageError error) { linked = Linkage.keep(61, null, error); }
    try { return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall61(PlaceholderProvider first, PlaceholderCollection second) { Linkage linked = Linkage.cells.get(62);if (linked == null) try {linked = Linkage.keep(62, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null); } catch (LinkageError error) { linked = Linkage.keep(62, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlaceholderProvider linkedCall62(LanguageChatMessage.Builder first) { Linkage linked = Linkage.cells.get(63);if (linked == null) try {linked = Linkage.keep(63, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null); } catch (LinkageError error) { linked = Linkage.keep(63, null, error); }
    try { return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall63(LanguageChatMessage.Builder first, PlayerText second) {
    Linkage linked = Linkage.cells.get(64);if (linked == null) try {linked = Linkage.keep(64, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType8()), null); } catch (LinkageError error) { linked = Linkage.keep(64, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static LanguageChatMessage.Builder linkedCall64(String first) { Linkage linked = Linkage.cells.get(65);if (linked == null) try {linked = Linkage.keep(65, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType9()), null); } catch (LinkageError error) { linked = Linkage.keep(65, null, error); }
    try { return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall65(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(66);if (linked == null) try {linked = Linkage.keep(66, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(66, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall66(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(67);if (linked == null) try {linked = Linkage.keep(67, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(67, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall67(PlayerText first) { Linkage linked = Linkage.cells.get(68);if (linked == null) try {linked = Linkage.keep(68, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(68, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall68(PlayerText first, String second) {
    Linkage linked = Linkage.cells.get(69);if (linked == null) try {linked = Linkage.keep(69, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null); } catch (LinkageError error) { linked = Linkage.keep(69, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static PlayerText linkedCall69(PlayerText first) { Linkage linked = Linkage.cells.get(70);if (linked == null) try {linked = Linkage.keep(70, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null); } catch (LinkageError error) { linked = Linkage.keep(70, null, error); }
    try { return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static APIPlayer linkedCall70(FriendDenyAction first) { Linkage linked = Linkage.cells.get(71);if (linked == null) try {linked = Linkage.keep(71, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(71, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * First of perform's two closing calls, taking this action and a player; linkedCall73 shares
   * linkedType17 but not this cell.
   */
  private static void linkedCall71(FriendDenyAction first, APIPlayer second)
  {
    Linkage linked = Linkage.cells.get(72);if (linked == null) try {linked = Linkage.keep(72, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType17()), null); } catch (LinkageError error) { linked = Linkage.keep(72, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static MethodType linkedType17()
  {
    Class[] parameters = { FriendDenyAction.class, APIPlayer.class };
    return MethodType.methodType(Void.TYPE, parameters);
  }
  
  /**
   * Supplies the player for linkedCall71.
   */
  private static APIPlayer linkedCall72(FriendDenyAction first)
  {
    Linkage linked = Linkage.cells.get(73);if (linked == null) try {linked = Linkage.keep(73, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(73, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  private static void linkedCall73(FriendDenyAction first, APIPlayer second)
  {
    Linkage linked = Linkage.cells.get(74);if (linked == null) try {linked = Linkage.keep(74, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType17()), null); } catch (LinkageError error) { linked = Linkage.keep(74, null, error); }
    try { ((CallSite)linked.get()).getTarget().invokeExact(first, second); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  /**
   * Supplies the player for linkedCall73 through cell 75, the last one.
   */
  private static APIPlayer linkedCall74(FriendDenyAction first)
  {
    Linkage linked = Linkage.cells.get(75);if (linked == null) try {linked = Linkage.keep(75, Linkage.link(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null); } catch (LinkageError error) { linked = Linkage.keep(75, null, error); }
    try { return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(first); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
  
  // Holds, per call site, either the linked target or the error raised while linking it.
  private static final class Linkage
  {
    /**
     * One slot per linked target: slot 0 for linkedCall0, slot 1 for the bootstrap handle, and
     * slot n + 1 for linkedCalln from 1 to 74, which makes 76. Once set, a slot is never replaced.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(76);
    /**
     * Holds a CallSite in helper slots and a MethodHandle in slot 1; callers cast according to the
     * slot they read.
     */
    final Object value;
    final LinkageError error;
    
    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet writes only into an empty slot, so the first result wins. The method then
     * returns the slot's current content, which may be another thread's Linkage rather than the
     * one just made.
     */
    static Linkage keep(int cell, Object value, LinkageError error)
    {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * Rethrows the stored linking error on every call, so a failed link is never retried.
     */
    Object get()
    {
      if (this.error != null) throw this.error;
      return this.value;
    }
    
    /**
     * Runs a bootstrap handle with (lookup, name, type) and checks that it returned a CallSite
     * whose target type equals the requested type, so a mismatch surfaces at linking rather than
     * at invokeExact.
     */
    static Object link(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        Object made = bootstrap.invokeWithArguments(arguments);
        // A null from bootstrap also fails this test. The ClassCastException and
        // WrongMethodTypeException thrown here are not Errors, so the catch below wraps them in a
        // BootstrapMethodError, which is a LinkageError the helpers store.
        if (!(made instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
        return made;
      }
      catch (Error error) { throw error;
      } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) throw new BootstrapMethodError();
        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error) { throw error;
      } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
    }
    
    /**
     * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it is;
     * otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
     * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      if ((thrown.getCause() instanceof LinkageError)) return (LinkageError)thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if ((thrown instanceof IllegalAccessException)) error = new IllegalAccessError(thrown.getMessage());
      if ((thrown instanceof NoSuchMethodException)) error = new NoSuchMethodError(thrown.getMessage());
      if ((thrown instanceof NoSuchFieldException)) error = new NoSuchFieldError(thrown.getMessage());
      // The new error's cause is the exception's own cause when there is one, otherwise the
      // exception itself, so the original stack stays reachable.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    
    /**
     * Throws the given throwable unchanged. T is inferred as RuntimeException at the call sites,
     * so checked exceptions pass without being declared, and the RuntimeException return type lets
     * callers write throw Linkage.pass(...) so the compiler sees that path end.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
  }
}
