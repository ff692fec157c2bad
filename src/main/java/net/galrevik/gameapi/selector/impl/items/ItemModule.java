/*
 * Shows one selector entry to a single player as a floating item held by an invisible armor stand,
 * with title, subtitle and click-prompt holograms placed around it. spawn creates and displays
 * these parts, update moves them to a new location with fixed vertical offsets, and destroy
 * removes the holograms and, on request, the two entities. The parts are kept in fields so that
 * update and destroy can reach what spawn created. Texture names, prompt text, line separators and
 * a tag key come from a static string array filled by three decoding helpers.
 */
package net.galrevik.gameapi.selector.impl.items;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemModule extends AbstractModule {

    /**
     * Holds nine strings; the constructors, spawn and the armor stand tag read them by fixed
     * index.
     */
    private static String[] decodedStrings2;

    /**
     * Distance from the player used with the slot number to place the entry when the slot is
     * non-zero.
     */
    @Getter @Setter private float radius = 3F;
    @Getter @Setter private XEntityArmorStand itemHolder;
    @Getter @Setter private Hologram titleHologram;
    @Getter @Setter private Hologram subTitleHologram;
    @Getter @Setter private Hologram clickHologram;
    @Getter @Setter private XEntityItem entityItem;
    /**
     * Extra height added to the vertical offsets in both spawn and update.
     */
    @Getter @Setter private float high = 0;

    // string constants are decoded once when the class is loaded
    static {
        decodedStrings2 = new String[9];
        decodedStrings2[0] = decodeXor("", "");
        decodedStrings2[1] = decodeDes("", "");
        decodedStrings2[2] = decodeWithDigestKey("", "");
        decodedStrings2[3] = decodeDes("", "");
        decodedStrings2[4] = decodeXor("", "");
        decodedStrings2[5] = decodeDes("", "");
        decodedStrings2[6] = decodeWithDigestKey("", "");
        decodedStrings2[7] = decodeXor("", "");
        decodedStrings2[8] = decodeDes("", "");
    }

    public ItemModule(AbstractSelector abstractSelector, BukkitAPIPlayer apiPlayer, String name, String subTitle, ItemStack displayItem, int slot) {
        // The last superclass argument is the texture, here taken from the decoded array.
        super(abstractSelector, apiPlayer, name, subTitle, displayItem, slot, decodedStrings2[0]);
    }

    public ItemModule(AbstractSelector abstractSelector, BukkitAPIPlayer apiPlayer, String name, String subTitle, ItemStack displayItem, int slot, String texture) {
        super(abstractSelector, apiPlayer, name, subTitle, displayItem, slot, texture);
    }

    public ItemModule(AbstractSelector abstractSelector, BukkitAPIPlayer apiPlayer, String name, String subTitle, ItemStack displayItem, Location location) {
        // No slot is passed here, so spawn only moves this entry if getSlot() is non-zero.
        super(abstractSelector, apiPlayer, name, subTitle, displayItem, location, decodedStrings2[1]);
    }

    @Override
    public void spawn() {
        // Delegates to spawn(String) with a decoded texture.
        spawn(decodedStrings2[2]);
    }

    @Override
    public void spawn(String texture) {

        // A slot of 0 keeps the stored location; otherwise it is recomputed from the player's
        // position, and with high 0 it sits 1.45 blocks up.
        if (getSlot() != 0) {
            this.setLocation(LocationUtils.get(this.getApiPlayer().getPlayer().getLocation(), this.getSlot(), this.radius).add(0, 1.45 + high, 0));
        }

        // Based on the location after any recalculation: a player at y 64 with high 0 gives a
        // location of 65.45 and a subtitle at 64.5.
        Location subTitleLocation = this.getLocation().clone().subtract(0, .95 + high, 0);

        // With no item stack, entityItem keeps its current value, which is why the later setItem
        // call is guarded.
        if (this.getItemStack() != null) {
            this.entityItem = XEntityItem.create(this.getItemStack(), this.getLocation());
            this.entityItem.display(this.getApiPlayer().getPlayer());
        }

        Location clickLocation = this.getLocation().clone().add(0, .75, 0);
        this.clickHologram = new Hologram(clickLocation, new String[]{decodedStrings2[3]});
        this.clickHologram.setAllowIllegalSpawn(true);
        this.clickHologram.display(this.getApiPlayer().getPlayer());
        // Only the click hologram registers interaction, passing clicks to the handler inherited
        // from the base module.
        this.clickHologram.setRegisterInteract(true);
        this.clickHologram.setOnInteract(this.getOnInteract());

        Location titleLocation = this.getLocation();
        List<String> titleLines;
        if (this.getTitle().contains(decodedStrings2[4])) {
            // String.split takes a regular expression, and Arrays.asList returns a fixed-size
            // list.
            titleLines = Arrays.asList(this.getTitle().split(decodedStrings2[5]));
        } else {
            titleLines = Collections.singletonList(this.getTitle());
        }
        this.titleHologram = new Hologram(titleLocation, titleLines);
        this.titleHologram.setAllowIllegalSpawn(true);
        // Only the title is made a marker; the subtitle gets neither this nor the illegal-spawn
        // flag.
        this.titleHologram.setMarker(true);
        this.titleHologram.display(this.getApiPlayer().getPlayer());

        List<String> subTitleLines;
        if (this.getSubTitle().contains(decodedStrings2[6])) {
            subTitleLines = Arrays.asList(this.getSubTitle().split(decodedStrings2[7]));
        } else {
            subTitleLines = Collections.singletonList(this.getSubTitle());
        }
        this.subTitleHologram = new Hologram(subTitleLocation, subTitleLines);
        this.subTitleHologram.display(this.getApiPlayer().getPlayer());

        // The invisible armor stand at the base location carries the item entity for this player.
        this.itemHolder = XEntityArmorStand.create(this.getLocation());
        this.itemHolder.setInvisible(true);
        this.itemHolder.setTag(decodedStrings2[8], 2039589);
        this.itemHolder.display(this.getApiPlayer().getPlayer());

        if (this.entityItem != null) {
            this.getItemHolder().setItem(this.getApiPlayer().getPlayer(), this.entityItem);
        }

    }

    @Override
    public void update(Object o) {
        // A non-Location argument throws ClassCastException here, before any try block. A null
        // passes the cast, and each move below then fails and is ignored.
        Location location = (Location) o;

        // The update hook runs before any part is moved.
        if (getOnUpdate() != null) {
            this.getOnUpdate().run();
        }

        // Each part is moved inside its own try block, so an error on one part does not stop the
        // others.
        try {
            if (itemHolder != null) {
                // Example with a location at y 70 and high 0.5: holder and title go to 70.3,
                // subtitle to 69.5, click prompt to 71.25.
                double y = location.getY() + high - 0.20;
                Location clone = location.clone();
                clone.setY(y);
                this.teleport(itemHolder, clone);
            }
        } catch (Exception e) {
        }

        try {
            if (titleHologram != null) {
                this.titleHologram.teleport(this.getApiPlayer(), location.clone(), location.getY() + high - .20);
            }
        } catch (Exception e) {
        }

        try {
            if (subTitleHologram != null) {
                this.subTitleHologram.teleport(this.getApiPlayer(), location.clone(), location.getY() + high - 1);
            }
        } catch (Exception e) {
        }

        try {
            if (clickHologram != null) {
                this.clickHologram.teleport(this.getApiPlayer(), location.clone(), location.getY() + high + .75);
            }
        } catch (Exception e) {
        }

    }

    private void teleport(XEntityArmorStand itemHolder, Location location) {
        // The move is sent only to the owning player's view.
        itemHolder.teleport(location, this.getApiPlayer().getPlayer());
    }

    @Override
    public void destroy(boolean destroyAll) {
        // Holograms are removed whatever the flag, with destroyAll passed along to each.
        if (titleHologram != null) {
            this.titleHologram.destroy(this.getApiPlayer().getPlayer(), destroyAll);
        }
        if (subTitleHologram != null) {
            this.subTitleHologram.destroy(this.getApiPlayer().getPlayer(), destroyAll);
        }
        if (clickHologram != null) {
            this.clickHologram.destroy(this.getApiPlayer().getPlayer(), destroyAll);
        }

        // When false, the item entity and armor stand stay, so a later update can still move them.
        if (!destroyAll) return;

        if(this.entityItem != null){
            this.entityItem.destroy(this.getApiPlayer().getPlayer());
        }
        if(this.itemHolder != null){
            this.itemHolder.destroy(this.getApiPlayer().getPlayer());
        }

    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key's characters in
     * turn; with a key of three characters, the fourth input character uses the first key
     * character again.
     */
    private static String decodeXor(String encoded, String key) {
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

    private static String decodeDes(String encoded, String key) {
        try {
            // The key digest is cut or zero-padded to the 8 bytes a DES key takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints the stack trace and returns null, which then becomes the array
            // entry.
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeWithDigestKey(String encoded, String key) {
        try {
            // Unlike decodeDes, the full digest is used as the key bytes, and the algorithm names
            // come from the literals given.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
