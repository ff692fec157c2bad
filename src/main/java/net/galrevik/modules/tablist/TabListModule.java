/*
 * Rotates tab-list header and footer text for every online proxy player on a repeating scheduled
 * task, and sends a banner through the LabyMod server API alongside it. load stores the singleton,
 * registers the event listener, reads the settings through reset and only then starts the task
 * through scheduler, so the task period and lists are set before the first tick; unload cancels
 * that task. Setting keys, placeholder patterns and channel names come from a static string table
 * filled once when the class initializes.
 */
package net.galrevik.modules.tablist;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.labymod.serverapi.bungee.LabyModPlugin;
import net.md_5.bungee.api.chat.TextComponent;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class TabListModule extends Module {

    /**
     * Set in load and cleared in unload, so getInstance returns null while the module is not
     * loaded.
     */
    private static TabListModule instance;

    /**
     * Upper bounds for the rotation indices, set to the list sizes by reset.
     */
    private int maxHeader;
    private int maxFooter;
    /**
     * Task period in milliseconds; it is read only when scheduler runs, so a changed value needs a
     * new schedule.
     */
    private int delay;

    /**
     * Index of the frame shown on the last tick, advanced before each read.
     */
    private int currentHeaderCount;
    private int currentFooterCount;

    private List<String> headers;
    private List<String> footers;

    /**
     * Raw frame text; placeholders are applied only when it is read through the getters.
     */
    private String currentFooter;
    private String currentHeader;

    private int taskId;

    private boolean isAnimated;

    @Override
    public void load() {
        instance = this;
        addListener(new ProxiedEventHandler());
        registerListeners();
        reset();
        scheduler();
        super.load();
    }

    @Override
    public void unload() {
        super.unload();
        instance = null;
        // The id saved by scheduler is what lets the repeating task be stopped here.
        Core.getInstance().cancelTask(this.taskId);
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void scheduler() {
        // Runs at once and then every delay milliseconds; the returned id is kept for cancelTask.
        this.taskId = Core.getInstance().bungee().getProxy().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {
            if(this.isAnimated) {
                if(this.currentHeaderCount == -1) {
                    this.maxHeader = this.headers.size() - 1;
                }
                if(this.currentFooterCount == -1) {
                    this.maxFooter = this.footers.size() - 1;
                }
                // Worked trace with three headers and maxHeader 3: the index goes 0 to 1, 2, then
                // 3, which equals the size and is reset below, so frames show as 1, 2, 0, 1, 2, 0.
                if(this.maxHeader == this.currentHeaderCount) {
                    this.currentHeaderCount = 0;
                } else if(this.maxHeader < this.currentHeaderCount) {
                    this.currentHeaderCount = 0;
                } else {
                    this.currentHeaderCount++;
                }
                if(this.maxFooter == this.currentFooterCount) {
                    this.currentFooterCount = 0;
                } else if(this.maxFooter < this.currentFooterCount) {
                    this.currentFooterCount = 0;
                } else {
                    this.currentFooterCount++;
                }
                // Needed because reset sets the bound to the size, not the last index, so the
                // increment can reach one past the end.
                if (this.currentHeaderCount == this.headers.size()) {
                    this.currentHeaderCount = 0;
                }
                if (this.currentFooterCount == this.footers.size()) {
                    this.currentFooterCount = 0;
                }
                // An empty header or footer list makes get throw here.
                this.currentHeader = this.headers.get(this.currentHeaderCount);
                this.currentFooter = this.footers.get(this.currentFooterCount);
            } else {
                // Without animation every tick shows the first entry of each list.
                this.currentHeader = this.headers.get(0);
                this.currentFooter = this.footers.get(0);
            }
            for (APIPlayer apiPlayer : Core.getInstance().getOnlinePlayers()) {
                ProxiedAPIPlayer proxiedPlayer = apiPlayer.bungee();
                // Players whose database record is not cached are skipped, since their settings
                // are read next.
                if(!proxiedPlayer.getHandle().isDatabasePlayerCached()) continue;
                // Per-player setting, on by default, choosing the rotating frame or the fixed
                // first entry.
                if(proxiedPlayer.getHandle().getSettings().getBoolean(stringTable[15], true)) {
                    // A NullPointerException while sending is swallowed so the remaining players
                    // still get updated.
                    try {
                        // Text passes two placeholder steps: the module's online and max counts
                        // first, then the player's own placeholders.
                        proxiedPlayer.getProxiedPlayer().setTabHeader(new TextComponent(proxiedPlayer.replacePlaceholder(this.getCurrentHeader())), new TextComponent(proxiedPlayer.replacePlaceholder(this.getCurrentFooter())));
                        // Not forced, so the banner is skipped while the player's delayed action
                        // is blocked.
                        this.sendServerBanner(proxiedPlayer, false);
                    } catch (NullPointerException ignored) {}
                } else {
                    try {
                        proxiedPlayer.getProxiedPlayer().setTabHeader(new TextComponent(proxiedPlayer.replacePlaceholder(this.replacePlaceholder(this.headers.get(0)))), new TextComponent(proxiedPlayer.replacePlaceholder(this.replacePlaceholder(this.footers.get(0)))));
                        this.sendServerBanner(proxiedPlayer, false);
                    } catch (NullPointerException ignored) {}
                }
            }
        }, 0, this.delay, TimeUnit.MILLISECONDS).getId();
    }

    public boolean isAnimated() {
        return this.isAnimated;
    }

    public int getMaxHeader() {
        return this.maxHeader;
    }

    public int getMaxFooter() {
        return this.maxFooter;
    }

    public int getDelay() {
        return this.delay;
    }

    public List<String> getHeaders() {
        return this.headers;
    }

    public List<String> getFooters() {
        return this.footers;
    }

    public int getCurrentHeaderCount() {
        return this.currentHeaderCount;
    }

    public int getCurrentFooterCount() {
        return this.currentFooterCount;
    }

    /**
     * replaceAll treats both table entries as regular expressions, replaced with the proxy's
     * online and maximum player counts.
     */
    private String replacePlaceholder(String text) {
        return text.replaceAll(stringTable[13], String.valueOf(Core.getInstance().bungee().getOnlineCount())).replaceAll(stringTable[14], String.valueOf(Core.getInstance().bungee().getMaxPlayers()));
    }

    public String getCurrentHeader() {
        return this.replacePlaceholder(this.currentHeader);
    }

    public String getCurrentFooter() {
        return this.replacePlaceholder(this.currentFooter);
    }

    /**
     * Pushes the current frame to one player immediately and forces the banner past the block
     * check; does nothing when the proxied player is null.
     */
    public void reload(APIPlayer apiPlayer) {
        ProxiedAPIPlayer proxiedPlayer = apiPlayer.bungee();
        if(proxiedPlayer.getProxiedPlayer() == null) return;
        proxiedPlayer.getProxiedPlayer().setTabHeader(new TextComponent(apiPlayer.replacePlaceholder(getInstance().getCurrentHeader())), new TextComponent(apiPlayer.replacePlaceholder(getInstance().getCurrentFooter())));
        this.sendServerBanner(proxiedPlayer, true);
    }

    /**
     * Re-reads both lists, the animation flag and the delay; the running task picks up new lists
     * on its next tick.
     */
    public void reset() {
        this.headers = getServerSetting().getList(stringTable[0], String.class);
        this.footers = getServerSetting().getList(stringTable[1], String.class);
        this.maxHeader = this.headers.size();
        this.maxFooter = this.footers.size();
        this.isAnimated = getServerSetting().getBoolean(stringTable[2]);
        this.delay = getServerSetting().getInteger(stringTable[3]);
    }

    /**
     * Fetches the model on every call, so each getter reflects the stored settings at that moment.
     */
    public ServerSetting getServerSetting() {
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[4], stringTable[5]));
    }

    public static TabListModule getInstance() {
        return instance;
    }

    /**
     * Returns early when no banner URL is set, when the player has turned banners off (on by
     * default), or when not forced and the delayed action is blocked.
     */
    public void sendServerBanner(ProxiedAPIPlayer player, boolean forced) {
        if(this.getBannerUrl().isEmpty()) return;
        if(!player.getHandle().getSettings().getBoolean(stringTable[7], true)) return;
        if(!forced && player.getDelayedActionTask(stringTable[8]).isBlocked()) return;
        // Arms the player's delayed action with 300L after a banner is sent.
        player.getDelayedActionTask(stringTable[9]).use(300L);
        JsonObject bannerJson = new JsonObject();
        // The URL placeholder is replaced with the player's design id before the JSON is sent.
        bannerJson.addProperty(stringTable[10], getBannerUrl().replaceAll(stringTable[11], String.valueOf(player.getDesignId())));
        LabyModPlugin.getInstance().sendServerMessage(player.getProxiedPlayer(), stringTable[12], bannerJson);
    }

    public String getBannerUrl() {
        return this.getServerSetting().getString(stringTable[6]);
    }

    /**
     * Hashes the key's UTF-8 bytes into the cipher key, Base64-decodes the input and decrypts it
     * to UTF-8 text; any exception prints a stack trace and yields null.
     */
    private static String decryptAes(String encryptString, String encryptKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(encryptKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptString.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Base64-decodes the input, then XORs each character with the key characters in turn; with a
     * three-character key, the fifth character uses the key's second character.
     */
    private static String decryptXor(String encryptString, String encryptKey) {
        encryptString = new String(Base64.getDecoder().decode(encryptString.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] keyChars = encryptKey.toCharArray();
        int keyIndex = 0;
        for (char c : encryptString.toCharArray()) {
            decryptedString.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decryptedString);
    }

    /**
     * Same flow as the AES helper; any exception prints a stack trace and returns null.
     */
    private static String decryptDes(String encryptString, String encryptKey) {
        try {
            // DES takes an 8-byte key, so the digest is truncated
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encryptKey.getBytes(StandardCharsets.UTF_8)), 8),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptString.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sixteen lookup strings indexed by position throughout the class.
     */
    private static String[] stringTable;

    static {
        // Static initialization fills the table before any instance method can read it.
        initStrings();
    }

    /**
     * Each slot gets the result of one of the three helpers, so a failed helper leaves its slot
     * null.
     */
    private static void initStrings(){
        stringTable = new String[16];
        stringTable[0] = decryptDes("","");
        stringTable[1] = decryptXor("","");
        stringTable[2] = decryptXor("","");
        stringTable[3] = decryptXor("","");
        stringTable[4] = decryptDes("","");
        stringTable[5] = decryptXor("","");
        stringTable[6] = decryptXor("","");
        stringTable[7] = decryptAes("","");
        stringTable[8] = decryptXor("","");
        stringTable[9] = decryptDes("","");
        stringTable[10] = decryptDes("","");
        stringTable[11] = decryptDes("","");
        stringTable[12] = decryptAes("","");
        stringTable[13] = decryptDes("","");
        stringTable[14] = decryptDes("","");
        stringTable[15] = decryptAes("","");
    }

}
