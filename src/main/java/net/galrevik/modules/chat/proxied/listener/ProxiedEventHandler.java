package net.galrevik.modules.chat.proxied.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.event.ChatEvent;
import net.galrevik.games.fallback.FallBack;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.modules.chat.actions.filter.ChatFilterAction;
import net.galrevik.modules.chat.actions.filter.ChatSymbolFilterAction;
import net.galrevik.modules.chat.actions.filter.CommandFilterAction;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ProxiedEventHandler extends ProxiedHandler {
    private static String[] S;
    private static int[] I;
    
    @Override
    public void onChat(ProxiedAPIPlayer apiPlayer, String message, final ChatEvent event) {
        if (event.isCommand() && apiPlayer.getHandle().getServerName().startsWith(ProxiedEventHandler.S[ProxiedEventHandler.I[0]])) {
            final String command = message.replaceFirst(ProxiedEventHandler.S[ProxiedEventHandler.I[1]], ProxiedEventHandler.S[ProxiedEventHandler.I[2]]);
            if (!FallBack.ALLOWED_COMMANDS.contains(command.toUpperCase())) {
                final StringBuilder commands = new StringBuilder();
                for (final String allowedCommand : FallBack.ALLOWED_COMMANDS) {
                    if (!String.valueOf(commands).isEmpty()) {
                        commands.append(ProxiedEventHandler.S[ProxiedEventHandler.I[3]]);
                    }
                    commands.append(allowedCommand);
                }
                apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(ProxiedEventHandler.S[ProxiedEventHandler.I[4]]).append(String.valueOf(commands))));
                event.setCancelled(ProxiedEventHandler.I[1] != 0);
                return;
            }
        }
        final ChatSymbolFilterAction chatSymbolFilterAction = new ChatSymbolFilterAction(apiPlayer.getHandle(), message);
        chatSymbolFilterAction.perform();
        if (chatSymbolFilterAction.isBlock()) {
            event.setCancelled(ProxiedEventHandler.I[1] != 0);
            return;
        }
        final ChatFilterAction chatFilterAction = new ChatFilterAction(apiPlayer.getHandle(), message);
        chatFilterAction.perform();
        if (chatFilterAction.isBlock()) {
            event.setCancelled(ProxiedEventHandler.I[1] != 0);
            return;
        }
        event.setMessage(chatFilterAction.getMessage());
        final String server = apiPlayer.getHandle().getCachedServerName();
        Core.getInstance().runTaskAsync(() -> {
            final ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(Core.getInstance().getAdapterHandler().getChatLogAdapter().getNextId());
            chatMessage.setUniqueId(apiPlayer.getUniqueId());
            chatMessage.setArchive(ProxiedEventHandler.I[0] != 0);
            chatMessage.setMessage(message);
            chatMessage.setServer(server);
            chatMessage.setTime(System.currentTimeMillis());
            ChatModule.getInstance().queue(chatMessage);
        });
    }
    
    private static boolean isLessThan(final int a, final int b) {
        return a < b;
    }
    
    @Override
    public void onCommandPerform(final ProxiedAPIPlayer apiPlayer, final ChatEvent event) {
        final ChatSymbolFilterAction chatSymbolFilterAction = new ChatSymbolFilterAction(apiPlayer.getHandle(), event.getMessage());
        chatSymbolFilterAction.perform();
        if (chatSymbolFilterAction.isBlock()) {
            event.setCancelled(ProxiedEventHandler.I[1] != 0);
            return;
        }
        final StringBuilder builder = new StringBuilder();
        final String[] split;
        final int length = (split = event.getMessage().split(ProxiedEventHandler.S[ProxiedEventHandler.I[5]])).length;
        int i = ProxiedEventHandler.I[0];
        while (isLessThan(i, length)) {
            String arg = split[i];
            if (!String.valueOf(builder).isEmpty()) {
                builder.append(ProxiedEventHandler.S[ProxiedEventHandler.I[6]]);
            }
            // replace known mistyped commands with their configured counterpart
            if (ChatModule.getInstance().getFalseCommands().containsKey(arg.toLowerCase())) {
                arg = ChatModule.getInstance().getFalseCommands().getString(arg.toLowerCase());
            }
            builder.append(arg);
            ++i;
        }
        event.setMessage(String.valueOf(builder));
        final CommandFilterAction commandFilterAction = new CommandFilterAction(apiPlayer.getHandle(), event.getMessage());
        commandFilterAction.perform();
        if (commandFilterAction.isBlock()) {
            event.setCancelled(ProxiedEventHandler.I[1] != 0);
        }
    }
    
    private static String desDecrypt(String data, String sKey) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(sKey.getBytes(StandardCharsets.UTF_8)), ProxiedEventHandler.I[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ProxiedEventHandler.I[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static String blowfishDecrypt(final String data, final String key) {
        try {
            final byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(ProxiedEventHandler.I[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static String xorDecode(final String data, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int position = ProxiedEventHandler.I[0];
        final char[] charArray;
        final int length = (charArray = decoded.toCharArray()).length;
        int n = ProxiedEventHandler.I[0];
        while (isLessThan(n, length)) {
            final char aChar = charArray[n];
            sb.append((char)(aChar ^ keyChars[position % keyChars.length]));
            ++position;
            ++n;
        }
        return String.valueOf(sb);
    }
    
    // decodes the string constants used by this handler
    private static void initStrings() {
        ProxiedEventHandler.S = new String[ProxiedEventHandler.I[7]];
        ProxiedEventHandler.S[ProxiedEventHandler.I[0]] = xorDecode("MjU5PjEVNz4=", "tTURS");
        ProxiedEventHandler.S[ProxiedEventHandler.I[1]] = desDecrypt("", "");
        ProxiedEventHandler.S[ProxiedEventHandler.I[2]] = xorDecode("", "VwDfZ");
        ProxiedEventHandler.S[ProxiedEventHandler.I[3]] = blowfishDecrypt("X+MtE8y8do8=", "oGXjQ");
        ProxiedEventHandler.S[ProxiedEventHandler.I[4]] = blowfishDecrypt("ooiGzRjow/0VGkcZwGs8QNHA3kDLmwFqLrCejkNJFAMi6XaQPaMSlk0j3tvC05Vrif169JTqStU=", "KiUJZ");
        ProxiedEventHandler.S[ProxiedEventHandler.I[5]] = desDecrypt("", "");
        ProxiedEventHandler.S[ProxiedEventHandler.I[6]] = desDecrypt("", "");
    }
    
    // fills the integer constants 0..8
    private static void initInts() {
        (ProxiedEventHandler.I = new int[9])[0] = (0xc0 ^ 0x9b) & ~(0x26 ^ 0x7d);
        ProxiedEventHandler.I[1] = " ".length();
        ProxiedEventHandler.I[2] = "  ".length();
        ProxiedEventHandler.I[3] = "   ".length();
        ProxiedEventHandler.I[4] = 0x96 ^ 0xbd ^ (0x71 ^ 0x5e);
        ProxiedEventHandler.I[5] = 0x86 ^ 0x83;
        ProxiedEventHandler.I[6] = 137 + 96 - 140 + 87 ^ 18 + 78 - -64 + 18;
        ProxiedEventHandler.I[7] = 1 ^ 6;
        ProxiedEventHandler.I[8] = 0x1e ^ 0x16;
    }
    
    static {
        initInts();
        initStrings();
    }
}
