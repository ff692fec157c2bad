/*
 * Builds a chest-style selector menu for one player. prepare lays out a 45-slot inventory with a
 * placeholder frame, an empty module row at slots 28–34 and the main item at slot 13. spawn then
 * runs prepare, spawns every registered module and opens the menu, all inside one Core task.
 * Modules ask getNextSlot for positions, and once the row is used up the menu is rebuilt as a
 * 54-slot inventory with a second row at 37–43. Closing the menu destroys the selector and
 * detaches it from the player, while label texts are decoded once at class load into a shared
 * static array.
 */
package net.galrevik.gameapi.selector.impl.inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class InventorySelector extends AbstractSelector {

    /**
     * Shared by all instances: index 0 prefixes the title, 1 and 4 prefix lore lines, 2 is the
     * marker that enables splitting and 3 is the regex passed to String.split.
     */
    private static String[] texts;

    /**
     * getNextSlot replaces this handler when the menu grows, so callers must re-read it through
     * the getter instead of keeping an old reference.
     */
    private InventoryHandler inventoryHandler;

    static {
        loadTexts();
    }

    public InventorySelector(BukkitAPIPlayer apiPlayer) {
        super(apiPlayer);

    }

    @Override
    public void prepare() {
        this.inventoryHandler = new InventoryHandler(this.getApiPlayer(), texts[0] + this.getName(), 45);
        // Every slot is framed with the placeholder first, then the next line clears slots 28
        // through 34 so modules can occupy them.
        this.inventoryHandler.fillFirstPlaceholder(0, 44);
        this.inventoryHandler.fill(new ItemStack(Material.AIR), 28, 34);
        this.inventoryHandler.setMayClick(true);
        // Passes sendBack false because the inventory is already closing, so destroy does not
        // close it again.
        this.inventoryHandler.setOnClose((event) -> destroy(false, SelectorDestroyEvent.DestroyReason.INTERACT));

        if (this.getMainItemStack() != null) {

            ItemBuilder builder = new ItemBuilder(this.getMainItemStack()).setApiPlayer(this.getApiPlayer()).setName(this.getName());


            List<String> lores = new ArrayList<>();
            // A non-empty description always adds one whole lore line; if it also contains the
            // marker, each split piece is appended after it, so the text appears both whole and
            // split.
            if (!this.getDescription().isEmpty())
                lores.add(texts[1] + this.getDescription());
            if (this.getDescription().contains(texts[2])) {
                for (String line : this.getDescription().split(texts[3])) {
                    lores.add(texts[4] + line);
                }
            }
            if (!lores.isEmpty())
                builder.setLore(lores);

            // Slot 13 holds the main item, and its handler cancels clicks so the item cannot be
            // taken.
            this.inventoryHandler.setItem(builder.build(this.getMainItemStackLanguageKey()), 13, (event) -> event.setCancelled(true));
        }
    }

    public void setInventoryHandler(InventoryHandler inventoryHandler) {
        this.inventoryHandler = inventoryHandler;
    }

    public InventoryHandler getInventoryHandler() {
        return this.inventoryHandler;
    }

    @Override
    public void spawn() {
        // prepare must run before the modules spawn because they place items into the handler it
        // creates; open comes last so the player sees the finished layout.
        Core.getInstance().runTask(() -> {
            this.prepare();
            this.getModules().forEach(AbstractModule::spawn);

            this.inventoryHandler.open();

        });
    }

    @Override
    public int getNextSlot(int index) {
        // Example: from 28 the next slot is 29; from 34, the last slot of the first row, the menu
        // grows to six rows and the next slot is 37.
        if (index == 34) {
            InventoryHandler handler = new InventoryHandler(
                    getApiPlayer(),
                    getInventoryHandler().getName(),
                    54
            );
            handler.setItems(this.inventoryHandler.getItems());
            // Both the item map and the raw contents are copied, so click handlers and visible
            // stacks carry over; then row 37–43 is cleared and the new bottom row 45–53 is framed.
            handler.getInventory().setContents(this.inventoryHandler.getInventory().getContents());
            handler.fill(XMaterial.AIR.parseItem(), 37, 43);
            handler.fillFirstPlaceholder(45, 53);
            this.inventoryHandler = handler;
            index = 37;
            setSlot(index);
            return index;
        }
        index++;
        setSlot(index);
        return index;
    }

    @Override
    public AbstractModule createModule(String name, String description, ItemStack itemStack, int leftSpacing) {
        AbstractModule module = new InventoryModule(this, this.getApiPlayer(), name, description, itemStack, leftSpacing);
        this.getModules().add(module);
        return module;
    }

    @Override
    public AbstractModule createModule(String name, String description, ItemStack itemStack, int leftSpacing, String languageKey) {
        AbstractModule module = new InventoryModule(this, this.getApiPlayer(), name, description, itemStack, leftSpacing, languageKey);
        this.getModules().add(module);
        return module;
    }

    @Override
    public void destroy(boolean sendBack, SelectorDestroyEvent.DestroyReason reason) {
        // Only an explicit send-back closes the client view; in either case the selector is marked
        // dead and unlinked from the player.
        if (sendBack) {
            this.getApiPlayer().getPlayer().closeInventory();
        }
        this.setAlive(false);
        this.getApiPlayer().setSelector(null);
    }

    private static void loadTexts() {
        // Runs from the static initializer, so these values exist before any instance is built.
        texts = new String[5];
        texts[0] = xorDecode("", "");
        texts[1] = xorDecode("", "");
        texts[2] = desDecode("", "");
        texts[3] = xorDecode("", "");
        texts[4] = xorDecode("", "");
    }

    // Decodes a Base64 text and decrypts it with DES, using the first 8 digest bytes of the key
    private static String desDecode(String encoded, String key) {
        try {
            // The digest is cut to 8 bytes because a DES key is 8 bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the trace is printed and null is returned, which the caller stores
            // unchanged.
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs each char with the key, cycling through the key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats: with a 3-char key, decoded char 4 is XORed with key char 1.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
