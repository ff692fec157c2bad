/*
 * Toggles the sender's jump-and-run: if one is active it is stopped and the player is teleported
 * to a stored warp, otherwise a new run is attached and started. The static block fills the
 * integer table first, because the warp-name array is sized and indexed from it.
 */
package net.galrevik.games.lobby.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.games.lobby.jumpandrun.JumpAndRun;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;

import org.bukkit.command.CommandSender;

@CommandAlias("jumpandrun|jar")
public class JumpAndRunCommand extends CoreCommand {

  // Base64-decodes the input and XORs each character with the repeating key.
  private static String decodeString(String string, String key) {
    string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    final StringBuilder stringBuilder = new StringBuilder();
    char[] chars = key.toCharArray();
    // The index j advances with i, so j % chars.length cycles the key; with a three-character key
    // the indices run 0, 1, 2, 0 and so on.
    for (int i = 0, j = 0, charsLength = string.toCharArray().length; i < charsLength; i++, j++) {
      stringBuilder.append((char) (string.toCharArray()[i] ^ chars[j % chars.length]));
    }
    return String.valueOf(stringBuilder);
  }

  private static void initStrings() {
    // intConstants[1] is 1, so the array holds exactly one name.
    warpNames = new String[intConstants[2 - 1]];
    warpNames[intConstants[0]] = decodeString("", "");
  }

  private static int[] intConstants;
  static {
    initConstants();
    initStrings();
  }

  @Default
  public void onJumpAndRun(CommandSender sender) {

    LobbyPlayer player = (LobbyPlayer) Core.getInstance().getBySender(sender).bukkit().getGamePlayer();
    if(player.getJumpAndRun()!=null) {
      player.getJumpAndRun().stop(false);
      // An active run is ended before the teleport, and returning here skips creating a new run.
      player.teleportWarp(warpNames[intConstants[0]], true, false);
      return;
    }

    // The run is stored on the player before next(null) is called on it.
    player.setJumpAndRun(new JumpAndRun(player));
    player.getJumpAndRun().next(null);

  }

  private static String[] warpNames;

  private static void initConstants() {
    intConstants = new int[2 - 1 + 1];
    intConstants[0] = 0;
    intConstants[1] = 1;
  }

}
