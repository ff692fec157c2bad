/*
 * Builds a per-player chest menu that lists every map of a MapVoting as one clickable item whose
 * stack size shows its current vote count. The constructor sizes the inventory from rows(),
 * registers hooks that add or remove this menu in the static inventories map on open and close,
 * and then calls update(). update() first empties the map slots, then draws the placeholder border
 * and places the map items row by row. The texts array is filled once, when the class loads, and
 * supplies the title, the lore prefix and the two refusal messages used by the click handler.
 */
package net.galrevik.gameapi.map.voting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MapVotingInventory {

    // encoded inventory title, lore prefix and chat messages
    private static final String[] texts;

    /**
     * Player who owns this menu; it is the key in inventories and the target of every message and
     * vote.
     */
    private final BukkitAPIPlayer apiPlayer;
    private final InventoryHandler inventoryHandler;
    /**
     * Holds only menus that are currently open: an entry is added by the open hook and removed by
     * the close hook, both keyed on the owning player.
     */
    @Getter private static final HashMap<BukkitAPIPlayer, MapVotingInventory> inventories = new HashMap<>();
    private final MapVoting mapVoting;

    static {
        texts = new String[4];
        texts[0] = decryptDes("", "");
        texts[1] = decodeXor("", "");
        texts[2] = decryptCipher("",
                "");
        texts[3] = decryptDes("",
                "");
    }

    public void open() {
        inventoryHandler.open();
    }

    public MapVotingInventory(BukkitAPIPlayer apiPlayer, MapVoting mapVoting) {
        this.mapVoting = mapVoting;
        this.apiPlayer = apiPlayer;
        // One border row above and one below the map rows, so 10 maps give rows() = 2 and a
        // 36-slot inventory.
        this.inventoryHandler = new InventoryHandler(apiPlayer, texts[0], 9 * (2 + rows()));

        this.inventoryHandler.setMayClick(true);
        this.inventoryHandler.setOnClose(event -> {
            inventories.remove(this.apiPlayer);
        });
        this.inventoryHandler.setOnOpen( event -> {
            inventories.put(this.apiPlayer, this);
        });

        this.update();
    }

    /**
     * Empties the inner slots of each map row (10–16, 19–25, 28–34) so that stale items from an
     * earlier update() do not remain; the later branches repeat the earlier ranges, giving the
     * same result as clearing each row once.
     */
    private void clearTeams() {

        int rows = this.rows();

        if(rows >= 1) {
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 10, 16);
        }

        if(rows >= 2) {
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 10, 16);
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 19, 25);
        }

        if(rows >= 3) {
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 10, 16);
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 19, 25);
            this.inventoryHandler.fill(new ItemStack(Material.AIR), 28, 34);
        }
    }

    /**
     * Allows seven maps per row and at most three rows: 0 to 7 maps give 1, 8 to 14 give 2, and 15
     * or more give 3. The count comes from the maps list.
     */
    public int rows() {
        int maxPlayers = this.mapVoting.getMaps().size();

        if (maxPlayers <= 7) {
            return 1;
        } else if (maxPlayers <= 14) {
            return 2;
        } else {
            return 3;
        }
    }

    public void update() {
        this.clearTeams();

        int rows = this.rows();
        // The top row is covered first; each branch then adds the side and lower border ranges
        // needed for that many map rows.
        this.inventoryHandler.fillFirstPlaceholder(0, 9);

        if(rows >= 1) {
            this.inventoryHandler.fillFirstPlaceholder(17, 26);
        }

        if(rows >= 2) {
            this.inventoryHandler.fillFirstPlaceholder(17, 18);
            this.inventoryHandler.fillFirstPlaceholder(26, 35);
        }

        if(rows >= 3) {
            this.inventoryHandler.fillFirstPlaceholder(17, 18);
            this.inventoryHandler.fillFirstPlaceholder(26, 27);
            this.inventoryHandler.fillFirstPlaceholder(35, 44);
        }

        // Slot 10 is the second column of the first row below the top border.
        int slot = 10;

        for (Map map : this.mapVoting.getMaps()) {

            // jump over the border slots to the next row
            if(slot == 17) {
                slot = 19;
            }

            if(slot == 26) {
                slot = 28;
            }

            if(slot == 35) {
                slot = 27;
            }

            // The stack amount equals the map's vote count, and the lore is texts[1] followed by
            // the map's builder.
            this.inventoryHandler.setItem(new ItemBuilder(map.getMaterial()).setApiPlayer(this.apiPlayer).allowIllegal().setName(map.getDisplayName())
                    .setLore(texts[1] + map.getBuilder()).setAmount(mapVoting.getVotes(map)).build(), slot, event -> {

                        // Votes are accepted only during the lobby phase; otherwise the player
                        // gets texts[2] and nothing changes.
                        if(!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) {
                            apiPlayer.sendMessage(apiPlayer.getPrefix() + texts[2]);
                            return;
                        }

                // Refuses the vote once the current countdown is below 6: at 5 the player gets
                // texts[3], while at 6 the vote is still counted.
                if(GameAPI.getGameApi().getPhaseAdapter().getCurrentPhase().getCountdown().getCurrentTime() < 6 ){
                    apiPlayer.sendMessage(apiPlayer.getPrefix() + texts[3]);
                    return;
                }

                // The vote is recorded before the player's inventory is closed.
                this.mapVoting.addVote(this.apiPlayer.getGamePlayer(), map);
                apiPlayer.getPlayer().closeInventory();
            });

            slot++;

        }

    }

    /**
     * Hashes the key, keeps the first 8 digest bytes as the DES key, Base64-decodes the input,
     * decrypts it and reads the result as UTF-8. Any exception is printed and null is returned, so
     * the matching texts entry would be null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, but uses the whole digest as the key. Failures also print the
     * exception and return null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key character
     * at the same position modulo the key length. With a two-character key, index 3 uses
     * keyChars[1]. Unlike the other decoders, this one catches no exceptions.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
