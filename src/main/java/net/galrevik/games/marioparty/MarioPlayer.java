/*
 * Holds a Mario Party player's game state (current board field, alive flag and dice count) and
 * builds that player's scoreboard, ranking item and ranking menu. Fields come from the shared
 * MarioParty field manager, and the current field feeds both the live scoreboard lines and the
 * ranking menu. All displayed texts come from a static array that is filled once when the class
 * loads, so every instance reads the same strings.
 */
package net.galrevik.games.marioparty;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.marioparty.utils.GameField;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

@Getter
public class MarioPlayer extends AbstractGamePlayer {

    // Texts are stored encoded and decoded once when the class is loaded
    private static String[] strings;

    private GameField currentField;
    private boolean alive = false;
    private int dices = 0;

    static {
        // Runs once at class initialisation, before any constructor, so every method can index
        // strings; an exception thrown by decryptXor here would surface as an
        // ExceptionInInitializerError.
        loadStrings();
    }

    /**
     * Ids at or beyond the field count are clamped to the end field. With 30 fields, ids 30 and 35
     * both give the end field, while 29 is looked up directly.
     */
    public void setCurrentField(int fieldId) {
        if(fieldId >= MarioParty.getInstance().getFieldManager().getFieldCount()) {
            this.currentField = MarioParty.getInstance().getFieldManager().getEndField();
            return;
        }
        this.currentField = MarioParty.getInstance().getFieldManager().getField(fieldId);
    }

    /**
     * Places a new player on the start field, so the MarioParty instance and its field manager
     * must already exist when players are created.
     */
    public MarioPlayer(UUID uuid) {
        super(uuid);
        currentField = MarioParty.getInstance().getFieldManager().getStartField();
    }

    /**
     * Builds rows from score 7 down to 1, with blank rows at 7, 4 and 1 separating two label/value
     * pairs, then starts the animation.
     */
    public void setScoreboard(){
        AnimatedScoreboard animatedScoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());
        animatedScoreboard.setScoreboard(animatedScoreboard.createDefaultScoreboard());
        animatedScoreboard.setPermanentTitle(strings[0]);
        animatedScoreboard.setSplitter(strings[1]);
        animatedScoreboard.setAnimatedTitle(strings[2]);
        animatedScoreboard.setPlaceholders();
        animatedScoreboard.setEmptyTeam(7);

        animatedScoreboard.updateTeam(strings[3],
                strings[4],
                strings[5],
                6,
                true);
        // The value line is a supplier, so the field text is recomputed on each update instead of
        // being fixed when the scoreboard is built.
        animatedScoreboard.updateTeam(strings[6],
                () -> LanguageScoreboardLine.builder(strings[19])
                        .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[20])).placeholderProvider().placeholder(strings[21], () -> {
                            String fieldCurrent = String.valueOf(currentField.getId());
                            // Numeric fields show their id, while the start and end fields show
                            // their own texts instead of a number.
                            switch (currentField.getType()){
                                case START:
                                    fieldCurrent = strings[22];
                                    break;
                                case END:
                                    fieldCurrent = strings[23];
                                    break;
                                default:
                                    break;
                            }
                            return fieldCurrent;
                        }).finish(getBukkitAPIPlayer().getHandle()).build(),
                5
        );

        animatedScoreboard.setEmptyTeam(4);

        animatedScoreboard.updateTeam(strings[7],
                strings[8],
                strings[9],
                3,
                true);
        animatedScoreboard.updateTeam(strings[10],
                () -> LanguageScoreboardLine.builder(strings[16])
                        .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[17])).placeholderProvider().placeholder(strings[18], () -> {
                            // Remaining distance is the end field id minus the current id. With
                            // the end at 40 and the player on 33, this shows 7.
                            return MarioParty.getInstance().getFieldManager().getEndField().getId() - currentField.getId();
                        }).finish(getBukkitAPIPlayer().getHandle()).build(),
                2
        );

        animatedScoreboard.setEmptyTeam(1);

        animatedScoreboard.startAnimation();

    }

    /**
     * Returns early when the state is unchanged, so hideSpectators only runs on a real transition.
     */
    public void setAlive(boolean alive) {
        if(this.alive == alive) return;
        this.alive = alive;
        MarioParty.getInstance().hideSpectators();
    }

    public void removeDice(){
        this.dices-=1;
    }

    public void addDice(){
        this.dices+=1;
    }

    public void setDices(int dices){
        this.dices = dices;
    }


    /**
     * Teleports to the stored field's location, then puts the ranking clock back into slot 4.
     */
    public void teleportField(){
        getPlayer().teleport(currentField.getLocation());
        giveRankingItem();
    }

    public void giveRankingItem(){
        getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.CLOCK).setApiPlayer(getBukkitAPIPlayer()).setName(strings[11]).build());
    }

    public void removeRankingItem(){
        // Slot 4 is the slot giveRankingItem fills; a null or non-clock item there is left
        // untouched.
        ItemStack itemStack = getPlayer().getInventory().getItem(4);
        if(itemStack == null) return;
        if(XMaterial.matchXMaterial(itemStack.getType()) != XMaterial.CLOCK) return;
        // Bukkit's remove(ItemStack) takes out every stack in the inventory equal to this one, not
        // only slot 4.
        getPlayer().getInventory().remove(itemStack);
    }

    public void openRaking(){
        PageInventory inventory = new PageInventory(getBukkitAPIPlayer(), strings[12]);
        inventory.setAllowSearch(false);
        // Each page gets a clock at slot 5 whose click is cancelled, so it cannot be taken.
        inventory.defaultItems((pageInventory) -> {
            pageInventory.setItem(new ItemBuilder(XMaterial.CLOCK).setApiPlayer(getBukkitAPIPlayer()).setName(strings[15]).build(), 5, (event) -> {
                event.setCancelled(true);
            });
        });


        // Every alive player is cast to MarioPlayer, so this needs all alive players to be of this
        // type.
        for(AbstractGamePlayer player : GameAPI.getGameApi().getAlive()){
            ItemBuilder itemBuilder = new ItemBuilder(player.getBukkitAPIPlayer().getHead()).setApiPlayer(getBukkitAPIPlayer())
                    .setName(player.getDisplayName())
                    .setLore(strings[13] + ((MarioPlayer) player).getCurrentField().getId(),
                            strings[14] + (MarioParty.getInstance().getFieldManager().getEndField().getId() - ((MarioPlayer) player).getCurrentField().getId()));
            // The sort weight is 100 minus the field id, so a player on field 12 gets 88 and
            // players further along get smaller values; clicks are cancelled.
            inventory.addItem(itemBuilder.build(), 100 - ((MarioPlayer) player).getCurrentField().getId(), (event)-> event.setCancelled(true));
        }


        // Resorting after all entries are added applies the weights before the menu opens on page
        // 1.
        inventory.resort();
        inventory.open(1);
    }

    private static void loadStrings() {
        strings = new String[24];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptCipher("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptCipher("", "");
        strings[12] = decryptCipher("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptCipher("", "");
        strings[16] = decryptCipher("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptXor("", "");
        strings[19] = decryptCipher("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decryptCipher("", "");
        strings[22] = decryptXor("", "");
        strings[23] = decryptCipher("", "");
    }

    private static String decryptXor(String encoded, String key) {
        // Base64-decodes first, then XORs each character with the key, cycling the key by index
        // modulo its length. With a 3-character key, character 4 uses key character 1.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key with MessageDigest and uses the digest bytes as the key, then Base64-decodes
     * and decrypts the text. Any failure prints the stack trace and yields null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to 8 bytes with Arrays.copyOf because a DES key spec takes 8
            // bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptCipher, a failure is printed and null is stored in that array slot
            // instead of stopping class loading.
            exception.printStackTrace();
            return null;
        }
    }


}
