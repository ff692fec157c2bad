/*
 * Sets up an ACF Paper command manager for a Bukkit plugin: it registers tab completions, argument
 * contexts and a German message set, then cancels a task kept by the ACF base class. The
 * constructor runs these steps in a fixed order, and every step reads names and texts from the
 * static strings table. That table is filled once, when the class is first initialised, by a
 * static block that first builds intConstants and then decodes each entry. Each entry is decoded
 * by one of three helpers, each Base64-decoding its input first; a failed entry is left as null
 * rather than stopping class loading.
 */
package net.galrevik.serverapi.internal.commands.bukkit;

import co.aikar.commands.Locales;
import co.aikar.commands.MessageKeys;
import co.aikar.commands.PaperCommandManager;
import co.aikar.locales.MessageKeyProvider;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

@SuppressWarnings("deprecation")
public class BukkitCommandManager extends PaperCommandManager {

    /**
     * Holds the message overrides collected so far, keyed by ACF message key; they reach ACF only
     * when saveLanguage is called.
     */
    private Map<MessageKeyProvider, String> messages;

    public BukkitCommandManager(JavaPlugin plugin) {
        super(plugin);
        // Must be created before loadDefaultLanguage runs, because addLanguageKey writes into this
        // map.
        this.messages = new HashMap<>();
        // The strings table is already filled here, because the static block runs at class
        // initialisation, before any constructor.
        this.enableUnstableAPI(strings[0]);

        registerCompletions();
        registerContext();
        // Loading the language after the contexts and completions are registered keeps all
        // registration in the constructor, before the manager is handed out.
        this.loadDefaultLanguage();
        // Runs last, after the ACF base constructor has created the task it cancels.
        this.disableLocals();
    }

    /**
     * A later put for the same key replaces the earlier value, and the change is not seen by ACF
     * until saveLanguage is called again.
     */
    public void addLanguageKey(MessageKeys key, String value) {
        this.messages.put(key, value);
    }

    public void saveLanguage(Locale locale){
        // Pushes the whole accumulated map each time, so calling this for several locales gives
        // them all the same texts.
        this.getLocales().addMessages(locale, this.messages);
    }

    /**
     * Cancels the task held in a private field of ACF's BukkitCommandManager.
     */
    private void disableLocals() {
        try {
            // The private field is looked up by a name taken from the table, on ACF's own class
            // rather than on this subclass, since getDeclaredField only sees fields declared by
            // that class.
            Field field = co.aikar.commands.BukkitCommandManager.class.getDeclaredField(strings[1]);
            field.setAccessible(true);
            // If the field holds null, or the name does not match a field, the exception is caught
            // below and the constructor carries on with the task still running.
            BukkitTask bukkitTask = (BukkitTask) field.get(this);
            bukkitTask.cancel();
            // Skipped when an earlier line throws, so the field can stay accessible in that case.
            field.setAccessible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerContext() {
        // Resolves an APIPlayer from the command sender alone, so this parameter consumes no typed
        // argument.
        this.getCommandContexts().registerContext(APIPlayer.class, (c) -> {
            CommandSender sender = c.getSender();
            return Core.getInstance().getBySender(sender);
        });
        this.getCommandContexts().registerContext(ICloudService.class, (c) -> {
            // Consumes exactly one argument as the service name, and returns whatever the cloud
            // service manager gives back for that name.
            String name = c.popFirstArg();
            return CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(name);
        });
    }

    private void registerCompletions() {
        // Completion under a table-named id that always offers the same four fixed entries from
        // the table, whatever the player has typed.
        this.getCommandCompletions().registerAsyncCompletion(strings[2], (context) -> {
            List<String> completions = new ArrayList<>();
            completions.add(strings[30]);
            completions.add(strings[31]);
            completions.add(strings[32]);
            completions.add(strings[33]);
            return completions;
        });
        this.getCommandCompletions().registerAsyncCompletion(strings[3], context -> {
            // Each online player is shown by the display name they have for the player asking,
            // which is why the viewer's API player is passed to getDisplayName.
            return Core.getInstance().bukkit().getOnlineBukkitPlayers().parallelStream().map((player) -> {
                // The viewer comes from the completion context, not from the player being mapped,
                // so every element looks up the same player.
                BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(context.getPlayer().getUniqueId());
                return player.getDisplayName(apiPlayer);
            }).collect(Collectors.toList());
        });
        this.getCommandCompletions().registerAsyncCompletion(strings[4], context -> {
            // Offers the simple class name of each registered module class; Collectors.toList
            // keeps the key set's iteration order even on a parallel stream.
            return Core.getInstance().getModuleHandler().getModules().keySet().parallelStream().map(Class::getSimpleName).collect(Collectors.toList());
        });
    }

    private void loadDefaultLanguage() {
        // The 25 keys below take their texts from consecutive table entries, starting right after
        // the completion ids.
        this.addLanguageKey(MessageKeys.PERMISSION_DENIED, strings[5]);
        this.addLanguageKey(MessageKeys.PERMISSION_DENIED_PARAMETER, strings[6]);
        this.addLanguageKey(MessageKeys.ERROR_GENERIC_LOGGED, strings[7]);
        this.addLanguageKey(MessageKeys.UNKNOWN_COMMAND, strings[8]);
        this.addLanguageKey(MessageKeys.INVALID_SYNTAX, strings[9]);
        this.addLanguageKey(MessageKeys.ERROR_PREFIX, strings[10]);
        this.addLanguageKey(MessageKeys.ERROR_PERFORMING_COMMAND, strings[11]);
        this.addLanguageKey(MessageKeys.INFO_MESSAGE, strings[12]);
        this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_ONE_OF, strings[13]);
        this.addLanguageKey(MessageKeys.MUST_BE_A_NUMBER, strings[14]);
        this.addLanguageKey(MessageKeys.MUST_BE_MIN_LENGTH, strings[15]);
        this.addLanguageKey(MessageKeys.MUST_BE_MAX_LENGTH, strings[16]);
        this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_AT_MOST, strings[17]);
        this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_AT_LEAST, strings[18]);
        this.addLanguageKey(MessageKeys.NOT_ALLOWED_ON_CONSOLE, strings[19]);
        this.addLanguageKey(MessageKeys.COULD_NOT_FIND_PLAYER, strings[20]);
        this.addLanguageKey(MessageKeys.NO_COMMAND_MATCHED_SEARCH, strings[21]);
        this.addLanguageKey(MessageKeys.HELP_PAGE_INFORMATION, strings[22]);
        this.addLanguageKey(MessageKeys.HELP_NO_RESULTS, strings[23]);
        this.addLanguageKey(MessageKeys.HELP_HEADER, strings[24]);
        this.addLanguageKey(MessageKeys.HELP_FORMAT, strings[25]);
        this.addLanguageKey(MessageKeys.HELP_DETAILED_HEADER, strings[26]);
        this.addLanguageKey(MessageKeys.HELP_DETAILED_COMMAND_FORMAT, strings[27]);
        this.addLanguageKey(MessageKeys.HELP_DETAILED_PARAMETER_FORMAT, strings[28]);
        this.addLanguageKey(MessageKeys.HELP_SEARCH_HEADER, strings[29]);
        // The messages are stored under German before German is made the default, so lookups in
        // the default locale find these overrides.
        this.saveLanguage(Locales.GERMAN);
        this.getLocales().setDefaultLocale(Locales.GERMAN);
    }

    /**
     * Filled only by initEncryptedStrings; the indices used elsewhere in the class are fixed
     * positions in this array.
     */
    private static String[] strings;
    /**
     * Index table used both for the size and positions of strings and inside the decode helpers.
     */
    private static int[] intConstants;

    static {
        // Must run first: initEncryptedStrings and all three decode helpers read intConstants, and
        // would fail on a null array otherwise.
        initIntConstants();
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        // The array length comes from the last entry of intConstants, so adding a string means
        // growing both tables.
        strings = new String[intConstants[34]];
        strings[intConstants[0]] = xorDecode("", "");
        strings[intConstants[1]] = xorDecode("", "");
        strings[intConstants[2]] = xorDecode("", "");
        strings[intConstants[3]] = xorDecode("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[6]] = decryptString("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = xorDecode("", "");
        strings[intConstants[9]] = decryptDes("", "");
        strings[intConstants[10]] = xorDecode("", "");
        strings[intConstants[11]] = decryptString("", "");
        strings[intConstants[12]] = decryptDes("", "");
        strings[intConstants[13]] = decryptString("", "");
        strings[intConstants[14]] = decryptDes("", "");
        strings[intConstants[15]] = xorDecode("", "");
        strings[intConstants[16]] = decryptString("", "");
        strings[intConstants[17]] = xorDecode("", "");
        strings[intConstants[18]] = xorDecode("", "");
        strings[intConstants[19]] = decryptString("", "");
        strings[intConstants[20]] = decryptString("", "");
        strings[intConstants[21]] = decryptString("", "");
        strings[intConstants[22]] = xorDecode("", "");
        strings[intConstants[23]] = decryptString("", "");
        strings[intConstants[24]] = decryptDes("", "");
        strings[intConstants[25]] = xorDecode("", "");
        strings[intConstants[26]] = decryptString("", "");
        strings[intConstants[27]] = decryptString("", "");
        strings[intConstants[28]] = decryptString("", "");
        strings[intConstants[29]] = decryptString("", "");
        strings[intConstants[30]] = decryptString("", "");
        strings[intConstants[31]] = decryptDes("", "");
        strings[intConstants[32]] = decryptDes("", "");
        strings[intConstants[33]] = decryptDes("", "");
    }

    private static void initIntConstants() {
        // Sized to 35 so index 34 can hold the length of the strings array.
        intConstants = new int[35];
        intConstants[0] = (0x59 ^ 0x2f ^ (0x39 ^ 0x6e)) & (143 + 130 - 225 + 126 ^ 17 + 6 - 16 + 136 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 14 ^ 37 ^ (118 ^ 89);
        intConstants[5] = 88 ^ 93;
        intConstants[6] = 187 ^ 189;
        intConstants[7] = 2 ^ 27 ^ (161 ^ 191);
        intConstants[8] = 50 ^ 41 ^ (152 ^ 139);
        intConstants[9] = 32 ^ 125 ^ (124 ^ 40);
        intConstants[10] = 23 ^ 29 ^ (137 ^ 178) & ~(0 ^ 59);
        intConstants[11] = 65 ^ 74;
        intConstants[12] = 23 ^ 61 ^ (224 ^ 198);
        intConstants[13] = 26 ^ 23;
        intConstants[14] = 135 ^ 137;
        intConstants[15] = 21 ^ 59 ^ (230 ^ 199);
        intConstants[16] = 87 ^ 71;
        intConstants[17] = 177 + 126 - 207 + 83 ^ 57 + 51 - 35 + 89;
        intConstants[18] = 27 ^ 51 ^ (131 ^ 185);
        intConstants[19] = 29 ^ 105 ^ (236 ^ 139);
        intConstants[20] = 182 ^ 162;
        intConstants[21] = 127 ^ 106;
        intConstants[22] = 12 ^ 4 ^ (216 ^ 198);
        intConstants[23] = 162 ^ 195 ^ (15 ^ 121);
        intConstants[24] = 149 ^ 141;
        intConstants[25] = 114 + 94 - 188 + 109 ^ 125 + 76 - 85 + 36;
        intConstants[26] = 32 ^ 58;
        intConstants[27] = 154 ^ 129;
        intConstants[28] = 28 ^ 0;
        intConstants[29] = 29 ^ 0;
        intConstants[30] = 99 ^ 125;
        intConstants[31] = 53 ^ 59 ^ (45 ^ 60);
        intConstants[32] = 164 ^ 152 ^ (154 ^ 134);
        intConstants[33] = 104 ^ 73;
        intConstants[34] = 31 ^ 2 ^ (51 ^ 12);
    }

    private static String xorDecode(String data, String key) {
        // The input is Base64 text, decoded to characters before the XOR pass.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int i = intConstants[0];
        for (char c : data.toCharArray()) {
            // Cycles through the key: the character at position i uses key character i modulo the
            // key length, starting from the offset in intConstants[0].
            stringBuilder.append((char) (c ^ chars[i % chars.length]));
            i++;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptString(String data, String key) {
        try {
            // The key string is hashed, and the digest bytes become the secret key, so any key
            // text yields a fixed-length key.
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher mode argument is read from intConstants rather than named as a Cipher
            // constant.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, from an unknown algorithm to bad padding, is only printed, and the
            // method falls through to return null for that entry.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String data, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes a key of fixed size, so the digest is cut down or zero-padded to the
            // length held in intConstants[8].
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // As in decryptString, errors are printed and the entry ends up null, which the
            // constructor's users of that entry then receive.
            ex.printStackTrace();
        }
        return null;
    }

}
