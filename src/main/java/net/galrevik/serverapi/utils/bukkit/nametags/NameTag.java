/*
 * Manages per-player name tags built from scoreboard-team packets, so that each viewer sees either
 * a player's real tag or nicked tag. Each NameTag wraps one API player, while static collections
 * shared by all instances hold the real and fake tag data and which players currently have a tag.
 * setTag and setDefaultPrefix first send a team-removal packet for the stored data, store the new
 * data, then send a team-create packet. updateReceivers and updateDisplay re-send the stored data
 * when viewers change, and viewers on the NickAPI bypass list get the real name and real data.
 */
package net.galrevik.serverapi.utils.bukkit.nametags;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.packetwrapper.WrapperPlayServerScoreboardTeam;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import xyz.haoshoku.nick.api.NickAPI;

/**
 * Lombok skips static fields here, so equality and hash code depend only on apiPlayer.
 */
@EqualsAndHashCode
public class NameTag {

  // Encoded string constants, decoded once when the class is loaded
  private static final String[] STRINGS = new String[8];

  static {
    // Every slot is filled once at class load so later methods can index fixed positions; a failed
    // cipher decode leaves null in its slot.
    STRINGS[0] = decodeXor("", "");
    STRINGS[1] = decodeCipher("", "");
    STRINGS[2] = decodeCipher("", "");
    STRINGS[3] = decodeDes("", "");
    STRINGS[4] = decodeCipher("", "");
    STRINGS[5] = decodeDes("", "");
    STRINGS[6] = decodeDes("", "");
    STRINGS[7] = decodeXor("", "");
  }

  @Getter private final BukkitAPIPlayer apiPlayer;

  /**
   * Static, so every NameTag instance shares it; a UUID is added on each setTag call, and hasTag
   * checks membership here.
   */
  @Getter private static final List<UUID> tagUsed = new ArrayList<>();
  /**
   * Real data is sent to viewers on the player's bypass list, and fake data to everyone else; both
   * maps are keyed by the tagged player's UUID.
   */
  @Getter private static final HashMap<UUID, NameTagData> realNameTagDatas = new HashMap<>();
  @Getter private static final HashMap<UUID, NameTagData> fakeNameTagDatas = new HashMap<>();

  public NameTag(BukkitAPIPlayer apiPlayer) {
    this.apiPlayer = apiPlayer;
  }

  /**
   * Re-sends this player's stored tags to all online players, with bypass viewers getting the real
   * data and the rest the fake data. Data flagged as default is rebuilt through setDefaultPrefix,
   * so it picks up the current rank and suffix.
   */
  public void updateReceivers() {
    List<Player> allOnlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
    List<Player> bypassPlayers = new ArrayList<>();
    List<UUID> bypassUUIDs = NickAPI.getBypassList(this.apiPlayer.getPlayer());

    // Iterates over a copy because matching players are removed from allOnlinePlayers inside the
    // loop, which would otherwise throw ConcurrentModificationException.
    for (Player player : new ArrayList<>(allOnlinePlayers)) {
      if (bypassUUIDs.contains(player.getUniqueId())) {
        bypassPlayers.add(player);
        allOnlinePlayers.remove(player);
      }
    }

    NameTagData realTagData = realNameTagDatas.get(apiPlayer.getUniqueId());
    NameTagData fakeTagData = fakeNameTagDatas.get(apiPlayer.getUniqueId());

    if (!realTagData.isDefaultPrefix()) {
      setTag(realTagData, bypassPlayers, true, false);
    } else {
      setDefaultPrefix(bypassPlayers, true);
    }

    if (!fakeTagData.isDefaultPrefix()) {
      setTag(fakeTagData, allOnlinePlayers, false, false);
    } else {
      setDefaultPrefix(allOnlinePlayers, false);
    }
  }

  /**
   * Does nothing while offline; a player who is not nicked shows one default tag to everyone, sent
   * as real, while a nicked player is split by bypass list as in updateReceivers.
   */
  public void setDefaultPrefix() {
    if(!apiPlayer.isOnline()) return;
    if (!apiPlayer.getHandle().isNicked()) {
      setDefaultPrefix(Bukkit.getOnlinePlayers(), true);
    } else {
      List<Player> allOnlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
      List<Player> bypassPlayers = new ArrayList<>();
      List<UUID> bypassUUIDs = NickAPI.getBypassList(this.apiPlayer.getPlayer());

      for (Player player : new ArrayList<>(allOnlinePlayers)) {
        if (bypassUUIDs.contains(player.getUniqueId())) {
          bypassPlayers.add(player);
          allOnlinePlayers.remove(player);
        }
      }
      setDefaultPrefix(bypassPlayers, true);
      setDefaultPrefix(allOnlinePlayers, false);
    }
  }


  /**
   * Updates a single viewer, this instance's player: for each tagged player it picks real data if
   * the viewer is on that player's bypass list, fake data otherwise, and sends it only to the
   * viewer. The loop variable apiPlayer shadows the field, so this.apiPlayer is the viewer.
   */
  public void updateDisplay() {
    // Copied because setTag and setDefaultPrefix on each target remove and re-add its UUID in
    // tagUsed during the loop.
    List<UUID> allUsedPlayers = new ArrayList<>(tagUsed);
    for (UUID uuid : allUsedPlayers) {
      BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(uuid);
      if (!apiPlayer.isOnline()) {
        continue;
      }
      boolean bypass =
          NickAPI.getBypassList(apiPlayer.getPlayer()).contains(this.apiPlayer.getUniqueId());
      NameTagData nameTagData;
      if (bypass) {
        nameTagData = realNameTagDatas.get(uuid);
      } else {
        nameTagData = fakeNameTagDatas.get(uuid);
      }
      if (nameTagData.isDefaultPrefix()) {
        apiPlayer.getNameTag().setDefaultPrefix(Collections.singleton(this.apiPlayer.getPlayer()), bypass);
        continue;
      }
      apiPlayer.getNameTag().setTag(nameTagData, Collections.singleton(this.apiPlayer.getPlayer()), bypass, false);
    }
  }

  public void setDefaultPrefix(Collection<? extends Player> players, boolean real) {
    // The team name always uses the non-real rank's sort value, so real and fake tags share one
    // team name while prefix and color follow the chosen rank; a sort of 3 and a short id of ab12
    // give 3ab12.
    String teamName = apiPlayer.getRank(false).getSort() + apiPlayer.getShortUniqueId();
    removeTag(players, real);
    String prefix = apiPlayer.getRank(real).getTabPrefix();
    String suffix = getDefaultSuffix();
    // ChatColor.valueOf throws IllegalArgumentException when the rank's raw color is not a
    // ChatColor constant name.
    ChatColor chatColor = ChatColor.valueOf(apiPlayer.getRank(real).getRawChatColor());
    // Passing overwrite as true makes setTag store this default data in both maps.
    setTag(new NameTagData(teamName, prefix, suffix, chatColor, true), players, real, true);
  }

  /**
   * A ranked game takes the player's league suffix first; otherwise a clan member who is not
   * nicked gets the clan tag, so no clan tag appears next to a nickname.
   */
  public String getDefaultSuffix() {
    String suffix = STRINGS[0];

    if (GameAPI.hasGameApi() && GameAPI.getGameApi().isRanked()) {
      suffix = apiPlayer.getGamePlayer().getEloLiga().getSuffix();
    } else if (this.apiPlayer.getHandle().isInClan()
        && !this.apiPlayer.getHandle().isNicked()) {

      // The clan's color code goes before the tag so the tag is drawn in that color.
      suffix =
          STRINGS[1]
              + apiPlayer.getHandle().getClan().getColor().getColorCode()
              + apiPlayer.getHandle().getClan().getTag()
              + STRINGS[2];
    }

    return suffix;
  }

  public void setTag(NameTagData nameTagData,
                     Collection<? extends Player> players, boolean real, boolean overwrite) {
    // Runs before the maps change, because removeTag reads the previously stored data to name the
    // team it removes.
    removeTag(players, real);
    tagUsed.add(this.apiPlayer.getUniqueId());
    if (real) {
      realNameTagDatas.put(this.apiPlayer.getUniqueId(), nameTagData);
      // Fills the other map too when it is empty or overwrite is set, so both maps hold an entry
      // after any setTag call.
      if (!fakeNameTagDatas.containsKey(this.apiPlayer.getUniqueId()) || overwrite) {
        fakeNameTagDatas.put(this.apiPlayer.getUniqueId(), nameTagData);
      }
    } else {
      fakeNameTagDatas.put(this.apiPlayer.getUniqueId(), nameTagData);
      if (!realNameTagDatas.containsKey(this.apiPlayer.getUniqueId()) || overwrite) {
        realNameTagDatas.put(this.apiPlayer.getUniqueId(), nameTagData);
      }
    }
    try {
      WrapperPlayServerScoreboardTeam team = new WrapperPlayServerScoreboardTeam();
      List<String> players2 = new ArrayList<>();
      // The team entry must match the name the viewer sees: the real name for real tags, the
      // display name for fake ones.
      players2.add(real ? this.apiPlayer.getName() : this.apiPlayer.getDisplayName());
      team.setName(nameTagData.getName());
      team.setDisplayName(nameTagData.getName());
      team.setPrefix(nameTagData.getPrefix());
      team.setSuffix(nameTagData.getSuffix());
      team.setNameTagVisibility(STRINGS[3]);
      // Mode 0 creates the team with its members; removeTag and clearTeams use mode 1 to remove
      // it.
      team.setMode(0);
      team.setPackOptionData(0);
      team.setPlayers(players2);
      team.setColor(nameTagData.getChatColor());
      team.saveSubPacket();
      processPacket(players, team);
    } catch (Exception ex ) {
      ex.printStackTrace();
    }
  }

  public NameTagData getFakeNameTagData() {
    return fakeNameTagDatas.get(this.apiPlayer.getUniqueId());
  }

  public NameTagData getRealNameTagData() {
    return realNameTagDatas.get(this.apiPlayer.getUniqueId());
  }

  /**
   * Drops the player from tagUsed, then, only if data is stored in the chosen map, sends a mode 1
   * removal for that team to every given player without the visibility check used by
   * processPacket.
   */
  public void removeTag(Collection<? extends Player> players, boolean real) {
    if (this.hasTag()) {
      tagUsed.remove(this.apiPlayer.getUniqueId());
    }

    if (!realNameTagDatas.containsKey(this.apiPlayer.getUniqueId()) && real) {
      return;
    }
    if (!fakeNameTagDatas.containsKey(this.apiPlayer.getUniqueId()) && !real) {
      return;
    }
    try {

      NameTagData nameTagData;
      if (real) {
        nameTagData = realNameTagDatas.get(this.apiPlayer.getUniqueId());
      } else {
        nameTagData = fakeNameTagDatas.get(this.apiPlayer.getUniqueId());
      }
      WrapperPlayServerScoreboardTeam team = new WrapperPlayServerScoreboardTeam();
      List<String> players2 = new ArrayList<>();
      players2.add(real ? this.apiPlayer.getName() : this.apiPlayer.getDisplayName());
      team.setName(nameTagData.getName());
      team.setDisplayName(nameTagData.getName());
      team.setNameTagVisibility(STRINGS[4]);
      team.setMode(1);
      team.setPlayers(players2);
      team.saveSubPacket();
      for (Player player : players) {
        team.sendPacket(player);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Same effect as removeTag, since default tags are stored and removed like any other tag.
   */
  public void removeDefaultPrefix(Collection<? extends Player> players, boolean real) {
    removeTag(players, real);
  }

  /**
   * Sends a removal for the team name each cached rank would produce, covering both the display
   * name and real name, to every online player, so a team left from any earlier rank is cleared.
   */
  public void clearTeams() {
    try {

      List<String> players = new ArrayList<>();
      players.add(apiPlayer.getDisplayName());
      players.add(apiPlayer.getName());

      for (Rank rank : Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().values()) {
        WrapperPlayServerScoreboardTeam team = new WrapperPlayServerScoreboardTeam();
        team.setName(rank.getSort() + "" + apiPlayer.getShortUniqueId());
        team.setDisplayName(rank.getSort() + "" + apiPlayer.getShortUniqueId());
        team.setNameTagVisibility(STRINGS[5]);
        team.setMode(1);
        team.setPlayers(players);
        team.saveSubPacket();
        for (Player player : Bukkit.getOnlinePlayers()) {
          team.sendPacket(player);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Checks the shared tagUsed list.
   */
  public boolean hasTag() {
    return tagUsed.contains(this.apiPlayer.getUniqueId());
  }

  // Sends the team packet only to online players who can see this player
  private void processPacket(Collection<? extends Player> players,
      WrapperPlayServerScoreboardTeam team) {
    for (Player player : players) {
      if (!player.isOnline()) {
        continue;
      }
      if (!player.canSee(apiPlayer.getPlayer())) {
        continue;
      }
      team.sendPacket(player);
    }
  }

  /**
   * Paired with the Lombok equals so a subclass can refuse equality with a plain NameTag.
   */
  protected boolean canEqual(Object other) {
    return other instanceof NameTag;
  }

  @Override
  public String toString() {
    // Wraps the player's own text form between two decoded constants.
    return STRINGS[6] + getApiPlayer() + STRINGS[7];
  }

  /**
   * Base64-decodes the input, then XORs each character with the key character at the same
   * position, wrapping around the key.
   */
  private static String decodeXor(String encoded, String key) {
    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder decoded = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = 0;
    for (char c : encoded.toCharArray()) {
      // With a three-character key, the fourth encoded character uses key character 0 because 3 %
      // 3 is 0.
      decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
    }
    return String.valueOf(decoded);
  }

  /**
   * Hashes the key text with the named digest to build the key, decrypts the Base64-decoded input
   * and reads it as UTF-8; returns null after printing any error.
   */
  private static String decodeCipher(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(cipher.doFinal(Base64.getDecoder()
          .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  private static String decodeDes(String encoded, String key) {
    try {
      // DES needs an 8-byte key, so the digest is cut to its first 8 bytes.
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(cipher.doFinal(Base64.getDecoder()
          .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

}
