/*
 * Builds and sends a description of one clan rank to a player. When hasClan reports false, or
 * getRank returns null for the stored rankName, it sends one message made of the playerName text
 * plus a fixed string. Otherwise it joins the rank's permission names into one line and sends six
 * messages carrying the rank's own name, its int id and that joined list. Every call on another
 * object goes through a private static helper: the helper links a CallSite once through this
 * class's bootstrap method, keeps the site or its LinkageError in its own slot of Linkage.cells,
 * then invokes the target with invokeExact. The static initializer fills ints, then strings from
 * ints, then bootstrapSpecs from strings, so that order must hold. equals, hashCode and toString
 * use only apiPlayer and rankName.
 */
package net.galrevik.modules.clan.actions.impl.rank;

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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * A ClanAction whose only per-instance state is the pair (apiPlayer, rankName). perform reads both
 * back through helpers such as apiPlayerOf and rankNameOf rather than touching the fields
 * directly, so each read goes through a linked call site.
 */
public class ClanRankInfoAction extends ClanAction {

   /**
    * Passed, through the apiPlayerOf helpers, as the first argument of every sendMessage call in
    * perform. The constructor does not check it for null; equals and hashCode treat null as a
    * value of its own.
    */
   public final APIPlayer apiPlayer;

   /**
    * Field types used when linking getters and setters. bootstrap indexes this array with the
    * number in a spec's third part, so only 0 and 1 are valid numbers there.
    */
   private static Class[] classes;
   /**
    * Texts decoded once at class load, in 37 slots. Slots 0 to 7 are the pieces perform uses
    * (replies, separator, empty-list text, line labels), 8 to 10 are the toString pieces, 11 is
    * the spec delimiter, and 12 to 36 only feed bootstrapSpecs.
    */
   private static String[] strings;
   /**
    * Link specs in 25 slots, one per decimal index that bootstrap receives as its name argument.
    * Each spec is split on strings[11] into owner class name, member name, descriptor or type
    * index, and a kind marker.
    */
   private static String[] bootstrapSpecs;
   /**
    * Index table read everywhere in place of literal numbers. It must be filled first, because the
    * size and every index of the other three tables come from it.
    */
   private static int[] ints;

   /**
    * Passed with the Clan from getClan into getRank to find the Rank. It is also the second field
    * compared in equals and hashed in hashCode, and it may be null.
    */
   public final String rankName;

   static {
      // The order is required. initStrings takes its size and indices from ints, and
      // initBootstrapSpecs copies out of strings. Running either call earlier would read a table
      // that is still null and fail during class initialization.
      initInts();
      initStrings();
      initBootstrapSpecs();
   }

   /**
    * Produces one of three outcomes: no-clan reply, unknown-rank reply, or the six-line
    * description. Each read of the player or rank name uses a different helper with its own cache
    * slot. The first run of each branch links those sites, and later runs reuse them without
    * calling bootstrap again.
    */
   @Override
   public void perform() {
      // Guard. A false result sends one reply and ends perform; none of the clan or rank lookups
      // below run.
      if (!hasClan(
              apiPlayerOf(
                      this
              )
      )) {
         // The reply is built in a fresh StringBuilder: the player's playerName text first, then
         // strings[0], then converted with builderToString.
         sendMessage(
                 apiPlayerOf2(
                         this
                 ),
                 builderToString(
                         appendString(
                                 appendString2(
                                         new StringBuilder(),
                                         playerName(
                                                 apiPlayerOf3(
                                                         this
                                                 )
                                         )
                                 ),
                                 strings[ints[0]]
                         )
                 )
         );
      } else {
         // Reached only after hasClan returned true. The Clan is handed straight to getRank with
         // no null check in this method.
         Clan clan = getClan(
                 apiPlayerOf4(
                         this
                 )
         );
         // The name passed is the action's rankName, read through rankNameOf. The Rank found, if
         // any, supplies the name, id and permissions shown below.
         Rank rank = getRank(
                 clan,
                 rankNameOf(
                         this
                 )
         );
         // A null Rank is the only sign of an unknown name that perform checks. The reply has the
         // same shape as the first branch but ends with strings[1] instead of strings[0].
         if (rank == null) {
            sendMessage2(
                    apiPlayerOf5(
                            this
                    ),
                    builderToString2(
                            appendString3(
                                    appendString4(
                                            new StringBuilder(),
                                            playerName2(
                                                    apiPlayerOf6(
                                                            this
                                                    )
                                            )
                                    ),
                                    strings[ints[1]]
                            )
                    )
            );
         } else {
            // Holds the joined permission text. It is read again for the fifth info message, so
            // the loop and the fallback below must finish before any of the six sends.
            StringBuilder permissionsBuilder = new StringBuilder();
            // Walks the List from permissionsOf with a raw Iterator obtained from iteratorOf.
            // hasNext and nextObject are separate linked sites; nextObject's site type returns
            // Object, which is why the element is cast to Permission.
            Iterator permissionsIterator = iteratorOf(
                    permissionsOf(
                            rank
                    )
            );
            while(hasNext(
                    permissionsIterator
            )) {
               Permission permission = (Permission)nextObject(
                       permissionsIterator
               );
               // The separator test looks at the text built so far rather than a counter. For
               // names A, B, C the builder goes A, then A strings[2] B, then A strings[2] B
               // strings[2] C, so separators fall only between names.
               if (!isEmpty(
                       builderToString3(
                               permissionsBuilder
                       )
               )) {
                  appendString5(
                          permissionsBuilder,
                          strings[ints[2]]
                  );
               }

               appendString6(
                       permissionsBuilder,
                       permissionName(
                               permission
                       )
               );
            }

            // A still-empty result, for example when the rank's list has no entries, is replaced
            // by strings[3]. This keeps the permissions line from ending in nothing.
            if (isEmpty2(
                    builderToString4(
                            permissionsBuilder
                    )
            )) {
               appendString7(
                       permissionsBuilder,
                       strings[ints[3]]
               );
            }

            // Opens the description with a message that is only the playerName text. A message of
            // the same shape closes it at the end.
            sendMessage3(
                    apiPlayerOf7(
                            this
                    ),
                    playerName3(
                            apiPlayerOf8(
                                    this
                            )
                    )
            );
            // Second line: playerName text, strings[4], then the name read from the Rank object
            // through rankNameFrom. It shows the rank's own name, not the rankName the request
            // carried.
            sendMessage4(
                    apiPlayerOf9(
                            this
                    ),
                    builderToString5(
                            appendString8(
                                    appendString9(
                                            appendString10(
                                                    new StringBuilder(),
                                                    playerName4(
                                                            apiPlayerOf10(
                                                                    this
                                                            )
                                                    )
                                            ),
                                            strings[ints[4]]
                                    ),
                                    rankNameFrom(
                                            rank
                                    )
                            )
                    )
            );
            // Third line ends with the int from rankId, appended through appendInt's
            // (StringBuilder, int) site. For id 3 the message is the playerName text, strings[5],
            // then 3.
            sendMessage5(
                    apiPlayerOf11(
                            this
                    ),
                    builderToString6(
                            appendInt(
                                    appendString11(
                                            appendString12(
                                                    new StringBuilder(),
                                                    playerName5(
                                                            apiPlayerOf12(
                                                                    this
                                                            )
                                                    )
                                            ),
                                            strings[ints[5]]
                                    ),
                                    rankId(
                                            rank
                                    )
                            )
                    )
            );
            // Fourth line carries no rank data: the playerName text followed only by strings[6].
            sendMessage6(
                    apiPlayerOf13(
                            this
                    ),
                    builderToString7(
                            appendString13(
                                    appendString14(
                                            new StringBuilder(),
                                            playerName6(
                                                    apiPlayerOf14(
                                                            this
                                                    )
                                            )
                                    ),
                                    strings[ints[6]]
                            )
                    )
            );
            // Fifth line appends the permission text, converted by builderToString9 after the loop
            // and the empty-list fallback have both run.
            sendMessage7(
                    apiPlayerOf15(
                            this
                    ),
                    builderToString8(
                            appendString15(
                                    appendString16(
                                            appendString17(
                                                    new StringBuilder(),
                                                    playerName7(
                                                            apiPlayerOf16(
                                                                    this
                                                            )
                                                    )
                                            ),
                                            strings[ints[7]]
                                    ),
                                    builderToString9(
                                            permissionsBuilder
                                    )
                            )
                    )
            );
            // Closing message, the same shape as the opening one: only the playerName text.
            sendMessage8(
                    apiPlayerOf17(
                            this
                    ),
                    playerName8(
                            apiPlayerOf18(
                                    this
                            )
                    )
            );
         }
      }
   }

   /**
    * Stores both arguments as given, with no null checks. Every other method reads them back
    * through linked helpers.
    */
   public ClanRankInfoAction(APIPlayer apiPlayer, String rankName) {
      this.apiPlayer = apiPlayer;
      this.rankName = rankName;
   }

   /**
    * Returns rankName through the site in slot 75 rather than reading the field. If that site
    * failed to link, this getter throws the stored LinkageError on every call.
    */
   public String getRankName() {
      return rankNameOf2(
              this
      );
   }

   /**
    * Same pattern as getRankName, using slot 91 with the (ClanRankInfoAction)APIPlayer site type.
    */
   public APIPlayer getApiPlayer() {
      return apiPlayerOf22(
              this
      );
   }

   /**
    * Compares apiPlayer, then rankName. ints[1] is 1 and ints[0] is 0, so the returns below mean
    * true and false. Same reference gives true; another type, or a false result from
    * otherCanEqual, gives false.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return ints[1] != 0;
      } else if (!(obj instanceof ClanRankInfoAction)) {
         return ints[0] != 0;
      } else {
         ClanRankInfoAction other = (ClanRankInfoAction)obj;
         // Called with other first and this second, the reverse roles of this equals call. A false
         // result ends the comparison as not equal before any field is read.
         if (!otherCanEqual(
                 other,
                 this
         )) {
            return ints[0] != 0;
         } else {
            Object apiPlayer = apiPlayerOf19(
                    this
            );
            Object apiPlayer2 = apiPlayerOf20(
                    other
            );
            // Null handling: two null players match, and one null against one non-null fails.
            // Otherwise objectEquals decides, with this side's player as its first argument, which
            // is never null on that path.
            if (apiPlayer == null) {
               if (apiPlayer2 != null) {
                  return ints[0] != 0;
               }
            } else if (!objectEquals(
                    apiPlayer,
                    apiPlayer2
            )) {
               return ints[0] != 0;
            }

            Object rankName = rankNameOf3(
                    this
            );
            Object rankName2 = rankNameOf4(
                    other
            );
            // rankName is compared only after the players matched, with the same null rules.
            // Reaching the final return means both fields agreed.
            if (rankName == null) {
               if (rankName2 != null) {
                  return ints[0] != 0;
               }
            } else if (!objectEquals2(
                    rankName,
                    rankName2
            )) {
               return ints[0] != 0;
            }

            return ints[1] != 0;
         }
      }
   }

   /**
    * Accepts any ClanRankInfoAction, subclasses included. It returns false for null because
    * instanceof is false for null.
    */
   public boolean canEqual(Object obj) {
      return obj instanceof ClanRankInfoAction;
   }

   /**
    * Uses the same two fields as equals, so actions that equals accepts hash alike. Starting from
    * ints[1] = 1 with both fields null gives (1*59+43)*59+43 = 6061.
    */
   @Override
   public int hashCode() {
      int result = ints[1];
      Object apiPlayer = apiPlayerOf23(
              this
      );
      // int arithmetic wraps on overflow, so large field hashes still give a result. A non-null
      // player's hash comes from the hashOf site.
      result = result * ints[8] + (apiPlayer == null ? ints[9] : hashOf(
              apiPlayer
      ));
      Object rankName = rankNameOf6(
              this
      );
      result = result * ints[8] + (rankName == null ? ints[9] : hashOf2(
              rankName
      ));
      return result;
   }

   /**
    * The nested appends run innermost first, so the text reads strings[8], the player appended as
    * an Object, strings[9], the rank name, strings[10].
    */
   @Override
   public String toString() {
      return builderToString10(
              appendString18(
                      appendString19(
                              appendString20(
                                      appendObject(
                                              appendString21(
                                                      new StringBuilder(),
                                                      strings[ints[10]]
                                              ),
                                              apiPlayerOf21(
                                                      this
                                              )
                                      ),
                                      strings[ints[11]]
                              ),
                              rankNameOf5(
                                      this
                              )
                      ),
                      strings[ints[12]]
              )
      );
   }

   /**
    * The key is the first ints[10] = 8 bytes of a digest of s2: Arrays.copyOf cuts a longer digest
    * and pads a shorter one with zero bytes. s is Base64 text that is decoded, deciphered and read
    * as UTF-8. Any exception, whether from Base64, key, padding or algorithm lookup, is printed
    * and gives null, which initStrings stores as is.
    */
   private static String decryptDes(String s, String s2) {
      try {
         SecretKeySpec key = new SecretKeySpec(
                 Arrays.copyOf(
                         MessageDigest.getInstance(
                                         ""
                                 )
                                 .digest(
                                         s2.getBytes(
                                                 StandardCharsets.UTF_8
                                         )
                                 ),
                         ints[10]
                 ),
                 "DES"
         );
         Cipher instance = Cipher.getInstance("DES");
         // The mode ints[2] is 2, the value of Cipher.DECRYPT_MODE, so this only reverses an
         // earlier encryption.
         instance.init(ints[2], key);
         return new String(
                 instance.doFinal(
                         Base64.getDecoder()
                                 .decode(
                                         s.getBytes(StandardCharsets.UTF_8)
                                 )
                 ),
                 StandardCharsets.UTF_8
         );
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Same steps as decryptDes, except the whole digest is used as the key without truncation.
    * Failures are likewise printed and return null.
    */
   private static String decryptCipher(String s, String s2) {
      try {
         SecretKeySpec key = new SecretKeySpec(
                 MessageDigest.getInstance(
                                 ""
                         )
                         .digest(
                                 s2.getBytes(StandardCharsets.UTF_8)
                         ),
                 ""
         );
         Cipher instance = Cipher.getInstance("");
         // Mode 2 again, Cipher.DECRYPT_MODE.
         instance.init(ints[2], key);
         return new String(
                 instance.doFinal(
                         Base64.getDecoder()
                                 .decode(
                                         s.getBytes(StandardCharsets.UTF_8)
                                 )
                 ),
                 StandardCharsets.UTF_8
         );
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   // Base64-decodes the input and XORs it with the repeating key.
   private static String decodeXor(String s, String s2) {
      // Unlike the two cipher routines there is no try block here. Invalid Base64 throws
      // IllegalArgumentException out of initStrings, which fails the whole class initialization.
      s = new String(
              Base64.getDecoder()
                      .decode(
                              s.getBytes(StandardCharsets.UTF_8)
                      ),
              StandardCharsets.UTF_8
      );
      StringBuilder builder = new StringBuilder();
      char[] chars = s2.toCharArray();
      // The key position starts at ints[0] = 0 and rises by one per character. With a 3-character
      // key, input characters 0 to 5 use key characters 0, 1, 2, 0, 1, 2.
      int keyIndex = ints[0];
      for (char c : s.toCharArray()) {
         // XOR of two chars fits in 16 bits, so the cast back to char loses nothing. Applying the
         // same key again restores the input.
         builder.append(
                 (char) (c ^ chars[keyIndex % chars.length])
         );
         keyIndex++;
      }

      return String.valueOf(
              builder
      );
   }

   /**
    * Slots 0 to 7 hold their own index; the other slots hold other values up to 37. The other
    * tables are sized and indexed by these values, so changing one entry moves every lookup that
    * reads it.
    */
   private static void initInts() {
      ints = new int[40];
      ints[0] = 0;
      ints[1] = 1;
      ints[2] = 2;
      ints[3] = 3;
      ints[4] = 4;
      ints[5] = 5;
      ints[6] = 6;
      ints[7] = 7;
      // hash multiplier and hash of a null field
      ints[8] = 59;
      ints[9] = 43;
      // ints[10] = 8 serves both as the key length in decryptDes and as the strings slot of the
      // first toString piece.
      ints[10] = 8;
      ints[11] = 9;
      ints[12] = 10;
      ints[13] = 11;
      ints[14] = 25;
      ints[15] = 12;
      ints[16] = 13;
      ints[17] = 14;
      ints[18] = 21;
      ints[19] = 15;
      ints[20] = 17;
      ints[21] = 16;
      ints[22] = 18;
      ints[23] = 19;
      ints[24] = 20;
      ints[25] = 22;
      ints[26] = 23;
      ints[27] = 24;
      ints[28] = 26;
      ints[29] = 27;
      ints[30] = 28;
      ints[31] = 29;
      ints[32] = 30;
      ints[33] = 31;
      ints[34] = 32;
      ints[35] = 33;
      ints[36] = 34;
      ints[37] = 35;
      ints[38] = 36;
      // Used only as the size of strings, so valid string slots run from 0 to 36.
      ints[39] = 37;
   }

   /**
    * Fills each slot from 0 to 36 exactly once, each through one of the three decoders. A decoder
    * that returns null leaves null in its slot. That only shows later, when the text is appended,
    * split or used as a spec.
    */
   private static void initStrings() {
      strings = new String[ints[39]];
      // Slots 0 and 1 are the two short replies in perform; slots 2 and 3 are the permission
      // separator and the empty-list text.
      strings[ints[0]] = decryptDes("", "");
      strings[ints[1]] = decryptCipher("", "");
      strings[ints[2]] = decryptDes("", "");
      strings[ints[3]] = decryptCipher("", "");
      strings[ints[4]] = decryptDes("", "");
      strings[ints[5]] = decryptDes("", "");
      strings[ints[6]] = decryptDes("", "");
      strings[ints[7]] = decryptDes("", "");
      // Slots 8 to 10 are the toString pieces, and slot 11 is the delimiter that bootstrap splits
      // specs with.
      strings[ints[10]] = decryptDes("", "");
      strings[ints[11]] = decodeXor("", "");
      strings[ints[12]] = decodeXor("", "");
      strings[ints[13]] = decryptDes("", "");
      // From here on the slots feed bootstrapSpecs. They are assigned in mixed order; only the
      // index values matter, not the order of the statements.
      strings[ints[15]] = decryptCipher("", "");
      strings[ints[16]] = decryptCipher("", "");
      strings[ints[17]] = decryptCipher("", "");
      strings[ints[19]] = decodeXor("", "");
      strings[ints[21]] = decryptDes("", "");
      strings[ints[20]] = decryptCipher("", "");
      strings[ints[22]] = decodeXor("", "");
      strings[ints[23]] = decodeXor("", "");
      strings[ints[24]] = decryptCipher("", "");
      strings[ints[18]] = decryptCipher("", "");
      strings[ints[25]] = decryptDes("", "");
      strings[ints[26]] = decodeXor("", "");
      strings[ints[27]] = decodeXor("", "");
      strings[ints[14]] = decryptDes("", "");
      strings[ints[28]] = decryptDes("", "");
      strings[ints[29]] = decryptDes("", "");
      strings[ints[30]] = decryptCipher("", "");
      strings[ints[31]] = decryptDes("", "");
      strings[ints[32]] = decodeXor("", "");
      strings[ints[33]] = decryptDes("", "");
      strings[ints[34]] = decryptDes("", "");
      strings[ints[35]] = decryptDes("", "");
      strings[ints[36]] = decryptCipher("", "");
      strings[ints[37]] = decryptDes("", "");
      strings[ints[38]] = decryptCipher("", "");
   }

   /**
    * Copies strings slots 12 to 36 into spec slots 0 to 24, one each, then builds classes.
    * bootstrap reads both tables only when a site is first linked, so they must be complete before
    * any helper runs.
    */
   private static void initBootstrapSpecs() {
      bootstrapSpecs = new String[ints[14]];
      bootstrapSpecs[ints[10]] = strings[ints[15]];
      bootstrapSpecs[ints[13]] = strings[ints[16]];
      bootstrapSpecs[ints[2]] = strings[ints[17]];
      bootstrapSpecs[ints[18]] = strings[ints[19]];
      bootstrapSpecs[ints[20]] = strings[ints[21]];
      bootstrapSpecs[ints[19]] = strings[ints[20]];
      bootstrapSpecs[ints[7]] = strings[ints[22]];
      bootstrapSpecs[ints[23]] = strings[ints[23]];
      bootstrapSpecs[ints[1]] = strings[ints[24]];
      bootstrapSpecs[ints[12]] = strings[ints[18]];
      bootstrapSpecs[ints[15]] = strings[ints[25]];
      bootstrapSpecs[ints[26]] = strings[ints[26]];
      bootstrapSpecs[ints[0]] = strings[ints[27]];
      bootstrapSpecs[ints[25]] = strings[ints[14]];
      bootstrapSpecs[ints[4]] = strings[ints[28]];
      bootstrapSpecs[ints[22]] = strings[ints[29]];
      bootstrapSpecs[ints[16]] = strings[ints[30]];
      bootstrapSpecs[ints[21]] = strings[ints[31]];
      bootstrapSpecs[ints[11]] = strings[ints[32]];
      bootstrapSpecs[ints[24]] = strings[ints[33]];
      bootstrapSpecs[ints[5]] = strings[ints[34]];
      bootstrapSpecs[ints[3]] = strings[ints[35]];
      bootstrapSpecs[ints[17]] = strings[ints[36]];
      bootstrapSpecs[ints[6]] = strings[ints[37]];
      bootstrapSpecs[ints[27]] = strings[ints[38]];
      // Two entries: index 0 is APIPlayer and index 1 is String, the types of the apiPlayer and
      // rankName fields.
      classes = new Class[ints[2]];
      classes[ints[1]] = String.class;
      classes[ints[0]] = APIPlayer.class;
   }

   // Resolves a call site from the encoded spec: owner class, member name, descriptor or field type index, and a kind marker whose length picks the lookup.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String lookupName, MethodType desc) throws IllegalAccessException, NoSuchMethodException {
      // The name argument must be the decimal index of a spec. A name that is not a number, or
      // lies outside 0 to 24, throws inside this try and ends in the catch below.
      try {
         // String.split treats strings[11] as a regular expression, so regex metacharacters in the
         // delimiter would change where the parts are cut.
         String[] args = bootstrapSpecs[Integer.parseInt(lookupName)].split(strings[ints[13]]);
         Class<?> lookupClass = Class.forName(args[ints[0]]);
         String name = args[ints[1]];
         MethodHandle handle = null;
         // The marker's length picks the lookup: 0 or 1 is a static method, 2 a virtual method, 3
         // an instance getter, 4 a static getter, 5 an instance setter, and anything longer a
         // static setter.
         int kind = args[ints[3]].length();
         if (kind <= ints[2]) {
            // The descriptor is parsed with this class's loader, so owner and parameter classes
            // such as APIPlayer resolve the same way they do here.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    args[ints[2]],
                    ClanRankInfoAction.class.getClassLoader()
            );
            if (kind == ints[2]) {
               handle = lookup.findVirtual(
                       lookupClass,
                       name,
                       methodType
               );
            } else {
               handle = lookup.findStatic(
                       lookupClass,
                       name,
                       methodType
               );
            }
         } else {
            // For field kinds the third part is an index into classes, not a method descriptor.
            Class<?> typeLookup = classes[Integer.parseInt(args[ints[2]])];
            if (kind == ints[3]) {
               handle = lookup.findGetter(
                       lookupClass,
                       name,
                       typeLookup
               );
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(
                       lookupClass,
                       name,
                       typeLookup
               );
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(
                       lookupClass,
                       name,
                       typeLookup
               );
            } else {
               handle = lookup.findStaticSetter(
                       lookupClass,
                       name,
                       typeLookup
               );
            }
         }
         // ConstantCallSite fixes the target permanently, which fits Linkage caching each site
         // only once.
         return new ConstantCallSite(
                 handle
         );
      } catch (Exception exception) {
         // Any failure is printed and null is returned. Linkage.site then rejects the null with
         // ClassCastException, wrapped as BootstrapMethodError, and the calling helper keeps that
         // error in its slot.
         exception.printStackTrace();
      }
      return null;
   }

   /**
    * Slot 0. Every helper follows this pattern: read its slot; if empty, build the site through
    * bootstrapHandle and keep it, or keep the LinkageError; then call the target with invokeExact.
    * The (boolean) cast must match siteType1's return type exactly.
    */
   private static boolean hasClan(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // Linkage.pass rethrows whatever the target throws, checked or not and without wrapping,
         // so callers see the target's own exception.
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 1 holds a handle to this class's static bootstrap method, found with bootstrapType.
    * Every other helper calls this first. A failure here is stored once, rethrown on each later
    * attempt, and then kept in that helper's own slot too.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(ClanRankInfoAction.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into the matching LinkageError by
            // Linkage.failure, so they can be cached like any other linkage failure.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, String and MethodType returning CallSite: the exact shape bootstrap declares, so
    * findStatic matches it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (APIPlayer)boolean. Linkage.site rejects any hasClan target whose type differs from this.
    */
   private static MethodType siteType1() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 2: the player passed to hasClan. There are 23 apiPlayerOf helpers, each with its own
    * slot and all with the (ClanRankInfoAction)APIPlayer type.
    */
   private static APIPlayer apiPlayerOf(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by every apiPlayerOf helper.
    */
   private static MethodType siteType2() {
      Class<?>[] parameters = {ClanRankInfoAction.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   /**
    * Slot 3: sends the first branch's reply. Calling invokeExact with no result requires the site
    * type to return void, which siteType3 provides.
    */
   private static void sendMessage(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (APIPlayer, String)void, shared by sendMessage through sendMessage8.
    */
   private static MethodType siteType3() {
      Class<?>[] parameters = {APIPlayer.class, String.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Slot 4: the player who receives the first branch's reply.
    */
   private static APIPlayer apiPlayerOf2(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 5: turns the first branch's builder into the message String.
    */
   private static String builderToString(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (StringBuilder)String, shared by all ten builderToString helpers.
    */
   private static MethodType siteType4() {
      Class<?>[] parameters = {StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 6: appends strings[0] after the player name. It returns the builder so calls can nest,
    * and each nesting level uses a separate slot.
    */
   private static StringBuilder appendString(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (StringBuilder, String)StringBuilder, used by all 21 appendString helpers.
    */
   private static MethodType siteType5() {
      Class<?>[] parameters = {StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Slot 7: the innermost append of the first branch. It runs on the fresh builder, so the player
    * name comes first in the text.
    */
   private static StringBuilder appendString2(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 8: the player's String that starts the first branch's reply. All eight playerName
    * helpers share siteType6.
    */
   private static String playerName(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (APIPlayer)String.
    */
   private static MethodType siteType6() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 9: the player whose playerName text starts the first branch's reply.
    */
   private static APIPlayer apiPlayerOf3(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 10: the Clan passed on to getRank. Used only on the path where hasClan returned true.
    */
   private static Clan getClan(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (Clan) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (APIPlayer)Clan, the type the getClan site must have.
    */
   private static MethodType siteType7() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(Clan.class, parameters);
   }

   /**
    * Slot 11: the player given to getClan.
    */
   private static APIPlayer apiPlayerOf4(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 12: perform treats a null result as an unknown rank name and sends the strings[1] reply.
    */
   private static Rank getRank(Clan clan, String str) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(clan, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Clan, String)Rank.
    */
   private static MethodType siteType8() {
      Class<?>[] parameters = {Clan.class, String.class};
      return MethodType.methodType(Rank.class, parameters);
   }

   /**
    * Slot 13: the requested name handed to getRank. Six rankNameOf helpers exist, all sharing
    * siteType9.
    */
   private static String rankNameOf(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (ClanRankInfoAction)String; it takes the action, unlike siteType16, which takes a Rank.
    */
   private static MethodType siteType9() {
      Class<?>[] parameters = {ClanRankInfoAction.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 14: sends the unknown-rank reply.
    */
   private static void sendMessage2(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 15: the receiver of the unknown-rank reply.
    */
   private static APIPlayer apiPlayerOf5(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 16: converts the unknown-rank builder to the message String.
    */
   private static String builderToString2(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 17: appends strings[1], the outer append of the unknown-rank reply.
    */
   private static StringBuilder appendString3(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 18: puts the player name into the fresh builder first.
    */
   private static StringBuilder appendString4(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 19: the player's text at the start of the unknown-rank reply.
    */
   private static String playerName2(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 20: the player whose name starts the unknown-rank reply.
    */
   private static APIPlayer apiPlayerOf6(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 21: raw List and Iterator types, so elements are checked only when perform casts them
    * after nextObject.
    */
   private static Iterator iteratorOf(List list) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (List)Iterator.
    */
   private static MethodType siteType10() {
      Class<?>[] parameters = {List.class};
      return MethodType.methodType(Iterator.class, parameters);
   }

   /**
    * Slot 22: the list of permissions, read once and in iteration order to build the joined line.
    */
   private static List permissionsOf(Rank rank) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (List) ((CallSite) linked.get()).getTarget().invokeExact(rank);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Rank)List.
    */
   private static MethodType siteType11() {
      Class<?>[] parameters = {Rank.class};
      return MethodType.methodType(List.class, parameters);
   }

   /**
    * Slot 23: the loop test. It is called once per permission plus one final time that ends the
    * loop.
    */
   private static boolean hasNext(Iterator iterator) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Iterator)boolean.
    */
   private static MethodType siteType12() {
      Class<?>[] parameters = {Iterator.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 24: returns the next element typed as Object. The caller casts it to Permission, and a
    * different element type throws ClassCastException there.
    */
   private static Object nextObject(Iterator iterator) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Iterator)Object.
    */
   private static MethodType siteType13() {
      Class<?>[] parameters = {Iterator.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 25: the separator test inside the loop. isEmpty2 is a separate slot used for the check
    * after the loop.
    */
   private static boolean isEmpty(String nullable) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (String)boolean, shared by isEmpty and isEmpty2.
    */
   private static MethodType siteType14() {
      Class<?>[] parameters = {String.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 26: converts the builder on every loop pass just for the emptiness test, so n
    * permissions create n intermediate Strings.
    */
   private static String builderToString3(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 27: appends the separator strings[2] before each name after the first.
    */
   private static StringBuilder appendString5(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 28: appends one permission's name.
    */
   private static StringBuilder appendString6(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 29: the text shown for one Permission in the joined line.
    */
   private static String permissionName(Permission permission) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(permission);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Permission)String.
    */
   private static MethodType siteType15() {
      Class<?>[] parameters = {Permission.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 30: the emptiness test that decides whether the strings[3] fallback is added.
    */
   private static boolean isEmpty2(String nullable) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 31: converts the builder for that test after the loop.
    */
   private static String builderToString4(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 32: appends the strings[3] fallback when no permission text was collected.
    */
   private static StringBuilder appendString7(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 33: sends the opening line of the description.
    */
   private static void sendMessage3(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 34: the receiver of the opening line.
    */
   private static APIPlayer apiPlayerOf7(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 35: its String is the entire opening message.
    */
   private static String playerName3(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 36: the player whose text forms the opening line.
    */
   private static APIPlayer apiPlayerOf8(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 37: sends the rank-name line.
    */
   private static void sendMessage4(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 38: the receiver of the rank-name line.
    */
   private static APIPlayer apiPlayerOf9(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 39: converts the rank-name line's builder.
    */
   private static String builderToString5(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 40: the outermost append, adding the Rank's own name.
    */
   private static StringBuilder appendString8(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 41: appends the strings[4] label between the player text and the name.
    */
   private static StringBuilder appendString9(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(41);
      if (linked == null) {
         try {
            linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(41, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 42: puts the player text into the fresh builder first.
    */
   private static StringBuilder appendString10(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(42);
      if (linked == null) {
         try {
            linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(42, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 43: the player text at the start of the rank-name line.
    */
   private static String playerName4(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(43);
      if (linked == null) {
         try {
            linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(43, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 44: the player whose text starts the rank-name line.
    */
   private static APIPlayer apiPlayerOf10(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(44);
      if (linked == null) {
         try {
            linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(44, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 45: reads a name from the Rank itself through the (Rank)String site type.
    */
   private static String rankNameFrom(Rank rank) {
      Linkage linked = Linkage.cells.get(45);
      if (linked == null) {
         try {
            linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(45, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Rank)String, separate from siteType9 because the argument is a Rank rather than the action.
    */
   private static MethodType siteType16() {
      Class<?>[] parameters = {Rank.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 46: sends the id line.
    */
   private static void sendMessage5(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(46);
      if (linked == null) {
         try {
            linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(46, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 47: the receiver of the id line.
    */
   private static APIPlayer apiPlayerOf11(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(47);
      if (linked == null) {
         try {
            linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(47, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 48: converts the id line's builder.
    */
   private static String builderToString6(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(48);
      if (linked == null) {
         try {
            linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(48, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 49: the only helper that takes an int, linked with siteType17 so the id is passed as a
    * primitive.
    */
   private static StringBuilder appendInt(StringBuilder sb, int i) {
      Linkage linked = Linkage.cells.get(49);
      if (linked == null) {
         try {
            linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(49, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, i);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (StringBuilder, int)StringBuilder.
    */
   private static MethodType siteType17() {
      Class<?>[] parameters = {StringBuilder.class, int.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Slot 50: appends the strings[5] label before the id.
    */
   private static StringBuilder appendString11(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(50);
      if (linked == null) {
         try {
            linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(50, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 51: puts the player text into the fresh builder first.
    */
   private static StringBuilder appendString12(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(51);
      if (linked == null) {
         try {
            linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(51, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 52: the player text at the start of the id line.
    */
   private static String playerName5(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(52);
      if (linked == null) {
         try {
            linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(52, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 53: the player whose text starts the id line.
    */
   private static APIPlayer apiPlayerOf12(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(53);
      if (linked == null) {
         try {
            linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(53, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 54. The (int) cast sets the call's return type to int, which must equal siteType18's
    * exactly, or invokeExact throws WrongMethodTypeException.
    */
   private static int rankId(Rank rank) {
      Linkage linked = Linkage.cells.get(54);
      if (linked == null) {
         try {
            linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(54, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(rank);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Rank)int.
    */
   private static MethodType siteType18() {
      Class<?>[] parameters = {Rank.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Slot 55: sends the fourth line, which carries only the player text and strings[6].
    */
   private static void sendMessage6(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(55);
      if (linked == null) {
         try {
            linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(55, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 56: the receiver of the fourth line.
    */
   private static APIPlayer apiPlayerOf13(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(56);
      if (linked == null) {
         try {
            linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(56, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 57: converts the fourth line's builder.
    */
   private static String builderToString7(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(57);
      if (linked == null) {
         try {
            linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(57, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 58: appends strings[6].
    */
   private static StringBuilder appendString13(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(58);
      if (linked == null) {
         try {
            linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(58, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 59: puts the player text into the fresh builder.
    */
   private static StringBuilder appendString14(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(59);
      if (linked == null) {
         try {
            linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(59, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 60: the player text in the fourth line.
    */
   private static String playerName6(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(60);
      if (linked == null) {
         try {
            linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(60, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 61: the player whose text starts the fourth line.
    */
   private static APIPlayer apiPlayerOf14(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(61);
      if (linked == null) {
         try {
            linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(61, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 62: sends the permissions line.
    */
   private static void sendMessage7(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(62);
      if (linked == null) {
         try {
            linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(62, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 63: the receiver of the permissions line.
    */
   private static APIPlayer apiPlayerOf15(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(63);
      if (linked == null) {
         try {
            linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(63, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 64: converts the permissions line's builder.
    */
   private static String builderToString8(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(64);
      if (linked == null) {
         try {
            linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(64, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 65: the outermost append, adding the joined permission text.
    */
   private static StringBuilder appendString15(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(65);
      if (linked == null) {
         try {
            linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(65, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 66: appends the strings[7] label before that text.
    */
   private static StringBuilder appendString16(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(66);
      if (linked == null) {
         try {
            linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(66, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 67: puts the player text into the fresh builder.
    */
   private static StringBuilder appendString17(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(67);
      if (linked == null) {
         try {
            linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(67, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 68: the player text at the start of the permissions line.
    */
   private static String playerName7(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(68);
      if (linked == null) {
         try {
            linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(68, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 69: the player whose text starts the permissions line.
    */
   private static APIPlayer apiPlayerOf16(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(69);
      if (linked == null) {
         try {
            linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(69, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 70: reads the finished permissions builder once, after the fallback check.
    */
   private static String builderToString9(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(70);
      if (linked == null) {
         try {
            linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(70, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 71: sends the closing line.
    */
   private static void sendMessage8(APIPlayer apiPlayer, String str) {
      Linkage linked = Linkage.cells.get(71);
      if (linked == null) {
         try {
            linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(71, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 72: the receiver of the closing line.
    */
   private static APIPlayer apiPlayerOf17(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(72);
      if (linked == null) {
         try {
            linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(72, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 73: its String is the entire closing message.
    */
   private static String playerName8(APIPlayer apiPlayer) {
      Linkage linked = Linkage.cells.get(73);
      if (linked == null) {
         try {
            linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(73, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 74: the player whose text forms the closing line.
    */
   private static APIPlayer apiPlayerOf18(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(74);
      if (linked == null) {
         try {
            linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(74, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 75: backs getRankName.
    */
   private static String rankNameOf2(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(75);
      if (linked == null) {
         try {
            linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(75, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 76: the first check in equals, given the other action and this one in that order.
    */
   private static boolean otherCanEqual(ClanRankInfoAction clanRankInfoAction, Object nullable) {
      Linkage linked = Linkage.cells.get(76);
      if (linked == null) {
         try {
            linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(76, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction, nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (ClanRankInfoAction, Object)boolean.
    */
   private static MethodType siteType19() {
      Class<?>[] parameters = {ClanRankInfoAction.class, Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 77: this side's player in equals.
    */
   private static APIPlayer apiPlayerOf19(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(77);
      if (linked == null) {
         try {
            linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(77, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 78: the other side's player in equals.
    */
   private static APIPlayer apiPlayerOf20(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(78);
      if (linked == null) {
         try {
            linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(78, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 79: decides player equality. It runs only when this side's player is non-null.
    */
   private static boolean objectEquals(Object nullable, Object nullable2) {
      Linkage linked = Linkage.cells.get(79);
      if (linked == null) {
         try {
            linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(79, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(nullable, nullable2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object, Object)boolean, shared by both objectEquals helpers.
    */
   private static MethodType siteType20() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 80: this side's rankName in equals.
    */
   private static String rankNameOf3(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(80);
      if (linked == null) {
         try {
            linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(80, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 81: the other side's rankName in equals.
    */
   private static String rankNameOf4(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(81);
      if (linked == null) {
         try {
            linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(81, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 82: decides rankName equality. It runs only when this side's name is non-null.
    */
   private static boolean objectEquals2(Object nullable, Object nullable2) {
      Linkage linked = Linkage.cells.get(82);
      if (linked == null) {
         try {
            linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(82, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(nullable, nullable2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 83: produces the final toString result.
    */
   private static String builderToString10(StringBuilder sb) {
      Linkage linked = Linkage.cells.get(83);
      if (linked == null) {
         try {
            linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(83, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 84: appends the closing piece strings[10].
    */
   private static StringBuilder appendString18(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(84);
      if (linked == null) {
         try {
            linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(84, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 85: appends the rank name, which may be null.
    */
   private static StringBuilder appendString19(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(85);
      if (linked == null) {
         try {
            linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(85, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 86: appends strings[9] between the player and the name.
    */
   private static StringBuilder appendString20(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(86);
      if (linked == null) {
         try {
            linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(86, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 87: the player is appended through an (StringBuilder, Object) site, so a null player
    * reaches the target as null.
    */
   private static StringBuilder appendObject(StringBuilder sb, Object nullable) {
      Linkage linked = Linkage.cells.get(87);
      if (linked == null) {
         try {
            linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(87, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (StringBuilder, Object)StringBuilder.
    */
   private static MethodType siteType21() {
      Class<?>[] parameters = {StringBuilder.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Slot 88: the innermost append, putting strings[8] first.
    */
   private static StringBuilder appendString21(StringBuilder sb, String str) {
      Linkage linked = Linkage.cells.get(88);
      if (linked == null) {
         try {
            linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(88, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 89: the player shown by toString.
    */
   private static APIPlayer apiPlayerOf21(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(89);
      if (linked == null) {
         try {
            linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(89, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 90: the rank name shown by toString.
    */
   private static String rankNameOf5(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(90);
      if (linked == null) {
         try {
            linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(90, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 91: backs getApiPlayer.
    */
   private static APIPlayer apiPlayerOf22(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(91);
      if (linked == null) {
         try {
            linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(91, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 92: the player folded into hashCode.
    */
   private static APIPlayer apiPlayerOf23(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(92);
      if (linked == null) {
         try {
            linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(92, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 93: hashes the player. It runs only when the player is non-null; a null player
    * contributes ints[9] instead.
    */
   private static int hashOf(Object nullable) {
      Linkage linked = Linkage.cells.get(93);
      if (linked == null) {
         try {
            linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(93, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)int, shared by both hashOf helpers.
    */
   private static MethodType siteType22() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Slot 94: the rank name folded into hashCode.
    */
   private static String rankNameOf6(ClanRankInfoAction clanRankInfoAction) {
      Linkage linked = Linkage.cells.get(94);
      if (linked == null) {
         try {
            linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(94, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(clanRankInfoAction);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Slot 95, the last index in cells. It hashes rankName only when the name is non-null.
    */
   private static int hashOf2(Object nullable) {
      Linkage linked = Linkage.cells.get(95);
      if (linked == null) {
         try {
            linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(95, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(nullable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Caches each linked call site (or its linkage failure) once per slot.
   private static final class Linkage {
      /**
       * 96 slots. Slot 0 holds hasClan's site, slot 1 the bootstrap handle, and slots 2 to 95 one
       * per helper. An index outside 0 to 95 throws IndexOutOfBoundsException.
       */
      final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(96);

      /**
       * A CallSite, or the bootstrap MethodHandle in slot 1; null when error is set.
       */
      final Object value;
      /**
       * Non-null when linking failed; get then throws it in place of returning value.
       */
      final LinkageError error;

      /**
       * Holds either a value or an error. keep is the only code here that creates instances.
       */
      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot, and the method then returns whatever the
       * slot holds. When two threads link the same slot at once, both use the first result stored,
       * and the other is discarded.
       */
      static Linkage keep(int idx, Object value, LinkageError error) {
         cells.compareAndSet(idx, null, new Linkage(value, error));
         return cells.get(idx);
      }

      /**
       * A stored failure is thrown again on every use, so a slot that failed to link never retries
       * for the life of the class.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * staticArgs are lookup, name and expected MethodType, in that order. The target's type must
       * equal staticArgs[2] exactly, or the link fails.
       */
      static Object site(MethodHandle bootstrap, Object... staticArgs) {
         try {
            Object result = bootstrap.invokeWithArguments(staticArgs);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            // This check guarantees that the invokeExact calls in the helpers, whose casts match
            // their siteType methods, find a target of that exact type.
            if (!((CallSite) result).getTarget().type().equals(staticArgs[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error e) {
            // Errors such as a BootstrapMethodError from a nested link pass through unchanged;
            // only non-Error throwables are wrapped.
            throw e;
         } catch (Throwable t) {
            // ClassCastException for a null or non-CallSite result, WrongMethodTypeException, and
            // exceptions from the bootstrap itself all end up here as BootstrapMethodError, which
            // the helpers catch as a LinkageError.
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * The bootstrap must take at least two parameters with Lookup first. Its result is passed
       * through identity of the class in staticArgs[2], which casts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... staticArgs) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) staticArgs[2]).invoke(bootstrap.invokeWithArguments(staticArgs));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Prefers a LinkageError already present as the cause. Otherwise it maps
       * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the matching
       * errors, and falls back to IncompatibleClassChangeError for other reflective failures.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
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
         // Each error here is newly created without a cause, so initCause can be called once. It
         // records the underlying cause, or the exception itself when there is none.
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * Never returns. T is inferred as an unchecked type at each call, so checked throwables
       * escape undeclared, and the RuntimeException return type lets callers write throw pass(t)
       * to end the method.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
