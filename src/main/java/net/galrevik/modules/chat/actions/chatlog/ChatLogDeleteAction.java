/*
 * Parses the action's id text into an int, asks a ChatLogAdapter reached from the core whether any
 * log matches a Finder built from that id, fetches the matching ChatLog and passes it to a void
 * member that takes a ChatLog, then builds a message for each outcome and hands it to the stored
 * player. Every member access in the file goes through a private static helper that links a
 * MethodHandle on first use through the bootstrap method and keeps it in a Linkage cell. Message
 * and descriptor text comes from static tables. The static initializer fills those tables in the
 * order ints, encStrings, strings.
 */
package net.galrevik.modules.chat.actions.chatlog;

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

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.model.ChatLog;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ChatLogAdapter;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Holds a player and a raw id string and carries them through perform, equals, hashCode and
 * toString, so two actions with equal player and raw id compare equal and hash alike.
 */
public class ChatLogDeleteAction implements IModuleAction {
   @Override
   public void perform() {
      // The parsed value is kept as a primitive int and boxed separately for each Finder, so the
      // same number feeds both lookups and both messages.
      int id = 0;
      // Only NumberFormatException is caught here; Linkage.pass rethrows whatever the linked
      // target throws unchanged, so a parse failure arrives as that exact type, while a linkage
      // failure escapes perform.
      try {
          id = parseId(getIdText(this));
      } catch (NumberFormatException e) {
          // The calls nest inside out, so the name goes into the empty builder first and the text
          // from encStrings[ints[0]] follows it; the result is sent to the player before returning
          // without touching the adapter.
          sendMessage(getPlayerForError(this), toStringOf(appendText(appendName(new StringBuilder(), getPlayerName(getPlayerForErrorName(this))), encStrings[ints[0]])));
         return;
      }
      // The existence check runs before any fetch, so findChatLog and deleteLog are reached only
      // when hasChatLog reports a match for the key encStrings[ints[1]] and the boxed id.
      if (!hasChatLog(getChatLogAdapter(getAdapterHandler(getCore())), createFinder(encStrings[ints[1]], boxId(id)))) {
         // The message is the player name, then encStrings[ints[2]], then the id as decimal
         // digits, then encStrings[ints[3]]; for id 42 that is name + prefix + "42" + suffix.
         sendNotFound(getPlayerForNotFound(this), toStringForNotFound(appendSuffix(appendIndex(appendPrefix(appendNotFoundName(new StringBuilder(), getPlayerName2(getPlayerForMessage(this))), encStrings[ints[2]]), id), encStrings[ints[3]])));
         return;
      }

      // The core, adapter handler, adapter and Finder are resolved again through separate cells
      // (40, 39, 42, 43) rather than reusing the ones from the check, and this Finder uses the key
      // encStrings[ints[4]].
      ChatLog chatLog = findChatLog(getChatLogAdapterForDelete(getAdapterHandlerForDelete(getCoreForDelete())), createFinderForDelete(encStrings[ints[4]], boxId2(id)));
      // The fetched log goes straight to the delete member; no null check sits between the fetch
      // and this call.
      deleteLog(chatLog);
      // Built in the same order as the not-found message: player name, encStrings[ints[5]], the id
      // digits, then encStrings[ints[6]].
      sendDeleteMessage(getPlayerForDelete(this), toStringForDelete(appendDeleteSuffix(appendDeleteIndex(appendDeleteText(appendDeleteName(new StringBuilder(), getPlayerNameForDelete(getPlayerForDeleteName(this))), encStrings[ints[5]]), id), encStrings[ints[6]])));
   }

   /**
    * Renders as prefix encStrings[ints[9]], the player object's own string form, separator
    * encStrings[ints[10]], the raw id, then suffix encStrings[ints[11]], appended in that order by
    * the nested calls.
    */
   @Override
   public String toString() {
      return toStringForToString(appendToStringSuffix(appendToStringRawId(appendToStringSeparator(appendToStringPlayer(appendToStringPrefix(new StringBuilder(),
         encStrings[ints[9]]), getPlayerForToString(this)), encStrings[ints[10]]), getRawIdForToString(this)), encStrings[ints[11]])
         );
   }

   /**
    * Set once in the constructor; perform, equals, hashCode and toString all read it through
    * linked call sites rather than by direct field access.
    */
   public final APIPlayer apiPlayer;
   /**
    * Unparsed id text; it is turned into an int only inside perform, so an action can be built and
    * compared even when the text is not numeric.
    */
   public final String rawId;
   /**
    * Index and size table filled first by initInts; almost every other table access and every
    * boolean result in equals goes through it.
    */
   private static int[] ints;
   /**
    * Descriptor table read by bootstrap; each entry is split into owner class, member name,
    * descriptor or field-type index, and a kind marker.
    */
   private static String[] strings;
   /**
    * Text table sized ints[35]; slots that initEncStrings never assigns stay null.
    */
   private static String[] encStrings;
   /**
    * Field types for bootstrap's field branch, looked up by the numeric index taken from a
    * descriptor.
    */
   private static Class[] classes;
   
   static {
      // The order matters: encStrings and strings are both sized and indexed through ints, and
      // initStrings copies from encStrings, so neither step may move before the one ahead of it.
      initInts();
      initEncStrings();
      initStrings();
   }
   
   private static void initInts() {
      // Thirty-six slots, matching the highest index written below; ints[35] then sizes
      // encStrings.
      ints = new int[36];
      ints[0] = (0xC7 ^ 0xBC ^ (0x5E ^ 0xF)) & (0x38 ^ 0x32 ^ (0x3A ^ 0x1A) ^ -" ".length());
      // The string lengths give ints[1] = 1, ints[2] = 2 and ints[3] = 3 directly; the other slots
      // come from constant XOR and arithmetic expressions.
      ints[1] = " ".length();
      ints[2] = "  ".length();
      ints[3] = "   ".length();
      ints[4] = 0x58 ^ 0x5C;
      ints[5] = 0x88 ^ 0x8D;
      ints[6] = 120 + 165 - 167 + 54 ^ 25 + 9 - -69 + 67;
      ints[7] = 0x2F ^ 0x14;
      ints[8] = 0x5D ^ 0x48 ^ (0xB4 ^ 0x8A);
      ints[9] = 0x7F ^ 0x78;
      ints[10] = 0xD4 ^ 0xBB ^ (0x7E ^ 0x19);
      ints[11] = 27 + 125 - 12 + 10 ^ 54 + 52 - 29 + 82;
      ints[12] = 0xB1 ^ 0xBB;
      ints[13] = 0x34 ^ 0x72 ^ (0x7B ^ 0x2B);
      ints[14] = 0xBC ^ 0xAE;
      ints[15] = 70 + 71 - 63 + 76 ^ 36 + 86 - 33 + 56;
      ints[16] = 0x5C ^ 0x50;
      ints[17] = 0xC ^ 0x2B ^ (0xED ^ 0xC5);
      ints[18] = 0x46 ^ 0x4B;
      ints[19] = 0x41 ^ 0x4F;
      ints[20] = 0xE0 ^ 0x98 ^ (2 ^ 0x6A);
      ints[21] = 2 ^ 0x13;
      ints[22] = 0xE1 ^ 0xB5 ^ (0x7E ^ 0x3E);
      ints[23] = 0x8E ^ 0x8B ^ (0xAB ^ 0xBD);
      ints[24] = 0x74 ^ 0x79 ^ (0x6B ^ 0x73);
      ints[25] = 2 ^ 0x15;
      ints[26] = 0x7E ^ 0x66;
      ints[27] = 0xC ^ 0x15;
      ints[28] = 0x7F ^ 0x65;
      ints[29] = 0x65 ^ 0x7E;
      ints[30] = 19 + 91 - 74 + 121 ^ 19 + 117 - 94 + 87;
      ints[31] = 0xFB ^ 0x96 ^ (0x57 ^ 0x27);
      ints[32] = 9 + 127 - 59 + 71 ^ 80 + 34 - -14 + 10;
      ints[33] = 0x9F ^ 0x80;
      ints[34] = 0x16 ^ 0x36;
      ints[35] = 0x7E ^ 0x5F;
   }
   
   private static void initEncStrings() {
      // Entries are written through ints indices in a shuffled order, so a slot's position in this
      // list says nothing about its index.
      encStrings = new String[ints[35]];
      // Each slot is decoded either by the Base64 and XOR routine or by one of the two cipher
      // routines; a cipher failure leaves null in that slot.
      encStrings[ints[0]] = decodeXor("", "");
      encStrings[ints[1]] = decryptDes("", "");
      encStrings[ints[2]] = decodeXor("", "");
      encStrings[ints[3]] = decodeXor("", "");
      encStrings[ints[4]] = decryptDes("", "");
      encStrings[ints[5]] = decryptDes("", "");
      encStrings[ints[6]] = decodeXor("", "");
      encStrings[ints[9]] = decryptDes("", "");
      encStrings[ints[10]] = decryptDesSha("", "");
      encStrings[ints[11]] = decodeXor("", "");
      encStrings[ints[12]] = decodeXor("", "");
      encStrings[ints[15]] = decryptDesSha("", "");
      encStrings[ints[16]] = decryptDes("", "");
      encStrings[ints[18]] = decodeXor("", "");
      encStrings[ints[19]] = decryptDes("", "");
      encStrings[ints[17]] = decryptDesSha("", "");
      encStrings[ints[20]] = decodeXor("", "");
      encStrings[ints[21]] = decryptDes("", "");
      encStrings[ints[14]] = decryptDesSha("", "");
      encStrings[ints[23]] = decodeXor("", "");
      encStrings[ints[22]] = decryptDes("", "");
      encStrings[ints[24]] = decryptDes("", "");
      encStrings[ints[13]] = decodeXor("", "");
      encStrings[ints[25]] = decryptDesSha("", "");
      encStrings[ints[26]] = decryptDes("", "");
      encStrings[ints[27]] = decodeXor("", "");
      encStrings[ints[28]] = decodeXor("", "");
      encStrings[ints[29]] = decryptDesSha("", "");
      encStrings[ints[30]] = decryptDes("", "");
      encStrings[ints[31]] = decryptDesSha("", "");
      encStrings[ints[32]] = decryptDesSha("", "");
      encStrings[ints[33]] = decryptDes("", "");
      encStrings[ints[34]] = decodeXor("", "");
   }
   
   private static void initStrings() {
      // Sized ints[13]; each entry is a reference copied from encStrings under a different index,
      // so the two tables share the same String objects.
      strings = new String[ints[13]];
      strings[ints[14]] = encStrings[ints[15]];
      strings[ints[2]] = encStrings[ints[16]];
      strings[ints[17]] = encStrings[ints[18]];
      strings[ints[16]] = encStrings[ints[19]];
      strings[ints[3]] = encStrings[ints[17]];
      strings[ints[0]] = encStrings[ints[20]];
      strings[ints[4]] = encStrings[ints[21]];
      strings[ints[22]] = encStrings[ints[14]];
      strings[ints[23]] = encStrings[ints[23]];
      strings[ints[15]] = encStrings[ints[22]];
      strings[ints[20]] = encStrings[ints[24]];
      strings[ints[19]] = encStrings[ints[13]];
      strings[ints[10]] = encStrings[ints[25]];
      strings[ints[6]] = encStrings[ints[26]];
      strings[ints[9]] = encStrings[ints[27]];
      strings[ints[18]] = encStrings[ints[28]];
      strings[ints[1]] = encStrings[ints[29]];
      strings[ints[5]] = encStrings[ints[30]];
      strings[ints[11]] = encStrings[ints[31]];
      strings[ints[12]] = encStrings[ints[32]];
      strings[ints[21]] = encStrings[ints[33]];
      strings[ints[24]] = encStrings[ints[34]];
      // Two slots, since ints[2] is 2: index 1 holds APIPlayer and index ints[0] holds String, and
      // bootstrap picks from these when it resolves a field accessor.
      classes = new Class[ints[2]];
      classes[ints[1]] = APIPlayer.class;
      classes[ints[0]] = String.class;
   }
   
   /**
    * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key
    * character at the same position modulo the key length, so the key repeats over the data.
    */
   private static String decodeXor(String obj, String key) {
      // The parameter is reassigned to the decoded text; from here on obj no longer holds the
      // Base64 form.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // i walks the key and j walks the data; both start at ints[0] and advance together, so they
      // stay equal.
      int i = ints[0];
      final char[] objChars;
      final int n = (objChars = obj.toCharArray()).length;
      int j = ints[0];
      while (j < n) {
         final char charAt = objChars[j];
         // The key index wraps with modulo: with a three-character key, data character 4 is XORed
         // with key character 1 and character 5 with key character 2.
         sb.append((char)(charAt ^ keyChars[i % keyChars.length]));
         i++;
         j++;
      }
      return String.valueOf(sb);
   }
   
   /**
    * Hashes the key's UTF-8 bytes with MessageDigest, uses the whole digest as the secret key, and
    * decrypts the Base64-decoded input with the resulting Cipher.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
            .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
         des.init(ints[2], keySpec);
         // The plaintext bytes are read back as UTF-8 text.
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure, such as an unknown algorithm, a bad key length, bad padding or invalid
         // Base64, is printed and turned into null, so callers get null text instead of an
         // exception.
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Works like decryptDes but trims the digest to ints[10] bytes before building a DES key,
    * because the DES key spec and cipher need a fixed key length rather than a whole digest.
    */
   private static String decryptDesSha(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
            .digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // Again mode 2, which is Cipher.DECRYPT_MODE.
         des.init(ints[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // As in decryptDes, a failure yields null instead of propagating.
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Stores both values as given; no null or format check runs here, so bad id text shows up only
    * when perform parses it.
    */
   public ChatLogDeleteAction(APIPlayer apiPlayer, String rawId) {
      this.apiPlayer = apiPlayer;
      this.rawId = rawId;
   }

   /**
    * Compares the player and the raw id, each with a null-safe check; all comparisons go through
    * linked call sites.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         // ints[1] is 1, so an object compared with itself is always equal.
         return ints[1] != 0;
      }
      if (!(o instanceof ChatLogDeleteAction)) {
         return ints[0] != 0;
      }
      ChatLogDeleteAction other = (ChatLogDeleteAction) o;
      // The argument order is reversed: the other action comes first and this one is passed as the
      // Object, so the linked member is asked about this object from the other one's side.
      if (!isSameAction(other, this)) {
         return ints[0] != 0;
      }
      final Object thisApiPlayer = getPlayerOf(this);
      final Object otherApiPlayer = getOtherPlayer(other);
      // Two null players match; a null player never matches a non-null one, and a non-null player
      // is compared through the equality call site in cell 4.
      if (thisApiPlayer == null) {
         if (otherApiPlayer != null) {
            return ints[0] != 0;
         }
      } else if (!valuesEqual(thisApiPlayer, otherApiPlayer)) {
         return ints[0] != 0;
      }
      final Object thisRawId = getRawIdOf(this);
      final Object otherRawId = getOtherRawId(other);
      // Same null-safe pattern for the raw id, using its own equality call site in cell 7.
      if (thisRawId == null) {
         if (otherRawId != null) {
            return ints[0] != 0;
         }
      } else if (!valuesEqualRaw(thisRawId, otherRawId)) {
         return ints[0] != 0;
      }
      // Reached only when the class check, the player and the raw id all agree.
      return ints[1] != 0;
   }
   
   /**
    * A plain instanceof test, so it also accepts subclasses of this class.
    */
   public boolean canEqual(Object other) {
      return other instanceof ChatLogDeleteAction;
   }
   
   /**
    * Starts from ints[1] (1) and, for each of the player and the raw id, multiplies by ints[7] and
    * adds the field's hash, or ints[8] when the field is null.
    */
   @Override
   public int hashCode() {
      final int PRIME = ints[7];
      int result = ints[1];
      final Object $apiPlayer = getPlayerForHash(this);
      // With p = ints[7] and q = ints[8] and both fields null, the result is (1*p + q)*p + q; int
      // overflow wraps without any error.
      result = result * ints[7] + (($apiPlayer == null) ? ints[8] : objectHash($apiPlayer));
      final Object $rawId = getRawIdForHash(this);
      result = result * ints[7] + (($rawId == null) ? ints[8] : objectHashRaw($rawId));
      return result;
   }
   
   /**
    * Returns the player through linked cell 13 rather than reading the field directly.
    */
   public APIPlayer getApiPlayer() {
      return getApiPlayerValue(this);
   }
   
   /**
    * Returns the raw id through linked cell 8.
    */
   public String getRawId() {
      return getRawIdValue(this);
   }

    /**
     * Links cell 0 on first use through the bootstrap handle with the type (ChatLogDeleteAction,
     * Object) returning boolean, then calls the linked target with exactly those argument types.
     */
    private static boolean isSameAction(ChatLogDeleteAction action, Object other) {
        // A non-null cell means an earlier call already linked it or failed to; either way the
        // stored outcome is reused and bootstrap does not run again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site throws a LinkageError, such as BootstrapMethodError, when linking
                // fails, and that error is stored so every later call rethrows it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsSameAction()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands that the static argument and return types match the call site's
            // type exactly, which is why the result is cast to the primitive boolean.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, other);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the original throwable without wrapping it, checked or not.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the class's own static method with the bootstrap signature (Lookup, String,
     * MethodType) returning CallSite, and caches it in cell 1, the only cell that holds a plain
     * MethodHandle instead of a CallSite.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatLogDeleteAction.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective failure is first turned into the matching LinkageError by
                // Linkage.failure, so that cell 1 stores an error in the same form as the other
                // cells.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the stored error when linking failed, so a broken bootstrap makes every helper
        // fail at its first link attempt.
        return (MethodHandle) linked.get();
    }

    /**
     * Takes an action and returns an APIPlayer through the call site in cell 2; equals uses it for
     * this object's side.
     */
    private static APIPlayer getPlayerOf(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same type as cell 2 but a separate cell, 3, used for the other action's side in equals.
     */
    private static APIPlayer getOtherPlayer(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes two Objects and returns boolean through cell 4; equals calls it only when the left
     * value is non-null.
     */
    private static boolean valuesEqual(Object left, Object right) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectEquals()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes an action and returns a String through cell 5; equals uses it for this object's raw
     * id.
     */
    private static String getRawIdOf(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 gives the other action's raw id in equals, with the same type as cell 5.
     */
    private static String getOtherRawId(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 has the same (Object, Object) to boolean type as cell 4 and is used for the raw-id
     * comparison.
     */
    private static boolean valuesEqualRaw(Object left, Object right) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectEquals()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Backs getRawId, taking an action and returning a String through cell 8.
     */
    private static String getRawIdValue(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player value that hashCode mixes in, through cell 9.
     */
    private static APIPlayer getPlayerForHash(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes one Object and returns an int through cell 10; hashCode calls it only for a non-null
     * player.
     */
    private static int objectHash(Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectHash()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the raw id for hashCode through cell 11.
     */
    private static String getRawIdForHash(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 has the same Object to int type as cell 10 and hashes a non-null raw id.
     */
    private static int objectHashRaw(Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectHash()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Backs getApiPlayer through cell 13.
     */
    private static APIPlayer getApiPlayerValue(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a String and returns an int through cell 14; perform relies on a failing target
     * throwing NumberFormatException, which arrives unwrapped.
     */
    private static int parseId(String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeParseId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the text that perform parses, taking an action and returning a String through cell 15.
     */
    private static String getIdText(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a player and a message and returns nothing, through cell 16; perform uses it for the
     * parse-failure reply.
     */
    private static void sendMessage(APIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player who receives the parse-failure reply, through cell 17.
     */
    private static APIPlayer getPlayerForError(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a StringBuilder and returns a String through cell 18, ending the parse-failure message
     * chain.
     */
    private static String toStringOf(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a builder and a String and returns a builder through cell 19; returning the builder
     * lets the append helpers nest.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 has the same append type and is the first append in the parse-failure message, the
     * one that receives the player name.
     */
    private static StringBuilder appendName(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a player and returns a String through cell 21, and supplies the name that opens the
     * parse-failure message.
     */
    private static String getPlayerName(APIPlayer player) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player whose name opens the parse-failure message, through cell 22.
     */
    private static APIPlayer getPlayerForErrorName(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a ChatLogAdapter and a Finder and returns boolean through cell 23; perform stops
     * before any fetch when the result is false.
     */
    private static boolean hasChatLog(ChatLogAdapter adapter, Finder finder) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHasLog()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(adapter, finder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes an AdapterHandler and returns a ChatLogAdapter through cell 24, the last step of the
     * adapter chain used for the existence check.
     */
    private static ChatLogAdapter getChatLogAdapter(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeChatLogAdapter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ChatLogAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the core and returns an AdapterHandler through cell 25.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAdapterHandler()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes no arguments and returns the core through cell 26, so the linked target must be static
     * or a static getter.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            // The empty invokeExact call matches the call site's type, which has no parameters.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a String key and a boxed Integer and returns a Finder through cell 27; the Integer
     * parameter is why perform boxes the id before this call.
     */
    private static Finder createFinder(String key, Integer id) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCreateFinder()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(key, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a primitive int and returns an Integer through cell 28; the two types must stay int
     * and Integer to match typeBoxId.
     */
    private static Integer boxId(int id) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 has the same player and message type as cell 16 and sends the not-found reply.
     */
    private static void sendNotFound(APIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player who receives the not-found reply, through cell 30.
     */
    private static APIPlayer getPlayerForNotFound(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Ends the not-found message chain through cell 31.
     */
    private static String toStringForNotFound(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the closing text of the not-found message through cell 32.
     */
    private static StringBuilder appendSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a builder and a primitive int through cell 33, so the id goes in as digits without
     * boxing.
     */
    private static StringBuilder appendIndex(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the text that goes between the name and the id in the not-found message, through
     * cell 34.
     */
    private static StringBuilder appendPrefix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The first append of the not-found message, through cell 35, which receives the player name.
     */
    private static StringBuilder appendNotFoundName(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Supplies the player name for the not-found message through cell 36, with the same type as
     * cell 21.
     */
    private static String getPlayerName2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player whose name opens the not-found message, through cell 37.
     */
    private static APIPlayer getPlayerForMessage(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes an adapter and a Finder and returns a ChatLog through cell 38; perform calls it only
     * after hasChatLog has reported a match.
     */
    private static ChatLog findChatLog(ChatLogAdapter adapter, Finder finder) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFindChatLog()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (ChatLog) ((CallSite) linked.get()).getTarget().invokeExact(adapter, finder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the adapter used for the fetch, through cell 39.
     */
    private static ChatLogAdapter getChatLogAdapterForDelete(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeChatLogAdapter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (ChatLogAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the adapter handler for the fetch chain through cell 40.
     */
    private static AdapterHandler getAdapterHandlerForDelete(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAdapterHandler()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the core for the fetch chain through cell 41, linked apart from cell 26.
     */
    private static CloudBasedCore getCoreForDelete() {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCore()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds the Finder for the fetch through cell 42, with the same type as cell 27.
     */
    private static Finder createFinderForDelete(String key, Integer id) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCreateFinder()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(key, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Boxes the id for the fetch Finder through cell 43.
     */
    private static Integer boxId2(int id) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxId()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a ChatLog and returns nothing through cell 44; this is the step in perform that acts
     * on the fetched log.
     */
    private static void deleteLog(ChatLog chatLog) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDeleteLog()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(chatLog);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Sends the message that follows a completed delete call, through cell 45.
     */
    private static void sendDeleteMessage(APIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player who receives that message, through cell 46.
     */
    private static APIPlayer getPlayerForDelete(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Ends the delete message chain through cell 47.
     */
    private static String toStringForDelete(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the closing text of the delete message through cell 48.
     */
    private static StringBuilder appendDeleteSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the id digits of the delete message through cell 49.
     */
    private static StringBuilder appendDeleteIndex(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the text that goes between the name and the id in the delete message, through cell
     * 50.
     */
    private static StringBuilder appendDeleteText(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The first append of the delete message, through cell 51.
     */
    private static StringBuilder appendDeleteName(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Supplies the player name for the delete message through cell 52.
     */
    private static String getPlayerNameForDelete(APIPlayer player) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerName()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player whose name opens the delete message, through cell 53.
     */
    private static APIPlayer getPlayerForDeleteName(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Ends the toString chain through cell 54.
     */
    private static String toStringForToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the closing text in toString through cell 55.
     */
    private static StringBuilder appendToStringSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the raw id in toString through cell 56.
     */
    private static StringBuilder appendToStringRawId(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Appends the separator between the player and the raw id in toString, through cell 57.
     */
    private static StringBuilder appendToStringSeparator(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes Object rather than String through cell 58, so the player goes in through its own
     * string form; the cast in toString must stay Object to match typeAppendObject.
     */
    private static StringBuilder appendToStringPlayer(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendObject()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The first append in toString, through cell 59, which writes the prefix into the empty
     * builder.
     */
    private static StringBuilder appendToStringPrefix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the player shown by toString through cell 60.
     */
    private static APIPlayer getPlayerForToString(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Gives the raw id shown by toString through cell 61, the highest cell index, and the reason
     * Linkage.cells has 62 slots.
     */
    private static String getRawIdForToString(ChatLogDeleteAction action) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Resolves a call site from the descriptor stored under the numeric name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any exception in here is printed and the method returns null; Linkage.site then rejects
        // the null as not a CallSite and reports a BootstrapMethodError.
        try{
            // The call-site name is a decimal index into strings, and the entry is split by the
            // separator in encStrings[ints[12]]: part ints[0] is the owner class name and part
            // ints[1] is the member name.
            final String[] split = strings[Integer.parseInt(name)].split(encStrings[ints[12]]);
            final Class<?> owner = Class.forName(split[ints[0]]);
            final String memberName = split[ints[1]];
            MethodHandle methodHandle;

            // The length of part ints[3] is a marker that picks the kind of member, while its
            // characters are never read.
            final int length = split[ints[3]].length();
            // A marker of length 2 or less means a method, and part ints[2] is then a JVM method
            // descriptor resolved with this class's loader.
            if (length <= ints[2]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[ints[2]], ChatLogDeleteAction.class.getClassLoader());
                if (length == ints[2]) {
                    // Length exactly 2 gives a virtual method, whose receiver becomes the first
                    // parameter of the handle; shorter markers give a static method.
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            }
            else {
                // For fields, part ints[2] is instead a decimal index into classes that gives the
                // field's type.
                final Class fieldType = classes[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    // Length 3 gives an instance getter; the lengths in ints[4] and ints[5] give a
                    // static getter and an instance setter, and any other length gives a static
                    // setter.
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite keeps its target for good, so each cell's target never changes
            // once linked.
            return new ConstantCallSite(methodHandle);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Type for cell 0: (ChatLogDeleteAction, Object) returning primitive boolean, which must match
     * the cast and arguments in isSameAction.
     */
    private static MethodType typeIsSameAction() {
        final Class<?>[] elements = new Class[2];
        elements[0] = ChatLogDeleteAction.class;
        elements[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, elements);
    }
    
    /**
     * Two Objects returning boolean, shared by cells 4 and 7.
     */
    private static MethodType typeObjectEquals() {
        final Class<?>[] elements = new Class[2];
        elements[0] = Object.class;
        elements[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, elements);
    }
    
    /**
     * One Object returning primitive int, shared by cells 10 and 12.
     */
    private static MethodType typeObjectHash() {
        final Class<?>[] elements = new Class[1];
        elements[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, elements);
    }
    
    /**
     * Action to APIPlayer, shared by every player-getting helper.
     */
    private static MethodType typeGetPlayer() {
        final Class<?>[] elements = new Class[1];
        elements[0] = ChatLogDeleteAction.class;
        return MethodType.methodType(APIPlayer.class, elements);
    }
    
    /**
     * Action to String, shared by every raw-id and id-text helper.
     */
    private static MethodType typeGetString() {
        final Class<?>[] elements = new Class[1];
        elements[0] = ChatLogDeleteAction.class;
        return MethodType.methodType(String.class, elements);
    }
    
    /**
     * The exact signature findStatic must find for the bootstrap method in cell 1; it has to stay
     * in step with bootstrap's parameter list.
     */
    private static MethodType typeBootstrap() {
        final Class<?>[] elements = new Class[3];
        elements[0] = MethodHandles.Lookup.class;
        elements[1] = String.class;
        elements[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, elements);
    }
    
    /**
     * String to primitive int for parseId.
     */
    private static MethodType typeParseId() {
        final Class<?>[] elements = new Class[1];
        elements[0] = String.class;
        return MethodType.methodType(Integer.TYPE, elements);
    }
    
    /**
     * Player and String returning void, shared by the three message-sending cells.
     */
    private static MethodType typeSendMessage() {
        final Class<?>[] elements = new Class[2];
        elements[0] = APIPlayer.class;
        elements[1] = String.class;
        return MethodType.methodType(Void.TYPE, elements);
    }
    
    /**
     * StringBuilder to String for the four chain-ending cells.
     */
    private static MethodType typeStringBuilderToString() {
        final Class<?>[] elements = new Class[1];
        elements[0] = StringBuilder.class;
        return MethodType.methodType(String.class, elements);
    }
    
    /**
     * Builder and String returning a builder, shared by every text append.
     */
    private static MethodType typeAppend() {
        final Class<?>[] elements = new Class[2];
        elements[0] = StringBuilder.class;
        elements[1] = String.class;
        return MethodType.methodType(StringBuilder.class, elements);
    }
    
    /**
     * Player to String for the three name cells.
     */
    private static MethodType typePlayerName() {
        final Class<?>[] elements = new Class[1];
        elements[0] = APIPlayer.class;
        return MethodType.methodType(String.class, elements);
    }
    
    /**
     * Adapter and Finder returning boolean, used only by cell 23.
     */
    private static MethodType typeHasLog() {
        final Class<?>[] elements = new Class[2];
        elements[0] = ChatLogAdapter.class;
        elements[1] = Finder.class;
        return MethodType.methodType(Boolean.TYPE, elements);
    }
    
    /**
     * AdapterHandler to ChatLogAdapter for cells 24 and 39.
     */
    private static MethodType typeChatLogAdapter() {
        final Class<?>[] elements = new Class[1];
        elements[0] = AdapterHandler.class;
        return MethodType.methodType(ChatLogAdapter.class, elements);
    }
    
    /**
     * Core to AdapterHandler for cells 25 and 40.
     */
    private static MethodType typeAdapterHandler() {
        final Class<?>[] elements = new Class[1];
        elements[0] = CloudBasedCore.class;
        return MethodType.methodType(AdapterHandler.class, elements);
    }
    
    /**
     * No parameters, returning the core; the empty Class array gives a zero-argument type.
     */
    private static MethodType typeCore() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }
    
    /**
     * The second parameter is the wrapper Integer, not int, matching the boxed argument that
     * createFinder passes.
     */
    private static MethodType typeCreateFinder() {
        final Class<?>[] elements = new Class[2];
        elements[0] = String.class;
        elements[1] = Integer.class;
        return MethodType.methodType(Finder.class, elements);
    }
    
    /**
     * Primitive int in, Integer out, for the two boxing cells.
     */
    private static MethodType typeBoxId() {
        final Class<?>[] elements = new Class[1];
        elements[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, elements);
    }
    
    /**
     * The int parameter matches the primitive id that the index-append helpers pass.
     */
    private static MethodType typeAppendInt() {
        final Class<?>[] elements = new Class[2];
        elements[0] = StringBuilder.class;
        elements[1] = Integer.TYPE;
        return MethodType.methodType(StringBuilder.class, elements);
    }
    
    /**
     * The Object parameter is why appendToStringPlayer declares its value as Object.
     */
    private static MethodType typeAppendObject() {
        final Class<?>[] elements = new Class[2];
        elements[0] = StringBuilder.class;
        elements[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, elements);
    }
    
    /**
     * Same parameters as typeHasLog but returning ChatLog, used by cell 38.
     */
    private static MethodType typeFindChatLog() {
        final Class<?>[] elements = new Class[2];
        elements[0] = ChatLogAdapter.class;
        elements[1] = Finder.class;
        return MethodType.methodType(ChatLog.class, elements);
    }
    
    /**
     * ChatLog in, void out, for cell 44.
     */
    private static MethodType typeDeleteLog() {
        final Class<?>[] elements = new Class[1];
        elements[0] = ChatLog.class;
        return MethodType.methodType(Void.TYPE, elements);
    }
    
    // Caches each resolved call site (or its linkage failure) in its own cell.
    private static final class Linkage {
        /**
         * One slot for each cell index from 0 to 61; a helper that shared another's index would
         * get a call site of the wrong type and fail in invokeExact.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(62);
        /**
         * A CallSite for most cells, the bootstrap MethodHandle for cell 1, or null when linking
         * failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get then throws it instead of returning value.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet lets only the first record into an empty cell; a thread that loses a race
         * gets back the record already stored, so all callers share one outcome.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        /**
         * Rethrowing the stored error means a cell that failed once keeps failing the same way
         * without linking again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with the lookup, name and type, then checks that it returned
         * a CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch is caught here at link time, before invokeExact could fail at
                // the call.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through as they are so the helper's catch
                // can store them; any other throwable is wrapped in BootstrapMethodError, itself a
                // LinkageError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, calls it, and
         * returns its result through an identity handle of the class given in arguments[2], which
         * casts or converts the result to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective lookup failure into a LinkageError so it can be stored in a cell: a
         * cause that is already a LinkageError is returned as is, and otherwise the matching error
         * type is chosen.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError le;
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            else if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            else if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            else {
                // Any other reflective failure becomes IncompatibleClassChangeError.
                le = new IncompatibleClassChangeError(e.getMessage());
            }
            // The original cause is kept when there is one, and otherwise the exception itself, so
            // the stack trace still shows where the lookup failed.
            le.initCause((e.getCause() == null) ? e : e.getCause());
            return le;
        }
        
        /**
         * The unchecked cast to T is erased, so a checked Throwable is rethrown without being
         * declared; the RuntimeException return type only lets callers write throw in front of the
         * call.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
