/*
 * Console and in-game command that gathers the saved console lines of a cloud service, uploads
 * them through Haste and replies with the link it returns. The static block fills an integer table
 * first and then a message table whose slots the handlers read. The "current" sub-path resolves
 * the sender's connected server and the "<service>" sub-path takes the service argument. Both end
 * in haste, which rejects a null service, joins the screen lines and sends the service name
 * followed by the link.
 */
package net.galrevik.cloud.commands;

import eu.thesimplecloud.api.command.ICommandSender;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.launcher.console.command.CommandType;
import eu.thesimplecloud.launcher.console.command.ICommandHandler;
import eu.thesimplecloud.launcher.console.command.annotations.Command;
import eu.thesimplecloud.launcher.console.command.annotations.CommandArgument;
import eu.thesimplecloud.launcher.console.command.annotations.CommandSubPath;
import eu.thesimplecloud.launcher.console.command.provider.ServiceCommandSuggestionProvider;
import eu.thesimplecloud.launcher.screens.IScreen;
import eu.thesimplecloud.launcher.startup.Launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.cloud.haste.Haste;

@Command(commandType = CommandType.CONSOLE_AND_INGAME, name = "haste", permission = "system.cloud.haste", aliases = {"log", "paste"})
public class HasteCommand implements ICommandHandler {

    // Reply texts indexed through indexes: slot 0 for non-player senders, 1 for a null service, 2
    // as the separator between log lines, 3 between the service name and the link. Filled once by
    // initMessages.
    private static String[] messages;
    // Small integers used as array slots, loop starts, the cipher mode and flags, so each is read
    // from here instead of written inline.
    private static int[] indexes;

    static {
        // Order matters: initMessages sizes its array and picks slots from indexes, so calling it
        // first would index a null array.
        initIndexes();
        initMessages();
    }

    private static void initIndexes() {
        indexes = new int[6];
        indexes[0] = (0x3f ^ 0x72) & ~(0x4f ^ 2);
        // The lengths of one, two and three spaces give 1, 2 and 3.
        indexes[1] = " ".length();
        indexes[2] = "  ".length();
        indexes[3] = "   ".length();
        indexes[4] = 6 ^ 2;
        indexes[5] = 0x73 ^ 0x7b;
    }

    // Decrypts a Base64 DES ciphertext with a key derived from the digest of the given key.
    private static String decryptDes(String data, String key) {
        try {
            // The key is the digest of key, cut or zero-padded by Arrays.copyOf to indexes[5]
            // bytes before being wrapped as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), indexes[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // indexes[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecode(String str, final String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = indexes[0];
        final char[] strChars;
        final int length = (strChars = str.toCharArray()).length;
        int i = indexes[0];
        while (isLessThan(i, length)) {
            final char strChar = strChars[i];
            // The key repeats: with a three-character key, the fourth input character is XORed
            // with key character 0 again.
            sb.append((char) (strChar ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }

    @CommandSubPath(path = "current", description = "Create a hastebin log of the current service")
    public void handle(ICommandSender sender) {
        if (!(sender instanceof ICloudPlayer)) {
            // Only players have a connected server, so any other sender gets message slot 0 and
            // nothing is uploaded.
            sender.sendMessage(HasteCommand.messages[indexes[0]]);
            return;
        }
        // The connected server may be null, and haste handles that case.
        haste(sender, ((ICloudPlayer) sender).getConnectedServer());
    }

    @CommandSubPath(path = "<service>", description = "Create a hastebin log of a service")
    public void handle(ICommandSender sender, @CommandArgument(name = "service", suggestionProvider = ServiceCommandSuggestionProvider.class) ICloudService service) {
        // A null service is handled inside haste.
        haste(sender, service);
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    private static void initMessages() {
        // The array length comes from indexes[4], and slots 0 to 3 are filled below.
        HasteCommand.messages = new String[indexes[4]];
        HasteCommand.messages[indexes[0]] = xorDecode("", "");
        messages[indexes[1]] = decryptDes("", "");
        messages[indexes[2]] = decryptDes("", "");
        messages[indexes[3]] = decryptDes("", "");
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    // Builds one text from the service's saved screen lines and sends the resulting link. A null
    // service only gets message slot 1.
    private void haste(ICommandSender sender, ICloudService service) {
        if (isNull(service)) {
            sender.sendMessage(HasteCommand.messages[indexes[1]]);
            return;
        }
        // Screens are looked up by service name, and their saved messages are the console lines to
        // upload.
        IScreen screen = Launcher.getInstance().getScreenManager().getScreen(service.getName());
        List<String> savedMessages = screen.getAllSavedMessages();
        try {
            // joining on a parallel stream of a List keeps list order, so the lines stay in
            // sequence with slot 2 between them. The secure flag is taken from indexes[0].
            Haste haste = new Haste(savedMessages.parallelStream().collect(Collectors.joining(HasteCommand.messages[indexes[2]])), indexes[0] != 0);
            sender.sendMessage(service.getName() + HasteCommand.messages[indexes[3]] + haste.getUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
