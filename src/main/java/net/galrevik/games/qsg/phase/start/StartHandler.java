/*
 * Handles player events while a game is in its start phase: it cancels damage from any cause other
 * than CUSTOM, sends a throttled notice to players who hit others, turns quitting players into
 * spectators and announces their team's state, and teleports non-spectators back whenever they
 * step off their spawn column. Every text comes from the static messages table, which is filled
 * once at class load by decoding Base64 strings with Blowfish, DES or a repeating-key XOR. The
 * indexes into that table, and some cipher arguments, come from the static constants array, so
 * constants must be filled before messages.
 */
package net.galrevik.games.qsg.phase.start;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class StartHandler extends DefaultHandler {
   /**
    * Called when a Player get damaged
    */
   @Override
   public void onPlayerDamage(BukkitAPIPlayer apiPlayer, EntityDamageEvent event) {
      // CUSTOM damage is left as it is. Any other cause is cancelled, since constants[0] is the
      // length of a one-space string, 1, so the test is true.
      if (isSameObject(event.getCause(),EntityDamageEvent.DamageCause.CUSTOM)) return;
      event.setCancelled(constants[0] != 0);
   }

   /**
    * Called when a Player get damaged by another Player
    */
   @Override
   public void onPlayerDamageByPlayer(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer damager, EntityDamageEvent event) {
      // The damage event is not touched here. The handler returns while the task under the
      // messages[constants[1]] key is blocked; otherwise it calls use(30L) on the task under
      // messages[constants[0]] and sends the prefixed notice.
      if(damager.getDelayedActionTask(messages[constants[1]]).isBlocked()) return;

      damager.getDelayedActionTask(messages[constants[0]]).use(30L);
      damager.sendMessage(String.valueOf(new StringBuilder().append(damager.getPrefix()).append(messages[constants[2]])));
   }

   /**
    * Called when a Player quits the server
    */
   @Override
   public void onPlayerQuit(BukkitAPIPlayer apiPlayer, PlayerQuitEvent event) {
      // Spectators are skipped, so a loss is recorded only for a player still taking part.
      if (apiPlayer.getGamePlayer().isSpectator()) return;
      apiPlayer.getGamePlayer().addStatistics(StatisticsType.LOSES);
      // The cast expects the game player to be a QSGPlayer; any other type throws
      // ClassCastException.
      QSGPlayer gamePlayer = (QSGPlayer) apiPlayer.getGamePlayer();
      QSG.getInstance().getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(messages[constants[3]]).append(gamePlayer.getTeam().getChatColor()).append(apiPlayer.getDisplayName()).append(messages[constants[4]])));
      // The player becomes a spectator (constants[0] is 1) before checkWinner runs.
      gamePlayer.setSpectator((constants[0] != 0));

      // When checkWinner returns true, no team message follows.
      if (QSG.getInstance().checkWinner()) return;

      // A nonzero alive count gives a message with the team name and the count still alive; zero
      // selects the other message.
      if (isNonZero(gamePlayer.getTeam().getAlive())) {
         QSG.getInstance().getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(messages[constants[5]]).append(gamePlayer.getTeam().getChatColor()).append(gamePlayer.getTeam().getName()).append(messages[constants[6]]).append(gamePlayer.getTeam().getAlive()).append(messages[constants[7]])));
      } else {
         QSG.getInstance().getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(messages[constants[8]]).append(gamePlayer.getTeam().getChatColor()).append(gamePlayer.getTeam().getName()).append(messages[constants[9]])));
      }
   }


   /**
    * Called when a Player moves
    */
   @Override
   public void onPlayerMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent event) {
      if (apiPlayer.getGamePlayer().isSpectator()) return;
      // The blocks are compared with ==, by reference, not with equals.
      if (isSameObject(event.getTo().getBlock(),event.getFrom().getBlock())) return;
      QSGPlayer gamePlayer = QSG.getInstance().getGamePlayer(apiPlayer);
      int spawnX = gamePlayer.getSpawn().getBlockX();
      int spawnZ = gamePlayer.getSpawn().getBlockZ();
      int toX = event.getTo().getBlockX();
      int toZ = event.getTo().getBlockZ();
      // Only X and Z are compared, so vertical movement is allowed: with a spawn block at (10, 64,
      // -3), moving to (10, 70, -3) returns here, while moving to (11, 64, -3) teleports the
      // player.
      if (isEqual(spawnX,toX)) if (isEqual(spawnZ,toZ)) return;
      // The spawn is cloned so that subtract does not shift the stored spawn location.
      Location location = gamePlayer.getSpawn().clone();
      location.subtract(0D, 1.5, 0D);
      // The current pitch and yaw are copied so the view direction does not snap when the player
      // is teleported.
      location.setPitch(apiPlayer.getPlayer().getLocation().getPitch());
      location.setYaw(apiPlayer.getPlayer().getLocation().getYaw());
      apiPlayer.getPlayer().teleport(location);
   }

   private static String[] messages;
   private static int[] constants;

   static {
        // initMessages reads constants for the array size, the indexes and the cipher mode, so it
        // must run second.
        initConstants();
        initMessages();
    }

   private static void initConstants() {
      // constants[10] later sets the length of messages.
      constants = new int[11];
      constants[0] = " ".length();
      constants[1] = (0x34 ^ 0x14 ^ (0xF6 ^ 0x9B)) & (0x7A ^ 0x3D ^ (0x53 ^ 0x59) ^ -" ".length());
      // This value, 2, is used as an index and also as the mode for Cipher.init, where 2 is
      // Cipher.DECRYPT_MODE.
      constants[2] = "  ".length();
      constants[3] = "   ".length();
      constants[4] = (0xD ^ 0x6C ^ (0x5B ^ 0x3E));
      constants[5] = (0x35 ^ 0x30);
      constants[6] = (35 + 118 - 89 + 85 ^ 117 + 104 - 93 + 19);
      constants[7] = (0xEF ^ 0xC0 ^ (0x74 ^ 0x5C));
      constants[8] = (35 + 28 - -29 + 68 ^ 70 + 117 - 139 + 120);
      constants[9] = (4 ^ 0x65 ^ (0xB ^ 0x63));
      constants[10] = (0x56 ^ 0x5C);
   }

   private static void initMessages() {
      messages = new String[constants[10]];
      messages[constants[1]] = decryptBlowfish("toA7D7r2Wb5Fr60ljnm6IokJyWD1KlPl", "pLZxy");
      messages[constants[0]] = decryptBlowfish("LYY2QFfQRxUY+0//WL8s5K2sJGrxT320", "KmLWc");
      messages[constants[2]] = xorDecode("w5AQKAU4AhYFAmweAB1OJxYdBx04VxccTiIYEAFOIh4WBA8iExYHTg0ZFBsLJREWB08=", "wsinL");
      messages[constants[3]] = decryptDes("5nRw7zAOUmszvvIpPL8cJw==", "VJIlu");
      messages[constants[4]] = decryptBlowfish("PPIB6BOLsw9w/V/xadfLZC5kcfLQ2AGBumVwHrMF2Hg=", "FSJMZ");
      messages[constants[5]] = decryptBlowfish("thRwvhOqrx8umOzWSVt0sYKzj2bW2T3h", "EnvnW");
      messages[constants[6]] = decryptDes("i+X/qFMNmSH/XzRBdHCxqojdwfWjJ0mX", "RYrOq");
      messages[constants[7]] = decryptBlowfish("EyGfqO/9tLUHR2UmYEjVnQ==", "wgipm");
      messages[constants[8]] = decryptDes("ux4DGZ6hm7UPhk+DRMYQKCIWLD5AhLkj", "MJpye");
      messages[constants[9]] = decryptBlowfish("JsmF/RVMxf+UVbBA8Vqc9hcExOkpDKPu", "LCwOg");
   }

   private static boolean isEqual(int i, int j) {
      return i == j;
   }
   private static boolean isNonZero(int i) {
      return i != 0;
   }
   /**
    * isSameObject compares references with ==, not with equals.
    */
   private static boolean isSameObject(Object o1, Object o2) {
      return o1 == o2;
   }
   private static boolean isLess(int i, int j) {
      return i < j;
   }
   private static String xorDecode(String encoded, String password) {
      // The Base64 input is first decoded to UTF-8 text; the XOR is then applied char by char, not
      // byte by byte.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] key = password.toCharArray();
      int j = constants[1];
      char[] enc = encoded.toCharArray();
      int en = enc.length;
      int i = constants[1];
      while (isLess(i,en)) {
         // i and j advance together, so j modulo the key length cycles through the password; an
         // empty password makes the modulo throw ArithmeticException.
         sb.append((char)((enc[i]) ^ (key[j % key.length])));
         ++i;
         ++j;
      }
      return String.valueOf(sb);
   }

   private static String decryptBlowfish(String encoded, String password) {
      try {
         // The Blowfish key is the 16-byte MD5 digest of the password. On any failure the stack
         // trace is printed and null is returned, and StringBuilder.append then writes that null
         // entry as the text "null".
         SecretKeySpec sk = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         Cipher ci = Cipher.getInstance("Blowfish");
         ci.init(constants[2], sk);
         return new String(ci.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      return null;
   }

   private static String decryptDes(String encoded, String password) {
      try {
         byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
         // Arrays.copyOf cuts the 16-byte digest down to constants[8] bytes (or pads it with
         // zeros) to form the DES key. Failures are handled as in decryptBlowfish.
         SecretKeySpec sk = new SecretKeySpec(Arrays.copyOf(digestOfPassword, constants[8]), "DES");
         Cipher ci = Cipher.getInstance("DES");
         ci.init(constants[2], sk);
         return new String(ci.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      return null;
   }
}
