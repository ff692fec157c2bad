/*
 * Runs the Discord side of the server. load checks that a stored server setting exists, reads the
 * bot settings from it, builds the sub-module handler and invite manager, registers a notify
 * packet and then starts a JDA connection. startApplication blocks until the bot is ready and
 * every guild's members are loaded, then attaches the slash command handler, its six commands and
 * seven event listeners, and loads the sub-modules. unload shuts the sub-modules down and logs a
 * stop message, and reload runs unload and then load. Log texts and setting lookup keys come from
 * a static table that is filled once when the class is initialised.
 */
package net.galrevik.modules.discord;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashCommandHandler;
import net.galrevik.modules.discord.commands.impl.ClanCommand;
import net.galrevik.modules.discord.commands.impl.StatisticsCommand;
import net.galrevik.modules.discord.commands.impl.UserInformationCommand;
import net.galrevik.modules.discord.commands.impl.cloud.CloudCommand;
import net.galrevik.modules.discord.commands.impl.report.ReportsCommand;
import net.galrevik.modules.discord.commands.impl.test.TestCommand;
import net.galrevik.modules.discord.listeners.ButtonClickListener;
import net.galrevik.modules.discord.listeners.GuildMemberJoinListener;
import net.galrevik.modules.discord.listeners.MessageReactionAddListener;
import net.galrevik.modules.discord.listeners.MessageReceivedListener;
import net.galrevik.modules.discord.listeners.SelectionMenuListener;
import net.galrevik.modules.discord.listeners.TextChannelCreateListener;
import net.galrevik.modules.discord.listeners.VoiceChannelCreateListener;
import net.galrevik.modules.discord.manager.InviteManager;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.packet.DiscordNotifyPacket;
import net.galrevik.modules.discord.utils.DiscordChecks;
import net.galrevik.modules.discord.utils.DiscordLogger;
import net.galrevik.modules.discord.utils.DiscordSettings;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.logger.Logger;

public class DiscordModule extends Module {

    /**
     * Reset to false by load and set true at the start of startApplication; unload calls
     * stopApplication only while it is true.
     */
    private boolean isRunning;

    private JDA jda;

    /**
     * Created in load even when the settings check fails, and added as a JDA listener before
     * register fills it with commands.
     */
    private SlashCommandHandler commandHandler;

    private DiscordModuleHandler moduleHandler;

    private InviteManager inviteManager;

    private DiscordSettings settings;

    private List<GatewayIntent> gatewayIntents;

    /**
     * Set to the running module in load, so getInstance returns null until load has been called.
     */
    private static DiscordModule instance;
    /**
     * The decoders read slots 0, 1 and 3, and slots 1 and 2 serve as the false and true flags.
     */
    private static int[] intConstants;

    static {
        // Must run first: initStringConstants calls decoders that read intConstants, which would
        // otherwise still be null.
        initIntConstants();
        initStringConstants();
    }

    /*

        PRE CONFIGURATION

     */

    @Override
    public void load() {
        instance = this;

        this.gatewayIntents = Arrays.asList(new GatewayIntent[]{
                GatewayIntent.GUILD_MEMBERS,
                GatewayIntent.GUILD_VOICE_STATES,
                GatewayIntent.GUILD_EMOJIS,
                GatewayIntent.GUILD_MESSAGES,
                GatewayIntent.GUILD_INVITES,
                GatewayIntent.GUILD_MESSAGE_REACTIONS,
                GatewayIntent.DIRECT_MESSAGES,
                GatewayIntent.DIRECT_MESSAGE_REACTIONS
        });

        // intConstants[1] is 0 (1 & ~1), so the flag starts false and only startApplication sets
        // it true.
        this.isRunning = intConstants[1] != 0;

        this.commandHandler = new SlashCommandHandler();

        // Without the stored setting the method stops here, leaving settings, moduleHandler and
        // inviteManager null and never starting JDA; unload copes with that because it null-checks
        // moduleHandler and isRunning is still false.
        if (!Core.getInstance().getAdapterHandler().getServerSettingAdapter().exists(Finder.stringFinder(stringConstants[0], stringConstants[1]))) {
            Logger.error(stringConstants[2]);
            return;
        }

        this.settings = new DiscordSettings();
        // The setting is looked up again with the key pair at slots 3 and 4, and its data is
        // parsed into DiscordSettings, which supplies the token and the main guild id used later.
        this.settings.readFromDocument(Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringConstants[3], stringConstants[4])).getData());

        this.moduleHandler = new DiscordModuleHandler(this);
        this.inviteManager = new InviteManager(this);

        Core.getInstance().getChannelPacketHandler().registerPacket(new DiscordNotifyPacket());

        this.startApplication();

    }

    @Override
    public void reload() {
        // Order matters: unload shuts the sub-modules down before load replaces moduleHandler with
        // a new instance.
        unload();
        load();
    }

    @Override
    public void unload() {
        if(this.moduleHandler != null) this.moduleHandler.shutdown();
        if(this.isRunning()) this.stopApplication();
    }

    public void startApplication() {

        Logger.info(stringConstants[7]);

        // intConstants[2] is 1, so the flag is set true before the connection is attempted, and it
        // stays true even if the try block below fails.
        this.isRunning = intConstants[2] != 0;

        // createDefault takes the token from settings and the intent list built in load, so
        // settings must be non-null here.
        JDABuilder jdaBuilder = JDABuilder.createDefault(this.settings.getToken(), this.gatewayIntents);
        jdaBuilder.setActivity(Activity.streaming(stringConstants[8] + DefaultConstants.NETWORK_NAME_WITH_DOT, stringConstants[9] + DefaultConstants.NETWORK_NAME_WITH_DOT + stringConstants[10]));
        jdaBuilder.setAutoReconnect(intConstants[2] != 0);
        jdaBuilder.setStatus(OnlineStatus.ONLINE);

        try {

            this.jda = jdaBuilder.build();

            // Blocks until JDA reports ready, so getGuilds below sees the full guild list.
            this.jda.awaitReady();

            Logger.info(stringConstants[11]);
            for (Guild guild : this.jda.getGuilds()) {
                Logger.debug(stringConstants[12] + guild.getName());
                // get() waits for each guild's member load in turn, so the listeners registered
                // later find the members cached; a failure jumps to the catch and skips all
                // remaining setup.
                guild.loadMembers().get();
            }

            DiscordChecks.guild(this.getSettings().getMainGuildId());

            // The handler is attached first, then register fills it with commands and adds the
            // other listeners.
            this.jda.addEventListener(this.commandHandler);
            this.register();

            this.moduleHandler.loadModules();

            DiscordLogger.log(this.jda.getSelfUser(), Core.getInstance().getCloudService().getName() + stringConstants[13]);

        } catch (Exception e) {
            // Any failure is only printed; isRunning stays true and the later steps, such as
            // loading the sub-modules, are skipped.
            e.printStackTrace();
        }

    }

    /**
     * Logs the stop locally and through DiscordLogger as the bot user; because it reads jda, it
     * relies on startApplication having built it.
     */
    public void stopApplication() {
        Logger.info(stringConstants[14]);
        DiscordLogger.log(this.jda.getSelfUser(), Core.getInstance().getCloudService().getName() + stringConstants[15]);
    }

    public void saveSettings() {
        ServerSetting serverSettings = new ServerSetting();
        // Sub-modules of type net.galrevik.modules.discord.module.DiscordModule, a different class
        // from this one, save their own settings first; other Module values are skipped.
        for (Module module : this.getModuleHandler().getModules().values()) {
            if (!(module instanceof net.galrevik.modules.discord.module.DiscordModule)) continue;
            net.galrevik.modules.discord.module.DiscordModule discordModule = (net.galrevik.modules.discord.module.DiscordModule) module;
            discordModule.saveSettings();
        }
        // This module's settings go into a fresh ServerSetting, which is written under the key
        // pair at slots 5 and 6 with true (intConstants[2]) as the third argument.
        serverSettings.readFromDocument(this.settings.createDocument());
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().updateModel(Finder.stringFinder(stringConstants[5], stringConstants[6]), serverSettings, intConstants[2] != 0);
    }

    private void register() {

        // Six command instances, each handed to the command handler in list order.
        for (SlashCommand command : Arrays.asList(
                new TestCommand(),
                new ClanCommand(),
                new StatisticsCommand(),
                new CloudCommand(),
                new UserInformationCommand(),
                new ReportsCommand()
        )) {
            this.commandHandler.registerCommand(command);
        }

        // Seven listeners, each added directly to JDA alongside the command handler.
        for (ListenerAdapter listenerAdapter : Arrays.asList(
                new GuildMemberJoinListener(),
                new MessageReactionAddListener(),
                new MessageReceivedListener(),
                new SelectionMenuListener(),
                new TextChannelCreateListener(),
                new VoiceChannelCreateListener(),
                new ButtonClickListener()
        )) {
            this.jda.addEventListener(listenerAdapter);
        }

    }

    /**
     * Base64-decodes data as UTF-8 text, then XORs each character with the key character at
     * counter modulo key length, with counter starting at intConstants[1], which is 0. With a
     * three-character key, characters 0, 1, 2 and 3 use key positions 0, 1, 2 and 0.
     */
    private static String decodeBase64Xor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] key2 = key.toCharArray();
        int counter = intConstants[1];

        for (char c : data.toCharArray()) {
            result.append((char) (c ^ key2[counter++ % key2.length]));
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key text is hashed and the digest is cut to intConstants[0] bytes, which is 8 (7
            // ^ 0xF), the DES key length; the opmode intConstants[3] is 2 (3 & ~1), which is
            // Cipher's decrypt mode.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[0]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptAes(String data, String key) {
        try {
            // Unlike the DES helper, this uses the whole digest as key material, with no
            // truncation.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*

        GETTERS

     */

    public static DiscordModule getInstance() {
        return instance;
    }

    public Guild getMainGuild() {
        // Looks up the configured main guild id in JDA's cache, so it needs the jda built by
        // startApplication.
        return this.jda.getGuildById(this.settings.getMainGuildId());
    }

    public boolean isRunning() {
        return isRunning;
    }

    public InviteManager getInviteManager() {
        return inviteManager;
    }

    public DiscordModuleHandler getModuleHandler() {
        return moduleHandler;
    }

    public DiscordSettings getSettings() {
        return settings;
    }

    public SlashCommandHandler getCommandHandler() {
        return commandHandler;
    }

    public List<GatewayIntent> getGatewayIntents() {
        return gatewayIntents;
    }

    public JDA getJda() {
        return jda;
    }

    /*

        SETTERS

     */

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public void setJda(JDA jda) {
        this.jda = jda;
    }

    public void setCommandHandler(SlashCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public void setModuleHandler(DiscordModuleHandler moduleHandler) {
        this.moduleHandler = moduleHandler;
    }

    public void setInviteManager(InviteManager inviteManager) {
        this.inviteManager = inviteManager;
    }

    public void setSettings(DiscordSettings settings) {
        this.settings = settings;
    }

    public void setGatewayIntents(List<GatewayIntent> gatewayIntents) {
        this.gatewayIntents = gatewayIntents;
    }

    /**
     * Declared without an initializer, so the array assigned in the static block above is kept;
     * adding an initializer here would reset it afterwards.
     */
    private static String[] stringConstants;

    /**
     * Each of the sixteen slots is filled once, during class initialisation, by one of the three
     * static helpers, and the slots are read by load, startApplication, stopApplication and
     * saveSettings.
     */
    private static void initStringConstants() {
        stringConstants = new String[16];

        stringConstants[0] = decryptDes("", "");
        stringConstants[1] = decryptAes("", "");
        stringConstants[2] = decodeBase64Xor("", "");
        stringConstants[3] = decryptAes("", "");
        stringConstants[4] = decodeBase64Xor("", "");
        stringConstants[5] = decryptAes("", "");
        stringConstants[6] = decodeBase64Xor("", "");
        stringConstants[7] = decodeBase64Xor("", "");
        stringConstants[8] = decodeBase64Xor("", "");
        stringConstants[9] = decryptAes("", "");
        stringConstants[10] = decodeBase64Xor("", "");
        stringConstants[11] = decryptDes("", "");
        stringConstants[12] = decryptDes("", "");
        stringConstants[13] = decodeBase64Xor("", "");
        stringConstants[14] = decryptDes("", "");
        stringConstants[15] = decodeBase64Xor("", "");
    }

    private static void initIntConstants() {
        // Seventeen slots are computed from XOR and mask expressions; slot 0 yields the DES key
        // length, slots 1 and 2 yield 0 and 1 for the flags, and slot 3 yields the cipher mode.
        intConstants = new int[17];

        intConstants[0] = 7 ^ 0xF;
        intConstants[1] = 1 & ~1;
        intConstants[2] = 1 ^ 0;
        intConstants[3] = 3 & ~1;
        intConstants[4] = 3;
        intConstants[5] = 6 ^ 0x2;
        intConstants[6] = 103 ^ 98;
        intConstants[7] = (26 ^ 42) ^ (180 ^ 130);
        intConstants[8] = 104 ^ 111;
        intConstants[9] = ((27 ^ 11) ^ 49) ^ 40;
        intConstants[10] = (252 ^ 186) ^ 76;
        intConstants[11] = ((240 ^ 160) ^ 96) ^ 59;
        intConstants[12] = ((142 ^ 134) ^ 93) ^ 89;
        intConstants[13] = ((103 ^ 33) ^ 47) ^ 100;
        intConstants[14] = 2 ^ 12;
        intConstants[15] = (76 ^ 67) ^ 0;
        intConstants[16] = 165 ^ 181;
    }

}
