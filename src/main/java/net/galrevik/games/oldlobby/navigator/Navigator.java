/*
 * Shows a lobby player a list of registered destinations and warps the player to the one chosen.
 * The list appears either as a floating item selector the player is teleported into, or as a
 * clickable inventory menu. Entries and their inventory slots live in static collections shared by
 * every instance, so addEntry has to run before spawn for an entry to appear. In selector mode
 * spawn registers the navigator on the LobbyPlayer, schedules a timeout task and builds the
 * selector asynchronously; destroy undoes this by cancelling the task, clearing the registration
 * and tearing down the selector. Every displayed text and most integers come from two static
 * lookup tables built once in the static initializer.
 */
package net.galrevik.games.oldlobby.navigator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.gameapi.selector.impl.items.ItemSelector;
import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.games.oldlobby.OldLobby;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;

public class Navigator {

    /**
     * Assigned only inside the asynchronous task started by spawn. It stays null from the moment
     * spawn returns until that task runs, and always in inventory mode, so every reader has to
     * handle null.
     */
    private AbstractSelector abstractSelector;
    // Lookup table of integer constants, filled by initNumbers()
    private static int[] numbers;
    /**
     * Maps an entry id to the inventory slot used by the inventory branch of spawn. It is filled
     * once, on the first addEntry call.
     */
    private static final HashMap<Integer, Integer> slots;
    /**
     * Player position captured when selector mode starts. The timeout task and sneak or custom
     * destroys teleport the player back here.
     */
    private Location originalLocation;
    private final LobbyPlayer lobbyPlayer;
    /**
     * Shared by all instances in insertion order. Both display modes iterate it, so the order of
     * addEntry calls is the order in which modules and items are built.
     */
    private static final List<NavigatorEntry> entries;
    private BukkitAPIPlayer apiPlayer;
    /**
     * Keyed by entry id, so a later entry with the same id replaces the earlier one here while the
     * list keeps both.
     */
    private static final HashMap<Integer, NavigatorEntry> map;
    /**
     * Holds the table's initial value until selector mode stores the scheduler id. destroy cancels
     * whatever value is stored here.
     */
    private int taskId = Navigator.numbers[0];
    // Lookup table of decoded texts, filled by initStrings()
    private static String[] strings;

    static {
        // Must run first: initStrings sizes its array and picks every index from numbers, and the
        // decrypt helpers also read numbers.
        initNumbers();
        initStrings();
        // Created in the same static block, so the collections exist before any static addEntry
        // call can reach them.
        entries = new ArrayList<>();
        map = new HashMap<>();
        slots = new HashMap<>();
    }

    /**
     * Only the player is fixed here; the remaining state is filled later by spawn or by the
     * setters.
     */
    public Navigator(final LobbyPlayer lobbyPlayer) {
        this.lobbyPlayer = lobbyPlayer;
    }

    public Location getOriginalLocation() {
        return this.originalLocation;
    }

    private static void initStrings() {
        // The array length and each index come from numbers; any index that is not assigned below
        // stays null.
        Navigator.strings = new String[Navigator.numbers[27]];
        // Each text is decoded by one of three helpers. The two cipher helpers return null on
        // failure, so a slot can hold null, and appending it later produces the text "null".
        Navigator.strings[Navigator.numbers[0]] = decryptXor("", "");
        Navigator.strings[Navigator.numbers[1]] = decryptXor("", "");
        Navigator.strings[Navigator.numbers[4]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[5]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[9]] = decryptWithCipher("", "");
        Navigator.strings[Navigator.numbers[11]] = decryptWithCipher("", "");
        Navigator.strings[Navigator.numbers[13]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[15]] = decryptXor("", "");
        Navigator.strings[Navigator.numbers[17]] = decryptWithCipher("", "");
        Navigator.strings[Navigator.numbers[19]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[21]] = decryptXor("", "");
        Navigator.strings[Navigator.numbers[22]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[7]] = decryptDes("", "");
        Navigator.strings[Navigator.numbers[26]] = decryptWithCipher("", "");
        Navigator.strings[Navigator.numbers[8]] = decryptDes("", "");
    }

    private static void initNumbers() {
        // Each entry is a constant expression, so the table is fixed once the class is loaded and
        // the same for every instance.
        Navigator.numbers = new int[28];
        Navigator.numbers[0] = (0x27 ^ 0x51 ^ (0x6c ^ 0x35)) & (135 + 3 - 83 + 83 ^ 103 + 43 - 40 + 59 ^ -" ".length());
        Navigator.numbers[1] = " ".length();
        Navigator.numbers[2] = 0x82 ^ 0xaf;
        Navigator.numbers[3] = 0x5d ^ 0x71;
        Navigator.numbers[4] = "  ".length();
        Navigator.numbers[5] = "   ".length();
        Navigator.numbers[6] = 0x41 ^ 0x57;
        Navigator.numbers[7] = 0xb9 ^ 0xb5;
        Navigator.numbers[8] = 0x7a ^ 1 ^ (0x2d ^ 0x58);
        Navigator.numbers[9] = 0x5b ^ 0x5f;
        Navigator.numbers[10] = 0x86 ^ 0x95;
        Navigator.numbers[11] = 0x7e ^ 0x7b;
        Navigator.numbers[12] = 0xb2 ^ 0xa6;
        Navigator.numbers[13] = 0x2f ^ 0x12 ^ (0x6b ^ 0x50);
        Navigator.numbers[14] = 0x3b ^ 0x4f ^ (0xee ^ 0x82);
        Navigator.numbers[15] = 0x50 ^ 0x57;
        Navigator.numbers[16] = 0x44 ^ 0x5d;
        Navigator.numbers[17] = 5 ^ 0xd;
        Navigator.numbers[18] = 0x21 ^ 0x3f;
        Navigator.numbers[19] = 0x56 ^ 0x5f;
        Navigator.numbers[20] = 0xa2 ^ 0x82;
        Navigator.numbers[21] = 0x1c ^ 0x45 ^ (0x4a ^ 0x19);
        Navigator.numbers[22] = 0x11 ^ 0x1a;
        Navigator.numbers[23] = 0x7b ^ 0x53;
        Navigator.numbers[24] = 0x64 ^ 0x5f;
        Navigator.numbers[25] = 0x9b ^ 0xb0;
        Navigator.numbers[26] = 0x3e ^ 0x51 ^ (0x2a ^ 0x48);
        Navigator.numbers[27] = 0x15 ^ 0x1a;
    }

    /**
     * Compares references, not equals; destroy uses it for enum constants and equals uses it for
     * the identity shortcut.
     */
    private static boolean isSame(final Object first, final Object second) {
        return first == second;
    }

    private static boolean isNotSame(final Object first, final Object second) {
        return first != second;
    }

    @Override
    public int hashCode() {
        // Starts from a seed and folds in taskId followed by the four reference fields,
        // multiplying by the prime before each step; a null field contributes a fixed table value.
        // spawn reassigns taskId, apiPlayer, originalLocation and abstractSelector, so the hash of
        // an instance changes once it has been spawned.
        final int prime = Navigator.numbers[24];
        int result = Navigator.numbers[1];
        // Each step computes result times prime plus the field hash, so the order of fields
        // matters and matches the order used in equals.
        result = result * Navigator.numbers[24] + this.getTaskId();
        final Object lobbyPlayer = this.getLobbyPlayer();
        int base = result * Navigator.numbers[24];
        int lobbyPlayerHash;
        if (isNull(lobbyPlayer)) {
            lobbyPlayerHash = Navigator.numbers[25];
            if (null != null) {
                return (0x98 ^ 0xa1) & ~(0x8c ^ 0xb5);
            }
        } else {
            lobbyPlayerHash = lobbyPlayer.hashCode();
        }
        result = base + lobbyPlayerHash;
        final Object apiPlayer = this.getApiPlayer();
        base = result * Navigator.numbers[24];
        int apiPlayerHash;
        if (isNull(apiPlayer)) {
            apiPlayerHash = Navigator.numbers[25];
            if ((0xa4 ^ 0x83 ^ (0x4d ^ 0x6f)) == 0) {
                return (0xba ^ 0xa9 ^ (0x23 ^ 0x7b)) & (241 + 7 - 102 + 100 ^ 104 + 11 - 110 + 184 ^ -" ".length());
            }
        } else {
            apiPlayerHash = apiPlayer.hashCode();
        }
        result = base + apiPlayerHash;
        final Object abstractSelector = this.getAbstractSelector();
        base = result * Navigator.numbers[24];
        int abstractSelectorHash;
        if (isNull(abstractSelector)) {
            abstractSelectorHash = Navigator.numbers[25];
            if ((45 + 123 - 72 + 69 ^ 9 + 134 - -7 + 11) <= 0) {
                return (0xa6 ^ 0x9f ^ (0xa4 ^ 0xc6)) & (188 + 177 - 320 + 155 ^ 96 + 12 - 80 + 119 ^ -" ".length());
            }
        } else {
            abstractSelectorHash = abstractSelector.hashCode();
        }
        result = base + abstractSelectorHash;
        final Object originalLocation = this.getOriginalLocation();
        base = result * Navigator.numbers[24];
        int originalLocationHash;
        if (isNull(originalLocation)) {
            originalLocationHash = Navigator.numbers[25];
            if ((55 + 72 - 66 + 87 ^ 11 + 49 - -37 + 48) == 0) {
                return (0xb5 ^ 0x98 ^ (0x8c ^ 0xae)) & (0x80 ^ 0xaf ^ (0x65 ^ 0x45) ^ -" ".length());
            }
        } else {
            originalLocationHash = originalLocation.hashCode();
        }
        result = base + originalLocationHash;
        return result;
    }

    public void spawn() {
        // Cached before branching because the inventory branch passes it to ItemBuilder.
        this.apiPlayer = this.lobbyPlayer.getBukkitAPIPlayer();
        if (this.lobbyPlayer.getBukkitAPIPlayer().isSelector()) {
            // Captured before the teleport below, so it records where the player stood when the
            // navigator opened.
            this.originalLocation = this.lobbyPlayer.getPlayer().getLocation();
            // Registers this instance on the player; destroy clears the registration by passing
            // null.
            this.lobbyPlayer.setNavigator(this);
            // Close the selector automatically after 1200 ticks
            this.taskId = Core.getInstance().runTaskLater(() -> {
                // On timeout the player gets a prefixed message and is teleported back. The
                // following destroy uses CUSTOM, which teleports to the same location again and
                // cancels this task's own id.
                this.lobbyPlayer.sendMessage(new StringBuilder().append(this.lobbyPlayer.getPrefix()).append(Navigator.strings[Navigator.numbers[8]]).toString());
                this.lobbyPlayer.getPlayer().teleport(this.originalLocation);
                this.destroy(Navigator.numbers[1] != 0, SelectorDestroyEvent.DestroyReason.CUSTOM);
            }, 1200L);
            // Synchronously moves the player to a creator location, taken from the current map's
            // first location group and chosen by a table key, before the selector exists.
            this.lobbyPlayer.getPlayer().teleport(OldLobby.getInstance().getCurrentMap().getCreatorLocations().get(Navigator.numbers[0]).get(Navigator.strings[Navigator.numbers[0]]));
            // Builds the subtitle and the selector off the main task. Until this runs,
            // abstractSelector is null and destroy skips tearing it down.
            Core.getInstance().runTaskAsync(() -> {
                final SubTitleBuilder subTitleBuilder = new SubTitleBuilder(this.lobbyPlayer.getBukkitAPIPlayer());
                subTitleBuilder.setPrefix(Navigator.strings[Navigator.numbers[21]]);
                subTitleBuilder.setSuffix(Navigator.strings[Navigator.numbers[22]]);
                subTitleBuilder.setSubTitle(Navigator.strings[Navigator.numbers[7]]);
                subTitleBuilder.setSpeed(2L);
                subTitleBuilder.setFinishSound(null);
                subTitleBuilder.setAnimationSound(XSound.BLOCK_LAVA_POP);
                subTitleBuilder.build().send();
                this.abstractSelector = new ItemSelector(this.lobbyPlayer.getBukkitAPIPlayer());
                // The selector's location-update flag is read from the table rather than written
                // as a literal.
                this.abstractSelector.itemSelector().setUpdateLocation(Navigator.numbers[0] != 0);
                entries.forEach((navigatorEntry) -> {
                    // One module per entry, placed at the map's default creator location named by
                    // a table prefix plus the entry id. Each id therefore needs a matching named
                    // location in the current map.
                    final AbstractModule module = this.abstractSelector.itemSelector().createModule(navigatorEntry.getTitle(), navigatorEntry.getSubTitle(), navigatorEntry.getItemStack(), OldLobby.getInstance().getCurrentMap().getDefaultCreatorLocation(new StringBuilder().append(Navigator.strings[Navigator.numbers[26]]).append(navigatorEntry.getId()).toString()));
                    module.setOnInteract(() -> {
                        // INTERACT is not one of the reasons that send the player back, so the
                        // warp that follows decides where the player ends up.
                        this.destroy(Navigator.numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
                        this.lobbyPlayer.teleportWarp(navigatorEntry.getName(), Navigator.numbers[1] != 0);
                    });
                });
                // Spawned only after every entry has its module.
                this.abstractSelector.spawn();
            });
            if ("  ".length() != "  ".length()) {
                return;
            }
        } else {
            // The inventory title and size both come from the lookup tables.
            final InventoryHandler inventory = new InventoryHandler(this.lobbyPlayer.getBukkitAPIPlayer(), Navigator.strings[Navigator.numbers[1]], Navigator.numbers[2]);
            inventory.setMayClick(Navigator.numbers[1] != 0);
            inventory.fillFirstPlaceholder(Navigator.numbers[0], Navigator.numbers[3]);
            for (final NavigatorEntry navigatorEntry : entries) {
                // Each item is named after its entry and gets a single lore line: the entry's
                // online count placed between two table texts. The slot is looked up by entry id,
                // so only ids present in slots get a fixed position.
                inventory.setItem(new ItemBuilder(navigatorEntry.getItemStack()).setApiPlayer(this.apiPlayer).setName(navigatorEntry.getName()).setLore(new String[] { Navigator.strings[Navigator.numbers[4]] + navigatorEntry.getOnlineCount() + Navigator.strings[Navigator.numbers[5]] }).build(), Navigator.slots.get(navigatorEntry.getId()), clickEvent -> {
                    // This mode never registers the navigator on the player, so a click only
                    // closes the menu and warps, without calling destroy.
                    this.lobbyPlayer.getPlayer().closeInventory();
                    this.lobbyPlayer.teleportWarp(navigatorEntry.getName(), Navigator.numbers[1] != 0);
                });
                if ("  ".length() == 0) {
                    return;
                }
            }
            // Opened only after every entry item is placed.
            inventory.open();
        }
    }

    // Base64-decodes the text and XORs it with the repeated key
    private static String decryptXor(String encoded, final String key) {
        // The XOR below works on the characters of this decoded UTF-8 string, not on the raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex advances in step with i; the modulo wraps it, so the key repeats over the text.
        int keyIndex = Navigator.numbers[0];
        final char[] encodedChars = encoded.toCharArray();
        final int length = encodedChars.length;
        int i = Navigator.numbers[0];
        while (isLess(i, length)) {
            final char c = encodedChars[i];
            // For example, text char 0x41 XOR key char 0x03 gives 0x42. A 5-char text with a
            // 2-char key uses key positions 0, 1, 0, 1, 0.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
            if (null != null) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Static and without a duplicate check: each call grows the shared list, and every later spawn
     * on any instance sees the new entry.
     */
    public static void addEntry(final NavigatorEntry entry) {
        Navigator.entries.add(entry);
        Navigator.map.put(entry.getId(), entry);
        // The id-to-slot table is filled lazily and only once, independent of the entry being
        // added; an entry whose id is not among its keys gets no slot.
        if (Navigator.slots.isEmpty()) {
            Navigator.slots.put(Navigator.numbers[1], Navigator.numbers[6]);
            Navigator.slots.put(Navigator.numbers[4], Navigator.numbers[7]);
            Navigator.slots.put(Navigator.numbers[5], Navigator.numbers[8]);
            Navigator.slots.put(Navigator.numbers[9], Navigator.numbers[10]);
            Navigator.slots.put(Navigator.numbers[11], Navigator.numbers[12]);
            Navigator.slots.put(Navigator.numbers[13], Navigator.numbers[14]);
            Navigator.slots.put(Navigator.numbers[15], Navigator.numbers[16]);
            Navigator.slots.put(Navigator.numbers[17], Navigator.numbers[18]);
            Navigator.slots.put(Navigator.numbers[19], Navigator.numbers[20]);
            Navigator.slots.put(Navigator.numbers[21], Navigator.numbers[9]);
            Navigator.slots.put(Navigator.numbers[22], Navigator.numbers[23]);
        }
    }

    public int getTaskId() {
        return this.taskId;
    }

    @Override
    public boolean equals(final Object o) {
        // The identity shortcut returns true before any field is compared.
        if (isSame(o, this)) {
            return Navigator.numbers[1] != 0;
        }
        if (!(o instanceof Navigator)) {
            return Navigator.numbers[0] != 0;
        }
        final Navigator navigator = (Navigator) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // keeps equality symmetric.
        if (!navigator.canEqual(this)) {
            return Navigator.numbers[0] != 0;
        }
        // Compares the same fields, in the same order, as hashCode, keeping the two methods
        // consistent.
        if (notEquals(this.getTaskId(), navigator.getTaskId())) {
            return Navigator.numbers[0] != 0;
        }
        final Object lobbyPlayer = this.getLobbyPlayer();
        final Object otherLobbyPlayer = navigator.getLobbyPlayer();
        // Both null counts as equal, exactly one null as unequal; otherwise the comparison
        // delegates to the field's own equals.
        if (isNull(lobbyPlayer)) {
            if (isNotNull(otherLobbyPlayer)) {
                if ("   ".length() == 0) {
                    return ((0xb7 ^ 0xab) & ~(0xa0 ^ 0xbc) & 1) != 0;
                }
                return Navigator.numbers[0] != 0;
            }
        } else if (!lobbyPlayer.equals(otherLobbyPlayer)) {
            return Navigator.numbers[0] != 0;
        }
        final Object apiPlayer = this.getApiPlayer();
        final Object otherApiPlayer = navigator.getApiPlayer();
        if (isNull(apiPlayer)) {
            if (isNotNull(otherApiPlayer)) {
                if (null != null) {
                    return ((0x63 ^ 8 ^ (0x43 ^ 0xa)) & (57 + 53 - -23 + 4 ^ 130 + 69 - 106 + 78 ^ -" ".length()) & 1) != 0;
                }
                return Navigator.numbers[0] != 0;
            }
        } else if (!apiPlayer.equals(otherApiPlayer)) {
            return Navigator.numbers[0] != 0;
        }
        final Object abstractSelector = this.getAbstractSelector();
        final Object otherAbstractSelector = navigator.getAbstractSelector();
        if (isNull(abstractSelector)) {
            if (isNotNull(otherAbstractSelector)) {
                if (-"  ".length() > 0) {
                    return ((0x60 ^ 0x1b ^ (4 ^ 0x77)) & (45 + 15 - -3 + 104 ^ 119 + 66 - 156 + 146 ^ -" ".length()) & 1) != 0;
                }
                return Navigator.numbers[0] != 0;
            }
        } else if (!abstractSelector.equals(otherAbstractSelector)) {
            return Navigator.numbers[0] != 0;
        }
        final Object originalLocation = this.getOriginalLocation();
        final Object otherOriginalLocation = navigator.getOriginalLocation();
        if (isNull(originalLocation)) {
            if (isNotNull(otherOriginalLocation)) {
                if (((0xc7 ^ 0x8e ^ (0x1d ^ 0x48)) & (119 + 76 - 87 + 26 ^ 50 + 48 - 34 + 90 ^ -" ".length())) < 0) {
                    return ((156 + 197 - 254 + 144 ^ 6 + 112 - 99 + 144)
                            & (70 + 68 - -81 + 3 ^ 41 + 34 - -23 + 44 ^ -" ".length()) & 1) != 0;
                }
                return Navigator.numbers[0] != 0;
            }
        } else if (!originalLocation.equals(otherOriginalLocation)) {
            return Navigator.numbers[0] != 0;
        }
        return Navigator.numbers[1] != 0;
    }

    public void setTaskId(final int taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // Interleaves table texts with the five fields; null fields print as "null".
        return new StringBuilder().append(Navigator.strings[Navigator.numbers[9]]).append(this.getLobbyPlayer()).append(Navigator.strings[Navigator.numbers[11]]).append(this.getApiPlayer()).append(Navigator.strings[Navigator.numbers[13]]).append(this.getTaskId()).append(Navigator.strings[Navigator.numbers[15]]).append(this.getAbstractSelector()).append(Navigator.strings[Navigator.numbers[17]]).append(this.getOriginalLocation()).append(Navigator.strings[Navigator.numbers[19]]).toString();
    }

    // Decrypts the Base64 text with a key derived from the digest of the given key
    private static String decryptWithCipher(final String encoded, final String key) {
        try {
            // The digest of the key is used directly as the key bytes; any failure falls through
            // to the catch below.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Navigator.numbers[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // The stack trace is printed and null is returned, which initStrings stores into the
            // text table as it is.
            ex.printStackTrace();
            return null;
        }
    }

    public AbstractSelector getAbstractSelector() {
        return this.abstractSelector;
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    public void setOriginalLocation(final Location originalLocation) {
        this.originalLocation = originalLocation;
    }

    public void destroy(final boolean b, final SelectorDestroyEvent.DestroyReason destroyReason) {
        // The task is cancelled first so the timeout cannot fire after teardown; clearing the
        // navigator lets the player drop its reference to this instance.
        Core.getInstance().cancelTask(this.taskId);
        this.lobbyPlayer.setNavigator(null);
        // The null check covers inventory mode and a destroy that arrives before the asynchronous
        // task has assigned the selector.
        if (isNotNull(this.abstractSelector)) {
            this.abstractSelector.destroy(b, destroyReason);
        }
        // Sneaking out or a timeout sends the player back to where the navigator was opened
        if (!isNotSame(destroyReason, SelectorDestroyEvent.DestroyReason.SNEAK)
                || isSame(destroyReason, SelectorDestroyEvent.DestroyReason.CUSTOM)) {
            this.lobbyPlayer.getPlayer().teleport(this.originalLocation);
        }
    }

    private static boolean notEquals(final int first, final int second) {
        return first != second;
    }

    public BukkitAPIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    public void setAbstractSelector(final AbstractSelector abstractSelector) {
        this.abstractSelector = abstractSelector;
    }

    // Decrypts the Base64 text with DES, keyed by the first 8 digest bytes of the given key
    private static String decryptDes(final String encoded, final String key) {
        try {
            // The digest is truncated to its first bytes for the DES key, and the cipher mode
            // comes from the table; any failure is caught below.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), Navigator.numbers[17]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Navigator.numbers[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Same failure contract as the other cipher helper: the trace is printed and null is
            // returned for the text table.
            ex.printStackTrace();
            return null;
        }
    }

    public LobbyPlayer getLobbyPlayer() {
        return this.lobbyPlayer;
    }

    private static boolean isLess(final int first, final int second) {
        return first < second;
    }

    public void setApiPlayer(final BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    protected boolean canEqual(final Object o) {
        // Accepts any Navigator; equals calls this on the other object to decide whether the two
        // may compare equal.
        return o instanceof Navigator;
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }
}
