/*
 * Handles players right-clicking blocks in the lobby quiz. Each click passes through filters in
 * order: right-click on a block, a clicked block is present, and the block type name contains the
 * single string-table entry. Then the player's quiz is asked to add that block as a button, and a
 * false result cancels the event. The static initializer builds the int table before the string
 * table, because the string table's size and index come from it.
 */
package net.galrevik.games.lobby.quiz;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class BukkitEventHandler extends BukkitHandler {

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotSame(Object o, Object o1) {
        return o != o1;
    }

    /**
     * intTable[1] is one, so it serves as the string table size and as the true flag for
     * cancelling.
     */
    private static void initIntTable() {
        intTable = new int[2];
        intTable[0] = (39 ^ 82 ^ (50 ^ 5)) & (28 + 117 - 14 + 2 ^ 90 + 128 - 67 + 48 ^ -" ".length());
        intTable[1] = " ".length();
    }

    // Base64-decodes the text, then XORs each char with the key, cycling through the key.
    private static String decryptString(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int keyIndex = intTable[0];
        final char[] charArray2 = s3.toCharArray();
        final int length2 = charArray2.length;
        int index = intTable[0];
        while (isLessThan(index, length2)) {
            // The key index wraps with modulo, so with a three-char key the fifth char (index 4)
            // uses key char 1.
            sb.append((char) (charArray2[index] ^ charArray[keyIndex % charArray.length]));
            keyIndex++;
            index++;
            if ("  ".length() <= 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    private static String[] stringTable;
    private static int[] intTable;

    static {
        // Must run first: initStringTable reads intTable for its size and slot index.
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        stringTable = new String[intTable[1]];
        stringTable[intTable[0]] = decryptString("", "");
    }

    @Override
    public void onPlayerInteract(final BukkitAPIPlayer bukkitAPIPlayer, final PlayerInteractEvent playerInteractEvent) {
        if (isNotSame(playerInteractEvent.getAction(), Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        if (isNull(playerInteractEvent.getClickedBlock())) {
            return;
        }
        // Compares against the Material enum constant's name, so partial matches count.
        if (!playerInteractEvent.getClickedBlock().getType().name().contains(stringTable[intTable[0]])) {
            return;
        }
        // A game player that is not a LobbyPlayer makes this cast throw ClassCastException.
        if (!((LobbyPlayer) bukkitAPIPlayer.getGamePlayer()).getQuiz().addButton(playerInteractEvent.getClickedBlock())) {
            // intTable[1] is one, so this passes true and stops the click's default block
            // interaction.
            playerInteractEvent.setCancelled(intTable[1] != 0);
        }
    }
}
