/*
 * Creates a new clan for a player after checking the request, then saves it and announces it.
 * perform runs its checks in order (player already in a clan, name too long, tag too long, name
 * taken, tag taken) and stops at the first one that fails with a prefixed message. When every
 * check passes, it builds a DatabaseClan with a leader rank and a member rank, saves it through
 * RedisClan, registers it with ClanModule, links the player to it and sends a full update. All
 * text and indices come from the static constants and messages tables, which the static
 * initializer fills before first use.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Color;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class ClanCreateAction extends ClanAction {
   // Index and value table used throughout the class
   private static int[] constants;
   // Decoded message and key strings
   private static String[] messages;
   private final String name;
   private final APIPlayer apiPlayer;
   private final String tag;

   // Decodes a Base64 DES-encrypted string with a key derived from the given password
   private static String decryptDes(String encoded, String password) {
      try {
         // The digest is cut or padded to constants[9] = 8 bytes for the DES key, and constants[4]
         // = 2 in the init call below is Cipher.DECRYPT_MODE.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         // Any failure is printed and becomes null, so the matching messages slot holds null
         // instead of text.
         exception.printStackTrace();
         return null;
      }
   }

   private static boolean isLess(int first, int second) {
      return first < second;
   }

   @Override
   public void perform() {
      // Only the first failing check sends its message; nothing is created or saved in these
      // branches.
      if (this.apiPlayer.isInClan()) {
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[0]]);
      } else if (isGreater(this.name.length(), constants[1])) {
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[2]]);
      } else if (isGreater(this.tag.length(), constants[3])) {
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[4]]);
      } else if (Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.stringFinder(messages[constants[5]], this.name.toLowerCase()))) {
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[6]]);
      } else if (Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.stringFinder(messages[constants[7]], this.tag.toLowerCase()))) {
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[3]]);
      } else {
         DatabaseClan databaseClan = new DatabaseClan();
         // This adapter-issued id also keys both ranks and the RedisClan below.
         databaseClan.setId(Core.getInstance().getAdapterHandler().getClanAdapter().getId());
         databaseClan.setLeader(this.apiPlayer.getUniqueId());
         databaseClan.setName(this.name);
         databaseClan.setTag(this.tag);
         databaseClan.setColor(Color.GRAY);
         // A new clan starts at level constants[2] = 1 with constants[0] = 0 xp.
         databaseClan.setLevel(constants[2]);
         databaseClan.setXp(constants[0]);
         databaseClan.setInviteType(InviteType.PRIVATE);
         // Members is a BSON document keyed by the leader's UUID string, so the creator starts as
         // the only member.
         databaseClan.setMembers(new org.bson.Document().append(this.apiPlayer.getUniqueId().toString(), messages[constants[8]]));
         Rank memberRank = new Rank(databaseClan.getId());
         memberRank.setName(messages[constants[9]]);
         memberRank.setPermissions(new ArrayList<>());
         // The member rank gets sort id 100 and is the default, since constants[2] is 1. The
         // leader rank gets sort id 1, Permission.ALL and not default.
         memberRank.setSortId(constants[10]);
         memberRank.setDefault(constants[2] != 0);
         Rank leaderRank = new Rank(databaseClan.getId());
         leaderRank.setName(messages[constants[11]]);
         leaderRank.setPermissions(Collections.singletonList(Permission.ALL));
         leaderRank.setSortId(constants[2]);
         leaderRank.setDefault(constants[0] != 0);
         // Both ranks are stored as BSON documents under messages[10] and messages[11], leader
         // first.
         databaseClan.setRanks(new org.bson.Document().append(messages[constants[1]], leaderRank.createDocument()).append(messages[constants[12]], memberRank.createDocument()));
         RedisClan redisClan = new RedisClan(databaseClan.getId());
         redisClan.setDocumentObject(databaseClan);
         // The clan is written to the database and updated before saveRedisClan receives it.
         // getClan below is only called after that.
         redisClan.saveInDatabase();
         redisClan.update();
         ClanModule.getInstance().saveRedisClan(redisClan);
         this.apiPlayer.getDatabasePlayer().setClanId(databaseClan.getId());
         DatabasePlayer databasePlayer = this.apiPlayer.getDatabasePlayer();
         // constants[2] = 1 sizes a one-slot array. Slot 0 names the single cache entry to refresh
         // after the clan id change.
         String[] cacheKeys = new String[constants[2]];
         cacheKeys[constants[0]] = messages[constants[13]];
         databasePlayer.updateCache(cacheKeys);
         Clan clan = ClanModule.getInstance().getClan(redisClan.getClanId());
         // The ranks are linked here because the Clan object is only available after the module
         // lookup.
         leaderRank.setClan(clan);
         memberRank.setClan(clan);
         clan.setDatabaseClan(redisClan.getDocumentObject());
         // UpdateType.ALL pushes the whole clan state before the success message echoes the name
         // and tag.
         this.updateClan(clan, ClanUpdatePacket.UpdateType.ALL);
         this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + messages[constants[14]] + this.name + messages[constants[15]] + this.tag + messages[constants[16]]);
      }
   }

   // Decodes a Base64 encrypted string with a key hashed from the given password
   private static String decryptCipher(String encoded, String password) {
      try {
         // Unlike decryptDes, the whole digest is used as key bytes without trimming.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static void initMessages() {
      // constants[17] = 16 sizes the table for slots 0 through 15, and every slot perform reads is
      // filled below.
      messages = new String[constants[17]];
      messages[constants[0]] = decryptDes("", "");
      messages[constants[2]] = decryptDes("", "");
      messages[constants[4]] = decryptDes("", "");
      messages[constants[5]] = decryptCipher("", "");
      messages[constants[6]] = decryptCipher("", "");
      messages[constants[7]] = decryptCipher("", "");
      messages[constants[3]] = decryptXor("", "");
      messages[constants[8]] = decryptDes("", "");
      messages[constants[9]] = decryptDes("", "");
      messages[constants[11]] = decryptDes("", "");
      messages[constants[1]] = decryptDes("", "");
      messages[constants[12]] = decryptCipher("", "");
      messages[constants[13]] = decryptCipher("", "");
      messages[constants[14]] = decryptXor("", "");
      messages[constants[15]] = decryptDes("", "");
      messages[constants[16]] = decryptXor("", "");
   }

   private static void initConstants() {
      // Most entries are indices into messages. Some also act as values: 10 and 6 as length
      // limits, 100 as a sort id, 8 as a key length and 2 as the cipher mode.
      constants = new int[18];
      constants[0] = 0;
      constants[1] = 10;
      constants[2] = 1;
      constants[3] = 6;
      constants[4] = 2;
      constants[5] = 3;
      constants[6] = 4;
      constants[7] = 5;
      constants[8] = 7;
      constants[9] = 8;
      constants[10] = 100;
      constants[11] = 9;
      constants[12] = 11;
      constants[13] = 12;
      constants[14] = 13;
      constants[15] = 14;
      constants[16] = 15;
      constants[17] = 16;
   }

   /**
    * The constructor only stores the arguments; validation happens in perform.
    */
   public ClanCreateAction(APIPlayer apiPlayer, String name, String tag) {
      this.apiPlayer = apiPlayer;
      this.name = name;
      this.tag = tag;
   }

   private static boolean isGreater(int first, int second) {
      return first > second;
   }

   // Decodes a Base64 string and XORs it with the repeating key characters
   private static String decryptXor(String encoded, String key) {
      // The Base64 bytes are turned back into a UTF-8 string first, so the XOR works on chars
      // rather than raw bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = constants[0];

      while (isLess(index, length)) {
         char current = chars[index];
         // The modulo repeats the key. With a 3-char key, index 4 uses keyChars[1] because 4 % 3 =
         // 1.
         builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         index++;
         if ("  ".length() == 0) {
            return null;
         }
      }

      return String.valueOf(builder);
   }

   static {
      // initConstants must run first, because initMessages reads constants for the array size and
      // slots, and the decrypt methods read constants[4] and constants[9].
      initConstants();
      initMessages();
   }
}
