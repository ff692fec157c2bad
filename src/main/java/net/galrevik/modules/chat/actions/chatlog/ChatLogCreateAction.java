package net.galrevik.modules.chat.actions.chatlog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.model.ChatLog;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class ChatLogCreateAction implements IModuleAction {

    // Texts are stored encrypted and decrypted once when the class is loaded
    private static final String[] TEXTS;

    static {
        TEXTS = new String[6];
        TEXTS[0] = decryptBlowfish("CFsJUr1spHs6ao77TNWewg==", "QQiaZ");
        TEXTS[1] = decryptDes("", "");
        TEXTS[2] = decryptDes("", "");
        TEXTS[3] = decryptDes("", "");
        TEXTS[4] = decryptDes("", "");
        TEXTS[5] = decryptDes("", "");
    }

    private final APIPlayer apiPlayer;
    private final String targetName;
    private APIPlayer targetAPIPlayer;
    private UUID uniqueId;

    public ChatLogCreateAction(APIPlayer apiPlayer, UUID uniqueId, String targetName) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.uniqueId = uniqueId;
    }

    @Override
    public void perform() {
        if (this.apiPlayer.getDelayedActionTask(TEXTS[0]).isBlocked()) {
            this.apiPlayer.sendMessage(TEXTS[1]);
            return;
        }

        if (isNull(this.uniqueId)) {
            this.uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(this.targetName, false);
            if (isNull(this.uniqueId)) {
                this.apiPlayer.sendMessage(TEXTS[2]);
                return;
            }
        }
        this.targetAPIPlayer = Core.getInstance().getAPIPlayer(this.uniqueId);

        List<ChatMessage> chatMessages = Core.getInstance().getAdapterHandler().getChatMessageAdapter().getModels(this.uniqueId);
        if (chatMessages.isEmpty()) {
            this.apiPlayer.sendMessage(TEXTS[3]);
            return;
        }

        List<Integer> messages = new LinkedList<>();
        long currentTime = System.currentTimeMillis();
        for (ChatMessage chatMessage : chatMessages) {
            if (chatMessage.checkDelete(currentTime)) {
                continue;
            }

            messages.add(chatMessage.getId());
            chatMessage.setArchive(true);
            chatMessage.insetDatabase();
        }

        ChatLog chatLog = new ChatLog();
        chatLog.setId(Core.getInstance().getAdapterHandler().getChatLogAdapter().getNextId());
        chatLog.setUniqueId(this.uniqueId);
        chatLog.setCreator(this.apiPlayer.getUniqueId());
        chatLog.setCachedMessages(chatMessages);
        chatLog.setMessages(messages);
        Core.getInstance().getAdapterHandler().getChatLogAdapter().createModel(chatLog);

        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + TEXTS[4] + DefaultConstants.NETWORK_NAME_WITH_DOT + TEXTS[5] + chatLog.getId());

    }

    public void setTargetAPIPlayer(APIPlayer targetAPIPlayer) {
        this.targetAPIPlayer = targetAPIPlayer;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
