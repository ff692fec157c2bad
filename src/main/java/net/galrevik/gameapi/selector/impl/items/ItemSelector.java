/*
 * Builds a per-player selector whose item modules sit in hotbar slots or at world locations, and
 * manages its lifetime. Modules are registered through createModule, then spawn checks a
 * delayed-action gate, records the player's facing, spawns every registered module and, unless
 * disabled, schedules a timeout. destroy fires a cancellable SelectorDestroyEvent before stopping
 * the timeout, tearing down modules and detaching the selector from the player.
 */
package net.galrevik.gameapi.selector.impl.items;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class ItemSelector extends AbstractSelector {

    /**
     * Filled once by loadStrings: index 0 is the task key checked in spawn, index 1 the task key
     * used in destroy, index 2 the timeout message. An entry is null if its decryption failed.
     */
    private static String[] strings;

    /**
     * When true, spawn goes ahead even if the index-0 delayed-action task is blocked.
     */
    private boolean ignoreDelay = false;
    private boolean updateLocation = true;
    private boolean updateHead;
    private boolean closeOnSneak;
    private float yaw;
    private float pitch;
    /**
     * Pending timeout from spawn; stays null when destroyDelay is false, hence the null check in
     * destroy.
     */
    private BukkitTask task;
    /**
     * Set true in the constructor, so a spawned selector closes itself after 30 seconds unless
     * this is turned off before spawn.
     */
    private boolean destroyDelay;

    static {
        // Runs at class initialisation, so the table is ready before any instance can spawn or
        // destroy.
        loadStrings();
    }

    public ItemSelector(BukkitAPIPlayer player) {
        super(player);
        this.updateHead = false;
        this.destroyDelay = true;
        this.closeOnSneak = true;
    }


    @Override
    public void prepare() { }

    @Override
    public int getNextSlot(int slot) {
        // Walks slots in the fixed order 1, 2, 8, 3, 7, 4, 6, 5 and back to 1, storing the result
        // with setSlot as well as returning it. For example 8 gives 3; 5 and any slot outside the
        // list, such as 0 or 9, hit the default and restart at 1.
        switch (slot) {
        case 1:
            this.setSlot(2);
            return 2;
        case 2:
            this.setSlot(8);
            return 8;
        case 3:
            this.setSlot(7);
            return 7;
        case 4:
            this.setSlot(6);
            return 6;
        case 6:
            this.setSlot(5);
            return 5;
        case 7:
            this.setSlot(4);
            return 4;
        case 8:
            this.setSlot(3);
            return 3;
        default:
            this.setSlot(1);
            return 1;
        }
    }

    @Override
    public AbstractModule createModule(String string, String stringg, ItemStack itemStack, int slot) {
        // Each overload adds the module to getModules so spawn and destroy reach it; a module
        // created after spawn is not spawned.
        AbstractModule module = new ItemModule(this, this.getApiPlayer(), string, stringg, itemStack, slot);
        this.getModules().add(module);
        return module;
    }

    /**
     * Creates a new module without offset
     */
    @Override
    public AbstractModule createModule(String string, String stringg, ItemStack itemStack, int slot, String offsetSelectorName) {
        AbstractModule module = new ItemModule(this, this.getApiPlayer(), string, stringg, itemStack, slot);
        this.getModules().add(module);
        return module;
    }

    public AbstractModule createModule(String string, String stringg, ItemStack itemStack, Location location) {
        AbstractModule module = new ItemModule(this, this.getApiPlayer(), string, stringg, itemStack, location);
        this.getModules().add(module);
        return module;
    }

    @Override
    public void spawn() {
        // A blocked gate tears the selector down at once with reason CUSTOM, which still fires the
        // event and uses the index-1 task; no module spawns and no timeout is scheduled.
        if(this.getApiPlayer().getHandle().getDelayedActionTask(strings[0]).isBlocked() && !this.isIgnoreDelay()) {
            this.destroy(false, SelectorDestroyEvent.DestroyReason.CUSTOM);
            return;
        }
        this.setYaw(this.getPlayer().getLocation().getYaw());
        this.setPitch(this.getPlayer().getLocation().getPitch());

        this.setAlive(true);
        this.getModules().forEach(AbstractModule::spawn);
        if (this.destroyDelay) {
            // 20 * 30 = 600 ticks, 30 seconds at 20 ticks per second; on expiry the player gets
            // the prefixed index-2 message and the selector is destroyed with reason TIME.
            this.setTask(Bukkit.getScheduler().runTaskLaterAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
                this.getApiPlayer().sendMessage(this.getApiPlayer().getPrefix() + strings[2]);
                this.destroy(true, SelectorDestroyEvent.DestroyReason.TIME);
            }, 20 * 30));
        }
    }

    @Override
    public void destroy(boolean silent, SelectorDestroyEvent.DestroyReason reason) {

        SelectorDestroyEvent event = new SelectorDestroyEvent(this, this.getApiPlayer(), reason);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event leaves the selector alive, its modules spawned and any timeout still
        // running.
        if (event.isCancelled()) return;

        this.getApiPlayer().getHandle().getDelayedActionTask(strings[1]).use(3L);

        // Cancelling stops a pending timeout from firing a second destroy later.
        if(this.getTask() != null) {
            this.getTask().cancel();
        }

        this.setAlive(false);
        this.getModules().forEach(module -> module.destroy(true));
        this.getApiPlayer().setSelector(null);
    }

    public boolean isIgnoreDelay() {
        return ignoreDelay;
    }

    public void setIgnoreDelay(boolean ignoreDelay) {
        this.ignoreDelay = ignoreDelay;
    }

    public boolean isUpdateLocation() {
        return updateLocation;
    }

    public void setUpdateLocation(boolean updateLocation) {
        this.updateLocation = updateLocation;
    }

    public boolean isUpdateHead() {
        return updateHead;
    }

    public void setUpdateHead(boolean updateHead) {
        this.updateHead = updateHead;
    }

    public boolean isCloseOnSneak() {
        return closeOnSneak;
    }

    public void setCloseOnSneak(boolean closeOnSneak) {
        this.closeOnSneak = closeOnSneak;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public BukkitTask getTask() {
        return task;
    }

    public void setTask(BukkitTask task) {
        this.task = task;
    }

    public boolean isDestroyDelay() {
        return destroyDelay;
    }

    public void setDestroyDelay(boolean destroyDelay) {
        this.destroyDelay = destroyDelay;
    }

    // Encrypted string table used for task keys and messages
    private static void loadStrings() {
        strings = new String[3];
        strings[0] = decryptDes("RmVF6VxzEPb8r8HBlWNsfrzWepgKiABS", "crseV");
        strings[1] = decryptDes("ZNgj4gYhIbbBByd+KZ9qdgH5/iGqwqHR", "SRYZX");
        strings[2] = decryptBlowfish("kN1ThhVcRA4HD5C+x4I1qCQiuvhPuLS+uz9+w8GLd9igE2HAH7NgBg==",
                "ISMqt");
    }

    private static String decryptBlowfish(String encrypted, String key) {
        try {
            // The key is hashed with MD5 and the full 16-byte digest becomes the Blowfish key; the
            // Base64 text is decoded, then decrypted with the provider's default Blowfish
            // transformation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Failure is printed and yields null, so the table entry becomes null instead of
            // aborting class initialisation.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES needs an 8-byte key, so the 16-byte MD5 digest is cut to its first 8 bytes;
            // decoding otherwise matches decryptBlowfish.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
