package net.galrevik.modules.discord.commands.impl.cloud;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

public class CloudCommand extends SlashCommand {


    private static String[] strings;


    private static int[] constants;
    private static String[] bootstrapSpecs;
    private static Class[] classes;

    static {
        initConstants();
        initStrings();
        initBootstrapSpecs();
    }

    @Override
    public String getName() {
        return strings[constants[0]];
    }

    @Override
    public String getDescription() {
        return strings[constants[2]];
    }

    @Override
    public String getPermission() {
        return strings[constants[1]];
    }

    @Override
    public List<OptionData> initOptionData() {
        return new ArrayList<>();
    }

    @Override
    public List<String> initAliases() {
        return new ArrayList<>();
    }

    @Override
    public List<SlashSubCommand> initSlashSubCommands() {
        List<SlashSubCommand> commands = new ArrayList<>();

        commands.add(new CloudStopCommand(this));
        commands.add(new CloudStartCommand(this));
        commands.add(new CloudInfoCommand(this));
        commands.add(new CloudListCommand(this));
        commands.add(new CloudReloadCommand(this));

        return commands;
    }

    @Override
    public boolean isEphemeral() {
        return constants[1] != 0;
    }

    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        hook.sendMessage(strings[constants[3]]).queue();
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = (106 + 133 - 117 + 63 ^ 16 + 13 - 27 + 134) & (0x65 ^ 0x63 ^ (0xa0 ^ 0x97) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 160 + 60 - 102 + 57 ^ 159 + 118 - 140 + 34;
        constants[5] = 0x73 ^ 0x76;
        constants[6] = 0x7c ^ 0x1c ^ (0xd0 ^ 0xb6);
        constants[7] = 0x57 ^ 0x50;
        constants[8] = 0x34 ^ 0x29 ^ (0x15 ^ 0);
    }

    private static void initStrings() {
        strings = new String[constants[8]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptBlowfish("ZS6KQ5Q0nGvnw03FIrcDhg==", "sSiXk");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptBlowfish("z03ABkbipAJZpXnWgPFV2krv1SdVruVo", "dqqHG");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptBlowfish("nvaWJxC0PACZf7Fndk1cImtBpZj0+Xslzw08z6I1vrWkz13v1qWPtRmyYS4E6u4X", "oEsQS");
        strings[constants[7]] = decryptDes("", "");
    }

    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[constants[3]];
        bootstrapSpecs[constants[1]] = strings[constants[5]];
        bootstrapSpecs[constants[0]] = strings[constants[6]];
        bootstrapSpecs[constants[2]] = strings[constants[7]];
        classes = new Class[constants[0]];
    }

    // Resolves a method or field handle from an encoded spec; the length of the last part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] bootstrapMethods = bootstrapSpecs[Integer.parseInt(invokedName)].split(strings[constants[4]]);
            final Class<?> clz = Class.forName(bootstrapMethods[constants[0]]);
            final String refName = bootstrapMethods[constants[1]];
            MethodHandle mh = null;
            int refCode = bootstrapMethods[constants[3]].length();
            if (refCode <= constants[2]) {
                final MethodType type = MethodType.fromMethodDescriptorString(bootstrapMethods[constants[2]], CloudCommand.class.getClassLoader());
                if (refCode == constants[2]) {
                    mh = caller.findVirtual(clz, refName, type);
                } else {
                    mh = caller.findStatic(clz, refName, type);
                }
            } else {
                final Class<?> lookupClz = classes[Integer.parseInt(bootstrapMethods[constants[2]])];
                if (refCode == constants[3]) {
                    mh = caller.findGetter(clz, refName, lookupClz);
                } else if (refCode == constants[4]) {
                    mh = caller.findStaticGetter(clz, refName, lookupClz);
                } else if (refCode == constants[5]) {
                    mh = caller.findSetter(clz, refName, lookupClz);
                } else {
                    mh = caller.findStaticSetter(clz, refName, lookupClz);
                }
            }
            CallSite callSite = new ConstantCallSite(mh);
            return callSite;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String o, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String o, String key) {
        try {
            SecretKeySpec blowfishKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher blowfish = Cipher.getInstance("Blowfish");
            blowfish.init(constants[2], blowfishKey);
            return new String(blowfish.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
