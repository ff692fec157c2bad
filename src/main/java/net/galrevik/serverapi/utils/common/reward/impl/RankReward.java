/*
 * Describes a reward that gives a player a permission group named by rank for millis milliseconds,
 * and supplies the item, lore, material and messages that present it. Display, message and
 * permission strings join the rank with pieces from the TEXTS table, which three decoding helpers
 * fill once during class initialization. give records a note through NoteCreateAction and adds the
 * group with an expiry of the current time plus millis. canReceiveReward returns false once the
 * player holds a permission formed from a prefix and the rank. Equality and hashing use only rank
 * and millis.
 */
package net.galrevik.serverapi.utils.common.reward.impl;

import eu.thesimplecloud.module.permission.player.PlayerPermissionGroupInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.punishment.bukkit.actions.notes.NoteCreateAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.xversions.XMaterial;

/**
 * Lombok generates a constructor taking rank then millis and getters for both instance fields; the
 * static TEXTS gets no getter.
 */
@RequiredArgsConstructor
@Getter
public class RankReward extends Reward {

  // Encoded text pieces, decoded once when the class is loaded
  private static final String[] TEXTS = loadTexts();

  /**
   * Used unchanged as the permission group name and lowercased only for choosing the material.
   */
  private final String rank;
  /**
   * A duration, not a timestamp: give adds it to the current time to get the group's expiry.
   */
  private final long millis;

  /**
   * Each slot has a fixed index that the methods below read, so reordering slots changes every
   * message; a slot filled by decryptDes or decryptWithDigestKey holds null if that decode fails.
   */
  private static String[] loadTexts() {
    String[] texts = new String[15];
    texts[0] = decryptXor("", "");
    texts[1] = decryptXor("", "");
    texts[2] = decryptDes("", "");
    texts[3] = decryptXor("", "");
    texts[4] = decryptXor("", "");
    texts[5] = decryptXor("", "");
    texts[6] = decryptXor("", "");
    texts[7] = decryptXor("", "");
    texts[8] = decryptWithDigestKey("", "");
    texts[9] = decryptXor("", "");
    texts[10] = decryptDes("", "");
    texts[11] = decryptDes("", "");
    texts[12] = decryptWithDigestKey("", "");
    texts[13] = decryptDes("", "");
    texts[14] = decryptDes("", "");
    return texts;
  }

  // Base64-decodes the text and XORs it with the repeated key
  private static String decryptXor(String text, String key) {
    // The Base64 bytes are read as UTF-8 before XOR, so the key works on chars rather than raw
    // bytes.
    text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder result = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = 0;
    for (char c : text.toCharArray()) {
      // The key repeats: with a 3-char key, text char 4 is XORed with keyChars[1].
      result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
    }
    return result.toString();
  }

  // Decrypts Base64 text with a key derived from the digest of the given key
  private static String decryptWithDigestKey(String text, String key) {
    try {
      // The digest output is used whole as the key, so key length equals digest length.
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Decrypts Base64 text with DES, keyed by the first 8 bytes of the digest of the given key
  private static String decryptDes(String text, String key) {
    try {
      // DES needs an 8-byte key, so the digest is cut to its first 8 bytes.
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
      // A bare algorithm name leaves mode and padding to the provider's defaults.
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String getName() {
    return getRank();
  }

  @Override
  public String getItemName() {
    return getRank() + TEXTS[5];
  }

  @Override
  public List<String> getItemLore() {
    // The time shown is millis plus 5000 ms; for 86_400_000 the formatter receives 86_405_000.
    return Collections.singletonList(TEXTS[6] + TimeUtils.getTime(millis + 5000L, true, true, true, false));
  }

  @Override
  public XMaterial getXMaterialName() {
      // The hash case picks a candidate, and equals confirms it, so another rank with a colliding
      // hash keeps index -1. TEXTS[7] gives DIAMOND and TEXTS[9] gives IRON_INGOT. TEXTS[8] sets
      // index 1, which has no case of its own, so it falls to GOLD_INGOT like any unmatched rank.
      String name = rank.toLowerCase();
      int materialIndex = -1;
      switch (name.hashCode()) {
          case -318452137:
              if (name.equals(TEXTS[8])) {
                  materialIndex = 1;
              }
              break;
          case 116765:
              if (name.equals(TEXTS[9])) {
                  materialIndex = 2;
              }
              break;
          case 3237179:
              if (name.equals(TEXTS[7])) {
                  materialIndex = 0;
              }
              break;
          default:
              break;
      }
      return switch (materialIndex) {
          case 0 -> XMaterial.DIAMOND;
          case 2 -> XMaterial.IRON_INGOT;
          default -> XMaterial.GOLD_INGOT;
      };
  }

  @Override
  public int getItemAmount() {
    return 1;
  }

  @Override
  public String getNotifyMessage() {
    return TEXTS[0] + this.rank + TEXTS[1];
  }

  @Override
  public String getBroadcastMessage() {
    return TEXTS[2] + this.rank + TEXTS[3];
  }


  @Override
  public boolean canReceiveReward(APIPlayer player) {
    // For rank vip the permission checked is TEXTS[4] followed by vip.
    return !player.hasPermission(TEXTS[4] + rank);
  }

  @Override
  public void give(APIPlayer player) {
    Core.getInstance().runTaskAsync(() -> {
      // The note is created with the console as its author and passed to runTaskAsync, apart from
      // the group change below.
      new NoteCreateAction(APIPlayer.getConsole(), player.getName(), this.rank + TEXTS[13]
          + TimeUtils.getRemainTimeSmart(millis) + TEXTS[14], player).perform();
    });
    player.getPermissionPlayer(permissionPlayer -> {
      // The expiry is absolute, so 3_600_000 ms means one hour after give runs; update is called
      // after the add in the same callback.
      permissionPlayer.addPermissionGroup(new PlayerPermissionGroupInfo(rank, System.currentTimeMillis() + millis));
      permissionPlayer.update();
    });
  }

  @Override
  protected boolean canEqual(Object other) {
    return other instanceof RankReward;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof RankReward)) {
      return false;
    }
    RankReward other = (RankReward) o;
    // Checking the other side's canEqual keeps equality symmetric when a subclass overrides
    // canEqual to refuse base instances.
    if (!other.canEqual(this)) {
      return false;
    }
    if (getMillis() != other.getMillis()) {
      return false;
    }
    Object thisRank = getRank();
    Object otherRank = other.getRank();
    return thisRank == null ? otherRank == null : thisRank.equals(otherRank);
  }

  @Override
  public int hashCode() {
    int result = 1;
    long millisValue = getMillis();
    // Folds the 64-bit millis into an int by XORing its high and low halves.
    result = result * 59 + (int) (millisValue >>> 32 ^ millisValue);
    Object rankValue = getRank();
    // A null rank contributes the constant 43 instead of calling hashCode.
    result = result * 59 + (rankValue == null ? 43 : rankValue.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return TEXTS[10] + getRank() + TEXTS[11] + getMillis() + TEXTS[12];
  }

}
