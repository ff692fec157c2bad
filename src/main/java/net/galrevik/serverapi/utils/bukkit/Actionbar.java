/*
 * Keeps one action bar per player UUID in a static map and sends its text to the player from one
 * shared asynchronous timer every 10 ticks. start registers the bar and launches the timer the
 * first time it is needed, and stop unregisters it. On each tick every consumer of each registered
 * bar runs first. Then either the plain string is sent, when no language action bar is set, or the
 * language action bar's text is filled in for the player, stored and sent. The language action bar
 * is resolved off the main thread in a task chain and stored by its final sync step.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.Bukkit;

@Getter
@Setter
public class Actionbar {

    // Encoded texts, decoded once when the class is loaded
    private static final String[] texts = new String[3];

    static {
        texts[0] = decodeXor("", "");
        texts[1] = decodeDes("", "");
        texts[2] = decodeDes("",
                "");
    }

    /**
     * Keyed by player UUID, so at most one Actionbar per player is ticked, and a later start for
     * the same player replaces the earlier instance.
     */
    private static final ConcurrentHashMap<UUID, Actionbar> actionBards = new ConcurrentHashMap<>();

    /**
     * Makes sure the timer is scheduled at most once per class load; it is never reset, so the
     * timer keeps running after every bar has stopped.
     */
    private static boolean updater = false;

    private final BukkitAPIPlayer apiPlayer;
    private List<Consumer<Actionbar>> consumers;

    private String currentActionbar;

    private LanguageActionbar languageActionbar;

    /**
     * Links the bar to the player but does not register it, so nothing is sent until start or
     * setCurrentActionbar(String) is called.
     */
    public Actionbar(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        this.apiPlayer.setActionbar(this);
        this.consumers = new CopyOnWriteArrayList<>();
        this.currentActionbar = texts[0];
    }

    public void start() {
        actionBards.put(apiPlayer.getUniqueId(), this);
        updater();
    }

    /**
     * The two-argument remove deletes the entry only while it still maps to this instance, so
     * stopping a bar that was already replaced leaves the newer one running.
     */
    public void stop() {
        actionBards.remove(this.apiPlayer.getUniqueId(), this);
    }

    /**
     * Does not register the bar; once languageActionbar is set, the timer prefers it over the
     * plain string and overwrites currentActionbar with its rendered text each tick.
     */
    public void setCurrentActionbar(LanguagePerformer<LanguageActionbar> keyPerformer) {
        BukkitCore.getTaskChainFactory().newSharedChain(texts[1])
                .asyncFirst(() -> {
                    final long time = System.currentTimeMillis();
                    LanguageKey<LanguageActionbar> performed = keyPerformer.perform();
                    return this.apiPlayer.getHandle().getLanguage().getActionbar(performed);
                })
                .syncLast(o -> {
                    // Assigned in the sync step of the chain but read by the asynchronous timer.
                    this.languageActionbar = o;
                }).execute();
    }

    /**
     * The plain text is only sent while languageActionbar is null; the bar is registered here if
     * its UUID has no entry yet.
     */
    public void setCurrentActionbar(String actionbar){
        this.currentActionbar = actionbar;

        if(!actionBards.containsKey(this.apiPlayer.getUniqueId()))
            this.start();
    }

    public void addConsumer(Consumer<Actionbar> consumer) {
        this.consumers.add(consumer);
    }

    public void removeConsumer(Consumer<Actionbar> consumer) {
        this.consumers.remove(consumer);
    }

    private static void updater(){
        if(updater) return;
        updater = true;
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            actionBards.forEach((uuid, actionbar) -> {
                // Consumers run before the text is chosen, so one can change this bar's text for
                // the same tick; the copy-on-write list lets them add or remove consumers while
                // the loop runs.
                for(Consumer<Actionbar> consumer : actionbar.consumers) {
                    try {
                        consumer.accept(actionbar);
                    } catch (Exception e) {
                        // A failing consumer is logged and does not stop the other consumers or
                        // the send.
                        Logger.error(texts[2]);
                        e.printStackTrace();
                    }
                }

                if(actionbar.languageActionbar == null && actionbar.currentActionbar != null) {
                    actionbar.getApiPlayer().sendActionbar(actionbar.currentActionbar);
                    // This return only ends the lambda for this player; the loop goes on with the
                    // next entry.
                    return;
                }

                String text = actionbar.languageActionbar.getActionbar();
                // Placeholders are filled for the player looked up by UUID through Core, and the
                // result is kept in currentActionbar.
                text = actionbar.languageActionbar.replace(Core.getInstance().getAPIPlayer(uuid), text);
                actionbar.currentActionbar = text;
                // An empty rendered text sends nothing for this tick.
                if (actionbar.currentActionbar.isEmpty()) return;
                actionbar.getApiPlayer().sendActionbar(actionbar.currentActionbar);

            });
        }, 0L, 10L).getTaskId();
    }

    // Base64 decodes the text, then XORs it with the repeated key
    private static String decodeXor(String encoded, String key) {
        // After Base64 decoding, each character is XORed with the key character at its index
        // modulo the key length; with a key of 3 characters, index 4 uses key character 1.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Base64 decodes the text and decrypts it with a DES key derived from the digest of the key
    private static String decodeDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts or pads the digest to exactly 8 bytes, the key length DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // A bare "DES" transformation uses the provider's default mode and padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and the text slot becomes null.
            return null;
        }
    }

}
