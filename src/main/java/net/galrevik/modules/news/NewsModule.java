/*
 * Broadcasts news to the players of the cloud network every five minutes, alternating between an
 * important list and a normal list. load sets the shared instance, fills both lists through
 * reload, registers the command and starts the repeating task; unload clears the instance and
 * cancels the task by its stored id. On each run the task checks toggled, sends one item from the
 * list that newsType selects, advances that list's index and flips newsType. A static table of
 * strings, filled once when the class initializes, supplies the setting keys, the separators and
 * the message framing.
 */
package net.galrevik.modules.news;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ServiceState;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.BungeeCord;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class NewsModule extends Module {

    /**
     * Assigned in load and cleared in unload, so getInstance returns null outside that span.
     */
    private static NewsModule instance;
    /**
     * Filled by the static initializer before any instance exists; reload and the broadcast task
     * read entries 0 to 17.
     */
    private static String[] decodedStrings;
    /**
     * Replaced wholesale by reload with lists taken from the server setting; the task reads
     * whatever list is current.
     */
    private List<String> importantNews = new ArrayList<>();
    private List<String> normalNews = new ArrayList<>();
    /**
     * Position of the next item to send. After a reload shrinks a list it can point past the end,
     * so the task wraps it to 0 before use.
     */
    private int currentNormalNewsIndex;
    private int currentImportantNewsIndex;
    // 0 = important news is broadcast next, 1 = normal news
    private int newsType;
    /**
     * When false the task still fires every five minutes but sends nothing and leaves the indices
     * and newsType unchanged.
     */
    private boolean toggled;
    /**
     * Id of the repeating task, kept so that unload can cancel it.
     */
    private int taskId;

    public NewsModule() {
        this.taskId = 0;
        this.currentNormalNewsIndex = 0;
        this.currentImportantNewsIndex = 0;
        this.newsType = 0;
        this.toggled = true;
    }

    public static NewsModule getInstance() {
        return instance;
    }

    @Override
    public void load() {
        // Assigned first, so getInstance is already non-null when the commands are registered and
        // the task starts.
        instance = this;
        this.reload();
        addCommand(new NewsCommand());
        this.registerCommands();
        // Started last, so the first run, five minutes later, sees lists that are already loaded.
        this.scheduler();
    }

    public boolean isToggled() {
        return this.toggled;
    }

    public void toggle() {
        // Pausing does not reset the rotation; on resume the same item is sent next.
        this.toggled = !this.toggled;
    }

    @Override
    public void reload() {
        this.normalNews.clear();
        this.importantNews.clear();
        // The cached setting entry is dropped before the lookup, so a reload reads the setting
        // again instead of the cached model.
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().removeCache(Finder.stringFinder(decodedStrings[0], decodedStrings[1]));
        ServerSetting setting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(decodedStrings[2], decodedStrings[3]));
        this.importantNews = setting.getList(decodedStrings[4], String.class);
        this.normalNews = setting.getList(decodedStrings[5], String.class);
    }

    public void scheduler() {
        // Five-minute initial delay and five-minute period; the handle's id is stored for
        // cancellation.
        this.taskId = BungeeCord.getInstance().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {
            if (this.toggled) {
                switch (this.newsType) {
                    case 0: {
                        // An empty list only switches the type, so this run sends nothing. If both
                        // lists are empty, the runs alternate types indefinitely and stay silent.
                        if (this.importantNews.isEmpty()) {
                            this.newsType = 1;
                            break;
                        }
                        // Wraps around: with 3 items and an index of 3, the index is reset to 0
                        // and the first item is sent.
                        if (this.importantNews.size() <= this.currentImportantNewsIndex) {
                            this.currentImportantNewsIndex = 0;
                        }
                        // One item can span several lines. Each part gets a prefix and has a regex
                        // replacement applied, because replaceAll treats its first argument as a
                        // pattern.
                        String[] arrstring = this.importantNews.get(this.currentImportantNewsIndex).split(decodedStrings[6]);
                        // Layout is two header lines, one line per split part, then two footer
                        // lines.
                        ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.add(decodedStrings[7]);
                        arrayList.add(decodedStrings[8]);
                        for (String s : arrstring) {
                            arrayList.add(decodedStrings[9] + s.replaceAll(decodedStrings[10], decodedStrings[11]));
                        }
                        arrayList.add(decodedStrings[12]);
                        arrayList.add(decodedStrings[13]);
                        // Every cached cloud player gets important news, including players on
                        // invisible services.
                        Iterator iterator2 = CloudAPI.getInstance().getCloudPlayerManager().getAllCachedObjects().iterator();
                        while (iterator2.hasNext()) {
                            ICloudPlayer iCloudPlayer = (ICloudPlayer) iterator2.next();
                            APIPlayer p = Core.getInstance().getAPIPlayer(iCloudPlayer.getUniqueId());
                            p.sendMessages(arrayList);
                        }
                        // The index advances once per broadcast, not once per player; wrapping
                        // waits until the next use.
                        this.currentImportantNewsIndex += 1;
                        this.newsType = 1;
                        break;
                    }
                    case 1: {
                        if (this.normalNews.isEmpty()) {
                            this.newsType = 0;
                            break;
                        }
                        // Same wrap as for important news, using the normal list's own index.
                        if (this.normalNews.size() <= this.currentNormalNewsIndex) {
                            this.currentNormalNewsIndex = 0;
                        }
                        Iterator iterator3 = CloudAPI.getInstance().getCloudPlayerManager().getAllCachedObjects().iterator();
                        while (iterator3.hasNext()) {
                            ICloudPlayer iCloudPlayer = (ICloudPlayer) iterator3.next();
                            // players on invisible services do not receive normal news
                            if (iCloudPlayer.getConnectedServer() != null && iCloudPlayer.getConnectedServer().getState() == ServiceState.INVISIBLE) {
                                continue;
                            }
                            APIPlayer p = Core.getInstance().getAPIPlayer(iCloudPlayer.getUniqueId());
                            p.sendMessage(decodedStrings[14]);
                            // Each player's own prefix is placed in front of the current item.
                            p.sendMessage(p.getPrefix(decodedStrings[15], decodedStrings[16]) + this.normalNews.get(this.currentNormalNewsIndex));
                            p.sendMessage(decodedStrings[17]);
                        }
                        this.currentNormalNewsIndex += 1;
                        this.newsType = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }, 5L, 5L, TimeUnit.MINUTES).getId();
    }

    @Override
    public void unload() {
        instance = null;
        // Cancelling prevents a later load from running two broadcast tasks side by side.
        Core.getInstance().cancelTask(this.taskId);
    }

    static {
        // Runs once when the class initializes, before any constructor or static call.
        initStrings();
    }

    /**
     * Base64-decodes the first argument, then decrypts it with a key derived from the digest of
     * the second argument. Any exception prints a stack trace and returns null, which leaves a
     * null entry in the table.
     */
    private static String decryptCipher(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String string, String string2) {
        try {
            // Only the first 8 bytes of the digest are kept, the key length DES requires.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position modulo the key length.
     */
    private static String decryptXor(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] arrc = string2.toCharArray();
        int n = 0;
        char[] arrc2 = string.toCharArray();
        int n2 = arrc2.length;
        int n3 = 0;
        while (n3 < n2) {
            char c = arrc2[n3];
            // n and n3 always advance together. With a 3-character key, the fifth character (index
            // 4) uses key[4 % 3] = key[1].
            stringBuilder.append((char)(c ^ arrc[n % arrc.length]));
            ++n;
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initStrings() {
        // Eighteen slots, one for each index the module reads.
        decodedStrings = new String[18];
        decodedStrings[0] = decryptCipher("", "");
        decodedStrings[1] = decryptDes("", "");
        decodedStrings[2] = decryptXor("", "");
        decodedStrings[3] = decryptXor("", "");
        decodedStrings[4] = decryptXor("", "");
        decodedStrings[5] = decryptXor("", "");
        decodedStrings[6] = decryptCipher("", "");
        decodedStrings[7] = decryptDes("", "");
        decodedStrings[8] = decryptDes("", "");
        decodedStrings[9] = decryptXor("",
                "");
        decodedStrings[10] = decryptDes("", "");
        decodedStrings[11] = decryptCipher("", "");
        decodedStrings[12] = decryptDes("", "");
        decodedStrings[13] = decryptDes("", "");
        decodedStrings[14] = decryptXor("", "");
        decodedStrings[15] = decryptDes("", "");
        decodedStrings[16] = decryptDes("", "");
        decodedStrings[17] = decryptDes("", "");
    }
}
