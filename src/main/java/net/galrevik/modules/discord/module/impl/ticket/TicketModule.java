/*
 * Sets up the ticket feature as a Discord module. load builds the event handler, reads settings
 * from the module's settings document, creates a manager from a server setting looked up through
 * the core adapter, and marks the module loaded only when the settings say it is enabled. unload
 * saves the manager and clears the static instance. Text keys come from a static table filled when
 * the class is initialized.
 */
package net.galrevik.modules.discord.module.impl.ticket;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

import org.bson.Document;

public class TicketModule extends DiscordModule {

    /**
     * Set in load and cleared in unload, so getInstance returns null before load and after unload.
     */
    private static TicketModule instance;
    private TicketEventHandler eventHandler;
    private TicketSettings settings;

    private TicketManager manager;

    public static TicketModule getInstance() {
        return instance;
    }

    public ServerSetting getServerSetting(){
        // The lookup key is a string Finder built from the table entries at indices 1 and 2.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[intTable[1]], stringTable[intTable[2]]));
    }

    @Override
    public void load() {
        instance = this;
        this.eventHandler = new TicketEventHandler();
        this.settings = new TicketSettings();
        // Settings must be read before the enabled flag is used below; the nested document is
        // fetched under the table entry at index 0.
        this.settings.readFromDocument(this.getDiscordModule().getSettings().getModuleSettings().get(stringTable[intTable[0]], Document.class));
        this.manager = new TicketManager(this.getServerSetting());
        // The module counts as loaded only when the settings report enabled, but the handler and
        // manager are created either way.
        this.setLoaded(this.settings.isEnabled());
    }

    @Override
    public EventHandler getEventHandler() {
        return this.eventHandler;
    }

    public TicketManager getManager() {
        return this.manager;
    }

    @Override
    public void unload() {
        // Requires load to have run, since the manager is only assigned there.
        this.manager.save();
        instance = null;
        this.setLoaded(false);
    }

    public TicketSettings getSettings() {
        return this.settings;
    }


    private static String[] stringTable;
    private static int[] intTable;

    // The constant tables are filled once when the class is initialized
    static {
        // The int table must be filled first, because the string table's size and indices are read
        // from it.
        initIntTable();
        initStringTable();
    }

    private static void initIntTable() {
        intTable = new int[5];
        intTable[0] = 0;
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = 3;
        intTable[4] = 8;
    }

    private static void initStringTable() {
        stringTable = new String[intTable[3]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptWithDigest("", "");
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // Hashes the key's UTF-8 bytes and keeps the first 8 bytes (intTable[4]) as the DES
            // key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKeySpec);
            // The input is Base64 text and the decrypted bytes are read back as UTF-8; on any
            // exception the trace is printed and null is returned, leaving that table slot null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigest(String encrypted, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
