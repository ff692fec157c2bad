/*
 * Rotates two message lines for a BungeeCord proxy, picking either the normal or the maintenance
 * line lists, while a Bukkit server only gets a command. load registers commands, listeners and a
 * packet by environment; on the proxy it calls reset, which reads the line lists from a stored
 * server setting and restarts a repeating task that advances two shared indexes and caches the
 * current lines. The getters return those cached lines after placeholder replacement, and
 * downloadIcon builds a favicon from an image URL in the same setting. A static string table,
 * filled when the class loads, supplies the document keys, log messages and replacement patterns.
 */
package net.galrevik.modules.motd;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.modules.motd.bukkit.commands.MotdCommand;
import net.galrevik.modules.motd.favicon.IFavIconCreator;
import net.galrevik.modules.motd.packet.MotdUpdatePacket;
import net.galrevik.modules.motd.proxied.command.MaxPlayersCommand;
import net.galrevik.modules.motd.proxied.listener.ProxiedEventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.FileUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

/**
 * Lombok generates a getter and setter for every field; where a method such as getCurrentFirstMotd
 * is written by hand, Lombok keeps that one.
 */
@Getter
@Setter
public class MOTDModule extends Module {

    /**
     * Set in load and cleared in unload, so getInstance returns null while the module is unloaded.
     */
    @Getter
    private static MOTDModule instance;
    /**
     * Id of the repeating rotation task, cancelled in unload and in reset before a new task is
     * scheduled.
     */
    private int taskId;
    private Collection<Object> listener;
    /**
     * currentFirst and currentSecond index into the active line lists; firstMax and secondMax hold
     * the last valid index and are recomputed on every tick.
     */
    private int currentFirst, currentSecond, firstMax, secondMax;
    private String currentFirstMotd, currentSecondMotd;
    private List<String> firstLinesMotds, firstLinesMotdsMaintenance, secondLinesMotds, secondLinesMotdsMaintenance;
    private Object favicon;

    @Override
    public void load() {
        instance = this;
        // Only the proxy keeps rotating lines and a favicon; other environments than the two
        // listed add nothing here.
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD: {
                this.reset();
                this.downloadIcon();
                this.addCommand(new MaxPlayersCommand());
                this.addListener(new ProxiedEventHandler());
                break;
            }
            case BUKKIT: {
                this.addCommand(new MotdCommand());
                break;
            }
        }
        // The packet is registered in every environment, before super.load runs.
        this.addPacket(new MotdUpdatePacket());
        super.load();
    }

    @Override
    public void unload() {
        super.unload();
        instance = null;
        Core.getInstance().cancelTask(this.taskId);
    }

    private void downloadIcon() {
        // Repeats the environment check from load, so on any other environment favicon stays
        // unset.
        if (Core.getCore().getEnvironment() != Environment.BUNGEECORD) return;
        Document data = this.getServerSetting().getSubDocument(decodedStrings[0]);
        if (data == null) {
            Logger.warn(decodedStrings[1]);
            return;
        }

        boolean usePng = data.getBoolean(decodedStrings[2]);
        if (!usePng) return;
        String urlLink = data.getString(decodedStrings[3]);
        if (urlLink == null) {
            Logger.warn(decodedStrings[4]);
            return;
        }

        // favicon is assigned from the callback once the image is loaded, so until then it keeps
        // its previous value.
        FileUtils.getBufferedImageFromURL(urlLink, image -> this.favicon = IFavIconCreator.get().create(image));

    }

    private void scheduler() {
        // Runs at once and then every 10 seconds on the proxy scheduler; each tick re-reads the
        // maintenance flag, so a maintenance switch changes the lists on the next tick.
        this.taskId = Core.getInstance().bungee().getProxy().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {

            boolean maintenance = MaintenanceModule.getInstance().isActive();

            List<String> firstLines = maintenance ? this.getFirstLinesMotdsMaintenance() : this.getFirstLinesMotds();
            List<String> secondLines = maintenance ? this.getSecondLinesMotdsMaintenance() : this.getSecondLinesMotds();

            this.firstMax = firstLines.size() - 1;
            this.secondMax = secondLines.size() - 1;

            // Example: with three first lines (firstMax 2) and currentFirst at 0, ticks select
            // indexes 1, 2, 0, 1 and so on; if the list shrinks below currentFirst, the index
            // wraps to 0 instead of running past the end.
            if (this.firstMax == this.currentFirst) this.currentFirst = 0;
            else if (this.firstMax < this.currentFirst) this.currentFirst = 0;
            else this.currentFirst++;

            if (this.secondMax == this.currentSecond) this.currentSecond = 0;
            else if (this.secondMax < this.currentSecond) this.currentSecond = 0;
            else this.currentSecond++;

            if (this.currentFirst == firstLines.size()) this.currentFirst = 0;
            if (this.currentSecond == secondLines.size()) this.currentSecond = 0;

            String endString = MaintenanceModule.getInstance().getEndString(false);
            // get needs each active list to hold at least one entry; replaceAll treats the table
            // entry as a regular expression and puts the maintenance end text in place of every
            // match.
            this.currentFirstMotd = firstLines.get(this.currentFirst).replaceAll(decodedStrings[13], endString);
            this.currentSecondMotd = secondLines.get(this.currentSecond).replaceAll(decodedStrings[14], endString);

        }, 0, 10, TimeUnit.SECONDS).getId();
    }

    public void reset() {
        // Reads the top-level document and its nested maintenance document; both must be present,
        // since their lists are read without null checks.
        Document data = this.getServerSetting().get(decodedStrings[5], Document.class);
        this.firstLinesMotds = data.getList(decodedStrings[6], String.class);
        this.secondLinesMotds = data.getList(decodedStrings[7], String.class);

        Document maintenance = data.get(decodedStrings[8], Document.class);
        this.firstLinesMotdsMaintenance = maintenance.getList(decodedStrings[9], String.class);
        this.secondLinesMotdsMaintenance = maintenance.getList(decodedStrings[10], String.class);

        // Both maxima stay -1 until the next tick recomputes them, while the current indexes are
        // kept and clamped by that tick.
        this.firstMax = this.secondMax = -1;
        // Cancelling before scheduling leaves a single rotation task per reset call.
        Core.getInstance().cancelTask(this.taskId);
        this.scheduler();
    }

    private void unregisterListener() {
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD: {
                // Each stored listener is cast to ProxiedHandler before it is unregistered, so the
                // collection may hold only that type.
                this.listener.forEach(interfaceHandler -> Core.getInstance().bungee().getListenerProvider().unregister((ProxiedHandler) interfaceHandler));
                break;
            }
        }
    }

    public String getCurrentFirstMotd() {
        // The placeholder replacement runs on every call rather than once per tick, so replaced
        // values are current when read.
        return DefaultConstants.replace(this.currentFirstMotd);
    }

    public String getCurrentSecondMotd() {
        return DefaultConstants.replace(this.currentSecondMotd);
    }

    public ServerSetting getServerSetting() {
        // Builds a string finder from two table entries and queries the adapter anew on each call;
        // nothing is cached here.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(decodedStrings[11], decodedStrings[12]));
    }

    private static void initConstants() {
        // Slots 0 to 10 hold their own index, slots 12 to 15 hold 11 to 14, and slot 16 holds 15,
        // the size of the string table.
        constants = new int[17];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = -1;
        constants[12] = 11;
        constants[13] = 12;
        constants[14] = 13;
        constants[15] = 14;
        constants[16] = 15;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    // Decrypts the string table once when the class is loaded.
    private static void initStrings() {
        // Table indexes 11 to 14 are reached through constants[12] to constants[15], so all 15
        // slots are filled.
        decodedStrings = new String[constants[16]];
        decodedStrings[constants[0]] = decryptDes("", "");
        decodedStrings[constants[1]] = decodeXor("", "");
        decodedStrings[constants[2]] = decodeXor("", "");
        decodedStrings[constants[3]] = decryptDes("", "");
        decodedStrings[constants[4]] = decryptDes("", "");
        decodedStrings[constants[5]] = decodeXor("", "");
        decodedStrings[constants[6]] = decryptDes("", "");
        decodedStrings[constants[7]] = decryptDes("", "");
        decodedStrings[constants[8]] = decryptDes("", "");
        decodedStrings[constants[9]] = decryptDes("", "");
        decodedStrings[constants[10]] = decryptWithDigestKey("", "");
        decodedStrings[constants[12]] = decryptDes("", "");
        decodedStrings[constants[13]] = decryptDes("", "");
        decodedStrings[constants[14]] = decryptDes("", "");
        decodedStrings[constants[15]] = decryptDes("", "");
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest of the key text is cut to its first 8 bytes, the length of a DES key;
            // mode 2 is Cipher.DECRYPT_MODE, and the input is Base64 text.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean isNotSame(Object left, Object right) {
        return left != right;
    }

    private static boolean isEqual(int left, int right) {
        return left == right;
    }

    private static String decryptWithDigestKey(String encrypted, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key without truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String encoded, String key) {
        // The Base64 input is decoded to UTF-8 text first, and then each character is XORed with
        // the next key character, cycling through the key.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[0];
        while (isLessThan(i, length)) {
            char c = chars[i];
            // Example: with a three-character key, the character at index 4 uses key character 4 %
            // 3 = 1.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }

        return String.valueOf(result);
    }

    /**
     * Declared without initializers, so the values assigned in the static block are not
     * overwritten by later field initialization.
     */
    private static int[] constants;

    private static String[] decodedStrings;

    static {
        // Constants must be filled first, because initStrings indexes the table through them.
        initConstants();
        initStrings();
    }

}
