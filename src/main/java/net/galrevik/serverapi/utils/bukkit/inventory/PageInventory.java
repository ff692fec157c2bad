/*
 * Builds a paged chest menu for one player. Callers register items with an optional order through
 * addItem, which groups them in itemStacks by that order. resort() then splits them into pages in
 * pagedItems, and open(page) draws the borders, navigation arrows, optional search compass and
 * that page's items into an InventoryHandler. resort() has to run before open(), because open
 * reads pagedItems for the requested page. Searching builds a second PageInventory holding only
 * the items whose display name matches, then sorts and opens it.
 */
package net.galrevik.serverapi.utils.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.logger.Logger;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class PageInventory {

    /**
     * Holds 23 display texts, filled once by the static block when the class loads, so they are
     * ready before any constructor runs; the constructor and open() pick entries by index.
     */
    private static String[] strings;

    static {
        loadStrings();
    }

    @Getter
    private final String name;
    @Getter
    private final BukkitAPIPlayer apiPlayer;
    /**
     * Per-page inventory handlers that open() reuses when one is stored for a page; the map is
     * exposed through getHandlers and only read here.
     */
    private final HashMap<Integer, InventoryHandler> handlers;
    /**
     * Items grouped by their order key, with -1 meaning no explicit order; each LinkedHashMap
     * keeps insertion order and ties an item to its click handler.
     */
    private final HashMap<Integer, LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>>> itemStacks;
    /**
     * Page number (starting at 1) to the items on that page, rebuilt from scratch by each resort()
     * call.
     */
    private final HashMap<Integer, LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>>> pagedItems;
    /**
     * Upper bound for the order loops in resort() and openSearch(). It starts at 1 and only ever
     * grows, so orders 0 and 1 are always scanned.
     */
    private int highestOrder;
    /**
     * Applied to each page's handler after the standard items in the non-design layout; in design
     * mode open() calls neither consumer.
     */
    private Consumer<InventoryHandler> defaultItemsConsumer;
    private Consumer<InventoryHandler> pageinventoryConsumer;
    @Getter
    @Setter
    private boolean allowSearch;

    /**
     * Design mode uses a 54-slot inventory with 22 items per page, while the plain layout uses 45
     * slots with 21.
     */
    @Getter
    @Setter
    private boolean design = false, fillLastPage = false;


    /**
     * Filler item added by resort() when fillLastPage is set; it defaults to a barrier named with
     * strings[0].
     */
    @Getter @Setter private ItemStack filler;

    public PageInventory(IAPIPlayer player, String inventoryName){
        this.name = inventoryName;
        // The player is stored as its Bukkit form, which open() needs for placeholders, sounds and
        // the anvil prompt.
        this.apiPlayer = player.bukkit();
        this.handlers = new HashMap<>();
        this.pagedItems = new HashMap<>();
        this.itemStacks = new HashMap<>();
        this.allowSearch = false;
        this.highestOrder = 1;
        this.filler = new ItemBuilder(XMaterial.BARRIER).setApiPlayer(player).setName(strings[0]).build();
    }

    private static void loadStrings() {
        strings = new String[23];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptCipher("", "");
        strings[21] = decryptCipher("", "");
        strings[22] = decryptDes("", "");
    }

    /**
     * Hashes the key, uses the digest as the secret key, Base64-decodes the input and decrypts it
     * to UTF-8 text. Any exception prints its stack trace and returns null, so that strings slot
     * stays null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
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

    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so only the first 8 bytes of the key's digest are kept.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key, cycling
     * through the key.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The index wraps over the key length; with a 3-character key the fifth character
            // (index 4) uses key character 4 % 3 = 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Counts pages built by the last resort(); it returns 0 before the first call.
     */
    public int getPages(){
        return this.pagedItems.size();
    }

    public HashMap<Integer, InventoryHandler> getHandlers() {
        return handlers;
    }

    public HashMap<Integer, LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>>> getItemStacks() {
        return itemStacks;
    }

    public HashMap<Integer, LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>>> getPagedItems() {
        return pagedItems;
    }

    public void defaultItems(Consumer<InventoryHandler> defaultItemsConsumer){
        this.defaultItemsConsumer = defaultItemsConsumer;
    }

    public Consumer<InventoryHandler> getDefaultItemsConsumer() {
        return defaultItemsConsumer;
    }

    public Consumer<InventoryHandler> getPageinventoryConsumer() {
        return pageinventoryConsumer;
    }

    public void pageinventoryItems(Consumer<InventoryHandler> pageinventoryConsumer){
        this.pageinventoryConsumer = pageinventoryConsumer;
    }

    public int getHighestOrder() {
        return highestOrder;
    }

    public void addItem(ItemStack itemStack, Consumer<InventoryClickEvent> onClick){
        // Items without an order get key -1, which resort() places after every ordered item.
        addItem(itemStack, -1, onClick);
    }

    public void addItem(ItemStack itemStack, int order, Consumer<InventoryClickEvent> onClick){
        // highestOrder is raised before the null check, so a null item with a large order still
        // widens the loop range in resort().
        if(order > this.highestOrder) this.highestOrder = order;
        if(itemStack == null) return;
        XMaterial xMaterial;
        try {
            // If the stack cannot be matched to a known material, an error is logged with its type
            // and the item is dropped.
            xMaterial = XMaterial.matchXMaterial(itemStack);
        } catch (Exception e){
            Logger.error(strings[1]+itemStack.getType());
            e.printStackTrace();
            return;
        }
        // The three air variants are dropped because they cannot show up as a visible item.
        if(xMaterial == XMaterial.AIR) return;
        if(xMaterial == XMaterial.CAVE_AIR) return;
        if(xMaterial == XMaterial.VOID_AIR) return;
        // getOrDefault does not insert the new map, so it is put back below. Because the map is
        // keyed by the ItemStack, adding an equal stack again only replaces its click handler.
        LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>> itemCount = itemStacks.getOrDefault(order, new LinkedHashMap<>());
        itemCount.put(itemStack, onClick);
        itemStacks.put(order, itemCount);
    }

    public boolean hasPage(int page){
        return pagedItems.containsKey(page);
    }


    public void resort() {
        pagedItems.clear();
        int page = 1;
        LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>> map = new LinkedHashMap<>();
        // Only order keys 0 to highestOrder are scanned here and -1 afterwards, so items stored
        // under other negative orders never reach a page.
        for (int i = 0; i <= highestOrder; i++) {
            if(!itemStacks.containsKey(i)) continue;
            for (ItemStack e : itemStacks.get(i).keySet()) {
                // The full page is flushed before the next item is added. With 45 plain items the
                // pages hold 21, 21 and 3, since the 22nd and 43rd items each start a new page.
                if (map.size() == (design ? 22 : 21)) {
                    pagedItems.put(page, new LinkedHashMap<>(map));
                    page++;
                    map.clear();
                }
                map.put(e, itemStacks.get(i).get(e));
            }
        }
        // items without an explicit order come last
        if (itemStacks.containsKey(-1)) {
            for (ItemStack e : itemStacks.get(-1).keySet()) {
                if (map.size() == (design ? 22 : 21)) {
                    pagedItems.put(page, new LinkedHashMap<>(map));
                    page++;
                    map.clear();
                }
                map.put(e, itemStacks.get(-1).get(e));
            }
        }
        // The leftover partial page is stored and the method returns early, so the branch below
        // runs only when nothing was left over.
        if(!map.isEmpty()){
            pagedItems.put(page, new LinkedHashMap<>(map));
            map.clear();
            return;
        }

        // With no items at all, page 1 gets a single barrier whose click is cancelled, so page 1
        // always exists after resort().
        if(!this.pagedItems.containsKey(1)){
            LinkedHashMap<ItemStack, Consumer<InventoryClickEvent>> newmap = new LinkedHashMap<>();
            newmap.put(new ItemBuilder(XMaterial.BARRIER).setApiPlayer(this.apiPlayer).setName(strings[2]).build(strings[3]), e -> e.setCancelled(true));
            this.pagedItems.put(1, newmap);

        } else {
            if(this.fillLastPage){
                int maxItems = isDesign() ? 22 : 21;
                int size = this.getItemStacks().get(this.getPages()).size();
                int i = maxItems-size;
                for(int n = 0; n < i; n++){
                    this.getItemStacks().get(this.getPages()).put(this.filler, e -> e.setCancelled(true));
                }
            }
        }
    }

    public void openSearch(String search){
        // The result view copies the design mode but turns off search, so a search cannot start
        // another search.
        PageInventory inv = new PageInventory(this.apiPlayer, this.name);
        inv.setAllowSearch(false);
        inv.setDesign(this.design);
        inv.pageinventoryItems(handler -> {
            ItemStack i = new ItemBuilder(XMaterial.BARRIER).setApiPlayer(this.apiPlayer).setName(strings[21]).build(strings[22]);
            // The back button reopens page 1 of this inventory. It uses slot 4 in design mode and
            // slot 40 otherwise, but the consumer that places it only runs in the non-design
            // layout.
            handler.setItem(i, design ? 4 : 40, h -> open(1));

        });
        for (int i = 0; i <= highestOrder; i++) {
            if(!itemStacks.containsKey(i)) continue;
            itemStacks.get(i).forEach((item, click) -> {
                // The match ignores case and looks for the term anywhere in the display name, so
                // "sword" matches "Diamond Sword". Items without meta or with an empty name are
                // skipped.
                if(!item.hasItemMeta()) return;
                if(item.getItemMeta().getDisplayName().isEmpty()) return;
                if(!item.getItemMeta().getDisplayName().toLowerCase().contains(search.toLowerCase())) return;
                // Every match is added with order -1, so the results keep the order of the
                // original scan, ordered items first.
                inv.addItem(item, click);
            });
        }
        if (itemStacks.containsKey(-1)) {
            itemStacks.get(-1).forEach((item, click) -> {
                if(!item.hasItemMeta()) return;
                if(item.getItemMeta().getDisplayName().isEmpty()) return;
                if(!item.getItemMeta().getDisplayName().toLowerCase().contains(search.toLowerCase())) return;
                inv.addItem(item, click);
            });
        }
        // The result view is sorted before opening, because open() reads the pages that resort()
        // builds.
        inv.resort();
        inv.open(1);
    }

    public void getInput(Consumer<String> consumer){
        // Opens an anvil text prompt titled strings[4] and passes the entered text to the
        // consumer; the callback also returns the text unchanged.
        new AnvilGui(this.apiPlayer.getPlayer(), strings[4],
                (player, input) -> {
                    consumer.accept(input);
                    return input;

                });
    }

    public void open(int page) {
        // Reuses a handler stored for this page, otherwise creates a new one with 54 slots in
        // design mode or 45 slots in the plain layout.
        InventoryHandler inv = handlers.getOrDefault(page, new InventoryHandler(this.apiPlayer, this.name, isDesign() ? 54 : 45));
        inv.setMayClick(true);
        if (isDesign()) {

            //Corners
            inv.setItem(apiPlayer.getFirstPlaceHolder(), 0, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstPlaceHolder(), 8, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstPlaceHolder(), 45, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstPlaceHolder(), 53, e -> e.setCancelled(true));

            //Border
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 1, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 7, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 9, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 17, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 36, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 44, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 46, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getFirstBackgroundPlaceholder(), 52, e -> e.setCancelled(true));

            //design items
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 2, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 3, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 5, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 6, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 47, e -> e.setCancelled(true));
            inv.setItem(apiPlayer.getSecondBackgroundPlaceholder(), 51, e -> e.setCancelled(true));
            if (isAllowSearch()) {
                inv.setItem(new ItemBuilder(XMaterial.COMPASS).setApiPlayer(this.apiPlayer).setName(strings[5]).build(strings[6]), 4, e -> getInput(this::openSearch));
            }
            // The page label fills its two placeholders lazily, one with the total page count and
            // one with the current page number.
            inv.setItem(new ItemBuilder(XMaterial.PAPER).setApiPlayer(this.apiPlayer)
                    .setApiPlayer(this.apiPlayer)
                    .addPlaceholder(strings[7], this.pagedItems::size)
                    .addPlaceholder(strings[8], () -> page)
                    .setName(strings[9])
                    .build(strings[10]), 49, e -> e.setCancelled(true));
            inv.setItem(new ItemBuilder(XMaterial.ARROW).setApiPlayer(this.apiPlayer)
                    .setApiPlayer(this.apiPlayer)
                    .setName(strings[11])
                    .build(strings[12]), 48, e -> {
                // A click toward a page that does not exist plays a sound and stays on the current
                // page.
                if (!hasPage(page-1)) {
                    this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    return;
                }
                open(page - 1);
            });

            inv.setItem(new ItemBuilder(XMaterial.ARROW).setApiPlayer(this.apiPlayer).setName(strings[13]).build(strings[14]), 50, e -> {
                if (!hasPage(page + 1)) {
                    this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    return;
                }
                open(page + 1);
            });

            // Design slots: 11-15 (5), 19-25 (7), 28-34 (7) and 39-41 (3), which makes exactly 22
            // places, matching the design page size used by resort().
            int slot = 11;
            for (ItemStack item : pagedItems.get(page).keySet()) {
                if (slot == 16) slot = 19;
                if (slot == 26) slot = 28;
                if (slot == 35) slot = 39;
                Consumer<InventoryClickEvent> consumer = pagedItems.get(page).get(item);
                inv.setItem(item, slot, consumer);
                slot++;
            }
        } else {
            // Fills the placeholder border ranges of the 45-slot layout; the item slots below stay
            // outside them.
            inv.fillFirstPlaceholder(0, 9);
            inv.fillFirstPlaceholder(17, 18);
            inv.fillFirstPlaceholder(26, 27);
            inv.fillFirstPlaceholder(35, 44);

            inv.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                    .setApiPlayer(this.apiPlayer).setName(strings[15])
                    .build(strings[16]), 36, e -> {
                if(!hasPage(page-1)){
                    this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    return;
                }
                open(page-1);
            });

            inv.setItem(new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack())
                    .setApiPlayer(this.apiPlayer).setName(strings[17])
                    .build(strings[18]), 44, e -> {
                if(!hasPage(page+1)){
                    this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    return;
                }
                open(page+1);
            });

            if (isAllowSearch()) {
                inv.setItem(new ItemBuilder(XMaterial.COMPASS).setApiPlayer(this.apiPlayer).setName(strings[19]).build(strings[20]), 40, e -> getInput(this::openSearch));
            }

            // The consumers run after the arrows and compass, so they can replace those items or
            // add items to free slots.
            if(defaultItemsConsumer != null) this.defaultItemsConsumer.accept(inv);
            if(pageinventoryConsumer != null) this.pageinventoryConsumer.accept(inv);

            // Plain-layout slots: 10-16, 19-25 and 28-34 give 21 places in the middle of rows two
            // to four. The jump at 35 is never reached with a full page of 21.
            int slot = 10;

            for (ItemStack item : pagedItems.get(page).keySet()) {
                if (slot == 17) slot = 19;
                if (slot == 26) slot = 28;
                if (slot == 35) slot = 37;
                Consumer<InventoryClickEvent> consumer = pagedItems.get(page).get(item);
                inv.setItem(item, slot, consumer);
                slot++;
            }
        }
        // The inventory is only shown after every slot has been set, so the player sees the
        // complete page at once.
        inv.open();
    }
}
