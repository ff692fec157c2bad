/*
 * Handles a chat command group (aliases joinme and jm) for creating and joining JoinMe invitations
 * across a cloud network. Creating one runs a chain of checks: cooldown, console sender, token
 * balance and blocked server group. It then takes a token and, on an async task, builds the JoinMe
 * and sends every online cloud player a text line plus a clickable line. Joining looks the id up
 * in Redis, rebuilds the JoinMe from the stored value and hands the player to it. All keys,
 * permissions and texts come from accessor methods over a string table that the static initializer
 * fills.
 */
package net.galrevik.modules.joinme.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.joinme.JoinMe;
import net.galrevik.modules.joinme.JoinMeModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * ACF registers the class under both aliases, and every handler is static, so no instance state is
 * shared between calls.
 */
@CommandAlias("joinme|jm")
public class JoinMeCommand extends BaseCommand {

    /**
     * ACF invokes this when help is requested, and showHelp lists the annotated subcommands with
     * their descriptions and syntax.
     */
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    /**
     * Runs for the bare command; each failed check sends a prefixed message and returns before any
     * token is spent.
     */
    @Default
    @Description("Erstelle ein JoinMe")
    public static void onJoinMe(CommandSender sender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);

        // The cooldown is checked before the console check, so a blocked task rejects any sender
        // first.
        if((apiPlayer.getDelayedActionTask(delayCheckKey()).isBlocked())){
            apiPlayer.sendMessage(apiPlayer.getPrefix()+ blockedMessage());
            return;
        }

        // The cooldown starts here, before the console, token and group checks, so a later
        // rejection still leaves the sender waiting; 60*15L gives 900, in whatever unit the
        // delayed-action task uses.
        if(!apiPlayer.hasPermission(delayBypassPermission())){
            apiPlayer.getDelayedActionTask(delayUseKey()).use(60*15L);
        }

        if(apiPlayer.isConsole()){
            apiPlayer.sendOnlyPlayer();
            return;
        }

        // Only a balance of exactly zero rejects, and holders of the bypass permission pass even
        // then.
        if(apiPlayer.getJoinMeTokens() == 0 && !apiPlayer.hasPermission(tokenBypassPermission())){
            apiPlayer.sendMessage(apiPlayer.getPrefix()+ noTokensMessage());
            return;
        }
        // The blocked groups are a String list from the module's server settings, compared against
        // the group name of the server the player is on.
        if(JoinMeModule.getInstance().getServerSetting().getList(blockedGroupsKey(), String.class).contains(apiPlayer.getServer().getGroupName())){
            apiPlayer.sendMessage(apiPlayer.getPrefix()+ blockedGroupMessage());
            return;
        }

        // The token is removed and the confirmation sent on the calling thread, before the async
        // broadcast starts.
        apiPlayer.removeJoinMeTokens(1);
        apiPlayer.sendMessage(apiPlayer.getPrefix()+ createdMessage());


        // Building the JoinMe and waiting on the cloud player list happen off the calling thread.
        Core.getInstance().runTaskAsync(() -> {
            JoinMe joinMe = new JoinMe(apiPlayer);
            // update() runs before the loop, and getToken() later supplies the id that the click
            // command carries to join().
            joinMe.update();

            // getBlockingOrNull holds this async thread until the cloud answers with all online
            // players.
            List<SimpleCloudPlayer> cloudPlayersAsync = CloudAPI.getInstance().getCloudPlayerManager().getAllOnlinePlayers().getBlockingOrNull();
            for(SimpleCloudPlayer cloudPlayersAsyn : cloudPlayersAsync){
                // Each recipient gets its own APIPlayer, so prefix, colour and placeholders follow
                // the recipient, while rank, name and server name come from the creator.
                APIPlayer player = Core.getInstance().getAPIPlayer(cloudPlayersAsyn.getUniqueId());

                String message = player.replacePlaceholder(player.getPrefix() + broadcastRankPrefix() + apiPlayer.getRank(true).getName() + broadcastNameSeparator() + apiPlayer
                        .getName() + broadcastServerSeparator() + apiPlayer.getServerName());

                // The click event runs joinCommandPrefix() followed by the JoinMe token, which is
                // the same id join() expects as its argument.
                CloudText cloudText = new CloudText(player.replaceColorPlaceholder(player.getPrefix()) +
                        clickTextPrefix() + player.getColor1() + clickTextSuffix())
                        .addClickEvent(CloudText.ClickEventType.RUN_COMMAND, joinCommandPrefix()+ joinMe.getToken());

                // getCloudPlayer resolves asynchronously, so both messages are sent only once the
                // callback fires; the callback returns the player unchanged.
                cloudPlayersAsyn.getCloudPlayer().then(simplePlayer -> {
                    simplePlayer.sendMessage(message);
                    simplePlayer.sendMessage(cloudText);
                    return simplePlayer;
                });
            }
        });

    }

    /**
     * A method-level CommandAlias makes tokens and token separate root commands rather than
     * subcommands of joinme.
     */
    @CommandAlias("tokens|token")
    @Description("Anzahl der JoinMe Tokens")
    public static void tokens(CommandSender sender) {
        // Has no console check; the balance is placed between a fixed prefix and suffix text.
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        apiPlayer.sendMessage(apiPlayer.getPrefix() + tokensMessagePrefix() + apiPlayer.getJoinMeTokens() + tokensMessageSuffix());
    }

    /**
     * Takes the id from the clicked broadcast as its single argument.
     */
    @Subcommand("join")
    @Description("Betrete über das JoinMe den Server")
    @Syntax("<ID>")
    public static void join(CommandSender sender, String joinMeId) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        if(apiPlayer.isConsole()){
            apiPlayer.sendOnlyPlayer();
            return;
        }
        // Both Redis calls block, so they run on an async task.
        Core.getInstance().runTaskAsync(() -> {
            RedisConnection redis = Core.getInstance().getRedisPoolConnection().getRedisConnection();
            // Existence is checked under the existsKeyPrefix() key, while the value is read under
            // the joinMeKeyPrefix() key, which comes from a different table slot.
            if(!redis.exists(existsKeyPrefix() + joinMeId)){
                apiPlayer.sendMessage(apiPlayer.getPrefix() + notFoundMessage());
                return;
            }
            // The JoinMe is rebuilt from the stored string, and isValid() can still reject an
            // entry that exists.
            JoinMe joinMe = new JoinMe(redis.get(joinMeKeyPrefix() + joinMeId));
            if(!joinMe.isValid()){
                apiPlayer.sendMessage(apiPlayer.getPrefix() + invalidMessage());
                return;
            }
            joinMe.join(apiPlayer);
        });

    }

    /**
     * Holds 21 decoded texts; each private accessor below returns one slot, looked up through
     * constantInts.
     */
    private static String[] decryptedStrings;
    /**
     * Holds the indices 0 to 21 used for table size, slot lookups, the XOR start index and the DES
     * key length.
     */
    private static int[] constantInts;
    // Strings are stored encoded and decoded once when the class is loaded.
    static{
        // initConstantInts must run first, because initDecryptedStrings and all three decoders
        // read constantInts.
        initConstantInts();
        initDecryptedStrings();
    }

    private static void initConstantInts(){
        constantInts = new int[22];
        // Both XORs give 0x16, and 0x16 & ~0x16 is 0, so slot 0 holds 0.
        constantInts[0] = (0x8A ^ 0x9C) & ~(0x09 ^ 0x1F);
        constantInts[1] = 1;
        constantInts[2] = 2;
        constantInts[3] = 3;
        constantInts[4] = 4;
        constantInts[5] = 5;
        constantInts[6] = 6;
        constantInts[7] = 7;
        constantInts[8] = 8;
        constantInts[9] = 9;
        constantInts[10] = 10;
        constantInts[11] = 11;
        constantInts[12] = 12;
        constantInts[13] = 13;
        constantInts[14] = 14;
        constantInts[15] = 15;
        constantInts[16] = 16;
        constantInts[17] = 17;
        constantInts[18] = 18;
        constantInts[19] = 19;
        constantInts[20] = 20;
        constantInts[21] = 21;
    }

    private static void initDecryptedStrings(){
        // constantInts[21] is 21, which gives slots 0 to 20, and each slot is assigned exactly
        // once below.
        decryptedStrings = new String[constantInts[21]];
        // Each slot uses one of three decoders, XOR, hashed-key cipher or DES, and a decoder that
        // fails leaves null in its slot.
        decryptedStrings[constantInts[0]] = xorDecode("", "");
        decryptedStrings[constantInts[1]] = xorDecode("", "");
        decryptedStrings[constantInts[2]] = decryptPayload("", "");
        decryptedStrings[constantInts[3]] = decryptDes("", "");
        decryptedStrings[constantInts[4]] = decryptPayload("", "");
        decryptedStrings[constantInts[5]] = decryptPayload("", "");
        decryptedStrings[constantInts[6]] = decryptPayload("", "");
        decryptedStrings[constantInts[7]] = decryptDes("", "");
        decryptedStrings[constantInts[8]] = xorDecode("", "");
        decryptedStrings[constantInts[9]] = decryptDes("", "");
        decryptedStrings[constantInts[10]] = xorDecode("", "");
        decryptedStrings[constantInts[11]] = xorDecode("", "");
        decryptedStrings[constantInts[12]] = xorDecode("", "");
        decryptedStrings[constantInts[13]] = xorDecode("", "");
        decryptedStrings[constantInts[14]] = decryptPayload("", "");
        decryptedStrings[constantInts[15]] = decryptPayload("", "");
        decryptedStrings[constantInts[16]] = decryptPayload("", "");
        decryptedStrings[constantInts[17]] = decryptPayload("", "");
        decryptedStrings[constantInts[18]] = decryptDes("", "");
        decryptedStrings[constantInts[19]] = decryptPayload("", "");
        decryptedStrings[constantInts[20]] = decryptPayload("", "");
    }


    /**
     * Accessors map slots out of order, for example blockedMessage reads slot 1 and delayUseKey
     * reads slot 3.
     */
    private static String delayCheckKey()
    {
        return decryptedStrings[constantInts[0]];
    }

    private static String delayBypassPermission()
    {
        return decryptedStrings[constantInts[2]];
    }

    private static String delayUseKey()
    {
        return decryptedStrings[constantInts[3]];
    }

    private static String tokenBypassPermission()
    {
        return decryptedStrings[constantInts[4]];
    }

    private static String blockedGroupsKey()
    {
        return decryptedStrings[constantInts[6]];
    }

    private static String blockedMessage()
    {
        return decryptedStrings[constantInts[1]];
    }

    private static String broadcastNameSeparator()
    {
        return decryptedStrings[constantInts[16]];
    }

    private static String broadcastRankPrefix()
    {
        return decryptedStrings[constantInts[15]];
    }

    private static String noTokensMessage()
    {
        return decryptedStrings[constantInts[5]];
    }

    private static String broadcastServerSeparator()
    {
        return decryptedStrings[constantInts[17]];
    }

    private static String clickTextSuffix()
    {
        return decryptedStrings[constantInts[19]];
    }

    private static String clickTextPrefix()
    {
        return decryptedStrings[constantInts[18]];
    }

    private static String joinCommandPrefix()
    {
        return decryptedStrings[constantInts[20]];
    }

    private static String blockedGroupMessage()
    {
        return decryptedStrings[constantInts[7]];
    }

    private static String createdMessage()
    {
        return decryptedStrings[constantInts[8]];
    }

    private static String tokensMessagePrefix()
    {
        return decryptedStrings[constantInts[9]];
    }

    private static String joinMeKeyPrefix()
    {
        return decryptedStrings[constantInts[13]];
    }

    private static String existsKeyPrefix()
    {
        return decryptedStrings[constantInts[11]];
    }

    private static String invalidMessage()
    {
        return decryptedStrings[constantInts[14]];
    }

    private static String tokensMessageSuffix()
    {
        return decryptedStrings[constantInts[10]];
    }

    private static String notFoundMessage()
    {
        return decryptedStrings[constantInts[12]];
    }

    /**
     * Decrypts a Base64 encoded string with a cipher keyed by the hash of the given key.
     */
    private static String decryptPayload(String input, String key) {
        try {
            // The digest of the UTF-8 key bytes becomes the key material, so the key length equals
            // the digest length.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The input is Base64-decoded, deciphered in one doFinal call and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as a bad algorithm name, bad padding or bad Base64, is printed and
            // then falls through to return null.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts a DES encrypted string with a given key.
     */
    private static String decryptDes(String input, String key) {
        try {

            // DES needs an 8-byte key, so the digest is cut to constantInts[8], which is 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constantInts[8]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE,secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptPayload, an error leaves the result null rather than stopping class
            // loading.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts a string encoded with a given key using XOR.
     */
    private static String xorDecode(String input, String key) {

        // Decode input
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();
        // Key characters are reused in a cycle; for example, key "ab" on three characters XORs
        // them with 'a', 'b' and then 'a' again.
        char[] queryCharacters = key.toCharArray();
        // constantInts[0] is 0, so the cycle starts at the first key character.
        int index = constantInts[0];
        for (char character : input.toCharArray()) {
            // index % length wraps the key position, and the char cast keeps the XOR result within
            // 16 bits.
            builder.append((char) (character ^ (queryCharacters[index % queryCharacters.length])));
            index++;
        }
        return builder.toString();
    }

}
