/*
 * Loads chat moderation settings from one server-setting record into fields exposed through
 * getters, registers the chat listener, two commands and a packet, and on load starts an async
 * sweep that counts stored chat messages removed by their save-time check. queue stores a message
 * asynchronously, appends it to a per-player cached list and an id-keyed cache entry, then sends
 * it in a packet to every proxy service. Setting keys, finder fields, patterns and log text all
 * come from the static lookupStrings table, which class loading builds by filling constants first
 * and then decoding each entry. The static instance is set in load and cleared in unload.
 */
package net.galrevik.modules.chat;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ServiceType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.modules.Module;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.modules.chat.packet.ChatMessageChannelPacket;
import net.galrevik.modules.chat.proxied.command.ChatLogCommand;
import net.galrevik.modules.chat.proxied.command.ChatMessagesCommand;
import net.galrevik.modules.chat.proxied.listener.ProxiedEventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

public class ChatModule extends Module {

    /**
     * Set by load and cleared by unload, so getInstance returns null before loading and after
     * unloading.
     */
    private static ChatModule instance;
    private ServerSetting serverSetting;
    private Document falseCommands;
    private Document replaceWords;
    private Pattern advertPattern;
    private Pattern ipPattern;
    private List<String> advertisements;
    private List<String> whiteList;
    private List<String> blackList;
    private List<String> containsBlackList;
    private List<String> commandBlacklist;
    /**
     * Supplies the slot indexes, the array size and the values passed to the decoders; it must be
     * filled before lookupStrings because initLookupStrings reads it.
     */
    private static int[] constants;
    /**
     * Decoded text used as setting keys, finder field names, regex sources and log messages; its
     * length comes from constants[18].
     */
    private static String[] lookupStrings;
    static{
        // Order matters: initLookupStrings reads constants, so running it first would throw a
        // NullPointerException.
        initConstants();
        initLookupStrings();
    }

    @Override
    public void load() {
        // Assigned first, so getInstance already returns this module while the rest of load runs.
        instance = this;
        this.loadSettings();
        this.addListener(new ProxiedEventHandler());
        this.addCommand(new ChatLogCommand());
        this.addCommand(new ChatMessagesCommand());
        this.addPacket(new ChatMessageChannelPacket());
        // The sweep runs off the calling thread, walks every stored chat message, lets checkDelete
        // decide against the configured save time, and counts each message for which it returns
        // true before logging the total between two lookup messages.
        Core.getInstance().runTaskAsync(()->{
            Logger.info(lookupStrings[15]);
            int amount = 0;
            for (ChatMessage message : Core.getInstance().getAdapterHandler().getChatMessageAdapter().getAllModels()) {
                if(message.checkDelete(ChatMessage.getSaveTime())) amount++;
            }
            Logger.info(lookupStrings[16] + amount + lookupStrings[17]);
        });
        // The parent load runs only after the listener, commands and packet have been added.
        super.load();
    }

    private void loadSettings(){
        // Every later line in this method reads from this single model, which is matched by a
        // string finder built from lookup entries 0 and 1.
        this.serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(lookupStrings[0], lookupStrings[1]));
        this.falseCommands = this.serverSetting.get(lookupStrings[2], Document.class);
        this.replaceWords = this.serverSetting.get(lookupStrings[3], Document.class);
        // Both patterns are compiled from decoded lookup entries rather than from the setting
        // record, and are rebuilt on each load.
        this.advertPattern = Pattern.compile(lookupStrings[4]);
        this.ipPattern = Pattern.compile(lookupStrings[5]);
        this.advertisements = this.serverSetting.getList(lookupStrings[6], String.class);
        this.whiteList = this.serverSetting.getList(lookupStrings[7], String.class);
        this.blackList = this.serverSetting.getList(lookupStrings[8], String.class);
        this.commandBlacklist = this.serverSetting.getList(lookupStrings[9], String.class);
        this.containsBlackList = this.serverSetting.getList(lookupStrings[10], String.class);
    }

    public void queue(ChatMessage message){
        // Only persistence is asynchronous; the cache update and broadcast below run on the
        // caller's thread, so the cache and the packet can show the message before it is stored.
        Core.getInstance().runTaskAsync(()->{
            Core.getInstance().getAdapterHandler().getChatMessageAdapter().createModel(message);
        });
        List<ChatMessage> chatMessages = null;
        AdapterCache<ChatMessage> cache = Core.getInstance().getAdapterHandler().getChatMessageAdapter().getAdapterCache();
        // The player's list is taken from the cache when present, otherwise a new list is started;
        // the message is appended and the list written back under the player's unique id, so two
        // calls for the same player leave a list of two messages.
        if(cache.isCached(Finder.uniqueIdFinder(lookupStrings[11], message.getUniqueId()))){
            chatMessages = (List<ChatMessage>) cache.getObjectCache(Finder.uniqueIdFinder(lookupStrings[12], message.getUniqueId()));
        }else {
            chatMessages = new ArrayList<>();
        }
        chatMessages.add(message);
        cache.cache(Finder.uniqueIdFinder(lookupStrings[13], message.getUniqueId()), chatMessages);
        // The message is also cached on its own under its integer id, so lookups by id and by
        // player both see it.
        cache.cache(Finder.integerFinder(lookupStrings[14], message.getId()), message);

        ChatMessageChannelPacket channelPacket = new ChatMessageChannelPacket();
        channelPacket.setChatMessage(message);
        channelPacket.setSendManager(true);
        // Recipients are every cached cloud service whose type is PROXY, filtered in a parallel
        // stream and collected into a list; services of any other type are left out.
        channelPacket.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects().parallelStream().filter(service->service.getServiceType() == ServiceType.PROXY).collect(Collectors.toList()));
    }

    @Override
    public void unload() {
        // The parent unload runs before instance is cleared, so getInstance still returns this
        // module while it runs.
        super.unload();
        instance = null;
    }

    public List<String> getCommandBlacklist() {
        return commandBlacklist;
    }

    public static ChatModule getInstance() {
        return instance;
    }

    public ServerSetting getServerSetting() {
        return this.serverSetting;
    }

    public Document getFalseCommands() {
        return this.falseCommands;
    }

    public Document getReplaceWords() {
        return this.replaceWords;
    }

    public Pattern getAdvertPattern() {
        return this.advertPattern;
    }

    public Pattern getIpPattern() {
        return this.ipPattern;
    }

    public List<String> getAdvertisements() {
        return this.advertisements;
    }

    public List<String> getWhiteList() {
        return this.whiteList;
    }

    public List<String> getBlackList() {
        return this.blackList;
    }

    public List<String> getContainsBlackList() {
        return this.containsBlackList;
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String decodeXor(String string, String key){
        // The decoded bytes are read back as UTF-8 before the XOR, so the key is applied per
        // character rather than per byte.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int k = 0;
        char[] key_char = key.toCharArray();
        for (char ch : string.toCharArray()) {
            // The key index wraps with modulo; with a three-character key, input characters 0, 1,
            // 2 and 3 are XORed with key characters 0, 1, 2 and 0.
            char xored_char = (char) (ch ^ key_char[k % key_char.length]);
            k++;
            sb.append(xored_char);
        }
        return String.valueOf(sb);
    }

    private static void initLookupStrings(){
        // Each entry is decoded once at class load by one of three decoders, and its slot index is
        // read from constants.
        lookupStrings = new String[constants[18]];
        lookupStrings[constants[0]] = decryptWithCipher("", "");
        lookupStrings[constants[1]] = decryptWithCipher("", "");
        lookupStrings[constants[2]] = decryptDes("", "");
        lookupStrings[constants[3]] = decryptWithCipher("", "");
        lookupStrings[constants[4]] = decryptDes("", "");
        lookupStrings[constants[5]] = decryptDes("", "");
        lookupStrings[constants[6]] = decryptWithCipher("", "");
        lookupStrings[constants[7]] = decryptWithCipher("", "");
        lookupStrings[constants[8]] = decryptDes("", "");
        lookupStrings[constants[9]] = decryptDes("", "");
        lookupStrings[constants[10]] = decryptWithCipher("", "");
        lookupStrings[constants[11]] = decodeXor("", "");
        lookupStrings[constants[12]] = decryptDes("", "");
        lookupStrings[constants[13]] = decryptWithCipher("", "");
        lookupStrings[constants[14]] = decodeXor("", "");
        lookupStrings[constants[15]] = decryptDes("", "");
        lookupStrings[constants[16]] = decryptWithCipher("", "");
        lookupStrings[constants[17]] = decryptDes("", "");
    }

    private static void initConstants(){
        // Nineteen slots, which covers constants[0] through constants[18] as read by the methods
        // below.
        constants = new int[19];
        constants[0] = (0xe6 ^ 0xb6) & ~(0x76 ^ 0x26);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 45 ^ 41;
        constants[5] = 0x7f ^ 0x54 ^ (0xae ^ 0x80);
        constants[6] = 148 + 124 - 112 + 5 ^ 133 + 40 - 28 + 18;
        constants[7] = 0xad ^ 0xaa;
        constants[8] = 2 ^ 0xa;
        constants[9] = 0xf1 ^ 0x94 ^ (0xf7 ^ 0x9b);
        constants[10] = 46 + 31 - -20 + 33 ^ 67 + 43 - -23 + 3;
        constants[11] = 0x5f ^ 0x54;
        constants[12] = 0xb ^ 0x6c ^ (0x52 ^ 0x39);
        constants[13] = 102 + 24 - 78 + 101 ^ 30 + 57 - -55 + 10;
        constants[14] = 0x98 ^ 0x87 ^ (0x2e ^ 0x3f);
        constants[15] = 0x43 ^ 0x4c;
        constants[16] = 0xe ^ 0x1e;
        constants[17] = 0xd4 ^ 0xc5;
        constants[18] = 0xbf ^ 0xad;
    }

    private static String decryptWithCipher(String data, String key) {
        try {
            // The key bytes are the digest of the key string; the data is Base64-decoded,
            // decrypted, and the result read as UTF-8.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE, so the
            // cipher decrypts.
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            // Arrays.copyOf cuts the digest down, or pads it with zeros, to constants[8] bytes
            // before it becomes the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are handled as in decryptWithCipher: the trace is printed and null goes
            // into the lookup slot.
            e.printStackTrace();
            return null;
        }
    }
}
